/*
 * Decides where the SpilInterface implementation comes from and holds the started instance for the
 * whole process. Construction picks the library URL, lets a system property override it, and asks
 * VersionLibraryChecker to compare it with the server; when a new version is reported, the library
 * is downloaded from that URL. loadLibrary gets an unstarted instance from the local dex library,
 * and spilWithAppID starts it and stores the result for getInstance. So spilWithAppID needs
 * loadLibrary to have run first unless LINK_DEBUG is set.
 */
package com.ixdanix.framework;

import android.content.Context;
import android.util.Log;

import com.ixdanix.framework.core.Spil;
import com.ixdanix.framework.loader.DexLibraryLoader;
import com.ixdanix.framework.loader.LibConstants;
import com.ixdanix.framework.loader.VersionLibraryChecker;
import com.ixdanix.framework.loader.WebLibraryLoader;

import java.util.Map;

public class SpilLink implements VersionLibraryChecker.LibUpdateListener {

    /**
     * When set, the bundled Spil class is started directly and no dex library is loaded.
     */
    private static boolean LINK_DEBUG = false;
    /**
     * Chooses the development URL instead of the production one.
     */
    private static boolean LIBRARY_DEBUG = false;
    private static final String LINK_TAG = "SPIL_LINK";
    private String LinkLibUrl;
    private Context mContext;
    /**
     * The started instance, which stays null until spilWithAppID runs.
     */
    static SpilInterface lib;
    /**
     * Unstarted instance from the dex loader, used here only as the target of start.
     */
    static SpilInterface libLoader;

    /**
     * Constructor for the SpilLink
     *
     * @param context the context that will load the library
     */
    public SpilLink(Context context) {
        this.mContext = context;
        checkLibraryVersion();
    }

    /**
     * Call this method from outside to load the library
     */
    public void loadLibrary(){
        if (!LINK_DEBUG) {
            libLoader = DexLibraryLoader.loadDexLibrary(mContext);
            Log.d(LINK_TAG, "Library loaded");
        }
    }

    public static SpilInterface spilWithAppID(Context context, String applicationID,
                                   String authToken, Map<String, String> appConfiguration){

        if (LINK_DEBUG) {
            lib = new Spil().start(context, applicationID, authToken, appConfiguration);
        }
        else {
            lib = libLoader.start(context, applicationID, authToken, appConfiguration);
        }
        return lib;
    }

    public static SpilInterface getInstance(){
        return lib;
    }

    private void checkLibraryVersion(){

        if (LIBRARY_DEBUG){
            LinkLibUrl = LibConstants.DEBUG_LIB_URL;
        } else {
            LinkLibUrl = LibConstants.LIB_URL;
        }
        // A spil.lib.url system property replaces the chosen URL when it is present, and both the
        // version check and any later download use the result.
        LinkLibUrl = System.getProperty("spil.lib.url", LinkLibUrl);

        VersionLibraryChecker versionChecker = new VersionLibraryChecker(mContext, this);
        versionChecker.checkServerVersion(LinkLibUrl);
    }

    @Override
    public void onNewVersion() {
        Log.d(LINK_TAG, "New version available");
        WebLibraryLoader webLoader = new WebLibraryLoader();
        webLoader.downloadLibrary(mContext, LinkLibUrl);
    }
}
