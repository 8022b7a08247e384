package com.brivotor.lib.sns;

import android.app.Activity;

/**
 * A social network the game can log in to and send a message through.
 */
public abstract class A5SnsBase {
    protected Activity activity;
    
    public A5SnsBase (Activity activity) {
        this.activity = activity;
    }
    
    public abstract void auth (A5SnsCallback snscb);
    
    public abstract void send (A5SnsMsg msg, A5SnsCallback snscb);
}
