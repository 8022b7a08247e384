/*
 * Holds a URL and ordered parameters that subclasses turn into a GET query or a POST body inside
 * open. doRequest calls open, treats only status 200 as success and reads the whole body as UTF-8
 * text. Any exception or non-200 status comes back as an unsuccessful A5HttpResponse carrying the
 * error text, never thrown, and an opened connection is disconnected in finally.
 */
package com.brivotor.lib.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP request over HttpURLConnection. Success is HTTP 200, with the body as data.
 */
public abstract class A5HttpRequest {
	protected String url;
	protected List<A5HttpParameter> parameters = new ArrayList<A5HttpParameter>();

	public A5HttpRequest(String url) {
		this.url = url;
	}

	public void addParameter(A5HttpParameter parameter) {
		parameters.add(parameter);
	}

	/**
	 * The parameters form-encoded in UTF-8: name=value&name=value.
	 */
	protected String encodeParameters() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (A5HttpParameter p : parameters) {
			// The separator goes before every pair but the first, so a single parameter gives
			// name=value with no &.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
			// A null value gives name= with nothing after it.
			sb.append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Opens the connection and sends what the method needs; the response is read by doRequest.
	 */
	protected abstract HttpURLConnection open(int timeoutMs) throws IOException;

	public A5HttpResponse doRequest(int timeoutMs) {
		HttpURLConnection conn = null;
		try {
			conn = open(timeoutMs);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return new A5HttpResponse(false, "HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new A5HttpResponse(true, out.toString("UTF-8"));
		} catch (Exception e) {
			return new A5HttpResponse(false, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
