/*
 * Receives a retrieved in-game ad view, or the ad id when an error occurs.
 */
package com.ixdanix.framework.listeners;

import com.ixdanix.framework.environment.InGameAdView;

public interface InGameAdListener extends SpilListener {
    void onInGameAdRetrieved(InGameAdView inGameAdView);

    void onInGameAdError(String adId);
}
