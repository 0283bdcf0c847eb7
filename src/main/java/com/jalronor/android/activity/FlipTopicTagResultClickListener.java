/*
 * Opens a play list picked from the tag search results. Only WebVideoPlayList items count. One
 * with a positive id is loaded after the intent gets from=vodplaylist_search and fromvalue set to
 * the current playListId. The search panel is hidden for any such item, even one whose id is 0 or
 * less.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.model.WebVideoPlayList;

final class FlipTopicTagResultClickListener implements AdapterView.OnItemClickListener {
    final FlipTopicActivity activity;

    FlipTopicTagResultClickListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        if (this.activity.tagAdapter.getItem(position) != null && (this.activity.tagAdapter.getItem(position) instanceof WebVideoPlayList)) {
            int id = ((WebVideoPlayList) this.activity.tagAdapter.getItem(position)).getId();
            if (id > 0) {
                this.activity.getIntent().putExtra("from", "vodplaylist_search");
                // playListId is read here, before loadPlayList runs.
                this.activity.getIntent().putExtra("fromvalue", String.valueOf(this.activity.playListId));
                this.activity.loadPlayList(id);
            }
            TvAppContext.getInstance();
            TvAppContext.sendStatEvent(this.activity, "lifeCircleView", "hideTagSearchView");
            this.activity.tagSearchLayout.setVisibility(View.GONE);
        }
    }
}
