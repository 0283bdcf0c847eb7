/*
 * HorizontalScrollView that passes each horizontal scroll position to one optional listener.
 * Setting a listener replaces the previous one. Detaching from the window clears it, so it must be
 * set again after reattaching.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MRHorizontalScrollView extends HorizontalScrollView
{
    private ScrollChangeListener scrollListener;
    
    
    @Override
    protected void onDetachedFromWindow() {
        scrollListener = null;
        super.onDetachedFromWindow();
    }

    public MRHorizontalScrollView(Context context) {
        super(context);
    }

    public MRHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public final void setScrollChangedListener(ScrollChangeListener l){
        scrollListener = l;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the new x offset is passed; vertical and old offsets are not.
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null)
            scrollListener.onScrolled(l);
    }
    
    public interface ScrollChangeListener{
        public void onScrolled(int scrollX);
    }
    
}
