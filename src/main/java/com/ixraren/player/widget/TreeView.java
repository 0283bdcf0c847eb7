package com.ixraren.player.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A view of a tree of lists (one list per level, TreeAdapter): positions are paths of indexes
 * from the root level down. Selection follows the cursor; the checked path marks the item in use.
 */
public interface TreeView<A extends TreeAdapter> {

	interface OnItemClickListener {
		void onItemClick(TreeView<?> parent, View view, int[] position, long id);
	}

	interface OnItemSelectedListener {
		void onItemSelected(TreeView<?> parent, View view, int[] position, long id);
	}

	interface OnItemLongClickListener {
		boolean onItemLongClick(TreeView<?> parent, View view, int[] position, long id);
	}

	void setAdapter(A adapter);

	A getAdapter();

	/** Refreshes the children of the item at the path. */
	void updateItem(int[] position);

	void setSelection(int[] position);

	int[] getSelectItemPosition();

	void setItemChecked(int[] position, boolean value);

	int[] getCheckedItemPosition();

	void setOnItemClickListener(OnItemClickListener listener);

	void setOnItemSelectedListener(OnItemSelectedListener listener);

	void setOnItemLongClickListener(OnItemLongClickListener listener);

	/** Selector drawables per item view type (level kind). */
	void setSelector(Drawable[] selectorDrawables);

	void setSelector(int[] selectorResIds);

	/** Divider heights per item view type. */
	void setDividerHeight(int[] dividerHeights);
}
