/*
 * Handles a click on a tag tab by opening the tag search panel for that tag. It pauses any player,
 * shows tagSearchLayout, clears old results and restarts paging at page 1. It then fills the
 * category list with the clicked tag first, the other tags next and the author names last.
 * currentTag and returnToTags=true make the category and load-more listeners build the tag search
 * URL.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.view.player.PlayerManager;

import java.util.ArrayList;

final class FlipTopicTagTabClickListener implements AdapterView.OnItemClickListener {
    final FlipTopicActivity activity;

    FlipTopicTagTabClickListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // The position indexes tagNames, so the adapter must be built from this same list.
        if (this.activity.tagNames != null) {
            String name = this.activity.tagNames.get(position);
            TvAppContext.getInstance();
            TvAppContext.sendStatEvent(this.activity, "click", "labelTagTab", new String[]{"pos", "name"}, new Object[]{Integer.valueOf(position), name});
            if (PlayerManager.getInstance() != null) {
                PlayerManager.getInstance().pause(true);
            }
            if (this.activity.tagSearchLayout != null && this.activity.tagSearchLayout.getVisibility() != View.VISIBLE) {
                this.activity.tagSearchLayout.setVisibility(View.VISIBLE);
            }
            TvAppContext.getInstance();
            TvAppContext.sendStatEvent(this.activity, "lifeCircleView", "showTagSearchView");
            this.activity.tagResultListView.setResults(null);
            this.activity.pageIndex = 1;
            // Example: tagNames [T, U] and authorNames [A] with U clicked give [U, T, A]. No
            // search is requested here; the category list's click listener sends searches. remove
            // drops only the first equal entry, so a duplicated tag also appears again later.
            ArrayList arrayList = new ArrayList(this.activity.tagNames);
            if (arrayList.contains(name)) {
                arrayList.remove(name);
                arrayList.add(0, name);
                if (this.activity.authorNames != null) {
                    arrayList.addAll(this.activity.authorNames);
                }
            }
            this.activity.categoryListView.setTabs(arrayList, 0);
            this.activity.categoryListView.requestFocus();
            this.activity.currentTag = name;
            this.activity.returnToTags = true;
            this.activity.tagDetailTitleView.setText(name);
        }
    }
}
