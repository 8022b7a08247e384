/*
 * Tests the share, A5SinaWeibo, A5TencentWeibo and A5WeChat senders through the A5SnsCallback
 * events they log. Login runs in an A5WebViewDialog, and the tests drive it by handing a redirect
 * URL to the page's WebViewClient. The token request and the post that follow are real network
 * calls, and they end in onFail with a null message. The tests then feed the matching reply to
 * onHttpFinish with the same request code, and idle the main looper so the result is delivered.
 * Tokens and expiry times are read back from the shared preferences of A5Lib.A5Sns.
 */
package com.brivotor.lib.sns;

import static com.brivotor.lib.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivotor.lib.A5Lib;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Share, Sina and Tencent Weibo and WeChat. The Weibo servers can't be reached here, so each real
 * request ends in onFail with its request code; their replies are handed in as onHttpFinish would
 * receive them.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsTest {
    private static final String SINA_REDIRECT = "http://127.0.0.1:18090/sina_redirect";
    private static final String TENCENT_REDIRECT = "http://127.0.0.1:18090/tencent_redirect";
    private Activity activity;
    /**
     * Synchronized because failures from the network calls are logged off the test thread while
     * waitFor reads the list. Entries look like "ok:1" or "fail:2:null".
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final A5SnsCallback cb = new A5SnsCallback() {
        public void onSuccess(int code) {
            events.add("ok:" + code);
        }

        public void onFail(int code, String msg) {
            events.add("fail:" + code + ":" + msg);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialises A5Lib for each new activity before any sender is built, since stored tokens
        // are read back through A5Lib.A5Sns.
        A5Lib.init(activity);
    }

    /**
     * Builds a 200 response with a UTF-8 body, in the form onHttpFinish receives.
     */
    private static HttpResponse reply(String body) throws Exception {
        BasicHttpResponse resp = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 200, "OK"));
        resp.setEntity(new StringEntity(body, "UTF-8"));
        return resp;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth first and returns the first WebView found, or null if there is
     * none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static WebView loginPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the most recent dialog is the login dialog, so the WebView that is returned
        // is its page.
        assertTrue(dialog instanceof A5WebViewDialog);
        return find(dialog.getWindow().getDecorView());
    }

    /** The login page reaches url, as its WebViewClient is told. */
    private static void redirect(String url) {
        WebView page = loginPage();
        // Calling onPageStarted on the page's own client is how the sender learns of the redirect,
        // since nothing here loads the URL.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        idle();
    }

    @Test
    public void shareSendsTextThroughTheChooserAndFailsOnAPictureItCannotUse() {
        A5Share share = new A5Share(activity);
        share.auth(cb);
        share.send(new A5WeiboMsg("hello", null), cb);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", sent.getType());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));

        share.send(new A5WeiboMsg("pic", "/no/such/picture.png"), cb);
        assertEquals(List.of("ok:0", "fail:16:"), events);
    }

    @Test
    public void sinaLogsInStoresTheTokenAndPosts() throws Exception {
        A5SinaWeibo sina = new A5SinaWeibo(activity);
        sina.auth(cb);
        // The login page opens the authorize URL built from the client id and the redirect URI,
        // with display=mobile.
        assertEquals("https://api.weibo.com/oauth2/authorize?client_id=2000000001&redirect_uri=" + SINA_REDIRECT
                + "&display=mobile", shadowOf(loginPage()).getLastLoadedUrl());
        redirect(SINA_REDIRECT + "?code=abc");
        // The redirect carries a code, so the dialog closes and a token request (code 1) starts.
        // Since that request cannot reach the server, it fails with a null message.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> events.contains("fail:1:null"));

        // The token reply is then handed in directly with request code 1.
        sina.onHttpFinish(reply("{\"access_token\":\"tok\",\"expires_in\":3600}"), 1);
        idle();
        assertTrue(events.contains("ok:1"));
        SharedPreferences prefs = A5Lib.A5Sns.getPreference();
        assertEquals("tok", prefs.getString("access_token_2", null));
        long expires = Long.parseLong(prefs.getString("expires_in_2", "0"));
        // The stored expiry is an absolute time in seconds: now plus expires_in. With now = 1000
        // and 3600, the stored value is 4600, and 10 s of slack covers the time since the reply.
        assertTrue(Math.abs(expires - System.currentTimeMillis() / 1000 - 3600) < 10);

        sina.send(new A5WeiboMsg("hi", null), cb);
        waitFor(() -> events.contains("fail:2:null"));
        // A post reply carrying an id counts as success for request code 2.
        sina.onHttpFinish(reply("{\"id\":1}"), 2);
        idle();
        assertTrue(events.contains("ok:2"));
    }

    @Test
    public void sinaTokenExpiryWrongMessagesAndErrorReplies() throws Exception {
        SharedPreferences prefs = A5Lib.A5Sns.getPreference();
        long now = System.currentTimeMillis() / 1000;
        // With nothing stored there is no pass. With an expiry already passed there is none
        // either, even once a token is stored. Only a future expiry together with a token passes.
        assertFalse(new A5SinaWeibo(activity).isPass());
        prefs.edit().putString("expires_in_2", String.valueOf(now - 10)).commit();
        assertFalse(new A5SinaWeibo(activity).isPass());
        prefs.edit().putString("expires_in_2", String.valueOf(now + 100)).putString("access_token_2", "tok").commit();
        A5SinaWeibo sina = new A5SinaWeibo(activity);
        assertTrue(sina.isPass());

        // A plain A5SnsMsg is rejected before any request. It is the first event, with code
        // 0x08000000 and the parameter-type message.
        sina.send(new A5SnsMsg("plain"), cb);
        assertEquals("fail:" + 0x08000000 + ":参数类型错误", events.get(0));
        sina.send(new A5WeiboMsg("x", null), cb);
        // A reply with error_code fails request 2, using the reply's error text as the message.
        // The post's own network failure also logs "fail:2:null", so only contains is checked.
        sina.onHttpFinish(reply("{\"error_code\":21327,\"error\":\"expired_token\"}"), 2);
        idle();
        assertTrue(events.contains("fail:2:expired_token"));
    }

    @Test
    public void aRedirectWithoutCodeOrBackingOutOfTheLoginFails() {
        A5SinaWeibo sina = new A5SinaWeibo(activity);
        sina.auth(cb);
        redirect(SINA_REDIRECT + "?error=access_denied");
        // A redirect without a code logs a single login failure and starts no token request.
        assertEquals(List.of("fail:1:null"), events);

        sina.auth(cb);
        // Backing out of the login dialog fails the login the same way.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals(List.of("fail:1:null", "fail:1:null"), events);
    }

    @Test
    public void sendWithoutTokenLogsInThenPostsTheHeldMessage() throws Exception {
        A5SinaWeibo sina = new A5SinaWeibo(activity);
        // With no token, send opens the login first and holds the message.
        sina.send(new A5WeiboMsg("held", null), cb);
        redirect(SINA_REDIRECT + "?code=abc");
        sina.onHttpFinish(reply("{\"access_token\":\"tok\",\"expires_in\":3600}"), 1);
        idle();
        waitFor(() -> events.contains("fail:2:null"));
        // After the token arrives, the held message is posted (request 2, which fails on the
        // network) and the login itself logs no ok:1.
        assertFalse(events.contains("ok:1"));

        // The failed post is over: a later login reports itself and posts nothing.
        sina.auth(cb);
        redirect(SINA_REDIRECT + "?code=abc");
        sina.onHttpFinish(reply("{\"access_token\":\"tok\",\"expires_in\":3600}"), 1);
        idle();
        assertTrue(events.contains("ok:1"));
    }

    /**
     * The redirect carries openid and openkey alongside the code. Here the token reply is
     * form-encoded rather than JSON.
     */
    @Test
    public void tencentLogsInWithOpenidFromAFormReplyAndPosts() throws Exception {
        A5TencentWeibo tencent = new A5TencentWeibo(activity);
        tencent.auth(cb);
        assertTrue(shadowOf(loginPage()).getLastLoadedUrl().startsWith(
                "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=801000001&redirect_uri=" + TENCENT_REDIRECT));
        redirect(TENCENT_REDIRECT + "?code=abc&openid=OID&openkey=K");
        waitFor(() -> events.contains("fail:1:null"));

        tencent.onHttpFinish(reply("access_token=ttok&expires_in=3600&refresh_token=r"), 1);
        idle();
        assertTrue(events.contains("ok:1"));
        SharedPreferences prefs = A5Lib.A5Sns.getPreference();
        assertEquals("ttok", prefs.getString("access_token_1", null));
        // The openid stored comes from the redirect URL, not from the token reply. Keys end in _1
        // here and _2 for A5SinaWeibo.
        assertEquals("OID", prefs.getString("openid_1", null));

        tencent.send(new A5WeiboMsg("hi", null), cb);
        waitFor(() -> events.contains("fail:2:null"));
        tencent.onHttpFinish(reply("{\"ret\":0,\"msg\":\"ok\"}"), 2);
        // ret 0 means success; any other ret, such as 3, fails with msg as the message.
        tencent.onHttpFinish(reply("{\"ret\":3,\"msg\":\"bad\"}"), 2);
        idle();
        assertTrue(events.contains("ok:2"));
        assertTrue(events.contains("fail:2:bad"));
    }

    @Test
    public void weChatHandsAWebPageForTheTimelineToWeChat() {
        A5WeChat weChat = new A5WeChat(activity);
        Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Sends a WeChat message made of a title, a text, a web page and an 8×8 thumbnail.
        weChat.send(new A5WeChatMsg("Title", "Text", "http://game.example/page", thumb), cb);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The message goes out as an intent to the named package. It carries the page, title,
        // description, thumbnail bytes, the timeline scene and the app id as extras.
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("http://game.example/page", sent.getStringExtra("webpageUrl"));
        assertEquals("Title", sent.getStringExtra("title"));
        assertEquals("Text", sent.getStringExtra("description"));
        assertNotNull(sent.getByteArrayExtra("thumbData"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("scene", -1));
        assertEquals("wx0000000000000001", sent.getStringExtra("appId"));

        // A plain A5SnsMsg starts no activity and fires no callback.
        weChat.send(new A5SnsMsg("text only"), cb);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(events.isEmpty());
    }
}
