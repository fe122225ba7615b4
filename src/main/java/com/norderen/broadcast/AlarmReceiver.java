/*
 * Handles alarm broadcasts. After boot it has LocalNotificationManager re-arm every stored alarm.
 * On TIMER_ACTION, if the app is not in the foreground, it builds and posts a notification from
 * the "title,message" text saved under the alarm id. In either case it then drops that id from the
 * stored schedule. The repeating action only logs.
 */
package com.norderen.broadcast;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.androidkpsg.R;
import com.norderen.MainActivity;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
	public AlarmReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Computed for every action but only consulted for TIMER_ACTION.
		boolean isOn = isAppOnForeground(context);
		Log.e("alarm_receiver", "isAppOnForeg====="+""+isOn);
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			//关机后再开机后，从新设置所有推送
			LocalNotificationManager.getInstance().updateNotifiDate(context);
		}else if (intent.getAction().equals(GlobalValues.TIMER_ACTION_REPEATING)) {
			Log.e("alarm_receiver", "周期闹钟");
		}
		else if (intent.getAction().equals(GlobalValues.TIMER_ACTION)) {
			// The id defaults to -1 when the extra is missing; the same id keys the stored text,
			// the PendingIntent request code, the channel and the posted notification.
			int id =intent.getIntExtra("id", -1);
			if (!isOn) {

				Log.e("alarm_receiver", "定时闹钟"+String.valueOf(id));

				SharedPreferences settings = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);

				// SetAlarmNotification writes this key; the fallback text is used when nothing is
				// stored for the id.
				String message = settings.getString("message_" + id, "XXXX,通知");
				// The limit of 2 splits only at the first comma, so "Sale,Now, today" gives title
				// "Sale" and body "Now, today".
				String[] info = message.split(",", 2);//排错处理待做

				Intent contentIntent = new Intent(context, MainActivity.class);
				// Using the id as request code gives each alarm its own PendingIntent;
				// FLAG_ONE_SHOT lets it fire once.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, id, contentIntent,
						PendingIntent.FLAG_ONE_SHOT);

				int iconID = 0;
				PackageManager packageManager;
				ApplicationInfo applicationInfo = null;
				try {
					packageManager = context.getPackageManager();
					applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException ignored) {}
				if (applicationInfo != null) {
					iconID = applicationInfo.icon;
				}
				// Falls back to the bundled drawable when the package lookup fails or reports no
				// icon.
				if (iconID == 0){
					iconID = R.drawable.icon;
				}
				Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), iconID);
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification note = null;
				// From Android O a notification needs a channel, and here each alarm id gets its
				// own channel, named after the title.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					String channelId = "" + id;
					CharSequence name = info[0];
					int importance = NotificationManager.IMPORTANCE_HIGH;
					NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
					notificationManager.createNotificationChannel(mChannel);

					Notification.Builder builder = new Notification.Builder(context)
							.setChannelId(channelId)
							.setSmallIcon(iconID)
							.setLargeIcon(iconBitmap)
							.setTicker(info[0])
							.setContentTitle(info[0])
							.setContentText(info[1])
							.setContentIntent(pendingIntent)
							.setDefaults(Notification.DEFAULT_SOUND)
							.setAutoCancel(true);
					note = builder.build();

				} else {

					// Older releases have no channels, so the compat builder is used without one.
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
							.setSmallIcon(iconID)
							.setLargeIcon(iconBitmap)
							.setTicker(info[0])
							.setContentTitle(info[0])
							.setContentText(info[1])
							.setContentIntent(pendingIntent)
							.setDefaults(Notification.DEFAULT_SOUND)
							.setAutoCancel(true);
					note = builder.build();
				}

				// Posted under the alarm's id, so CancelLocalNotification's cancel(id) removes it.
				notificationManager.notify(id, note);
				// An adaptive or vector icon decodes to no bitmap.
				if (iconBitmap != null) {
					iconBitmap.recycle();
				}

				// Clears the fired id from the schedule so a reboot will not re-arm it; the
				// "message_" text stays stored.
				LocalNotificationManager.getInstance().removeNotifiDate(id, context);
			}else {
				// In the foreground no notification is shown, but the id is still dropped from the
				// schedule.
				LocalNotificationManager.getInstance().removeNotifiDate(id, context);
			}
		}
	}

	/**
	 * True only if a running process whose name equals the package name has IMPORTANCE_FOREGROUND;
	 * a null process list yields false.
	 */
	private boolean isAppOnForeground(Context context) {
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo app : appProcesses) {
			if (app.processName.equals(context.getPackageName()) && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

				return true;
			}
		}
		return false;
	}
}
