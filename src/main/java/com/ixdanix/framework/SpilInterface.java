/*
 * Declares what the loaded library offers: starting with an application key, a user id and
 * tracking ids; lifecycle hooks for tracking and ads; event, page, timed-event, user and error
 * tracking; and requests for in-game ads, interstitials and the more-games screen. Results of ad
 * and settings requests come back through the SpilListener set for each kind. SpilApplication
 * drives the lifecycle hooks, and games reach the rest through the instance SpilLink returns.
 */
package com.ixdanix.framework;

import android.app.Activity;
import android.content.Context;

import com.ixdanix.framework.listeners.SpilListener;

import java.util.Map;

public interface SpilInterface {

    /**
     * Returns the started instance, and SpilLink stores that return value as the shared instance.
     */
    SpilInterface start(Context context, String applicationKey, String uniqueUserId, Map<String, String> trackingIds);
    void onStartTracking(Activity activity);
    void onStopTracking(Activity activity);
    void onAdsStart(Activity activity);
    void onAdsStop(Activity activity);
    void onAdsDestroy(Activity activity);
    void trackEvent(String category, String action, String label, long value);
    void trackEvent(String category, String action, String label, long value, Map<String, String> custom_variables);
    void trackEvent(String event);
    void trackEvent(String event, Map<String, String> custom_variables);
    void trackPage(String pageName);
    void trackUserId(String userId);
    void trackTimedEvent(String eventName);
    void trackEndTimedEvent(String eventName);
    void trackEndTimedEvent(String eventName, Map<String, String> customValues);
    void trackError(String errorEvent, String errorMessage, String screenName);
    void requestInGameAd(String disk);
    void requestInGameAd(String disk, String adPostion);
    /**
     * These setters take the base SpilListener type, and InGameAdListener, AdsListener and
     * AppSettingsListener extend it.
     */
    void setInGameAdsListener(SpilListener gameAdsListener);
    void setAdsListener(SpilListener adsListener);
    void setSettingsListener(SpilListener settingListener);
    void showInterstitial();
    void showInterstitial(String placementId);
    void showMoreGames();
    void notifyIngameAd(String inGameAdViewID);
}
