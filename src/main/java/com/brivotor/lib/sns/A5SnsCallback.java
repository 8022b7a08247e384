package com.brivotor.lib.sns;

/**
 * Result of auth or send; the code tells which request it was.
 */
public interface A5SnsCallback {
    public void onSuccess (int code);
    
    public void onFail (int code, String msg);
}
