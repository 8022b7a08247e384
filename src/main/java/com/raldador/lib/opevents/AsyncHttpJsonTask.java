package com.raldador.lib.opevents;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.brivotor.lib.util.http.A5GetRequest;
import com.brivotor.lib.util.http.A5HttpParameter;
import com.brivotor.lib.util.http.A5HttpResponse;

/**
 * One GET on a background thread; the body (null on failure) goes to the owner on the main
 * thread. Unless silent, a progress dialog shows while it runs.
 */
public class AsyncHttpJsonTask {
	private static final int TIMEOUT = 10000;

	private LibOpEventsBase owner;
	private boolean silent;

	public AsyncHttpJsonTask(LibOpEventsBase owner) {
		this(owner, false);
	}

	public AsyncHttpJsonTask(LibOpEventsBase owner, boolean silent) {
		this.owner = owner;
		this.silent = silent;
	}

	/**
	 * GET url?query, the query's values URL-encoded.
	 */
	public void startGet(final int requestId, String url, String query) {
		final A5GetRequest request = new A5GetRequest(url);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			request.addParameter(eq < 0 ? new A5HttpParameter(pair, "")
					: new A5HttpParameter(pair.substring(0, eq), pair.substring(eq + 1)));
		}
		final ProgressDialog progress = silent ? null
				: ProgressDialog.show(owner.activity, null, "请稍候...");
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				A5HttpResponse response = request.doRequest(TIMEOUT);
				final String body = response.isSuccess() ? response.getData() : null;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (progress != null) {
							progress.dismiss();
						}
						owner.onAsyncHttpJsonTaskFinished(requestId, body);
					}
				});
			}
		}).start();
	}
}
