/*
 * Handles the broadcast scheduled by Notification.setLocalNotification. It reads the title, text,
 * icon name, id and absolute time from the intent extras, cancels a matching activity alarm, and
 * posts the notification through the Notification singleton. Any exception, including one from
 * absent extras, is caught and logged, so a bad broadcast does not escape onReceive.
 */
package com.velvavik.notification.plugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	public static final String TITLE = "Title";
	public static final String TEXT = "Text";
	public static final String ICON= "Icon";
	public static final String IDTYPE = "IDType";
	public static final String WHEN = "When";
	
	// Tag for logging information to the debug log
	private static final String TAG = "Petogotchi";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle extra = intent.getExtras();
			String title = extra.getString(TITLE);
			String text = extra.getString(TEXT);
			String icon = extra.getString(ICON);
			int idtype = extra.getInt(IDTYPE);
			long when = extra.getLong(WHEN);
			
			Log.w(TAG, "(2)In alarm title is " + context);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Cancels any alarm registered with an equal activity PendingIntent, meaning request
			// code 1 and an intent that matches the one received.
			PendingIntent pi = PendingIntent.getActivity(context, 1, intent, 0);
			am.cancel(pi);

			Notification.getInstance().showLocalNotification(context, title, text, icon, when, idtype);

		} catch (Exception e) {
			Log.e(TAG, "(2E) It failed " + e.getMessage());
		}
	}
}
