package com.jalronor.android.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BounceListViewTest {

	@Test
	public void aListRegainingFocusOnItsSavedRowTellsItsFocusListener() {
		Utility.setContext(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		View other = new View(activity);
		other.setFocusable(true);
		BounceListView list = new BounceListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c", "d"}));
		list.enableRestoreSelection();
		list.setSavedPosition(2);
		final List<Boolean> changes = new ArrayList<Boolean>();
		list.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				changes.add(hasFocus);
			}
		});
		layout.addView(other);
		layout.addView(list);
		activity.setContentView(layout);
		other.requestFocus();

		assertTrue(list.requestFocus());

		assertEquals(2, list.getSelectedItemPosition());
		assertEquals("[true]", changes.toString());
	}
}
