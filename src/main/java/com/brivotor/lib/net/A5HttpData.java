/*
 * Holds one queued POST job: target URL, body, optional callback, and the due time that A5Http
 * reads and moves forward on a retry.
 */
package com.brivotor.lib.net;

import java.util.Date;

public class A5HttpData {
	
	private String url;
	private String content;
	private A5HttpCallback callback;
	Date nextExecTime;
	
	public A5HttpData(String url,String content,A5HttpCallback callback){
		this.url = url;
		this.content = content;
		this.callback = callback;
		nextExecTime = new Date();
	}

	public A5HttpCallback getCallback() {
		return callback;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
	
}
