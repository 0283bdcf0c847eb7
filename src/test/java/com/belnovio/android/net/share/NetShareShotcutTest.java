package com.belnovio.android.net.share;

import static org.junit.Assert.assertEquals;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppContentProvider;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.jalronor.android"})
public class NetShareShotcutTest {

	@After
	public void tearDown() {
		BaseContentProvider.Default = null;
	}

	private static NetShareShotcut samba(String title, String resource) {
		NetShareShotcut shotcut = new NetShareShotcut();
		shotcut.setTitle(title);
		shotcut.setResource(resource);
		shotcut.setShortCutType(NetShareShotcut.SHORTCUT_TYPE_SAMBA);
		return shotcut;
	}

	@Test
	public void aShortcutSavedOverTheStoredOneOfItsTitleKeepsItsNewValues() {
		Utility.setContext(RuntimeEnvironment.getApplication());
		BaseContentProvider.Default = new AppContentProvider();
		NetShareShotcut.addToDB(Collections.singletonList(samba("Movies", "smb://10.0.0.2/movies")));

		NetShareShotcut.addToDB(Collections.singletonList(samba("Movies", "smb://10.0.0.3/movies")));

		List<NetShareShotcut> stored = NetShareShotcut.getAllShotcut();
		assertEquals(1, stored.size());
		assertEquals("smb://10.0.0.3/movies", stored.get(0).getResource());
	}
}
