/*
 * Sends one HTTP request on a background thread and passes the reply body, decoded as UTF-8, or
 * the error message to RequestParam's RequestCallBack on the main thread. The constructor copies
 * the address, method and callback from the shared RequestParam, so they must be set before the
 * task is built. The static fetch performs the exchange itself, and DownloadFileTask uses it as
 * well.
 */
package com.jalbetro.utils.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends RequestParam's request (GET or POST by RequestParam.HttpRequest) in the background and hands
 * the reply's body, or the failure, to RequestParam's RequestCallBack.
 */
public class JalbetroRequestTask extends AsyncTask<Void, Void, String> {

	private final String url;
	private final String method;
	private final RequestCallBack callBack;
	private String error;

	public JalbetroRequestTask(Context context) {
		url = RequestParam.getInstance().getUrl();
		// Any value of the static HttpRequest other than HTTPPOST gives GET.
		method = JalbetroCommandExecute.HTTPPOST.equals(RequestParam.HttpRequest) ? "POST" : "GET";
		callBack = RequestParam.getInstance().getRequestCallBack();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return new String(fetch(url, method), "UTF-8");
		} catch (Exception e) {
			// This is non-null even for an exception without a message, and onPostExecute tests
			// exactly that.
			error = String.valueOf(e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (error != null) {
			callBack.onFailed(error);
		} else {
			callBack.onSuccess(result);
		}
	}

	/**
	 * The reply's body; a status other than HTTP 200 throws with "HTTP code" as its message.
	 */
	static byte[] fetch(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Each limit is 15 seconds, one to connect and one to read. A timeout reaches the
			// caller as an exception.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				// A POST goes out with an empty body because the output stream is opened and
				// closed at once.
				conn.getOutputStream().close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Copies the body 4096 bytes at a time until read returns -1, so a body of any
				// length is read in full.
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			// Runs both after a normal return and after the status exception.
			conn.disconnect();
		}
	}
}
