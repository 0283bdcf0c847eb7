package com.jalronor.android.view.player;

import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;

/**
 * Plays the tapped playlist entry and sends the whole list to the listener with command 1012.
 */
final class PlayListView$1 implements AdapterView.OnItemClickListener {
	final PlayListView owner;

	PlayListView$1(PlayListView playListView) {
		owner = playListView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(owner.listener != null && owner.playList!=null && owner.adapter != null && owner.adapter.getPlayItemCount() != 0){
			// The adapter's positions can go past the item count, so the modulo maps them back.
			// For example, with 8 items, position 10 maps to item 2. A count of 0 is excluded
			// above to avoid division by zero.
			owner.playList.setCurrentPos(position % owner.adapter.getPlayItemCount());
			PlayItem item = owner.playList.getCurrentItem();
			// Live channels are tagged with the channel list they were picked from.
			if (item != null && item instanceof LiveChannel) {
				((LiveChannel)item).cid = owner.channelId;
			}
			owner.listener.sendCommand(1012, owner.playList);
		}
	}
}
