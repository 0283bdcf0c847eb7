package com.belnovio.android.partnersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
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
import com.ixraren.medialib.PptvTestServer;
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
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A type-7 source played the way the host plays it: at the app's start the host's PptvPartner has
 * PartnerPluginManager create this plug-in's PptvPartner from partnersdk.jar and set up the PPTV SDK;
 * its player asks the OTT player to play the source's vid, which loads the program's EPG detail and
 * play document from a local server and plays the stream they name in MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class PptvPartnerTest {
    private HttpServer server;
    private String host;
    private final List<Integer> events = new CopyOnWriteArrayList<Integer>();
    private final List<ShadowMediaPlayer> mediaPlayers = new CopyOnWriteArrayList<ShadowMediaPlayer>();
    private View playView;
    private BasePlayer player;
    private volatile int epgStatus = 200;
    private volatile String loadError;
    private boolean closeAtOnce;

    private final MRObserver playEvents = new MRObserver() {
        @Override
        public void notify(String name, Object observable, Object info) {
            Message msg = (Message) info;
            if (msg.arg1 == 305) {
                loadError = ((String[]) msg.obj)[0];
            }
            events.add(msg.arg1);
        }
    };

    private void serve(final String path, final String body) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // the OTT player asks for the EPG detail as json, the play provider as xml
                String query = exchange.getRequestURI().getQuery();
                boolean epg = path.equals("/detail.api") && query != null && query.contains("format=json");
                String text = epg
                        ? "{\"v\":{\"vid\":\"100\",\"title\":\"Test Show\",\"type\":\"1\",\"vt\":\"3\",\"catalog\":\"film\","
                        + "\"video_list\":{\"playlink2\":{\"_attributes\":{\"id\":\"100\",\"title\":\"Test Show\"}}}}}"
                        : body;
                byte[] bytes = text.getBytes("UTF-8");
                exchange.sendResponseHeaders(epg ? epgStatus : 200, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
    }

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "127.0.0.1:" + server.getAddress().getPort();
        serve("/detail.api", "<v><vid>100</vid><title>Test Show</title><type>1</type><vt>3</vt>"
                + "<video_list><playlink2 id=\"100\" title=\"Test Show\" sloturl=\"\" date=\"\" createTime=\"\"/>"
                + "</video_list></v>");
        serve("/boxplay.api", "<root><channel id=\"100\" dur=\"60\" vt=\"3\" nm=\"Test Show\" pno=\"\" fdn=\"0\" fd=\"0\">"
                + "<file cur=\"1\"><item bitrate=\"800\" ft=\"1\" rid=\"show100.mp4\" width=\"1280\" height=\"720\" vip=\"0\"/></file>"
                + "</channel><dt ft=\"1\"><sh>" + host + "/media</sh><st>Mon, 14 Dec 2026 10:00:00 GMT</st>"
                + "<bwt>0</bwt><key>k1</key></dt></root>");
        serve("/", "");
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        Utility.setContext(app);
        PptvTestServer.pointAt(host, app);
        ObserverManager.getInstance().addObserver("notify_playevent", playEvents);
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
                mediaPlayers.add(shadow);
            }
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        if (player != null) {
            // the host leaves the player screen: the play stops and gives its media player back
            com.jalronor.android.partner.PptvPartner.getInstance().pausePlayer(player);
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        }
        ObserverManager.getInstance().removeObserver(playEvents);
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

    /** Plays vid 100 as the host plays a type-7 source, until the event comes or 15 s pass. */
    private void playUntil(int event) throws InterruptedException {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the app's start (JalroNorApp) has set up the PPTV SDK: the OTT player and its pptv:// provider
        com.jalronor.android.partner.PptvPartner partner = com.jalronor.android.partner.PptvPartner.getInstance();

        BasePlaySource source = new BasePlaySource();
        source.url = "pptv://100";
        source.putExtraInfo("playerType", "7");
        source.putExtraInfo("vid", "100");
        player = partner.createPlayer(activity, source, 0, new OnPlayerEventListener() {
            @Override
            public void onCreatePlayView(View view) {
                // the host shows the play view in its player screen
                playView = view;
                activity.setContentView(view);
            }

            @Override
            public void onCreateSurfaceView(SurfaceView surfaceView) {
            }

            @Override
            public void onPlayerPlay(BasePlayer player, String url) {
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
        if (closeAtOnce) {
            // the host leaves the player screen before the player's deferred setup has run
            player.Close();
        }
        boolean surfaceCreated = false;
        for (int i = 0; i < 300 && !events.contains(event); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            SurfaceView surface = playView != null ? findSurface(playView) : null;
            if (surface != null && !surfaceCreated) {
                // the device gives the shown video view its surface
                surfaceCreated = true;
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                        Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(surface.getHolder());
                }
            }
        }
    }

    @Test
    public void typeSevenSourcePlaysThePptvStreamOfItsVid() throws Exception {
        // the play document's server and file, with the play parameters the OTT player completed
        String playUrl = "http://" + host + "/media/show100.mp4?ft=1&chunked=true"
                + "&userType=0&type=tv.sdk&platform=ATV&appid=sdk.atv.150138&appplt=atv";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        playUntil(317);
        assertNotNull(player);
        assertEquals(7, player.GetPlayerType());
        assertNotNull(playView);
        assertEquals(DataSource.toDataSource(playUrl).toString(), played());
        // 315: play asked for, 317: the stream started
        assertTrue(events.toString(), events.contains(315));
        assertTrue(events.toString(), events.contains(317));
    }

    @Test
    public void playerClosedWithinItsFirstSecondPlaysNothing() throws Exception {
        closeAtOnce = true;
        playUntil(301);
        // the setup's second passes
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertNull(played());
        assertTrue(events.toString(), !events.contains(315));
    }

    @Test
    public void playFromTheStartIsNotMovedPastTheFirstSeconds() throws Exception {
        String playUrl = "http://" + host + "/media/show100.mp4?ft=1&chunked=true"
                + "&userType=0&type=tv.sdk&platform=ATV&appid=sdk.atv.150138&appplt=atv";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the source is played from its start (start position 0)
        playUntil(317);
        // the OTT player reports the play's progress once a second
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // the player reports where the play is: still within its first seconds
        assertTrue(events.toString(), events.contains(317));
        assertTrue("position " + player.GetPos(), player.GetPos() < 5000);
    }

    @Test
    public void choosingAnotherDefinitionSwitchesThePlayToIt() throws Exception {
        String playUrl = "http://" + host + "/media/show100.mp4?ft=1&chunked=true"
                + "&userType=0&type=tv.sdk&platform=ATV&appid=sdk.atv.150138&appplt=atv";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the program is offered in SD (ft 0) and HD (ft 1)
        server.removeContext("/boxplay.api");
        serve("/boxplay.api", "<root><channel id=\"100\" dur=\"60\" vt=\"3\" nm=\"Test Show\" pno=\"\" fdn=\"0\" fd=\"0\">"
                + "<file cur=\"1\"><item bitrate=\"400\" ft=\"0\" rid=\"show100.mp4\" width=\"640\" height=\"360\" vip=\"0\"/>"
                + "<item bitrate=\"800\" ft=\"1\" rid=\"show100.mp4\" width=\"1280\" height=\"720\" vip=\"0\"/></file>"
                + "</channel><dt ft=\"0\"><sh>" + host + "/media</sh><st>Mon, 14 Dec 2026 10:00:00 GMT</st><bwt>0</bwt><key>k0</key></dt>"
                + "<dt ft=\"1\"><sh>" + host + "/media</sh><st>Mon, 14 Dec 2026 10:00:00 GMT</st><bwt>0</bwt><key>k1</key></dt></root>");
        playUntil(317);
        com.jalronor.android.partner.PptvPartner partner = com.jalronor.android.partner.PptvPartner.getInstance();
        assertEquals(VideoDefinition.VideoDefinition_HD, partner.getCurrentVideoDefinition(player));
        // the user picks SD in the host's definition menu
        partner.changeDefinition(player, VideoDefinition.VideoDefinition_SD);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(VideoDefinition.VideoDefinition_SD, partner.getCurrentVideoDefinition(player));
    }

    @Test
    public void failingEpgServerIsALoadErrorAndNothingPlays() throws Exception {
        epgStatus = 500;
        playUntil(305);
        assertEquals("LoadError", loadError);
        assertNull(played());
        assertTrue(events.toString(), !events.contains(317));
    }
}
