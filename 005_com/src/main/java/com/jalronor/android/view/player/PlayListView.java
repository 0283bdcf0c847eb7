package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.R;
import com.jalronor.android.adapter.PlayListAdapter;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;

/**
 * Player playlist view. It builds its adapter when attached and releases it, along with all child
 * views, when detached.
 */
public class PlayListView extends RelativeLayout implements MRObserver{
	private ListView listView; 
	PlayListAdapter adapter;
	PlayerControl listener;
	PlayList playList;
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
    		// Called directly once so the current style applies before the observers are
    		// registered.
    		notify("notify_player_playliststyle_changed", null, null);
    		ObserverManager.getInstance().addObserver("notify_player_playliststyle_changed", this);
    		ObserverManager.getInstance().addObserver("notify_player_playlistpos_changed", this);
    		
    		if (listener!=null && listener.getPlayItem()!=null){
    			PlayItem.PlayItemSubType s1 = listener.getPlayItem().playItemSubType;
    			PlayItem.PlayItemSubType s2 = PlayItem.PlayItemSubType.Live;
    		}
    		
    		if (listView != null && playList!=null){
    			adapter = new PlayListAdapter(playList);
    			listView.setAdapter(adapter);
    			
    			listView.setOnItemClickListener(new PlayListView$1(this));

    			listView.setOnKeyListener(new PlayListView$2(this));
    			// The adapter maps the list position to its virtual row. The 5 px offset keeps the
    			// current item just below the top edge.
    			listView.setSelectionFromTop(adapter.toVirtualPosition(playList.getCurrentPos()), 5);
    		}
    	}
    	super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	// Unregisters first so notifications cannot reach the adapter after it is cleared.
    	// remove() also drops the list, the listener and all children, so the view cannot be
    	// reattached and reused.
    	ObserverManager.getInstance().removeObserver(this);
    	if (adapter != null){
    		adapter.clearPlayList();
    		adapter = null;
    	}
    	if(listView != null) {
    		listView.setAdapter(null);
    		listView = null;
    	}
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
        		// A negative current position, meaning no item, is treated as the first item.
        		index = index>=0? index : 0;
        		listView.setSelectionFromTop(adapter.toVirtualPosition(index), 5);
        	}
    	}
	}    
	
	protected final void setChannelId(int cid){
		channelId = cid;
		// -90 is the favourites list; show a hint when it is empty
		if (channelId == -90 && playList!=null && playList.getPlayCount() == 0) {
			if (emptyView == null) {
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
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
