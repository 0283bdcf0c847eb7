/*
 * Extends a grid view so that it asks for more data when scrolling stops with the last item on
 * screen, and brings back a remembered selection when focus returns. onScroll records the position
 * just past the last visible item. When scrolling goes idle, onScrollStateChanged compares that
 * position with the adapter count; if no load is in flight, it sets the inherited loading flag and
 * calls the refresh listener. onAttachedToWindow registers the view as its own scroll listener and
 * clears loading, so scroll callbacks only start after attach.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AbsListView;

import java.util.ArrayList;

public class MRRefreshGridView extends SmoothScrollGridVew implements
        AbsListView.OnScrollListener {

    /**
     * One past the last visible position, as written by onScroll.
     */
    private int lastVisibleIndex;
    /**
     * Selection to restore on focus gain; -1 after losing focus with nothing selected, which fails
     * the range check below.
     */
    private int savedSelection = 0;

    public final void resetSavedSelection() {
        this.savedSelection = 0;
    }

    public MRRefreshGridView(Context context) {
        super(context);
    }

    public MRRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!loading && refreshListener != null) {
            // Example: first visible 12 plus 8 visible gives 20, which matches an adapter of 20
            // items, so an idle stop here triggers one load.
            if ((lastVisibleIndex == getAdapter().getCount()) && scrollState == SCROLL_STATE_IDLE) {
                // Set before the callback so that further idle events are ignored until someone
                // clears loading again.
                loading = true;
                refreshListener.onLoadMore(false, false);
            }
        }

        if (scrollListener != null)
            scrollListener.onScrollStateChange(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: items 12 to 19 on screen gives 20.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        if (scrollListener == null)
            return;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered on attach, so lastVisibleIndex stays 0 until the first scroll callback after
        // attach.
        setOnScrollListener(this);
        loading = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    public static interface ScrollListener {
        void onScrollStateChange(AbsListView view, int scrollState);

        void onScrollEnd();

        void onPrefetchRange(int firstVisible, int lastVisible);
    }

    public static interface LoadMoreListener {
        void onLoadMore(boolean isReload, boolean forceUpdate);

        boolean showLoadingPopup();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // An in-range saved index is restored on focus gain and the base focus handling is
        // skipped; any other case first records the current selection.
        if (gainFocus && (savedSelection >= 0 && savedSelection < getCount()))
            setSelection(savedSelection);
        else {
            savedSelection = getSelectedItemPosition();
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }
    }

    public final void selectFirstNewItem(ArrayList<Object> objs) {
        if (objs != null && objs.size() > 0) {
            int firstNewItemIndex = 0;
            // With at least a full row of new items, selection drops one row: 4 columns and
            // selection 10 give 14. Otherwise it goes to the first position past the screen.
            if (objs.size() >= getNumColumns())
                firstNewItemIndex = getSelectedItemPosition() + getNumColumns();
            else
                firstNewItemIndex = getLastVisiblePosition() + 1;
            // A result of 0 (for example an invalid selection of -4 plus 4) is not applied.
            if (firstNewItemIndex > 0) {
                setSelection(firstNewItemIndex);
            }
        }
    }

    public final void notifyVisibleRange() {
        if (scrollListener != null) {
            int numColumns = getNumColumns();
            // The range starts one row above the last visible position. Example: last visible 23
            // with 4 columns gives 19 to 27; a negative start is clamped to 0.
            int firstVisibleItemIndex = getLastVisiblePosition() - 1 * numColumns;
            if (firstVisibleItemIndex < 0)
                firstVisibleItemIndex = 0;
            int lastVisibleItemIndex = firstVisibleItemIndex + 2 * numColumns;
            scrollListener.onPrefetchRange(firstVisibleItemIndex, lastVisibleItemIndex);
        }
    }

    public final boolean isLastItemVisible() {
        // Compares the last visible position with the final adapter index.
        return (getLastVisiblePosition() == (getCount() - 1));
    }

}
