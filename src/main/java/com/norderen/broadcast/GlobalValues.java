/*
 * Holds the action strings AlarmReceiver matches; LocalNotificationManager sets TIMER_ACTION on
 * its alarm intents.
 */
package com.norderen.broadcast;

public class GlobalValues {

	/**
	 * 定时闹钟广播action
	 */
	public static final String TIMER_ACTION = "com.e_eduspace.TIMER_ACTION1";
	/**
	 * 定时闹钟广播-每日重复action
	 */
	public static final String TIMER_ACTION_REPEATING = "com.e_eduspace.TIMER_ACTION_REPEATING";
}
