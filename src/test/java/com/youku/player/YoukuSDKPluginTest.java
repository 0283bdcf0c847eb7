package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;
import com.jalronor.android.partner.yk.YKService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youku.player.base.utils.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * YKService's play broadcast, the way the app drives the Youku SDK plug-in: the service has
 * PluginManager2 fetch yk.zip (the build's asset, served by a local server), load YoukuSDKPlugin
 * from it and play the video id; the prepared video comes back as the service's qos report.
 */
@RunWith(RobolectricTestRunner.class)
public class YoukuSDKPluginTest {
    private HttpServer server;
    private String base;
    private byte[] zip;
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Utility.setContext(app);
        InputStream in = app.getAssets().open("yk.zip");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        zip = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestURI().toString());
                byte[] body = new byte[0];
                if (path.endsWith("/yk.zip")) {
                    body = zip;
                } else if (path.equals("/ups/get.json")) {
                    body = ("{\"data\":{\"video\":{\"encodeid\":\"XMYK\",\"title\":\"T\",\"seconds\":60,\"id\":9},"
                            + "\"stream\":[{\"stream_type\":\"mp4hd2\",\"m3u8_url\":\"" + base + "stream/yk.m3u8\"}]}}").getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(body.length > 0 || path.equals("/qos") ? 200 : 404, body.length > 0 ? body.length : -1);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        YoukuTestDomains.pointAt(base, app);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "stream/yk.m3u8"), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private boolean requested(String prefix) {
        for (String request : requests) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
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

    @Test
    public void playBroadcastPlaysTheVideoIdInThePluginAndReportsItsQos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String md5 = MD5Util.getMD5String(zip);
        Intent start = new Intent(app, YKService.class);
        start.putExtra("pluginUrl", base + "yk/1/" + md5 + "/yk.zip");
        start.putExtra("logUrl", base + "qos");
        Robolectric.buildService(YKService.class, start).create().startCommand(0, 1);

        Intent play = new Intent(app.getPackageName() + ".intent.action.YKPlugin");
        play.putExtra("act", "play");
        play.putExtra("ykid", "XMYK");
        play.putExtra("vid", "42");
        app.sendBroadcast(play);

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        SurfaceView created = null;
        for (int i = 0; i < 300 && !requested("/qos?"); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                SurfaceView surface = findSurface(view);
                if (surface != null && surface != created && surface.getClass().getSimpleName().equals("SystemVideoView")) {
                    // the device gives the shown video view its surface
                    created = surface;
                    for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                            Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                        callback.surfaceCreated(surface.getHolder());
                    }
                }
            }
        }
        assertTrue(requests.toString(), requested("/yk/1/" + md5 + "/yk.zip"));
        assertTrue(requests.toString(), requested("/ups/get.json?vid=XMYK&"));
        assertTrue(requests.toString(), requested("/qos?st=vodsv&vid=42&mid=&ykid=XMYK&logtag=&err=ok"));
    }

    @Test
    public void ethernetIsReportedAsAnAvailableWiredNetworkNotAMobileOne() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(ethernet, "mTypeName", "ETHERNET");
        Shadows.shadowOf(cm).setActiveNetworkInfo(ethernet);
        assertEquals(NetworkUtil.NETWORK_ETHERNET, NetworkUtil.getNetworkType(app));
        assertFalse(NetworkUtil.isMobile(app));
        // with Wi-Fi off and no SIM, the wired network is still there
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .setWifiState(WifiManager.WIFI_STATE_DISABLED);
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(NetworkUtil.NETWORK_ETHERNET, NetworkUtil.checkNetState(app));
        assertTrue(NetworkUtil.checkNetworkAvalible(app));
    }
}
