package com.jalronor.android.activity;

final class FlipTopicActivity$7$2 implements Runnable {
    final FlipTopicActivity$7 parent;

    FlipTopicActivity$7$2(FlipTopicActivity$7 flipTopicActivity$7) {
        this.parent = flipTopicActivity$7;
    }

    @Override
    public final void run() {
        // Posted so the selection resets after the new tabs have been laid out.
        this.parent.activity.tagTabView.selectFirstTab();
    }
}
