/*
 * A lazily created single holder for the next request's address and callbacks. The tasks copy
 * these values in their constructors, so each setter must be called before the task it is meant
 * for is created.
 */
package com.jalbetro.utils.task;

/**
 * The shared settings of the next request: method (HTTPGET or HTTPPOST), address and callbacks.
 */
public class RequestParam {

	private static RequestParam requestParam;
	/**
	 * This is static and outside the instance. It keeps the last value set and is HTTPGET until
	 * changed.
	 */
	public static String HttpRequest = JalbetroCommandExecute.HTTPGET;
	private String url;
	private RequestCallBack requestCallBack;
	private RequestFileCallBack requestFileCallBack;

	private RequestParam() {
	}

	public static RequestParam getInstance() {
		if (requestParam == null) {
			requestParam = new RequestParam();
		}
		return requestParam;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public RequestCallBack getRequestCallBack() {
		return requestCallBack;
	}

	public void setRequestCallBack(RequestCallBack requestCallBack) {
		this.requestCallBack = requestCallBack;
	}

	public RequestFileCallBack getRequestFileCallBack() {
		return requestFileCallBack;
	}

	public void setRequestFileCallBack(RequestFileCallBack requestFileCallBack) {
		this.requestFileCallBack = requestFileCallBack;
	}
}
