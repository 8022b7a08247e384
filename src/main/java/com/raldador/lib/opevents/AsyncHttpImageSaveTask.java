/*
 * start shows a progress dialog unless silent, then a new thread downloads the URL into the
 * owner's private files under the name getImageFileNameFromURL gives. The result is posted to the
 * main looper, where the dialog is dismissed and the owner is told whether the file was written.
 */
package com.raldador.lib.opevents;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image into the app's files, named by the URL's last segment; the outcome goes to
 * the owner on the main thread. Unless silent, a progress dialog shows while it runs.
 */
public class AsyncHttpImageSaveTask {
	private static final int TIMEOUT = 10000;

	private LibOpEventsBase owner;
	private boolean silent;
	private String progressMessage = "";

	public AsyncHttpImageSaveTask(LibOpEventsBase owner, boolean silent) {
		this.owner = owner;
		this.silent = silent;
	}

	public void setProgressMessage(String message) {
		this.progressMessage = message;
	}

	public void start(final String url) {
		final ProgressDialog progress = silent ? null
				: ProgressDialog.show(owner.activity, null, progressMessage);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean success = download(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (progress != null) {
							progress.dismiss();
						}
						// The request id passed here is 0.
						owner.onAsyncHttpImageSavedTaskFinished(0, success);
					}
				});
			}
		}).start();
	}

	private boolean download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status but 200 returns false before a file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			// Mode 0 is Context.MODE_PRIVATE, so a file of the same name is overwritten.
			OutputStream out = owner.activity.openFileOutput(owner.getImageFileNameFromURL(url), 0);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			// Failures, including a write error, are logged and reported as false rather than
			// thrown.
			owner.log("image download failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
