/*
 * Lists the options of one FunctionItemData, set through setSelectedItem. getItem returns each
 * option's display name and getValueAt its value. getView marks the option at functionData.index
 * as the current choice and shows name2 as a secondary text when present. All row views follow the
 * inherited selectionEnabled flag.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.FunctionItem;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.view.FunctionItemBaseView;
import com.jalronor.android.view.widget.MRCustomStateRelativelayout;
import com.jalronor.android.view.widget.MRTextView;

public final class FunctionOptionAdapter extends SelectableAdapter
{
    /**
     * Null until setSelectedItem is called; getCount is 0 until then.
     */
    private FunctionItemData functionData = null;
    
    @Override
    public final void setSelectedItem(Object item) {
        this.functionData = (FunctionItemData) item;
        this.notifyDataSetChanged();
    }
    
    @Override
    public final Object getSelectedItem() {
        return this.functionData;
    }

    public final FunctionItemData getFunctionData() {
        return this.functionData;
    }
    
    public final int getCount() {
        return this.functionData == null ? 0 : this.functionData.getCount();
    }

    public final Object getItem(int pos) {
        FunctionItem item = this.functionData == null ? null : this.functionData.getItem(pos);
        // Uses name1 when it is non-empty, otherwise name, otherwise an empty string. For example,
        // name1 "" and name "Auto" give "Auto".
        return ((item != null) && (!Utility.stringIsEmpty(item.name1)) ? item.name1 : (item != null) && (!Utility.stringIsEmpty(item.name))  ? item.name : "");
    }
    
    public final Object getValueAt(int pos) {
        FunctionItem item = this.functionData == null ? null : this.functionData.getItem(pos);
        // Returns null when no data is set or functionData.getItem gives no item for pos.
        return item != null ? item.value : null;
    }

    public final long getItemId(int pos) {
        return pos;
    }

    public final View getView(final int pos, View convertView, ViewGroup parent) {
        
        OptionViewHolder viewholder = null;
        
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.settingitemopt, null);
            viewholder = new OptionViewHolder();
            viewholder.nameText = (MRTextView) convertView.findViewById(R.id.NameTextView);
            viewholder.valueText = (TextView) convertView.findViewById(R.id.ValueTextView);
            viewholder.container = convertView.findViewById(R.id.ContentContainer);
            convertView.setTag(viewholder);
        } else {
            viewholder = (OptionViewHolder) convertView.getTag();
        }
        
        if (parent.isInTouchMode() && (convertView instanceof FunctionItemBaseView)) {
            ((FunctionItemBaseView)convertView).setSelectedForce(pos == this.selectedIndex);
        }

        // The display name and the FunctionItem used for name2 are both resolved for the same pos.
        String name = (String) this.getItem(pos);
        FunctionItem item = this.functionData == null ? null : this.functionData.getItem(pos);
        String name2 = item != null && (!Utility.stringIsEmpty(item.name2)) ? item.name2 : "";
        
        if (viewholder.nameText != null) {
            viewholder.nameText.setText(name == null ? "":name);
            viewholder.nameText.setEnabled(this.selectionEnabled);
            // The current choice comes from functionData.index, independent of the selectedIndex
            // that drives focus in touch mode.
            viewholder.nameText.setCurrentSelected(pos == this.functionData.index);
        }
        if (viewholder.valueText != null) {
            // The secondary text is shown only when name2 is non-empty; otherwise it is hidden.
            if (Utility.stringIsEmpty(name2)) {
                viewholder.valueText.setVisibility(View.GONE);
            } else {
                viewholder.valueText.setVisibility(View.VISIBLE);
                viewholder.valueText.setText(name2);
            }
            viewholder.valueText.setEnabled(this.selectionEnabled);
        }
        if (viewholder.container != null) {
            viewholder.container.setEnabled(this.selectionEnabled);
        }
        if(convertView != null && (convertView instanceof MRCustomStateRelativelayout)) {
                boolean enabledHighlight = this.highlightEnabled;
                ((MRCustomStateRelativelayout) convertView).setHighlightEnabled(enabledHighlight);
            }
        
        return convertView;
    }
    
    @Override
    public final boolean isSelectable(int pos) {
        return true;
    }
    final class OptionViewHolder
    {
        MRTextView nameText;
        TextView valueText;
        View container;
        
        OptionViewHolder()
        {
        }
    }
}
