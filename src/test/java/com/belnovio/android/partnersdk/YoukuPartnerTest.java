package com.belnovio.android.partnersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youku.player.base.api.URLContainer;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.Site;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A type-5 source played the way the host plays it: the host's YoukuPartner has PartnerPluginManager
 * create this plug-in's YoukuPartner from partnersdk.jar, whose player asks the video-info server (a
 * local one) for the Youku video id and plays its stream in the Youku SDK player.
 */
@RunWith(RobolectricTestRunner.class)
public class YoukuPartnerTest {
    private HttpServer server;
    private String streamUrl;
    private volatile String upsQuery;
    private volatile String upsBody;
    private final List<Integer> events = new ArrayList<Integer>();
    private final List<String> played = new ArrayList<String>();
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
        URLContainer.CUST_SET_DOMAIN_LIST_VALID = 1;
        URLContainer.CUST_YOUKU_OTT_PLAY_DOMAIN = base;
        URLContainer.CUST_YOUKU_OTT_TV_DOMAIN = base;
        URLContainer.CUST_YOUKU_OTT_LAYOUT_DOMAIN = base;
        URLContainer.CUST_YOUKU_OTT_STATIS_DOMAIN = base;
        URLContainer.CUST_YOUKU_OTT_STORE_STATIS_DOMAIN = base;
        URLContainer.CUST_YOUKU_OTT_AD_SDKCONFIG_URL = base;
        Context context = RuntimeEnvironment.getApplication();
        Utility.setContext(context);
        AppContext.init(context, new PlayDataParams(context, Site.YOUKU, "30", "test"));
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
                RuntimeEnvironment.getApplication(), source, 0, new OnPlayerEventListener() {
                    @Override
                    public void onCreatePlayView(View view) {
                        playView = view;
                    }

                    @Override
                    public void onCreateSurfaceView(SurfaceView surfaceView) {
                    }

                    @Override
                    public void onPlayerPlay(BasePlayer player, String url) {
                        played.add(url);
                    }

                    @Override
                    public void onPlayerPause() {
                    }

                    @Override
                    public void onPlayerClose() {
                    }

                    @Override
                    public void onPlayerError(int errorCode) {
                    }

                    @Override
                    public void onSetVideoAspect(BasePlayer player) {
                    }
                });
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
    public void typeFiveSourcePlaysTheYoukuStreamOfItsVideoId() throws Exception {
        upsBody = "{\"data\":{\"ups\":{\"psid\":\"s1\"},"
                + "\"video\":{\"encodeid\":\"XMPLAY\",\"title\":\"Test\",\"seconds\":120.5,\"id\":7},"
                + "\"stream\":[{\"stream_type\":\"mp4hd2\",\"m3u8_url\":\"" + streamUrl + "\"}]}}";
        final BasePlayer player = createPlayer("XMPLAY");
        assertNotNull(player);
        assertEquals(5, player.GetPlayerType());

        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return events.contains(317);
            }
        });
        assertTrue(upsQuery, upsQuery.startsWith("vid=XMPLAY&"));
        assertTrue(events.toString(), events.contains(315));
        assertTrue(events.toString(), events.contains(317));
        assertEquals(1, played.size());
        assertEquals(120500, player.GetDuration());
        assertEquals(VideoDefinition.VideoDefinition_HD2,
                com.jalronor.android.partner.YoukuPartner.getInstance().getCurrentVideoDefinition(player));

        player.Close();
        assertTrue(events.contains(301));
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
