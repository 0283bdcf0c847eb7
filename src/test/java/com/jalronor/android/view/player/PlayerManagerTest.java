package com.jalronor.android.view.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.SurfaceHolder;

import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.player.PlayerStatus;
import com.belnovio.android.util.Utility;
import com.jalronor.android.OperationDispatcher;
import com.jalronor.android.R;
import com.jalronor.android.database.VideoFileStore;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

	/** Owner and host of the manager, as PlayerActivity and its PlayerController are. */
	private static final class Host implements PlayerHost, PlayerEventListener {
		final List<PlayItem> items = new ArrayList<PlayItem>();
		int progress;
		boolean mediaEnded;

		@Override public void onMediaEnd() { mediaEnded = true; }
		@Override public boolean isSupportBrightness() { return false; }
		@Override public void onStatusUpdated(PlayerStatus status, String text) {}
		@Override public void onStatusChanged(PlayerStatus status) {}
		@Override public void onStatusError(PlayerStatus status, String error) {}
		@Override public boolean isReady() { return false; }
		@Override public boolean isLoading() { return false; }
		@Override public boolean isPlaying() { return false; }
		@Override public int getCurrentPosition() { return 0; }
		@Override public void setProgress(int progress) { this.progress = progress; }
		@Override public PlayerStatus getStatus() { return PlayerStatus.None; }
		@Override public void setPlayItem(PlayItem item) { items.add(item); }
		@Override public void setFullScreen(boolean fullScreen) {}
		@Override public void release() {}
		@Override public void handleMessage(Message message) {}
	}

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Host host;
	private PlayerManager manager;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		Utility.setContext(app);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		host = new Host();
		manager = new PlayerManager(activity, host, null);
	}

	@After
	public void tearDown() {
		manager.release();
	}

	private void endMedia() {
		Message end = Message.obtain();
		end.arg1 = PlayerConst.EVENT_MEDIA_END;
		manager.sendEvent(end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theEndOfTheLastItemTellsTheOwnerThatPlaybackIsOver() {
		PlayList list = new PlayList();
		list.add(new PlayItem("/mnt/sdcard/a.mp4", PlayItem.PlayItemType.Local));
		manager.open(list, host);

		endMedia();

		assertTrue(host.mediaEnded);
		assertEquals(-1, host.progress);
	}

	@Test
	public void theEndOfAnItemWithAnotherAfterItPlaysTheNextOne() throws Exception {
		File folder = temp.newFolder("videos");
		File next = new File(folder, "b.mp4");
		assertTrue(next.createNewFile());
		PlayItem second = new PlayItem(next.getAbsolutePath(), PlayItem.PlayItemType.Local);
		PlayList list = new PlayList();
		list.add(new PlayItem(new File(folder, "a.mp4").getAbsolutePath(), PlayItem.PlayItemType.Local));
		list.add(second);
		manager.open(list, host);

		endMedia();

		assertFalse(host.mediaEnded);
		assertSame(second, manager.getCurrentItem());
		assertSame(second, host.items.get(host.items.size() - 1));
		assertEquals(1, list.getCurrentPos());
	}

	@Test
	public void aPlayOperationForAHostWithoutPlayerControlIsIgnored() {
		manager.setStatusListener(host);
		Bundle bundle = new Bundle();
		bundle.putInt("operation", OperationDispatcher.OperationType.PLAYER_OPERATION.ordinal());
		bundle.putInt("type", OperationDispatcher.PlayOperation.PLAYOPERATION_PAUSE.ordinal());

		OperationDispatcher.dispatch(bundle);
	}

	@Test
	public void aFileOfTheLibraryPlayedAgainKeepsThePositionWhereItStopped() throws Exception {
		String path = temp.newFile("c.mp4").getAbsolutePath();
		// What the manager stores when a local file starts, when it stops at 42 s, and when it starts again.
		assertTrue(VideoFileStore.saveRecentPlay(path, null, 0));
		assertTrue(VideoFileStore.updatePlayPosition(path, 42000));
		assertTrue(VideoFileStore.saveRecentPlay(path, null, 0));

		assertEquals(42000, VideoFileStore.findRecentByFileName(path).PlayPosition);
	}

	/**
	 * Plays an mp4:// playlist of segments http://127.0.0.1/<name>N.ts of the given seconds as the
	 * player is made and given its surface; the last segment takes 3 s to get ready (a slow network).
	 */
	private BasePlayer playSegments(String name, final List<ShadowMediaPlayer> players, int... seconds) throws Exception {
		File playlist = temp.newFile(name + ".m3u8");
		FileWriter writer = new FileWriter(playlist);
		writer.write("#EXTM3U\n");
		for (int i = 0; i < seconds.length; i++) {
			String url = "http://127.0.0.1/" + name + (i + 1) + ".ts";
			writer.write("#EXTINF:" + seconds[i] + ",\n" + url + "\n");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
					new ShadowMediaPlayer.MediaInfo(seconds[i] * 1000, i == seconds.length - 1 ? 3000 : 0));
		}
		writer.write("#EXT-X-ENDLIST\n");
		writer.close();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		BasePlaySource source = new BasePlaySource();
		source.url = "mp4://" + playlist.getAbsolutePath();
		BasePlayer player = BasePlayer.Create(RuntimeEnvironment.getApplication(), source, null, 0, false, false, null,
				false, 1, false, temp.getRoot().getAbsolutePath(), false, null);
		Thread.sleep(500);
		// the surface comes: the first segment plays and the second is made ready meanwhile
		((SurfaceHolder.Callback) player).surfaceCreated(player.getSurfaceView().getHolder());
		Thread.sleep(500);
		return player;
	}

	/** The state of the player made for the given segment. */
	private static ShadowMediaPlayer.State stateOf(List<ShadowMediaPlayer> players, String url) {
		ShadowMediaPlayer segment = null;
		for (ShadowMediaPlayer shadow : players) {
			if (DataSource.toDataSource(url).equals(shadow.getDataSource())) {
				segment = shadow;
			}
		}
		return segment.getState();
	}

	@Test
	public void aSegmentEndingBeforeTheNextIsReadyGoesOnWithTheNextOnceItIs() throws Exception {
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		BasePlayer player = playSegments("seg", players, 1, 10);
		long start = System.currentTimeMillis();
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue("the main thread was held " + (System.currentTimeMillis() - start) + " ms",
				System.currentTimeMillis() - start < 5000);
		assertEquals(ShadowMediaPlayer.State.STARTED, stateOf(players, "http://127.0.0.1/seg2.ts"));
		player.Close();
	}

	@Test
	public void theSurfaceComingWhileThePlaylistLoadsHoldsNotTheMainThreadAndPlaysOnceItIsLoaded() throws Exception {
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/w1.ts"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		// the playlist server answers after 2 s
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			byte[] body = "#EXTM3U\n#EXTINF:10,\nhttp://127.0.0.1/w1.ts\n#EXT-X-ENDLIST\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			BasePlaySource source = new BasePlaySource();
			source.url = "mp4://http://127.0.0.1:" + server.getAddress().getPort() + "/w.m3u8";
			BasePlayer player = BasePlayer.Create(RuntimeEnvironment.getApplication(), source, null, 0, false, false, null,
					false, 1, false, temp.getRoot().getAbsolutePath(), false, null);
			Thread.sleep(500);
			long start = System.currentTimeMillis();
			((SurfaceHolder.Callback) player).surfaceCreated(player.getSurfaceView().getHolder());
			assertTrue("the surface callback took " + (System.currentTimeMillis() - start) + " ms",
					System.currentTimeMillis() - start < 1000);
			for (int i = 0; i < 50 && players.isEmpty(); i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(100);
			}
			assertEquals(ShadowMediaPlayer.State.STARTED, stateOf(players, "http://127.0.0.1/w1.ts"));
			player.Close();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aSeekAfterTheNextWasReadyWaitsForTheFreshNextBeforeGoingOnWithIt() throws Exception {
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		BasePlayer player = playSegments("s", players, 1, 10, 1, 10);
		// the second segment gets ready, then the user seeks to the third (11 s)
		ShadowLooper.idleMainLooper();
		player.Seek(11000);
		Thread.sleep(500);
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(ShadowMediaPlayer.State.STARTED, stateOf(players, "http://127.0.0.1/s4.ts"));
		player.Close();
	}

	@Test
	public void thePanelHiddenWithoutAnimationGoesAwayOnceItsBarsAre() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View ui = LayoutInflater.from(activity).inflate(R.layout.playerui_layout, null);
		PlayerPanelView panel = (PlayerPanelView) ui.findViewById(R.id.PlayerPanelView);
		panel.setVisibility(View.VISIBLE);

		panel.hideControls(false);

		assertEquals(View.GONE, panel.findViewById(R.id.TopView).getVisibility());
		assertEquals(View.GONE, panel.getVisibility());
	}
}
