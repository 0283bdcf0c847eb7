package com.jalronor.android.activity;

import static com.jalronor.android.activity.BrowseScreens.idleUntil;
import static com.jalronor.android.activity.BrowseScreens.nextStarted;
import static com.jalronor.android.activity.BrowseScreens.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.scene.SceneManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program on a phone of 360 x 740 dp: started as Android starts it, each way in from the home followed by touch.
 * On every screen and dialog on the way, each control shown must have a size, lie on the screen (once scrolled to)
 * and take a touch at its middle, and each text shown must have a size and lie on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port", application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class PhoneWalkTest {
	private final StringBuilder faults = new StringBuilder();

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	@Test
	public void eachScreenWithinThreeTouchesOfTheHomeIsUsableByTouch() throws Exception {
		serve("/moli20/moli-tv/videointro-2", 200, "{\"id\":302,\"title\":\"River Town\",\"intro\":\"A town by the river.\","
				+ "\"children\":[{\"collectionId\":201,\"title\":\"Season 1\",\"num\":1}]}");
		serve("/moli20/moli-tv/sourcelist-2", 200, "{\"order\":1,\"list\":[{\"eid\":401,\"number\":1,\"title\":\"Episode 1\"},"
				+ "{\"eid\":402,\"number\":2,\"title\":\"Episode 2\"}]}");
		serve("/moli20/moli-tv/tvplaylist.aspx", 200, "{\"topicId\":31,\"title\":\"Road trip\",\"tabs\":[\"Stops\"],\"list\":["
				+ "{\"title\":\"Harbour\",\"type\":1,\"media\":\"http://" + BrowseScreens.app().host + "/media/a.mp4\"},"
				+ "{\"title\":\"Hills\",\"type\":1,\"media\":\"http://" + BrowseScreens.app().host + "/media/b.mp4\"}]}");
		// the phone binding's code is issued (action 0) and not claimed yet (106)
		BrowseScreens.app().server.createContext("/api/binding.aspx", exchange -> {
			byte[] body = (exchange.getRequestURI().getQuery().contains("action=0") ? "{\"status\":0,\"code\":\"483920\"}" : "{\"status\":106}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});

		// the start, with its first question: start with the device?
		Cocos2dRootActivity home = HomeDialogsTest.startHome();
		Dialog prompt = HomeDialogsTest.waitForDialog(null);
		check("start-up question", prompt.getWindow().getDecorView(), prompt.getWindow().getDecorView());
		touch(prompt.findViewById(R.id.DialogButton2));
		int scene = SceneManager.instance.getFirstScene().getSceneKey();

		// a video's tile (the home's event 3): its page, its episodes, and an episode's source picker
		home.OnNativeEvent(3, 302, 0, scene);
		Activity page = open(WebVideoActivity.class);
		TextView title = (TextView) page.findViewById(R.id.Title);
		idleUntil(20000, () -> "River Town".equals(title.getText().toString()));
		check(page);
		touch(page.findViewById(R.id.WebVideoInfoEpisodeBtn));
		AdapterView<?> episodes = (AdapterView<?>) page.findViewById(R.id.EpisodeListView).findViewById(R.id.GridView);
		idleUntil(20000, () -> episodes.getChildCount() == 2);
		check(page);
		touch(episodes.getChildAt(1));
		check(open(WebVideoUrlParserActivity.class));

		// the user's button (the home's event 21), and the tiles of the settings, the phone binding, the network
		// test, the apps, a play list and a video link
		home.OnNativeEvent(21, 0, 0, scene);
		check(open(UserActivity.class));
		TileNavigator.open(home, new TransferData(TileData.TileDataType.Setting.ordinal(), -94));
		SettingActivity settings = (SettingActivity) open(SettingActivity.class);
		idleUntil(10000, () -> settings.listView.findViewWithTag(5018) != null);
		check(settings);
		TileNavigator.open(home, new TransferData(TileData.TileDataType.Setting.ordinal(), -86));
		Activity binding = open(AccountBindAcitvity.class);
		idleUntil(20000, () -> binding.findViewById(R.id.accountbindview_captcha) != null
				&& ((TextView) binding.findViewById(R.id.accountbindview_captcha)).getText().length() > 0);
		check(binding);
		TileNavigator.open(home, new TransferData(TileData.TileDataType.Setting.ordinal(), -95));
		check(open(NetworkTestActivity.class));
		DeviceScreensTest.install("org.example.weather", "Weather");
		DeviceScreensTest.install("org.example.notes", "Notes");
		TileNavigator.open(home, new TransferData(TileData.TileDataType.User.ordinal(), -84));
		LocalAppActivity apps = (LocalAppActivity) open(LocalAppActivity.class);
		idleUntil(10000, () -> apps.appListView.getCount() == 2);
		check(apps);
		TileNavigator.open(home, new TransferData(TileData.TileDataType.VodPlayListInfo.ordinal(), 31));
		Activity playList = open(FlipTopicActivity.class);
		AdapterView<?> rows = (AdapterView<?>) playList.findViewById(R.id.fliptopicListView).findViewById(R.id.ListView);
		idleUntil(20000, () -> rows.getChildCount() >= 2);
		check(playList);
		TileNavigator.open(home, new TransferData(TileData.TileDataType.VideoUrl.ordinal(), "http://" + BrowseScreens.app().host + "/media/a.mp4", null, "A Film"));
		check(open(PlayerActivity.class));

		// back on the home asks before quitting
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog quit = HomeDialogsTest.waitForDialog(prompt);
		check("quit question", quit.getWindow().getDecorView(), quit.getWindow().getDecorView());
		touch(quit.findViewById(R.id.DialogButton2));
		assertTrue(!quit.isShowing() && !home.isFinishing());
		assertEquals("", faults.toString());
	}

	/** The activity the app started last, as the given class, set up and idle. */
	private static Activity open(Class<? extends Activity> type) throws Exception {
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return activity;
	}

	private void check(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		check(activity.getClass().getSimpleName(), root, root);
	}

	/** Notes each control and text under view that the window shows and that is 0 px, off the screen or, a control, out of a touch's reach. */
	private void check(String screen, View root, View view) throws Exception {
		if (view.getVisibility() != View.VISIBLE)
			return;
		boolean control = view != root && (view.isClickable() || view.getParent() instanceof AdapterView && ((ViewGroup) view.getParent()).indexOfChild(view) == 0);
		boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
		if (control || text) {
			String name = screen + ": " + view.getClass().getSimpleName() + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
					+ (text ? " \"" + ((TextView) view).getText() + "\"" : "");
			if (view.getWidth() == 0 || view.getHeight() == 0) {
				faults.append(name).append(" is 0 px\n");
				return;
			}
			view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idle();
			int[] at = new int[2];
			view.getLocationInWindow(at);
			int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
			if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight() || !view.getGlobalVisibleRect(new Rect()))
				faults.append(name).append(" is off the screen\n");
			else if (control && !reaches(root, view, x, y))
				faults.append(name).append(" is not reached by a touch\n");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				check(screen, root, ((ViewGroup) view).getChildAt(i));
	}

	/** Whether a finger put down at x, y lands on view (or a list that takes it for the row there); then lifted off. */
	private static boolean reaches(View root, View view, int x, int y) throws Exception {
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
		first.setAccessible(true);
		View target = root;
		for (Object t; target instanceof ViewGroup && (t = first.get(target)) != null;) {
			Field child = t.getClass().getDeclaredField("child");
			child.setAccessible(true);
			target = (View) child.get(t);
		}
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			if (v == view)
				return true;
		return target instanceof AdapterView && view.getParent() == target;
	}

	/** A finger down and up at the middle of view. */
	private static void touch(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
