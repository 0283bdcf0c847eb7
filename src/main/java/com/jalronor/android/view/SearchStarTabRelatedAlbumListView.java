/*
 * Shows a scrolling list of related albums on top of MRListView, set up after inflation with a
 * fixed row height and a key listener that handles no keys. Its scroll listener drives the shared
 * image loader: loading is locked while the user drags or flings, and on idle the loader is
 * limited to the visible rows and then unlocked. setAlbums replaces and appendAlbums extends the
 * adapter's data, but only when the adapter is a SearchRelatedAlbumAdapter; both then refresh
 * itemCount.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.belnovio.android.util.MRImageLoader;
import com.jalronor.android.R;
import com.jalronor.android.adapter.SearchRelatedAlbumAdapter;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;

public class SearchStarTabRelatedAlbumListView extends MRListView{

    public SearchStarTabRelatedAlbumListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchStarTabRelatedAlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchStarTabRelatedAlbumListView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(!isInEditMode())
        {
            // The dimension resource is converted to whole pixels for the row height.
            int rowHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp_132);                    
            configure(rowHeight, new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning false leaves every key event to the list's default handling.
                    return false;
                }
            });
            // Pause image loading while scrolling, resume for the visible range when idle
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The range is set before unlocking, so loading resumes only for the rows
                        // on screen, e.g. positions 4 to 9.
                        MRImageLoader.getImageLoader().setLoadLimit(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
                        MRImageLoader.getImageLoader().unlock();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        MRImageLoader.getImageLoader().lock();
                        break;
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                }
            });
            listView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The selector is shown only while the inner list holds focus.
                    setSelectorVisible(hasFocus);
                }
            });
            // The list starts at the first row with the selector hidden until focus arrives.
            listView.setSelection(0);
            setSelectorVisible(false);
        }
    }

    public final void setAlbums(ArrayList<Object> data) {
        // With a null or other adapter the data is dropped, yet itemCount is still refreshed
        // below.
        if(adapter != null && adapter instanceof SearchRelatedAlbumAdapter)
        {
            ((SearchRelatedAlbumAdapter)adapter).setAlbums(data);
        }
        refreshSelector();
    }

    public final void appendAlbums(ArrayList<Object> data) {
        if(adapter != null && adapter instanceof SearchRelatedAlbumAdapter)
        {
            ((SearchRelatedAlbumAdapter)adapter).addAlbums(data);
        }
        refreshSelector();
    }

    @Override
    protected final void refreshSelector() {
        // Here refreshing only records the current count from getCount; the selector itself is not
        // moved.
        itemCount = getCount();
    }
}
