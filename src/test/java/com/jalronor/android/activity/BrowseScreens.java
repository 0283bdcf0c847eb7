package com.jalronor.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.time.Clock;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** What the browse screens' tests share: the app's local server, waiting on the UI thread. */
final class BrowseScreens {
	private BrowseScreens() {
	}

	static LauncherActivityTest.LocalBackendApp app() {
		return (LauncherActivityTest.LocalBackendApp) RuntimeEnvironment.getApplication();
	}

	/** Answers requests under path on the app's local server with body (JSON), or with status alone. */
	static void serve(String path, int status, String body) {
		HttpServer server = app().server;
		server.createContext(path, exchange -> {
			byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0)
				exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	/**
	 * Runs the main looper's due tasks until done, for at most ms (requests answer on other threads). The wall
	 * clock is read through java.time: in this instrumented class System.currentTimeMillis is the looper's clock,
	 * which stands still here.
	 */
	static void idleUntil(long ms, Callable<Boolean> done) throws Exception {
		long end = Clock.systemUTC().millis() + ms;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.call()) {
			assertTrue("timed out", Clock.systemUTC().millis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity the app was last asked to start. */
	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}
}
