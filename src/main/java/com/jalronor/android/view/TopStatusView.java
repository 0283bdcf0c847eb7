/*
 * Status bar showing the current time and, when Utility.isTV() is false, the battery and charging
 * state. The time is set once at inflation and then refreshed from notify_time_changed messages,
 * which the view subscribes to only while attached to a window. Callers push the battery
 * percentage and charging text in through setBatteryPercent and setCharging.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.AppHelper;

public class TopStatusView extends LinearLayout implements MRObserver {
	private TextView timeView;
	private TextView batteryValueView;
	private TextView chargingView;
	private ImageView batteryLine;

	public TopStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopStatusView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (isInEditMode()) {
			return;
		}

		timeView = (TextView) findViewById(R.id.TimeTextView);
		if (timeView != null) {
			timeView.setText(AppHelper.getDateTimeString());
		}

		// Battery views are only looked up and shown when Utility.isTV() is false; otherwise their
		// fields stay null and both setters do nothing.
		if (!Utility.isTV()) {
			batteryValueView = (TextView) findViewById(R.id.BatteryValueText);
			batteryLine = (ImageView) findViewById(R.id.BatteryLine);
			chargingView = (TextView) findViewById(R.id.BatteryIschargingText);
			if (batteryValueView != null) {
				batteryValueView.setVisibility(View.VISIBLE);
			}
			if (batteryLine != null) {
				batteryLine.setVisibility(View.VISIBLE);
			}
			if (chargingView != null) {
				chargingView.setVisibility(View.VISIBLE);
				IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// Registering a null receiver for the sticky battery broadcast just returns the
				// last battery intent, giving the initial charging state without a listener.
				Intent intent = this.getContext().registerReceiver(null, filter);
				if(intent != null){
					int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
					// A full battery status counts as charging, the same as an active charge.
					setCharging(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		ObserverManager.getInstance().addObserver("notify_time_changed", this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The fields are cleared after unsubscribing, so a time update already posted finds
		// timeView null and does nothing.
		ObserverManager.getInstance().removeObserver(this);
		super.onDetachedFromWindow();

		timeView = null;
		batteryValueView = null;
		chargingView = null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	public final void setBatteryPercent(String batteryPercent) {
		if (batteryValueView != null) {
			// Appends the percent sign, e.g. "85" is shown as 85%.
			batteryValueView.setText(batteryPercent + "%");
		}
	}

	public final void setCharging(boolean value) {
		if (chargingView != null) {
			if (value) {
				chargingView.setText(this.getContext().getString(
						R.string.topview_battery_charging_text)
						+ " ");
			} else {
				chargingView.setText(this.getContext().getString(
						R.string.topview_battery_nocharging_text)
						+ " ");
			}
		}
	}

	@Override
	public void notify(String message, Object sender, Object data) {
		if (message.equals("notify_time_changed") && data != null
				&& data instanceof String && timeView != null) {
			final String time = (String) data;
			if (!Utility.stringIsEmpty(time)) {
				// The text is set through post so it runs on the view's UI thread, whatever thread
				// delivers the notification; timeView is checked again because the view may have
				// been detached meanwhile.
				this.post(new Runnable() {
					@Override
					public void run() {
						if (timeView != null) {
							timeView.setText(time);
						}
					}
				});
			}
		}
	}
}
