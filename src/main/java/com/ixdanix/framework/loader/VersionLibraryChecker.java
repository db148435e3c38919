/*
 * Decides on a background thread whether the library must be fetched again. A HEAD request reads
 * the server's ETag. When the library file is missing, or that ETag differs from the one stored
 * after the last download, onNewVersion runs on the main thread. Any IOException is only logged,
 * so no update is signalled.
 */
package com.ixdanix.framework.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionLibraryChecker {

    public interface LibUpdateListener {
        void onNewVersion();
    }

    private static final String TAG = "LIB_CHECKER";
    private final Context mContext;
    private final LibUpdateListener mListener;

    public VersionLibraryChecker(Context context, LibUpdateListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    public void checkServerVersion(String url) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                // A 404 or any other error status ends the check here.
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                String version = connection.getHeaderField("ETag");
                String stored = PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getString(LibConstants.LIB_VERSION_PREF, null);
                // TextUtils.equals counts two nulls as equal, so when neither side has an ETag, an
                // existing file is never replaced.
                if (!WebLibraryLoader.libraryFile(mContext).exists() || !TextUtils.equals(version, stored)) {
                    new Handler(Looper.getMainLooper()).post(mListener::onNewVersion);
                }
            } catch (IOException e) {
                Log.e(TAG, "Version check failed", e);
            }
        }).start();
    }
}
