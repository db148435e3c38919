/*
 * Checks the library update path against a local TestServer that serves a small byte array as
 * spil_lib.jar under a settable ETag. Before each test, the ETag is set to v1 and the test waits
 * until v1 is stored as the library version. Only WebLibraryLoader writes that version, after a
 * completed download, so every test starts from a downloaded library.
 */
package com.ixdanix.framework;

import static com.ixdanix.framework.TestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixdanix.framework.core.Spil;
import com.ixdanix.framework.loader.LibConstants;
import com.ixdanix.framework.loader.WebLibraryLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
	private static final byte[] LIBRARY = {'P', 'K', 5, 6};
	private static TestServer server;
	private Context app;
	private SharedPreferences prefs;

	@BeforeClass
	public static void serve() throws Exception {
		server = new TestServer();
		server.files.put("/spil_lib.jar", LIBRARY);
		System.setProperty("spil.lib.url", server.url + "spil_lib.jar");
	}

	@Before
	public void firstStart() throws Exception {
		// The server is shared, so the ETag changed by the update test is reset here.
		server.etag = "v1";
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		await(() -> "v1".equals(prefs.getString(LibConstants.LIB_VERSION_PREF, null)));
	}

	private byte[] library() throws Exception {
		return Files.readAllBytes(new File(app.getDir(LibConstants.LIB_FOLDER, Context.MODE_PRIVATE), LibConstants.LIB_NAME).toPath());
	}

	@Test
	public void appStartDownloadsAndLoadsTheLibrary() throws Exception {
		assertArrayEquals(LIBRARY, library());
		assertNotNull(SpilApplication.link);
		assertTrue(SpilLink.libLoader instanceof Spil);
	}

	@Test
	public void onlyAChangedVersionIsDownloadedAgain() throws Exception {
		// The counts are taken first, because the startup requests are already in the log.
		long heads = server.count("HEAD"), gets = server.count("GET");
		new SpilLink(app);
		await(() -> server.count("HEAD") == heads + 1);
		// With the ETag unchanged, no download should start; the pause and the final idle give a
		// wrongly posted download time to show up.
		Thread.sleep(200);
		await(() -> true);
		assertEquals(gets, server.count("GET"));

		// A new ETag makes the check report a new version, so exactly one more GET must follow.
		server.etag = "v2";
		new SpilLink(app);
		await(() -> "v2".equals(prefs.getString(LibConstants.LIB_VERSION_PREF, null)));
		assertEquals(gets + 1, server.count("GET"));
	}

	@Test
	public void aFailedDownloadKeepsTheOldLibrary() throws Exception {
		new WebLibraryLoader().downloadLibrary(app, server.url + "missing.jar");
		await(() -> server.count("GET /missing.jar") == 1);
		// Waits for the failed download's cleanup before checking the file and the version.
		Thread.sleep(200);
		assertArrayEquals(LIBRARY, library());
		assertEquals("v1", prefs.getString(LibConstants.LIB_VERSION_PREF, null));
	}
}
