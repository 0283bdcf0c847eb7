/*
 * Clicks the row directly after the episode item in the widget's container. For example, an
 * episode item at index 1 means child 2 receives performClick, which fires that row's own click
 * handler.
 */
package com.jalronor.android.view;

import android.view.View;
import android.widget.LinearLayout;

final class WebVideoLeftWidgetFirstEpisodeClick implements Runnable {
	public void run()
	{
		LinearLayout linearlayout = listener.widget.container;
		int i = linearlayout.indexOfChild(listener.widget.episodeItem);
		View v = linearlayout.getChildAt(i + 1);
		v.performClick();
	}

	WebVideoLeftWidgetFirstEpisodeClick(WebVideoLeftWidgetEpisodeClickListener clickListener) {
		listener = clickListener;
	}

	final WebVideoLeftWidgetEpisodeClickListener listener;
}
