package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;

import com.jalronor.android.JalroNorApp;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayList;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The playlist screen's play history: what the player reports played is marked on the shown
 * topic's rows, once per entry and only for that topic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JalroNorApp.class, instrumentedPackages = {"com.jalronor.android"})
public class FlipTopicActivityTest {

	private static VodPlayListHistory played(int topicId, int itemId, int episodeId) {
		VodPlayListHistory history = new VodPlayListHistory();
		history.id = topicId;
		history.itemId = itemId;
		history.episodeId = episodeId;
		return history;
	}

	@Test
	public void playedEntryOfTheShownTopicIsAddedOnce() {
		FlipTopicActivity activity = Robolectric.buildActivity(FlipTopicActivity.class).get();
		WebVideoPlayList topic = new WebVideoPlayList();
		topic.setId(5);
		activity.currentPlayList = topic;
		activity.historyList = new ArrayList<VodPlayListHistory>();

		activity.addHistory(played(5, 1, 11));
		activity.addHistory(played(5, 1, 11));
		activity.addHistory(played(6, 1, 11));
		activity.addHistory(played(5, 2, 21));

		assertEquals(2, activity.historyList.size());
		assertEquals(2, activity.historyList.get(1).itemId);
	}
}
