/*
 * Turns a ListView into a picker that keeps the chosen row blankHeight below the top, with a blank
 * non-selectable header row and footer row around the data. Up and down keys step to the next
 * selectable row, smooth-scroll there and post scrollResetTask, which commits the selection 200 ms
 * after the last press. Presses inside that window start from selectedPosition, because the list's
 * real selection has not moved yet. In touch mode the widget tracks lastSelectedPosition itself
 * and forces the highlight onto FunctionItemBaseView rows.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.jalronor.android.R;
import com.jalronor.android.adapter.SelectableAdapter;
import com.jalronor.android.view.FunctionItemBaseView;

public class PickerListView extends ListView {
	private int selectedPosition = 0;
	/**
	 * True from a key press until scrollResetTask runs; while it is set, the next key starts from
	 * selectedPosition instead of the list's own selection.
	 */
	private boolean scrolling = false;
	private int blankHeight;
	/**
	 * Stays -1 until setSelectionFromTop runs; getSelectedView reads it in touch mode, where
	 * ListView reports no selection.
	 */
	private int lastSelectedPosition = -1;

	public PickerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PickerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PickerListView(Context context) {
		super(context);
	}
	
	/**
	 * Each call adds one more header and one more footer, so position 0 and the last position are
	 * blank rows; isSelectable and both key loops skip them.
	 */
	public final void setBlankHeight(int blankHeight) {
		this.blankHeight = blankHeight;
		
		setSmoothScrollbarEnabled(true);
		View blankView = LayoutInflater.from(getContext()).inflate(R.layout.pickerlist_blankview, null);
		blankView.findViewById(R.id.BlankLayout).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, blankHeight));
		addHeaderView(blankView, null, false);
		
		View blankView2 = LayoutInflater.from(getContext()).inflate(R.layout.pickerlist_blankview, null);
		blankView2.findViewById(R.id.BlankLayout).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, blankHeight));
		addFooterView(blankView2, null, false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			int position;
			if (scrolling) {
				removeCallbacks(scrollResetTask);
				position = selectedPosition + 1;
			}
			else {
				// When presses are not chaining, the target is cleared first, so finding no row
				// leaves it negative and the key is swallowed without scrolling.
				selectedPosition = -1;
				position = getSelectedItemPosition() + 1;
			}
			
			scrolling = false;
			// The bound getCount() - 2 skips the footer. Example: with the selection at 3, row 4
			// not selectable and row 5 selectable, selectedPosition becomes 5.
			for (int i = position; i <= getCount() - 2; i++) {
				if (isSelectable(i)) {
					selectedPosition = i;
					break;
				}
			}
			// When presses are chaining and no further row is found, selectedPosition keeps its
			// old value and the scroll to it is repeated.
			if (selectedPosition < 0)
				return true;
			
			scrolling = true;
			// Each press restarts the 200 ms timer, so the selection is committed only after the
			// keys stop.
			postDelayed(scrollResetTask, 200);
	        if (android.os.Build.VERSION.SDK_INT >= 11) {
	        	smoothScrollToPositionFromTop(selectedPosition, blankHeight, 100);
	        }
	        else
	        	smoothScrollToPosition(selectedPosition);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			int position;
			if (scrolling) {
				removeCallbacks(scrollResetTask);
				position = selectedPosition - 1;
			}
			else {
				selectedPosition = -1;
				position = getSelectedItemPosition() - 1;
			}

			scrolling = false;
			// The condition i > 0 skips the blank header at position 0.
			for (int i = position; i > 0; i--) {
				if (isSelectable(i)) {
					selectedPosition = i;
					break;
				}
			}
			if (selectedPosition < 0)
				return true;
			
			scrolling = true;
			postDelayed(scrollResetTask, 200);
	        if (android.os.Build.VERSION.SDK_INT >= 11)
	        	this.smoothScrollToPositionFromTop(selectedPosition, blankHeight, 100);
	        else
	        	smoothScrollToPosition(selectedPosition);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void setSelection(int position) {
		// Searches forward from position for the first selectable row; if none is found, the
		// selection is left unchanged.
		for (int i = position; i <= getCount(); i++) {
			if (isSelectable(i)) {
				setSelectionFromTop(i, blankHeight);
				break;
			}
		}
	}
	
	@Override
	public void setSelectionFromTop(int position, int y) {
		super.setSelectionFromTop(position, y);
		// Recorded before getSelectedView is consulted below, which reads it in touch mode.
		lastSelectedPosition = position;
		// Touch mode draws no selection, so every visible FunctionItemBaseView is cleared and only
		// the row at lastSelectedPosition is forced selected.
		if (isInTouchMode()) {
			int childCount = getChildCount();
			for (int i=0;i<childCount;i++) {
				View v = getChildAt(i);
				if (v != null && v instanceof FunctionItemBaseView) {
					((FunctionItemBaseView)v).setSelectedForce(false);
				}
			}
			View selectedView = getSelectedView();
			if (selectedView != null && selectedView instanceof FunctionItemBaseView) {
				((FunctionItemBaseView)selectedView).setSelectedForce(true);
			}
		}
	}
	
	@Override
	public View getSelectedView() {
		if (isInTouchMode()) {
			int selectedItemPosition = -1;
			View v = null;
			int itemCount = getCount();
			int position = lastSelectedPosition;
			int firstVisibleItem = getFirstVisiblePosition();

			if ((itemCount > 0) && (position >= 0)) {
				// Maps the adapter position to a child index. Example: lastSelectedPosition 7 with
				// first visible 4 gives child 3; a row that is off screen yields null.
				selectedItemPosition = position - firstVisibleItem;
				if ((selectedItemPosition >= 0)
						&& (selectedItemPosition < getChildCount()))
					v = getChildAt(selectedItemPosition);
			}
			return v;
		} else {
			return super.getSelectedView();
		}
	}
	
	private Runnable scrollResetTask = new Runnable() {
		@Override
		public final void run() {
			// Commits the chained target with the header-height offset once the key presses have
			// stopped.
			setSelectionFromTop(selectedPosition, blankHeight);
			scrolling = false;
		}
	};
	
	public final boolean isSelectable(int position) {
		ListAdapter adapter = getAdapter();
		if (adapter == null)
			return false;
		else {
			if (adapter instanceof WrapperListAdapter)
				adapter = ((WrapperListAdapter)adapter).getWrappedAdapter();
			if (adapter instanceof SelectableAdapter) {
				// Subtracting one turns a list position into a data position past the blank
				// header; an adapter that is not a SelectableAdapter allows every position.
				return ((SelectableAdapter)adapter).isSelectable(position -1 );
			}
			else
				return true;
		}
	}
}
