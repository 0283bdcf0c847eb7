/*
 * Wraps a GridView and two arrow images in a RelativeLayout. The top arrow shows once the grid is
 * scrolled past the first item, and the bottom arrow shows while items lie below the visible ones.
 * Children are looked up by id after inflation or, failing that, on attach. Attach registers this
 * view as the grid's scroll listener; detach unregisters it and drops the references.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalronor.android.R;

public class MRArrowGridView extends RelativeLayout implements AbsListView.OnScrollListener {

	public MRArrowGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MRArrowGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MRArrowGridView(Context context) {
		super(context);
	}

	/**
	 * Null until found by id; stays null in edit mode.
	 */
	private GridView gridView = null;
	private ImageView topImage = null;
	private ImageView bottomImage = null;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;

		topImage = (ImageView) this.findViewById(R.id.grid_topImg);
		bottomImage = (ImageView) this.findViewById(R.id.grid_bottomImg);
		gridView = (GridView) this.findViewById(R.id.gridView);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Repeats the lookup when attaching after a detach, which cleared the references, or when
		// inflation found nothing.
		if (gridView == null && !isInEditMode()) {
			topImage = (ImageView) this.findViewById(R.id.grid_topImg);
			bottomImage = (ImageView) this.findViewById(R.id.grid_bottomImg);
			gridView = (GridView) this.findViewById(R.id.gridView);
		}
		if (gridView != null) {
			gridView.setOnScrollListener(this);
			// Resets the grid's scroll offset to the origin on each attach.
			gridView.scrollTo(0, 0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropped on detach; a later attach looks the children up again and registers anew.
		if (gridView != null)
			gridView.setOnScrollListener(null);
		topImage = null;
		bottomImage = null;
		gridView = null;
	}

	public final GridView getGridView() {

		return gridView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Example: with 20 items and 6 visible, first 0 hides the top arrow. First 14 gives 14+6=20,
	 * which hides the bottom arrow. If all items fit, the bottom arrow also stays hidden.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		topImage.setVisibility(firstVisibleItem == 0 ? View.INVISIBLE
				: View.VISIBLE);
		if (totalItemCount > visibleItemCount
				&& firstVisibleItem + visibleItemCount != totalItemCount) {
			bottomImage.setVisibility(View.VISIBLE);
		} else {
			bottomImage.setVisibility(View.INVISIBLE);
		}
	}
}
