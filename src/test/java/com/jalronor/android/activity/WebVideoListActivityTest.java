package com.jalronor.android.activity;

import static com.jalronor.android.activity.BrowseScreens.idleUntil;
import static com.jalronor.android.activity.BrowseScreens.nextStarted;
import static com.jalronor.android.activity.BrowseScreens.serve;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A category as TileNavigator opens it: the local server names two tabs for it, the first tab's
 * page lists three videos, and a click on one opens its detail page. A stars tab lists stars, a filter tab opens
 * the served filters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"},
		qualifiers = "w1280dp-h720dp-land")
public class WebVideoListActivityTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	private WebVideoListActivity openCategory() {
		TileNavigator.open(BrowseScreens.app(), new TransferData(TileData.TileDataType.WebVideo.ordinal(), 7, null, "Movies"));
		Intent intent = nextStarted();
		assertEquals(WebVideoListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WebVideoListActivity.class, intent).setup().get();
	}

	@Test
	public void categoryShowsItsTabsAndVideosAndAClickOpensTheDetailPage() throws Exception {
		serve("/moli20/moli-tv/tvnav", 200, "{\"channel\":3,\"pn\":\"sort\",\"navs\":[{\"display\":\"Hot\",\"pk\":\"hot\"},{\"display\":\"Latest\",\"pk\":\"new\"}]}");
		serve("/moli20/moli-tv/getvideo", 200, "{\"total\":3,\"videos\":[{\"id\":101,\"title\":\"Alpha\",\"label\":\"HD\"},"
				+ "{\"id\":102,\"title\":\"Bravo\"},{\"id\":103,\"title\":\"Charlie\"}]}");
		WebVideoListActivity activity = openCategory();
		GridView grid = (GridView) activity.findViewById(R.id.webvideogridview);
		idleUntil(20000, () -> grid.getChildCount() == 3);

		assertEquals("Movies", ((TextView) activity.findViewById(R.id.toptool_title)).getText().toString());
		assertEquals("Hot", ((TextView) activity.findViewById(1000)).getText().toString());
		assertEquals("Latest", ((TextView) activity.findViewById(1001)).getText().toString());
		assertEquals("Bravo", ((TextView) grid.getChildAt(1).findViewById(R.id.webvideo_title)).getText().toString());

		grid.getChildAt(1).performClick();
		Intent detail = nextStarted();
		assertEquals(WebVideoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, detail.getIntExtra("webVideoId", 0));
	}

	@Test
	public void aCategoryTheServerDoesNotKnowShowsTheEmptyMessage() throws Exception {
		// no tvnav context: the local server answers 404
		WebVideoListActivity activity = openCategory();
		View empty = activity.findViewById(R.id.emptyMessage);
		idleUntil(20000, () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.conditionLayoutview).getVisibility());
		assertEquals(0, ((GridView) activity.findViewById(R.id.webvideogridview)).getChildCount());
	}

	@Test
	public void aStarsTabShowsTheServedStarsAndAClickOpensTheStarsPage() throws Exception {
		serve("/moli20/moli-tv/tvnav", 200, "{\"channel\":3,\"pn\":\"sort\",\"navs\":[{\"display\":\"Stars\",\"pk\":\"qiu_xing\"}]}");
		serve("/moli20/moli-tv/getvideo", 200, "{\"total\":3,\"list\":[{\"startId\":11,\"name\":\"Ann\"},"
				+ "{\"startId\":12,\"name\":\"Ben\"},{\"startId\":13,\"name\":\"Cleo\"}]}");
		WebVideoListActivity activity = openCategory();
		GridView grid = (GridView) activity.findViewById(R.id.webvideogridview);
		idleUntil(20000, () -> grid.getChildCount() == 3);

		assertEquals("Ben", ((TextView) grid.getChildAt(1).findViewById(R.id.star_title)).getText().toString());
		grid.getChildAt(1).performClick();
		Intent star = nextStarted();
		assertEquals(StarInfoActivity.class.getName(), star.getComponent().getClassName());
		assertEquals(12, star.getIntExtra("starId", 0));
	}

	@Test
	public void aFilterTabOpensTheServedFiltersAndAPickedValueAsksForItsVideos() throws Exception {
		List<String> queries = new CopyOnWriteArrayList<String>();
		serve("/moli20/moli-tv/tvnav", 200, "{\"channel\":3,\"pn\":\"sort\",\"navs\":[{\"display\":\"Filter\",\"pk\":\"shai_xuan\"}]}");
		serve("/moli20/moli-tv/tvfilter", 200, "{\"list\":[{\"display\":\"Genre\",\"pn\":\"genre\",\"list\":[{\"display\":\"All\",\"pk\":\"\"},"
				+ "{\"display\":\"Comedy\",\"pk\":\"comedy\"}]},{\"display\":\"Year\",\"pn\":\"year\",\"list\":[{\"display\":\"All\",\"pk\":\"\"},"
				+ "{\"display\":\"2015\",\"pk\":\"2015\"}]}]}");
		BrowseScreens.app().server.createContext("/moli20/moli-tv/getvideo", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			byte[] bytes = "{\"total\":2,\"videos\":[{\"id\":101,\"title\":\"Alpha\"},{\"id\":102,\"title\":\"Bravo\"}]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		openCategory();
		idleUntil(20000, () -> ShadowDialog.getLatestDialog() != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		ViewGroup columns = (ViewGroup) popup.findViewById(R.id.webvideofiltercondition_content);
		idleUntil(20000, () -> columns.getChildCount() == 2);

		assertEquals("Year", ((TextView) columns.getChildAt(1).findViewById(R.id.condition_title)).getText().toString());
		ListView genres = (ListView) columns.getChildAt(0).findViewById(R.id.condition_listview);
		idleUntil(20000, () -> genres.getChildCount() == 2);
		assertEquals("Comedy", ((TextView) genres.getChildAt(1).findViewById(R.id.filterconditiontext)).getText().toString());
		genres.performItemClick(genres.getChildAt(1), 1, 1);
		idleUntil(20000, () -> queries.stream().anyMatch(q -> q.contains("genre=comedy")));
	}
}
