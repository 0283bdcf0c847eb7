/*
 * Performs the description click's forward after its delay. It calls refreshCurrent first and then
 * the widget's clickListener with the clicked view.
 */
package com.jalronor.android.view;

import android.view.View;

final class WebVideoLeftWidgetDescDelayedClick implements Runnable {
	public void run()
	{
		listener.widget.refreshCurrent();
		listener.widget.clickListener.onClick(view);
	}

	WebVideoLeftWidgetDescDelayedClick(WebVideoLeftWidgetDescClickListener clickListener, View view) {
		listener = clickListener;
		this.view = view;
	}

	final WebVideoLeftWidgetDescClickListener listener;
	final View view;
}
