package com.brivotor.lib.sns;

/**
 * A Weibo post: text and an optional picture file. The picture path is kept in the static
 * pic_url, which the clients read; null posts text only.
 */
public class A5WeiboMsg extends A5SnsMsg {
    public static String pic_url = null;
    
    public A5WeiboMsg (String text, String picUrl) {
        super(text);
        pic_url = picUrl;
    }
    
    public String getPic_url () {
        return pic_url;
    }
}
