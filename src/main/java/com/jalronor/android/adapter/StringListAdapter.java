/*
 * Shows added strings as plain white TextView rows created in code. addItem and clear change the
 * list and refresh it. getItem maps a row to a list index and mirrors it when reversed is false.
 */
package com.jalronor.android.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalronor.android.R;

import java.util.ArrayList;

public final class StringListAdapter extends ListBaseAdapter {
    private ArrayList<String> items = new ArrayList<String>();
    private boolean reversed = true;
    public StringListAdapter() {
        
    }
    public final void addItem(String item) {
        items.add(item);
        this.notifyDataSetChanged();
    }
    public final int getCount() {
        return items.size();
    }
    public final Object getItem(int position) {
        if(!reversed) {
            // Mirrors the index, so with 5 items row 0 reads index 4. When reversed is true, rows
            // map straight through.
            position = getCount() - position - 1;
        }
        return position < 0 || position >= items.size() ? null : items.get(position);
    }
    public final long getItemId(int position) {
        return position;
    }
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView itemView = null;
        if(convertView == null) {
            itemView = new TextView(parent.getContext());
            // The size is read from a dimension resource in pixels, so COMPLEX_UNIT_PX keeps it
            // from being scaled a second time.
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.sp_16));
            itemView.setTextColor(0xffffffff);
            itemView.setPadding(10,5,10,5);
        } else {
            itemView = (TextView)convertView;
        }
        String item = (String)getItem(position);
        // Rows that are out of range show empty text.
        if(item == null)
            item = "";
        itemView.setText(item);
        return itemView;
    }
    public final void clear() {
        items.clear();
        this.notifyDataSetChanged();
    }
}
