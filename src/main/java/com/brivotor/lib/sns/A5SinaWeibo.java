/*
 * Posts status updates, with or without a picture, to a web API after an OAuth2 authorization-code
 * login shown in an A5WebViewDialog. The constructor restores the token and its expiry from shared
 * preferences, and handleMessage saves them again after each successful token exchange. When send
 * finds no valid token, it keeps the message and calls auth. onComplete takes the code from the
 * redirect URL and posts the token request as request 1. onHttpFinish turns each reply into a
 * handler message, and handleMessage then resends the kept message as request 2 and reports the
 * post's outcome to the callback.
 */
package com.brivotor.lib.sns;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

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

public class A5SinaWeibo extends A5WeiboBase implements A5WebViewListener, A5WeiboHttpListener {
    /**
     * Message waiting for a login: set by send when the token is not valid, posted again by
     * handleMessage once the token is saved, and cleared when that post succeeds or fails.
     */
    private A5WeiboMsg msg = null;
    /**
     * Static, so it holds the activity from the most recent construction of this class; it is used
     * only to find the cache directory for the picture file.
     */
    private static Activity xlactivity = null;
    
    public A5SinaWeibo (Activity act) {
        super(act);
        xlactivity = act;
        // Client credentials and redirect URI come from string resources looked up by name in the
        // app's own package; the _2 suffix also keys this class's preference entries.
        data.client_id = act.getString(CommUtils.getResString(act.getPackageName(), "appkey_2"));
        data.client_secret = act.getString(CommUtils.getResString(act.getPackageName(), "appsecret_2"));
        data.redirect_uri = act.getString(CommUtils.getResString(act.getPackageName(), "redirect_url_2"));
        
        SharedPreferences pref = A5Lib.A5Sns.getPreference();
        // Without a saved entry the preference lookup returns null, and that null is passed to the
        // setters unchanged.
        data.setAccess_token(pref.getString("access_token_2", null));
        data.setExpires_in(pref.getString("expires_in_2", null));
    }
    
    @Override
    public void auth (A5SnsCallback snscb) {
        callback = snscb;
        String url = "https://api.weibo.com/oauth2/authorize?client_id=" + data.client_id
                + "&redirect_uri=" + data.redirect_uri + "&display=mobile";
        
        // data.redirect_uri goes both into the URL and to the dialog, which reports back to this
        // object through onCancel or onComplete.
        new A5WebViewDialog(activity, url, data.redirect_uri, this).show();
    }
    
    @Override
    public boolean handleMessage (Message msg) {
        // the 0x08000000 flag marks a failed request, the low bits carry the request code
        if ((msg.what & 0x08000000) != 0) {
            String str = (String)msg.obj;
            // A failed post is over too, so a later authorization does not post it again.
            if ((msg.what & 0x07FFFFFF) == 2) this.msg = null;
            if (callback != null) callback.onFail(msg.what & 0x07FFFFFF, str);
            return true;
        }
        if (msg.what == 1) {
            // Stores the token and its absolute expiry, so that a later instance restores them in
            // its constructor and isPass can accept them without a new login.
            SharedPreferences.Editor editor = A5Lib.A5Sns.getPreference().edit();
            editor.putString("access_token_2", data.access_token);
            editor.putString("expires_in_2", data.expires_in);
            editor.commit();
            
            // A pending message means the login was started by send, so the post is retried with
            // the same callback instead of reporting success for the login alone.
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
        // expires_in holds an absolute expiry in epoch seconds; a token stored as "4600" is valid
        // while the current second is below 4600, and an empty string means no token.
        if (data.expires_in.length() > 0) {
            long now = System.currentTimeMillis() / 1000;
            valid = Long.parseLong(data.expires_in) > now;
        }
        return valid;
    }
    
    @Override
    public void onCancel () {
        // A cancelled dialog is reported as a failure of request 1; msg.obj is null, so the
        // callback gets onFail(1, null).
        handler.sendEmptyMessage(0x08000001);
    }
    
    @Override
    public void onComplete (String url) {
        // Takes everything after the first "?"; when there is none, indexOf gives -1 and the whole
        // URL is parsed as the query.
        String query_str = url.substring(url.indexOf("?") + 1, url.length());
        String[] query_arr = query_str.split("&");
        
        for (String str : query_arr) {
            String key = str.split("=")[0];
            String value = str.split("=")[1];
            
            // The first code parameter starts the token exchange, and the return skips the failure
            // message at the end of the method.
            if (key.equals("code")) {
                data.code = value;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("client_id", data.client_id));
                params.add(new BasicNameValuePair("redirect_uri", data.redirect_uri));
                params.add(new BasicNameValuePair("client_secret", data.client_secret));
                params.add(new BasicNameValuePair("grant_type", data.grant_type));
                params.add(new BasicNameValuePair("code", value));
                
                // Request code 1 sends the reply to the token branch of onHttpFinish.
                A5WeiboHttpHelper.post("https://api.weibo.com/oauth2/access_token", params, this, 1);
                return;
            }
        }
        
        // A redirect without a code parameter fails the same way as a cancelled dialog.
        handler.sendEmptyMessage(0x08000001);
    }
    
