/*
 * Handles a click on an author tab by opening the tag search panel for that author. It pauses any
 * player, shows tagSearchLayout, clears old results and restarts paging at page 1, then fills the
 * category list with the clicked author first, the other authors next and the tag names last.
 * currentTag and returnToTags=false are left for the category and load-more listeners, which then
 * build the author search URL.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.view.player.PlayerManager;

import java.util.ArrayList;

final class FlipTopicAuthorTabClickListener implements AdapterView.OnItemClickListener {
    final FlipTopicActivity activity;

    FlipTopicAuthorTabClickListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        if (this.activity.authorNames != null) {
            // The position indexes authorNames, so the adapter must be built from this same list.
            String name = this.activity.authorNames.get(position);
            TvAppContext.getInstance();
            TvAppContext.sendStatEvent(this.activity, "click", "authorTab", new String[]{"pos", "name"}, new Object[]{Integer.valueOf(position), name});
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
            // Example: authorNames [A, B, C] and tagNames [T] with B clicked give [B, A, C, T]. No
            // search is requested here; the category list's click listener sends searches. remove
            // drops only the first equal entry, so a duplicated author also appears again later.
            ArrayList arrayList = new ArrayList(this.activity.authorNames);
            if (arrayList.contains(name)) {
                arrayList.remove(name);
                arrayList.add(0, name);
                if (this.activity.tagNames != null) {
                    arrayList.addAll(this.activity.tagNames);
                }
            }
            this.activity.categoryListView.setTabs(arrayList, 0);
            this.activity.categoryListView.requestFocus();
            this.activity.currentTag = name;
            this.activity.returnToTags = false;
            this.activity.tagDetailTitleView.setText(name);
        }
    }
}
