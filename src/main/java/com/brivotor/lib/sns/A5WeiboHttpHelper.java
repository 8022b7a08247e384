/*
 * Runs one HTTP request on a new background thread and reports the outcome to a listener. The
 * static get, post and post2 methods each build a helper and start a thread on it. run picks the
 * HTTP method, attaches a URL-encoded form or a ready multipart body for POST, and executes the
 * request with a fresh client. The listener is called on that background thread, along with the
 * caller's tag, either with the response or with null after a protocol or I/O failure.
 */
package com.brivotor.lib.sns;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class A5WeiboHttpHelper implements Runnable {
	
	private String url;
	private int method;
	private List<NameValuePair> data;
	MultipartEntity entity = null;
	private A5WeiboHttpListener listener = null;
	/**
	 * Passed back unchanged, so one listener can tell concurrent requests apart.
	 */
	private int tag = -1;
	private int zhongLei = 0; /*0 - post方法 ，2 - post2方法*/

    public static final int GET = 2;
    public static final int POST = 1;

    public A5WeiboHttpHelper(int method, String url, List<NameValuePair> data,
                               A5WeiboHttpListener l, int tag) {
        this.url = url;
        this.method = method;
        this.data = data;
        this.listener = l;
        this.tag = tag;
        this.zhongLei = 0;
    }
    
    public A5WeiboHttpHelper(int method, String url, MultipartEntity entity,
                               A5WeiboHttpListener l, int tag, int type) {
        this.url = url;
        this.method = method;
        this.entity = entity;
        this.listener = l;
        this.tag = tag;
        this.zhongLei = type;
    }

    /**
     * GET carries no body, so any query must already be in url.
     */
    public static void get(String url, A5WeiboHttpListener l,int tag) {
        new Thread(new A5WeiboHttpHelper(GET, url, null, l, tag)).start();
    }

    public static void post(String url, List<NameValuePair> data,
                            A5WeiboHttpListener l, int tag) {
        new Thread(new A5WeiboHttpHelper(POST, url, data, l, tag)).start();
    }
    
    public static void post2(String url, MultipartEntity entity,
            A5WeiboHttpListener l, int tag) {
    	new Thread(new A5WeiboHttpHelper(POST, url, entity, l, tag, 2)).start();
	}

    @SuppressWarnings("deprecation")
	@Override
    public void run() {
        HttpRequestBase request = null;
        if (method == POST) {
            request = new HttpPost(url);
            // A zhongLei of 2 sends the multipart entity as given; any other value form-encodes
            // data as UTF-8 name/value pairs.
            if (zhongLei == 2) {
				((HttpPost)request).setEntity(entity);
			}else{				
	            // If UTF-8 encoding is unsupported, the POST goes out with no body.
	            try {
					((HttpPost) request).setEntity(new UrlEncodedFormEntity(data,
					        HTTP.UTF_8));
				} catch (UnsupportedEncodingException e) {}
			}
        } else if (method == GET) {
            request = new HttpGet(url);
        }

        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(request);
            // The listener runs before finally shuts the connection manager down, so it must
            // consume the response entity within onHttpFinish.
            if (listener != null)
                listener.onHttpFinish(response, tag);
            return;
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Runs on the success path and the failure path alike, so each request's client is
            // released.
            httpClient.getConnectionManager().shutdown();
        }
        if (listener != null)
            listener.onHttpFinish(null, tag);
    }
}
