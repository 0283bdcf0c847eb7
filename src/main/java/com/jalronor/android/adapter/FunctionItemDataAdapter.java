/*
 * Shows a list of settings rows from FunctionItemData, each with a title and, when the item has
 * options, its current option name. setSelectedItem takes the whole list and redraws. A row's
 * views are enabled only when both the inherited selectionEnabled flag and the item's enabled flag
 * are set. Colours follow the item flag alone. isSelectable and isEnabled both refuse missing or
 * disabled items.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.view.FunctionItemBaseView;
import com.jalronor.android.view.widget.MRCustomStateRelativelayout;

import java.util.ArrayList;

public final class FunctionItemDataAdapter extends SelectableAdapter {
    
    private ArrayList<FunctionItemData> items;
    
    @Override
    public final void setSelectedItem(Object item) {
        // Unchecked cast: anything other than an ArrayList or null fails here with
        // ClassCastException, while an ArrayList of another element type fails later, in getView.
        this.items = (ArrayList<FunctionItemData>)item;
        this.notifyDataSetChanged();
    }
    
    @Override
    public final Object getSelectedItem() {
        return this.items;
    }

    public final int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public final Object getItem(int pos) {
        return (this.items == null || pos < 0 || pos >= this.items.size()) ? null : this.items.get(pos);
    }

    public final long getItemId(int pos) {
        return pos;
    }

    public final View getView(final int pos, View convertView, ViewGroup parent) {
        
        FunctionViewHolder viewholder = null;
        
        // The holder caches the three child views once per inflated row and is kept as the tag for
        // reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.settingitem, null);
            viewholder = new FunctionViewHolder();
            viewholder.nameText = (TextView) convertView.findViewById(R.id.NameTextView);
            viewholder.valueText = (TextView) convertView.findViewById(R.id.ValueTextView);
            viewholder.container = convertView.findViewById(R.id.ContentContainer);
            convertView.setTag(viewholder);
        } else {
            viewholder = (FunctionViewHolder) convertView.getTag();
        }
        
        // In touch mode, the row's selected state is forced to match the inherited selectedIndex.
        if (parent.isInTouchMode() && (convertView instanceof FunctionItemBaseView)) {
            ((FunctionItemBaseView)convertView).setSelectedForce(pos == this.selectedIndex);
        }

        FunctionItemData data = (FunctionItemData) this.getItem(pos);
        if (data != null) {
            // For example, with selectionEnabled true and data.enabled false, the container and
            // both texts are disabled.
            boolean enabledSelector = this.selectionEnabled && data.enabled;
            if (viewholder.container != null) {
                viewholder.container.setEnabled(enabledSelector);
            }
            if ((data != null) && (viewholder.nameText != null) && (viewholder.valueText != null)) {
                viewholder.nameText.setEnabled(enabledSelector);
                viewholder.nameText.setText(data.title);
                // The colour depends only on data.enabled. With selection turned off, an enabled
                // item keeps its normal colours even though its views are disabled.
                if (data.enabled) {
                    viewholder.nameText.setTextColor(parent.getContext().getResources().getColorStateList(R.color.color_functiontitle));
                }
                else {
                    viewholder.nameText.setTextColor(parent.getContext().getResources().getColorStateList(R.color.color_function_disabled));
                }
                viewholder.valueText.setEnabled(enabledSelector);
                // The value text appears only when the item has at least one option, and it is
                // hidden when the count is 0.
                if (data.getCount() > 0) {
                    viewholder.valueText.setText(data.getCurrentName());
                    viewholder.valueText.setVisibility(View.VISIBLE);
                    if (data.enabled) {
                        viewholder.valueText.setTextColor(parent.getContext().getResources().getColorStateList(R.color.color_functionsubtitle));
                    }
                    else {
                        viewholder.valueText.setTextColor(parent.getContext().getResources().getColorStateList(R.color.color_function_disabled));
                    }
                }
                else {
                    viewholder.valueText.setVisibility(View.GONE);
                }
            }
            // Highlighting follows the inherited highlightEnabled flag, and only for rows whose
            // root is an MRCustomStateRelativelayout.
            if(convertView != null && (convertView instanceof MRCustomStateRelativelayout)) {
                boolean enabledHighlight = this.highlightEnabled;
                ((MRCustomStateRelativelayout) convertView).setHighlightEnabled(enabledHighlight);
            }
        }
        
        return convertView;
    }
    
    @Override
    public final boolean isSelectable(int pos) {
        // A null result covers both an empty list and an out-of-range position.
        FunctionItemData data = (FunctionItemData) this.getItem(pos);
        if (data == null) {
            return false;
        }
        return this.selectionEnabled && data != null && data.enabled;
    }

    @Override
    public final boolean isEnabled(int pos) {
        // Unlike isSelectable, this ignores selectionEnabled, so the list still treats an enabled
        // item as enabled while selection is off.
        FunctionItemData data = (FunctionItemData) this.getItem(pos);
        if(data != null) {
            return data.enabled;
        }
        return false;
    }
    final class FunctionViewHolder
    {
        TextView nameText;
        TextView valueText;
        View container;
        
        FunctionViewHolder()
        {
        }
    }
}
