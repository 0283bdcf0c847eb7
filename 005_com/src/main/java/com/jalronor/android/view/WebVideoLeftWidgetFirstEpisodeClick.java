package com.jalronor.android.view;

import android.view.View;
import android.widget.LinearLayout;

final class WebVideoLeftWidgetFirstEpisodeClick implements Runnable {
	public void run()
	{
		// Clicks the child just after episodeItem in the container, that is, the first entry shown
		// once the list is expanded.
		View v = null;
		LinearLayout linearlayout = this$0.widget.container;
		int i = linearlayout.indexOfChild(this$0.widget.episodeItem);
		linearlayout = this$0.widget.container;
		// Throws if episodeItem is the last child, because getChildAt then returns null.
		v = linearlayout.getChildAt(i + 1);
		v.performClick();
	}

	WebVideoLeftWidgetFirstEpisodeClick(WebVideoLeftWidgetEpisodeClickListener web) {
		this$0 = web;
	}

	final WebVideoLeftWidgetEpisodeClickListener this$0;
}
