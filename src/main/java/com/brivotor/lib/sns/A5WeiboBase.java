package com.brivotor.lib.sns;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * A Weibo client: its OAuth values, and a handler on the main looper to which the HTTP threads
 * hand their results.
 */
public abstract class A5WeiboBase extends A5SnsBase implements Handler.Callback {
    protected A5WeiboData data = new A5WeiboData();
    protected A5SnsCallback callback = null;
    protected Handler handler = new Handler(Looper.getMainLooper(), this);
    
    public A5WeiboBase (Activity activity) {
        super(activity);
    }
    
    /**
     * True while the stored token is valid.
     */
    public abstract boolean isPass ();
    
    @Override
    public boolean handleMessage (Message msg) {
        return false;
    }
    
    /**
     * The response's entity as UTF-8 text.
     */
    protected String readHttpResponse (HttpResponse resp) throws IOException {
        return EntityUtils.toString(resp.getEntity(), "UTF-8");
    }
}
