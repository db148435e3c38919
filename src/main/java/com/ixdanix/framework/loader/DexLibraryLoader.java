/*
 * Loads the downloaded library file with a DexClassLoader and creates an instance of the class
 * named by LibConstants.LIB_CLASS; any failure is logged and returns null.
 */
package com.ixdanix.framework.loader;

import android.content.Context;
import android.util.Log;

import com.ixdanix.framework.SpilInterface;

import dalvik.system.DexClassLoader;

public class DexLibraryLoader {

    private static final String TAG = "LIB_LOADER";

    public static SpilInterface loadDexLibrary(Context context) {
        try {
            DexClassLoader loader = new DexClassLoader(WebLibraryLoader.libraryFile(context).getPath(),
                    context.getDir("dex", Context.MODE_PRIVATE).getPath(), null, context.getClassLoader());
            return (SpilInterface) loader.loadClass(LibConstants.LIB_CLASS).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Library not loaded", e);
            return null;
        }
    }
}
