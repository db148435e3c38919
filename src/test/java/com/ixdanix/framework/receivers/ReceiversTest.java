/*
 * Tests the app's receivers and local notification plugin under Robolectric. A push intent must
 * become a notification that opens UnityPlayerActivity. ADM messages and registrations must go
 * through AmazonReceiver, and an install referrer must reach both referrer receivers. A scheduled
 * local notification must fire from its alarm and be removed again by cancelAllNotifications.
 */
package com.ixdanix.framework.receivers;

import static com.ixdanix.framework.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.velvavik.petogotchi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Broadcasts are delivered through the main looper, so it is idled before the results are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheApp() {
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Pet").putExtra("message", "Hi"));
		Notification shown = shadowOf(notifications).getNotification(NotificationsReceiver.NOTIFICATION_ID);
		assertEquals("Pet", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hi", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(UnityPlayerActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private void amazon(Intent intent) {
		broadcast(intent);
		// Robolectric records started services without running them, so the test builds
		// AmazonReceiver from the intent it was started with and runs one command.
		Robolectric.buildService(AmazonReceiver.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	@Test
	public void amazonMessageAndRegistration() throws Exception {
		amazon(new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("title", "Pet").putExtra("message", "Hi"));
		// Polling lets the notification appear after startCommand returns.
		await(() -> shadowOf(notifications).getNotification(AmazonReceiver.NOTIFICATION_ID) != null);
		amazon(new Intent("com.amazon.device.messaging.intent.REGISTRATION").putExtra("registration_id", "adm1"));
		// A registration intent must end with the id stored under registration_id in the
		// NOTIFICATION_ID preferences.
		await(() -> "adm1".equals(app.getSharedPreferences("NOTIFICATION_ID", Context.MODE_PRIVATE).getString("registration_id", null)));
	}

	@Test
	public void installReferrerReachesBothReceivers() {
		// One broadcast must reach both receivers, and each one stores the referrer in its own
		// preferences file.
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
		assertEquals("utm_source=ad", app.getSharedPreferences("distimo", Context.MODE_PRIVATE).getString("referrer", null));
		assertEquals("utm_source=ad", app.getSharedPreferences("mobileapptracker", Context.MODE_PRIVATE).getString("referrer", null));
	}

	@Test
	public void localNotificationFiresAndIsCancelled() throws Exception {
		Robolectric.setupActivity(UnityPlayerActivity.class);
		long now = System.currentTimeMillis();
		var plugin = com.velvavik.notification.plugin.Notification.getInstance();
		// The assertions expect 60 to become an RTC_WAKEUP alarm about 60 000 ms ahead, and 2 to
		// be the notification id.
		plugin.setLocalNotification("Hungry", "Feed me", "hunger", 60, 2, 1);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);
		// Sending the alarm's PendingIntent fires it now, and idling then delivers the broadcast.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(notifications).getNotification(2);
		assertEquals("Hungry", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.com_facebook_button_grey_normal, shown.getSmallIcon().getResId());
		plugin.setLocalNotification("Tired", "Nap", "energy", 90, 3, 3);
		// Cancelling must clear the shown notification and both scheduled alarms, including the
		// second one, which never fired.
		plugin.cancelAllNotifications();
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
