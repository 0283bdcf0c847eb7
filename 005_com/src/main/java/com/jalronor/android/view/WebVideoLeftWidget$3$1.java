package com.jalronor.android.view;

import android.view.View;

final class WebVideoLeftWidget$3$1 implements Runnable {
	public void run()
	{
		// Runs after the 200 ms delay, so the collapse finishes before the listener sees the
		// click.
		this$0.widget.refreshCurrent();
		this$0.widget.clickListener.onClick(view);
	}

	WebVideoLeftWidget$3$1(WebVideoLeftWidget$3 web, View view) {
		this$0 = web;
		this.view = view;
	}

	final WebVideoLeftWidget$3 this$0;
	final View view;
}
