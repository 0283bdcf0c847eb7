package com.jalronor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalronor.android.activity.LauncherActivityTest;
import com.jalronor.android.config.AppSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A setting row's value lands where SettingActivity reads the row back from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class SettingActionHandlerTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	@Test
	public void optionRowsStoreTheChosenValue() {
		// the picture size row offers the values {1, 3, 2}
		SettingActionHandler.handleSettingAction(5004, 3, null);
		assertEquals(3, AppSettings.getConfigInt("config_frame", 2));
		// the mobile network row: SettingActivity shows a true NetworkConfig as its value 0
		SettingActionHandler.handleSettingAction(5019, 1, null);
		assertFalse(AppSettings.getConfigBoolean("NetworkConfig", true));
		SettingActionHandler.handleSettingAction(5019, 0, null);
		assertTrue(AppSettings.getConfigBoolean("NetworkConfig", true));
	}

	@Test
	public void folderSizeCountsTheFilesBelow() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sizes");
		new File(folder, "sub").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, "a"));
		out.write(new byte[100]);
		out.close();
		out = new FileOutputStream(new File(folder, "sub/b"));
		out.write(new byte[23]);
		out.close();
		assertEquals(123, SettingActionHandler.getFolderSize(folder));
	}
}
