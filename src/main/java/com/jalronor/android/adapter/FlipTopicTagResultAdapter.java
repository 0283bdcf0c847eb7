/*
 * Shows tag search results (WebVideoPlayList entries) and pages in more as the user nears the end.
 * setItems replaces the list and appendItems adds to it; both redraw. When getView binds one of
 * the last five rows, it tells both optional listeners once. The loading flag then blocks further
 * requests until resetLoading is called.
 */
package com.jalronor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalronor.android.R;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.view.ActionListener;
import com.jalronor.android.view.FlipTopicTagResultItemView;

import java.util.ArrayList;

public final class FlipTopicTagResultAdapter extends ListBaseAdapter {
	/**
	 * Stays true from the moment a page is requested until resetLoading, so repeated binds of the
	 * last rows do not ask again.
	 */
	private boolean loading = false;
	
	private LoadMoreListener loadMoreListener = null;
	private ActionListener actionListener = null;
	private int category = -1;
	
	public static interface LoadMoreListener {
		public void onLoadMore();
	}

	private ArrayList<WebVideoPlayList> items = new ArrayList<WebVideoPlayList>();

	private Context context = null;

	public FlipTopicTagResultAdapter(Context context) {
		super();
		this.context = context;
	}
	
    public final int getCount()
    {
        return this.items == null ? 0 : this.items.size();
    }

    public final void setItems(ArrayList<WebVideoPlayList> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    
    public final void appendItems(ArrayList<WebVideoPlayList> items) {
        // After clear, items is null and appended pages are dropped; setItems must supply a list
        // first.
        if (this.items == null || items == null) {
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    
    public final Object getItem(int pos) {
        return (this.items == null) ? null : ((pos < 0) || (pos >= this.items.size()) ? null : this.items.get(pos));
    }

    public final long getItemId(int pos) {
        return pos;
    }

    public final View getView(int pos, View convertView, ViewGroup parent) {
    	FlipTopicTagResultItemView itemView;
        if (convertView == null) {
            itemView = (FlipTopicTagResultItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.fliptopic_tag_result_item, null);
        } else {
            itemView = (FlipTopicTagResultItemView) convertView;
        }
        // The last row hides its divider.
        itemView.setDividerVisible(pos != getCount() - 1);
        itemView.bindData((WebVideoPlayList) this.getItem(pos), pos);
        
        // Request the next page once the list nears its end
        if (pos >= getCount() - 5 && !loading) {
        	// With 20 results, binding any of rows 15 to 19 triggers the request. With fewer than
        	// 6 results, binding row 0 already triggers it.
        	loading = true;
        	if (null != loadMoreListener) {
        		loadMoreListener.onLoadMore();
        	}
        	if (null != actionListener) {
        		actionListener.onAction("MoreData", category);
        	}
        }
        
        return itemView;
    }

	public final void clear() {
		// getCount reports 0 afterwards; no redraw is requested here.
		this.items = null;
	}
	
	public final void resetLoading() {
		// Re-arms the end-of-list request in getView.
		loading = false;
	}
	
	/**
	 * The screen's listener for requests of more results ("MoreData", with the category of the
	 * shown results as value).
	 */
	public final void setOnActionListener(ActionListener listener) {
		actionListener = listener;
	}

	/**
	 * Category row of the tag search the shown results belong to.
	 */
	public final void setCategory(int category) {
		this.category = category;
	}

	public final void setLoadMoreListener(LoadMoreListener listener) {
		loadMoreListener = listener;
	}
}
