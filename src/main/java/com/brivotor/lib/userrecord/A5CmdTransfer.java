/*
 * Runs one HTTP request per call on its own thread. The static get and post methods put an
 * A5UpCmd's content and JSON into a parameter map under the keys data and jsonData, then build a
 * transfer object and start it. run builds a GET or POST request, sends it with a 3000 ms timeout
 * and reports the outcome to the callback. Callers therefore return at once, and the callback
 * fires on the worker thread.
 */
package com.brivotor.lib.userrecord;

import com.brivotor.lib.net.A5HttpCallback;
import com.brivotor.lib.util.http.A5GetRequest;
import com.brivotor.lib.util.http.A5HttpParameter;
import com.brivotor.lib.util.http.A5HttpRequest;
import com.brivotor.lib.util.http.A5HttpResponse;
import com.brivotor.lib.util.http.A5PostRequest;

import java.util.HashMap;

public class A5CmdTransfer extends Thread implements Runnable {

	public static final int GET = 0;
	public static final int POST = 1;

	/**
	 * 请求方式，如GET,POST
	 */
	private int method = GET;

	private A5HttpCallback callback = null;

	private String url = "";

	private HashMap<String, String> param = null;

	private int timeout = 3000;

	/**
	 * 构造请求
	 * 
	 * @param url
	 * @param method
	 * @param param
	 * @param cb
	 */
	private A5CmdTransfer(String url, int method,
			HashMap<String, String> param, A5HttpCallback cb) {

		this.method = method;
		this.url = url;
		this.param = param;
		this.callback = cb;
	}

	/**
	 * 发起数据传输请求
	 * 
	 * @param url
	 * @param cmd
	 * @param cb
	 */
	public static void get(String url, A5UpCmd cmd, A5HttpCallback cb) {
		httpTransfer(url, cmd, GET, cb);
	}

	/**
	 * 发起数据传输请求
	 * 
	 * @param method
	 * @param url
	 * @param cmd
	 * @param cb
	 */
	private static void httpTransfer(String url, A5UpCmd cmd, int method,
			A5HttpCallback cb) {

		HashMap<String, String> p = null;

		// A null cmd leaves the map null, so run sends the request with no parameters at all.
		if (cmd != null) {
			p = new HashMap<String, String>();
			p.put("data", cmd.getContent());
			p.put("jsonData", cmd.getJsonData());
		}

		(new A5CmdTransfer(url, method, p, cb)).start();

	}

	/**
	 * 发起数据传输请求
	 * 
	 * @param url
	 * @param cmd
	 */
	public static void post(String url, A5UpCmd cmd, A5HttpCallback cb) {
		httpTransfer(url, cmd, POST, cb);
	}

	/**
	 * 执行请求
	 */
	@Override
	public void run() {

		A5HttpRequest request = null;

		// Any method value other than POST falls back to a GET request.
		if (method == POST) {
			request = new A5PostRequest(this.url);
		} else {
			request = new A5GetRequest(this.url);
		}

		// Each map entry becomes one request parameter; HashMap iteration order is unspecified, so
		// data and jsonData may be added in either order.
		if (param != null) {
			for (String key : param.keySet()) {
				request.addParameter(new A5HttpParameter(key, param.get(key)));
			}
		}

		A5HttpResponse response = request.doRequest(timeout);

		if (this.callback != null) {

			if (response.isSuccess()) {
				this.callback.onFinished(response.getData());
			} else {
				// On failure the callback receives null rather than an error message.
				this.callback.onError(null);
			}
		}

	}

}
