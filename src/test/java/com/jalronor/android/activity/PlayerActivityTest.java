package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.player.Anchor3JNILib;
import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.plugin.BaseUIPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.UIPluginManager;
import com.belnovio.android.util.Utility;
import com.ixraren.medialib.PptvTestServer;
import com.jalronor.android.PlaybackLauncher;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerManager;
import com.youku.player.YoukuTestDomains;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.model.InvokeMethod;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.TileData;
import com.jalronor.android.view.LightExerciseHistoryView;
import com.jalronor.android.view.OptListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player screen on a 1080p TV, started the way the program starts it: a launch intent to
 * LauncherActivity, whose TileNavigator hands the item to PlaybackLauncher (or PlaybackLauncher's
 * own play call), which starts PlayerActivity. The app's domain settings point at a local server,
 * which serves the channel schedules, play lists, sources, player ads, the partners' play data and the
 * UI plug-in's exercise list;
 * MediaPlayer plays the streams the served data names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi-notouch", application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class PlayerActivityTest {
	private LauncherActivityTest.LocalBackendApp app;
	private final List<ShadowMediaPlayer> mediaPlayers = new CopyOnWriteArrayList<ShadowMediaPlayer>();
	private final Map<ShadowMediaPlayer, MediaPlayer> sizePending = new ConcurrentHashMap<ShadowMediaPlayer, MediaPlayer>();
	private final List<SurfaceView> surfaces = new ArrayList<SurfaceView>();
	private ActivityController<PlayerActivity> screen;
	private PlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		app = (LauncherActivityTest.LocalBackendApp) RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
				// every stream here has a 1280x720 picture
				try {
					for (String name : new String[] {"videoWidth", "videoHeight"}) {
						Field size = ShadowMediaPlayer.class.getDeclaredField(name);
						size.setAccessible(true);
						size.set(shadow, name.equals("videoWidth") ? 1280 : 720);
					}
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
				mediaPlayers.add(shadow);
				sizePending.put(shadow, player);
			}
		});
	}

	@After
	public void tearDown() {
		// the screen ends as when the user leaves it
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		LauncherActivityTest.closePlayerAndBackend();
		System.setProperty("http.proxyPort", "9");
	}

	private void serve(String path, String body) {
		app.server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	/** A stream MediaPlayer can open, an hour long. */
	private String stream(String path) {
		String url = "http://" + app.host + path;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		return url;
	}

	/** Launches the program with the extras a launch intent carries and builds the player screen it starts. */
	private void launch(int type, String value, String... extras) throws Exception {
		Intent intent = new Intent(app, LauncherActivity.class).setAction(Intent.ACTION_MAIN);
		intent.putExtra("type", type);
		intent.putExtra("value", value);
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
		screen = Robolectric.buildActivity(PlayerActivity.class, started).setup();
		activity = screen.get();
	}

	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view) && view.isShown()) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	/** The texts the screen shows. */
	private List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (TextView text : find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
			texts.add(text.getText().toString());
		}
		return texts;
	}

	/** Runs the main looper (time goes on) until done; the device gives each shown video view its surface. */
	private void runUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			for (Map.Entry<ShadowMediaPlayer, MediaPlayer> started : sizePending.entrySet()) {
				if (started.getKey().getState() == ShadowMediaPlayer.State.STARTED) {
					// a started stream reports its picture size, as a device's player does
					sizePending.remove(started.getKey());
					Field listener = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
					listener.setAccessible(true);
					((MediaPlayer.OnVideoSizeChangedListener) listener.get(started.getValue())).onVideoSizeChanged(started.getValue(), 1280, 720);
				}
			}
			for (SurfaceView surface : find(activity.getWindow().getDecorView(), SurfaceView.class, new ArrayList<SurfaceView>())) {
				if (!surfaces.contains(surface)) {
					surfaces.add(surface);
					for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
							shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
						callback.surfaceCreated(surface.getHolder());
					}
				}
			}
		}
	}

	/** The stream MediaPlayer plays, or null. */
	private DataSource playing() {
		DataSource source = null;
		for (ShadowMediaPlayer shadow : mediaPlayers) {
			if (shadow.getState() == ShadowMediaPlayer.State.STARTED) {
				source = shadow.getDataSource();
			}
		}
		return source;
	}

	private void runUntilPlaying(String url) throws Exception {
		runUntil(() -> DataSource.toDataSource(url).equals(playing()));
		assertEquals(DataSource.toDataSource(url), playing());
	}


	private void press(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void liveChannelPlaysShowsTheChannelListWithItsScheduleAndSwitchesChannelByKey() throws Exception {
		// two channels in the channel list the app keeps, each with its schedule on the server
		String news = stream("/live/news1.m3u8");
		String sport = stream("/live/sport1.m3u8");
		Utility.saveFile(new File(AppSettings.getAppDataPath(), "live.json").getPath(),
				"{\"createdTime\":\"1\",\"categorys\":[{\"categoryId\":1,\"title\":\"TV\"}],\"list\":["
				+ "{\"channelId\":\"news1\",\"title\":\"News 1\",\"category\":\"1\",\"list\":[{\"url\":\"" + news + "\"}]},"
				+ "{\"channelId\":\"sport1\",\"title\":\"Sport 1\",\"category\":\"1\",\"list\":[{\"url\":\"" + sport + "\"}]}]}");
		LiveChannelManager.destoryInstance();
		app.server.createContext("/moli20/moli-tv/epg", exchange -> {
			String channel = exchange.getRequestURI().getQuery().replaceAll(".*channel=([^&]*).*", "$1");
			byte[] bytes = ("[{\"name\":\"" + channel + " at noon\",\"time\":\"2000-01-01 12:00\"},"
					+ "{\"name\":\"" + channel + " at night\",\"time\":\"2099-01-01 22:00\"}]").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});

		launch(TileData.TileDataType.LiveChannel.ordinal(), "news1");
		runUntil(() -> playing() != null && texts().contains("news1 at noon"));
		assertEquals(DataSource.toDataSource(news), playing());
		// the list of the start goes by itself; OK shows the channel list, with what the playing
		// channel plays now
		runUntil(() -> find(activity.getWindow().getDecorView(), OptListView.class, new ArrayList<OptListView>()).isEmpty());
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		runUntil(() -> texts().contains("Sport 1"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("TV", "News 1", "Sport 1", "news1 at noon")));

		// right is the next channel, left the one before
		press(KeyEvent.KEYCODE_BACK);
		runUntil(() -> find(activity.getWindow().getDecorView(), OptListView.class, new ArrayList<OptListView>()).isEmpty());
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		runUntilPlaying(sport);
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		runUntilPlaying(news);
		assertFalse(activity.isFinishing());
		// the server has no player ad for the channel: none shows
		assertTrue(find(activity.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>()).stream()
				.noneMatch(view -> view.getId() == R.id.TipImageView));
	}

	@Test
	public void videoUrlPlaysWithItsTitle() throws Exception {
		String url = stream("/video/film.mp4");
		launch(TileData.TileDataType.VideoUrl.ordinal(), url, "title", "A Film");
		runUntilPlaying(url);
		assertTrue(texts().toString(), texts().contains("A Film"));
	}

	@Test
	public void aSegmentedVideoKeepsItsPositionWhilePaused() throws Exception {
		// a play list of two 10 s segments, played one after the other
		String first = stream("/hls/0.ts");
		String second = stream("/hls/1.ts");
		serve("/hls/list.m3u8", "#EXTM3U\n#EXTINF:10,\n" + first + "\n#EXTINF:10,\n" + second + "\n#EXT-X-ENDLIST\n");
		launch(TileData.TileDataType.VideoUrl.ordinal(), "mp4://http://" + app.host + "/hls/list.m3u8", "title", "A Film");
		runUntilPlaying(first);
		// the segments' players report no picture size
		sizePending.clear();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		runUntil(() -> playing() == null);
		assertTrue(String.valueOf(PlayerManager.getInstance().getPosition()), PlayerManager.getInstance().getPosition() >= 3000);
	}

	@Test
	@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", instrumentedPackages = {"com.belnovio.android.player"})
	public void awayFromATvTheVideoDecodesInSoftwareAndItsMenuOffersThePlaySpeeds() throws Exception {
		// a device that is no TV decodes in software, through the app's own (native) player,
		// whose menu has the play speed among its settings, at normal speed
		String url = stream("/video/film.mp4");
		launch(TileData.TileDataType.VideoUrl.ordinal(), url, "title", "A Film");
		runUntil(() -> PlayerManager.getInstance().isReconnectablePlayer());
		press(KeyEvent.KEYCODE_MENU);
		runUntil(() -> !find(activity.getWindow().getDecorView(), OptListView.class, new ArrayList<OptListView>()).isEmpty());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList(app.getString(R.string.player_function_speed),
				app.getString(R.string.controlpanel_speed_normal) + " " + app.getResources().getStringArray(R.array.controlpanle_playfasterspeed)[1])));
	}

	@Test
	public void servedPlayerAdShowsWhileTheChannelPlaysAndGoes() throws Exception {
		String news = stream("/live/news1.m3u8");
		List<String> adQueries = new CopyOnWriteArrayList<String>();
		app.server.createContext("/getad.aspx", exchange -> {
			adQueries.add(exchange.getRequestURI().getQuery());
			// one image, 3 s, at 12 s into the stream
			byte[] bytes = ("{\"code\":0,\"ads\":[{\"pos\":12,\"ad\":{\"adid\":7,\"width\":200,\"height\":100,"
					+ "\"resources\":[{\"type\":0,\"duration\":3000,\"image\":\"http://" + app.host + "/ad/7.png\"}]}}]}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		serve("/ad/7.png", "png");

		launch(TileData.TileDataType.LiveChannel.ordinal(), "news1");
		runUntilPlaying(news);
		Callable<Boolean> adShown = () -> find(activity.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>())
				.stream().anyMatch(view -> view.getId() == R.id.TipImageView);
		runUntil(adShown);
		assertTrue(adQueries.toString(), adQueries.size() == 1 && adQueries.get(0).startsWith("p=ppos&st=live&cid=news1&"));
		assertTrue(adShown.call());
		runUntil(() -> !adShown.call());
		assertFalse(adShown.call());
		assertEquals(DataSource.toDataSource(news), playing());
	}

	/** The stream the video parser makes of a Youku page for a stream type; MediaPlayer can open it. */
	private static String youkuStream(String videoId, String type, int duration) {
		String url = "http://pl.youku.com/playlist/m3u8?ctype=12&ev=1&type=" + type + "&vid=" + videoId;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
		return url;
	}

	@Test
	public void playListPlaysItsItemsOpensItsMenuSwitchesQualityAndMarksAnItemWithoutSourcesInvalid() throws Exception {
		// the video site is this machine: the parser's requests to it go to the local server
		System.setProperty("http.proxyPort", String.valueOf(app.server.getAddress().getPort()));
		app.server.createContext("/play/get.json", exchange -> {
			String streams = exchange.getRequestURI().getQuery().contains("vid=FIRST")
					? "{\"stream_type\":\"flv\"},{\"stream_type\":\"hd2\"}" : "{\"stream_type\":\"flv\"}";
			byte[] bytes = ("{\"data\":{\"stream\":[" + streams + "]}}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		String firstSd = youkuStream("FIRST", "flv", 10000);
		String firstHd2 = youkuStream("FIRST", "hd2", 10000);
		// the items are 10 s and 5 s long, so they end during the test
		String second = youkuStream("SECOND", "flv", 5000);
		serve("/moli20/moli-tv/topicvideo", "{\"title\":\"Evening\",\"playlistId\":21,\"list\":["
				+ "{\"id\":1,\"title\":\"First\",\"type\":2,\"media\":{\"vid\":101,\"cid\":1,\"eid\":11}},"
				+ "{\"id\":2,\"title\":\"Second\",\"type\":2,\"media\":{\"vid\":102,\"cid\":1,\"eid\":12}},"
				+ "{\"id\":3,\"title\":\"Third\",\"type\":2,\"media\":{\"vid\":103,\"cid\":1,\"eid\":13}}]}");
		Map<String, String> sources = new HashMap<String, String>();
		sources.put("101", "{\"list\":[{\"siteName\":\"youku\",\"pageUrl\":\"http://v.youku.com/v_show/id_FIRST.html\"}]}");
		sources.put("102", "{\"list\":[{\"siteName\":\"youku\",\"pageUrl\":\"http://v.youku.com/v_show/id_SECOND.html\"}]}");
		// the server knows no source of the third item
		sources.put("103", "{}");
		app.server.createContext("/moli20/moli-tv/sourceinfo-3", exchange -> {
			String vid = exchange.getRequestURI().getQuery().replaceAll("^vid=([0-9]*).*", "$1");
			byte[] bytes = sources.get(vid).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});

		// a play list tile that plays at once
		launch(TileData.TileDataType.Topic.ordinal(), "21", "playlistId", "21", "mode", "1");
		runUntil(() -> playing() != null);
		// the first item plays its best stream, under its served title
		assertEquals(DataSource.toDataSource(firstHd2), playing());
		assertTrue(texts().toString(), texts().contains("First"));
		// paused, the screen draws the QR code that continues the video on a phone
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		Callable<ImageView> qrCode = () -> find(activity.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>())
				.stream().filter(view -> view.getId() == R.id.QRImageView && view.getDrawable() != null).findFirst().orElse(null);
		runUntil(() -> qrCode.call() != null);
		assertTrue(((android.graphics.drawable.BitmapDrawable) qrCode.call().getDrawable()).getBitmap().getWidth() > 0);
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		runUntil(() -> qrCode.call() == null);

		// MENU opens the settings of the play list: its items, and the definitions of the stream
		press(KeyEvent.KEYCODE_MENU);
		runUntil(() -> !find(activity.getWindow().getDecorView(), OptListView.class, new ArrayList<OptListView>()).isEmpty());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("Evening", "First", "Second", "Third",
				app.getString(R.string.player_function_definition), app.getResources().getStringArray(R.array.videodefinition)[3])));
		// the definition the menu confirms reopens the stream in that quality
		activity.getPlayerController().sendCommand(PlayerConst.TAG_VIDEODEFINITION, VideoDefinition.VideoDefinition_SD);
		runUntilPlaying(firstSd);

		// at its end the next item plays; the last has no source: it is marked invalid, the screen stays
		runUntilPlaying(second);
		runUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	/** Plays an item the way the program's play calls do, and builds the player screen it starts. */
	private void play(Object item) {
		PlaybackLauncher.getInstance().play(item);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
		screen = Robolectric.buildActivity(PlayerActivity.class, started).setup();
		activity = screen.get();
	}

	private static PlayItem partnerItem(String url, int playerType, String vid) {
		PlayItem item = new PlayItem();
		item.playItemType = PlayItem.PlayItemType.Http;
		item.title = "Partner show";
		PlaySource source = new PlaySource(url);
		source.putExtraInfo("playerType", String.valueOf(playerType));
		source.putExtraInfo("vid", vid);
		item.addSource(source);
		item.setSourceIndex(0);
		return item;
	}

	@Test
	public void pptvPlayListPlaysThroughThePptvPlayerInTheScreenAndGoesOnToTheNextProgramme() throws Exception {
		// the PPTV servers (program detail and play document) are the local server; both
		// programmes are 8 s long
		String host = app.host;
		PptvTestServer.servePrograms(app.server, host, 8, app);
		String[] streams = new String[2];
		for (int i = 0; i < 2; i++) {
			streams[i] = "http://" + host + "/media/show" + (i + 1) + "00.mp4?ft=1&chunked=true&userType=0&type=tv.sdk&platform=ATV&appid=sdk.atv.150138&appplt=atv";
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streams[i]), new ShadowMediaPlayer.MediaInfo(8000, 0));
		}

		play(new PlayList(java.util.Arrays.asList(partnerItem("pptv://100", 7, "100"), partnerItem("pptv://200", 7, "200"))));
		runUntilPlaying(streams[0]);
		assertEquals(7, PlayerManager.getInstance().getPlayerType());
		// at its end the next programme plays
		runUntilPlaying(streams[1]);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void youkuSourcePlaysThroughTheYoukuPlayerInTheScreen() throws Exception {
		// the Youku play-info server is the local server; the SDK takes its domains when set up
		String base = "http://" + app.host + "/";
		String stream = base + "stream/hd2.m3u8";
		serve("/ups/get.json", "{\"data\":{\"ups\":{\"psid\":\"s1\"},\"video\":{\"encodeid\":\"XMPLAY\",\"title\":\"Test\","
				+ "\"seconds\":120.5,\"id\":7},\"stream\":[{\"stream_type\":\"mp4hd2\",\"m3u8_url\":\"" + stream + "\"}]}}");
		YoukuTestDomains.pointAt(base, app);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(120500, 0));

		play(partnerItem("http://v.example/XMPLAY", 5, "XMPLAY"));
		runUntilPlaying(stream);
		assertEquals(5, PlayerManager.getInstance().getPlayerType());
		assertFalse(activity.isFinishing());
	}

	/** The native player library (not here) opens every clip it is given; the clip it opened last. */
	@Implements(Anchor3JNILib.class)
	public static class NativePlayerLibrary {
		static volatile String opened;
		/** When set, the next position read off the main thread counts it down and waits for {@link #held}. */
		static volatile CountDownLatch reading;
		static volatile CountDownLatch held;
		static volatile Thread reader;

		@Implementation
		protected int MediaOpen3(String url, double offset, String title, String prefer, String cookie, int flags, int sdk, String options) {
			opened = url;
			return 1;
		}

		@Implementation
		protected double MediaGetPos(int h) throws InterruptedException {
			CountDownLatch read = reading;
			if (read != null && Looper.myLooper() != Looper.getMainLooper()) {
				reading = null;
				reader = Thread.currentThread();
				read.countDown();
				held.await(10, TimeUnit.SECONDS);
			}
			return 0;
		}
	}

	@Test
	@Config(shadows = NativePlayerLibrary.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void endingTheExerciseWhileItsClipPositionIsBeingReadLeavesTheProgramRunning() throws Exception {
		System.setProperty("http.proxyPort", String.valueOf(app.server.getAddress().getPort()));
		serve("/v20/tv/LightExercise.aspx", "{\"list\":[{\"id\":7,\"title\":\"Neck stretch\",\"desc\":\"2 min\",\"duration\":120,"
				+ "\"videoUrl\":\"http://" + app.host + "/sports/7.mp4\"}],\"videos\":[{\"id\":1001,\"position\":600}]}");
		writeExerciseSkin();
		String film = stream("/video/film.mp4");
		launch(TileData.TileDataType.VideoUrl.ordinal(), film, "title", "A Film");
		runUntilPlaying(film);
		runUntil(() -> PlayerController.createPluginFunction(null) != null);
		press(KeyEvent.KEYCODE_MENU);
		runUntil(() -> texts().contains("Neck stretch"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER}) {
			press(key);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
		runUntil(() -> texts().contains("Exercising") && !texts().contains("Getting ready"));

		// the exercise's clock is reading the clip's position when the user ends the exercise
		CountDownLatch reading = new CountDownLatch(1);
		NativePlayerLibrary.held = new CountDownLatch(1);
		NativePlayerLibrary.reading = reading;
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			assertTrue(reading.await(5, TimeUnit.SECONDS));
			for (int i = 0; i < 3; i++) {
				press(KeyEvent.KEYCODE_BACK);
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			}
			ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton2).performClick();
			runUntil(() -> !texts().contains("Exercising"));
			NativePlayerLibrary.held.countDown();
			NativePlayerLibrary.reader.join(5000);
		} finally {
			NativePlayerLibrary.reading = null;
			NativePlayerLibrary.held.countDown();
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// the clock stops without a crash (an uncaught exception ends the app), and the video plays on
		assertTrue(crashes.toString(), crashes.isEmpty());
		assertFalse(NativePlayerLibrary.reader.isAlive());
		assertFalse(texts().toString(), texts().contains("Exercising"));
		assertEquals(DataSource.toDataSource(film), playing());
	}

	/** The UI plug-in's skin, UIPluginRes.zip in the plug-ins' folder with its download record, as a download leaves it. */
	private static void writeExerciseSkin() throws Exception {
		File zip = new File(PluginFactory.single().getWorkDir(), "UIPluginRes.zip");
		zip.getParentFile().mkdirs();
		String panel = "<RelativeLayout android:background=\"#203040\">"
				+ "<TextView android:id=\"@+id/PlayingItemTitleTextView\" android:textSize=\"40\" android:textColor=\"#FFFFFF\"/>"
				+ "<FrameLayout android:id=\"@+id/StartLayout\" android:layout_marginTop=\"60\"><ImageView android:id=\"@+id/LoadingImageView\"/>"
				+ "<TextView android:text=\"Getting ready\" android:textSize=\"40\"/></FrameLayout>"
				+ "<FrameLayout android:id=\"@+id/PlayingLayout\" android:layout_marginTop=\"60\"><LinearLayout android:id=\"@+id/VideoView\"/>"
				+ "<TextView android:text=\"Exercising\" android:textSize=\"40\" android:textColor=\"#FFFFFF\"/></FrameLayout>"
				+ "<RelativeLayout android:id=\"@+id/ResultLayout\"/></RelativeLayout>";
		String[][] files = {
				{"list", "[\"config\",\"videolist.json\",\"playersports_layout.xml\",\"playersports_overlay_layout.xml\"]"},
				{"config", "{\"sports_title\":\"Light exercise\",\"sports_finish\":\"Finish\",\"sports_continue\":\"Go on\",\"dialog_finish_title\":\"End the exercise?\"}"},
				{"videolist.json", "{}"},
				{"playersports_layout.xml", panel},
				{"playersports_overlay_layout.xml", panel}};
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String[] file : files) {
				out.putNextEntry(new ZipEntry(file[0]));
				out.write(file[1].getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		Utility.writeFile(zip.getPath() + ".json", "{\"name\":\"UIPluginRes.zip\",\"version\":201507140}");
		// the UI plug-in loads as at a start that finds it (a test before may have loaded it in this JVM)
		PluginFactory.single().getUIPluginManager().reload();
	}

	@Test
	@Config(shadows = NativePlayerLibrary.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuOffersTheUIPluginsExercisesAndTheChosenOneRunsBesideTheVideoUntilBackEndsIt() throws Exception {
		// the plug-in's list API is on a fixed host, reached through the JVM's http proxy setting
		System.setProperty("http.proxyPort", String.valueOf(app.server.getAddress().getPort()));
		String neck = "http://" + app.host + "/sports/7.mp4";
		String squats = "http://" + app.host + "/sports/8.mp4";
		serve("/v20/tv/LightExercise.aspx", "{\"list\":["
				+ "{\"id\":7,\"title\":\"Neck stretch\",\"desc\":\"2 min\",\"duration\":120,\"videoUrl\":\"" + neck + "\"},"
				+ "{\"id\":8,\"title\":\"Squats\",\"desc\":\"3 min\",\"duration\":180,\"videoUrl\":\"" + squats + "\"}],"
				+ "\"videos\":[{\"id\":1001,\"position\":600}]}");
		writeExerciseSkin();
		String film = stream("/video/film.mp4");
		launch(TileData.TileDataType.VideoUrl.ordinal(), film, "title", "A Film");
		runUntilPlaying(film);
		// the plug-in has its list
		runUntil(() -> PlayerController.createPluginFunction(null) != null);

		// MENU: the settings' first entry is the plug-in's, with the served exercises
		press(KeyEvent.KEYCODE_MENU);
		runUntil(() -> texts().contains("Squats"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("Light exercise", "Neck stretch", "2 min", "Squats", "3 min")));
		DeviceScreensTest.screenshot(activity, "player-exercise-menu");

		// into the list, OK on its first exercise: the plug-in's panel plays its clip beside the video
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER}) {
			press(key);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
		runUntil(() -> texts().contains("Exercising") && !texts().contains("Getting ready"));
		assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("Neck stretch", "Exercising")));
		assertEquals(neck, NativePlayerLibrary.opened);
		assertEquals(DataSource.toDataSource(film), playing());

		// back closes the menu, then the controls, then asks whether to end the exercise
		for (int i = 0; i < 3; i++) {
			press(KeyEvent.KEYCODE_BACK);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("End the exercise?", ((TextView) ask.findViewById(R.id.DialogTitleText)).getText().toString());
		// Finish closes the plug-in's panel; the video plays on, and the next backs leave the player
		ask.findViewById(R.id.DialogButton2).performClick();
		runUntil(() -> !texts().contains("Exercising"));
		assertFalse(texts().toString(), texts().contains("Exercising"));
		assertEquals(DataSource.toDataSource(film), playing());
		assertFalse(activity.isFinishing());
		press(KeyEvent.KEYCODE_BACK);
		press(KeyEvent.KEYCODE_BACK);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savedExerciseHistoryOpensFromTheMenuWithItsTotalsAndBackClosesIt() throws Exception {
		// the databases, as an earlier start of the app set them up (TvAppContext.onPrepare); two
		// light exercises ended there with their results saved, as the program saves one (22
		// steps, 5.25 kcal, 3 min; then 30 steps, 7.5 kcal, 4 min 30 s)
		LocalDatabase.checkAndRepairDatabases();
		int now = (int) (System.currentTimeMillis() / 1000);
		Object[][] results = {{7, "Neck stretch", 180, 22, 5.25f, now - 86400}, {8, "Squats", 270, 30, 7.5f, now}};
		for (Object[] result : results) {
			Map<String, Object> params = new HashMap<String, Object>();
			String[] keys = {"LightExerciseId", "LightExerciseTitle", "Duration", "Times", "Calorie", "PlayTime"};
			for (int i = 0; i < keys.length; i++) {
				params.put(keys[i], result[i]);
			}
			params.put("Trace", "");
			InvokeMethod.insertLightExerciseHistory(params);
		}
		for (int i = 0; i < 100 && InvokeMethod.getLightExerciseHistory().size() < 2; i++) {
			Thread.sleep(50);
		}
		// an exercise that started by itself left the exercise menu on; the UI plug-in's skin was
		// downloaded by an earlier run, and its list API (a fixed host) is this machine
		BaseSetting.setConfig("config_sports_auto", "1");
		writeExerciseSkin();
		serve("/v20/tv/LightExercise.aspx", "{\"list\":[{\"id\":7,\"title\":\"Neck stretch\",\"tags\":[\"office\"],\"duration\":120},"
				+ "{\"id\":8,\"title\":\"Squats\",\"tags\":[\"legs\"],\"duration\":180}],\"videos\":[{\"id\":1001,\"position\":600}]}");
		System.setProperty("http.proxyPort", String.valueOf(app.server.getAddress().getPort()));

		String url = stream("/video/film.mp4");
		launch(TileData.TileDataType.VideoUrl.ordinal(), url, "title", "A Film");
		runUntilPlaying(url);
		BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
		runUntil(() -> plugin.getData(20004, null) != null);

		// MENU shows the exercise menu with the history first; choosing it shows the history
		String entry = app.getString(R.string.player_function_lightexercisehistory);
		press(KeyEvent.KEYCODE_MENU);
		runUntil(() -> texts().contains(entry));
		assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("Light exercise", entry, "office", "legs")));
		// the settings grow from the right: LEFT goes on to the options of the exercise entry
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		Callable<LightExerciseHistoryView> history = () -> find(activity.getWindow().getDecorView(),
				LightExerciseHistoryView.class, new ArrayList<LightExerciseHistoryView>()).stream().findFirst().orElse(null);
		runUntil(() -> texts().contains("Squats"));
		// the totals (7 min 30 s shows as 7 min, under an hour no hours) and a row a result
		View view = history.call();
		int[] totals = {R.id.TotalTimesTextView, R.id.TotalStepsTextView, R.id.TotalCalorieTextView, R.id.TotalDurationMinuteTextView};
		String[] expected = {"2", "52", "12.75", "7"};
		for (int i = 0; i < totals.length; i++) {
			assertEquals(expected[i], ((TextView) view.findViewById(totals[i])).getText().toString());
		}
		assertFalse(view.findViewById(R.id.TotalDurationHourTextView).isShown());
		assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("Squats", "04:30", "30", "7.50", "Neck stretch", "03:00", "22", "5.25")));

		// back closes it; the player stays
		press(KeyEvent.KEYCODE_BACK);
		runUntil(() -> history.call() == null);
		assertNull(history.call());
		assertFalse(activity.isFinishing());
	}
}
