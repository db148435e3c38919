/*
 * Names and download locations used when the library is fetched, stored and loaded.
 */
package com.ixdanix.framework.loader;

/**
 * All the constants we need for the library load
 */
public class LibConstants {
    /**
     * Production download location, used unless LIBRARY_DEBUG is set or a system property
     * overrides it.
     */
    public static final String LIB_URL = "https://github.com/"+
            "ixdanix/ixdanix-apis/raw/master/"+
            "android/production_lib/spil_lib.jar";

    public static final String DEBUG_LIB_URL = "https://github.com/"+
            "ixdanix/ixdanix-apis/raw/master/"+
            "android/development_lib/spil_lib.jar";

    public static final String LIB_VERSION_PREF = "lib_version";
    /**
     * Same fully qualified name as the Spil class that SpilLink starts directly in debug mode.
     */
    public static final String LIB_CLASS = "com.ixdanix.framework.core.Spil";
    public static final String LIB_NAME = "spil_lib.jar";
    public static final String LIB_FOLDER = "lib";
}
