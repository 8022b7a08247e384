/*
 * Builds a GET by appending the encoded parameters to the URL and setting both timeouts;
 * A5HttpRequest.doRequest then sends it and reads the reply.
 */
package com.brivotor.lib.util.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET with the parameters form-encoded onto the query.
 */
public class A5GetRequest extends A5HttpRequest {

	public A5GetRequest(String url) {
		super(url);
	}

	@Override
	protected HttpURLConnection open(int timeoutMs) throws IOException {
		String query = encodeParameters();
		String target = url;
		if (query.length() > 0) {
			// A URL with a query gets & rather than ?, so path?a=1 plus b=2 gives path?a=1&b=2.
			target += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setConnectTimeout(timeoutMs);
		conn.setReadTimeout(timeoutMs);
		return conn;
	}
}
