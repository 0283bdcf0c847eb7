package com.jalronor.android.view;

import android.view.View;

final class WebVideoLeftWidgetAlbumDelayedClick implements Runnable {
	public void run()
	{
		// Runs after the 200 ms delay, so the collapse finishes before the listener sees the
		// click.
		this$0.widget.refreshCurrent();
		this$0.widget.clickListener.onClick(view);
	}

	WebVideoLeftWidgetAlbumDelayedClick(WebVideoLeftWidgetAlbumClickListener web, View view) {
		this$0 = web;
		this.view = view;
	}

	final WebVideoLeftWidgetAlbumClickListener this$0;
	final View view;
}
