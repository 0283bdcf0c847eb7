package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.partner.CibnPaidItem;
import com.jalronor.android.partner.CibnPaidManager;
import com.jalronor.android.view.WebVideoInfoButton;
import com.jalronor.android.view.widget.CustomGridView;
import com.jalronor.android.view.widget.MRListView;
import com.jalronor.android.view.widget.TabListView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The video detail page, started as TileNavigator starts it, with the video's info and the
 * episode lists of its seasons served by the app's own server (a local one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class WebVideoActivityTest {
	private LauncherActivityTest.LocalBackendApp app;
	/** Answers of the server by the query's id: the info by vid, an episode list by cid. */
	private final Map<String, String> answers = new HashMap<String, String>();
	private final List<String> asked = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() {
		app = (LauncherActivityTest.LocalBackendApp) RuntimeEnvironment.getApplication();
		// the databases, as the app's start (TvAppContext.onPrepare) sets them up
		LocalDatabase.checkAndRepairDatabases();
		app.server.createContext("/moli20/moli-tv/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String path = exchange.getRequestURI().getPath();
			String key = path.substring(path.lastIndexOf('/') + 1) + "?" + query.substring(0, query.indexOf('&'));
			asked.add(key);
			String body = answers.get(key);
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
			}
			exchange.close();
		});
	}

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	private static void idleUntil(long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private WebVideoActivity open(int videoId) {
		TileNavigator.open(app, new TransferData(TileData.TileDataType.WebVideoInfo.ordinal(), videoId));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WebVideoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WebVideoActivity.class, intent).setup().get();
	}

	@Test
	public void detailPageShowsItsSeasonsAndEpisodesAndStoresAFavourite() throws Exception {
		answers.put("videointro-2?vid=101", "{\"id\":101,\"title\":\"River Town\",\"label\":\"Updated to 2\","
				+ "\"intro\":\"A town by the river.\",\"area\":[\"North\"],\"type\":[\"Drama\"],"
				+ "\"children\":[{\"collectionId\":201,\"title\":\"Season 1\",\"num\":1},"
				+ "{\"collectionId\":202,\"title\":\"Season 2\",\"num\":2}]}");
		// the newest season comes first; the third entry has no episode id, so it is no episode
		answers.put("sourcelist-2?cid=202", "{\"order\":1,\"list\":[{\"eid\":301,\"number\":1,\"title\":\"Episode 1\"},"
				+ "{\"eid\":302,\"number\":2,\"title\":\"Episode 2\"},{\"number\":3,\"title\":\"Episode 3\"}]}");
		final WebVideoActivity activity = open(101);
		final TextView title = (TextView) activity.findViewById(R.id.Title);
		idleUntil(10000, () -> "River Town".equals(title.getText().toString()));
		ViewGroup seasons = (ViewGroup) activity.findViewById(R.id.videoinfo_container);
		assertEquals("Season 2", ((TextView) seasons.getChildAt(2).findViewById(R.id.videoinfo_child_txt)).getText().toString());
		assertEquals("Season 1", ((TextView) seasons.getChildAt(3).findViewById(R.id.videoinfo_child_txt)).getText().toString());

		activity.findViewById(R.id.WebVideoInfoEpisodeBtn).performClick();
		final CustomGridView episodes = (CustomGridView) activity.findViewById(R.id.EpisodeListView);
		idleUntil(10000, () -> episodes.getItemCount() > 0);
		assertEquals(2, episodes.getItemCount());
		assertEquals("Episode 2", ((WebVideoItem) episodes.getItem(1)).title);
		// a free episode goes to the source-picking screen
		((GridView) episodes.findViewById(R.id.GridView)).performItemClick(null, 1, 1);
		assertEquals(WebVideoUrlParserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(302, WebVideoUrlParserActivity.pendingVideoItem.episodeId);

		activity.findViewById(R.id.WebVideoInfoFavBtn).performClick();
		assertNotNull(MyFavorite.getFavoriteByWebVideoId(101, VideoDataType.WebVideo));
	}

	@Test
	public void aPaidVideosPageShowsItUnpaid() throws Exception {
		// the first episode has no episode id, so it is no episode
		answers.put("videointro-2?vid=103", "{\"id\":103,\"title\":\"Harbour Lights\","
				+ "\"paidContent\":{\"type\":1,\"packageId\":\"pk1\",\"productId\":\"sr1\",\"episodeId\":\"ep1\"},"
				+ "\"children\":[{\"collectionId\":205,\"title\":\"Season 1\",\"num\":1,\"collectionType\":3}],"
				+ "\"firstEpisode\":{\"number\":1,\"title\":\"Pilot\"}}");
		final WebVideoActivity activity = open(103);
		final TextView title = (TextView) activity.findViewById(R.id.Title);
		idleUntil(10000, () -> "Harbour Lights".equals(title.getText().toString()));

		assertFalse(WebVideoContext.shareInstance.getCurrentWebVideo().getVideoInfo().paidContent.isPaid());
		WebVideoInfoButton play = (WebVideoInfoButton) activity.findViewById(R.id.WebVideoInfoPlayBtn);
		WebVideoInfoButton buy = (WebVideoInfoButton) activity.findViewById(R.id.WebVideoInfoLatestBtn);
		assertEquals(activity.getString(R.string.webvideoinfo_option_toplay), play.getTitle());
		assertEquals(View.GONE, play.findViewById(R.id.DescTextView).getVisibility());
		assertEquals(View.VISIBLE, buy.getVisibility());
		assertEquals(activity.getString(R.string.buy), buy.getTitle());
	}

	@Test
	public void aPaidVideoWithoutPackageLoadsUnpaidAndItsBuyButtonOpensThePayPage() throws Exception {
		answers.put("videointro-2?vid=104", "{\"id\":104,\"title\":\"Night Ferry\","
				+ "\"paidContent\":{\"type\":1,\"packageId\":\"\",\"productId\":\"sr4\",\"episodeId\":\"ep4\"},"
				+ "\"firstEpisode\":{\"number\":1,\"title\":\"Pilot\"}}");
		final WebVideoActivity activity = open(104);
		final TextView title = (TextView) activity.findViewById(R.id.Title);
		idleUntil(10000, () -> "Night Ferry".equals(title.getText().toString()));
		CibnPaidItem product = (CibnPaidItem) WebVideoContext.shareInstance.getCurrentWebVideo().getVideoInfo().paidContent;
		assertFalse(product.isPaid());

		activity.findViewById(R.id.WebVideoInfoLatestBtn).performClick();
		Intent pay = shadowOf(app).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(104, pay.getIntExtra("videoId", 0));
		// the pay page pays for the item the page holds
		assertEquals(product, CibnPaidManager.getInstance().getCurrentItem());
	}

	@Test
	public void anActorTagOpensTheStarOverlayWithTheActorsVideosAndItsPlayListsTab() throws Exception {
		answers.put("videointro-2?vid=105", "{\"id\":105,\"title\":\"Old Mill\",\"director\":[\"Cy Wu\"],"
				+ "\"actor\":[\"Ann Lee\",\"Bo Chen\"]}");
		answers.put("search?page=1", "{\"total\":2,\"videos\":[{\"id\":401,\"title\":\"Lake House\"},"
				+ "{\"id\":402,\"title\":\"Red Kite\"}]}");
		final WebVideoActivity activity = open(105);
		final TextView title = (TextView) activity.findViewById(R.id.Title);
		idleUntil(10000, () -> "Old Mill".equals(title.getText().toString()));

		ViewGroup actors = (ViewGroup) activity.findViewById(R.id.ActorTags).findViewById(R.id.TabContainer);
		assertEquals(2, actors.getChildCount());
		actors.getChildAt(1).performClick();
		assertTrue(activity.isStarViewShowing());
		final CustomGridView videos = (CustomGridView) activity.findViewById(R.id.VideoListView);
		idleUntil(10000, () -> videos.getItemCount() > 0);
		assertTrue(asked.contains("search?page=1"));
		// the stars of the video, directors first, the clicked one selected and its name the title
		TabListView stars = (TabListView) activity.findViewById(R.id.TabListView);
		assertEquals("Bo Chen", ((TextView) ((View) stars.getParent()).findViewById(R.id.TitleTextView)).getText().toString());
		assertEquals(2, videos.getItemCount());
		assertEquals(3, stars.getCount());
		assertEquals("Bo Chen", stars.getTabItem(stars.getSelectedIndex()));

		// the overlay's second tab slides over to the star's related play lists
		((ViewGroup) activity.findViewById(R.id.searchstar_tag_tabview).findViewById(R.id.TabContainer)).getChildAt(1).performClick();
		final View albums = activity.findViewById(R.id.SearchStarAlbumTagListView);
		idleUntil(10000, () -> albums.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, videos.getVisibility());
	}

	@Test
	public void aFullPageOfTheStarsPlayListsLoadsTheNextPageAtTheEndOfTheList() throws Exception {
		answers.put("videointro-2?vid=106", "{\"id\":106,\"title\":\"Bay Lights\",\"actor\":[\"Cy Wu\"]}");
		// the star's videos and a full first page (30) of its play lists share the query's page
		StringBuilder lists = new StringBuilder();
		for (int i = 1; i <= 30; i++) {
			lists.append(i == 1 ? "" : ",").append("{\"title\":\"List ").append(i).append("\"}");
		}
		answers.put("search?page=1", "{\"total\":1,\"videos\":[{\"id\":401,\"title\":\"Lake House\"}],"
				+ "\"list\":[" + lists + "]}");
		answers.put("search?page=2", "{\"list\":[{\"title\":\"List 31\"}]}");
		final WebVideoActivity activity = open(106);
		final TextView title = (TextView) activity.findViewById(R.id.Title);
		idleUntil(10000, () -> "Bay Lights".equals(title.getText().toString()));
		((ViewGroup) activity.findViewById(R.id.ActorTags).findViewById(R.id.TabContainer)).getChildAt(0).performClick();
		final CustomGridView videos = (CustomGridView) activity.findViewById(R.id.VideoListView);
		idleUntil(10000, () -> videos.getItemCount() > 0);

		((ViewGroup) activity.findViewById(R.id.searchstar_tag_tabview).findViewById(R.id.TabContainer)).getChildAt(1).performClick();
		final MRListView albums = (MRListView) activity.findViewById(R.id.SearchStarAlbumTagListView);
		idleUntil(10000, () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 30);
		// moving to the last play list asks for the next page, which is appended
		albums.getListView().setSelection(29);
		idleUntil(10000, () -> albums.getAdapter().getCount() == 31);
		assertTrue(asked.contains("search?page=2"));
	}

	@Test
	public void aSeasonTheServerDoesNotKnowShowsNoEpisodesAndTheLoadingEnds() throws Exception {
		answers.put("videointro-2?vid=102", "{\"id\":102,\"title\":\"Hill Farm\","
				+ "\"children\":[{\"collectionId\":203,\"title\":\"Season 1\",\"num\":1},"
				+ "{\"collectionId\":204,\"title\":\"Season 2\",\"num\":2}]}");
		final WebVideoActivity activity = open(102);
		final TextView title = (TextView) activity.findViewById(R.id.Title);
		idleUntil(10000, () -> "Hill Farm".equals(title.getText().toString()));

		activity.findViewById(R.id.WebVideoInfoEpisodeBtn).performClick();
		idleUntil(10000, () -> asked.contains("sourcelist-2?cid=204") && !activity.isLoading());
		CustomGridView episodes = (CustomGridView) activity.findViewById(R.id.EpisodeListView);
		assertEquals(View.VISIBLE, episodes.getVisibility());
		assertEquals(0, episodes.getItemCount());
	}

}
