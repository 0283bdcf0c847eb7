package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.view.player.PlayerManager;

import java.util.ArrayList;

final class FlipTopicActivity$3 implements AdapterView.OnItemClickListener {
    final FlipTopicActivity activity;

    FlipTopicActivity$3(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Position i indexes tagNames, so the adapter must be built from this same list.
        if (this.activity.tagNames != null) {
            String str = (String) this.activity.tagNames.get(i);
            TvAppContext.getInstance();
            TvAppContext.sendStatEvent(this.activity, "click", "labelTagTab", new String[]{"pos", "name"}, new Object[]{Integer.valueOf(i), str});
            if (PlayerManager.getInstance() != null) {
                // Playback is paused while the tag search view covers the player.
                PlayerManager.getInstance().pause(true);
            }
            // 0 is View.VISIBLE.
            if (this.activity.tagSearchView != null && this.activity.tagSearchView.getVisibility() != 0) {
                this.activity.tagSearchView.setVisibility(0);
            }
            TvAppContext.getInstance();
            TvAppContext.sendStatEvent(this.activity, "lifeCircleView", "showTagSearchView");
            FlipTopicActivity.access$6100(this.activity);
            FlipTopicActivity.access$6200(this.activity);
            // Chosen tag first, then the authors. Example: tags [a,b,c] with b clicked and authors
            // [x] give [b,a,c,x].
            ArrayList arrayList = new ArrayList(this.activity.tagNames);
            // If the tag is somehow absent, the grid shows only tags and no authors.
            if (arrayList.contains(str)) {
                arrayList.remove(str);
                arrayList.add(0, str);
                if (this.activity.authorNames != null) {
                    arrayList.addAll(this.activity.authorNames);
                }
            }
            this.activity.tagGrid.setData(arrayList, 0);
            this.activity.tagGrid.requestFocus();
            this.activity.currentTag = str;
            // Tag mode makes load-more build tag search URLs instead of author URLs.
            this.activity.isTagMode = true;
            this.activity.tagTitleView.setText(str);
        }
    }
}
