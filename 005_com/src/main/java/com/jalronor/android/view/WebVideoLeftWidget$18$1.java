package com.jalronor.android.view;

import android.view.View;

final class WebVideoLeftWidget$18$1 implements Runnable {
	public void run()
	{
		// Runs after the delayed post, once the collapse started in the outer click handler has
		// had time to take effect.
		this$0.widget.refreshCurrent();
		this$0.widget.clickListener.onClick(view);
	}

	WebVideoLeftWidget$18$1(WebVideoLeftWidget$18 web, View view) {
		this$0 = web;
		this.view = view;
	}

	final WebVideoLeftWidget$18 this$0;
	final View view;
}
