package com.belnovio.dataplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.tracking.SessionTracker;
import com.belnovio.android.tracking.TrackEvent;
import com.belnovio.android.util.Utility;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session reports of the data plug-in go to the report server named in SessionTracker. The
 * JVM's http proxy setting sends them to a server on 127.0.0.1 that this test runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {
	private HttpServer server;
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		Utility.setContext(RuntimeEnvironment.getApplication());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery()
					+ " session=" + exchange.getRequestHeaders().getFirst("M-Session-Id"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.keepAlive", "false");
	}

	@After
	public void tearDown() {
		System.clearProperty("http.keepAlive");
		server.stop(0);
	}

	@Test
	public void hostSessionEventReachesTheReportServer() throws Exception {
		IDataPlugin plugin = PluginFactory.single().getDataPlugin();
		assertNotNull(plugin);
		Map<String, String> body = new HashMap<String, String>();
		body.put("page", "home");
		SessionTracker.getInstance().track(1, "s-42", TrackEvent.PageView, null, body, "app=tv");

		String report = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(report);
		assertTrue(report, report.startsWith("/session?stype=1&evt=100&page=home&app=tv&vs="));
		assertTrue(report, report.endsWith(" session=s-42"));
	}

	@Test
	public void reportThatCannotBeSentIsKeptAndSentWithTheNextOne() throws Exception {
		IDataPlugin plugin = PluginFactory.single().getDataPlugin();
		int port = server.getAddress().getPort();
		server.stop(0);
		plugin.callMethod("sessionTracker", new Object[]{1, "s-1", 13, null, null, null, "first=1"});
		File cacheDir = new File(Utility.combinePath(com.belnovio.android.common.BaseSetting.getAppLogPath(), "session"));
		// the report is kept once its file holds it: the file is made empty first, and an empty one is thrown away
		for (int i = 0; i < 100 && (cacheDir.list() == null || cacheDir.list().length == 0 || cacheDir.listFiles()[0].length() == 0); i++)
			Thread.sleep(50);
		assertEquals(1, cacheDir.list().length);

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestURI().getRawQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		plugin.callMethod("sessionTracker", new Object[]{1, "s-1", 14, null, null, null, "second=1"});

		String a = received.poll(10, TimeUnit.SECONDS);
		String b = received.poll(10, TimeUnit.SECONDS);
		assertTrue(a, a.contains("second=1"));
		assertTrue(b, b.contains("first=1"));
		for (int i = 0; i < 100 && cacheDir.list().length > 0; i++)
			Thread.sleep(50);
		assertEquals(0, cacheDir.list().length);
	}
}
