/*
 * Handles a click on one episode row. The row's position in the widget's container becomes both
 * focusIndex and lastIndex before the row is forwarded to the clickListener.
 */
package com.jalronor.android.view;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

final class WebVideoLeftWidgetEpisodeRowClickListener implements OnClickListener {
	
	public void onClick(View view)
	{
		// A row at container index 4 sets both indices to 4; a row that is not a child of the
		// container yields -1.
		int i = widget.container.indexOfChild(layout);
		widget.focusIndex = i;
		widget.lastIndex = widget.focusIndex;
		widget.refreshSelection();
		widget.refreshCurrent();
		widget.clickListener.onClick(layout);
	}

	WebVideoLeftWidgetEpisodeRowClickListener(WebVideoLeftWidget widget, LinearLayout linearlayout) {
		this.widget = widget;
		this.layout = linearlayout;
	}

	final WebVideoLeftWidget widget;
	final LinearLayout layout;
	
}
