/*
 * Adds extra rows after the inherited count on TV and asks a LoadMoreListener for the next page
 * when binding nears the end.
 */
package com.jalronor.android.adapter;

import com.belnovio.android.util.Utility;

public class TvLoadMoreAdapter extends ImageLoadController {
    protected int extraCount = 0;
    protected int columns;
    protected int rowHeight;
    public interface LoadMoreListener {
        public boolean isLoading();
        public boolean isLastPage();
        public void loadMore();
    }
    protected LoadMoreListener loadMoreListener = null;
    public TvLoadMoreAdapter(int columns, int rowHeight, int extraCount) {
        super(Integer.MAX_VALUE);
        this.extraCount = extraCount;
        this.columns = columns;
        this.rowHeight = rowHeight;
    }
    public int getCount() {
        final int count = super.getCount();
        // Extra rows are added only on TV and only when there is data; 20 items with extraCount 4
        // report 24.
        return count > 0 && Utility.isTV() ? count + extraCount : count;
    }
    public final int getBaseCount() {
        return super.getCount();
    }
    public final boolean isValidPosition(int position) {
    	return position >= 0 && position < super.getCount();
    }
    public final void setExtraCount(int count) {
    	this.extraCount = count;
    	this.notifyDataSetChanged();
    }
    public final void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }
    protected final void checkLoadMore(int position) {
        // Compares positions in groups of extraCount. With extraCount 4 and 40 items, 39 / 4 - 3 =
        // 6, so positions from 24 up call loadMore, unless a load is running, this is the last
        // page, or extraCount is 0.
        if(extraCount != 0 && loadMoreListener != null && !loadMoreListener.isLoading() && !loadMoreListener.isLastPage() && position / extraCount >= (super.getCount() - 1) / extraCount - 3) {
            loadMoreListener.loadMore();
        }
    }
}
