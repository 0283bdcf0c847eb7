/*
 * Shows the sub-lists of a WebVideoPlayList as rows, dims rows that appear in play history, and
 * highlights the row holding the current play item. setPlayList stores the list and histories and
 * registers the adapter with ObserverManager under a notification key. notify then updates
 * currentPlayItem, which getView reads on the next redraw. release drops the list and unregisters
 * the adapter, so it should follow setPlayList once the adapter is no longer used.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.R;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.view.FlipTopicItemView;

import java.util.ArrayList;

public final class FlipTopicAdapter extends ListBaseAdapter implements MRObserver {
	private WebVideoPlayList playList = null;
	private ArrayList<VodPlayListHistory> playListHistories;
	private PlayItem currentPlayItem = null;
	/**
	 * Registration happens here, so currentPlayItem updates start only after a list has been set.
	 */
	public final void setPlayList(WebVideoPlayList playList, ArrayList<VodPlayListHistory> playListHistories) {
		this.playList = playList;
		this.playListHistories = playListHistories;
		ObserverManager.getInstance().addObserver("notify_fliptopic_currentplayitem_changed", this);
		notifyDataSetChanged();
	}
	public final WebVideoPlayList getPlayList() {
		return this.playList;
	}
	@Override
	public final int getCount() {
		// A missing list reads as an empty adapter, so getView is not asked for rows.
		return playList == null ? 0 : playList.getPlayListCount();
	}

	@Override
	public final Object getItem(int position) {
		// Out-of-range positions and a missing list yield null. getView, isCurrentlyPlaying and
		// isHistoryPlayed all treat null as nothing to mark.
		if(playList == null || position < 0 || position >= playList.getPlayListCount()) {
			return null;
		}
		return playList.getPlayList(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FlipTopicItemView itemView;
		if(convertView == null) {
			itemView = (FlipTopicItemView)LayoutInflater.from(parent.getContext()).inflate(R.layout.fliptopic_item, null);
			convertView = itemView;
		}
		else {
			itemView = (FlipTopicItemView)convertView;
		}
		// The divider is hidden only on the last row.
		itemView.setDividerVisible(position != getCount() - 1);
		PlayList item = (PlayList)getItem(position);
        // Alpha and playing state are reset first because a recycled view carries the previous
        // row's look. The playing check runs after the history check, so a played row that is also
        // playing returns to full alpha.
        itemView.setContentAlpha(1.0f);
        itemView.clearPlayingState();
		if(isHistoryPlayed(position)) {
			itemView.setContentAlpha(0.5f);
		}
		if(isCurrentlyPlaying(position)) {
			itemView.setContentAlpha(1.0f);
			itemView.showPlayingState();
		}
		if(item != null) {
			itemView.setPlayList(item, position);
		}
		return convertView;
	}

	public final void release() {
		playList = null;
		ObserverManager.getInstance().removeObserver(this);
	}
	
	/**
	 * A sub-list of more than one item matches through contains. A single-item list needs the very
	 * same object, compared with ==. An empty list or a null current item in a single slot never
	 * matches.
	 */
	public final boolean isCurrentlyPlaying(int position) {
		PlayList pl = (PlayList)getItem(position);
		if(pl != null && ((pl.size() > 1 && pl.contains(currentPlayItem)) 
				|| (pl.size() == 1 && pl.get(0) != null && pl.get(0) == currentPlayItem))) {
			return true;
		}
		return false;
	}
	/**
	 * A history entry matches when its itemId equals the sub-list id and its id equals the whole
	 * playlist id. A single WebVideoPlayItem must also have a matching episodeId, while a single
	 * ParsePlayItem needs only the two ids.
	 */
	public final boolean isHistoryPlayed(int position) {
		PlayList pl = (PlayList)getItem(position);
		if(playListHistories != null && pl != null) {
			for(VodPlayListHistory history : playListHistories) {
				if(pl.size() > 1) {
					if(history.itemId == pl.getId() && history.id == playList.getId()) {
						return true;
					}
				}
				else {
					PlayItem item = pl.get(0);
					if(item instanceof ParsePlayItem) {
						if(history.itemId == pl.getId() && history.id == playList.getId()) {
							return true;
						}
					}
					else {
						WebVideoPlayItem wpi = (WebVideoPlayItem)item;
						if(wpi != null && history.itemId == pl.getId() && (history.episodeId == wpi.getEpisodeId() && history.id == playList.getId())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public final void notify(String key, Object object, Object param) {
		// Other keys are ignored, and a null or non-PlayItem param leaves the current item as it
		// was. No redraw is triggered here.
		if("notify_fliptopic_currentplayitem_changed".equals(key)) {
			if(param != null && param instanceof PlayItem) {
				currentPlayItem = (PlayItem)param;
			}
		}
	}
}
