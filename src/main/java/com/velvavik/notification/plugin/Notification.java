/*
 * Schedules, shows and cancels local notifications for a Unity game. setLocalNotification, run
 * against Unity's current activity, sets a wake-up alarm whose broadcast reaches AlarmReceiver and
 * records the alarm's request code in shared preferences; AlarmReceiver then calls
 * showLocalNotification to post it. cancelAllNotifications clears the posted notifications and
 * cancels every alarm whose request code was recorded. alarmtype identifies a scheduled alarm,
 * while idtype identifies the posted notification and its launch intent.
 */
package com.velvavik.notification.plugin;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velvavik.petogotchi.R;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class Notification {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static Notification instance = null;

	public static Notification getInstance() {
		if (instance == null) {
			instance = new Notification();
		}

		return instance;
	}
	
	public static final String NOTIFICATION_ALARM = "com.velvavik.petogotchi.ALARM";
	
	// Tag for logging information to the debug log
	private static final String TAG = "Petogotchi";

	/**
	 * when is an offset in seconds from now: when=3600 called at 12:00 gives an alarm at 13:00,
	 * and that absolute time is also sent along as the notification's timestamp.
	 */
	public void setLocalNotification(String title, String text, String icon, int when, int idtype, int alarmtype) {
		
		Context context = UnityPlayer.currentActivity;
		
		Calendar cal = Calendar.getInstance(); // creates calendar
		cal.add(Calendar.SECOND, when); // adds seconds to calendar (now plus when seconds in the future)
		
		Log.w(TAG, "(1)In alarm context is" + context.toString());
		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		alarmIntent.setAction(NOTIFICATION_ALARM);
		Log.i(TAG, "(1.5)" + alarmIntent.getAction());
		alarmIntent.putExtra(AlarmReceiver.TITLE, title);
		alarmIntent.putExtra(AlarmReceiver.TEXT, text);
		alarmIntent.putExtra(AlarmReceiver.ICON, icon);
		alarmIntent.putExtra(AlarmReceiver.IDTYPE, idtype);
		alarmIntent.putExtra(AlarmReceiver.WHEN, cal.getTimeInMillis());
	
		// FLAG_CANCEL_CURRENT makes a second schedule with the same alarmtype replace the earlier
		// pending alarm and its extras instead of keeping the old ones.
		PendingIntent sender = PendingIntent.getBroadcast(context, alarmtype, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | Intent.FILL_IN_DATA);
		Log.w(TAG, "(3)In alarm context is" + context.toString() + "scheduled for " + when + " for" + title);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// RTC_WAKEUP counts in wall-clock time and wakes the device to deliver the broadcast.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		// The key is the alarmtype as a string so cancelAllNotifications can rebuild each
		// PendingIntent; the stored boolean is never read in this code.
		context.getSharedPreferences(NOTIFICATION_ALARM, Context.MODE_PRIVATE).edit().putBoolean("" + alarmtype, true).commit();
		Log.w(TAG, "(4)In alarm context is" + context.toString());
	}
	
	public String showLocalNotification(Context context, String title, String text, String icon, long when, int idtype) {
		
		// Tapping the notification relaunches the game's launcher activity, and CLEAR_TOP brings
		// an existing instance forward instead of stacking another.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.velvavik.petogotchi");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Log.w(TAG, "(5)In alarm context is" + context.toString());
		Log.w(TAG, "(6)Get the context is" + context.toString());
		PendingIntent thisSender = PendingIntent.getActivity(context, idtype, intent, 0);

		NotificationCompat.Builder notifyObject = new NotificationCompat.Builder(
				context).setContentTitle(title)
				.setContentText(text).setSmallIcon(GetIconIDByName(icon))
				.setContentIntent(thisSender)
				.setDefaults(android.app.Notification.DEFAULT_ALL).setWhen(when);

		Log.w(TAG, "(7)Context title is" + title + " text " + text);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		android.app.Notification notificationObject = notifyObject.build();

		// Auto-cancel removes the notification once the user taps it.
		notificationObject.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

		Log.w(TAG, "(8)Context class is" + context.getClass());
		// Posting with an idtype that is already shown replaces that notification.
		notificationManager.notify(idtype, notificationObject);
		Log.w(TAG, "(9)Context class is" + context.getClass());
		return context.toString();	
	}
	
	public void cancelAllNotifications() {
		
		Context context = UnityPlayer.currentActivity;

		Log.w(TAG, "(10)Context class is" + context.getClass());
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 notificationManager.cancelAll();
		 
		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		alarmIntent.setAction(NOTIFICATION_ALARM);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Each recorded key is parsed back into its request code. The intent matches the scheduled
		// one by action and component, and extras do not count when PendingIntents are compared,
		// so each alarm is found and cancelled. Keys are not removed, so later calls simply cancel
		// them again.
		for (String alarmtype : context.getSharedPreferences(NOTIFICATION_ALARM, Context.MODE_PRIVATE).getAll().keySet()) {
			PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(alarmtype), alarmIntent, 0);
			am.cancel(sender);
		}
	}

	/**
	 * Maps the four stat names hunger, happiness, energy and health to drawables, and falls back
	 * to the app icon for any other name; a null name throws.
	 */
	public int GetIconIDByName(String IconName) {
		if (IconName.equals("hunger")) {
			return R.drawable.com_facebook_button_grey_normal;
		} else if (IconName.equals("happiness")) {
			return R.drawable.com_facebook_button_check_on;
		} else if (IconName.equals("energy")) {
			return R.drawable.com_facebook_button_check_off;
		} else if (IconName.equals("health")) {
			return R.drawable.com_facebook_button_grey_focused;
		} else {
			return R.drawable.app_icon;
		}
	}
}
