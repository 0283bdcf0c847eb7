/*
 * Plays the episode clicked in the episode list. The episode list's group index and the item index
 * go to getPos, and the result becomes the play list's current position. Playback then starts in
 * the activity's overlay player or, without the overlay, a notify_playactivity_begin event carries
 * the play list to observers.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.app.TvAppContext;

final class FlipTopicEpisodeClickListener implements AdapterView.OnItemClickListener {
    final FlipTopicActivity activity;

    FlipTopicEpisodeClickListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        if (this.activity.currentPlayList != null) {
            TvAppContext.getInstance();
            // On TV the list's own getPosition replaces the click position, both in the stat and
            // in the position passed to getPos.
            TvAppContext.sendStatEvent(this.activity, "click", "episodeList", new String[]{"pos"}, new Object[]{Integer.valueOf(Utility.isTV() ? this.activity.episodeListView.getPosition() : position)});
            this.activity.currentPlayList.setCurrentPos(this.activity.currentPlayList.getPos(this.activity.episodeListView.getGroupIndex(), Utility.isTV() ? this.activity.episodeListView.getPosition() : position));
            if (this.activity.overlayEnabled) {
                this.activity.startPlayback();
            } else {
                ObserverManager.getInstance().notify("notify_playactivity_begin", null, this.activity.currentPlayList);
            }
        }
    }
}
