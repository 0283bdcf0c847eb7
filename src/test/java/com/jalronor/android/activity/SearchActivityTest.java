package com.jalronor.android.activity;

import static com.jalronor.android.activity.BrowseScreens.idleUntil;
import static com.jalronor.android.activity.BrowseScreens.nextStarted;
import static com.jalronor.android.activity.BrowseScreens.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.view.InputCharView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Search as TileNavigator opens it (category -93): a word typed on the screen's own keys is
 * searched on the local server, its results show, and a click on one opens its detail page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"},
		qualifiers = "w1280dp-h720dp-land")
public class SearchActivityTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	private static SearchActivity open() {
		TileNavigator.open(BrowseScreens.app(), new TransferData(TileData.TileDataType.WebVideo.ordinal(), -93));
		Intent intent = nextStarted();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The key of the on-screen keyboard that shows label. */
	private static View key(View view, String label) {
		if (view instanceof InputCharView) {
			ViewGroup key = (ViewGroup) view;
			for (int i = 0; i < key.getChildCount(); i++)
				if (key.getChildAt(i) instanceof TextView && label.equals(((TextView) key.getChildAt(i)).getText().toString()))
					return key;
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = key(((ViewGroup) view).getChildAt(i), label);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Moves the focus to the key and presses the remote's centre button on it. */
	private static void type(SearchActivity activity, String word) {
		for (char c : word.toCharArray()) {
			View key = key(activity.findViewById(R.id.SearchInputView), String.valueOf(c));
			assertNotNull(String.valueOf(c), key);
			key.requestFocus();
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		}
	}

	@Test
	public void aWordTypedOnTheKeysShowsItsResultsAndAClickOpensTheDetailPage() throws Exception {
		serve("/moli20/moli-tv/search", 200, "{\"total\":2,\"videos\":[{\"id\":301,\"title\":\"Star Trek\"},{\"id\":302,\"title\":\"Star Wars\",\"label\":\"HD\"}]}");
		SearchActivity activity = open();
		type(activity, "ST");
		GridView grid = (GridView) activity.findViewById(R.id.resultGridView);
		idleUntil(20000, () -> grid.getChildCount() == 2);

		assertEquals("ST", ((TextView) activity.findViewById(R.id.InputTextView)).getText().toString());
		assertEquals("Star Wars", ((TextView) grid.getChildAt(1).findViewById(R.id.webvideo_title)).getText().toString());
		grid.getChildAt(1).performClick();
		Intent detail = nextStarted();
		assertEquals(WebVideoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(302, detail.getIntExtra("webVideoId", 0));
	}

	@Test
	public void aWordWithNoResultsShowsTheEmptyMessage() throws Exception {
		serve("/moli20/moli-tv/search", 200, "{\"total\":0,\"videos\":[]}");
		SearchActivity activity = open();
		type(activity, "Q");
		View empty = activity.findViewById(R.id.emptyMessage);
		idleUntil(20000, () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.resultGridView).getVisibility());
	}
}
