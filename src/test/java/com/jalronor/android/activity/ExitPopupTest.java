package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.PrefsHelper;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.stat.ExitContentPopup;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.viewcreater.ViewCreaterHelper;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The data plug-in's exit popup on the home's back key, driven from the home (Cocos2dRootActivity): the home's keys
 * reach the plug-in's StatHandler, which builds the popup from the served layout and video lists and, on the back key
 * on the third tab, shows it and takes the key. The popup's layout is on a fixed host, reached through the JVM's http
 * proxy setting pointed at the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class ExitPopupTest {
	private static final String LAYOUT = "<FrameLayout android:id=\"@+id/ExitPop\" android:layout_width=\"match_parent\" android:layout_height=\"match_parent\">\n"
			+ "<FrameLayout android:id=\"@+id/Tile1\" android:layout_width=\"800px\" android:layout_height=\"200px\">\n"
			+ "<TextView android:id=\"@+id/TitleTextView\" android:layout_width=\"800px\" android:layout_height=\"200px\" android:textSize=\"60px\" android:textColor=\"#FFFFFF\"/>\n"
			+ "</FrameLayout>\n</FrameLayout>\n";

	private static void serve(com.sun.net.httpserver.HttpServer server, String path, String body) {
		server.createContext(path, exchange -> {
			byte[] data = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		});
	}

	@Before
	public void setUp() {
		LauncherActivityTest.LocalBackendApp app = (LauncherActivityTest.LocalBackendApp) RuntimeEnvironment.getApplication();
		serve(app.server, "/other/metro/tuichutuijian.xml", LAYOUT);
		// the films, series and shows lists, 10 videos each
		app.server.createContext("/moli20/moli-tv/getvideo", exchange -> {
			String channel = exchange.getRequestURI().getQuery().replaceAll(".*_channel=(\\d+).*", "$1");
			StringBuilder videos = new StringBuilder();
			for (int i = 0; i < 10; i++)
				videos.append(i == 0 ? "" : ",").append("{\"id\":\"").append(channel).append(i).append("\",\"title\":\"Video ").append(i).append("\"}");
			byte[] data = ("{\"video_list\":{\"videos\":[" + videos + "]}}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		});
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(app.server.getAddress().getPort()));
		PrefsHelper.savePreference(app, "shared_jalronor", "key_bootstartup", "0");
	}

	@After
	public void tearDown() {
		System.setProperty("http.proxyPort", "9");
		LauncherActivityTest.closePlayerAndBackend();
	}

	private static void press(Cocos2dRootActivity home, int keyCode) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void backKeyOnTheThirdHomeTabShowsTheExitPopupInsteadOfTheQuitDialog() throws Exception {
		Cocos2dRootActivity home = HomeDialogsTest.startHome();
		// the engine reports the tab shown
		TvAppContext.sendStatEvent("viewStatus", "homeTabs", new String[] {"pos"}, new Object[] {3});
		for (int i = 0; i < 21; i++)
			press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		ExitContentPopup popup = (ExitContentPopup) Utility.getGlobalVariable("exitPopupView");
		HomeDialogsTest.waitFor(() -> popup.mIsXmlSuccess && popup.mIsDataSuccess);
		assertTrue(popup.mIsXmlSuccess && popup.mIsDataSuccess);

		press(home, KeyEvent.KEYCODE_BACK);
		shadowOf(Looper.getMainLooper()).idle();

		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		assertEquals(popup, window.getContentView());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theExitPopupsFirstTileShowsAPlayedVideo() throws Exception {
		Cocos2dRootActivity home = HomeDialogsTest.startHome();
		// a video played, as the player records it, in the databases the app's start sets up
		LocalDatabase.checkAndRepairDatabases();
		WebVideo video = new WebVideo();
		video.id = 701;
		video.name = "Played video";
		WebVideo.insert(video);
		WebPlayHistory.insertHistory(701, "", 60000, 0, 0, 1, 0, "", "", "", false);
		// the handler counts afresh, as after an app end, so the popup is built after the record
		PluginFactory.single().getDataPlugin().callMethod("stathandler", null);
		TvAppContext.sendStatEvent("viewStatus", "homeTabs", new String[] {"pos"}, new Object[] {3});
		for (int i = 0; i < 21; i++)
			press(home, KeyEvent.KEYCODE_DPAD_DOWN);
		ExitContentPopup popup = (ExitContentPopup) Utility.getGlobalVariable("exitPopupView");
		HomeDialogsTest.waitFor(() -> popup.mIsXmlSuccess && popup.mIsDataSuccess);

		press(home, KeyEvent.KEYCODE_BACK);
		shadowOf(Looper.getMainLooper()).idle();

		// the played video takes the first tile, ahead of the served ones
		TextView title = (TextView) popup.findViewById(ViewCreaterHelper.getIdByIdName("@+id/TitleTextView"));
		assertEquals("Played video", title.getText().toString());
	}
}
