/*
 * Framework scroll callbacks pass through onScrollChanged, which runs the base handling first and
 * then hands the new x offset to whatever listener setScrollListener last stored.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.jalronor.android.view.widget.MRHorizontalScrollView;

/**
 * Horizontal scroller that reports each change of its horizontal offset to one optional listener.
 */
public class FlipTopicHorizontalListView extends HorizontalScrollView {

    /**
     * Null until setScrollListener is called; only one listener is held, so a later call replaces
     * the earlier one.
     */
    private MRHorizontalScrollView.ScrollChangeListener scrollListener = null;

    public FlipTopicHorizontalListView(Context context) {
        super(context);
    }

    public FlipTopicHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipTopicHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setScrollListener(MRHorizontalScrollView.ScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Passing null to setScrollListener turns reporting off, because this check then skips the
        // call.
        if(scrollListener != null) {
            // Only the new x is passed on; y and the old offsets are dropped, so a scroll from 40
            // to 120 reports 120.
            scrollListener.onScrolled(x);
        }
    }
}
