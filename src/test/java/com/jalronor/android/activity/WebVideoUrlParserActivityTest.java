package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalronor.android.PlaybackLauncher;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideoPlayItem;

import java.util.ArrayList;
import java.util.List;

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
 * setting) and the play item with the streams it found is handed on to the player, which starts.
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
		// the player's launcher listens for play requests, as the app's start (AppContentProvider.init) sets it up
		PlaybackLauncher.getInstance();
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

	@Test
	public void aPageUrlIsParsedAndItsStreamsAreHandedToThePlayer() throws Exception {
		TileNavigator.open(app, new TransferData(TileData.TileDataType.PageUrl.ordinal(), VIDEO_PAGE, null, "Harbour Clip"));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WebVideoUrlParserActivity.class.getName(), intent.getComponent().getClassName());
		WebVideoUrlParserActivity activity = Robolectric.buildActivity(WebVideoUrlParserActivity.class, intent).setup().get();

		BrowseScreens.idleUntil(30000, () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// the player takes what it plays from the launcher
		WebVideoPlayItem item = (WebVideoPlayItem) ((PlayList) PlaybackLauncher.getInstance().getPlayData()).getStartItem();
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
