/*
 * Implements SpilInterface over HTTP. Every request runs on its own thread through get, which
 * parses the body as JSON and posts the result or the error to the main looper, so all listener
 * callbacks run on the main thread. start caches ads.json as a map from placement ids to page
 * URLs. The show methods open such a page in a full-screen WebView dialog on the activity kept by
 * the lifecycle calls. Tracking calls send track requests and ignore the answers.
 */
package com.ixdanix.framework.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.ixdanix.framework.SpilInterface;
import com.ixdanix.framework.environment.InGameAdView;
import com.ixdanix.framework.listeners.AdsListener;
import com.ixdanix.framework.listeners.AppSettingsListener;
import com.ixdanix.framework.listeners.InGameAdListener;
import com.ixdanix.framework.listeners.SpilListener;

import org.json.JSONObject;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class Spil implements SpilInterface {

    /**
     * Default base URL; get reads the system property spil.server.url first and falls back to
     * this.
     */
    private static final String SERVER_URL = "https://sdk.ixdanix.com/";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Start times in elapsedRealtime milliseconds, keyed by event name; starting the same name
     * again overwrites the earlier start.
     */
    private final Map<String, Long> timedEvents = new HashMap<>();
    private String applicationKey, userId;
    private Map<String, String> trackingIds;
    /**
     * Activity that ad dialogs open on; while it is null, adUrl returns null, so every show call
     * reports failure.
     */
    private Activity activity;
    /**
     * Parsed ads.json; stays null until a load succeeds, and becomes null again after a failed
     * load.
     */
    private JSONObject ads;
    private Dialog adDialog;
    private AdsListener adsListener;
    private AppSettingsListener settingsListener;
    private InGameAdListener inGameAdListener;

    private interface Answer {
        void on(JSONObject json, String error);
    }

    @Override
    public SpilInterface start(Context context, String applicationKey, String uniqueUserId, Map<String, String> trackingIds) {
        this.applicationKey = applicationKey;
        this.userId = uniqueUserId;
        this.trackingIds = trackingIds;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        get("ads.json", (json, error) -> {
            ads = json;
            // This runs later on the main thread, so an ads listener set there right after start
            // still gets the result; with no listener set, the ads are only cached.
            if (adsListener != null && json != null) {
                adsListener.onAdsLoaded();
            } else if (adsListener != null) {
                adsListener.onAdsFailedToLoad(error);
            }
        });
        return this;
    }

    @Override
    public void onStartTracking(Activity activity) {
        track("session_start", null, "activity", activity.getClass().getName());
    }

    @Override
    public void onStopTracking(Activity activity) {
        track("session_end", null, "activity", activity.getClass().getName());
    }

    @Override
    public void onAdsStart(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdsStop(Activity activity) {
        // A stop of any other activity is ignored; the dismissed dialog stays in adDialog.
        if (activity == this.activity && adDialog != null) {
            adDialog.dismiss();
        }
    }

    @Override
    public void onAdsDestroy(Activity activity) {
        if (activity == this.activity) {
            this.activity = null;
        }
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        trackEvent(category, action, label, value, null);
    }

    @Override
    public void trackEvent(String category, String action, String label, long value, Map<String, String> custom_variables) {
        // The category becomes the event name: (shop, buy, bone, 3) sends
        // event=shop&action=buy&label=bone&value=3, plus the custom variables.
        track(category, custom_variables, "action", action, "label", label, "value", String.valueOf(value));
    }

    @Override
    public void trackEvent(String event) {
        track(event, null);
    }

    @Override
    public void trackEvent(String event, Map<String, String> custom_variables) {
        track(event, custom_variables);
    }

    @Override
    public void trackPage(String pageName) {
        track("page", null, "page", pageName);
    }

    @Override
    public void trackUserId(String userId) {
        // track reads this field, so this request and every later one carry the new id.
        this.userId = userId;
        track("user", null);
    }

    @Override
    public void trackTimedEvent(String eventName) {
        timedEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    @Override
    public void trackEndTimedEvent(String eventName) {
        trackEndTimedEvent(eventName, null);
    }

    @Override
    public void trackEndTimedEvent(String eventName, Map<String, String> customValues) {
        // Removing the entry means a second end call, or one for a name never started, sends
        // nothing; started at 1000 ms and ended at 3500 ms gives duration=2500.
        Long started = timedEvents.remove(eventName);
        if (started != null) {
            track(eventName, customValues, "duration", String.valueOf(SystemClock.elapsedRealtime() - started));
        }
    }

    @Override
    public void trackError(String errorEvent, String errorMessage, String screenName) {
        track("error", null, "error", errorEvent, "message", errorMessage, "screen", screenName);
    }

    @Override
    public void requestInGameAd(String disk) {
        requestInGameAd(disk, null);
    }

    @Override
    public void requestInGameAd(String disk, String adPostion) {
        get("ingame/" + Uri.encode(disk) + ".json", (json, error) -> {
            // The disk name is URL-encoded into the path, and a missing file gives this error
            // branch; setInGameAdsListener must have run before the answer arrives.
            if (json != null) {
                // Fields absent from the JSON become empty strings through optString.
                inGameAdListener.onInGameAdRetrieved(new InGameAdView(json.optString("id"), disk, adPostion,
                        json.optString("image"), json.optString("link")));
            } else {
                inGameAdListener.onInGameAdError(disk);
            }
        });
    }

    @Override
    public void setInGameAdsListener(SpilListener gameAdsListener) {
        // The cast throws ClassCastException unless the listener implements InGameAdListener; the
        // other setters cast the same way.
        inGameAdListener = (InGameAdListener) gameAdsListener;
    }

    @Override
    public void setAdsListener(SpilListener adsListener) {
        this.adsListener = (AdsListener) adsListener;
    }

    @Override
    public void setSettingsListener(SpilListener settingListener) {
        settingsListener = (AppSettingsListener) settingListener;
        get("settings.json", (json, error) -> {
            // Each call fetches settings.json again, and the answer goes to whichever settings
            // listener is set when it runs.
            if (json != null) {
                settingsListener.onAppSettingsDidLoad(json);
            } else {
                settingsListener.onAppSettingsDidFailWithError(error);
            }
        });
    }

    @Override
    public void showInterstitial() {
        showInterstitial("interstitial");
    }

    @Override
    public void showInterstitial(String placementId) {
        String url = adUrl(placementId);
        // adUrl is null when ads are not loaded, when no activity is kept, or when the placement
        // is missing from ads.json.
        if (url == null) {
            adsListener.adInterstitialFailed("No ad for " + placementId);
        } else {
            show(url, null);
            adsListener.adInterstitialIsShown();
        }
    }

    @Override
    public void showMoreGames() {
        String url = adUrl("more_games");
        if (url == null) {
            adsListener.adMoreGamesDidFailToAppear("No more games");
            return;
        }
        // The callbacks come in the order will appear, then did appear, and did dismiss only
        // later, when the dialog closes.
        adsListener.adMoreGamesWillAppear();
        show(url, dialog -> adsListener.adMoreGamesDidDismiss());
        adsListener.adMoreGamesDidAppear();
    }

    @Override
    public void notifyIngameAd(String inGameAdViewID) {
        track("ingame_ad", null, "id", inGameAdViewID);
    }

    private String adUrl(String placementId) {
        return ads == null || activity == null ? null : ads.optString(placementId, null);
    }

    private void show(String url, DialogInterface.OnDismissListener onDismiss) {
        // Needs a non-null activity, which both callers ensure through adUrl, and the main thread
        // for the WebView and the dialog.
        WebView page = new WebView(activity);
        page.loadUrl(url);
        adDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        adDialog.setContentView(page);
        adDialog.setOnDismissListener(onDismiss);
        adDialog.show();
    }

    private void track(String event, Map<String, String> custom, String... pairs) {
        // A builder without scheme or path yields only the query, so the path becomes like
        // track?app=app&user=user&event=shop&action=buy, with every value percent-encoded.
        Uri.Builder query = new Uri.Builder().appendQueryParameter("app", applicationKey)
                .appendQueryParameter("user", userId).appendQueryParameter("event", event);
        for (int i = 0; i < pairs.length; i += 2) {
            query.appendQueryParameter(pairs[i], pairs[i + 1]);
        }
        // Tracking ids come before custom variables; a key in both is sent twice rather than
        // replaced, and a null map is skipped.
        for (Map<String, String> parameters : new Map[]{trackingIds, custom}) {
            if (parameters != null) {
                for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                    query.appendQueryParameter(parameter.getKey(), parameter.getValue());
                }
            }
        }
        get("track" + query.build(), (json, error) -> { });
    }

    private void get(String path, Answer answer) {
        // Each request gets its own thread, so answers can arrive in any order.
        new Thread(() -> {
            String server = System.getProperty("spil.server.url", SERVER_URL);
            try (Scanner body = new Scanner(new URL(server + path).openStream(), "UTF-8")) {
                // The \\A delimiter makes next return the whole body; an empty body, a non-JSON
                // body or an HTTP error raised by openStream all end in the catch branch.
                JSONObject json = new JSONObject(body.useDelimiter("\\A").next());
                mainHandler.post(() -> answer.on(json, null));
            } catch (Exception e) {
                mainHandler.post(() -> answer.on(null, e.toString()));
            }
        }).start();
    }
}
