/*
 * Runs a fresh search when a tab in the category list is clicked. The tab's name becomes
 * currentTag and the detail title, old results are cleared and paging restarts at 1. The name is
 * then looked up in tagNames first and authorNames second to choose a tag or an author search URL.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;

final class FlipTopicCategoryClickListener implements AdapterView.OnItemClickListener {
    final FlipTopicActivity activity;

    FlipTopicCategoryClickListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        String name = (String) this.activity.categoryListView.getTabItem(position);
        if (!Utility.stringIsEmpty(name)) {
            this.activity.tagResultListView.setResults(null);
            this.activity.pageIndex = 1;
            this.activity.currentTag = name;
            this.activity.tagDetailTitleView.setText(this.activity.currentTag);
            String url = "";
            // A name found in both lists is searched as a tag, because the tag check comes first.
            if (this.activity.tagNames != null && this.activity.tagNames.contains(this.activity.currentTag)) {
                // As with the tab clicks, returnToTags is updated here so load-more uses the same mode.
                this.activity.returnToTags = true;
                url = AppSettings.buildPlTagSearchUrl(this.activity.currentTag, this.activity.pageIndex, this.activity.pageSize);
            } else if (this.activity.authorNames != null && this.activity.authorNames.contains(this.activity.currentTag)) {
                this.activity.returnToTags = false;
                url = AppSettings.buildPlAuthorSearchUrl(this.activity.currentTag, this.activity.pageIndex, this.activity.pageSize);
            }
            // A name in neither list leaves url empty, so no request is sent, though the results
            // were already cleared.
            if (!Utility.stringIsEmpty(url)) {
                this.activity.showLoading();
                TvAppContext.getInstance();
                TvAppContext.sendStatEvent(this.activity, "click", "tagsNavClick", new String[]{"tag"}, new Object[]{this.activity.currentTag});
                // Request code 0 marks a first page, as opposed to the load-more listener's 1.
                WebDataApi.requestString(url, this.activity, 0);
            }
        }
    }
}
