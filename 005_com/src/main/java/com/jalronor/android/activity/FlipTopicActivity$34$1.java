package com.jalronor.android.activity;

final class FlipTopicActivity$34$1 implements Runnable {
    final FlipTopicActivity$34 parent;

    FlipTopicActivity$34$1(FlipTopicActivity$34 flipTopicActivity$34) {
        this.parent = flipTopicActivity$34;
    }

    @Override
    public final void run() {
        // Runs prepareLoad on the UI thread ahead of the next page request.
        this.parent.activity.showLoading();
    }
}
