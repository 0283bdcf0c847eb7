/*
 * A GridView for D-pad navigation that keeps its own selected position instead of the framework's,
 * marks the matching child through setSelectedState and reports the change to a listener from a
 * posted runnable. Key events pass through dispatchKeyEvent, which counts presses past the first
 * or last row as overscrolls and reports the visible range 100 ms after an up/down key is
 * released. onTouchEvent counts vertical swipes at either end into the same counters. Item totals
 * come from TvLoadMoreAdapter.getBaseCount when that adapter is set. Detaching drops the listeners
 * and any pending runnables.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.TvLoadMoreAdapter;

public class MoliGridView extends GridView implements AbsListView.OnScrollListener {

    /**
     * Adapter position tracked by this view, where -1 means nothing is selected; the selection
     * getters below return it rather than the framework's selection.
     */
    private int selectedPosition = -1;
    private AdapterView.OnItemSelectedListener itemSelectedListener = null;
    private View.OnKeyListener keyListener;
    /**
     * Child currently drawn as selected; it is unmarked on focus loss, on resetSelectedItem and
     * before the next child is marked.
     */
    private MoliGridItemView selectedItemView = null;

    /**
     * Counts of consecutive presses past the last or first row; other keys reset them, and
     * onTouchEvent zeroes both on every release.
     */
    private int bottomOverscrollCount = 0, topOverscrollCount = 0;
    protected OnGridScrollListener overscrollListener;
    protected MRRefreshGridView.ScrollListener scrollListener;
    private int pendingCount = 0;
    private boolean attached = false;

    public MoliGridView(Context context) {
        super(context);
    }

    public MoliGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoliGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Posted so it runs after the pending layout. It unmarks the previous child, marks the child
     * at selectedPosition if that row is on screen, and passes position and id to the listener;
     * once detached it does nothing.
     */
    private Runnable notifySelectionRunnable = new Runnable() {
        @Override
        public final void run() {
            if (!isAttached())
                return;
            if (selectedItemView != null)
                selectedItemView.setSelectedState(false);
            // Every child must be a MoliGridItemView, or this cast throws.
            MoliGridItemView view = (MoliGridItemView) getSelectedView();
            if (view != null)
                view.setSelectedState(true);
            selectedItemView = view;
            if (itemSelectedListener != null)
                itemSelectedListener.onItemSelected(MoliGridView.this, selectedItemView, selectedPosition, getSelectedItemId());
        }

    };

    /**
     * Always reports touch mode, whatever the input device.
     */
    public boolean isInTouchMode() {
        return true;
    }

    /**
     * Does not call super: the position is only stored, and any queued notification is cancelled.
     * The child is marked only when focused on TV; otherwise onFocusChanged reapplies the stored
     * position when focus arrives.
     */
    public void setSelection(int position) {
        cancelSelectionNotify();
        selectedPosition = position;
        Utility.LogD("Debug", "setSelection pos=" + position);
        if (!this.isFocused()) {
            return;
        }

        if (Utility.isTV()) {

            post(notifySelectionRunnable);
        }
    }

    protected final void cancelSelectionNotify() {
        removeCallbacks(notifySelectionRunnable);
    }

    /**
     * Takes the selected look off the marked child and drops a queued notification, for a caller
     * that moves the selection by itself.
     */
    public final void resetSelectedItem() {
        cancelSelectionNotify();
        if (selectedItemView != null) {
            selectedItemView.setSelectedState(false);
            selectedItemView = null;
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    /**
     * Maps the adapter position to a child index, e.g. first visible 12 and selected 15 give child
     * 3; a selection scrolled off screen gives null.
     */
    public View getSelectedView() {
        int position = getFirstVisiblePosition();
        int index = selectedPosition - position;
        return (index >= 0 && index < getChildCount()) ? getChildAt(index) : null;
    }

    public final View getViewAtPosition(int position) {
        int index = position - getFirstVisiblePosition();
        return (index >= 0 && index < getChildCount()) ? getChildAt(index) : null;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /**
     * Uses the adapter's base count instead of super.getCount() when it is a TvLoadMoreAdapter, so
     * row and click checks use that smaller total.
     */
    private int getItemCount() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            if (adapter instanceof TvLoadMoreAdapter) {
                TvLoadMoreAdapter adapter1 = (TvLoadMoreAdapter) adapter;
                return adapter1.getBaseCount();
            }
        }
        return super.getCount();
    }

    public Object getSelectedItem() {
        Adapter adapter = getAdapter();
        // Returns null when there is no adapter, it is empty, or nothing is selected.
        if (adapter != null && adapter.getCount() > 0 && selectedPosition >= 0)
            return adapter.getItem(selectedPosition);
        else
            return null;
    }

    public long getSelectedItemId() {
        Adapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 0 && selectedPosition >= 0)
            return adapter.getItemId(selectedPosition);
        else
            return -1;
    }

    /**
     * Does not call super. Losing focus with a marked child unmarks it; any other case re-runs
     * setSelection, which only stores the position while unfocused. The focus listener is then
     * called here directly.
     */
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (!gainFocus && selectedItemView != null) {
            selectedItemView.setSelectedState(false);
            selectedItemView = null;
        } else {
            setSelection(selectedPosition);
        }
        if (getOnFocusChangeListener() != null)
            getOnFocusChangeListener().onFocusChange(this, gainFocus);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Clicks only a position below getItemCount, then clears the pressed state on the
                // grid and the child and consumes the key; anything else goes to super.
                if (selectedPosition >= 0 && getAdapter() != null && selectedPosition < getItemCount()) {
                    View item = getSelectedView();
                    performItemClick(item, selectedPosition, getSelectedItemId());
                    setPressed(false);
                    if (item != null)
                        item.setPressed(false);
                    return true;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Lets one physical press raise a count once: set on the first edge ACTION_DOWN so auto-repeat
     * downs are ignored, and cleared on any ACTION_UP.
     */
    private boolean overscrollTriggered = false;
    /**
     * True between a key's down and up, so the range report is skipped while a key is held.
     */
    private boolean keyDown = false;
    /**
     * Must be set through setColumnCount for edge detection; zero turns overscroll counting off.
     */
    private int columnCount;
    private Runnable reportRangeRunnable = new Runnable() {

        @Override
        public void run() {
            if (!keyDown && scrollListener != null) {
                scrollListener.onPrefetchRange(getFirstVisiblePosition(), getLastVisiblePosition());
            }
        }

    };

    public final void setColumnCount(int count) {
        columnCount = count;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        // Releasing up or down schedules the range report 100 ms later; a new press within that
        // time cancels it and calls onScrollEnd, so only the position after navigation stops is
        // reported.
        if (action == KeyEvent.ACTION_UP) {
            keyDown = false;
            if (scrollListener != null && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                postDelayed(reportRangeRunnable, 100);
            }
        } else if (action == KeyEvent.ACTION_DOWN) {
            keyDown = true;
            if (scrollListener != null && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                removeCallbacks(reportRangeRunnable);
                scrollListener.onScrollEnd();
            }
        }
        if (columnCount != 0) {
            boolean overscroll = false;
            // Compares row indexes: with 4 columns and 10 items the last row is 9 / 4 = 2, so DOWN
            // from position 8 or 9 counts as a bottom overscroll.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && selectedPosition / columnCount == (getItemCount() - 1) / columnCount) {
                if (action == KeyEvent.ACTION_DOWN && !overscrollTriggered) {
                    overscrollTriggered = true;
                    bottomOverscrollCount++;
                    overscroll = true;
                }
            } else
                bottomOverscrollCount = 0;
            // Row 0 holds positions 0 to columnCount - 1.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && selectedPosition / columnCount == 0) {
                if (action == KeyEvent.ACTION_DOWN && !overscrollTriggered) {
                    overscrollTriggered = true;
                    topOverscrollCount++;
                    overscroll = true;
                }
            } else
                topOverscrollCount = 0;
            if (action == KeyEvent.ACTION_UP)
                overscrollTriggered = false;
            // The listener is called only on the press that raised a count, with both counts.
            if (overscrollListener != null && overscroll) {
                overscrollListener.onOverscroll(topOverscrollCount, bottomOverscrollCount);
            }
        }
        // The key listener sees every event first; if it consumes one, super does not move focus.
        if (keyListener == null || !keyListener.onKey(this, event.getKeyCode(), event))
            return super.dispatchKeyEvent(event);
        else
            return true;
    }

    public void setOnKeyListener(View.OnKeyListener listener) {
        keyListener = listener;
    }

    public final void setOverscrollListener(OnGridScrollListener listener) {
        overscrollListener = listener;
    }

    public final void setScrollListener(MRRefreshGridView.ScrollListener listener) {
        scrollListener = listener;
    }

    public interface OnGridScrollListener {

        /**
         * 控件列表向上或者向下词至到顶部/底部时触发
         * @param topCount   连续词至顶部的次数
         * @param bottomCount   连续词至底部的次数
         */
        public void onOverscroll(int topCount, int bottomCount);

    }

    /**
     * One past the last visible position, e.g. first 8 with 12 visible gives 20; zeroed by
     * resetScrollState.
     */
    private int scrollExtent;

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null)
            scrollListener.onScrollStateChange(view, scrollState);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollExtent = firstVisibleItem + visibleItemCount;
    }

    /**
     * Registers itself as the scroll listener on every attach, replacing one set earlier through
     * setOnScrollListener; scroll state changes are forwarded to scrollListener.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        setOnScrollListener(this);
    }

    /**
     * Clears listeners and pending runnables and marks the view detached, so a notification
     * already queued does nothing.
     */
    protected void onDetachedFromWindow() {
        keyListener = null;
        itemSelectedListener = null;
        cancelSelectionNotify();
        attached = false;
        removeCallbacks(this.reportRangeRunnable);
        super.onDetachedFromWindow();
    }

    public final boolean isAttached() {
        return attached;
    }

    public final void resetScrollState() {
        pendingCount = 0;
        scrollExtent = 0;
    }

    private float touchStartY = 0;

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A release after dragging up more than 50 px, with the last item visible and its bottom at or
     * above the grid's bottom, adds a bottom overscroll; dragging down more than 50 px with the
     * first child at the top padding adds a top overscroll.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchStartY = event.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            // A gesture starting at y = 0 counts as having no start point and is never counted.
            if (touchStartY != 0 && (touchStartY - event.getY()) > 50 && getLastVisiblePosition() == (getItemCount() - 1)) {
                View child = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
                if (child != null && (child.getBottom() < getBottom() || child.getBottom() == getBottom()))
                    ++bottomOverscrollCount;
            } else if (touchStartY != 0 && (event.getY() - touchStartY) > 50 && getFirstVisiblePosition() == 0) {
                View child = getFirstChildView();
                if (child != null && child.getTop() == getListPaddingTop()) {
                    ++topOverscrollCount;
                }
            }
            touchStartY = 0;
            // The listener is called on every release, even with both counts zero, and both are
            // zeroed right after, so touch counts never carry over.
            if (overscrollListener != null)
                overscrollListener.onOverscroll(topOverscrollCount, bottomOverscrollCount);
            topOverscrollCount = 0;
            bottomOverscrollCount = 0;
        } else if (action != MotionEvent.ACTION_MOVE)
            touchStartY = 0;
        return super.onTouchEvent(event);
    }

    public final View getFirstChildView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

}
