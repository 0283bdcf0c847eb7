/*
 * Shows a tree of items as a row of scrolling columns, one per tree level, each showing the
 * children of the item selected in the column to its left. mSelectItemPath holds the selected
 * index at each level. expandTree rebuilds the columns from a given level down by following those
 * indexes through the adapter, reusing detached columns from a pool. Selection changes from a
 * column, setSelection and setAdapter all end in expandTree. updateChecked then marks the checked
 * path along the matching prefix. Focus, key handling and layout keep one column focused and align
 * each column's fixed row at a common height.
 */
package com.ixraren.wallpaperplayer.widget.wheelview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixraren.player.debug.Log;
import com.ixraren.player.widget.TreeAdapter;
import com.ixraren.player.widget.TreeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WheelViewGroup extends LinearLayout implements TreeView<TreeAdapter>, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {
    private TreeView.OnItemSelectedListener mOnItemSelectedListener;
    private TreeView.OnItemClickListener mOnItemClickListener;
    /**
     * Wraps the caller's TreeAdapter; setAdapter compares against getBase() so that passing the
     * same base again does nothing.
     */
    private WheelViewAdapter mAdapter;

    /**
     * Detached columns waiting for reuse; freeWheelList inserts at the front and allocWheelList
     * takes the first one whose adapter has a matching first-item view type.
     */
    private List<WheelList> mWheelListPool = new ArrayList<WheelList>();
    /**
     * These three arrays are indexed by the view type of an adapter's first item and read only
     * when a new column is created.
     */
    private int[] mSelectorResIds;
    private Drawable[] mSelectorDrawables;
    private int[] mDividerHeights;

    /**
     * Column that last took focus; cleared when that column is freed, and used by requestFocus to
     * send focus back to it.
     */
    private View mFocused;
    private static final String TAG = WheelViewGroup.class.getSimpleName();
    /**
     * Fraction of the group's height at which every column's fixed row is lined up; a 500 px tall
     * group gives y = 191.
     */
    private float mFixedRate = 0.382f;
    /**
     * One selected index per shown column; after expandTree its length equals the number of
     * columns.
     */
    private int[] mSelectItemPath;
    private int[] mCheckItemPath;

    public WheelViewGroup(Context context) {
        super(context);
        init();
    }

    public WheelViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Empty arrays rather than null, so the length checks elsewhere work before any adapter is
        // set.
        mSelectItemPath = new int[0];
        mCheckItemPath = new int[0];
        setWillNotDraw(true);
        setFocusable(true);
    }

    @Override
    public void setAdapter(TreeAdapter adapter) {
        Log.d(TAG, "setAdapter");
        // A null adapter still reaches expandTree(0, null), which removes every column and trims
        // the selection path to empty.
        if (mAdapter == null || mAdapter.getBase() != adapter) {
            if (adapter == null) {
                mAdapter = null;
            } else {
                mAdapter = new WheelViewAdapter(adapter);
            }
            expandTree(0, mAdapter);
        }
    }

    private void expandTree(int viewIndex, WheelViewAdapter adapter) {
        // The focused column's index is read before the columns are freed, because freeWheelList
        // clears mFocused and focus can then only be restored by position.
        boolean hasFocus = hasFocus(); // record old focus
        int fouced = indexOfChild(mFocused);
        for (int i = getChildCount() - 1; i >= viewIndex; --i)
            freeWheelList((WheelList) getChildAt(i)); // free wheel lists from viewIndex to end
        removeViews(viewIndex, getChildCount() - viewIndex); // remove wheel lists from viewIndex to end
        // A level gets a column only when its adapter is non-null and has items, so selecting a
        // leaf ends the row.
        while (adapter != null && adapter.getBaseCount() > 0) {
            // A level the path does not reach yet starts at item 0.
            if (mSelectItemPath.length <= viewIndex) {
                mSelectItemPath = Arrays.copyOf(mSelectItemPath, viewIndex + 1);
                mSelectItemPath[viewIndex] = 0;
            }
            Log.d(TAG, "expandTree " + Arrays.toString(Arrays.copyOf(mSelectItemPath, viewIndex + 1)));
            int itemSelection = mSelectItemPath[viewIndex];
            // A stale index is clamped, e.g. a path entry of 3 for a level with only 2 items
            // becomes 0 in both the column and the path.
            if (itemSelection >= adapter.getBaseCount()) { // invalid select index
                Log.e(TAG, "expandTree, invalid select index: "
                        + Arrays.toString(Arrays.copyOf(mSelectItemPath, viewIndex + 1)));
                itemSelection = 0; // reset select to 0 by default
                mSelectItemPath[viewIndex] = 0; // set to select path
            }

            WheelList childList = allocWheelList(adapter);
            setUpWheelView(childList, adapter, itemSelection);

            viewIndex++; // expand next level
            // Descends into the children of the item just selected in this column.
            adapter = adapter.getItemAdapter(itemSelection);
        }
        // Drops entries past the last column, e.g. [1,2,0,4] becomes [1,2] when item 2 at level 1
        // has no children.
        mSelectItemPath = Arrays.copyOf(mSelectItemPath, viewIndex); // trim select item
        Log.d(TAG, "expandTree new path: " + Arrays.toString(mSelectItemPath));
        // Reused and new columns have lost their checked item, so check marks are reapplied after
        // every rebuild.
        updateChecked();
        // Focus is only restored when the group had focus and the focused column was one of those
        // freed.
        if (hasFocus && mFocused == null) {
            if (fouced >= 0 && fouced < getChildCount())
                mFocused = getChildAt(fouced); // restore old focus
            requestFocus();
        }
    }

    /**
     * Acts only when a column's selection differs from the path, e.g. path [1,2,0] with column 0
     * moving to 3 becomes [3], and then expandTree rebuilds levels 1 onward, filling new levels
     * with 0.
     */
    private synchronized void updateNextLevelTreeView(WheelList list) {
        int viewIndex = indexOfChild(list);
        int itemSelection = list.getSelectedItemPosition2();
        if (itemSelection != mSelectItemPath[viewIndex]) { // index change
            viewIndex++; // expand next level
            mSelectItemPath = Arrays.copyOf(mSelectItemPath, viewIndex);
            mSelectItemPath[viewIndex - 1] = itemSelection; // set to select path
            WheelViewAdapter parentAdapter = list.getAdapter();
            WheelViewAdapter childAdapter = parentAdapter.getItemAdapter(itemSelection);
            expandTree(viewIndex, childAdapter);
        }
    }

    private void setUpWheelView(WheelList list, WheelViewAdapter adapter, int selection) {
        addView(list);
        list.setAdapter(adapter);
        list.setSelection(selection);
    }

    /**
     * Checks items along the check path while the selected path matches it. For check [1,2] and
     * selection [1,3,0], column 0 checks 1, column 1 checks 2 because it shows the children of 1,
     * and column 2 is unchecked because selection 3 left the check path.
     */
    private void updateChecked() {
        boolean value = true;
        for (int i = 0; i < getChildCount(); ++i) { // update check state
            if (mCheckItemPath.length <= i)
                value = false;
            WheelList wheelList = (WheelList) getChildAt(i);
            if (value)
                wheelList.setItemChecked(mCheckItemPath[i], value);
            else
                wheelList.setItemChecked(wheelList.getCheckedItemPosition2(), value);
            if (value && mSelectItemPath[i] != mCheckItemPath[i])
                value = false;
        }
    }

    /**
     * Returning inside the loop ends the iteration right after the removal, so the list is never
     * iterated after it changes.
     */
    private WheelList allocWheelList(WheelViewAdapter adapter) {
        for (WheelList wheelList : mWheelListPool) {
            if (wheelList.getAdapter().getItemViewType(0) == adapter.getItemViewType(0)) {
                mWheelListPool.remove(wheelList);
                return wheelList;
            }
        }
        // Only new columns get listeners, choice mode and selector; pooled ones keep theirs, and
        // matching by view type keeps the per-type selector and divider correct.
        WheelList wheelList = new WheelList(mContext);
        wheelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setWheelListSelectorAndDivider(wheelList, adapter);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wheelList.setLayoutParams(lp);
        wheelList.setOnItemClickListener(this);
        wheelList.setOnItemSelectedListener(this);
        wheelList.setFixedSelectionFromTop(2, 2);
        return wheelList;
    }

    private void setWheelListSelectorAndDivider(WheelList l, WheelViewAdapter adapter) {
        int type = adapter.getItemViewType(0);
        // A drawable array takes precedence over resource ids; each column gets a new drawable
        // from its constant state rather than sharing one instance.
        if (mSelectorDrawables != null && type < mSelectorDrawables.length)
            l.setSelector(mSelectorDrawables[type].getConstantState().newDrawable(getContext().getResources()));
        else if (mSelectorResIds != null && type < mSelectorResIds.length)
            l.setSelector(mSelectorResIds[type]);
        if (mDividerHeights != null && type < mDividerHeights.length)
            l.setTransparentDividerHeight(mDividerHeights[type]);
    }

    private void freeWheelList(WheelList l) {
        if (l == mFocused)
            mFocused = null;
        // Clears the check before pooling so a reused column does not show an old check mark.
        l.setItemChecked(l.getCheckedItemPosition2(), false);
        mWheelListPool.add(0, l);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After the normal layout each column is shifted vertically so its fixed row lands at y;
        // with height 1000 (y = 382) and a fixed top of 120, the column's top goes to 262.
        int y = (int) (getHeight() * mFixedRate);
        for (int i = 0; i < getChildCount(); ++i) {
            WheelList list = (WheelList) getChildAt(i);
            list.layout(list.getLeft(), y - list.getFixedTop(), list.getRight(),
                    y - list.getFixedTop() + list.getHeight());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Left and right presses are always consumed, even at the first or last column where focus
        // stays put. With no focused column indexOfChild gives -1, so right focuses column 0 and
        // left does nothing.
        if (action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            View focus = getFocusedChild();
            int index = indexOfChild(focus);
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (index > 0)
                    index--;
            } else if (index + 1 < getChildCount())
                index++;
            if (index != indexOfChild(focus))
                getChildAt(index).requestFocus();
            result = true;
        }
        if (!result)
            result = super.dispatchKeyEvent(event);
        return result;
    }

    @Override
    public void updateItem(int[] position) {
        Log.d(TAG, "updateItem position=" + Arrays.toString(position));
        // There must be a column deeper than position, and position must be a prefix of the
        // selected path. For selection [2,5,1] and position [2], column 1's base adapter is told
        // its data changed.
        if (mAdapter == null || position == null || mSelectItemPath.length <= position.length)
            return;

        for (int i = 0; i < position.length; ++i) {
            if (mSelectItemPath[i] != position[i]) // not under the selected path
                return;
        }

        WheelList list = (WheelList) getChildAt(position.length);
        WheelViewAdapter childAdapter = list.getAdapter();
        childAdapter.getBase().notifyDataSetChanged();
    }

    @Override
    public void setSelection(int[] position) {
        Log.d(TAG, "setSelection position=" + Arrays.toString(position));
        if (position == null)
            position = new int[0];
        if (mAdapter != null) {
            int i = 0;
            // Only the common prefix is compared; at the first differing level the given array
            // becomes the path, that column moves to it, and deeper levels are rebuilt. If the
            // prefix matches nothing changes, even for a longer position.
            for (; i < mSelectItemPath.length && i < position.length; ++i) {
                if (mSelectItemPath[i] != position[i]) {
                    mSelectItemPath = position;
                    WheelList list = (WheelList) getChildAt(i);
                    list.setSelection(mSelectItemPath[i]);
                    WheelViewAdapter childAdapter = list.getAdapter().getItemAdapter(mSelectItemPath[i]);
                    expandTree(i + 1, childAdapter);
                    return;
                }
            }
        } else {
            // Without an adapter the path is kept as given and applied when setAdapter later runs
            // expandTree.
            mSelectItemPath = position;
        }
    }

    @Override
    public int[] getSelectItemPosition() {
        // Returns the live array, so changes by the caller alter the group's selection state.
        return mSelectItemPath;
    }

    @Override
    public void setOnItemClickListener(TreeView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void setItemChecked(int[] position, boolean value) {
        Log.d(TAG, "setItemChecked position=" + Arrays.toString(position));
        if (position == null)
            position = new int[0];
        // Checking copies the path; unchecking only clears when the exact checked path is passed.
        if (value) {
            mCheckItemPath = Arrays.copyOf(position, position.length); // set check
            updateChecked();
        } else if (Arrays.equals(mCheckItemPath, position)) {
            mCheckItemPath = new int[0]; // set to non-check
            updateChecked();
        }
    }

    @Override
    public TreeAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setOnItemSelectedListener(TreeView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(TreeView.OnItemLongClickListener listener) {
    }

    @Override
    public int[] getCheckedItemPosition() {
        return mCheckItemPath;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick " + position);
        int viewIndex = indexOfChild(parent);
        if (mOnItemClickListener != null) {
            // Reports the selection path up to the clicked column rather than the raw position,
            // which is only logged.
            int[] positions = Arrays.copyOf(mSelectItemPath, viewIndex + 1);
            Log.d(TAG, "onItemClick " + Arrays.toString(positions));
            mOnItemClickListener.onItemClick(this, view, positions, id);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemSelected " + position);
        WheelList list = (WheelList) parent;
        // The deeper levels are rebuilt first so that mSelectItemPath already holds the new index
        // when the listener receives its prefix.
        updateNextLevelTreeView(list);
        int viewIndex = indexOfChild(parent);
        if (mOnItemSelectedListener != null) {
            int[] positions = Arrays.copyOf(mSelectItemPath, viewIndex + 1);
            Log.d(TAG, "onItemSelected " + Arrays.toString(positions));
            mOnItemSelectedListener.onItemSelected(this, view, positions, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.d(TAG, "onNothingSelected");
    }

    @Override
    public void setSelector(int[] selectorResIds) {
        mSelectorResIds = selectorResIds;
    }

    @Override
    public void setSelector(Drawable[] selectorDrawables) {
        mSelectorDrawables = selectorDrawables;
    }

    @Override
    public void setDividerHeight(int[] dividerHeights) {
        mDividerHeights = dividerHeights;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Moving focus to a different column is reported as a selection of that column's current
        // item, so listeners follow the focused level; children are assumed to be WheelList
        // columns.
        if (mFocused != child) {
            mFocused = child;
            Log.d(TAG, "requestChildFocus: focused at " + indexOfChild(mFocused));
            WheelList list = (WheelList) child;
            View view = list.getSelectedView();
            int viewIndex = indexOfChild(list);
            if (mOnItemSelectedListener != null) {
                int[] positions = Arrays.copyOf(mSelectItemPath, viewIndex + 1);
                Log.d(TAG, "requestChildFocus " + Arrays.toString(positions));
                mOnItemSelectedListener.onItemSelected(this, view, positions, list.getSelectedItemId());
            }
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean result;
        // Prefers the remembered column if it is still attached, then the first column, and only
        // then the group's own focus handling.
        if (mFocused != null && indexOfChild(mFocused) >= 0) {
            Log.d(TAG, "requestFocus: use old focused " + indexOfChild(mFocused));
            result = mFocused.requestFocus(direction, previouslyFocusedRect);
        } else if (getChildCount() > 0) {
            result = getChildAt(0).requestFocus(direction, previouslyFocusedRect);
        } else
            result = super.requestFocus(direction, previouslyFocusedRect);
        return result;
    }
}
