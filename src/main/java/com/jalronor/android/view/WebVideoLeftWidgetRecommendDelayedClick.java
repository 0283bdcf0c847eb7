/*
 * Performs the recommend click's forward after its 200 ms delay. It calls refreshCurrent and then
 * the clickListener, the same order as the immediate branch.
 */
package com.jalronor.android.view;

import android.view.View;

final class WebVideoLeftWidgetRecommendDelayedClick implements Runnable {
	public void run()
	{
		listener.widget.refreshCurrent();
		listener.widget.clickListener.onClick(view);
	}

	WebVideoLeftWidgetRecommendDelayedClick(WebVideoLeftWidgetRecommendClickListener clickListener, View view) {
		listener = clickListener;
		this.view = view;
	}

	final WebVideoLeftWidgetRecommendClickListener listener;
	final View view;
}
