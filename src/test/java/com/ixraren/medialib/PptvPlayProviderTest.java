package com.ixraren.medialib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixraren.epg.utils.UriUtils;
import com.ixraren.medialib.service.bip.BIPManager;
import com.ixraren.player.BasePlayer;
import com.ixraren.player.IPlayTask;
import com.ixraren.player.ITaskPlayer;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayURL;
import com.ixraren.player.property.PropertyManager;
import com.ixraren.player.provider.PlayProvider;
import com.ixraren.player.provider.PlayProviderFactory;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A pptv:// program plays from a local EPG/play server: the detail (detail.api) and the play
 * document (boxplay.api) come from the server, and the program's play URL is built from them.
 */
@RunWith(RobolectricTestRunner.class)
public class PptvPlayProviderTest {
    private HttpServer server;
    private String host;
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    private void serve(String path, final String body) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().toString());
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
    public void pptvProgramGetsPlayUrlFromPlayServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BIPManager.getInstance(context).enableBip(false).enableQos(false);
        // as the player starts (WallpaperPlayerManager): the property registry, then the plug-ins
        PropertyManager.getInstance(context);
        new Plugin().init(context);
        BasePlayer player = new BasePlayer(context) {
            @Override
            protected ITaskPlayer play(IPlayTask task) {
                return null;
            }

            @Override
            protected boolean remove(IPlayTask task) {
                return false;
            }
        };

        String url = "pptv:///vid/100";
        PlayProvider provider = PlayProviderFactory.getByUrl(url).createWithConfig(player, url);
        assertTrue(provider instanceof PptvPlayProvider);

        PlayPackage pkg = provider.getPackage();
        assertEquals(1, pkg.getProgramCount());
        assertEquals("Test Show", pkg.getTitle());

        // the task player asks for the program on a worker thread (no looper), which updates it
        final PlayProvider p = provider;
        final PlayProgram[] got = new PlayProgram[1];
        Thread worker = new Thread() {
            @Override
            public void run() {
                got[0] = p.getProgram(0, new PlayInfo());
            }
        };
        worker.start();
        worker.join(20000);
        PlayProgram program = got[0];
        PlayURL[] urls = program.getProp(PlayProgram.PROP_PLAY_URLS);
        assertNotNull(urls);
        assertEquals(1, urls.length);
        assertEquals("http://" + host + "/media/show100.mp4?ft=1&chunked=true", urls[0].getUrl());
        assertEquals(PlayPackage.Quality.SD, urls[0].getProp(PlayURL.PROP_QUALITY));

        assertTrue(requests.get(0), requests.get(0).startsWith("/detail.api?") && requests.get(0).contains("vid=100"));
        assertTrue(requests.get(1), requests.get(1).startsWith("/boxplay.api?") && requests.get(1).contains("id=100"));
    }
}
