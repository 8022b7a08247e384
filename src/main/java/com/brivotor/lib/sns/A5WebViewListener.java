package com.brivotor.lib.sns;

/**
 * Told when the login page reaches its target URL, or is backed out of.
 */
public interface A5WebViewListener {
    public void onComplete (String url);
    
    public void onCancel ();
}
