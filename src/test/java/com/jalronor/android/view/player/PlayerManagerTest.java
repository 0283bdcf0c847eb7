package com.jalronor.android.view.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.player.PlayerStatus;
import com.belnovio.android.util.Utility;
import com.jalronor.android.database.VideoFileStore;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;

import java.io.File;
import java.io.FileWriter;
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
	public void aFileOfTheLibraryPlayedAgainKeepsThePositionWhereItStopped() throws Exception {
		String path = temp.newFile("c.mp4").getAbsolutePath();
		// What the manager stores when a local file starts, when it stops at 42 s, and when it starts again.
		assertTrue(VideoFileStore.saveRecentPlay(path, null, 0));
		assertTrue(VideoFileStore.updatePlayPosition(path, 42000));
		assertTrue(VideoFileStore.saveRecentPlay(path, null, 0));

		assertEquals(42000, VideoFileStore.findRecentByFileName(path).PlayPosition);
	}

	@Test
	public void aSegmentEndingBeforeTheNextIsReadyGoesOnWithTheNextOnceItIs() throws Exception {
		// a two-segment mp4:// playlist; the second segment takes 3 s to get ready (a slow network)
		File playlist = temp.newFile("show.m3u8");
		FileWriter writer = new FileWriter(playlist);
		writer.write("#EXTM3U\n#EXTINF:1,\nhttp://127.0.0.1/seg1.ts\n#EXTINF:10,\nhttp://127.0.0.1/seg2.ts\n#EXT-X-ENDLIST\n");
		writer.close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/seg1.ts"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/seg2.ts"), new ShadowMediaPlayer.MediaInfo(10000, 3000));
		final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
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
		long start = System.currentTimeMillis();
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue("the main thread was held " + (System.currentTimeMillis() - start) + " ms",
				System.currentTimeMillis() - start < 5000);
		ShadowMediaPlayer second = null;
		for (ShadowMediaPlayer shadow : players) {
			if (DataSource.toDataSource("http://127.0.0.1/seg2.ts").equals(shadow.getDataSource())) {
				second = shadow;
			}
		}
		assertEquals(ShadowMediaPlayer.State.STARTED, second.getState());
		player.Close();
	}

	@Test
	public void aSeekAfterTheNextWasReadyWaitsForTheFreshNextBeforeGoingOnWithIt() throws Exception {
		// four segments; the one after the seek target takes 3 s to get ready (a slow network)
		File playlist = temp.newFile("seek.m3u8");
		FileWriter writer = new FileWriter(playlist);
		writer.write("#EXTM3U\n#EXTINF:1,\nhttp://127.0.0.1/s1.ts\n#EXTINF:10,\nhttp://127.0.0.1/s2.ts\n"
				+ "#EXTINF:1,\nhttp://127.0.0.1/s3.ts\n#EXTINF:10,\nhttp://127.0.0.1/s4.ts\n#EXT-X-ENDLIST\n");
		writer.close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/s1.ts"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/s2.ts"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/s3.ts"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/s4.ts"), new ShadowMediaPlayer.MediaInfo(10000, 3000));
		final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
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
		((SurfaceHolder.Callback) player).surfaceCreated(player.getSurfaceView().getHolder());
		Thread.sleep(500);
		// the second segment gets ready, then the user seeks to the third (11 s)
		ShadowLooper.idleMainLooper();
		player.Seek(11000);
		Thread.sleep(500);
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		ShadowMediaPlayer fourth = null;
		for (ShadowMediaPlayer shadow : players) {
			if (DataSource.toDataSource("http://127.0.0.1/s4.ts").equals(shadow.getDataSource())) {
				fourth = shadow;
			}
		}
		assertEquals(ShadowMediaPlayer.State.STARTED, fourth.getState());
		player.Close();
	}
}
