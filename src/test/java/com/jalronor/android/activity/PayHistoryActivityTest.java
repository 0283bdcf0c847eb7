package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalronor.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * The pay history (opened from the user scene, event 27) of a device that has paid for nothing:
 * the paid-content service lists no order, so the screen says the history is empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class, instrumentedPackages = {"com.jalronor.android"})
public class PayHistoryActivityTest {

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	@Test
	public void noOrderSaysTheHistoryIsEmpty() throws Exception {
		PayHistoryActivity activity = Robolectric.buildActivity(PayHistoryActivity.class).setup().get();
		TextView empty = (TextView) activity.findViewById(R.id.EmptyView);
		View renew = activity.findViewById(R.id.RenewBtn);
		// the order list comes from the paid-content service's thread
		for (int i = 0; i < 200 && renew.getVisibility() == View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getString(R.string.paidhistory_emptymsg), empty.getText().toString());
		assertEquals(View.GONE, renew.getVisibility());
	}
}
