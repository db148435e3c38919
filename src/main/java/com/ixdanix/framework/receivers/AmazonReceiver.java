/*
 * Turns Amazon Device Messaging pushes into a system notification that opens the app, and stores
 * the registration id ADM assigns. The nested Receiver is the broadcast entry point; it names
 * AmazonReceiver as the handler, so ADM callbacks arrive in onMessage, onRegistered,
 * onUnregistered and onRegistrationError.
 */
package com.ixdanix.framework.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

public class AmazonReceiver extends ADMMessageHandlerBase {

	/**
	 * Name of the shared preferences file that holds the registration id, not a notification
	 * number.
	 */
	private static final String SHARED_ID = "NOTIFICATION_ID";
	public static final int NOTIFICATION_ID = 1;
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private NotificationManager mNotificationManager;

	private static final String TAG = "Amazon Notification";

	public AmazonReceiver() {
		super("AmazonReceiver");
	}

	@Override
	protected void onMessage(final Intent intent) {
		// Extract the message payload
		String message = intent.getExtras().getString("message");
		String title = intent.getExtras().getString("title");

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// Opening the notification opens the app
		PackageManager pm = getPackageManager();
		// Launch intent for this app's own package, so tapping the notification starts its main
		// entry activity.
		Intent notificationIntent = pm.getLaunchIntentForPackage(getPackageName());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Notification.Builder mBuilder = new Notification.Builder(this).setSmallIcon(android.R.drawable.btn_star)
				.setContentTitle(title).setContentText(message);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);
		// The fixed id of 1 means each new message replaces the previous notification instead of
		// adding another.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
	}

	@Override
	protected void onRegistered(String newRegistrationId) {
		Log.d(TAG, "On registered with Id " + newRegistrationId);

		// Persist the registration ID
		final SharedPreferences prefs = getSharedPreferences(SHARED_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, newRegistrationId);
		editor.commit();
	}

	@Override
	protected void onUnregistered(String oldRegistrationId) {
		// Nothing to do when the ADM registration is removed
	}

	@Override
	protected void onRegistrationError(String error) {
		Log.e(TAG, "On Registration Error " + error);
	}

	/**
	 * Receives ADM messages and hands them to AmazonReceiver.
	 */
	public static class Receiver extends ADMMessageReceiver {

		/**
		 * Uses the ADMMessageReceiver constructor to name the handler class
		 * that processes ADM messages.
		 */
		public Receiver() {
			// Passing the handler class lets ADMMessageReceiver route each ADM intent to
			// AmazonReceiver.
			super(AmazonReceiver.class);
		}
	}

}
