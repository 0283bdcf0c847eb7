/*
 * A focusable overlay that shows its first child only while focused, fading it in with the show
 * animation on focus gain. On focus loss the child is hidden at once, with no animation.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.jalronor.android.R;

public class FlipTopicOverlayView extends RelativeLayout {

	public FlipTopicOverlayView(Context context) {
		super(context);
	}

	public FlipTopicOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// Made focusable at inflation so that it receives focus changes at all.
		setFocusable(true);
		super.onFinishInflate();
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// Clears any running fade first, so losing focus mid-fade stops it. The overlay needs at
		// least one child.
		clearAnimation();
		getChildAt(0).setVisibility(gainFocus ? View.VISIBLE : View.INVISIBLE);
		
		if (gainFocus) {
			startAnimation((AlphaAnimation) AnimationUtils.loadAnimation(getContext(),
					gainFocus ? R.anim.fliptopic_overlay_show : R.anim.fliptopic_overlay_hide));
		}
		
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
}
