/*
 * Adds a title, link and thumbnail bitmap to the text kept by A5SnsMsg; all four values are set in
 * the constructor and only read afterwards.
 */
package com.brivotor.lib.sns;

import android.graphics.Bitmap;

/**
 * A web page shared to WeChat: title, text, link and thumbnail.
 */
public class A5WeChatMsg extends A5SnsMsg {
    private String title;
    private String url;
    private Bitmap image;
    
    public A5WeChatMsg (String title, String text, String url, Bitmap image) {
        super(text);
        this.title = title;
        this.url = url;
        this.image = image;
    }
    
    public String getTitle () {
        return title;
    }
    
    public String getUrl () {
        return url;
    }
    
    public Bitmap getImage () {
        return image;
    }
}
