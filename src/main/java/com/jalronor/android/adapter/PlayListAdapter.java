/*
 * Shows a PlayList as rows. LiveChannel entries use a channel row and other entries a title row,
 * and the entry at the play list's current position is marked. A list of 11 or more entries is
 * exposed as a long virtual list that repeats the entries, so scrolling seems to wrap around. Each
 * virtual position maps back by taking it modulo the real count, and toVirtualPosition gives a
 * starting index in the middle.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.view.player.LiveChannelItemView;
import com.jalronor.android.view.widget.MRCustomStateRelativelayout;

public final class PlayListAdapter extends ListBaseAdapter {
    private PlayList playList = null;
    public PlayListAdapter(PlayList list) {
        this.playList = list;
    }
    public final void setPlayList(PlayList list) {
        this.playList = list;
        this.notifyDataSetChanged();
    }
    @Override
    public final int getCount() {
    	int count = getPlayItemCount();
        // For example, 12 entries become 2400 rows, with entries 0 to 11 repeating 200 times,
        // while 10 entries stay 10 rows.
        return count >= 11 ? count * 200 : count;
    }

    @Override
    public final Object getItem(int position) {
        if(playList == null) return null;
        final int count = getPlayItemCount();
        // The modulo maps a virtual row back to an entry: row 1203 with 12 entries is entry 3.
        // With zero entries the position is passed through unchanged.
        return playList.get(count > 0 ? position % count : position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int visiblity = View.VISIBLE;
        View view = null;
        if(playList != null && getPlayItemCount() != 0) {
            // The real entry index, compared against the play list's current position.
            final int itemPosition = position % getPlayItemCount();
            final PlayItem item = (PlayItem) getItem(itemPosition);
            if(item instanceof LiveChannel) {
                if(convertView == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.livechannelitem_layout, null);
                } else {
                    view = convertView;
                }
                LiveChannelItemView itemView = (LiveChannelItemView)view;
                itemView.setChannel((LiveChannel)item);
                // The row of the channel at the current position is disabled.
                itemView.setEnabled(itemPosition != playList.getCurrentPos());
                itemView.setItemEnabled(itemPosition != playList.getCurrentPos());
            } else {
                if(convertView == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlistitem_layout, null);
                } else {
                    view = convertView;
                }
                ImageView imageView = (ImageView)view.findViewById(R.id.ImageView);
                TextView textView = (TextView)view.findViewById(R.id.TextView);
                boolean atCurrentPos = itemPosition == playList.getCurrentPos();
                if(imageView != null) {
                    // The marker image shows only on the current entry; on other rows it is
                    // INVISIBLE, so it still keeps its space.
                    if(!atCurrentPos)
                        visiblity = View.INVISIBLE;
                    imageView.setVisibility(visiblity);
                }
                if(textView != null) {
                    textView.setText(item.getTitle());
                }
                ((MRCustomStateRelativelayout)view).setCurrent(atCurrentPos);
            }
        }
        return view;
    }

    public final void clearPlayList() {
        playList = null;
    }
    
    public final int getPlayItemCount() {
        return playList == null ? 0 : playList.getPlayCount();
    }
    
    public final int toVirtualPosition(int position) {
    	// Adds 100 full cycles, which is the middle of the 200 used in getCount, so the list can
    	// scroll either way. With 12 entries, position 3 becomes 1203. Lists under 11 entries are
    	// unchanged.
    	return getPlayItemCount() >= 11 ? position + getPlayItemCount() * 100 : position;
    }
}
