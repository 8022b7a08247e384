/*
 * Sends queued POST jobs one at a time from a worker thread started by the constructor. Each tick
 * takes the head of the queue, posts its content as the single "data" parameter and reports to the
 * job's callback. Failed jobs without a callback go back into the queue with a later due time and
 * are retried.
 */
package com.brivotor.lib.net;

import android.util.Log;

import com.brivotor.lib.util.DateUtil;
import com.brivotor.lib.util.StringUtil;
import com.brivotor.lib.util.http.A5HttpParameter;
import com.brivotor.lib.util.http.A5HttpResponse;
import com.brivotor.lib.util.http.A5PostRequest;

import java.util.Date;
import java.util.Vector;

public class A5Http implements Runnable{
	
	private static final int WAITFORNEXTEXEC = 5;
	private static final int CONNECTIONTIMEOUT = 3000;
	private int sleepTime=0;
	private Vector<A5HttpData> requestQueue ;
	private volatile boolean running = true;
	
	public A5Http(int sleepTime){
		this.sleepTime = sleepTime;
		requestQueue = new Vector<A5HttpData>();
		new Thread(this).start();
	}

	/**
	 * Returns true only for a failed POST with no callback; an empty URL skips the request and
	 * returns false, so that job is dropped.
	 */
	private boolean request(A5HttpData httpData){
		boolean needRequestAgain = false;
		
		if(!StringUtil.isEmptyStr(httpData.getUrl())){
			A5PostRequest httpRequest = new A5PostRequest(httpData.getUrl());
			httpRequest.addParameter(new A5HttpParameter("data",httpData.getContent()));
			A5HttpResponse hr = httpRequest.doRequest(CONNECTIONTIMEOUT);
			if(!hr.isSuccess()){
				if(null!=httpData.getCallback()){
					httpData.getCallback().onError(hr.getData());
				}else {
					needRequestAgain = true;
					httpData.nextExecTime = DateUtil.getMinuteAfter(new Date(), WAITFORNEXTEXEC);
				}
				Log.v("A5Lib", hr.getData());
			}else{
				if(null!=httpData.getCallback()){
					httpData.getCallback().onFinished(hr.getData());
				}
				Log.v("A5Lib", hr.getData());
			}
		}
		return needRequestAgain;
	}
	
	public void httpPost(A5HttpData hd){
		requestQueue.addElement(hd);
	}
	
	public void httpPost(String url,String data,A5HttpCallback callback){
		httpPost(new A5HttpData(url,data,callback));
	}

	@Override
	public void run() {
		
		while(running){
			
			if(!requestQueue.isEmpty()){
				A5HttpData hdd = requestQueue.firstElement();
				requestQueue.removeElementAt(0);
				Date now = new Date();
				// Jobs that are not yet due go to the back of the queue, so the queue keeps
				// cycling until each one comes due.
				if(hdd.nextExecTime.before(now)){
					if(request(hdd)){
						httpPost(hdd);
					}
				}else {
					httpPost(hdd);
				}
			}
			
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * The loop stops at its next check of the flag, and any jobs still queued stay unsent.
	 */
	public void stopAllHttp(){
		running = false;
	}
}
