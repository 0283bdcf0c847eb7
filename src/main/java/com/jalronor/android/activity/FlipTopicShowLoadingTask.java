package com.jalronor.android.activity;

final class FlipTopicShowLoadingTask implements Runnable {
    final FlipTopicLoadMoreListener parent;

    FlipTopicShowLoadingTask(FlipTopicLoadMoreListener loadMoreListener) {
        this.parent = loadMoreListener;
    }

    @Override
    public final void run() {
        // Runs showLoading on the UI thread ahead of the next page request.
        this.parent.activity.showLoading();
    }
}
