/*
 * Relative layout for a grid item that ignores ordinary setSelected calls, so neither a parent nor
 * the framework can change its selection; only setSelectedState does.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MoliGridItemView extends RelativeLayout {

    public MoliGridItemView(Context context) {
        super(context);
    }

    public MoliGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoliGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelected(boolean selected) {
    }

    /**
     * The only way to change this item's selected state, going straight to the base
     * implementation.
     */
    public final void setSelectedState(boolean isSelected) {
        super.setSelected(isSelected);
    }
}