    @Override
    public void onHttpFinish (HttpResponse resp, int reqCode) {
        if (resp == null) {
            // A null response counts as a failure of whichever request it answers, with no error
            // text.
            handler.sendEmptyMessage(reqCode | 0x08000000);
            return;
        }
        try {
            String res = readHttpResponse(resp);
            if (reqCode == 1) {
                JSONObject json = new JSONObject(res);
                // An error_code field marks a rejected request, and the error text reaches the
                // callback through message.obj.
                if (json.has("error_code")) {
                    String msg = json.getString("error");
                    Message message = new Message();
                    message.what = reqCode | 0x08000000;
                    message.obj = msg;
                    handler.sendMessage(message);
                    return;
                }
                
                if (json.has("access_token"))
                    data.access_token = json.getString("access_token");
                if (json.has("expires_in"))
                    data.expires_in = String.valueOf(json.getLong("expires_in") + System.currentTimeMillis() / 1000);
                
                // If the reply gave no usable expiry, isPass fails and control falls through to
                // the generic failure of request 1 below.
                if (isPass()) {
                    handler.sendEmptyMessage(1);
                    return;
                }
            } else if (reqCode == 2) {
                JSONObject json = new JSONObject(res);
                if (json.has("error_code")) {
                    String msg = json.getString("error");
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
            if (A5WeiboMsg.pic_url != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(((A5WeiboMsg)data).getPic_url());
                if (bitmap != null) {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
                    
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The picture is re-encoded as PNG in memory and written to the cache file
                    // that the multipart upload sends.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    FileOutputStream outStream = null;
                    BufferedOutputStream bos = null;
                    // The file name is fixed, so each upload overwrites the previous picture.
                    File file = new File(xlactivity.getCacheDir() + "/hcpicture.png");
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
                    
                    MultipartEntity entity = new MultipartEntity();
                    if (file != null) {
                        try {
                            entity.addPart("access_token", new StringBody(this.data.access_token, Charset.forName("UTF-8")));
                            entity.addPart("status", new StringBody(data.getText(), Charset.forName("UTF-8")));
                            entity.addPart("pic", new FileBody(file));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Request code 2 makes the reply go through the same post branch of
                        // onHttpFinish as a text-only update.
                        A5WeiboHttpHelper.post2("https://upload.api.weibo.com/2/statuses/upload.json", entity, this, 2);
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
                params.add(new BasicNameValuePair("status", data.getText()));
                
                // A text-only update is sent as form parameters rather than multipart.
                A5WeiboHttpHelper.post("https://api.weibo.com/2/statuses/update.json", params, this, 2);
            }
        } else {
            // Without a valid token the message is kept and a login starts; handleMessage posts
            // the kept message after the token is saved.
            this.msg = (A5WeiboMsg)data;
            auth(snscb);
        }
    }
}
