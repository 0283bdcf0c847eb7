package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.RecordProvider;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user's records for other apps: RecordProvider serves them with a uri that another app (a TV launcher's
 * "recent" row) opens with a VIEW intent, which LauncherActivity takes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class RecordProviderTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	@Test
	public void anotherAppOpensAPlayedVideoFromTheHistoryRecords() throws Exception {
		BrowseScreens.serve("/moli20/moli-tv/videointro-2", 200, "{\"id\":601,\"title\":\"Blue Coast\"}");
		// the databases, as the app's start sets them up; the provider as the manifest declares it
		LocalDatabase.checkAndRepairDatabases();
		Robolectric.setupContentProvider(RecordProvider.class);
		// the video played, as the player records it
		WebVideo video = new WebVideo();
		video.id = 601;
		video.name = "Blue Coast";
		WebVideo.insert(video);
		WebPlayHistory.insertHistory(601, "", 60000, 0, 0, 1, 0, "", "", "");

		PackageManager pm = BrowseScreens.app().getPackageManager();
		assertTrue(pm.resolveContentProvider("com.jalronor.provider.record", 0).exported);
		String uri;
		try (Cursor records = BrowseScreens.app().getContentResolver().query(Uri.parse("content://com.jalronor.provider.record/video_history"), null, null, null, null)) {
			assertEquals(1, records.getCount());
			records.moveToFirst();
			assertEquals("Blue Coast", records.getString(records.getColumnIndex("title")));
			uri = records.getString(records.getColumnIndex("uri"));
		}
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		ResolveInfo target = pm.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
		assertEquals(LauncherActivity.class.getName(), target.activityInfo.name);
		assertTrue(target.activityInfo.exported);

		Robolectric.buildActivity(LauncherActivity.class, view.setClassName(target.activityInfo.packageName, target.activityInfo.name)).setup();
		Intent started = BrowseScreens.nextStarted();
		assertEquals(WebVideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(601, started.getIntExtra("webVideoId", 0));
		TextView title = (TextView) Robolectric.buildActivity(WebVideoActivity.class, started).setup().get().findViewById(R.id.Title);
		BrowseScreens.idleUntil(10000, () -> "Blue Coast".equals(title.getText().toString()));
	}
}
