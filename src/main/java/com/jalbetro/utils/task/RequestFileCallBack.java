package com.jalbetro.utils.task;

import java.io.File;

/**
 * Result of JalbetroCommandExecute.executeDownload, on the main thread.
 */
public interface RequestFileCallBack {
	void onSuccess(File file);

	void onFailed(String msg);
}
