package com.youku.player.manager.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youku.player.YoukuTestDomains;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.PlayEvent;
import com.youku.player.manager.PlayInfo;
import com.youku.player.manager.VideoSourceType;
import com.youku.player.manager.datasource.DataSource.LoadingStateListener.BizzType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * The player's play request: a Youku video id in the data source becomes a UPS play info request
 * to the play domain (a local server here), and its answer the PlayInfo the player plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataSourceTest {
    private HttpServer server;
    private volatile String upsQuery;
    private volatile String upsBody;
    private volatile int upsStatus = 200;

    private PlayInfo playInfo;
    private BizzType completed;
    private int failedType;
    private String failedCode;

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
                exchange.sendResponseHeaders(ups ? upsStatus : 404, body.length > 0 ? body.length : -1);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        YoukuTestDomains.pointAt(base, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private PlayerDataSource requestVideo(String vid) throws InterruptedException {
        PlayerDataSource source = new PlayerDataSource(RuntimeEnvironment.getApplication());
        source.setPlayerCallback(new DataSource.CallBack() {
            @Override
            public void onStart(PlayItem playItem, int playFlow) {
            }

            @Override
            public void onPlayInfo(PlayInfo info) {
                playInfo = info;
            }

            @Override
            public void onPadAdvert() {
            }
        });
        source.setOnLoadingstateListener(new DataSource.LoadingStateListener() {
            @Override
            public void onStartLoading(BizzType type) {
            }

            @Override
            public void onLoadingComplete(BizzType type, Object response) {
                completed = type;
            }

            @Override
            public void onLoadingFailed(BizzType type, int code, String errorCode, String errorMsg, Object response) {
                failedType = code;
                failedCode = errorCode;
            }

            @Override
            public void notifyNextPreviousState(boolean hasNext, boolean hasPrevious) {
            }
        });
        source.setDataSource(new PlayItemBuilder(vid));
        source.request(DataSource.REQUEST_TYPE_CURRENT, null);
        for (int i = 0; i < 200 && completed == null && failedType == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return source;
    }

    @Test
    public void videoIdBecomesUpsRequestAndPlayInfo() throws Exception {
        upsBody = "{\"data\":{\"ups\":{\"psid\":\"s1\"},"
                + "\"video\":{\"encodeid\":\"XMTEST\",\"title\":\"Test\",\"seconds\":120.5,\"id\":7},"
                + "\"dvd\":{\"head\":\"5000\",\"tail\":\"110000\"},"
                + "\"stream\":[{\"stream_type\":\"3gphd\",\"m3u8_url\":\"http://127.0.0.1/low.m3u8\"},"
                + "{\"stream_type\":\"mp4hd2\",\"m3u8_url\":\"http://127.0.0.1/hd2.m3u8\"}]}}";
        requestVideo("XMTEST");

        assertEquals(BizzType.PLAYINFO, completed);
        assertTrue(upsQuery, upsQuery.startsWith("vid=XMTEST&"));
        assertTrue(upsQuery, upsQuery.contains("&ckey=ckey&"));
        assertNotNull(playInfo);
        assertEquals("XMTEST", playInfo.getString("vid"));
        assertEquals("Test", playInfo.title);
        assertEquals(5, playInfo.headerTime);
        assertEquals(110, playInfo.tailTime);
        assertEquals(120500, playInfo.duration);
        assertEquals("http://127.0.0.1/hd2.m3u8", playInfo.getUrl(PlayEvent.PE_QUALITY_HD2));
        // A definition the video lacks falls back to the best one below it.
        assertEquals("http://127.0.0.1/hd2.m3u8", playInfo.getUrl(PlayEvent.PE_QUALITY_1080P));
        assertEquals("http://127.0.0.1/low.m3u8", playInfo.getUrl(PlayEvent.PE_QUALITY_HIGH));
    }

    @Test
    public void refusedVideoFailsWithItsPlayCode() throws Exception {
        upsBody = "{\"data\":{\"error\":{\"code\":-100,\"note\":\"not allowed\"}}}";
        requestVideo("XMREFUSED");

        assertEquals(DataSource.LoadingStateListener.ERROR_PLAYINFO_PLAY_CODE, failedType);
        assertEquals("-100", failedCode);
        assertNull(completed);
        assertTrue(playInfo.hasError());
        assertEquals("not allowed", playInfo.errorDesc);
    }

    @Test
    public void serverErrorIsReportedWithItsHttpCode() throws Exception {
        upsStatus = 500;
        requestVideo("XMDOWN");

        assertEquals(DataSource.LoadingStateListener.ERROR_SERVER_FAIL, failedType);
        assertEquals("500", failedCode);
        assertNull(playInfo);
    }

    @Test
    public void indexRequestPlaysTheChosenUriItem() throws Exception {
        PlayerDataSource source = new PlayerDataSource(RuntimeEnvironment.getApplication());
        source.setPlayerCallback(new DataSource.CallBack() {
            @Override
            public void onStart(PlayItem playItem, int playFlow) {
            }

            @Override
            public void onPlayInfo(PlayInfo info) {
                playInfo = info;
            }

            @Override
            public void onPadAdvert() {
            }
        });
        ArrayList<PlayItemBuilder> list = new ArrayList<PlayItemBuilder>();
        list.add(new PlayItemBuilder("http://127.0.0.1/first.m3u8", false, VideoSourceType.VIDEO_TYPE_NET));
        list.add(new PlayItemBuilder("http://127.0.0.1/second.m3u8", false, VideoSourceType.VIDEO_TYPE_NET));
        source.setDataSource(list, 0);
        // The first item is loaded (and becomes the current one) before another is chosen.
        source.request(DataSource.REQUEST_TYPE_CURRENT, null);
        for (int i = 0; i < 200 && (playInfo == null || source.isLoadingPlayinfo.get()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("http://127.0.0.1/first.m3u8", playInfo.getUrl(PlayEvent.PE_QUALITY_UNDEFINED));
        playInfo = null;

        Bundle bundle = new Bundle();
        bundle.putInt("index", 1);
        source.request(DataSource.REQUEST_TYPE_INDEX, bundle);
        for (int i = 0; i < 200 && playInfo == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertNotNull(playInfo);
        assertEquals("http://127.0.0.1/second.m3u8", playInfo.getUrl(PlayEvent.PE_QUALITY_UNDEFINED));
    }
}
