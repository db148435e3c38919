/*
 * Downloads the library on a background thread into a .part file beside the target, renames it
 * over the library, and then stores the response ETag as the version VersionLibraryChecker
 * compares with. libraryFile gives the path shared with DexLibraryLoader and the checker.
 */
package com.ixdanix.framework.loader;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

public class WebLibraryLoader {

    private static final String TAG = "LIB_LOADER";

    static File libraryFile(Context context) {
        return new File(context.getDir(LibConstants.LIB_FOLDER, Context.MODE_PRIVATE), LibConstants.LIB_NAME);
    }

    public void downloadLibrary(Context context, String url) {
        new Thread(() -> {
            File library = libraryFile(context);
            // Writing to a separate file keeps the old library intact if the download breaks off.
            File download = new File(library.getPath() + ".part");
            try {
                URLConnection connection = new URL(url).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(download)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                }
                // The version is stored only after a successful rename, so a failure leaves the
                // old file and the old version together.
                if (!download.renameTo(library)) {
                    throw new IOException("Cannot replace " + library);
                }
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(LibConstants.LIB_VERSION_PREF, connection.getHeaderField("ETag")).commit();
            } catch (IOException e) {
                // A 404 throws from getInputStream before the .part file is opened, so there may
                // be nothing to delete.
                download.delete();
                Log.e(TAG, "Library download failed", e);
            }
        }).start();
    }
}
