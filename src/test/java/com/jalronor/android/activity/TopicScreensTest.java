package com.jalronor.android.activity;

import static com.jalronor.android.activity.BrowseScreens.idleUntil;
import static com.jalronor.android.activity.BrowseScreens.nextStarted;
import static com.jalronor.android.activity.BrowseScreens.serve;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Topics as TileNavigator opens them: the topic list (topic -89) with its tabs and topics, a click
 * on a topic opening its content list; and a topic's videos, a click on one opening its detail page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"},
		qualifiers = "w1280dp-h720dp-land")
public class TopicScreensTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	private static Intent open(int topicId, String title) {
		TileNavigator.open(BrowseScreens.app(), new TransferData(TileData.TileDataType.Topic.ordinal(), topicId, null, title));
		return nextStarted();
	}

	@Test
	public void topicListShowsItsTopicsAndAClickOpensTheTopic() throws Exception {
		serve("/moli20/moli-tv/tvtopicnav", 200, "{\"pn\":\"kind\",\"navs\":[{\"display\":\"Featured\",\"pk\":\"hot\"},{\"display\":\"Music\",\"pk\":\"music\"}]}");
		serve("/moli20/moli-tv/gettopic", 200, "{\"total\":3,\"list\":[{\"topicId\":11,\"title\":\"Space\"},"
				+ "{\"topicId\":12,\"title\":\"Oceans\",\"new\":true},{\"topicId\":13,\"title\":\"Deserts\"}]}");
		Intent intent = open(-89, "Topics");
		assertEquals(TopicListActivity.class.getName(), intent.getComponent().getClassName());
		TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.topicgridview);
		idleUntil(20000, () -> grid.getChildCount() == 3);

		assertEquals("Music", ((TextView) activity.findViewById(1001)).getText().toString());
		assertEquals("Oceans", ((TextView) grid.getChildAt(1).findViewById(R.id.topicview_title)).getText().toString());
		grid.getChildAt(1).performClick();
		Intent topic = nextStarted();
		assertEquals(TopicContentListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(12, topic.getIntExtra("topicId", 0));
	}

	@Test
	public void topicShowsItsVideosAndAClickOpensTheDetailPage() throws Exception {
		serve("/moli20/moli-tv/tvtopicnav", 200, "{\"topicId\":12,\"title\":\"Oceans\",\"list\":[{\"type\":3,\"vid\":201,\"title\":\"Reef\"},"
				+ "{\"type\":3,\"vid\":202,\"title\":\"Whales\",\"label\":\"New\"},{\"type\":3,\"vid\":203,\"title\":\"Tides\"}]}");
		Intent intent = open(12, "Oceans");
		assertEquals(TopicContentListActivity.class.getName(), intent.getComponent().getClassName());
		TopicContentListActivity activity = Robolectric.buildActivity(TopicContentListActivity.class, intent).setup().get();
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.topicitem_listview);
		idleUntil(20000, () -> list.getChildCount() == 3);

		assertEquals("Whales", ((TextView) list.getChildAt(1).findViewById(R.id.topicitem_title)).getText().toString());
		list.getChildAt(1).performClick();
		Intent detail = nextStarted();
		assertEquals(WebVideoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(202, detail.getIntExtra("webVideoId", 0));
	}

	@Test
	public void aTopicListTabWithNoTopicsShowsTheEmptyMessage() throws Exception {
		serve("/moli20/moli-tv/tvtopicnav", 200, "{\"pn\":\"kind\",\"navs\":[{\"display\":\"Featured\",\"pk\":\"hot\"}]}");
		serve("/moli20/moli-tv/gettopic", 200, "{\"total\":0,\"list\":[]}");
		TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class, open(-89, "Topics")).setup().get();
		View empty = activity.findViewById(R.id.emptyMessage);
		idleUntil(20000, () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.conditionLayoutview).getVisibility());
	}

	@Test
	public void aTopicWithNoVideosShowsTheEmptyMessage() throws Exception {
		// opened as a topic cell of the topic list opens it
		serve("/moli20/moli-tv/topicvideo", 200, "{\"list\":[]}");
		Intent intent = new Intent(BrowseScreens.app(), TopicContentListActivity.class).putExtra("topicId", 14);
		TopicContentListActivity activity = Robolectric.buildActivity(TopicContentListActivity.class, intent).setup().get();
		View empty = activity.findViewById(R.id.emptyMessage);
		idleUntil(20000, () -> empty.getVisibility() == View.VISIBLE);
	}
}
