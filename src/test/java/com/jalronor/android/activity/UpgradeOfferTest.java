package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.util.PrefsHelper;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The upgrade the settings server offers at the program's start: the settings refresh of Cocos2dRootActivity (started
 * by LauncherActivity) reads it, the upgrade dialog offers it, and its first button downloads the APK from the local
 * server and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class UpgradeOfferTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
		// the next test's app has its own app context and settings, as a new process does
		BaseAppContext.setAppContext(null);
		AppSettings.resetSettings();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(Dialog dialog) {
		TextView title = (TextView) dialog.findViewById(R.id.DialogTitleText);
		return title == null ? null : title.getText().toString();
	}

	/** Serves version 214 (the app is 213) with an APK of the given size, starts the program and takes the dialog's first button. */
	private Dialog startAndAcceptUpgrade(int apkSize) throws Exception {
		return startAndAcceptUpgrade(apkSize, false);
	}

	/** As above; with deflating, the APK server sends the body deflated when the request accepts deflate. */
	private Dialog startAndAcceptUpgrade(int apkSize, boolean deflating) throws Exception {
		LauncherActivityTest.LocalBackendApp app = (LauncherActivityTest.LocalBackendApp) RuntimeEnvironment.getApplication();
		String upgrade = "{\"upgrade\":{\"version\":214,\"msg\":\"Starts faster\",\"url\":\"http://" + app.host + "/tv_214.apk\"}}";
		app.server.createContext("/moli20/moli-tv/setting", exchange -> {
			byte[] body = upgrade.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		app.server.createContext("/tv_214.apk", exchange -> {
			String accepts = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			if (deflating && accepts != null && accepts.contains("deflate")) {
				ByteArrayOutputStream deflated = new ByteArrayOutputStream();
				try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
					out.write(new byte[apkSize]);
				}
				exchange.getResponseHeaders().add("Content-Encoding", "deflate");
				exchange.sendResponseHeaders(200, deflated.size());
				try (OutputStream out = exchange.getResponseBody()) {
					deflated.writeTo(out);
				}
				return;
			}
			exchange.sendResponseHeaders(200, apkSize);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[apkSize]);
			}
		});
		// a day on from Robolectric's clock start, 1970: the app offers an upgrade a day after the last offer (none, time 0)
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		// the start-up prompt was answered before
		PrefsHelper.savePreference(app, "shared_jalronor", "key_bootstartup", "0");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
		Robolectric.buildActivity(LauncherActivity.class, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(Cocos2dRootActivity.class, shadowOf(app).getNextStartedActivity()).setup();

		String offer = app.getString(R.string.dialog_upgrade_title);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && offer.equals(title(ShadowDialog.getLatestDialog())));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(offer, title(dialog));
		assertEquals("Starts faster", ((TextView) dialog.findViewById(R.id.DialogContentText)).getText().toString());
		dialog.findViewById(R.id.DialogButton1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void theOfferedApkIsDownloadedAndInstalled() throws Exception {
		startAndAcceptUpgrade(1200000);

		waitFor(() -> !AppSettings.getConfig("config_upgrade_apkpath", "").isEmpty());
		File apk = new File(AppSettings.getConfig("config_upgrade_apkpath", ""));
		assertTrue(apk.getName().endsWith("_214.apk"));
		assertEquals(1200000, apk.length());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void anApkFromADeflatingServerIsSavedWhole() throws Exception {
		startAndAcceptUpgrade(1200000, true);

		waitFor(() -> !AppSettings.getConfig("config_upgrade_apkpath", "").isEmpty());
		assertEquals(1200000, new File(AppSettings.getConfig("config_upgrade_apkpath", "")).length());
	}

	@Test
	public void anApkUnderOneMegabyteIsRefused() throws Exception {
		Dialog offer = startAndAcceptUpgrade(4096);

		String error = RuntimeEnvironment.getApplication().getString(R.string.dialog_downloaderror_title);
		waitFor(() -> error.equals(title(ShadowDialog.getLatestDialog())));
		assertEquals(error, title(ShadowDialog.getLatestDialog()));
		assertFalse(offer.isShowing());
		assertNull(AppSettings.getConfig("config_upgrade_apkpath"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
