package com.jalronor.android.adapter;

import android.widget.AbsListView;

import com.belnovio.android.util.MRImageLoader;
import com.jalronor.android.view.widget.MRRefreshGridView;

import java.util.List;

/**
 * Base list adapter that steers the shared MRImageLoader from grid scroll events. The constructor
 * clears the loader's queue, caps it at gridCount and starts it. A fling locks the loader. When
 * scrolling settles, the load range is narrowed to the visible positions, and the loader is
 * unlocked if it was flinging. Touch scrolling and prefetch ranges unlock it, and the end of
 * scrolling locks it.
 */
public class ImageLoadController extends EmptyAwareAdapter implements MRRefreshGridView.ScrollListener {

    /**
     * gridCount becomes the maximum queue size. If no loader exists, nothing is set up.
     */
    public ImageLoadController(int gridCount) {
        super();
        MRImageLoader imageLoader = MRImageLoader.getImageLoader();
        if(imageLoader != null) {
            imageLoader.clearLoadQueue();
            imageLoader.setMaxLoadQueueSize(gridCount);
            imageLoader.start();
        }
    }
    
    public static void clearImageQueue() {
        MRImageLoader.getImageLoader().clearLoadQueue();
    }
    
    /**
     * The last non-idle state seen, used only to decide what to do when the list goes idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    
    /**
     * Merges into the inherited items. The first batch is adopted as the list itself and later
     * batches are appended. A null batch is ignored, and no redraw is requested.
     */
    public final void appendItems(List<Object> items) {
        if(items != null) {
            if(this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }
        }
    }
    
    @Override
    public final void onScrollStateChange(AbsListView absListView, int scrollState) {
        switch(scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // The loader was locked during the fling, so it gets the visible range and is
                // unlocked. After a touch scroll it was already unlocked, so only the range is
                // updated.
                if(this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    MRImageLoader.getImageLoader().setLoadLimit(absListView.getFirstVisiblePosition(), absListView.getLastVisiblePosition());
                    MRImageLoader.getImageLoader().unlock();
                } else if(this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    MRImageLoader.getImageLoader().setLoadLimit(absListView.getFirstVisiblePosition(), absListView.getLastVisiblePosition());
                }
                this.scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                this.scrollState = scrollState;
                MRImageLoader.getImageLoader().unlock();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                MRImageLoader.getImageLoader().lock();
                this.scrollState = scrollState;
                break;
        }
    }
    
    @Override
    public final void onScrollEnd() {
        MRImageLoader.getImageLoader().lock();
    }
    
    @Override
    public final void onPrefetchRange(int startIndex, int endIndex) {
        // The prefetch range replaces the load limit before loading resumes.
        MRImageLoader.getImageLoader().setLoadLimit(startIndex, endIndex);
        MRImageLoader.getImageLoader().unlock();
    }
}
