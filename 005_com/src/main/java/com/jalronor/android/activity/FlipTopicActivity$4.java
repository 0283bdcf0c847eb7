package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.view.player.PlayerManager;

import java.util.ArrayList;

final class FlipTopicActivity$4 implements AdapterView.OnItemClickListener {
    final FlipTopicActivity activity;

    FlipTopicActivity$4(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Mirrors the tag-tab handler, with authors listed first in the grid.
        if (this.activity.authorNames != null) {
            // Position i indexes authorNames, so the adapter must be built from this same list.
            String str = (String) this.activity.authorNames.get(i);
            TvAppContext.getInstance();
            TvAppContext.sendStatEvent(this.activity, "click", "authorTab", new String[]{"pos", "name"}, new Object[]{Integer.valueOf(i), str});
            if (PlayerManager.getInstance() != null) {
                // Playback is paused while the search view covers the player.
                PlayerManager.getInstance().pause(true);
            }
            if (this.activity.tagSearchView != null && this.activity.tagSearchView.getVisibility() != 0) {
                this.activity.tagSearchView.setVisibility(0);
            }
            TvAppContext.getInstance();
            TvAppContext.sendStatEvent(this.activity, "lifeCircleView", "showTagSearchView");
            FlipTopicActivity.access$6100(this.activity);
            FlipTopicActivity.access$6200(this.activity);
            // Chosen author first, then the other authors, then tags. Example: [p,q] with q
            // clicked and tags [t] give [q,p,t].
            ArrayList arrayList = new ArrayList(this.activity.authorNames);
            if (arrayList.contains(str)) {
                arrayList.remove(str);
                arrayList.add(0, str);
                if (this.activity.tagNames != null) {
                    arrayList.addAll(this.activity.tagNames);
                }
            }
            this.activity.tagGrid.setData(arrayList, 0);
            this.activity.tagGrid.requestFocus();
            this.activity.currentTag = str;
            // Author mode makes load-more build author search URLs.
            this.activity.isTagMode = false;
            this.activity.tagTitleView.setText(str);
        }
    }
}
