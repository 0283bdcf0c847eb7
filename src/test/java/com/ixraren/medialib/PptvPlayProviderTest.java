package com.ixraren.medialib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixraren.epg.utils.UriUtils;
import com.ixraren.medialib.service.bip.BIPManager;
import com.ixraren.player.WallpaperPlayer;
import com.ixraren.player.WallpaperPlayerManager;
import com.ixraren.player.core.PlayException;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayURL;
import com.ixraren.player.core.RemoteException;
import com.ixraren.player.provider.PlayProvider;
import com.ixraren.player.provider.PlayProviderFactory;
import com.ixraren.wallpaperplayer.WallpaperPlayerManagerService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The PPTV provider builds a program's play URLs from the play document of the play server: one
 * URL per known ft, with that ft's quality and server; a failing play server fails the program.
 */
@RunWith(RobolectricTestRunner.class)
public class PptvPlayProviderTest {
    private HttpServer server;
    private String host;
    private int boxplayStatus = 200;
    private String boxplay;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean detail = exchange.getRequestURI().getPath().equals("/detail.api");
                String body = detail ? "<v><vid>100</vid><title>Test Show</title><type>1</type><vt>3</vt><video_list>"
                        + "<playlink2 id=\"100\" title=\"Test Show\" sloturl=\"\" date=\"\" createTime=\"\"/></video_list></v>" : boxplay;
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(detail ? 200 : boxplayStatus, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
        UriUtils.EpgHost = "http://" + host + "/";
        UriUtils.PlayHost = "http://" + host + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String item(int ft, String rid) {
        return "<item bitrate=\"800\" ft=\"" + ft + "\" rid=\"" + rid + "\" width=\"1280\" height=\"720\" vip=\"0\"/>";
    }

    private static String dt(int ft, String sh) {
        return "<dt ft=\"" + ft + "\"><sh>" + sh + "</sh><st>Mon, 14 Dec 2026 10:00:00 GMT</st><bwt>0</bwt></dt>";
    }

    /** Loads pptv:///vid/100 the way the task player does: package, then program 0 off the UI thread. */
    private Object[] loadProgram() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        BIPManager.getInstance(context).enableBip(false).enableQos(false);
        WallpaperPlayerManager.getInstance(context, WallpaperPlayerManagerService.getInstance(context, false));
        new Plugin().init(context);
        String url = "pptv:///vid/100";
        final PlayProvider provider = PlayProviderFactory.getByUrl(url).createWithConfig(new WallpaperPlayer(context), url);
        PlayPackage pkg = provider.getPackage();
        assertEquals(1, pkg.getProgramCount());
        final Object[] result = new Object[2];
        Thread worker = new Thread() {
            @Override
            public void run() {
                try {
                    result[0] = provider.getProgram(0, new PlayInfo());
                } catch (RuntimeException e) {
                    result[1] = e;
                }
            }
        };
        worker.start();
        worker.join(20000);
        return result;
    }

    @Test
    public void playUrlsFollowTheFtsOfThePlayDocument() throws Exception {
        boxplay = "<root><channel id=\"100\" dur=\"60\" vt=\"3\" nm=\"Test Show\" pno=\"\" fdn=\"0\" fd=\"0\"><file cur=\"0\">"
                + item(0, "low.mp4") + item(7, "odd.mp4") + item(2, "high.mp4") + "</file></channel>"
                + dt(0, host + "/a") + dt(2, host + "/b") + "</root>";
        Object[] result = loadProgram();
        PlayURL[] urls = ((PlayProgram) result[0]).getProp(PlayProgram.PROP_PLAY_URLS);
        // ft 7 is no known quality, so it gets no URL
        assertEquals(2, urls.length);
        assertEquals("http://" + host + "/a/low.mp4?ft=0&chunked=true", urls[0].getUrl());
        assertEquals(PlayPackage.Quality.SMOOTH, urls[0].getProp(PlayURL.PROP_QUALITY));
        assertEquals("http://" + host + "/b/high.mp4?ft=2&chunked=true", urls[1].getUrl());
        assertEquals(PlayPackage.Quality.HD, urls[1].getProp(PlayURL.PROP_QUALITY));
    }

    @Test
    public void failingPlayServerFailsTheProgram() throws Exception {
        boxplayStatus = 500;
        boxplay = "busy";
        Object[] result = loadProgram();
        assertNull(result[0]);
        PlayException e = (PlayException) ((RemoteException) result[1]).orig();
        assertEquals("http", e.clazz());
        assertEquals(500, e.extra());
    }
}
