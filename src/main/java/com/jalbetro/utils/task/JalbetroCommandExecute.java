/*
 * Starts GET, POST and download tasks from one shared instance. Each GET or POST writes the HTTP
 * method, URL and callback into the RequestParam singleton, then starts a JalbetroRequestTask. The
 * task is given only a Context, so the URL and callback reach it through RequestParam.
 */
package com.jalbetro.utils.task;

import android.content.Context;

/**
 * https请求
 */
public class JalbetroCommandExecute {

	
	private JalbetroRequestTask jalbetroRequestTask;
	public static JalbetroCommandExecute commandExecute;
	private RequestCallBack requestCallBack;
	public static String HTTPGET = "HTTPGET";
	public static String HTTPPOST = "HTTPPOST";

	
	public RequestCallBack getRequestCallBack() {
		return requestCallBack;
	}

	public void setRequestCallBack(RequestCallBack requestCallBack) {
		this.requestCallBack = requestCallBack;
	}

	private JalbetroCommandExecute() {
		
	}
	
	/**
	 * 获取实例
	 */
	public static JalbetroCommandExecute getInstance() {
		// The first call creates the instance; later calls return that same object.
		if(commandExecute == null){
			commandExecute = new JalbetroCommandExecute();
		}
		return commandExecute;
	}
	
	/**
	 * 网络请求get
	 */
	public void executeGet(Context mContext,String url,RequestCallBack callBack) {
		RequestParam.HttpRequest = HTTPGET;
		RequestParam.getInstance().setUrl(url);
		RequestParam.getInstance().setRequestCallBack(callBack);
		
		// Holds only the most recent task, because each call replaces it.
		jalbetroRequestTask = new JalbetroRequestTask(mContext);
		jalbetroRequestTask.execute();
	}
	
	/**
	 * 网络请求post
	 */
	public void executePost(Context mContext,String url,RequestCallBack callBack) {
		RequestParam.HttpRequest = HTTPPOST;
		RequestParam.getInstance().setUrl(url);
		RequestParam.getInstance().setRequestCallBack(callBack);
		
		jalbetroRequestTask = new JalbetroRequestTask(mContext);
		jalbetroRequestTask.execute();
	}
	
	/**
	 * The URL and file name go straight to DownloadFileTask's constructor; only the callback goes
	 * through RequestParam.
	 */
	public void executeDownload(Context mContext,String url,String fileName,RequestFileCallBack callBack){

		RequestParam.getInstance().setRequestFileCallBack(callBack);
		DownloadFileTask downloadFileTask = new DownloadFileTask(mContext, url,fileName);
		downloadFileTask.execute();
				
	}
}
