/*
 * A ListView that lets the user scroll past its vertical ends by up to 100 dp. It can optionally
 * reselect a saved row, placed a set distance from the top, when it gets focus back. Every
 * constructor converts the bounce distance to pixels, and overScrollBy uses that value. On TV,
 * touch mode is reported from focus rather than from the system.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.belnovio.android.util.Utility;

public class BounceListView extends ListView {
	
	// to add bounce effect
	final private int fixedBounce = 100; // dp to bounce
	/**
	 * Overscroll limit in pixels, derived from fixedBounce; for example, a density of 2.0 gives
	 * 200 px.
	 */
	private int bounceDistance;
	private int savedPosition;
	private boolean restoreSelection;
	private int topOffset = 0;
	
	public BounceListView(Context context) {
		super(context);
		computeBounceDistance();
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		computeBounceDistance();
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		computeBounceDistance();
	}

	/**
	 * Runs from every constructor, so the limit is ready before any scroll. The int cast
	 * truncates, so a density of 1.5 gives 150 px.
	 */
	private void computeBounceDistance(){
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		this.bounceDistance = (int) (metrics.density * fixedBounce);
	};
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// Only the vertical limit is replaced, by bounceDistance. The horizontal limit passes
		// through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				bounceDistance, isTouchEvent);
	}

	@Override
	protected void onFocusChanged(
			boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// On regaining focus, the saved row is selected after the normal focus handling when it is
		// still inside the adapter; any other focus change is handled normally.
		if (restoreSelection && gainFocus && savedPosition >= 0 && savedPosition < getCount()) {
			super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
			setSelection(savedPosition);
		} else {
			super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		}
	}
	
	@Override
	public void setSelection(int position) {
		// The row is placed topOffset pixels from the top only if restore is enabled, the position
		// is above 0 and the offset is positive. Row 0 or a zero offset uses the normal selection.
		// The call in onFocusChanged also goes through this rule.
		if (restoreSelection && position > 0 && topOffset > 0) {
			setSelectionFromTop(position, topOffset);
			return;
		}
		
		super.setSelection(position);
	}

	public final void setSavedPosition(int savedPosition) {
		this.savedPosition = savedPosition;
	}

	/**
	 * No method in this class clears the flag, so once enabled, restore stays on.
	 */
	public final void enableRestoreSelection() {
		this.restoreSelection = true;
	}
	
	public final void setTopOffset(int top) {
		this.topOffset = top;
	}

	@Override
	public boolean isInTouchMode() {
		// When Utility.isTV() is true, the list counts as being in touch mode only while it lacks
		// focus.
		if (Utility.isTV()) {
			return !hasFocus();
		}
		return super.isInTouchMode();
	}

}
