package com.brivotor.lib.sns;

import org.apache.http.HttpResponse;

/**
 * Told the response of a request, or null when it could not be made.
 */
public interface A5WeiboHttpListener {
    public void onHttpFinish (HttpResponse resp, int reqCode);
}
