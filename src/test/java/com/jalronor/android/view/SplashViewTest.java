package com.jalronor.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.PrefsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppContentProvider;
import com.jalronor.android.activity.AdActivity;
import com.jalronor.android.config.AppSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start-up splash of a returning user: the ad server (a local one, through the app's addomain
 * setting) answers mode 7, so the splash asks AdPartnerManager for the partner ad; the ad-partner
 * plug-in's QuateVex SDK stand-in has no ad, and the splash shows its own start image and then
 * goes, leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television-notouch", instrumentedPackages = {"com.jalronor.android"})
public class SplashViewTest {
	private HttpServer server;
	private final List<String> adRequests = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		Utility.setContext(app);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "{\"mode\":7}".getBytes("UTF-8");
			if (exchange.getRequestURI().getPath().equals("/getad.aspx")) {
				adRequests.add(exchange.getRequestURI().getQuery());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		BaseContentProvider.Default = new AppContentProvider();
		AppSettings.setConfig("addomain", "127.0.0.1:" + server.getAddress().getPort());
		// a returning user: the splash waits for its ad instead of the first-launch picture
		PrefsHelper.savePreference(app, "app", "key_uuid", "5b0e6a52-returning-user");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Runs the main looper's due tasks (the clock stands still) until done, for at most ms. */
	private static void idleUntil(long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theAdPartnersNoAdLeadsTheSplashOnToTheApp() throws Exception {
		AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		final SplashView splash = (SplashView) content.getChildAt(0);
		final View logo = splash.getChildAt(0);

		// no time passes, so neither of the splash's timeouts can stand in for the partner's answer
		idleUntil(30000, () -> splash.autoPartner != null);
		assertEquals(1, adRequests.size());
		assertTrue(adRequests.get(0).startsWith("p=startup"));
		assertEquals("quatevex", splash.autoPartner.getName());
		// well before the ad plug-in's own 16 s give-up, the QuateVex "no ad" brings the start image
		idleUntil(8000, () -> splash.getChildCount() == 1 && splash.getChildAt(0) != logo);
		assertSame(splash, content.getChildAt(0));

		// the start image's 3 s, then the splash fades out and leaves the app to itself
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertNull(splash.getParent());
		assertTrue(activity.isFinishing());
	}
}
