package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideoPlayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
 * The source-picking screen, started for a page URL as TileNavigator starts it: the video-parser
 * plug-in parses the page (the video site is the local server, through the JVM's http proxy
 * setting) and the play item with the streams it found is handed on to the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class WebVideoUrlParserActivityTest {
	private static final String VIDEO_PAGE = "http://v.youku.com/v_show/id_XMTIzNDU2Nzg5.html";
	private static final String STREAMS = "http://pl.youku.com/playlist/m3u8?ctype=12&ev=1&";
	private LauncherActivityTest.LocalBackendApp app;

	@Before
	public void setUp() {
		app = (LauncherActivityTest.LocalBackendApp) RuntimeEnvironment.getApplication();
		app.server.createContext("/play/get.json", exchange -> {
			// the site lists a stream type no player knows among its streams
			byte[] body = ("{\"data\":{\"stream\":[{\"stream_type\":\"mp4\"},{\"stream_type\":\"webm\"},"
					+ "{\"stream_type\":\"hd2\"}]}}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		System.setProperty("http.proxyPort", String.valueOf(app.server.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		System.setProperty("http.proxyPort", "9");
		LauncherActivityTest.closePlayerAndBackend();
	}

	/**
	 * Runs the main looper's tasks one at a time until done. The player's own start (PlaybackLauncher)
	 * is not awaited: on a host whose cpu has none of the app's native libraries it offers their
	 * download instead of playing.
	 */
	private static void runUntil(long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0)
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void aPageUrlIsParsedAndItsStreamsAreHandedToThePlayer() throws Exception {
		final List<Object> handedOn = new CopyOnWriteArrayList<Object>();
		ObserverManager.getInstance().addObserver("notify_playactivity_begin", new MRObserver() {
			@Override
			public void notify(String name, Object sender, Object info) {
				handedOn.add(info);
			}
		});
		TileNavigator.open(app, new TransferData(TileData.TileDataType.PageUrl.ordinal(), VIDEO_PAGE, null, "Harbour Clip"));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WebVideoUrlParserActivity.class.getName(), intent.getComponent().getClassName());
		WebVideoUrlParserActivity activity = Robolectric.buildActivity(WebVideoUrlParserActivity.class, intent).setup().get();

		runUntil(30000, () -> !handedOn.isEmpty());
		WebVideoPlayItem item = (WebVideoPlayItem) ((PlayList) handedOn.get(0)).getStartItem();
		assertEquals("Harbour Clip", item.title);
		List<String> streams = new ArrayList<String>();
		for (PlaySource source : item.getSources())
			streams.add(source.url);
		assertEquals(streams.toString(), 2, streams.size());
		assertTrue(streams.contains(STREAMS + "type=mp4&vid=XMTIzNDU2Nzg5"));
		assertEquals(STREAMS + "type=hd2&vid=XMTIzNDU2Nzg5", item.getCurrentSource().url);
		assertTrue(activity.isFinishing());
	}
}
