/*
 * Shows a PlayList in a ListView and turns a tap, or a center or enter key press on a row, into a
 * TAG_PLAYLIST command carrying the whole list. On attach it registers for playlist observer
 * events. If a list was set beforehand, it also builds the adapter and scrolls to the current
 * entry. On detach it unregisters, drops the adapter, the list and the listener, and removes all
 * child views.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.R;
import com.jalronor.android.adapter.PlayListAdapter;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import android.widget.AdapterView;
import com.jalronor.android.model.LiveChannel;
import android.view.KeyEvent;

public class PlayListView extends RelativeLayout implements MRObserver{
	private ListView listView; 
	PlayListAdapter adapter;
	/**
	 * The two nested listeners read this field directly, as they do playList, adapter and
	 * channelId.
	 */
	PlayerControl listener;
	PlayList playList;
	/**
	 * Copied into any LiveChannel the user picks, before the list is sent.
	 */
	int channelId;
	private View emptyView;
	
	public PlayListView(Context context) {
		super(context);
	}

	public PlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);

	}

	public PlayListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
    	if(!isInEditMode())
    		listView = (ListView) findViewById(R.id.ListView);
		super.onFinishInflate();
	}

    @Override
    protected void onAttachedToWindow() {
    	if (!isInEditMode()) {
    		notify("notify_player_playliststyle_changed", null, null);
    		ObserverManager.getInstance().addObserver("notify_player_playliststyle_changed", this);
    		ObserverManager.getInstance().addObserver("notify_player_playlistpos_changed", this);
    		
    		if (listener!=null && listener.getPlayItem()!=null){
    			PlayItem.PlayItemSubType currentSubType = listener.getPlayItem().playItemSubType;
    			PlayItem.PlayItemSubType liveSubType = PlayItem.PlayItemSubType.Live;
    		}
    		
    		// The adapter is built only if setPlayList ran before attach; a list set later only
    		// updates an existing adapter.
    		if (listView != null && playList!=null){
    			adapter = new PlayListAdapter(playList);
    			listView.setAdapter(adapter);
    			
    			listView.setOnItemClickListener(new ItemClickListener(this));

    			listView.setOnKeyListener(new ItemKeyListener(this));
    			// The adapter works in virtual positions, so the current index is converted before
    			// scrolling. The row is placed 5 pixels below the top.
    			listView.setSelectionFromTop(adapter.toVirtualPosition(playList.getCurrentPos()), 5);
    		}
    	}
    	super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	ObserverManager.getInstance().removeObserver(this);
    	if (adapter != null){
    		adapter.clearPlayList();
    		adapter = null;
    	}
    	if(listView != null) {
    		listView.setAdapter(null);
    		listView = null;
    	}
    	// After this, listView is null and the children are gone, so a later attach builds no
    	// adapter.
    	remove();
    	super.onDetachedFromWindow();
    }
    
    private void remove() {
    	emptyView = null;
    	playList = null;
    	listener = null;
    	removeAllViews();
	}

	protected final void setPlayList(PlayList playList) {
    	this.playList = playList;
    	if(adapter != null){
    		adapter.setPlayList(playList);
        	if (listView != null && this.playList!=null){
        		int index = this.playList.getCurrentPos();
        		// A negative current position is treated as the first entry.
        		index = index>=0? index : 0;
        		listView.setSelectionFromTop(adapter.toVirtualPosition(index), 5);
        	}
    	}
	}    
	
	protected final void setChannelId(int cid){
		channelId = cid;
		// Show a hint when the favourites list is empty.
		if (channelId == Category.LIVEFAVORITES && playList!=null && playList.getPlayCount() == 0) {
			if (emptyView == null) {
				// The hint is inflated once and reused. Any other channel, or a non-empty list,
				// removes it.
				emptyView = LayoutInflater.from(getContext()).inflate(R.layout.playerlistfavempty_layout, null);
				addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
		}
		else if (emptyView != null) {
			removeView(emptyView);
			emptyView = null;
		}
	}

    @Override
    public void notify(String name, Object sender, Object param) {
    	if (name.equals("notify_player_playliststyle_changed")) {
			
		}
		else if(name.equals("notify_player_playlistpos_changed")){
			// A position change only redraws the rows; the scroll position is not moved.
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Plays the tapped playlist entry and sends the whole list to the listener.
	 */
	static final class ItemClickListener implements AdapterView.OnItemClickListener {
		final PlayListView owner;

		ItemClickListener(PlayListView playListView) {
			owner = playListView;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(owner.listener != null && owner.playList!=null && owner.adapter != null && owner.adapter.getPlayItemCount() != 0){
				// Row positions are virtual, so they are reduced modulo the item count: with 8
				// items, row 10 selects entry 2. The zero-count check above keeps the modulo from
				// dividing by zero.
				owner.playList.setCurrentPos(position % owner.adapter.getPlayItemCount());
				PlayItem item = owner.playList.getCurrentItem();
				if (item != null && item instanceof LiveChannel) {
					((LiveChannel)item).cid = owner.channelId;
				}
				owner.listener.sendCommand(PlayerConst.TAG_PLAYLIST, owner.playList);
			}
		}
	}

	/**
	 * Treats a center or enter key-down on the list like a tap on the selected row.
	 */
	static final class ItemKeyListener implements View.OnKeyListener {
		final PlayListView owner;

		ItemKeyListener(PlayListView playListView) {
			owner = playListView;
		}

		@Override
		public final boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
				ListView listView = (ListView)v;
				if(owner.listener != null && owner.playList!=null && owner.adapter != null && owner.adapter.getPlayItemCount() != 0){
					// Uses the selected row rather than a touched one, with the same modulo
					// mapping as the click listener.
					owner.playList.setCurrentPos(listView.getSelectedItemPosition() % owner.adapter.getPlayItemCount());
					PlayItem item = owner.playList.getCurrentItem();
					if (item != null && item instanceof LiveChannel) {
						((LiveChannel)item).cid = owner.channelId;
					}
					owner.listener.sendCommand(PlayerConst.TAG_PLAYLIST, owner.playList);
				}
				// The key-down is consumed even when nothing is played. Other keys and key-up
				// events are not consumed.
				return true;
			}else{
				return false;
			}
		}
	}
}
