package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppContentProvider;
import com.jalronor.android.JalroNorApp;
import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;

import java.time.Duration;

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
		// the settings store, as the program's entry activities set it up (this test's app, not the last one's)
		Utility.setContext(RuntimeEnvironment.getApplication());
		AppSettings.resetSettings();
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

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void press(SettingActivity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// the row reports its value 200 ms after the key, the list settles 300 ms after a move
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
	}

	/** Rows 2 to 5 of the general settings, down from the first: each shows its title and value, right changes it. */
	@Test
	public void eachRowShowsItsValueAndRightStoresTheNextOne() throws Exception {
		TileNavigator.open(RuntimeEnvironment.getApplication(), new TransferData(TileData.TileDataType.Setting.ordinal(), -94));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
		// the rows are built on a thread of their own, which a busy machine can hold up for seconds
		for (int i = 0; i < 400 && activity.listView.findViewWithTag(5018) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String[] decodes = activity.getResources().getStringArray(R.array.controlpanle_playdecode);
		String[] methods = activity.getResources().getStringArray(R.array.setting_webvideosourcechoicemethod);
		String[] definitions = activity.getResources().getStringArray(R.array.setting_videodefinition);
		int decode = AppSettings.getDecodeMode();

		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		View row = activity.listView.findViewWithTag(5003);
		assertEquals(activity.getString(R.string.setting_decode_title), text(row, R.id.TitleTextView));
		assertEquals(decodes[decode], text(row, R.id.NameTextView));
		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1 - decode, AppSettings.getDecodeMode());
		assertEquals(decodes[1 - decode], text(row, R.id.NameTextView));

		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		row = activity.listView.findViewWithTag(5004);
		assertEquals(activity.getString(R.string.setting_frame_title), text(row, R.id.TitleTextView));
		assertEquals(activity.getString(R.string.choiceview_framechange_stretch_title), text(row, R.id.NameTextView));
		press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(3, AppSettings.getConfigInt("config_frame", 0));
		assertEquals(activity.getString(R.string.choiceview_framechange_full_title), text(row, R.id.NameTextView));

		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		row = activity.listView.findViewWithTag(5012);
		assertEquals(definitions[0], text(row, R.id.NameTextView));
		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(VideoDefinition.VideoDefinition_BluRay.ordinal(), AppSettings.getConfigInt("config_videodefinition", -1));
		assertEquals(definitions[1], text(row, R.id.NameTextView));

		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		row = activity.listView.findViewWithTag(5018);
		assertEquals(activity.getString(R.string.setting_setting_webvideosourcechoicemethod_title), text(row, R.id.TitleTextView));
		assertEquals(methods[0], text(row, R.id.NameTextView));
		press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(1, AppSettings.getConfigInt("config_webvideosourcechoicemethod", 0));
		assertEquals(methods[1], text(row, R.id.NameTextView));
	}
}
