/*
 * Sends the parameters as a UTF-8 form body: open encodes them, sets timeouts, method and content
 * type, then writes and closes the body so doRequest can read the reply.
 */
package com.brivotor.lib.util.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST with the parameters as a form-encoded body.
 */
public class A5PostRequest extends A5HttpRequest {

	public A5PostRequest(String url) {
		super(url);
	}

	@Override
	protected HttpURLConnection open(int timeoutMs) throws IOException {
		byte[] body = encodeParameters().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeoutMs);
		conn.setReadTimeout(timeoutMs);
		// These settings must come before getOutputStream, which starts the connection.
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return conn;
	}
}
