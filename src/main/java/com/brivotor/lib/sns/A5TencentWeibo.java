/*
 * Posts a status with or without a picture to a web API after an OAuth2 authorization-code login
 * shown in an A5WebViewDialog. Besides the token and its expiry, it keeps an openid, which it
 * restores from shared preferences and sends with every post. send checks isPass. When the token
 * is not valid, it keeps the message and calls auth. onComplete collects code and openid from the
 * redirect and posts the token request as request 1, whose reply is form-encoded. handleMessage
 * saves the results and resends the kept message as request 2, whose JSON reply decides between
 * the callback's onSuccess and onFail.
 */
package com.brivotor.lib.sns;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import com.brivotor.lib.A5Lib;
import com.brivotor.lib.util.CommUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class A5TencentWeibo extends A5WeiboBase implements A5WebViewListener, A5WeiboHttpListener {
    /**
     * Message waiting for a login: set by send when the token is not valid, posted again once
     * handleMessage has saved the token, and cleared when that post succeeds or fails.
     */
    private A5WeiboMsg msg = null;
    /**
     * Static, so it refers to the activity from the most recent construction of this class; it is
     * used only to locate the cache directory for the picture file.
     */
    private static Activity txactivity = null;
    
    public A5TencentWeibo (Activity act) {
        super(act);
        txactivity = act;
        // Client credentials and redirect URI are string resources looked up by name in the app's
        // package; the _1 suffix also keys this class's preference entries.
        data.client_id = act.getString(CommUtils.getResString(act.getPackageName(), "appkey_1"));
        data.client_secret = act.getString(CommUtils.getResString(act.getPackageName(), "appsecret_1"));
        data.redirect_uri = act.getString(CommUtils.getResString(act.getPackageName(), "redirect_url_1"));
        
        SharedPreferences pref = A5Lib.A5Sns.getPreference();
        // Without saved entries the lookups return null, and that null is passed to the setters
        // unchanged.
        data.setAccess_token(pref.getString("access_token_1", null));
        data.setExpires_in(pref.getString("expires_in_1", null));
        data.setOpenid(pref.getString("openid_1", null));
    }
    
    @Override
    public void auth (A5SnsCallback snscb) {
        callback = snscb;
        // response_type=code requests an authorization code; the dialog receives data.redirect_uri
        // and reports back through onCancel or onComplete.
        String url = "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=" + data.client_id
                + "&redirect_uri=" + data.redirect_uri + "&response_type=code";
        new A5WebViewDialog(activity, url, data.redirect_uri, this).show();
    }
    
    @Override
    public boolean handleMessage (Message msg) {
        // the 0x08000000 flag marks a failed request, the low bits carry the request code
        if ((msg.what & 0x08000000) > 0) {
            String str = (String)msg.obj;
            // A failed post is over too, so a later authorization does not post it again.
            if ((msg.what & 0x07FFFFFF) == 2) this.msg = null;
            if (callback != null) callback.onFail(msg.what & 0x07FFFFFF, str);
            return true;
        }
        if (msg.what == 1) {
            // The openid is saved with the token, because every post below needs both and a new
            // instance restores them in its constructor.
            SharedPreferences.Editor editor = A5Lib.A5Sns.getPreference().edit();
            editor.putString("access_token_1", data.access_token);
            editor.putString("openid_1", data.openid);
            editor.putString("expires_in_1", data.expires_in);
            editor.commit();
            
            // A pending message means send started this login, so the post is retried with the
            // same callback instead of reporting the login as a success.
            if (this.msg != null) {
                send(this.msg, callback);
            } else if (callback != null) {
                callback.onSuccess(msg.what);
            }
        } else if (msg.what == 2) {
            this.msg = null;
            if (callback != null) callback.onSuccess(msg.what);
        }
        return false;
    }
    
    @Override
    public boolean isPass () {
        boolean valid = false;
        // expires_in holds absolute epoch seconds; for example "4600" stays valid while the
        // current second is below 4600, and an empty string means no token.
        if (data.expires_in.length() > 0) {
            long now = System.currentTimeMillis() / 1000;
            valid = Long.parseLong(data.expires_in) > now;
        }
        return valid;
    }
    
    @Override
    public void onCancel () {
        // A closed dialog counts as a failure of request 1, with null text: callback.onFail(1,
        // null).
        handler.sendEmptyMessage(0x08000001);
    }
    
    @Override
    public void onComplete (String url) {
        // Everything after the first "?" is parsed; when there is none, indexOf gives -1 and the
        // whole URL is parsed.
        String query_str = url.substring(url.indexOf("?") + 1, url.length());
        String[] query_arr = query_str.split("&");
        
        for (String str : query_arr) {
            String[] arr = str.split("=");
            String key = arr[0];
            String value = "";
            // A pair without "=" gives an empty value instead of throwing, so "code" alone leaves
            // data.code empty.
            if (arr.length > 1)
                value = arr[1];
            
            if (key.equals("code"))
                data.code = value;
            // Keys that are missing from the URL leave data.code and data.openid with their
            // earlier values.
            if (key.equals("openid")) data.openid = value;
        }
        
        // Both values must be non-empty; for example, a redirect carrying a code but an empty
        // openid fails like a cancelled dialog.
        if (data.openid.length() > 0 && data.code.length() > 0) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("client_id", data.client_id));
            params.add(new BasicNameValuePair("redirect_uri", data.redirect_uri));
            params.add(new BasicNameValuePair("client_secret", data.client_secret));
            params.add(new BasicNameValuePair("grant_type", data.grant_type));
            params.add(new BasicNameValuePair("code", data.code));
            
            // Request code 1 sends the reply to the form-encoded branch of onHttpFinish.
            A5WeiboHttpHelper.post("https://open.t.qq.com/cgi-bin/oauth2/access_token", params, this, 1);
        } else {
            handler.sendEmptyMessage(0x08000001);
        }
    }
    
    @Override
    public void onHttpFinish (HttpResponse resp, int reqCode) {
        if (resp == null) {
            // A null response fails the request it answers, with no error text.
            handler.sendEmptyMessage(reqCode | 0x08000000);
            return;
        }
        try {
            if (reqCode == 1) {
                String res = readHttpResponse(resp);
                // The token reply is parsed as key=value pairs joined by "&", not as JSON.
                String[] resarr = res.split("&");
                for (String str : resarr) {
                    String[] arr = str.split("=");
                    String key = arr[0];
                    String value = "";
                    if (arr.length > 1)
                        value = arr[1];
                    
                    if (key.equals("access_token"))
                        data.access_token = value;
                    if (key.equals("expires_in"))
                        data.expires_in = String.valueOf(Long.parseLong(value) + System.currentTimeMillis() / 1000);
                }
                
                // If the reply gave no valid expiry, isPass fails and control falls through to the
                // failure of request 1 at the end.
                if (isPass()) {
                    handler.sendEmptyMessage(1);
                    return;
                }
            } else if (reqCode == 2) {
                String res = readHttpResponse(resp);
                Log.d("A5SNS_TENCENT", res);
                JSONObject json = new JSONObject(res);
                // Only a positive ret counts as an error, and its msg text reaches the callback
                // through message.obj; a missing ret or a ret of zero counts as success.
                if (json.has("ret") && json.getInt("ret") > 0) {
                    String msg = json.getString("msg");
                    Message message = new Message();
                    message.what = reqCode | 0x08000000;
                    message.obj = msg;
                    handler.sendMessage(message);
                    return;
                }
                
                handler.sendEmptyMessage(2);
                return;
            }
        } catch (Exception e) {
        }
        // Also reached on any exception while reading or parsing, and for request codes other than
        // 1 and 2.
        handler.sendEmptyMessage(reqCode | 0x08000000);
    }
    
    @Override
    public void send (A5SnsMsg data, A5SnsCallback snscb) {
        callback = snscb;
        
        if (!(data instanceof A5WeiboMsg)) {
            // A message of the wrong type fails at once with the bare flag as its code, before any
            // login or upload starts.
            snscb.onFail(0x08000000, "参数类型错误");
            return;
        }
        
        if (isPass()) {
            // 图片
            if (A5WeiboMsg.pic_url != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(((A5WeiboMsg)data).getPic_url());
                if (bitmap != null) {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
                    
                    // 保存成缓存文件
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The picture is re-encoded as PNG in memory and then written to the cache
                    // file that the multipart body uploads.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    FileOutputStream outStream = null;
                    BufferedOutputStream bos = null;
                    // The file name is fixed, so each upload overwrites the previous picture.
                    File file = new File(txactivity.getCacheDir() + "/hcpicture.png");
                    try {
                        outStream = new FileOutputStream(file);
                        bos = new BufferedOutputStream(outStream);
                        bos.write(out.toByteArray());
                    } catch (IOException e) {
                        file = null;
                    } finally {
                        try {
                            out.close();
                            bos.close();
                            outStream.close();
                        } catch (Exception e) {
                            file = null;
                        }
                    }
                    
                    // The multipart body carries the same fields as the text-only post below, plus
                    // the picture part.
                    MultipartEntity entity = new MultipartEntity();
                    if (file != null) {
                        try {
                            entity.addPart("access_token", new StringBody(this.data.access_token, Charset.forName("UTF-8")));
                            entity.addPart("content", new StringBody(data.getText(), Charset.forName("UTF-8")));
                            entity.addPart("format", new StringBody("json", Charset.forName("UTF-8")));
                            entity.addPart("oauth_consumer_key", new StringBody(this.data.client_id, Charset.forName("UTF-8")));
                            entity.addPart("oauth_version", new StringBody("2.a", Charset.forName("UTF-8")));
                            entity.addPart("openid", new StringBody(this.data.openid, Charset.forName("UTF-8")));
                            entity.addPart("pic", new FileBody(file));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Request code 2 makes the upload reply go through the same JSON check in
                        // onHttpFinish as a text-only post.
                        A5WeiboHttpHelper.post2("https://open.t.qq.com/api/t/add_pic", entity, this, 2);
                    } else {
                        // Picture failures are reported at once with code 2, and no request is
                        // sent.
                        snscb.onFail(2, "读取图片出错");
                    }
                } else
                    snscb.onFail(2, "无法读取图片");
            } else {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("access_token", this.data.access_token));
                params.add(new BasicNameValuePair("content", data.getText()));
                // format=json asks for the JSON reply that the request-2 branch of onHttpFinish
                // parses.
                params.add(new BasicNameValuePair("format", "json"));
                params.add(new BasicNameValuePair("oauth_consumer_key", this.data.client_id));
                params.add(new BasicNameValuePair("oauth_version", "2.a"));
                params.add(new BasicNameValuePair("openid", this.data.openid));
                
                A5WeiboHttpHelper.post("https://open.t.qq.com/api/t/add", params, this, 2);
            }
        } else {
            // Without a valid token the message is kept and a login starts; handleMessage posts it
            // after the token and openid are saved.
            msg = (A5WeiboMsg)data;
            auth(snscb);
        }
    }
}
