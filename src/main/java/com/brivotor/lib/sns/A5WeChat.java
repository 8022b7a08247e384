/*
 * Shares a web page link to the WeChat timeline through the Tencent SDK. The constructor reads the
 * app key from a string resource and then calls auth, which creates and registers the IWXAPI
 * instance that send later uses, so api is set before any message goes out. The public send acts
 * only on A5WeChatMsg values, and it never invokes the callback.
 */
package com.brivotor.lib.sns;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.brivotor.lib.util.CommUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class A5WeChat extends A5SnsBase {

	/*WeChat AppKey*/
	private String AppKey = "";
	
	private IWXAPI api; 

	public A5WeChat(Activity context) 
	{
		super(context);
		
		/* 获取AppKey */
		AppKey = context.getString(CommUtils.getResString(context.getPackageName(), "appkey_4"));
		
		auth(null);
	}

	/**
	 * Wraps the message URL, title and text in a webpage object, and turns an image, if present,
	 * into PNG thumbnail bytes.
	 */
	private void send(A5WeChatMsg msg)
	{
		WXWebpageObject webpage = new WXWebpageObject();  
        webpage.webpageUrl = msg.getUrl();
        WXMediaMessage mediaMessage = new WXMediaMessage(webpage);  
        mediaMessage.title = msg.getTitle();
        mediaMessage.description = msg.getText();
        if (msg.getImage() != null) {
            Bitmap bmp = msg.getImage();  
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // The caller's bitmap is recycled here, so it cannot be drawn or sent again after this
            // call.
            bmp.recycle();  
            byte[] thumbData = baos.toByteArray();
            try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
  
            mediaMessage.thumbData = thumbData;  
        }  
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();  
        // The timestamp suffix gives each request its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();  
        req.message = mediaMessage;  
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        Log.e("sendMsg", api.sendReq(req)+"");
        
	}
	
	@Override
	public void auth(final A5SnsCallback callback) 
	{
		api = WXAPIFactory.createWXAPI(activity, AppKey, false);  
	    api.registerApp(AppKey);  
	}
	
	@Override
	public void send (A5SnsMsg Msg, A5SnsCallback callback)
	{
		if (Msg instanceof A5WeChatMsg) {
			send((A5WeChatMsg)Msg);
		}
	}
}
