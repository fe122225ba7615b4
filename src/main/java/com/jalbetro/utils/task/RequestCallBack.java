package com.jalbetro.utils.task;

/**
 * Reply of JalbetroCommandExecute.executeGet / executePost, on the main thread.
 */
public interface RequestCallBack {
	void onSuccess(String result);

	void onFailed(String msg);
}
