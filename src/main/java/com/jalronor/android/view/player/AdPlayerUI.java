/*
 * Drives an ad overlay that first shows a spinning loading indicator and then swaps it for a
 * countdown display once the first remaining-time value arrives. The child views are looked up
 * after inflation, and the spinner starts after attach. setTimeRemain posts its work to the view's
 * message queue, so it may be called from any thread. The first call hides and stops the spinner;
 * later calls only update the number.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalronor.android.R;

public class AdPlayerUI extends FrameLayout {
	
	private TextView timeRemainTextView;
	private View timeRemainLayout;
	private View loadingView;
	
	public AdPlayerUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AdPlayerUI(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AdPlayerUI(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Lookups are skipped in the layout editor, where the fields stay null, which is why every
		// later use checks for null.
		if (!isInEditMode()) {
			timeRemainTextView = (TextView) findViewById(R.id.TimeRemainTextView);
			timeRemainLayout = findViewById(R.id.TimeRemainLayout);
			loadingView = findViewById(R.id.Loading);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Deferred through the view's queue, so visibility is read after attach has finished; the
		// spinner starts only if the loading view is still visible then.
		post(new Runnable() {
			@Override
			public void run() {
				if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
					Animation loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.animator.popup_loading);
					loadingAnimation.setInterpolator(new LinearInterpolator());
					// -1 is Animation.INFINITE, so the spin repeats until clearAnimation is
					// called.
					loadingAnimation.setRepeatCount(-1);
					loadingView.startAnimation(loadingAnimation);
				}
			}
		});
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public final void setTimeRemain(final int timeRemain) {
		post(new Runnable() {
			@Override
			public void run() {
				// A not-yet-visible time layout marks the first call; only that call reveals the
				// countdown and stops the spinner.
				if (timeRemainLayout != null && timeRemainLayout.getVisibility() != VISIBLE) {
					timeRemainLayout.setVisibility(VISIBLE);
					if (loadingView != null) {
						loadingView.clearAnimation();
						loadingView.setVisibility(GONE);
					}
				}
				if (timeRemainTextView != null) {
					// Negative values are clamped, so -3 is displayed as "0".
					timeRemainTextView.setText(String.valueOf(timeRemain >= 0 ? timeRemain : 0));
				}
			}
		});
	}
}
