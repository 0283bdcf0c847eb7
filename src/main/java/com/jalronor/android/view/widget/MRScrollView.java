/*
 * Scroll view that reports its scrolling to two optional listeners and measures how far its
 * content can scroll. The offset listener gets the vertical offset on every computeScroll pass,
 * and the changed listener gets each onScrollChanged after the base class has handled it.
 * getScrollOverflow returns how much taller the first child is than the view and caches the first
 * positive result. The remaining overrides only forward to ScrollView.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MRScrollView extends ScrollView {

    public final void setOnOffsetListener(ScrollOffsetListener scrollOffsetListener) {
        this.offsetListener = scrollOffsetListener;
    }

    public MRScrollView(Context context) {
        super(context);
    }

    public MRScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean arrowScroll(int direction) {
        return super.arrowScroll(direction);
    }

    @Override
    public void computeScroll() {
        // Reported before super.computeScroll advances any running fling, so the value is the
        // offset before this animation step.
        if (offsetListener != null)
            offsetListener.onOffsetChanged(computeVerticalScrollOffset());
        super.computeScroll();
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return super.computeScrollDeltaToGetChildRectOnScreen(rect);
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public static interface ScrollOffsetListener {
        void onOffsetChanged(int offset);
    }

    private ScrollOffsetListener offsetListener;

    public static interface ScrollChangedListener {
        void onScrollChanged(int left, int top, int oldLeft, int oldTop);
    }

    private ScrollChangedListener changedListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (changedListener != null)
            changedListener.onScrollChanged(l, t, oldl, oldt);
    }

    public final void setOnScrollChangedListener(ScrollChangedListener scrollChangedListener) {
        this.changedListener = scrollChangedListener;
    }

    /**
     * 0 means not yet measured; only a positive overflow is ever stored.
     */
    private int cachedOverflow = 0;

    public final int getScrollOverflow() {
        int overflow = cachedOverflow;
        // Once positive, the value is returned as is, so later changes in content height are not
        // reflected.
        if (cachedOverflow > 0)
            return cachedOverflow;
        int screenHeight = getHeight();
        if (getChildCount() > 0) {
            int actualHeight = getChildAt(0).getHeight();
            // Zero heights before layout return 0 uncached. Example: child 1800 px in a 1080 px
            // view caches 720; a shorter child gives a negative result that is not cached.
            if (screenHeight != 0 && actualHeight != 0)
                overflow = cachedOverflow = actualHeight - screenHeight;
        }
        return overflow;
    }

}
