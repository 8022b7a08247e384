/*
 * Holds a message's text, which is set once and never changed.
 */
package com.brivotor.lib.sns;

/**
 * A text message.
 */
public class A5SnsMsg {
    private String text;
    
    public A5SnsMsg (String text) {
        this.text = text;
    }
    
    public String getText () {
        return text;
    }
}
