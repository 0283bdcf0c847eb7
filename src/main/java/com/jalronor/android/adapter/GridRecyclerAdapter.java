/*
 * A base RecyclerView adapter that treats positions as a grid and works out neighbouring
 * positions: one row up or down, or one column left or right. Row navigation skips positions that
 * canSelected rejects. A position's row is position divided by getSpanCount and its column is
 * position modulo getSpanCount, where getSpanCount defaults to 2. computerDeltaY turns a row jump
 * into a pixel distance using getItemHeight.
 */
package com.jalronor.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalronor.android.view.widget.MoliRecyclerView;

public class GridRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

	protected int mItemHeight = 0;
	protected AdapterGetViewListener mListener;
	protected MoliRecyclerView mRecyclerView;
	
	public GridRecyclerAdapter(MoliRecyclerView recyclerView, int itemHeight) {
		super();
		mRecyclerView = recyclerView;
		mItemHeight = itemHeight;
	}
	
	public int getItemHeight(int viewType) {
		return mItemHeight;
	}
	
	/**
	 * Adds one item height per row crossed. With span 2, moving from 1 to 6 crosses rows 0 to 3,
	 * so with a fixed height h the result is 3h; moving from 6 back to 1 gives -3h.
	 */
	public int computerDeltaY(int currentPosition, int targetPosition) {
		if (currentPosition == targetPosition) {
			return 0;
		}
		int deltaHeight = 0;
		if (currentPosition < targetPosition) {
			final int rowDelta = getRows(targetPosition) - getRows(currentPosition);
			for(int i = 0; i < rowDelta; i++) {
				// Each height is looked up by the view type at consecutive positions starting from
				// the lower index, not by one position per row.
				deltaHeight += getItemHeight(getItemViewType(currentPosition + i));
			}
		} else {
			final int rowDelta = getRows(currentPosition) - getRows(targetPosition);
			for(int i = 0; i < rowDelta; i++) {
				deltaHeight -= getItemHeight(getItemViewType(targetPosition + i));
			}
		}
		return deltaHeight;
	}
	
	public int getItemCount() {
		return 0;
	}
	
	/**
	 * Defaults to getItemCount. The row and column methods below use this value as their upper
	 * bound.
	 */
	public int getRealItemCount() {
		return getItemCount();
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		if (mListener != null) {
			AdapterGetViewListener listener = mListener;
		}
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	public boolean isFooterViewHolder(RecyclerView.ViewHolder holder) {
		return false;
	}
	
	public int getSpanSize(int position) {
		return 1;
	}
	
	public int getSpanCount() {
		return 2;
	}

	public int getColumns(int position) {
		return position % getSpanCount();
	}
	
	public int getRows(int position) {
		return position / getSpanCount();
	}
	
	/**
	 * Steps up a whole row at a time until canSelected accepts a position. With span 2, position 5
	 * tries 3 and then 1, and returns -1 if neither qualifies.
	 */
	public int getPrevRowPosition(int position) {
		int resultPosition = position - getSpanCount();
		while (resultPosition >= 0) {
			if (canSelected(resultPosition)) {
				break;
			} else {
				resultPosition -= getSpanCount();
			}
		}
		return resultPosition < 0 ? -1 : resultPosition;
	}
	
	public int getNextRowPosition(int position) {
		int resultPosition = position + getSpanCount();
		while (resultPosition < getRealItemCount()) {
			if (canSelected(resultPosition)) {
				break;
			} else {
				resultPosition += getSpanCount();
			}
		}
		// If the search runs past the end, it falls back to the last item, but only when that item
		// is on a later row than position and is selectable. With 5 items and span 2, position 3
		// goes to 4, while position 4 gets -1.
		if (resultPosition >= getRealItemCount()) {
			final int lastIndex = getRealItemCount() - 1;
			final int lastRow = getRows(lastIndex);
			resultPosition = lastIndex;
			if (getRows(position) != lastRow && canSelected(lastIndex)) {
				resultPosition = lastIndex;
			} else {
				resultPosition = -1;
			}
		}
		return resultPosition;
	}
	
	public int getNextColumnPosition(int position) {
		final int nextPos = position + 1;
		// The neighbour must be in the same row. With span 2, position 1 has no next column
		// because position 2 starts row 1.
		return (nextPos < getRealItemCount() && getRows(nextPos) == getRows(position)) ? nextPos: -1;
	}
	
	public int getPrevColumnPosition(int position) {
		final int prevPos = position - 1;
		return (prevPos >= 0 && getRows(prevPos) == getRows(position)) ? prevPos: -1;
	}
	
	public int getBottomOffset(int position) {
		return 0;
	}
	
	public boolean canSelected(int position) {
		return true;
	}
	
	/**
	 * Resets the recycler view's selection, and does nothing once destory has cleared the
	 * reference.
	 */
	protected void onDataChanged() {
		if (mRecyclerView != null) {
			mRecyclerView.resetSelection();
		}
	}

	public void destory() {
		mRecyclerView = null;
	}

	public void setOnAdapterGetViewListener(AdapterGetViewListener listener) {
		mListener = listener;
	}
	
	public interface AdapterGetViewListener {
	}
}
