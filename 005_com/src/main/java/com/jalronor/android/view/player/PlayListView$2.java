package com.jalronor.android.view.player;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;

/**
 * Lets DPAD center and Enter start the selected entry, the same as a tap.
 */
final class PlayListView$2 implements View.OnKeyListener {
	final PlayListView owner;

	PlayListView$2(PlayListView playListView) {
		owner = playListView;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
			ListView listView = (ListView)v;
			if(owner.listener != null && owner.playList!=null && owner.adapter != null && owner.adapter.getPlayItemCount() != 0){
				owner.playList.setCurrentPos(listView.getSelectedItemPosition() % owner.adapter.getPlayItemCount());
				PlayItem item = owner.playList.getCurrentItem();
				if (item != null && item instanceof LiveChannel) {
					((LiveChannel)item).cid = owner.channelId;
				}
				owner.listener.sendCommand(1012, owner.playList);
			}
			// The key is consumed even when nothing is played. The matching key-up is not
			// consumed.
			return true;
		}else{
			return false;
		}
	}
}
