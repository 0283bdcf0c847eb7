/*
 * Plays the topic clicked in the topic list. The topic's index is the first argument to getPos,
 * with 0 as the second, and the result becomes the play list's current position. Playback then
 * starts in the overlay player or, without the overlay, notify_playactivity_begin hands the play
 * list to observers.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.app.TvAppContext;

final class FlipTopicListItemClickListener implements AdapterView.OnItemClickListener {
    final FlipTopicActivity activity;

    FlipTopicListItemClickListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // Without a loaded play list the click does nothing, not even the stat event.
        if (this.activity.currentPlayList != null) {
            TvAppContext.getInstance();
            // On TV the list view's own current position is used instead of the clicked position,
            // which may differ.
            TvAppContext.sendStatEvent(this.activity, "click", "topicList", new String[]{"pos"}, new Object[]{Integer.valueOf(Utility.isTV() ? this.activity.topicListView.getSelectedPos() : position)});
            this.activity.currentPlayList.setCurrentPos(this.activity.currentPlayList.getPos(Utility.isTV() ? this.activity.topicListView.getSelectedPos() : position, 0));
            if (this.activity.overlayEnabled) {
                this.activity.startPlayback();
            } else {
                ObserverManager.getInstance().notify("notify_playactivity_begin", null, this.activity.currentPlayList);
            }
        }
    }
}
