/*
 * Adds D-pad up and down handling to a grid so that it drives paging and prefetch through two
 * listeners. Key-down records the selected position before the grid moves it. Key-up, or a
 * repeated key-down, compares that position with the current one: an unchanged selection means the
 * key hit the last row, and checkLoadMore asks for more data. The loading flag blocks duplicate
 * requests until resetLoading is called, and scroll-listener calls report the visible range for
 * prefetch.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.jalronor.android.AppHelper;

public class SmoothScrollGridVew extends MRGridView {
	protected MRRefreshGridView.LoadMoreListener refreshListener = null;
	
	protected boolean loading;
	
	protected MRRefreshGridView.ScrollListener scrollListener;

	public SmoothScrollGridVew(Context context) {
		super(context);
	}
	
	public SmoothScrollGridVew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SmoothScrollGridVew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The listeners are dropped on detach, so they must be set again if the view is attached
		// again.
		refreshListener = null;
		scrollListener = null;
	}
	
	private int lastKeyPosition = -1;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && refreshListener != null) {
				checkLoadMore(false);
			}
			else {
				if (scrollListener != null) {
					scrollListener.onPrefetchRange(getFirstVisiblePosition(), getLastVisiblePosition());
				}
			}
		}
		else if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (scrollListener != null && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
				scrollListener.onScrollEnd();
			}
			
			if (refreshListener != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getRepeatCount() > 0) {
				checkLoadMore(true);
			}
			
			// Taken before super handles the key, so on the matching key-up it still holds the
			// position from before the move.
			lastKeyPosition = getSelectedItemPosition();
			int columnCount = getNumColumns();
			// Swallows a down key on the last row while the loading popup is in use. Example: with
			// 3 columns and 10 items, index 9 is in row 3, which is the last row (9 / 3), so the
			// key is consumed; index 8 is in row 2 and passes through.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && refreshListener != null && refreshListener.showLoadingPopup() && lastKeyPosition / columnCount == (getCount() - 1) / columnCount) {
				return true;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	public final void resetLoading() {
		loading = false;
	}
	
	public final void setRefreshListener(MRRefreshGridView.LoadMoreListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	
	public final void setScrollListener(MRRefreshGridView.ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	/**
	 * fledThree is true for a repeated key-down, and in that case the prefetch fallback is
	 * skipped.
	 */
	private void checkLoadMore(boolean fledThree) {
		if (refreshListener != null) {
			if (refreshListener.showLoadingPopup()) {
				// An unchanged selection means the key could not move any further.
				if (!loading && lastKeyPosition == getSelectedItemPosition()) {
					loading = true;
					refreshListener.onLoadMore(false, true);
				}
				else if (!fledThree)
					if (scrollListener != null) {
						scrollListener.onPrefetchRange(getFirstVisiblePosition(), getLastVisiblePosition());
					}
			}
			else {
				if (loading && lastKeyPosition == getSelectedItemPosition()) {
					AppHelper.refreshActivity(getContext());
				}
				else if (!loading && (lastKeyPosition == getSelectedItemPosition() || getCount() - getNumColumns() * 5 == getFirstVisiblePosition())) {
					loading = true;
					refreshListener.onLoadMore(lastKeyPosition == getSelectedItemPosition(), false);
				}
				else if (!fledThree)
					if (scrollListener != null) {
						scrollListener.onPrefetchRange(getFirstVisiblePosition(), getLastVisiblePosition());
					}
			}
		}
	}
}
