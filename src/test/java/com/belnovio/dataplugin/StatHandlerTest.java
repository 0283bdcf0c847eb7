package com.belnovio.dataplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.stat.ExitContentPopup;
import com.jalronor.android.app.TvAppContext;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stat events of the host (TvAppContext) reach the data plug-in's StatHandler, which offers the
 * exit popup on the home screen's back key. The popup's layout and videos come from a server on 127.0.0.1 that this
 * test runs, reached through the JVM's http proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class StatHandlerTest {
	private static final String LAYOUT = "<FrameLayout android:id=\"@+id/ExitPop\">"
			+ "<FrameLayout android:id=\"@+id/Tile1\"><TextView android:id=\"@+id/TitleTextView\"/></FrameLayout>"
			+ "</FrameLayout>";
	private HttpServer server;
	private int videosPerList;
	private final AtomicInteger listRequests = new AtomicInteger();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Utility.setContext(app);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body;
			if (exchange.getRequestURI().getPath().endsWith("/tuichutuijian.xml")) {
				body = LAYOUT;
			} else {
				StringBuilder videos = new StringBuilder();
				for (int i = 0; i < videosPerList; i++)
					videos.append(i == 0 ? "" : ",").append("{\"id\":\"").append(listRequests.get() * 100 + i)
							.append("\",\"title\":\"Video ").append(i).append("\"}");
				body = "{\"video_list\":{\"videos\":[" + videos + "]}}";
				listRequests.incrementAndGet();
			}
			byte[] data = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		activity = Robolectric.setupActivity(Activity.class);
		// what the host does when the app ends: the handler starts counting afresh
		PluginFactory.single().getDataPlugin().callMethod("stathandler", null);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private Object send(String type, String name, Object... keyValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			params.put((String) keyValues[i], keyValues[i + 1]);
		return TvAppContext.sendStatEventWithMap(activity, type, name, params);
	}

	/** Home tab 3, then 42 key presses: the 32nd makes the popup, which loads in the background. */
	private ExitContentPopup browseHomeTab() throws Exception {
		send("viewStatus", "homeTabs", "pos", 3);
		for (int i = 0; i < 42; i++)
			send("keyEvent", "down", "action", KeyEvent.ACTION_DOWN, "keyCode", KeyEvent.KEYCODE_DPAD_DOWN);
		ExitContentPopup popup = (ExitContentPopup) Utility.getGlobalVariable("exitPopupView");
		for (int i = 0; i < 200 && !(popup.mIsXmlSuccess && listRequests.get() == 3); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		Thread.sleep(100);
		return popup;
	}

	@Test
	public void backKeyOnHomeTabShowsTheExitPopup() throws Exception {
		videosPerList = 10;
		ExitContentPopup popup = browseHomeTab();
		// the server has counted the last list before the popup has read it
		for (int i = 0; i < 200 && !popup.mIsDataSuccess; i++)
			Thread.sleep(25);
		assertTrue(popup.mIsXmlSuccess && popup.mIsDataSuccess);

		Object consumed = send("keyEvent", "home", "action", KeyEvent.ACTION_DOWN, "keyCode", KeyEvent.KEYCODE_BACK);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Boolean.TRUE, consumed);
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		assertEquals(popup, window.getContentView());
	}

	@Test
	public void exitPopupWithTooFewVideosIsNotShown() throws Exception {
		videosPerList = 3;
		ExitContentPopup popup = browseHomeTab();
		assertFalse(popup.mIsDataSuccess);

		Object consumed = send("keyEvent", "home", "action", KeyEvent.ACTION_DOWN, "keyCode", KeyEvent.KEYCODE_BACK);

		assertEquals(Boolean.FALSE, consumed);
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window == null || !window.isShowing());
	}
}
