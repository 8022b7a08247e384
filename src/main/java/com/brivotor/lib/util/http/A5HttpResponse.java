package com.brivotor.lib.util.http;

/**
 * Outcome of a request: on success the body, otherwise the error text (never null).
 */
public class A5HttpResponse {
	private boolean success;
	private String data;

	public A5HttpResponse(boolean success, String data) {
		this.success = success;
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getData() {
		return data;
	}
}
