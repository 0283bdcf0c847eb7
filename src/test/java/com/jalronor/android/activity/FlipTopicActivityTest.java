package com.jalronor.android.activity;

import static com.jalronor.android.activity.BrowseScreens.idleUntil;
import static com.jalronor.android.activity.BrowseScreens.nextStarted;
import static com.jalronor.android.activity.BrowseScreens.serve;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.view.player.PlayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A flip-topic play list as TileNavigator opens it: the local server gives its three entries, and
 * a click on one plays it in the screen's own player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"},
		qualifiers = "w1280dp-h720dp-land")
public class FlipTopicActivityTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	private static String entry(String title, String desc) {
		return "{\"title\":\"" + title + "\",\"desc\":\"" + desc + "\",\"type\":1,\"media\":\"http://"
				+ BrowseScreens.app().host + "/media/" + title + ".mp4\"}";
	}

	private static FlipTopicActivity open(int playlistId) {
		// the app's databases as the root screen's start (TvAppContext.onPrepare) leaves them
		LocalDatabase.checkAndRepairDatabases();
		TileNavigator.open(BrowseScreens.app(), new TransferData(TileData.TileDataType.VodPlayListInfo.ordinal(), playlistId));
		Intent intent = nextStarted();
		assertEquals(FlipTopicActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FlipTopicActivity.class, intent).setup().get();
	}

	@Test
	public void playListShowsItsEntriesAndAClickPlaysOneInTheScreensPlayer() throws Exception {
		serve("/moli20/moli-tv/tvplaylist.aspx", 200, "{\"topicId\":31,\"title\":\"Road trip\",\"desc\":\"Three stops\","
				+ "\"tags\":\"travel/cars\",\"author\":\"Ann\",\"tabs\":[\"Stops\"],\"list\":["
				+ entry("Harbour", "Morning") + "," + entry("Hills", "Noon") + "," + entry("Lake", "Evening") + "]}");
		FlipTopicActivity activity = open(31);
		ListView rows = (ListView) activity.findViewById(R.id.fliptopicListView).findViewById(R.id.ListView);
		idleUntil(20000, () -> rows.getChildCount() >= 3);

		assertEquals("Road trip", ((TextView) activity.findViewById(R.id.fliptopic_title)).getText().toString());
		assertEquals("Hills", ((TextView) rows.getChildAt(1).findViewById(R.id.TitleTextView)).getText().toString());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		idleUntil(20000, () -> PlayerManager.getInstance() != null && PlayerManager.getInstance().getCurrentItem() != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.PlayerLayout).getVisibility());
		assertEquals("Hills", PlayerManager.getInstance().getCurrentItem().getTitle());
	}

	@Test
	public void aPlayListTheServerDoesNotKnowLeavesNothingToPlay() throws Exception {
		// no tvplaylist.aspx context: the local server answers 404
		FlipTopicActivity activity = open(32);
		idleUntil(20000, () -> !activity.isLoading());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_play_now).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.fliptopicListView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.PlayerLayout).getVisibility());
	}
}
