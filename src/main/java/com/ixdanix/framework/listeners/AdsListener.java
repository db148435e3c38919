/*
 * Callbacks an ads listener gets when ads load, when an interstitial shows, and as the more-games
 * screen appears and is dismissed, with a message on each failure.
 */
package com.ixdanix.framework.listeners;

public interface AdsListener extends SpilListener{

    void onAdsLoaded();

    void onAdsFailedToLoad(String message);

    void adInterstitialIsShown();

    void adInterstitialFailed(String message);

    void adMoreGamesWillAppear();

    void adMoreGamesDidDismiss();

    void adMoreGamesDidAppear();

    void adMoreGamesDidFailToAppear(String message);
}
