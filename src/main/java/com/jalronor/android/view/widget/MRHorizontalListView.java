package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * Horizontal row of adapter items that D-pad left and right move through (the items of a topic);
 * the owner nudges the row with scrollTo when the padding at either end changes.
 */
@SuppressWarnings("deprecation")
public class MRHorizontalListView extends Gallery {
	public MRHorizontalListView(Context context) {
		super(context);
	}

	public MRHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MRHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shifts the row to the horizontal offset x. */
	public final void scrollTo(int x) {
		scrollTo(x, getScrollY());
	}

	/** Shifts the row just enough for the child to lie fully inside it. */
	public final void scrollTo(View child) {
		if (child == null) {
			return;
		}
		int left = child.getLeft() - getScrollX();
		int right = child.getRight() - getScrollX();
		int width = getWidth() - getPaddingRight();
		if (right > width) {
			scrollTo(getScrollX() + right - width);
		} else if (left < getPaddingLeft()) {
			scrollTo(getScrollX() + left - getPaddingLeft());
		}
	}
}
