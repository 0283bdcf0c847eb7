/*
 * Lists the episodes of one sub-list of a WebVideoPlayList, chosen by the position index. setData
 * stores the play list, the sub-list index and the viewing history, and it registers the adapter
 * for current-item notifications. notify records the reported item as current. getView dims rows
 * found in the history and gives the current row the focused style. release drops the play list
 * and unregisters the observer.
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
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.view.FlipTopicEpisodeItemView;

import java.util.ArrayList;
import java.util.Iterator;

public final class FlipTopicEpisodeAdapter extends ListBaseAdapter
        implements MRObserver {
    /**
     * Until this is called, playList is null and the list shows no rows. Because the adapter
     * registers itself as an observer here, release is the counterpart that removes it.
     */
    public final void setData(WebVideoPlayList playList, int currentPos,
            ArrayList<VodPlayListHistory> history) {
        this.playList = playList;
        this.position = currentPos;
        this.history = history;
        ObserverManager.getInstance().addObserver(
                "notify_fliptopic_currentplayitem_changed", this);
        this.notifyDataSetChanged();
    }

    public final WebVideoPlayList getPlayList() {
        return playList;
    }

    public final int getPosition() {
        return position;
    }

    private WebVideoPlayList playList = null;
    /**
     * Index of the sub-list inside playList. Every count, lookup and history match goes through
     * playList.getPlayList(position).
     */
    private int position;
    private ArrayList<VodPlayListHistory> history;
    /**
     * Set only by notify and compared by reference in isCurrent.
     */
    private PlayItem selectedItem = null;

    @Override
    public final int getCount() {
        // The count is that of the selected sub-list, not of the whole play list.
        return null == playList ? 0
                : playList.getPlayList(position).getPlayCount();
    }

    @Override
    public final Object getItem(int index) {
        // The upper bound is checked against the count of the sub-list at position, from which
        // the item is taken.
        return null == playList || index < 0
                || index >= playList.getPlayList(position).getPlayCount() ? null : playList
                .getPlayList(position).get(index);
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    @Override
    public final View getView(int index, View convertView,
            ViewGroup parent) {
        FlipTopicEpisodeItemView view;
        if (convertView == null) {
            view = (FlipTopicEpisodeItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.fliptopic_episode_item, null);
        } else {
            view = (FlipTopicEpisodeItemView) convertView;
        }
        // Alpha and style are reset first, because a recycled view still carries the look of the
        // row it showed last.
        view.setContentAlpha(1f);
        view.setNormalStyle();
        PlayItem item = (PlayItem) this.getItem(index);
        if (isPlayed(index)) {
        	view.setContentAlpha(0.5f);
        }
        // This runs after the played check, so a row that is both played and current is shown at
        // full alpha with the focused style.
        if (isCurrent(index)) {
        	view.setContentAlpha(1f);
        	view.setFocusedStyle();
        }
        if (null != item) {
            view.bindItem(item);
        }
        return view;
    }

    public final void release() {
        // After this call, getCount returns 0 and no further current-item changes reach the
        // adapter.
        this.playList = null;
        ObserverManager.getInstance().removeObserver(this);
    }

    public final boolean isCurrent(int position) {
        // Reference equality: the current row is the one holding the same object that the last
        // notification delivered.
        return (getItem(position) instanceof PlayItem) ? (getItem(position) == selectedItem)
                : false;
    }

    /**
     * A history entry matches when both the play list id and the sub-list id match. For items
     * other than ParsePlayItem, the episode id must also match. For example, an entry (id 7,
     * itemId 3, episodeId 2) against play list 7 and sub-list 3 marks only the web item with
     * episode 2, but it marks every ParsePlayItem in that sub-list.
     */
    public final boolean isPlayed(int position) {
    	PlayItem item = (PlayItem) getItem(position);
        if (null == history || null == item) {
            return false;
        }

        if (!(item instanceof ParsePlayItem)) {
            // Every item that is not a ParsePlayItem is cast to WebVideoPlayItem to read its
            // episode id.
            WebVideoPlayItem play = (WebVideoPlayItem) item;
            Iterator<VodPlayListHistory> it = history.iterator();
            while (it.hasNext()) {
                VodPlayListHistory vodhis = it.next();
                if (vodhis.id == playList.getId()
                        && vodhis.itemId == playList.getPlayList(this.position)
                                .getId()
                        && (vodhis.episodeId == play.getEpisodeId())) {
                    return true;
                }
            }
        } else {
            Iterator<VodPlayListHistory> it = history.iterator();
            while (it.hasNext()) {
                VodPlayListHistory vodhis = it.next();
                if (vodhis.id == playList.getId()
                        && vodhis.itemId == playList.getPlayList(this.position)
                                .getId()) {
                    return true;
                }
            }
        }
        return false;
    }

	@Override
	public final void notify(String name, Object sender, Object data) {
		// Other names and non-PlayItem data are ignored. No redraw is requested here, so rows show
		// the new current item the next time they are bound.
		if("notify_fliptopic_currentplayitem_changed".equals(name) 
				&& (data != null) && (data instanceof PlayItem)) {
			this.selectedItem = (PlayItem) data;
		}
	}
}
