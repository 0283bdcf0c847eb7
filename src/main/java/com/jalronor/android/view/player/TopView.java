/*
 * Player header bar that shows a title, an optional description and a status view with battery
 * level and charging state. The child views are looked up after inflation. While the bar is
 * attached to a window on a non-TV device, one receiver listens for battery and power broadcasts
 * and passes each update to the status view through Utility.runInUIThread. Detaching unregisters
 * the receiver and clears the view references, after which the setters do nothing.
 */
package com.jalronor.android.view.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.view.TopStatusView;

public class TopView extends RelativeLayout {

	private TopStatusView statusView;

	/**
	 * The same receiver instance is registered for all three filters, so one unregister call
	 * removes it from all of them.
	 */
	private BatteryReceiver batteryReceiver = new BatteryReceiver();

	public TopView(Context context) {
		super(context);
	}

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// Skipped in the layout editor preview, where the fields stay null and every setter does
		// nothing.
		if (!isInEditMode()) {
			titleView = (TextView) findViewById(R.id.TitleTextView);
			statusView = (TopStatusView) findViewById(R.id.topstatusview_player_layout);
			descView = (TextView) findViewById(R.id.DescTextView);
		}
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!Utility.isTV()) {
			// Battery-changed is a sticky broadcast, so the current level arrives right after
			// registering rather than only on the next change.
			getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
			getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (statusView != null) {
			statusView.clearAnimation();
			statusView = null;
		}
		if (!Utility.isTV()) {
			try {
				// Any exception here, for example when the receiver is not registered, is ignored
				// so that detaching still finishes.
				getContext().unregisterReceiver(batteryReceiver);
			} catch (Exception e) {
			}
		}
		titleView = null;
		descView = null;
		super.onDetachedFromWindow();
	}

	private TextView titleView;
	private TextView descView;

	public final void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public final void setDesc(String desc) {
		if (descView != null) {
			// An empty description hides the view with GONE so it takes no layout space.
			if (Utility.stringIsEmpty(desc)) {
				descView.setText("");
				descView.setVisibility(View.GONE);
			} else {
				descView.setText(desc);
				descView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public static void doNothing() {
		
	}

	/**
	 * Only the title and status are made visible; the description keeps whatever visibility
	 * setDesc gave it.
	 */
	public final void show() {
		if (titleView != null) {
			titleView.setVisibility(View.VISIBLE);
		}
		if (statusView != null) {
			statusView.setVisibility(View.VISIBLE);
		}
	}

	public final void setStatusVisible(boolean visible) {
		if (statusView == null) {
			return;
		} else {
			// Returns early when the view is already in the requested state; an INVISIBLE view
			// matches neither test and is switched.
			if ((visible && statusView.getVisibility() == View.VISIBLE)
					|| (!visible && statusView.getVisibility() == View.GONE)) {
				return;
			}
		}
		// Stops any running animation before the visibility changes.
		statusView.clearAnimation();
		if (visible) {
			statusView.setVisibility(View.VISIBLE);
		} else {
			if (statusView != null) {
				statusView.setVisibility(View.GONE);
			}
		}

	}

	private final class BatteryReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Missing extras default to level 0 of 100; level 45 with scale 50 shows "90"
				// after integer division.
				final int level = intent.getIntExtra("level", 0);
				final int scale = intent.getIntExtra("scale", 100);
				Utility.runInUIThread(new Runnable() {
					@Override
					public final void run() {
						if (statusView != null) {
							statusView.setBatteryPercent(String.valueOf(level * 100 / scale));
						}
					}
				});
			}

			if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
				Utility.runInUIThread(new Runnable() {
					@Override
					public final void run() {
						if (statusView != null) {
							statusView.setCharging(true);
						}
					}
				});
			} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				Utility.runInUIThread(new Runnable() {
					@Override
					public final void run() {
						if (statusView != null) {
							statusView.setCharging(false);
						}
					}
				});
			}
		}
	}
}
