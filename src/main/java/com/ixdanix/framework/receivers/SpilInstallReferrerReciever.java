/*
 * Fans one install referrer broadcast out to two tracking SDKs by calling each SDK's receiver in
 * turn with the same context and intent.
 */
package com.ixdanix.framework.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.distimo.sdk.InstallReferrerReceiver;
import com.mobileapptracker.Tracker;
import com.ixdanix.core.utils.SpilLog;

/**
 * Forwards the install referrer broadcast to the Distimo and
 * MobileAppTracker receivers.
 */
public class SpilInstallReferrerReciever extends BroadcastReceiver {
	private static final String RECIEVER_TAG = "INSTALL_RECIEVER";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Each SDK receiver is created fresh per broadcast and called directly rather than
		// registered by the system.
		InstallReferrerReceiver distimoReciever = new InstallReferrerReceiver();
		distimoReciever.onReceive(context, intent);
		SpilLog.e(RECIEVER_TAG, "Distimo Reciever called");

		Tracker mobileAppTracker = new Tracker();
		// Runs after the Distimo call returns, with the same intent.
		mobileAppTracker.onReceive(context, intent);
		SpilLog.e(RECIEVER_TAG, "MobileAppTracker Reciever called");
	}

}
