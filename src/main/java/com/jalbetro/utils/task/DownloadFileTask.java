/*
 * Fetches url with a GET on a background thread, writes the whole body to a file in the app's
 * files folder, and then, on the main thread, passes that file or the error text to a callback.
 * The callback is the one RequestParam held when the task was built.
 */
package com.jalbetro.utils.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads url in the background into the app's files folder under fileName and hands the file,
 * or the failure, to RequestParam's RequestFileCallBack.
 */
public class DownloadFileTask extends AsyncTask<Void, Void, File> {

	private final String url;
	private final File file;
	private final RequestFileCallBack callBack;
	private String error;

	public DownloadFileTask(Context context, String url, String fileName) {
		this.url = url;
		this.file = new File(context.getFilesDir(), fileName);
		// The callback is read once here, so a later setRequestFileCallBack does not change where
		// this task reports.
		callBack = RequestParam.getInstance().getRequestFileCallBack();
	}

	@Override
	protected File doInBackground(Void... params) {
		try {
			byte[] data = JalbetroRequestTask.fetch(url, "GET");
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null", so error is non-null after
			// any exception and onPostExecute then always calls onFailed.
			error = String.valueOf(e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(File result) {
		if (error != null) {
			callBack.onFailed(error);
		} else {
			callBack.onSuccess(result);
		}
	}
}
