package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.PrefsHelper;
import com.jalronor.android.R;
import com.jalronor.android.WeixinLogin;
import com.jalronor.android.WeixinUserInfo;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.scene.SceneManager;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The user screen, opened from the home (the engine's event 21), of a signed-in user. The account server (binddomain)
 * speaks https: this test runs one on 127.0.0.1 with a certificate made for it, which the JVM trusts while it runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class UserActivityTest {
	private static final char[] PASSWORD = "accounts".toCharArray();
	private HttpsServer accounts;
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private SSLSocketFactory trusted;

	private static SSLContext serverContext() throws Exception {
		File store = new File("target/accounts.p12");
		if (!store.exists()) {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "accounts",
					"-keyalg", "RSA", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).inheritIO().start();
			assertEquals(0, keytool.waitFor());
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return context;
	}

	@Before
	public void setUp() throws Exception {
		SSLContext ssl = serverContext();
		accounts = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		accounts.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// status.do and logout.do answer for the signed-in user
		accounts.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = "{\"code\":0,\"sessionId\":\"s1\",\"userId\":\"u1\",\"name\":\"Ann\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		accounts.start();
		trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		AppSettings.setConfig("binddomain", "127.0.0.1:" + accounts.getAddress().getPort());
		PrefsHelper.savePreference(RuntimeEnvironment.getApplication(), "shared_jalronor", "key_bootstartup", "0");
	}

	@After
	public void tearDown() {
		accounts.stop(0);
		HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
		LauncherActivityTest.closePlayerAndBackend();
		BaseAppContext.setAppContext(null);
	}

	@Test
	public void logoutAsksAndSignsTheUserOut() throws Exception {
		// signed in earlier (a QR code bind stores this)
		WeixinUserInfo.saveUserInfo(new JSONObject("{\"code\":0,\"sessionId\":\"s1\",\"userId\":\"u1\",\"name\":\"Ann\"}"));
		Cocos2dRootActivity home = HomeDialogsTest.startHome();
		// a local favorite; this run took no backup of the local tables (that happens at a login seen here)
		MyFavorite.insertFavorite(7, System.currentTimeMillis(), VideoDataType.WebVideo, false);
		home.OnNativeEvent(21, 0, 0, SceneManager.instance.getFirstScene().getSceneKey());
		Intent started = shadowOf(home).getNextStartedActivity();
		UserActivity activity = Robolectric.buildActivity(UserActivity.class, started).setup().get();
		HomeDialogsTest.waitFor(() -> activity.findViewById(R.id.UserContainer).getVisibility() == View.VISIBLE);
		assertEquals("Ann", ((TextView) activity.findViewById(R.id.UserNameTextView)).getText().toString());
		AtomicBoolean screenTold = new AtomicBoolean();
		ObserverManager.getInstance().addObserver("notify_user_login_state", (name, observable, info) -> screenTold.set(true));

		activity.findViewById(R.id.UserLogout).performClick();
		Dialog dialog = HomeDialogsTest.waitForDialog(null);
		assertEquals(activity.getString(R.string.user_logout_confirm), HomeDialogsTest.title(dialog));
		HomeDialogsTest.click(dialog, R.id.DialogButton1);

		HomeDialogsTest.waitFor(() -> !WeixinLogin.isLoggedIn());
		assertFalse(WeixinLogin.isLoggedIn());
		// the screen, told before this test's observer, restores the tables; with no backup it keeps them
		HomeDialogsTest.waitFor(screenTold::get);
		assertNotNull(MyFavorite.getFavoriteByWebVideoId(7, VideoDataType.WebVideo));
		assertTrue(requests.stream().anyMatch(r -> r.startsWith("/logout.do?sessionid=s1&userid=u1")));
	}
}
