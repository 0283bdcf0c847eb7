/*
 * Shows a short-lived angle indicator with an image and an optional title. It hides itself about
 * one second after the last show call. Each show restarts a delayed hide, so repeated calls keep
 * it on screen. hide also hides the title, and any pending hide is removed on detach.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalronor.android.R;

public class AngleInfoView extends RelativeLayout {
	
	private ImageView angleImage = null;
	private TextView angleTitle = null;
	private Runnable hideRunnable = null;
	
	public AngleInfoView(Context context) {
		super(context);
	}
	
	public AngleInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AngleInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		// hideRunnable is only created outside edit mode; when it is null, show just makes the
		// view visible and schedules no hide.
		if (!isInEditMode()) {
			angleImage = (ImageView) findViewById(R.id.AngleinfoImg);
			angleTitle = (TextView) findViewById(R.id.AngleinfoTitle);
			hideRunnable = new Runnable() {
				@Override
				public void run() {
					hide();
				}
			};
		}
		super.onFinishInflate();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (hideRunnable != null) {
			removeCallbacks(hideRunnable);
		}
		super.onDetachedFromWindow();
	}
	
	public final void show() {
		boolean visible = getVisibility() == VISIBLE;
		if (!visible) {
			setVisibility(VISIBLE);
		}
		if (hideRunnable != null) {
			// Removing first leaves at most one pending hide, so the delay restarts from the
			// latest show: calls at 0 ms and 600 ms hide the view at about 1600 ms.
			removeCallbacks(hideRunnable);
			postDelayed(hideRunnable, 1000);
		}
	}
	
	public final void hide() {
		setVisibility(GONE);
		// The title is reset to hidden, so a caller must call setTitleVisible(true) again after
		// the next show to display it.
		setTitleVisible(false);
	}
	
	public final void setTitle(String title) {
		if (angleTitle != null) {
			angleTitle.setText(title);
		}
	}
	
	public final void setTitleVisible(boolean visible) {
		if (angleTitle != null) {
			angleTitle.setVisibility(visible ? VISIBLE : GONE);
		}
	}
	
	public final void hideImage() {
		if (angleImage != null) {
			angleImage.setVisibility(GONE);
		}
	}
}
