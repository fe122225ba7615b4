/*
 * Sends a broadcast whose intent carries only the RECEIVER_ACTION_FINISH_A action, so only
 * receivers registered for that exact string get it.
 */
package com.norderen.utils;

import android.content.Context;
import android.content.Intent;

/**
 * ——————————————————————————————————————————————————————————————<br>
 * 类描述:广播辅助类<br>
 */
public class BroadcastUtils {
	
	/* 发送一个 结束主activity的广播 */
	public final static String RECEIVER_ACTION_FINISH_A = "receiver_action_finish_a";

	/** 发送一个 结束主activity的广播 **/
	public static void sendFinishActivityBroadcast(Context pCtn) {
		Intent intent = new Intent(BroadcastUtils.RECEIVER_ACTION_FINISH_A);
		pCtn.sendBroadcast(intent);
	}
}
