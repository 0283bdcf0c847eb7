package com.ixraren.wallpaperplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.belnovio.android.util.Utility;
import com.ixraren.medialib.PptvTestServer;
import com.ixraren.player.IPlayTask;
import com.ixraren.player.core.PlayHistory;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.wallpaperplayer.player.TaskPlayer;
import com.ixraren.wallpaperplayer.media.MediaProgramPlayerPool;
import com.ixraren.wallpaperplayer.media.MediaTaskPlayer;
import com.ixraren.wallpaperplayer.widget.WallpaperVideoView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The partner SDK's wallpaper player screen, started with a pptv:// url: it loads the program's EPG
 * detail and play document from a local server, plays the stream they name and lays its video view
 * out at the small position; leaving it stores the play, with its program, in the play history.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPlayerActivityTest {
    private HttpServer server;
    private String host;
    private final List<ShadowMediaPlayer> mediaPlayers = new CopyOnWriteArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "127.0.0.1:" + server.getAddress().getPort();
        PptvTestServer.servePrograms(server, host, 60, RuntimeEnvironment.getApplication());
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Utility.setContext(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
                mediaPlayers.add(shadow);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String played() {
        for (ShadowMediaPlayer shadow : mediaPlayers) {
            if (shadow.getDataSource() != null) {
                return shadow.getDataSource().toString();
            }
        }
        return null;
    }

    private boolean playing() {
        for (ShadowMediaPlayer shadow : mediaPlayers) {
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    /** Opens the screen on pptv:///vid/100 and plays until the media player has started. */
    private ActivityController<WallpaperPlayerActivity> play() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperPlayerActivity.class)
                .putExtra(WallpaperPlayerActivity.INTENT_URL, "pptv:///vid/100");
        ActivityController<WallpaperPlayerActivity> controller = Robolectric.buildActivity(WallpaperPlayerActivity.class, intent).setup();
        WallpaperVideoView video = (WallpaperVideoView) controller.get().findViewById(R.id.view_video);
        // the device gives the shown video view its surface
        SurfaceView surface = (SurfaceView) video.getSurfaceView().getChildAt(0);
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        for (int i = 0; i < 300 && !playing(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return controller;
    }

    /** The play document's server and file. */
    private String playUrl() {
        return "http://" + host + "/media/show100.mp4?ft=1&chunked=true";
    }

    @Test
    public void pptvProgramPlaysInTheLaidOutVideoViewAndIsKeptInTheHistory() throws Exception {
        ActivityController<WallpaperPlayerActivity> controller = play();
        assertEquals(DataSource.toDataSource(playUrl()).toString(), played());
        assertTrue(playing());
        // the first layout pass put the video view at its small position
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) controller.get().findViewById(R.id.view_video).getLayoutParams();
        assertEquals(100, params.leftMargin);
        assertEquals(100, params.topMargin);

        // leaving the screen stores the play with its package, the program's extras included
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        PlayHistory[] histories = WallpaperPlayerManagerService.getInstance().getHistories("pptv:///vid/100", 0, -1, -1);
        assertEquals(1, histories.length);
        assertEquals("Test Show", histories[0].mPackage.getTitle());
        assertEquals("100", histories[0].mPackage.getProgram(0).getExtra().getString("vid"));
    }

    @Test
    public void aSeekBackGivesTheFirstTimerAfterTheNewPosition() throws Exception {
        // a program with time events at 20 s and 55 s, played to 30 s and then sought back to 5 s
        Class<?> playInfo = Class.forName("com.ixraren.wallpaperplayer.media.MediaPlayInfo");
        Constructor<?> constructor = playInfo.getDeclaredConstructor(MediaTaskPlayer.class, PlayInfo.class,
                MediaProgramPlayerPool.Display.class);
        constructor.setAccessible(true);
        Object play = constructor.newInstance(null, null, null);
        Method addTimer = playInfo.getDeclaredMethod("addTimer", int.class);
        addTimer.setAccessible(true);
        addTimer.invoke(play, 20000);
        addTimer.invoke(play, 55000);
        Method setTime = playInfo.getDeclaredMethod("setTime", int.class);
        setTime.setAccessible(true);
        setTime.invoke(play, 30000);
        Method onTime = playInfo.getDeclaredMethod("onTime", int.class, int.class);
        onTime.setAccessible(true);

        // the player is woken next at 20 s, so that time event is played over again
        assertEquals(20000, onTime.invoke(play, 2, 5000));
    }

    @Test
    public void aDataStatusUpdateReachesTheListenersOutsideThePlayersLock() throws Exception {
        TaskPlayer player = new TaskPlayer(new IPlayTask.Stub() {
            public String getUrl() {
                return "pptv:///vid/100";
            }

            public PlayPackage getBasePackage() {
                return new PlayPackage();
            }

            public PlayPackage getPackage() {
                return null;
            }

            public PlayProgram getProgram(int index, PlayInfo info) {
                return null;
            }

            public boolean cancel(int index) {
                return false;
            }

            public void onStatusChange(PlayStatus status) {
            }

            public PlayStatus.DataStatus getDataStatus(int index) {
                return new PlayStatus.DataStatus();
            }
        });
        PlayInfo info = new PlayInfo();
        Field current = TaskPlayer.class.getDeclaredField("mInfo");
        current.setAccessible(true);
        current.set(player, info);
        Method getLock = TaskPlayer.class.getDeclaredMethod("getLock");
        getLock.setAccessible(true);
        final Object lock = getLock.invoke(player);
        final List<Boolean> locked = new ArrayList<Boolean>();
        player.addTaskStateChangeListener(new TaskPlayer.PlayListener() {
            public void onPlaySwitched(PlayInfo oldInfo, PlayInfo newInfo) {
            }

            public void onEvent(int what, int extra) {
            }

            public void onStatusChange(PlayStatus status) {
                locked.add(Thread.holdsLock(lock));
            }

            public void onSpotTask(TaskPlayer oldPlayer, TaskPlayer newPlayer) {
            }

            public void onPackageReady(PlayPackage pack) {
            }
        });

        // the worker thread brings the data status of the program being played
        Method updateDataStatus = TaskPlayer.class.getDeclaredMethod("updateDataStatus", PlayInfo.class);
        updateDataStatus.setAccessible(true);
        updateDataStatus.invoke(player, info);

        assertEquals(Arrays.asList(false), locked);
    }
}
