/*
 * Schedules, re-arms and cancels one-shot notification alarms through AlarmManager. It keeps two
 * kinds of entries in the "LocalNotification" preferences: "message_<id>" holding "title,message"
 * text for AlarmReceiver, and one "timeList" string of "id_time" pairs giving each pending alarm's
 * fire time. Scheduling adds to timeList; cancelling or firing removes from it. After boot,
 * updateNotifiDate reads it to re-set future alarms. Alarms are matched by an intent with the same
 * action and target plus the id as request code, so setting and cancelling must build the same
 * intent.
 */
package com.norderen.broadcast;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class LocalNotificationManager {

	/**
	 * Created on first getInstance; the instance holds no per-context state.
	 */
	private static LocalNotificationManager instance;

	public static LocalNotificationManager getInstance()
	{
		if (instance == null)
			instance = new LocalNotificationManager();
		return instance;
	}

	/**
	 * Preference key of the "id_time,id_time" schedule string.
	 */
	String NotifyKey = "timeList";
	String TAG = "LocalNotificationManager";
	/**
	 * 设置定时提醒推送
	 */
	public void SetAlarmNotification(int id,int timeDelaySeconds, String title, String message, Context context) {

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(GlobalValues.TIMER_ACTION);
		intent.putExtra("id", id);

		SharedPreferences settings = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);

		Editor preferencesEditor = settings.edit();
		// The receiver splits at the first comma, so a comma inside the title moves text into the
		// body.
		preferencesEditor.putString("message_" + id, String.format("%s,%s", title, message));
		preferencesEditor.commit();

		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this id, so scheduling the
		// same id twice leaves only the newer alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Turns the delay into a wall-clock time; 90 seconds gives now + 90000 ms, and the long
		// literal keeps large delays from overflowing int.
		long firstTime = System.currentTimeMillis() + timeDelaySeconds*1000L;
		am.set(AlarmManager.RTC_WAKEUP, firstTime, sender);

		addNotifiDate(id, firstTime, context);

		Log.i(TAG, "SetAlarmNotification " + id +",value is"+firstTime);

	}

	//更新通知
	public void UpdateAlarmNotification(int id,long firstTime, Context context){

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(GlobalValues.TIMER_ACTION);
		intent.putExtra("id", id);

		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Takes an absolute fire time rather than a delay and leaves the stored message text
		// untouched.
		am.set(AlarmManager.RTC_WAKEUP, firstTime, sender);

		addNotifiDate(id, firstTime, context);

	}

	public void CancelLocalNotification(int id, Context context) {
		// Cancelling by default also deletes the stored message text.
		CancelLocalNotification(id,context,true);
	}
	/**
	 * 取消定时提醒推送
	 * is del notiConfig
	 */
	public void CancelLocalNotification(int id, Context context,boolean isDel)
	{
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(GlobalValues.TIMER_ACTION);
		intent.putExtra("id", id);

		if(isDel){
			SharedPreferences settings = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
			Editor preferencesEditor = settings.edit();
			preferencesEditor.remove("message_" + id);
			preferencesEditor.commit();
		}

		// Intent matching ignores extras, so an intent with the same action, target and request
		// code finds the alarm set earlier.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
		am.cancel(pendingIntent);

		// 删除通知栏图标
		NotificationManager mManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Also removes a notification already posted under this id.
		mManager.cancel(id);

		removeNotifiDate(id, context);
	}

	/**
	 * 取消全部定时提醒推送
	 */
	public void CancelAllLocalNotification(Context context)
	{
		Map<Integer, String> notifyData =getLocalNofyTimeData(context);
		// Iterates a freshly parsed copy, so each cancel rewriting the stored string does not
		// disturb the loop.
		Iterator<Entry<Integer, String>> entries = notifyData.entrySet().iterator();
		while (entries.hasNext()) {
			Entry<Integer, String> entry = entries.next();
			CancelLocalNotification(entry.getKey(), context,true);
		}
	}

	//更新所有通知
	public void updateNotifiDate(Context context){

		Map<Integer, String> notifyData =getLocalNofyTimeData(context);
		Iterator<Entry<Integer, String>>entries = notifyData.entrySet().iterator();
		long currTime = System.currentTimeMillis();
		Integer key;
		long time;
		ArrayList<Integer> removeKeys = new ArrayList<Integer>();
		while (entries.hasNext()) {
			Entry<Integer, String> entry = entries.next();
			key = entry.getKey();
			time = Long.parseLong(entry.getValue());
			// Cancels without deleting the text and drops the id from timeList; future ids are
			// then re-added by UpdateAlarmNotification. With now = 1000 and entries 5_900 and
			// 7_2000, id 5 is dropped and id 7 is re-armed at 2000.
			CancelLocalNotification(key.intValue(),context,false);
			if (time < currTime) {
				removeKeys.add(key);
			}else {
				UpdateAlarmNotification(key, time, context);
			}
		}
		if (removeKeys.size() > 0) {
			for (int i = 0; i < removeKeys.size(); i++) {
				notifyData.remove(removeKeys.get(i));
				Log.i(TAG, "过期key is " + removeKeys.get(i));
			}
			// Writes back the map without expired ids; future ids keep their original times.
			resaveLocalNofyTimeData(notifyData, context);
		}
	}

	/**
	 * put replaces any earlier time stored for the same id.
	 */
	public void addNotifiDate(int id ,long time, Context context){
		Map<Integer, String> notifyData =getLocalNofyTimeData(context);
		notifyData.put(id, ""+time);
		resaveLocalNofyTimeData(notifyData, context);
	}

	public void removeNotifiDate(int id,Context context){
		Map<Integer, String> notifyData =getLocalNofyTimeData(context);
		if (notifyData.containsKey(id)) {
			notifyData.remove(id);
		}
		resaveLocalNofyTimeData(notifyData, context);
	}

	/**
	 * Parses "3_1700,8_1900" into {3:"1700", 8:"1900"}; a missing or empty string gives an empty
	 * map, and items that do not split into exactly two parts are skipped.
	 */
	public Map<Integer, String> getLocalNofyTimeData(Context context){
		Map<Integer, String> notifyData  = new HashMap<Integer, String>();
		SharedPreferences settings = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
		String str="";
		if (settings.contains(NotifyKey)) {
			str = settings.getString(NotifyKey, "");
		}
		if (str.length()>0) {
			String[] items = str.split(",");
			for (int i =0; i< items.length; i++) {
				String item = items[i];
				String[] its = item.split("_");
				if (its.length == 2) {
					// A non-numeric id throws NumberFormatException out to the caller.
					int key = Integer.parseInt(its[0]);
					String value =its[1];
					notifyData.put(key, value);
				}
			}
		}
		return notifyData;
	}

	/**
	 * Joins entries as "id_time" with commas in HashMap order; an empty map stores an empty
	 * string.
	 */
	public void resaveLocalNofyTimeData(Map<Integer, String> notifyData, Context context){
		SharedPreferences settings = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
		Editor preferencesEditor = settings.edit();
		Iterator<Entry<Integer, String>> entries = notifyData.entrySet().iterator();
		int i=0;
		StringBuilder saveStr =new StringBuilder();
		while (entries.hasNext()) {
			Entry<Integer, String> entry = entries.next();
			Integer key = entry.getKey();
			String value = entry.getValue();
			if (i > 0) {
				saveStr.append(String.format(",%d_%s", key, value));
			}else{
				saveStr.append(String.format("%d_%s", key, value));
			}
			i++;
		}
		preferencesEditor.putString(NotifyKey, saveStr.toString());
		Log.i(TAG,"notifyData is "+saveStr.toString());
		// commit writes synchronously, so the next read sees the new string.
		preferencesEditor.commit();
	}
}
