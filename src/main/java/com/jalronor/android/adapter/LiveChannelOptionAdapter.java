/*
 * Shows one option row for a live channel, labelled as adding it to or removing it from
 * favourites. setSelectedItem stores the channel and refreshes the list. getItem reads
 * LiveChannelManager's favourite state on every call to pick the label resource. getView turns
 * that resource into text and applies the inherited selection and highlight flags.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.view.FunctionItemBaseView;
import com.jalronor.android.view.widget.MRCustomStateRelativelayout;

public final class LiveChannelOptionAdapter extends SelectableAdapter {
    private LiveChannel channel = null;
    @Override
    public final void setSelectedItem(Object item) {
        // The object must be a LiveChannel, or the cast throws.
        channel = (LiveChannel) item;
        notifyDataSetChanged();
    }
    public final LiveChannel getChannel() {
        return channel;
    }
    @Override
    public final int getCount() {
        return 1;
    }
    @Override
    public final Object getItem(int position) {
        // Returns a string resource id rather than a channel, and 0 when no channel is set.
        return channel == null ? 0 : LiveChannelManager.getInstance().isFavorited(channel.channelId) ? R.string.player_function_fav_remove : R.string.player_function_fav_add;
    }
    @Override
    public final long getItemId(int position) {
        return position;
    }
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if(convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.livechannelopt_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView)view.findViewById(R.id.NameTextView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }
        // In touch mode only, the row's selected look is forced on when the position equals the
        // inherited selectedIndex.
        if(parent.isInTouchMode() && view instanceof FunctionItemBaseView)
            ((FunctionItemBaseView)view).setSelectedForce(position == selectedIndex);
        if(holder.nameView != null) {
            holder.nameView.setText(parent.getContext().getString((Integer)getItem(position)));
            // The label is disabled when the inherited selectionEnabled flag is false.
            holder.nameView.setEnabled(selectionEnabled);
        }
        if (view != null && (view instanceof MRCustomStateRelativelayout)) {
        	((MRCustomStateRelativelayout) view).setHighlightEnabled(this.highlightEnabled);
        }
        return view;
    }
    @Override
    public final boolean isSelectable(int position) {
        return true;
    }
    final class ViewHolder {
        TextView nameView;
    }
    /**
     * Returns the channel itself, not the label resource that getItem returns.
     */
    @Override
    public final Object getSelectedItem() {
        return channel;
    }
}
