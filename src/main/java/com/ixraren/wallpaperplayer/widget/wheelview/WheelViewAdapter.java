package com.ixraren.wallpaperplayer.widget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.ixraren.player.widget.TreeAdapter;

/**
 * Wraps one level (TreeAdapter) of the tree for a WheelList: items, views and view types are the
 * base adapter's; the next level is wrapped the same way.
 */
public class WheelViewAdapter extends TreeAdapter {
	private final TreeAdapter mBase;

	public WheelViewAdapter(TreeAdapter base) {
		mBase = base;
	}

	public TreeAdapter getBase() {
		return mBase;
	}

	public int getBaseCount() {
		return mBase.getCount();
	}

	@Override
	public int getCount() {
		return mBase.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mBase.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mBase.getItemId(position);
	}

	@Override
	public int getItemViewType(int position) {
		return mBase.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return Math.max(mBase.getViewTypeCount(), 8);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mBase.getView(position, convertView, parent);
	}

	@Override
	public WheelViewAdapter getItemAdapter(int position) {
		TreeAdapter child = position >= 0 && position < mBase.getCount() ? mBase.getItemAdapter(position) : null;
		return child == null ? null : new WheelViewAdapter(child);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mBase.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mBase.unregisterDataSetObserver(observer);
	}
}
