/*
 * Runs a loopback HTTP server for tests. It serves byte arrays from files by path, answers 404 for
 * anything else, sends the current etag on every response, and logs each request as method and
 * URI. await keeps idling the Robolectric main looper, so results posted by background threads get
 * delivered.
 */
package com.ixdanix.framework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

public class TestServer {
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	public final List<String> requests = new CopyOnWriteArrayList<>();
	public volatile String etag = "v1";
	public final String url;

	public TestServer() throws IOException {
		// Port 0 picks a free port, which is read back into url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			byte[] file = files.get(exchange.getRequestURI().getPath());
			exchange.getResponseHeaders().add("ETag", etag);
			boolean head = exchange.getRequestMethod().equals("HEAD");
			// A length of -1 sends no body; this is used for 404s and for HEAD, which still gets
			// the status and the ETag.
			exchange.sendResponseHeaders(file == null ? 404 : 200, file == null || head ? -1 : file.length);
			if (file != null && !head) {
				exchange.getResponseBody().write(file);
			}
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public long count(String request) {
		// Prefix match: count("GET") counts every GET, and count("GET /missing.jar") counts only
		// requests for that file.
		return requests.stream().filter(r -> r.startsWith(request)).count();
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		int i = 0;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (++i < 1000 && !condition.getAsBoolean());
		assertTrue(condition.getAsBoolean());
	}
}
