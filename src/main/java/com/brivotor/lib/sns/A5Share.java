/*
 * Shares a message's text, and its picture when it has one, by starting an ACTION_SEND chooser so
 * that another app does the posting. auth succeeds at once and isPass always returns true, so no
 * login is needed before send. With a picture path, send decodes the image, re-encodes it as JPEG
 * into a fixed file on external storage and aims an image intent at one hard-coded activity.
 * Without a path, it offers plain text to any app the user picks. send reports only failures to
 * the callback, each with code 16.
 */
package com.brivotor.lib.sns;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class A5Share extends A5WeiboBase {

    public A5Share (Activity act) {
        super(act);
    }
    
    @Override
    public void auth (A5SnsCallback snscb) {
        // Reports success with code 0 at once, because sharing through another app needs no login
        // here.
        snscb.onSuccess(0);
    }
    
    @Override
    public boolean isPass () {
        return true;
    }
    
    @Override
    public void send (A5SnsMsg data, A5SnsCallback snscb) {
        // The cast requires an A5WeiboMsg; any other message type throws ClassCastException here.
        String pic_url = ((A5WeiboMsg)data).getPic_url();
        if (pic_url != null) {
            Log.d("A5SNS_SHARE","1");
            // decodeFile returns null for a missing or undecodable file, and that case ends in
            // onFail(16) below.
            Bitmap bitmap=BitmapFactory.decodeFile(pic_url);
            if(bitmap!=null){
                Log.d("A5SNS_SHARE","1");
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                bitmap=Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
     
         //保存成缓存文件
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG,100, out);
                FileOutputStream outStream=null;
                BufferedOutputStream bos=null;
                File file=new File("/mnt/sdcard/hcpicture.png");
                try {
                    outStream=new FileOutputStream(file);
                    bos=new BufferedOutputStream(outStream);
                    bos.write(out.toByteArray());
                } catch (IOException e){
                    e.printStackTrace();
                    // A null file marks a failed write, so the check below calls onFail(16)
                    // instead of starting the share.
                    file = null;
                } finally{
                    try {
                        out.close();
                        bos.close();
                        outStream.close();
                    } catch (Exception e) {
                        Log.d("A5SNS_SHARE", "close stream");
                        e.printStackTrace();
                        file = null;
                    }
                }
                
                if (file != null) {
                    Intent intent=new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.setComponent(new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                    intent.putExtra(Intent.EXTRA_TEXT,data.getText());
                    intent.putExtra(Intent.EXTRA_STREAM,  Uri.parse("file:///sdcard/hcpicture.png"));
                    intent.putExtra("Kdescription",data.getText());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(Intent.createChooser(intent, "分享"));
                } else {
                    snscb.onFail(16, "");
                }
                
            } else
                snscb.onFail(16, "");
        } else {
            // Without a picture path the intent is text/plain, so the chooser lists every app that
            // accepts plain text.
            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            intent.putExtra(Intent.EXTRA_TEXT,data.getText());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(Intent.createChooser(intent, "分享"));
        }
    }
}
