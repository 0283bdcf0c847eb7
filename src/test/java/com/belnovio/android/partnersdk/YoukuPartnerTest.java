package com.belnovio.android.partnersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.youku.player.YoukuTestDomains;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.PlayerStatus;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.view.player.PlayerEventListener;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;
import com.jalronor.android.view.player.PlayerView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A type-5 source played the way the player screen plays it: PlayerManager hands it to the host's
 * YoukuPartner, which has PartnerPluginManager create this plug-in's YoukuPartner from
 * partnersdk.jar; its player asks the video-info server (a local one) for the Youku video id and
 * plays its stream in the Youku SDK player.
 */
@RunWith(RobolectricTestRunner.class)
public class YoukuPartnerTest {
    /** The player screen's controller, as PlayerController is for PlayerActivity. */
    private static final class Host implements PlayerHost, PlayerEventListener {
        final List<PlayerStatus> statuses = new CopyOnWriteArrayList<PlayerStatus>();
        final List<Integer> messages = new CopyOnWriteArrayList<Integer>();

        @Override public void onMediaEnd() {}
        @Override public boolean isSupportBrightness() { return false; }
        @Override public void onStatusUpdated(PlayerStatus status, String text) {}
        @Override public void onStatusChanged(PlayerStatus status) { statuses.add(status); }
        @Override public void onStatusError(PlayerStatus status, String error) {}
        @Override public boolean isReady() { return false; }
        @Override public boolean isLoading() { return false; }
        @Override public boolean isPlaying() { return false; }
        @Override public int getCurrentPosition() { return 0; }
        @Override public void setProgress(int progress) {}
        @Override public PlayerStatus getStatus() { return PlayerStatus.None; }
        @Override public void setPlayItem(PlayItem item) {}
        @Override public void setFullScreen(boolean fullScreen) {}
        @Override public void release() {}
        @Override public void handleMessage(Message message) { messages.add(message.arg1); }
    }

    private HttpServer server;
    private String streamUrl;
    private volatile String upsQuery;
    private volatile String upsBody;
    private final List<Integer> events = new CopyOnWriteArrayList<Integer>();
    private View playView;

    private final MRObserver playEvents = new MRObserver() {
        @Override
        public void notify(String name, Object observable, Object info) {
            events.add(((Message) info).arg1);
        }
    };

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean ups = exchange.getRequestURI().getPath().equals("/ups/get.json");
                if (ups) {
                    upsQuery = exchange.getRequestURI().getQuery();
                }
                byte[] body = ups && upsBody != null ? upsBody.getBytes("UTF-8") : new byte[0];
                exchange.sendResponseHeaders(ups ? 200 : 404, body.length > 0 ? body.length : -1);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        streamUrl = base + "stream/hd2.m3u8";
        Context context = RuntimeEnvironment.getApplication();
        Utility.setContext(context);
        YoukuTestDomains.pointAt(base, context);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl), new ShadowMediaPlayer.MediaInfo(120500, 0));
        ObserverManager.getInstance().addObserver("notify_playevent", playEvents);
    }

    @After
    public void tearDown() {
        ObserverManager.getInstance().removeObserver(playEvents);
        server.stop(0);
    }

    private BasePlayer createPlayer(String vid) {
        BasePlaySource source = new BasePlaySource();
        source.url = "http://v.example/" + vid;
        source.putExtraInfo("playerType", "5");
        source.putExtraInfo("vid", vid);
        return com.jalronor.android.partner.YoukuPartner.getInstance().createPlayer(
                RuntimeEnvironment.getApplication(), source, 0, null);
    }

    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; the shown video view gets its surface. */
    private void waitFor(Condition condition) throws InterruptedException {
        SurfaceView created = null;
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            SurfaceView surface = playView != null ? findSurface(playView) : null;
            if (surface != null && surface != created && surface.getClass().getSimpleName().equals("SystemVideoView")) {
                // the device creates the surface of the video view the player shows
                created = surface;
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                        Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(surface.getHolder());
                }
            }
        }
    }

    private interface Condition {
        boolean holds();
    }

    @Test
    public void typeFiveSourcePlaysTheYoukuStreamOfItsVideoIdAndTellsTheHost() throws Exception {
        upsBody = "{\"data\":{\"ups\":{\"psid\":\"s1\"},"
                + "\"video\":{\"encodeid\":\"XMPLAY\",\"title\":\"Test\",\"seconds\":120.5,\"id\":7},"
                + "\"stream\":[{\"stream_type\":\"mp4hd2\",\"m3u8_url\":\"" + streamUrl + "\"}]}}";
        // a TV on Wi-Fi: the player refuses URL items on a mobile network
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView playerView = new PlayerView(activity);
        activity.setContentView(playerView);
        playView = playerView;
        final Host host = new Host();
        PlayerManager manager = new PlayerManager(activity, host, playerView);
        PlayItem item = new PlayItem();
        item.playItemType = PlayItem.PlayItemType.Http;
        item.playerType = 5;
        PlaySource source = new PlaySource("http://v.example/XMPLAY");
        source.putExtraInfo("vid", "XMPLAY");
        item.addSource(source);
        item.setSourceIndex(0);
        manager.open(item, host);
        // the player screen starts playing when it starts
        manager.onActivityRestart(activity);

        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return host.messages.contains(317);
            }
        });
        assertTrue(upsQuery, upsQuery.startsWith("vid=XMPLAY&"));
        assertEquals(5, manager.getPlayerType());
        assertTrue(host.statuses.toString(), host.statuses.contains(PlayerStatus.Ready));
        assertTrue(host.messages.toString(), host.messages.contains(317));
        assertEquals(120500, manager.getDuration());
        assertEquals(VideoDefinition.VideoDefinition_HD2,
                com.jalronor.android.partner.YoukuPartner.getInstance().getCurrentVideoDefinition(manager.getPlayer()));

        manager.release();
        assertTrue(host.statuses.toString(), host.statuses.contains(PlayerStatus.Closed));
    }

    @Test
    public void refusedVideoIsAPlayErrorAndNeverStarts() throws Exception {
        upsBody = "{\"data\":{\"error\":{\"code\":-100,\"note\":\"not allowed\"}}}";
        BasePlayer player = createPlayer("XMREFUSED");

        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return events.contains(305);
            }
        });
        assertTrue(events.toString(), events.contains(305));
        assertTrue(events.toString(), !events.contains(317));
        assertNull(com.jalronor.android.partner.YoukuPartner.getInstance().getVideoDefinitions(player));
        player.Close();
    }
}
