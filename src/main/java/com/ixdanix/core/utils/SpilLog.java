/*
 * Writes an error message to the Android log under the given tag.
 */
package com.ixdanix.core.utils;

import android.util.Log;

public class SpilLog {
	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
