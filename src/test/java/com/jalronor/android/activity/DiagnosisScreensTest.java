package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The screens that check the app's servers, against the local server the app's domain settings point at: the
 * interface test a bound phone asks for, and the network diagnosis of the settings tile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android", "com.belnovio.android.net.util"})
public class DiagnosisScreensTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	/** Runs the main looper 50 ms of its clock at a time while requests answer on other threads, for at most a minute. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aBoundPhonesTestCommandListsEachInterfacesAnswer() throws Exception {
		// the binding (see AccountBindAcitvityTest); the bound device's poll (it carries the code) gets the command once
		BrowseScreens.serve("/api/binding.aspx", 200, "{\"status\":0,\"code\":\"483920\"}");
		AtomicBoolean sent = new AtomicBoolean();
		BrowseScreens.app().server.createContext("/api/syncchannel.aspx", exchange -> {
			boolean poll = exchange.getRequestURI().getQuery().contains("code=");
			byte[] bytes = (!poll || sent.getAndSet(true) ? "{\"status\":102}" : "{\"status\":102,\"cmdname\":\"testapi\",\"cmdarg\":\"\"}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		AppSettings.setConfig("config_accountbind_check_interval", "200");
		// three of the sixteen interfaces answer; the live list's category has no title
		BrowseScreens.serve("/moli20/moli-tv/videolive", 200, "{\"categorys\":[{\"categoryId\":1}],"
				+ "\"list\":[{\"channelId\":\"news1\",\"title\":\"News 1\",\"category\":\"1\",\"list\":[{\"liveSourceId\":5,\"url\":\"http://127.0.0.1/n.m3u8\"}]}]}");
		BrowseScreens.serve("/moli20/moli-tv/tvnav", 200, "{\"display\":\"Movies\",\"pn\":\"nav\","
				+ "\"navs\":[{\"display\":\"Latest\",\"pk\":\"new\"},{\"display\":\"Popular\",\"pk\":\"hot\"}]}");
		BrowseScreens.serve("/moli20/moli-tv/sourcelist-2", 200, "{\"order\":0,\"list\":[{\"eid\":11,\"number\":1,\"title\":\"The Valley\"},"
				+ "{\"eid\":12,\"number\":2,\"title\":\"The Ridge\"}]}");
		TileNavigator.open(BrowseScreens.app(), new TransferData(TileData.TileDataType.Setting.ordinal(), "-86"));
		Robolectric.buildActivity(AccountBindAcitvity.class, BrowseScreens.nextStarted()).setup();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = BrowseScreens.nextStarted()) != null);

		assertEquals(TestServerInterfaceActivity.class.getName(), started[0].getComponent().getClassName());
		TestServerInterfaceActivity activity = Robolectric.buildActivity(TestServerInterfaceActivity.class, started[0]).setup().get();
		waitFor(() -> activity.items != null && activity.items.size() == 16 && activity.items.get(15).finished);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.testinterfaceList);
		assertEquals(16, list.getAdapter().getCount());
		String success = activity.getString(R.string.testinterface_requestsuccess);

		// the home (not served) failed; the live list answered with a category missing its title
		screenshot(activity);
		View home = row(list, 0);
		assertTrue(text(home, R.id.title), text(home, R.id.title).startsWith(activity.getString(R.string.testinterface_interfacename_tvhome)
				+ "    url= http://" + BrowseScreens.app().host + "/moli20/moli-tv/tvhome?"));
		assertTrue(text(home, R.id.result), text(home, R.id.result).length() > 0 && !text(home, R.id.result).startsWith(success));
		View live = row(list, 3);
		assertTrue(text(live, R.id.result), text(live, R.id.result).startsWith(success));
		assertTrue(text(live, R.id.result), text(live, R.id.result).contains(activity.getString(R.string.testinterface_jsonparament) + "title"
				+ activity.getString(R.string.testinterface_parsererror_jsonparsererror_position) + "0\n"));
		View nav = row(list, 4);
		assertTrue(text(nav, R.id.title), text(nav, R.id.title).startsWith(activity.getString(R.string.testinterface_interfacename_tvnav)));
		assertTrue(text(nav, R.id.result), text(nav, R.id.result).contains("Movies\nname: Latest value: new\nname: Popular value: hot\n"));
		View episodes = row(list, 14);
		assertTrue(text(episodes, R.id.title), text(episodes, R.id.title).startsWith(activity.getString(R.string.testinterface_interfacename_webvideosourcelist)));
		assertTrue(text(episodes, R.id.result), text(episodes, R.id.result).contains("order 0\ntitle: The Valley number: 1\ntitle: The Ridge number: 2\n"));
	}

	/** The list's row at position, scrolled into view. */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void screenshot(Activity activity) throws Exception {
		DeviceScreensTest.screenshot(activity, activity instanceof NetworkTestActivity ? "networktest" : "testinterface");
	}

	private static int shownResource(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The checks: the network (Wi-Fi), a public name (none resolves here), the server's name (the local server's
	 * "host:port" is no name), the check list the server names and the plug-ins' versions the settings ask for.
	 */
	@Test
	public void networkTileRunsTheDiagnosisAndUploadsTheLogOfAFailedRun() throws Exception {
		String host = BrowseScreens.app().host;
		AtomicReference<String> uploaded = DeviceScreensTest.receiveLogUploads();
		BrowseScreens.serve("/checklist.txt", 200, "http://" + host + "/moli20/moli-tv/tvnav?_tag=1\r\nhttp://" + host + "/moli20/moli-tv/epg?channel=5\r\n");
		BrowseScreens.serve("/moli20/moli-tv/tvnav", 200, "{}");
		BrowseScreens.serve("/moli20/moli-tv/epg", 200, "[]");
		BrowseScreens.serve("/moli20/moli-tv/setting", 200, "{\"plugin\":[{\"name\":\"video_parser\",\"url\":\"http://" + host
				+ "/parser.jar\",\"version\":1},{\"name\":\"P2P_Player\",\"url\":\"http://" + host + "/p2p.jar\",\"version\":1}]}");
		TileNavigator.open(BrowseScreens.app(), new TransferData(TileData.TileDataType.Setting.ordinal(), -95));
		Intent started = BrowseScreens.nextStarted();
		assertEquals(NetworkTestActivity.class.getName(), started.getComponent().getClassName());
		NetworkTestActivity activity = Robolectric.buildActivity(NetworkTestActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View scan = activity.findViewById(R.id.viewcontainer1);
		View results = activity.findViewById(R.id.viewcontainer2);
		Button action = (Button) activity.findViewById(R.id.ensureAndCancel);
		assertEquals(activity.getString(R.string.faultdiagnosis_test), text(scan, R.id.teststate1));
		assertEquals(activity.getString(R.string.ok), action.getText().toString());
		assertEquals(View.GONE, results.getVisibility());

		action.performClick();
		assertEquals(activity.getString(R.string.cancel), action.getText().toString());
		waitFor(() -> scan.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, results.getVisibility());
		int[] images = {R.id.nettestImageView, R.id.dnsImageView, R.id.hosttestImageView, R.id.moliinterfacetestImageView, R.id.molipluginImageView};
		int[] shown = {R.drawable.imge_duihao, R.drawable.imge_tanhao, R.drawable.imge_tanhao, R.drawable.imge_duihao, R.drawable.imge_duihao};
		for (int i = 0; i < images.length; i++)
			assertEquals(activity.getResources().getResourceEntryName(images[i]), shown[i], shownResource(activity, images[i]));
		screenshot(activity);

		// a run with a failed check sends its log to the log server
		waitFor(() -> uploaded.get() != null);
		assertNotNull("no log upload", uploaded.get());
		assertTrue(uploaded.get(), uploaded.get().startsWith("f=diagnosis_"));
		assertTrue(uploaded.get(), uploaded.get().contains("\r\nstart to check DNS for www.baidu.com\r\n"));
		assertTrue(uploaded.get(), uploaded.get().contains("P2P_Player version is latest. version = "));

		activity.findViewById(R.id.finish).performClick();
		assertTrue(activity.isFinishing());
	}
}
