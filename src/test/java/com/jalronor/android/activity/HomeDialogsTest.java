package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.util.PrefsHelper;
import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.scene.BaseScene;
import com.jalronor.android.scene.IndexScene;
import com.jalronor.android.scene.LocalRecordVideoListScene;
import com.jalronor.android.scene.SceneManager;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The dialogs of the home screen (Cocos2dRootActivity, started by LauncherActivity), with this test in the place
 * of the cocos2d-x engine, whose native code is not here: it reports the scenes entering and asks them for data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"},
		shadows = {HomeDialogsTest.Engine.class, HomeDialogsTest.EngineScenes.class})
public class HomeDialogsTest {

	/** The engine's Destory ends the game, and the game asks the activity to end. */
	@Implements(Cocos2dRootActivity.class)
	public static class Engine extends ShadowActivity {
		@RealObject Cocos2dRootActivity activity;

		@Implementation
		protected boolean Destory() {
			activity.terminateProcess();
			return true;
		}
	}

	/** The engine opens each scene the program asks it to. */
	@Implements(SceneManager.class)
	public static class EngineScenes {
		@Implementation
		protected boolean OpenScene(String sceneName, int flags) {
			return true;
		}

		@Implementation
		protected boolean OpenSceneWithTile(String sceneName, String tile, int flags) {
			return true;
		}

		@Implementation
		protected boolean OpenSceneWithTitleAndCategoryType(String sceneName, String title, int type, int flags) {
			return true;
		}
	}

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
		// the next test's app sets up its own app context (and prepares it), as a new process does
		BaseAppContext.setAppContext(null);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The program's start, up to the home scene having entered. */
	static Cocos2dRootActivity startHome() throws InterruptedException {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
		Robolectric.buildActivity(LauncherActivity.class, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Intent root = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Cocos2dRootActivity activity = Robolectric.buildActivity(Cocos2dRootActivity.class, root).setup().get();
		waitFor(() -> SceneManager.instance.getFirstScene() != null);
		enter(activity, SceneManager.instance.getFirstScene());
		return activity;
	}

	static void enter(Cocos2dRootActivity activity, BaseScene scene) throws InterruptedException {
		activity.OnNativeEvent(20, BaseScene.SceneState.EnterDidFinish.ordinal(), 0, scene.getSceneKey());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog waitForDialog(Dialog previous) throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.DialogTitleText)).getText().toString();
	}

	static void click(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartOffersToStartWithTheDevice() throws Exception {
		Cocos2dRootActivity activity = startHome();

		Dialog prompt = waitForDialog(null);
		assertEquals(activity.getString(R.string.dialog_bootstartup_title), title(prompt));
		click(prompt, R.id.DialogButton1);

		assertFalse(prompt.isShowing());
		assertEquals("1", PrefsHelper.loadPreference(activity, "shared_jalronor", "key_bootstartup"));
	}

	private static void pressBack(Cocos2dRootActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backKeyOnTheHomeAsksBeforeQuitting() throws Exception {
		PrefsHelper.savePreference(RuntimeEnvironment.getApplication(), "shared_jalronor", "key_bootstartup", "0");
		Cocos2dRootActivity activity = startHome();

		pressBack(activity);
		Dialog quit = waitForDialog(null);
		assertEquals(activity.getString(R.string.exit_tip_title), title(quit));
		click(quit, R.id.DialogButton2);
		assertFalse(quit.isShowing());
		assertFalse(activity.isFinishing());

		pressBack(activity);
		Dialog again = waitForDialog(quit);
		click(again, R.id.DialogButton1);
		waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
	}

	/** Opens the list of played (-99) or favourite (-98) videos from the home and has it load its rows. */
	private static LocalRecordVideoListScene openRecordList(Cocos2dRootActivity activity, int list) throws Exception {
		TileNavigator.open(activity, new TransferData(TileData.TileDataType.User.ordinal(), list));
		waitFor(() -> SceneManager.instance.getTopScene() instanceof LocalRecordVideoListScene);
		LocalRecordVideoListScene scene = (LocalRecordVideoListScene) SceneManager.instance.getTopScene();
		enter(activity, scene);
		activity.onRequestData(scene.getSceneKey(), 1, 1, 0, 5, 0, 0, "1");
		waitFor(() -> ReflectionHelpers.getField(scene, "dataType") != null);
		return scene;
	}

	private static void addVideos(int... ids) {
		for (int id : ids) {
			WebVideo video = new WebVideo();
			video.id = id;
			video.name = "Video " + id;
			WebVideo.insert(video);
		}
	}

	@Test
	public void aHistoryRecordIsDeletedThroughTheDialog() throws Exception {
		PrefsHelper.savePreference(RuntimeEnvironment.getApplication(), "shared_jalronor", "key_bootstartup", "0");
		Cocos2dRootActivity activity = startHome();
		addVideos(101, 102, 103);
		for (int id : new int[] {101, 102, 103})
			WebPlayHistory.insertHistory(id, "", 60000, 0, 0, 1, 0, "", "", "", false);
		LocalRecordVideoListScene scene = openRecordList(activity, -99);

		// a long press on the second row
		activity.onRequestData(scene.getSceneKey(), 2, 1, 0, 22, 0, 102, "Video 102");
		Dialog dialog = waitForDialog(null);
		assertEquals("Video 102", title(dialog));
		click(dialog, R.id.DialogButton1);

		waitFor(() -> WebPlayHistory.getHistory(102, false) == null);
		assertNull(WebPlayHistory.getHistory(102, false));
		assertNotNull(WebPlayHistory.getHistory(101, false));
		assertNotNull(WebPlayHistory.getHistory(103, false));
	}

	@Test
	public void aFavouriteIsDeletedThroughTheDialog() throws Exception {
		PrefsHelper.savePreference(RuntimeEnvironment.getApplication(), "shared_jalronor", "key_bootstartup", "0");
		Cocos2dRootActivity activity = startHome();
		addVideos(201, 202);
		for (int id : new int[] {201, 202})
			MyFavorite.insertFavorite(id, System.currentTimeMillis(), VideoDataType.WebVideo, false);
		LocalRecordVideoListScene scene = openRecordList(activity, -98);

		activity.onRequestData(scene.getSceneKey(), 2, 1, 0, 22, 0, 201, "Video 201");
		Dialog dialog = waitForDialog(null);
		assertEquals("Video 201", title(dialog));
		click(dialog, R.id.DialogButton1);

		waitFor(() -> MyFavorite.getFavoriteByWebVideoId(201, VideoDataType.WebVideo) == null);
		assertNull(MyFavorite.getFavoriteByWebVideoId(201, VideoDataType.WebVideo));
		assertNotNull(MyFavorite.getFavoriteByWebVideoId(202, VideoDataType.WebVideo));
	}

	@Test
	public void aDialogLinkOfATileShowsItsTitleAndMessage() throws Exception {
		PrefsHelper.savePreference(RuntimeEnvironment.getApplication(), "shared_jalronor", "key_bootstartup", "0");
		Cocos2dRootActivity activity = startHome();

		TileNavigator.open(activity, new TransferData(Collections.<String, Object>singletonMap("goto", "moli://moli/dialog?title=Notice&msg=Back%20soon")));
		Dialog dialog = waitForDialog(null);

		assertEquals("Notice", title(dialog));
		assertEquals("Back soon", ((TextView) dialog.findViewById(R.id.DialogContentText)).getText().toString());
		click(dialog, R.id.DialogButton1);
		assertFalse(dialog.isShowing());
	}
}
