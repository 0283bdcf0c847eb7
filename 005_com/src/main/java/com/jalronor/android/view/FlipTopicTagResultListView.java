package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.jalronor.android.R;
import com.jalronor.android.adapter.FlipTopicTagResultAdapter;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;

/**
 * Result list for tag searches; keys are never consumed and focus only toggles the focused look.
 */
public class FlipTopicTagResultListView extends MRListView {

	public FlipTopicTagResultListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlipTopicTagResultListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicTagResultListView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			configure(getContext().getResources().getDimensionPixelSize(R.dimen.dp_132), new OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	            	return false;
	            }
	        });
			
			listView.setOnFocusChangeListener(new OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	            	setSelectorVisible(hasFocus);
	            }
	        });
	        
	        listView.setSelection(0);
	        setSelectorVisible(false);
		}
	}
	
	/**
	 * Replaces the adapter's items; appendResults adds to them. Both recount items even without a
	 * matching adapter.
	 */
	public final void setResults(ArrayList<WebVideoPlayList> results) {
		if (adapter != null && adapter instanceof FlipTopicTagResultAdapter)
			((FlipTopicTagResultAdapter) adapter).setItems(results);
		refreshSelector();
	}
	
	public final void appendResults(ArrayList<WebVideoPlayList> results) {
		if (adapter != null && adapter instanceof FlipTopicTagResultAdapter)
			((FlipTopicTagResultAdapter) adapter).appendItems(results);
		refreshSelector();
	}
	
	@Override
	protected final void refreshSelector() {
		itemCount = getCount();
	}
}
