/*
 * Handles a click on the episode item. toggleExpanded(true, 0, true) runs first, and the focus
 * index is then chosen from the resulting state. The click is forwarded right away. When the
 * widget ends up expanded and has a container, the first episode row is clicked 200 ms later.
 */
package com.jalronor.android.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.belnovio.android.util.Utility;
import com.jalronor.android.app.TvAppContext;

final class WebVideoLeftWidgetEpisodeClickListener implements OnClickListener {

	public void onClick(View view)
	{
		widget.toggleExpanded(true, 0, true);
		// Expanded gives focus index 2 and collapsed gives 1; lastIndex follows in both cases.
		if(!widget.expanded)
		{
			widget.focusIndex = 1;
			widget.lastIndex = widget.focusIndex;
		} else
		{
			widget.focusIndex = 2;
			widget.lastIndex = widget.focusIndex;
		}
		widget.refreshSelection();
		TvAppContext.getInstance();
		TvAppContext.sendStatEvent(widget.getContext(), "click", "episodeItemClick");
		if(widget.clickListener != null)
			widget.clickListener.onClick(view);
		
		if(widget.container != null)
		{
			if(widget.expanded)
				Utility.postInUIThread(new WebVideoLeftWidgetFirstEpisodeClick(this), 200L);
		}
	}

	WebVideoLeftWidgetEpisodeClickListener(WebVideoLeftWidget widget) {
		this.widget = widget;
	}

	final WebVideoLeftWidget widget;
}
