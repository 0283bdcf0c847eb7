/*
 * Shows the channels of a PlayList, set through setSelectedItem. Lists of 11 or more channels are
 * repeated 200 times, so every virtual position is reduced modulo the real channel count.
 * getInitialPosition starts the list in the middle copy, at the play list's current channel. Each
 * row is bound to its channel and marked when it is the play list's current position.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalronor.android.R;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.view.FunctionItemBaseView;
import com.jalronor.android.view.player.LiveChannelItemView;

public final class LiveChannelAdapter extends SelectableAdapter {
    private PlayList playList;
    
  
    @Override
    public final void setSelectedItem(Object item) {
        this.playList = (PlayList) item;
        this.notifyDataSetChanged();
    }
    
    @Override
    public final Object getSelectedItem() {
        return this.playList;
    }
    
    public final PlayList getPlayList() {
        return this.playList;
    }
    
    // Lists of 11 or more channels are repeated to allow endless scrolling
    public final int getCount() {
        int baseCount = getItemCount();
        // For example, 12 channels give 2400 rows, while 10 channels give 10 rows with no wrap.
        return baseCount >= 11 ? (baseCount * 200) : baseCount;
    }

    public final Object getItem(int pos) {
        if (getItemCount() == 0) {
            return null;
        }
        
        // Maps a virtual position to a channel; with 12 channels, position 1205 gives channel 5.
        pos = pos % getItemCount();
        return this.playList == null ? null : this.playList.get(pos);
    }

    public final long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }

    public final View getView(int pos, View convertView, ViewGroup parent) {
    	
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.livechannel_item, null);
        }

        // This comparison uses the virtual position, so selectedIndex holds virtual positions.
        if (parent.isInTouchMode() && (convertView instanceof FunctionItemBaseView)) {
            ((FunctionItemBaseView)convertView).setSelectedForce(pos == this.selectedIndex);
        }
        
        if (null == playList || getItemCount() == 0) {
            return convertView;
        }
        
        // Reduced here so the current-channel check uses the real index; getItem reducing it again
        // leaves it unchanged.
        pos = pos % getItemCount();
        
        LiveChannel channel = (LiveChannel) this.getItem(pos);
        if (null != channel) {
            LiveChannelItemView itemView = (LiveChannelItemView) convertView;
            itemView.setChannel(channel);
            itemView.setCurrent(pos == this.playList.getCurrentPos());
            boolean enabledSelector = this.selectionEnabled;
            itemView.setItemEnabled(enabledSelector);
            boolean enabledHighlight = this.highlightEnabled;
            itemView.setHighlightEnabled(enabledHighlight);
        }
        
        return convertView;
    }

    public final int getItemCount() {
        return this.playList == null ? 0 : this.playList.getPlayCount();
    }
    
    public final int getInitialPosition() {
        // A negative current position is treated as 0.
        int pos = this.playList == null ? 0 : this.playList.getCurrentPos();
        pos = pos < 0 ? 0 : pos;
        int baseCount = getItemCount();
        // With 12 channels and current 3, the start is 3 + 1200 = 1203. That leaves 1200 rows
        // before and 1196 after.
        return baseCount >= 11 ? (pos + getItemCount() * 100) : pos;
    }
    
    @Override
    public final boolean isSelectable(int pos) {
        return true;
    }
}
