/*
 * Keeps a RelativeLayout square: onMeasure records the default size from each incoming spec, then
 * measures the layout again with an exact spec built from the measured width for both sides, so
 * the height always follows the width.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, getDefaultSize returns the spec's size for AT_MOST and EXACTLY but
        // 0 for UNSPECIFIED, so an unbounded width gives a 0 by 0 square.
        int W = getDefaultSize(0, widthMeasureSpec);
        int H = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(W, H);  
          
        W = getMeasuredWidth();  
        H = getMeasuredHeight();
        // the measured width is used for both sides to keep the layout square
        int childWidthSize = View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY);  
        super.onMeasure(childWidthSize, childWidthSize);
    }
}
