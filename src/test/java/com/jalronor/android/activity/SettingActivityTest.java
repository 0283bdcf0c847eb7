package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.model.VideoDefinition;
import com.jalronor.android.AppContentProvider;
import com.jalronor.android.JalroNorApp;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.FunctionItemData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A row of the settings screen: the value chosen on the row reaches SettingActivity, which hands
 * its tag to SettingActionHandler; the stored setting is what the row shows the next time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JalroNorApp.class, instrumentedPackages = {"com.jalronor.android"})
public class SettingActivityTest {

	@Before
	public void setUp() {
		// the settings store, as the program's entry activities set it up
		BaseContentProvider.Default = new AppContentProvider();
		((AppContentProvider) BaseContentProvider.Default).init(RuntimeEnvironment.getApplication());
	}

	private static FunctionItemData row(SettingActivity activity, int tag) {
		for (FunctionItemData item : activity.buildCommonItems()) {
			if (item.tag == tag)
				return item;
		}
		return null;
	}

	@Test
	public void chosenDefinitionIsStoredAndShownOnTheRow() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).get();
		FunctionItemData definition = row(activity, 5012);
		assertNotNull(definition);
		assertEquals(0, definition.index);

		// the fourth choice of the row, HD
		activity.onValueChanged(definition.tag, definition.getItem(3).value);

		assertEquals(VideoDefinition.VideoDefinition_HD.ordinal(), AppSettings.getConfigInt("config_videodefinition", -1));
		assertEquals(3, row(activity, 5012).index);
	}
}
