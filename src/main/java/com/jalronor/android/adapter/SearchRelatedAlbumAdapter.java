/*
 * Lists related albums as SearchStarTabRelatedAlbumItemView rows and asks for the next page as
 * binding nears the end. Binding one of the last five rows fires the LoadMoreListener once and
 * sets loadingMore. No further request fires until resetLoadingMore is called, so the caller must
 * call it after each page attempt.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalronor.android.R;
import com.jalronor.android.view.SearchStarTabRelatedAlbumItemView;

import java.util.ArrayList;

public final class SearchRelatedAlbumAdapter extends ListBaseAdapter {
    
    public static interface LoadMoreListener {
        public void onLoadMore();
    }
    private ArrayList<Object> albums = new ArrayList<Object>();
    private boolean loadingMore = false;
    private LoadMoreListener loadMoreListener = null;
    
    public SearchRelatedAlbumAdapter() {
    }
    
    public final int getCount() {
        return albums == null ? 0 : albums.size();
    }
    public final void setAlbums(ArrayList<Object> albums) {
        this.albums = albums;
        this.notifyDataSetChanged();
    }
    public final void addAlbums(ArrayList<Object> albums) {
        // Nothing is appended when either list is null, so after setAlbums(null) nothing can be
        // added until a list is set again.
        if(this.albums != null && albums != null) {
            this.albums.addAll(albums);
            this.notifyDataSetChanged();
        }
    }
    public final Object getItem(int position) {
        return albums != null && position >= 0 && position < albums.size() ? albums.get(position) : null;
    }
    public final long getItemId(int position) {
        return position;
    }
    public final View getView(int position, View convertView, ViewGroup parent) {
        SearchStarTabRelatedAlbumItemView itemView = null;
        if(convertView == null) {
            itemView = (SearchStarTabRelatedAlbumItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.searchstar_tab_relatedalbum_itemview, null);
        } else {
            itemView = (SearchStarTabRelatedAlbumItemView)convertView;
        }
        
        itemView.setLineVisible(position != getCount() -1);
        itemView.bindData(getItem(position), position);
        // With 20 albums, binding any of rows 15 to 19 starts the request.
        if(position >= getCount() - 5 && !loadingMore) {
            // The flag is set even when no listener is attached, so a listener added later waits
            // for resetLoadingMore.
            loadingMore  = true;
            if(loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
        return itemView;
    }
    public final void resetLoadingMore() {
        loadingMore = false;
    }
    public final void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
