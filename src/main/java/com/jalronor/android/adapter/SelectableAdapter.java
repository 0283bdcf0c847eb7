/*
 * Base for list adapters that track one selected index plus selection and highlight switches;
 * subclasses decide what an item's selection means. The two switch setters redraw, but
 * setSelectedIndex only stores the index, so callers must refresh the list themselves.
 */
package com.jalronor.android.adapter;

public abstract class SelectableAdapter extends ListBaseAdapter {
	protected int selectedIndex = -1;
	protected boolean selectionEnabled;
	protected boolean highlightEnabled;
	public abstract Object getSelectedItem();
	public abstract void setSelectedItem(Object selectedItem);
	public final void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;
		notifyDataSetChanged();
	}
	public final void setHighlightEnabled(boolean enabled) {
		this.highlightEnabled = enabled;
		notifyDataSetChanged();
	}
	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	public abstract boolean isSelectable(int position);
}
