package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.view.WebVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Screens that list what the device holds: the app's files (a hidden settings gesture), the installed apps
 * (a home tile) and the played videos (a home tile).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class DeviceScreensTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	/** Draws the activity's window into target/NAME.png. */
	static void screenshot(Activity activity, String name) throws Exception {
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Serves the log server's uploads into the returned reference (query, a line break, the body). */
	static AtomicReference<String> receiveLogUploads() {
		AtomicReference<String> uploaded = new AtomicReference<>();
		BrowseScreens.app().server.createContext("/log.aspx", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			uploaded.set(exchange.getRequestURI().getQuery() + "\n" + body.toString("UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		return uploaded;
	}

	private static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
	}

	/** Six presses of OK on the picture size row open the app's file list; its upload button sends the list to the log server. */
	@Test
	public void sixPressesOnThePictureRowListTheAppsFilesAndUploadSendsThem() throws Exception {
		AtomicReference<String> uploaded = receiveLogUploads();
		TileNavigator.open(BrowseScreens.app(), new TransferData(TileData.TileDataType.Setting.ordinal(), -94));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, BrowseScreens.nextStarted()).setup().get();
		BrowseScreens.idleUntil(5000, () -> settings.listView.findViewWithTag(5018) != null);
		// the list selects its first row once laid out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		press(settings, KeyEvent.KEYCODE_DPAD_DOWN);
		press(settings, KeyEvent.KEYCODE_DPAD_DOWN);
		for (int i = 0; i < 6; i++)
			press(settings, KeyEvent.KEYCODE_DPAD_CENTER);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Intent started = BrowseScreens.nextStarted();
		assertEquals(ListFilesActivity.class.getName(), started.getComponent().getClassName());
		ListFilesActivity activity = Robolectric.buildActivity(ListFilesActivity.class, started).setup().get();
		TextView total = (TextView) activity.findViewById(R.id.TotalTextView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		BrowseScreens.idleUntil(10000, () -> total.getText().toString().startsWith("Total: "));
		// the files the app keeps: the live channel list and the plug-in jars it copied from its assets
		ListView list = (ListView) activity.findViewById(R.id.ListView);
		File live = new File(AppSettings.getAppDataPath(), "live.json");
		String liveRow = "/appdata/live.json ( " + Formatter.formatFileSize(activity, live.length()) + " ) ";
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.append(list.getAdapter().getItem(i)).append('\n');
		assertEquals("/", list.getAdapter().getItem(0));
		assertTrue(rows.toString(), rows.indexOf(liveRow + "\n") >= 0);
		assertTrue(rows.toString(), rows.indexOf("/plugin/DataPlugin.jar ( ") >= 0);
		assertEquals("/", ((TextView) list.getChildAt(0)).getText().toString());
		screenshot(activity, "listfiles");

		activity.findViewById(R.id.UploadButton).performClick();
		BrowseScreens.idleUntil(10000, () -> uploaded.get() != null);
		assertTrue(uploaded.get(), uploaded.get().startsWith("f=listfiles_"));
		assertTrue(uploaded.get(), uploaded.get().contains(total.getText() + "\r\n"));
		assertTrue(uploaded.get(), uploaded.get().contains(liveRow + "\r\n"));
	}

	/** A launchable app as the package manager knows it after its install. */
	static void install(String packageName, String label) {
		PackageManager pm = BrowseScreens.app().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void appsTileListsTheInstalledAppsAndRightOpensOne() throws Exception {
		install("org.example.weather", "Weather");
		install("org.example.notes", "Notes");
		install("org.example.clock", "Clock");
		TileNavigator.open(BrowseScreens.app(), new TransferData(TileData.TileDataType.User.ordinal(), -84));
		Intent started = BrowseScreens.nextStarted();
		assertEquals(LocalAppActivity.class.getName(), started.getComponent().getClassName());
		LocalAppActivity activity = Robolectric.buildActivity(LocalAppActivity.class, started).setup().get();
		ListView list = activity.appListView.getListView();
		BrowseScreens.idleUntil(10000, () -> list.getChildCount() > 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertEquals(3, activity.appListView.getCount());
		String[] names = {"Weather", "Notes", "Clock"};
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.NameTextView)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.EmptyView).getVisibility());
		screenshot(activity, "localapps");

		// down to the second app; right opens it
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		Intent launched = BrowseScreens.nextStarted();
		assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"), launched.getComponent());
		assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void historyTileShowsThePlayedVideosAndAClickOpensOne() throws Exception {
		// the program's start: the root activity sets up the app's databases
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(BrowseScreens.app(), LauncherActivity.class);
		Robolectric.buildActivity(LauncherActivity.class, launch).setup();
		Robolectric.buildActivity(Cocos2dRootActivity.class, BrowseScreens.nextStarted()).setup();
		BrowseScreens.idleUntil(20000, () -> TvAppContext.getInstance().isAppPrepared());
		// three videos played, as the player records them
		for (int id : new int[] {301, 302, 303}) {
			WebVideo video = new WebVideo();
			video.id = id;
			video.name = "Video " + id;
			WebVideo.insert(video);
			WebPlayHistory.insertHistory(id, "", 60000, 0, 0, 1, 0, "", "", "", false);
		}

		TileNavigator.open(BrowseScreens.app(), new TransferData(TileData.TileDataType.User.ordinal(), -99));
		Intent started = BrowseScreens.nextStarted();
		assertEquals(LocalRecordVideoListActivity.class.getName(), started.getComponent().getClassName());
		LocalRecordVideoListActivity activity = Robolectric.buildActivity(LocalRecordVideoListActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// the screen built in code: the title, the empty message, the grid
		ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		GridView grid = (GridView) screen.getChildAt(2);

		assertEquals(activity.getString(R.string.localrecordvideolist_recently_title), ((TextView) screen.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, screen.getChildAt(1).getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		WebVideoView cell = (WebVideoView) grid.getChildAt(1);
		assertEquals(cell.getVideo().name, ((TextView) cell.findViewById(R.id.webvideo_title)).getText().toString());
		assertTrue(cell.getVideo().name.matches("Video 30[123]"));
		screenshot(activity, "records");

		cell.performClick();
		Intent info = BrowseScreens.nextStarted();
		assertEquals(WebVideoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(cell.getVideo().id, info.getIntExtra("webVideoId", 0));
	}
}
