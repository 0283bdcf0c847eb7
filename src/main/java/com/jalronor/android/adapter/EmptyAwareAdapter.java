/*
 * A base list adapter that holds a list of items and can show one empty-page view in place of
 * empty data. setItems and addItems set the showEmpty flag. While it is set, getCount reports a
 * single row and getView returns the empty view; otherwise getView returns null. A static helper
 * tags image views and loads their images.
 */
package com.jalronor.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnovio.android.util.MRImageLoader;
import com.jalronor.android.AppHelper;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.view.widget.MREmptyView;

import java.util.List;

public class EmptyAwareAdapter extends ListBaseAdapter {
    protected List<Object> items = null;
    private boolean showEmpty = false;
    private MREmptyView emptyView;
    
    public final void setItems(List<Object> it) {
        // The empty page is shown only when there is no data and an empty view exists.
        if(it == null || it.size() == 0) {
            if(emptyView != null) {//如果要显示空白页面
                showEmpty = true;
            } else {//否则不显示空白页面
                showEmpty = false;
            }
        } else {
            showEmpty = false;
        }
        this.items = it;
        this.notifyDataSetChanged();
    }
    public final void addItems(List<Object> it) {
        // Turns the empty page on only for an empty first load: nothing shown yet, nothing
        // incoming, and an empty view available. Any non-empty batch turns it off.
        if(!showEmpty && getCount()==0 && (it == null || it.size() == 0) && emptyView != null) {
            showEmpty = true;
        } else if(it != null && it.size() > 0) {
            showEmpty = false;
        }
        if(it != null) {
            // The first list passed in becomes the backing list itself, so later batches are added
            // to the caller's list object.
            if(items == null) {
                items = it;
            } else {
                items.addAll(it);
            }
        }
        this.notifyDataSetChanged();
    }
    public final List<Object> getItems() {
        return items;
    }
    @Override
    public int getCount() {
        // While the empty page is on, one row is reported even if items is null.
        return showEmpty ? 1 : (items == null ? 0 : items.size());
    }
    @Override
    public Object getItem(int position) {
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(showEmpty) {
            return emptyView;
        } else {
            return null;
        }
    }

    public void clearItems() {
        if(items != null) {
            // Empties the list object in place, which also empties any list the caller still
            // holds.
            items.clear();
            items = null;
        }
        showEmpty = false;
    }
    public void release() {
        clearItems();
        emptyView = null;
    }
    
    protected static void loadImage(final ViewGroup viewGroup, String imageURL, ImageView imageView, int position, int defaultResId, boolean controlScrolling) {
        if(imageView != null) {
            String imageTag = imageURL + position;
            // The tag joins the URL and the position. A matching tag skips the reload only at
            // position 0; every other position always reloads.
            if(position != 0 || !imageTag.equals(imageView.getTag())) {
                imageView.setTag(imageTag);
                // The last argument is 2 when the screen is at most 1280 wide or memory is low,
                // and 1 otherwise.
                MRImageLoader.getImageLoader().setImage(viewGroup, imageView, imageURL, WebVideo.getIconPath(imageURL), position,
                        defaultResId, controlScrolling, AppHelper.getScreenWidth() <= 1280 || AppHelper.isLowMemory() ? 2 : 1);
            }
        }
    }
}
