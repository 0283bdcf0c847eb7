/*
 * Fills FunctionItemView rows from FunctionItemData and gives every row the value-change listener
 * passed at construction. updateItem merges a changed item into the entry with the same tag and
 * then refreshes the list.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalronor.android.R;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.view.FunctionItemView;

import java.util.ArrayList;

public final class FunctionItemAdapter extends ListBaseAdapter {
    private ArrayList<FunctionItemData> items = null;
    private FunctionItemView.OnValueChangeListener listener = null;
    public FunctionItemAdapter() {
    }
    public FunctionItemAdapter(FunctionItemView.OnValueChangeListener listener) {
        this.listener = listener;
    }
    public final void setItems(ArrayList<FunctionItemData> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
    public final int getCount() {
        return items == null ? 0 : items.size();
    }
    public final void updateItem(FunctionItemData item) {
        if(items != null) {
            for(FunctionItemData curItem : items) {
                // Only the first entry whose tag matches under == is updated. If no entry matches,
                // nothing changes and no refresh is sent.
                if(curItem.tag == item.tag) {
                    // If the caller passes the very object already in the list, the fields are not
                    // copied and only the refresh runs.
                    if(curItem != item) {
                        curItem.title = item.title;
                        curItem.desc = item.desc;
                        curItem.index = item.index;
                        curItem.setItems(item.getItems());
                        curItem.enabled = item.enabled;
                    }
                    this.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
    public final Object getItem(int position) {
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }
    public final long getItemId(int position) {
        return position;
    }
    public final View getView(int position, View convertView, ViewGroup parent) {
        FunctionItemView itemView = null;
        if(convertView == null) {
            itemView = (FunctionItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item, null);
        } else {
            itemView = (FunctionItemView)convertView;
        }
        // Every row shows the divider except the last.
        itemView.setLineVisible(position != getCount() -1);
        FunctionItemData data = (FunctionItemData)getItem(position);
        if(data != null) {
            itemView.setItemData(data);
        }
        // The listener is set on each bind so a reused view gets the current listener, which is
        // null after clear.
        itemView.setListener(listener);
        return itemView;
    }
    /**
     * Drops both the data and the listener without sending a refresh.
     */
    public final void clear() {
        items = null;
        listener = null;
    }
}
