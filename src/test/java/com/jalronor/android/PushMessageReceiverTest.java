package com.jalronor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.activity.LauncherActivity;
import com.jalronor.android.activity.LauncherActivityTest;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.model.VideoDataType;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The push service's broadcasts (<package>.intent.action.MESSAGE with the message in EXTRA_KEY_MSG), sent as it sends
 * them: implicit, reaching PushMessageReceiver through its manifest filter. The message's "custom" object is what the
 * receiver hands on: tag 1 a favourite, 2 a WeChat sign-in, 3 an item to open, 4 a message for the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class PushMessageReceiverTest {
	private LauncherActivityTest.LocalBackendApp app;

	@Before
	public void setUp() {
		app = (LauncherActivityTest.LocalBackendApp) RuntimeEnvironment.getApplication();
		// the app's start prepares its databases
		BaseAppContext.getAppContext().prepareApp();
		app.server.createContext("/moli20/moli-tv/videointro-2", exchange -> {
			byte[] body = "{\"id\":301,\"title\":\"Video 301\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
		BaseAppContext.setAppContext(null);
	}

	private void push(String custom) {
		app.sendBroadcast(new Intent(app.getPackageName() + ".intent.action.MESSAGE")
				.putExtra("EXTRA_KEY_MSG", "{\"body\":{\"custom\":" + custom + "}}"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	@Test
	public void aFavouriteIsStoredWithItsVideoFromTheServer() throws Exception {
		// the video id goes under the key the code reads it from
		push("{\"tag\":1,\"\":301,\"isFavorite\":true}");

		waitFor(() -> MyFavorite.getFavoriteByWebVideoId(301, VideoDataType.WebVideo) != null);
		assertNotNull(MyFavorite.getFavoriteByWebVideoId(301, VideoDataType.WebVideo));
	}

	@Test
	public void aWeChatSignInIsStored() {
		push("{\"tag\":2,\"isBind\":true,\"info\":{\"code\":0,\"sessionId\":\"s1\",\"userId\":\"u1\",\"name\":\"Ann\"}}");

		assertTrue(WeixinLogin.isLoggedIn());
		assertEquals("Ann", app.getSharedPreferences("weixin_user", 0).getString("name", null));
	}

	@Test
	public void aWeChatSignInKeepsAnAvatarSentWithoutLength() throws Exception {
		app.server.createContext("/avatar", exchange -> {
			byte[] body = "avatar".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, 0); // chunked, no content length
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		String avatar = "http://127.0.0.1:" + app.server.getAddress().getPort() + "/avatar";
		AtomicBoolean ready = new AtomicBoolean();
		ObserverManager.getInstance().addObserver("notify_user_headimg_ready", (name, observable, info) -> ready.set(true));
		push("{\"tag\":2,\"isBind\":true,\"info\":{\"code\":0,\"sessionId\":\"s1\",\"userId\":\"u2\",\"name\":\"Ann\",\"avatar\":\"" + avatar + "\"}}");

		waitFor(ready::get);
		assertEquals(6, new File(WeixinUserInfo.getBaseHeaderPath()).length());
	}

	@Test
	public void anItemToOpenOpensThroughTheLauncher() {
		push("{\"tag\":3,\"type\":" + TileData.TileDataType.WebVideoInfo.ordinal() + ",\"value\":301}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

		Intent launcher = shadowOf(app).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launcher).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebVideoActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(301, details.getIntExtra("webVideoId", 0));
	}

	@Test
	public void aMessageForTheUserIsStoredUnread() throws Exception {
		push("{\"tag\":4,\"Title\":\"Welcome\",\"Desc\":\"New films\"}");

		waitFor(() -> UserMessage.obtainLastUserMessageFromDb() != null);
		UserMessage message = UserMessage.obtainLastUserMessageFromDb();
		assertEquals("Welcome", message.getTitle());
		assertEquals(UserMessage.MessageState.UNREAD, message.getMsgState());
	}
}
