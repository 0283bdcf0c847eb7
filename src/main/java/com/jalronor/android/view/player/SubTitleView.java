/*
 * Shows subtitle lines in a child text view and clears each one once its display time runs out.
 * After inflation the text view is looked up and the configured player font size is applied.
 * showSubtitle posts the trimmed text to the UI thread and resets a countdown in remainingMillis.
 * A single background Timer, started on the first call, lowers that countdown every second.
 * Detaching drops the text view and cancels the timer, after which showSubtitle returns at once.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;

import java.util.Timer;
import java.util.TimerTask;

public class SubTitleView extends RelativeLayout {

	private TextView subtitleText;

	public SubTitleView(Context context) {
		super(context);
	}

	public SubTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		subtitleText = (TextView) findViewById(R.id.SubTitleTextView);
		if (subtitleText != null) {
			int playerfontsize = AppSettings.getPlayerFontSize();
			// A size of zero or less keeps the text size from the layout.
			if (playerfontsize > 0) {
				subtitleText.setTextSize(playerfontsize);
			}
		}
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		subtitleText = null;
		if (clearTimer != null) {
			// Stops the background countdown thread so it no longer posts work to this view.
			clearTimer.cancel();
			clearTimer.purge();
			clearTimer = null;
		}
		super.onDetachedFromWindow();
	}
	
	public final void clearText() {
		if (subtitleText != null) {
			subtitleText.setText("");
		}
	}
	
	private Timer clearTimer;
	private int remainingMillis;
	public final void showSubtitle(int duration, String text) {
		if (subtitleText == null) {
			return;
		}
		if (Utility.stringIsEmpty(text)) {
			return;
		}
		try {
			final String tmp = text.trim();
			post(new Runnable() {
				@Override
				public final void run() {
					if (subtitleText != null) {
						subtitleText.setText(tmp);
					}
				}
			});
			// A duration of zero or less leaves the current countdown unchanged.
			if (duration > 0) {
				remainingMillis = duration;
			}
			if (clearTimer == null) {
				// counts the display time down once a second and clears the text when it runs out
				clearTimer = new Timer();
				// The first tick comes after one second, so a 2500 ms duration goes 1500, 500,
				// then -500, and the text clears on the third tick: display time rounds up to
				// whole seconds.
				clearTimer.schedule(new TimerTask() {
					@Override
					public final void run() {
						if (remainingMillis > 0) {
							remainingMillis = remainingMillis - 1000;
							if (remainingMillis <= 0) {
								// The timer task runs on its own thread, so the clear is posted to
								// the view's UI thread.
								post(new Runnable() {
									@Override
									public final void run() {
										if (subtitleText != null) {
											subtitleText.setText("");
										}
									}
								});
							}
						}
					}
				}, 1000, 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
