package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppContentProvider;
import com.jalronor.android.JalroNorApp;
import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.TileData;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The program's start: a launch intent to LauncherActivity. The host classes are instrumented, so
 * their native libraries and methods (not here) answer with defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class LauncherActivityTest {

	/** The app with its servers' domain settings pointed at a local server that answers nothing. */
	public static class LocalBackendApp extends JalroNorApp {
		public HttpServer server;
		public String host;

		@Override
		public void onCreate() {
			// the app's https login to this plain server never sends a request line: it is dropped after a
			// second, as a server that speaks no TLS would refuse it
			System.setProperty("sun.net.httpserver.maxReqTime", "1");
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			server.createContext("/", exchange -> {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			});
			// a thread an exchange: a slow request holds up no other
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			host = "127.0.0.1:" + server.getAddress().getPort();
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			Utility.setContext(this);
			// the settings live in the app's database, which the app reaches through its content provider
			BaseContentProvider.Default = new AppContentProvider();
			for (String key : new String[] {"serverdomain_set", "userdomain", "binddomain", "logdomain", "addomain", "mobiledomain", "cdndomain"}) {
				AppSettings.setConfig(key, host);
			}
			// the live channel list, in the file the app keeps it in
			String live = "{\"createdTime\":\"1\",\"categorys\":[{\"categoryId\":1,\"title\":\"News\"}],"
					+ "\"list\":[{\"channelId\":\"news1\",\"title\":\"News 1\",\"category\":\"1\","
					+ "\"list\":[{\"url\":\"http://" + host + "/live/news1.m3u8\"}]}]}";
			try {
				FileOutputStream out = new FileOutputStream(new File(AppSettings.getAppDataPath(), "live.json"));
				out.write(live.getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			super.onCreate();
		}
	}

	private LocalBackendApp app;

	@Before
	public void setUp() {
		app = (LocalBackendApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		closePlayerAndBackend();
	}

	/**
	 * The app's singletons outlive a test: the player counts as closed again (as when PlayerActivity
	 * ends) and the live channel list is dropped with the local server it points at.
	 */
	public static void closePlayerAndBackend() {
		ObserverManager.getInstance().notify("notify_playactivity_end", null, null);
		LiveChannelManager.destoryInstance();
		((LocalBackendApp) RuntimeEnvironment.getApplication()).server.stop(0);
	}

	private LauncherActivity launch(Intent intent) {
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent.setAction(Intent.ACTION_MAIN)).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void liveChannelExtrasStartThePlayerTheNavigatorPicks() {
		Intent intent = new Intent(app, LauncherActivity.class);
		intent.putExtra("type", TileData.TileDataType.LiveChannel.ordinal());
		intent.putExtra("value", "news1");
		LauncherActivity activity = launch(intent);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void plainLaunchStartsTheRootActivity() {
		LauncherActivity activity = launch(new Intent(app, LauncherActivity.class));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(Cocos2dRootActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
