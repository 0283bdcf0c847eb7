package com.jalronor.android.view;

import android.view.View;

final class WebVideoLeftWidgetRecommendDelayedClick implements Runnable {
	public void run()
	{
		// Runs after the 200 ms delay, so the collapse finishes before the listener sees the
		// click.
		this$0.widget.refreshCurrent();
		this$0.widget.clickListener.onClick(view);
	}

	WebVideoLeftWidgetRecommendDelayedClick(WebVideoLeftWidgetRecommendClickListener web, View view) {
		this$0 = web;
		this.view = view;
	}

	final WebVideoLeftWidgetRecommendClickListener this$0;
	final View view;
}
