package com.brivotor.lib.net;

/**
 * Result of one HTTP request: the body on success, the error text otherwise.
 */
public interface A5HttpCallback {
	public void onFinished(String result);

	public void onError(String error);
}
