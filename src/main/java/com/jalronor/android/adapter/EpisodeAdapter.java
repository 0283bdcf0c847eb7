/*
 * Binds episode items from the load-more base adapter to EpisodeItemView cells and marks each one
 * with its matching play history, whether it is playing, whether it is current, and whether it is
 * locked. updateHistory stores the history list, the history being played and the current item,
 * and can redraw. getView reads those three fields on every bind. A thumbnail reloads only when a
 * recycled cell gets a different item object. Every bind calls checkLoadMore, so the base class
 * can react as the list nears its end.
 */
package com.jalronor.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.partner.PaidItem;
import com.jalronor.android.partner.CibnPaidItem;
import com.jalronor.android.view.EpisodeItemView;

import java.util.ArrayList;

public final class EpisodeAdapter extends TvLoadMoreAdapter {
	public EpisodeAdapter(int gridItemWidth, int gridItemHeight, int imageWidth) {
		super(gridItemWidth, gridItemHeight, imageWidth);
	}	
	
	private ArrayList<WebPlayHistory> historyList = null;
	private WebVideoItem currentItem = null;
	private WebPlayHistory currentHistory = null;
	/**
	 * All three references are replaced together. With notify false, the new marks appear only on
	 * the next redraw of the list.
	 */
	public final void updateHistory(ArrayList<WebPlayHistory> playHistory, WebPlayHistory currentHistory, WebVideoItem currentItem, boolean notify) {
		this.historyList = playHistory;
		this.currentHistory = currentHistory;
		this.currentItem = currentItem;
		if(notify) {
			notifyDataSetChanged();
		}
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Utility.LogD("Debug", "getView pos="+position);
		WebVideoItem item = (WebVideoItem)getItem(position);
		EpisodeItemView itemView;
		if(convertView == null) {
			itemView = (EpisodeItemView)LinearLayout.inflate(parent.getContext(), R.layout.episode_item, null);
			convertView = itemView;
		}
		else {
			itemView = (EpisodeItemView)convertView;
		}
		
		itemView.setVisibility(View.VISIBLE);

		if(item != null) {
			// This is an identity check. A recycled cell already bound to this same object keeps
			// its thumbnail and skips another image load, while the history marks below are still
			// refreshed.
			if(item != itemView.getWebVideoItem()) {
				itemView.setWebVideoItem(item);
				ImageView thumbView = itemView.getThumbImage();
				if(item != null && thumbView != null) {
					loadImage(parent, item.thumbnail, thumbView, position, R.drawable.webvideoitem_bg, false);
				}
			}

			WebPlayHistory playHistory = findHistory(item);
			// The season must equal the collection id, and then either the episode number or the
			// episode id must match. For example, history season 3, episode 5 against item
			// collection 3, number 6 with the same episodeId still counts as playing.
			boolean playing = currentHistory != null && currentHistory.season == item.collectionId
							&& (currentHistory.episode == item.number || currentHistory.episodeId == item.episodeId);
			boolean isCurrent = currentItem != null && currentItem.episodeId == item.episodeId;
			boolean isLocked = false;
			if(item != null) {
				PaidItem paidItem = item.paidContent;
				// Only a CibnPaidItem can lock a cell, and only when isPreview is false. Any other
				// paid type, or no paid content, leaves the cell unlocked.
				if(paidItem != null && paidItem instanceof CibnPaidItem) {
					isLocked = !((CibnPaidItem)paidItem).isPreview();
				}
			}
			itemView.setPlayHistory(playHistory, playing, isCurrent, isLocked);
		}
		else if(!isValidPosition(position)) {
			itemView.setVisibility(View.INVISIBLE);
		}

		checkLoadMore(position);

		return convertView;
	}
	/**
	 * This is a linear scan using the same matching rule as the playing check. It returns the
	 * first match, or null when there is no list or no entry matches.
	 */
	private WebPlayHistory findHistory(WebVideoItem item) {
		if(historyList != null) {
			for(WebPlayHistory wph : historyList) {
				if(wph.season == item.collectionId && (wph.episode == item.number || wph.episodeId == item.episodeId)) {
					return wph;
				}
			}
		}
		return null;
	}
	/**
	 * The history list and current item are cleared before the base items. currentHistory is kept.
	 */
	@Override
	public final void clearItems() {
		historyList = null;
		currentItem = null;
		super.clearItems();
	}
}
