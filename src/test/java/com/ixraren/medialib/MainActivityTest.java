package com.ixraren.medialib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.belnovio.android.util.Utility;
import com.ixraren.medialib.service.bip.BIPManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The PPTV SDK's test screen: the vid typed in plays as pptv:///vid/<vid> (the play document comes
 * from a local server); an empty field falls back to the hint, which is no vid, and is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the screen turns BIP statistics on; they would go to the real statistics servers
        BIPManager.getInstance(activity).enableBip(false).enableQos(false);
        return activity;
    }

    @Test
    public void typedVidPlays() throws Exception {
        String playUrl = "http://" + host + "/media/show100.mp4?ft=1&chunked=true";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity activity = open();
        ((EditText) activity.findViewById(R.id.editText1)).setText("100");
        activity.findViewById(R.id.button1).performClick();
        for (int i = 0; i < 300 && played() == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(DataSource.toDataSource(playUrl).toString(), played());
    }

    @Test
    public void emptyVidIsRefusedWithAToast() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("onCreate ->vid err", ShadowToast.getTextOfLatestToast());
        assertNull(played());
    }

    @Test
    public void backBringsHiddenControlsBack() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.button2).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.button1).getVisibility());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editText1).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
