package com.ixraren.player.widget;

import android.widget.BaseAdapter;

/**
 * Adapter of one level of a tree of lists (a TreeView): a list adapter whose item at a position
 * may open the adapter of the next level, or null for a leaf.
 */
public abstract class TreeAdapter extends BaseAdapter {

	public abstract TreeAdapter getItemAdapter(int position);
}
