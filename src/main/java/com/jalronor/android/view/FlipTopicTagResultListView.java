/*
 * A list of tag search results. setResults and appendResults pass items to the adapter and refresh
 * the count. dispatchKeyEvent compares selectedPos before and after each key to report moves up or
 * down, and scrollToItem places a row at the selector slot.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.jalronor.android.R;
import com.jalronor.android.adapter.FlipTopicTagResultAdapter;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;

public class FlipTopicTagResultListView extends MRListView {
	/**
	 * While ready, key moves of the selection are reported to the action listener; selectedIndex
	 * follows the selected row.
	 */
	public boolean ready = false;
	/**
	 * Stays -1 until a key first moves the selection.
	 */
	public int selectedIndex = -1;
	private ActionListener actionListener = null;

	public FlipTopicTagResultListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlipTopicTagResultListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicTagResultListView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			// The key listener consumes no keys.
			configure(getContext().getResources().getDimensionPixelSize(R.dimen.dp_132), new OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	            	return false;
	            }
	        });
			
			listView.setOnFocusChangeListener(new OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	            	setSelectorVisible(hasFocus);
	            }
	        });
	        
	        listView.setSelection(0);
	        setSelectorVisible(false);
		}
	}
	
	public final void setResults(ArrayList<WebVideoPlayList> results) {
		if (adapter != null && adapter instanceof FlipTopicTagResultAdapter)
			((FlipTopicTagResultAdapter) adapter).setItems(results);
		refreshSelector();
	}
	
	public final void appendResults(ArrayList<WebVideoPlayList> results) {
		if (adapter != null && adapter instanceof FlipTopicTagResultAdapter)
			((FlipTopicTagResultAdapter) adapter).appendItems(results);
		refreshSelector();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// For example, selectedPos 4 before a down press and 5 after sets selectedIndex to 5 and
		// reports ACTION_DOWN with 5. A report is sent only on key-down events while ready and
		// with a listener set, but selectedIndex updates regardless.
		int before = selectedPos;
		boolean handled = super.dispatchKeyEvent(event);
		if (selectedPos != before) {
			selectedIndex = selectedPos;
			if (ready && actionListener != null && event.getAction() == KeyEvent.ACTION_DOWN)
				actionListener.onAction(selectedPos > before ? ActionListener.ACTION_DOWN : ActionListener.ACTION_UP, selectedPos);
		}
		return handled;
	}

	public final void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Brings the row under the selector slot, with a short scroll when animated.
	 */
	public final void scrollToItem(int position, boolean animate) {
		// Ignored with no list or with a position outside 0 to count minus 1. The row's top lands
		// selectorPos times itemHeight below the list top; for example, slot 2 with 132 px rows
		// gives 264 px. The animated scroll takes 200 ms.
		if (listView == null || position < 0 || position >= getCount())
			return;
		if (animate)
			listView.smoothScrollToPositionFromTop(position, selectorPos * itemHeight, 200);
		else
			listView.setSelectionFromTop(position, selectorPos * itemHeight);
	}

	@Override
	protected final void refreshSelector() {
		// Only re-reads the item count.
		itemCount = getCount();
	}
}
