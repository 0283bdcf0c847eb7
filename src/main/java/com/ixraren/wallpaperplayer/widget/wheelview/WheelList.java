package com.ixraren.wallpaperplayer.widget.wheelview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * One level of a WheelViewGroup: a list whose selected row stays at a fixed row from the top
 * (setFixedSelectionFromTop), so that the levels line up at the selection.
 */
public class WheelList extends ListView {
	private int mFixedRowsAbove = 0;

	public WheelList(Context context) {
		super(context);
		setFocusable(true);
	}

	@Override
	public WheelViewAdapter getAdapter() {
		ListAdapter adapter = super.getAdapter();
		return adapter instanceof WheelViewAdapter ? (WheelViewAdapter) adapter : null;
	}

	/** The selection is kept rowsAbove rows from the top; rowsBelow is not used. */
	public void setFixedSelectionFromTop(int rowsAbove, int rowsBelow) {
		mFixedRowsAbove = rowsAbove;
	}

	/** Height of one row, from a row on screen, else 0. */
	private int getRowHeight() {
		View child = getChildAt(0);
		return child == null ? 0 : child.getHeight() + getDividerHeight();
	}

	/** Distance from the list's top to the top of the fixed selection row. */
	public int getFixedTop() {
		return mFixedRowsAbove * getRowHeight();
	}

	@Override
	public void setSelection(int position) {
		setSelectionFromTop(position, getFixedTop());
	}

	public int getSelectedItemPosition2() {
		return getSelectedItemPosition();
	}

	public int getCheckedItemPosition2() {
		return getCheckedItemPosition();
	}

	public void setTransparentDividerHeight(int height) {
		setDivider(new ColorDrawable(0));
		setDividerHeight(height);
	}
}
