/*
 * A list view that, once inflated, configures itself with a fixed item height from a dimension
 * resource and a key listener that routes key presses to the selected row. The item height and
 * listener are handed to the inherited `configure` before any items are set. `setFunctions` pushes
 * a new item list into the adapter when it is a `FunctionItemAdapter` and then refreshes the
 * selector. `clearFunctions` empties such an adapter and drops the reference.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.jalronor.android.R;
import com.jalronor.android.adapter.FunctionItemAdapter;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;

/**
 * 设置列表控件
 */
public class SettingListView extends MRListView {

    public SettingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingListView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview, resource lookup and key wiring are skipped.
        if (!isInEditMode()) {
            Context context = getContext();
            int height = context.getResources().getDimensionPixelSize(R.dimen.dp_84);
            configure(height, new View.OnKeyListener() {

                // forwards key events to the current item view
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the selected row receives keys; with no selection, or an action other
                    // than down or up, the event is reported unhandled.
                    View view = getSelectedView();
                    if (view != null) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            return view.onKeyDown(keyCode, event);
                        } else if (event.getAction() == KeyEvent.ACTION_UP) {
                            return view.onKeyUp(keyCode, event);
                        }
                    }
                    return false;
                }
            });
        }
    }

    public final void clearFunctions() {
    	if (adapter != null && adapter instanceof FunctionItemAdapter) {
    		((FunctionItemAdapter)adapter).clear();
    		// Once the adapter is dropped, later `setFunctions` calls leave items untouched but
    		// still refresh the selector.
    		adapter = null;
    	}
    }
    
    public final void setFunctions(ArrayList<FunctionItemData> items) {
    	if (adapter != null && adapter instanceof FunctionItemAdapter) {
    		((FunctionItemAdapter)adapter).setItems(items);
    	}
    	refreshSelector();
    }
    
}
