/*
 * Tests Spil as handed out by SpilLink, against a TestServer serving an ads.json with interstitial
 * and more_games pages and one in-game ad file. One dynamic proxy implements all three listener
 * interfaces and records each callback's name and first argument in arrival order, so tests can
 * assert which callbacks came and in what order. Before each test, a UnityPlayerActivity is set up
 * and Spil is started with app key app, user user and tracking id ga=UA-1. The test then waits for
 * onAdsLoaded, so the ads are cached.
 */
package com.ixdanix.framework;

import static com.ixdanix.framework.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.ixdanix.framework.environment.InGameAdView;
import com.ixdanix.framework.listeners.AdsListener;
import com.ixdanix.framework.listeners.AppSettingsListener;
import com.ixdanix.framework.listeners.InGameAdListener;
import com.ixdanix.framework.listeners.SpilListener;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpilTest {
	private static TestServer server;
	private final Map<String, Object> received = new LinkedHashMap<>();
	private final SpilListener listener = (SpilListener) Proxy.newProxyInstance(SpilListener.class.getClassLoader(),
			new Class<?>[]{AdsListener.class, AppSettingsListener.class, InGameAdListener.class}, (proxy, method, args) -> {
				// LinkedHashMap keeps first-arrival order: a repeated callback keeps its place and
				// only its argument is updated, and a call without arguments records null.
				received.put(method.getName(), args == null ? null : args[0]);
				return null;
			});
	private ActivityController<UnityPlayerActivity> controller;
	private SpilInterface spil;

	@BeforeClass
	public static void serve() throws Exception {
		server = new TestServer();
		server.files.put("/ads.json", ("{\"interstitial\": \"" + server.url + "ad.html\", \"more_games\": \""
				+ server.url + "more.html\"}").getBytes());
		server.files.put("/ingame/disk1.json", "{\"id\": \"ad7\", \"image\": \"a.png\", \"link\": \"a.html\"}".getBytes());
		// Makes Spil.get send every request to the local server.
		System.setProperty("spil.server.url", server.url);
	}

	@Before
	public void startSpil() throws Exception {
		controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		spil = SpilLink.spilWithAppID(controller.get(), "app", "user", Map.of("ga", "UA-1"));
		spil.setAdsListener(listener);
		await(() -> received.containsKey("onAdsLoaded"));
	}

	private void awaitTrack(String... parameters) throws InterruptedException {
		// Matches any track request that contains all the given substrings of the encoded URL, so
		// duration= accepts any duration.
		await(() -> server.requests.stream().anyMatch(request -> request.startsWith("GET /track?")
				&& Arrays.stream(parameters).allMatch(request::contains)));
	}

	@Test
	public void lifecycleReachesSpilAndClearsTheCurrentActivity() throws Exception {
		SpilApplication app = (SpilApplication) RuntimeEnvironment.getApplication();
		assertSame(controller.get(), app.getCurrentActivity());
		// Pausing must clear the application's current activity and send session_end with the
		// activity's class name.
		controller.pause();
		assertNull(app.getCurrentActivity());
		awaitTrack("event=session_end", "activity=com.unity3d.player.UnityPlayerActivity");
		controller.resume();
		assertSame(controller.get(), app.getCurrentActivity());
		awaitTrack("event=session_start");
		spil.showInterstitial();
		// Stopping the activity that ads are shown on must dismiss the open interstitial.
		controller.pause().stop();
		assertNull(app.getCurrentActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After destroy, Spil keeps no activity, so the interstitial fails even though ads are
		// loaded.
		controller.destroy();
		spil.showInterstitial();
		assertEquals("No ad for interstitial", received.get("adInterstitialFailed"));
	}

	@Test
	public void spilWithAppIdGivesTheLoadedSpilStarted() {
		assertSame(SpilLink.libLoader, spil);
		assertSame(spil, SpilLink.getInstance());
	}

	@Test
	public void eachTrackingCallSendsItsEvent() throws Exception {
		// Ending a timed event that was never started must send nothing; this is checked at the
		// end.
		spil.trackEndTimedEvent("never");
		spil.trackEvent("shop", "buy", "bone", 3);
		spil.trackEvent("shop", "sell", "ball", 4, Map.of("coins", "9"));
		spil.trackEvent("play", Map.of("toy", "rope"));
		spil.trackPage("home");
		spil.trackTimedEvent("nap");
		spil.trackEndTimedEvent("nap", Map.of("bed", "soft"));
		spil.trackError("crash", "oops", "menu");
		spil.trackUserId("u2");
		// This first check also shows that the app key, the user and the tracking id go with every
		// event.
		awaitTrack("app=app", "user=user", "ga=UA-1", "event=shop", "action=buy", "label=bone", "value=3");
		awaitTrack("event=shop", "action=sell", "coins=9");
		awaitTrack("event=play", "toy=rope");
		awaitTrack("event=page", "page=home");
		awaitTrack("event=nap", "duration=", "bed=soft");
		awaitTrack("event=error", "error=crash", "message=oops", "screen=menu");
		// The user event must already carry the new id u2.
		awaitTrack("event=user", "user=u2");
		assertFalse(server.requests.stream().anyMatch(request -> request.contains("event=never")));
	}

	@Test
	public void settingsLoadOrFail() throws Exception {
		server.files.put("/settings.json", "{\"music\": true}".getBytes());
		spil.setSettingsListener(listener);
		await(() -> received.containsKey("onAppSettingsDidLoad"));
		// The listener receives the parsed JSON object itself.
		assertTrue(((JSONObject) received.get("onAppSettingsDidLoad")).getBoolean("music"));
		// Each setSettingsListener call fetches settings.json again, so removing the file and
		// calling again yields the failure callback.
		server.files.remove("/settings.json");
		spil.setSettingsListener(listener);
		await(() -> received.containsKey("onAppSettingsDidFailWithError"));
	}

	@Test
	public void interstitialShowsOrFails() {
		spil.showInterstitial();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// nowhere is not in ads.json, so it fails; the recorded order shows that no other callback
		// came.
		spil.showInterstitial("nowhere");
		assertEquals(List.of("onAdsLoaded", "adInterstitialIsShown", "adInterstitialFailed"), List.copyOf(received.keySet()));
	}

	@Test
	public void moreGamesAppearAndAreDismissed() {
		spil.showMoreGames();
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		page.dismiss();
		// The dialog delivers its dismiss callback through the main looper, so the looper must be
		// idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("onAdsLoaded", "adMoreGamesWillAppear", "adMoreGamesDidAppear", "adMoreGamesDidDismiss"),
				List.copyOf(received.keySet()));
	}

	@Test
	public void inGameAdIsRetrievedOrErrs() throws Exception {
		spil.setInGameAdsListener(listener);
		spil.requestInGameAd("disk1", "top");
		// disk2 has no file, so the 404 gives onInGameAdError with the disk name; the two requests
		// run on separate threads and may answer in either order.
		spil.requestInGameAd("disk2");
		await(() -> received.containsKey("onInGameAdRetrieved") && "disk2".equals(received.get("onInGameAdError")));
		InGameAdView inGameAd = (InGameAdView) received.get("onInGameAdRetrieved");
		assertEquals(List.of("ad7", "disk1", "top", "a.png", "a.html"),
				List.of(inGameAd.id, inGameAd.disk, inGameAd.position, inGameAd.imageUrl, inGameAd.linkUrl));
		// Reporting the ad sends a track request carrying its id.
		spil.notifyIngameAd(inGameAd.id);
		awaitTrack("event=ingame_ad", "id=ad7");
	}
}
