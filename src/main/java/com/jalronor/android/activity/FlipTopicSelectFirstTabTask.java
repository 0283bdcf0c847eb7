/*
 * Selects the first tag tab; the show-play-list task posts it to tagTabView so it runs after the
 * new tabs are set.
 */
package com.jalronor.android.activity;

final class FlipTopicSelectFirstTabTask implements Runnable {
    final FlipTopicShowPlayListTask parent;

    FlipTopicSelectFirstTabTask(FlipTopicShowPlayListTask showPlayListTask) {
        this.parent = showPlayListTask;
    }

    @Override
    public final void run() {
        this.parent.activity.tagTabView.selectFirstTab();
    }
}
