/*
 * Holds one notification's id, its delay in seconds, and its title and body text.
 */
package com.norderen.constants;

public class SetAlarmNotifConst {

	// 通知ID
	public int notifId;
	// 多少时间后通知
	public int afterSeconds;

	public String notifTitle;

	public String notifContent;
}
