package com.jalronor.android.activity;

import static com.jalronor.android.activity.BrowseScreens.idleUntil;
import static com.jalronor.android.activity.BrowseScreens.nextStarted;
import static com.jalronor.android.activity.BrowseScreens.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.viewcreater.ViewCreaterHelper;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens a link opens: the browser for a source whose site asks for a token first (as the source-picking
 * screen opens it on a device that is no TV), and the pages and dialogs a metro link describes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"},
		qualifiers = "w1280dp-h720dp-land")
public class LinkScreensTest {
	private static final String VIDEO_PAGE = "http://v.youku.com/v_show/id_XMTIzNDU2Nzg5.html";

	@After
	public void tearDown() {
		System.setProperty("http.proxyPort", "9");
		LauncherActivityTest.closePlayerAndBackend();
	}

	@Test
	public void aSourceThatAsksForATokenOpensItsTokenPageInTheBrowser() throws Exception {
		String host = BrowseScreens.app().host;
		serve("/moli20/moli-tv/singlesource-3", 200, "{\"pageUrl\":\"" + VIDEO_PAGE + "\",\"siteName\":\"Youku\",\"siteUrl\":\"youku.com\",\"mId\":5,"
				+ "\"token\":{\"request\":\"http://" + host + "/token/ask\",\"response\":\"http://" + host + "/token/answer\",\"acttype\":1}}");
		// the video site, through the JVM's http proxy setting
		serve("/play/get.json", 200, "{\"data\":{\"stream\":[{\"stream_type\":\"mp4\"}]}}");
		System.setProperty("http.proxyPort", String.valueOf(BrowseScreens.app().server.getAddress().getPort()));
		TileNavigator.open(BrowseScreens.app(), new TransferData(TileData.TileDataType.MediaUrl.ordinal(), 5, null, "Harbour Clip"));
		idleUntil(20000, () -> shadowOf(BrowseScreens.app()).peekNextStartedActivity() != null);
		Intent parser = nextStarted();
		assertEquals(WebVideoUrlParserActivity.class.getName(), parser.getComponent().getClassName());
		WebVideoUrlParserActivity picker = Robolectric.buildActivity(WebVideoUrlParserActivity.class, parser).setup().get();

		idleUntil(30000, () -> shadowOf(BrowseScreens.app()).peekNextStartedActivity() != null);
		Intent intent = nextStarted();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(picker.isFinishing());
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://" + host + "/token/ask?key="));
		assertTrue(url, url.endsWith("&url=" + Utility.encode(VIDEO_PAGE)));
	}

	private static final String PAGE = "<LinearLayout android:layout_width=\"match_parent\" android:layout_height=\"match_parent\" android:orientation=\"vertical\" android:paddingLeft=\"120px\" android:paddingTop=\"120px\" moli:background=\"#12161F\">\n"
			+ "<TextView android:id=\"@+id/Title\" android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\" android:text=\"Contact us\" android:textSize=\"60px\" android:textColor=\"#FFFFFF\"/>\n"
			+ "<TextView android:id=\"@+id/Mail\" android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\" android:text=\"Write to the help desk\" android:textSize=\"40px\" android:textColor=\"#B0B0B0\"/>\n"
			+ "<Button android:id=\"@+id/Host\" android:layout_width=\"500px\" android:layout_height=\"120px\" android:focusable=\"true\" moli:focused=\"true\" android:text=\"Our host\" android:textSize=\"40px\" moli:goto=\"moli://moli/transfer?type=8&amp;value=12\"/>\n"
			+ "</LinearLayout>\n";

	private static final String DIALOG = "<DialogView moli:viewType=\"dialog\">\n"
			+ "<LinearLayout android:layout_width=\"900px\" android:layout_height=\"420px\" android:orientation=\"vertical\" android:paddingLeft=\"60px\" android:paddingTop=\"60px\" moli:background=\"#1B1E26\">\n"
			+ "<TextView android:id=\"@+id/NoticeTitle\" android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\" android:text=\"Notice\" android:textSize=\"60px\" android:textColor=\"#FFFFFF\"/>\n"
			+ "<TextView android:id=\"@+id/NoticeText\" android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\" android:text=\"Back soon\" android:textSize=\"40px\" android:textColor=\"#B0B0B0\"/>\n"
			+ "<Button android:id=\"@+id/NoticeOk\" android:layout_width=\"300px\" android:layout_height=\"120px\" android:text=\"OK\" android:textSize=\"40px\" moli:goto=\"moli://moli/close\"/>\n"
			+ "</LinearLayout>\n</DialogView>\n";

	/** Opens what a tile's metro link names, as TileNavigator does for a tile with a goto. */
	private static Intent openMetro(int genre, String path, String body) throws Exception {
		serve(path, 200, body);
		String url = Utility.encode("http://" + BrowseScreens.app().host + path);
		TileNavigator.open(BrowseScreens.app(), new TransferData(Collections.<String, Object>singletonMap("goto", "moli://moli/metro?genre=" + genre + "&url=" + url)));
		idleUntil(20000, () -> shadowOf(BrowseScreens.app()).peekNextStartedActivity() != null);
		return nextStarted();
	}

	@Test
	public void aMetroLinkShowsTheServedPageAndItsButtonGoesWhereItNames() throws Exception {
		Intent intent = openMetro(0, "/metro/contact.xml", PAGE);
		assertEquals(CustomActivity.class.getName(), intent.getComponent().getClassName());
		CustomActivity activity = Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
		idleUntil(20000, () -> activity.findViewById(ViewCreaterHelper.getIdByIdName("@+id/Host")) != null);
		assertEquals("Contact us", ((TextView) activity.findViewById(ViewCreaterHelper.getIdByIdName("@+id/Title"))).getText().toString());
		View host = activity.findViewById(ViewCreaterHelper.getIdByIdName("@+id/Host"));
		host.performClick();
		Intent star = nextStarted();
		assertEquals(StarInfoActivity.class.getName(), star.getComponent().getClassName());
		assertEquals(12, star.getIntExtra("starId", 0));
	}

	@Test
	public void aMetroDialogLinkShowsTheServedDialogAndItsButtonClosesIt() throws Exception {
		Intent intent = openMetro(3, "/metro/notice.xml", DIALOG);
		assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Back soon", ((TextView) dialog.findViewById(ViewCreaterHelper.getIdByIdName("@+id/NoticeText"))).getText().toString());
		dialog.findViewById(ViewCreaterHelper.getIdByIdName("@+id/NoticeOk")).performClick();
		assertTrue(activity.isFinishing());
	}
}
