/*
 * Shows a notification from a broadcast carrying "message" and "title" extras, using the same
 * layout, launch intent and id as AmazonReceiver's onMessage.
 */
package com.ixdanix.framework.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class NotificationsReceiver extends BroadcastReceiver {

	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// Extract the message payload
		String message = intent.getExtras().getString("message");
		String title = intent.getExtras().getString("title");

		// The field is reassigned on every broadcast, so it only holds the service obtained for
		// the latest one.
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Opening the notification opens the app
		PackageManager pm = context.getPackageManager();
		Intent notificationIntent = pm.getLaunchIntentForPackage(context.getPackageName());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Notification.Builder mBuilder = new Notification.Builder(context).setSmallIcon(android.R.drawable.btn_star)
				.setContentTitle(title).setContentText(message);
		mBuilder.setContentIntent(contentIntent);
		// Auto-cancel removes the notification once the user taps it.
		mBuilder.setAutoCancel(true);
		// Id 1 matches AmazonReceiver.NOTIFICATION_ID, so a notification from either path replaces
		// the other's.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());

	}

}
