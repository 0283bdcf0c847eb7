package com.jalronor.android.view;

import android.view.View;

final class WebVideoLeftWidgetDescDelayedClick implements Runnable {
	public void run()
	{
		// Runs after the delayed post, once the collapse started in the outer click handler has
		// had time to take effect.
		this$0.widget.refreshCurrent();
		this$0.widget.clickListener.onClick(view);
	}

	WebVideoLeftWidgetDescDelayedClick(WebVideoLeftWidgetDescClickListener web, View view) {
		this$0 = web;
		this.view = view;
	}

	final WebVideoLeftWidgetDescClickListener this$0;
	final View view;
}
