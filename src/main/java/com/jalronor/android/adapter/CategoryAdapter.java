/*
 * Supplies the live-channel category list to a selectable list, one row per category, with a
 * single name text per row. The category list comes from the LiveChannelManager singleton when the
 * adapter is created and again on each setSelectedItem call, which also redraws. getView reuses
 * inflated rows through a tag holder and strips the play_channel string from each displayed name.
 * findPosition maps a category value back to its row index.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.view.FunctionItemBaseView;
import com.jalronor.android.view.widget.MRCustomStateRelativelayout;

import java.util.ArrayList;

public final class CategoryAdapter extends SelectableAdapter {
    
    /**
     * Read once at construction and replaced only by setSelectedItem; it may be null, which
     * getCount and getItem treat as an empty list.
     */
    private ArrayList<Category> categories = LiveChannelManager.getInstance().getCategory();
    
    @Override
    public final void setSelectedItem(Object item) {
        // The argument is not used: the list is re-read from the LiveChannelManager singleton and
        // the rows are redrawn.
        this.categories = LiveChannelManager.getInstance().getCategory();
        this.notifyDataSetChanged();
    }
    
    @Override
    public final Object getSelectedItem() {
        // Returns the whole category list, not a single entry.
        return this.categories;
    }

    public final int getCount() {
        return this.categories == null ? 0 : this.categories.size();
    }

    public final Object getItem(int pos) {
        // A null list or an out-of-range position gives null, and getView then skips binding the
        // name.
        if (null == categories || pos < 0 || pos >= categories.size()) {
            return null;
        }
        
        return categories.get(pos);
    }

    public final long getItemId(int pos) {
        return pos;
    }

    public final View getView(final int pos, View convertView, ViewGroup parent) {
        
        CategoryViewHolder viewholder = null;
        
        // The holder is built once per inflated row and kept as the view's tag, so recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.livechannelcategory_item, null);
            viewholder = new CategoryViewHolder();
            viewholder.nameText = (TextView) convertView.findViewById(R.id.NameTextView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (CategoryViewHolder) convertView.getTag();
        }
        
        // In touch mode, the row's selected state is forced to match the inherited selectedIndex.
        if (parent.isInTouchMode() && (convertView instanceof FunctionItemBaseView)) {
            ((FunctionItemBaseView)convertView).setSelectedForce(pos == this.selectedIndex);
        }

        Category category = (Category) this.getItem(pos);
        if (null != category && viewholder.nameText != null) {
            // Every occurrence of the play_channel string is removed from the name, so a name made
            // of "News" followed by that string shows as "News".
            viewholder.nameText.setText(category.name.replace(parent.getContext().getString(R.string.play_channel), ""));
            viewholder.nameText.setEnabled(this.selectionEnabled);
        }
        if(convertView != null && (convertView instanceof MRCustomStateRelativelayout))
        {
            boolean enabledHighlight = this.highlightEnabled;
            ((MRCustomStateRelativelayout) convertView).setHighlightEnabled(enabledHighlight);
        }
        return convertView;
    }

    /**
     * A linear scan returns the first category whose value equals the argument. If nothing matches
     * or the list is null, it returns 0, so callers fall back to the first row.
     */
    public final int findPosition(int value) {
        if (null != categories) {
            for (int i = 0; i < categories.size(); ++i) {
                if (categories.get(i).value == value) {
                    return i;
                }
            }
        }
        
        return 0;
    }

   
    
    @Override
    public final boolean isSelectable(int pos) {
        return true;
    }
    
    final class CategoryViewHolder
    {
        TextView nameText;
        
        CategoryViewHolder()
        {
        }
    }
}
