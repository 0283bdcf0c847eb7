package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Account binding as the settings tile (-86) opens it: the screen shows the bind code the server
 * issues, sees it claimed, syncs the user's channels into userlive.json and shows the success step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class AccountBindAcitvityTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	/** Set once the code is read off the screen: the server sees it claimed only then, as a user claims it. */
	private static volatile boolean codeRead;

	private static void serve(String path, final String body) {
		LauncherActivityTest.LocalBackendApp app = (LauncherActivityTest.LocalBackendApp) RuntimeEnvironment.getApplication();
		app.server.createContext(path, exchange -> {
			String query = exchange.getRequestURI().getQuery();
			// only the binding's own requests (they carry the code or ask for one) are answered
			boolean ours = query.contains("code=") || query.contains("action=0");
			// until the code is read, the bind check (action 1) answers 106, not claimed yet, and the manager checks again
			String reply = !codeRead && path.contains("binding") && query.contains("action=1") ? "{\"status\":106}" : body;
			byte[] bytes = reply.replace("ACTION", query.replaceAll(".*action=(\\d+).*", "$1")).getBytes("UTF-8");
			exchange.sendResponseHeaders(ours ? 200 : 404, ours ? bytes.length : -1);
			if (ours) {
				OutputStream os = exchange.getResponseBody();
				os.write(bytes);
			}
			exchange.close();
		});
	}

	@Test
	public void shownCodeIsClaimedAndTheUsersChannelsAreSynced() throws Exception {
		// the code issued (action 0) and claimed (action 1); the sync (action 0 asks, action 1 fetches)
		serve("/api/binding.aspx", "{\"status\":0,\"code\":\"483920\"}");
		serve("/api/syncchannel.aspx", "{\"status\":0,\"time\":\"7\",\"action\":ACTION,\"list\":["
				+ "{\"channelId\":\"u1\",\"title\":\"My Channel\",\"list\":[{\"url\":\"http://127.0.0.1/u1.m3u8\"}]}]}");
		// the server is checked every 200 ms instead of every 5 s
		AppSettings.setConfig("config_accountbind_check_interval", "200");
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		TileNavigator.open(home, new TransferData(TileData.TileDataType.Setting.ordinal(), "-86"));
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(AccountBindAcitvity.class.getName(), started.getComponent().getClassName());
		AccountBindAcitvity activity = Robolectric.buildActivity(AccountBindAcitvity.class, started).setup().get();

		TextView code = null;
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && (code == null || code.getText().length() == 0);) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			code = (TextView) activity.findViewById(R.id.accountbindview_captcha);
		}
		assertEquals("483920", code.getText().toString());
		codeRead = true;

		// the bind check runs on the manager's interval; the sync follows and the success step shows
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && activity.findViewById(R.id.accountbind_synchronoussuccessplay) == null;) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertNotNull(activity.findViewById(R.id.accountbind_synchronoussuccessplay));
		String synced = Utility.readFile(LiveChannelManager.getUserDataFilePath());
		assertTrue(synced, synced.contains("My Channel"));
	}
}
