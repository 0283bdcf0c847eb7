package com.jalronor.android.activity;

import static com.jalronor.android.activity.BrowseScreens.idleUntil;
import static com.jalronor.android.activity.BrowseScreens.nextStarted;
import static com.jalronor.android.activity.BrowseScreens.serve;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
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
 * A star's page as TileNavigator opens it for a star tile: the local server serves the star's info and three of
 * its videos, and a click on one opens its detail page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"},
		qualifiers = "w1280dp-h720dp-land")
public class StarInfoActivityTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	@Test
	public void aStarShowsItsInfoAndVideosAndAClickOpensTheDetailPage() throws Exception {
		serve("/moli20/moli-tv/starinfo", 200, "{\"startId\":12,\"name\":\"Ben Hale\",\"country\":\"Norway\",\"desc\":\"Plays sailors and kings.\"}");
		serve("/moli20/moli-tv/starvideo", 200, "{\"total\":3,\"videos\":[{\"id\":101,\"title\":\"Alpha\"},"
				+ "{\"id\":102,\"title\":\"Bravo\"},{\"id\":103,\"title\":\"Charlie\"}]}");
		TileNavigator.open(BrowseScreens.app(), new TransferData(TileData.TileDataType.Star.ordinal(), 12, null, "Ben Hale"));
		Intent intent = nextStarted();
		assertEquals(StarInfoActivity.class.getName(), intent.getComponent().getClassName());
		StarInfoActivity activity = Robolectric.buildActivity(StarInfoActivity.class, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.starinfovideogridview);
		TextView country = (TextView) activity.findViewById(R.id.starinfocountry);
		idleUntil(20000, () -> grid.getChildCount() == 3 && country.getText().length() > 0);

		assertEquals("Ben Hale", ((TextView) activity.findViewById(R.id.titleView)).getText().toString());
		assertEquals("Norway", country.getText().toString());
		assertEquals("Plays sailors and kings.", ((TextView) activity.findViewById(R.id.starinfordes)).getText().toString());
		assertEquals("Bravo", ((TextView) grid.getChildAt(1).findViewById(R.id.webvideo_title)).getText().toString());

		grid.getChildAt(1).performClick();
		Intent detail = nextStarted();
		assertEquals(WebVideoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, detail.getIntExtra("webVideoId", 0));
	}
}
