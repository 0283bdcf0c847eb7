package com.jalronor.android.activity;

import com.belnovio.android.util.Utility;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.adapter.FlipTopicTagResultAdapter;
import com.jalronor.android.config.AppSettings;

final class FlipTopicLoadMoreListener implements FlipTopicTagResultAdapter.LoadMoreListener {
    final FlipTopicActivity activity;

    FlipTopicLoadMoreListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadMore() {
        // Pages beyond pageCount are not requested; pageIndex is expected to advance elsewhere.
        if (this.activity.pageIndex <= this.activity.pageCount) {
            Utility.runInUIThread(new FlipTopicShowLoadingTask(this));
            // Request code 1 marks a load-more response, unlike 0 for a fresh search. returnToTags
            // picks the tag or the author URL.
            WebDataApi.requestString(this.activity.returnToTags ? AppSettings.buildPlTagSearchUrl(this.activity.currentTag, this.activity.pageIndex, this.activity.pageSize) : AppSettings.buildPlAuthorSearchUrl(this.activity.currentTag, this.activity.pageIndex, this.activity.pageSize), this.activity, 1);
        }
    }
}
