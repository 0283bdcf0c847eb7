package com.ixraren.wallpaperplayer.widget.videoview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import com.ixraren.epg.utils.UriUtils;
import com.ixraren.medialib.Plugin;
import com.ixraren.medialib.service.bip.BIPManager;
import com.ixraren.player.WallpaperPlayerManager;
import com.ixraren.wallpaperplayer.WallpaperPlayerManagerService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-process player of a video view plays a pptv:// program: its play URL, built from the
 * detail and play documents of a local EPG/play server, goes to android.media.MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class InLaiedVideoViewTest {
    private HttpServer server;
    private String host;

    private void serve(String path, final String body) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
    }

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "127.0.0.1:" + server.getAddress().getPort();
        serve("/detail.api", "<v><vid>100</vid><title>Test Show</title><type>1</type><vt>3</vt>"
                + "<video_list><playlink2 id=\"100\" title=\"Test Show\" sloturl=\"\" date=\"\" createTime=\"\"/>"
                + "</video_list></v>");
        serve("/boxplay.api", "<root><channel id=\"100\" dur=\"60\" vt=\"3\" nm=\"Test Show\" pno=\"\" fdn=\"0\" fd=\"0\">"
                + "<file cur=\"1\"><item bitrate=\"800\" ft=\"1\" rid=\"show100.mp4\" width=\"1280\" height=\"720\" vip=\"0\"/></file>"
                + "</channel><dt ft=\"1\"><sh>" + host + "/media</sh><st>Mon, 14 Dec 2026 10:00:00 GMT</st>"
                + "<bwt>0</bwt><key>k1</key></dt></root>");
        server.start();
        UriUtils.EpgHost = "http://" + host + "/";
        UriUtils.PlayHost = "http://" + host + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void pptvProgramPlaysThroughMediaPlayer() throws Exception {
        final String playUrl = "http://" + host + "/media/show100.mp4?ft=1&chunked=true";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<ShadowMediaPlayer> created = new CopyOnWriteArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, final ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
                created.add(shadow);
            }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        BIPManager.getInstance(app).enableBip(false).enableQos(false);
        // as the OTT player starts the player (OTTPlayerManager.initPlayer)
        InLaiedVideoView.initPlayerManager(app);
        WallpaperPlayerManager.getInstance(app, WallpaperPlayerManagerService.getInstance(app, false));
        new Plugin().init(app);

        InLaiedVideoView view = new InLaiedVideoView(activity);
        activity.setContentView(view);
        view.getPlayInlayer().play("pptv:///vid/100");

        String played = null;
        int i = 0;
        for (; i < 200 && played == null; i++) {
            ShadowLooper.idleMainLooper();
            for (ShadowMediaPlayer shadow : created) {
                if (shadow.getDataSource() != null) {
                    played = shadow.getDataSource().toString();
                }
            }
            Thread.sleep(50);
        }
        assertEquals(DataSource.toDataSource(playUrl).toString(), played);
    }
}
