package com.jalronor.android.view.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller built with the given interpolator (the home screen puts one into its ViewPager).
 */
public class ScrollerWithInterpolator extends Scroller {

	public ScrollerWithInterpolator(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
}
