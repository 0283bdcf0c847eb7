/*
 * Handles a click on the recommend item. Its focus index depends on whether the episode row is
 * visible, and it then toggles, logs and forwards the click like the album listener. The forward
 * is delayed 200 ms through WebVideoLeftWidgetRecommendDelayedClick when the widget was expanded
 * before the click.
 */
package com.jalronor.android.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.belnovio.android.util.Utility;
import com.jalronor.android.app.TvAppContext;

final class WebVideoLeftWidgetRecommendClickListener implements OnClickListener {

	public void onClick(View view)
	{
		// A hidden episode row shifts this item's index down by one, from 2 to 1.
		if(widget.episodeItem.getVisibility() != View.GONE)
			widget.focusIndex = 2;
		else
			widget.focusIndex = 1;
		// Captured before toggleExpanded runs, since this earlier state decides between the
		// immediate and the delayed forward.
		boolean originExpanded = widget.expanded;
		widget.toggleExpanded(false, -1, false);
		widget.lastIndex = widget.focusIndex;
		widget.refreshSelection();
		TvAppContext.getInstance();
		TvAppContext.sendStatEvent(widget.getContext(), "click", "recommendItemClick");
		
		if(widget.clickListener != null)
		{
			if(originExpanded)
			{
				Utility.postInUIThread(new WebVideoLeftWidgetRecommendDelayedClick(this, view), 200L);
			} else
			{
				widget.refreshCurrent();
				widget.clickListener.onClick(view);
			}
		}
	}

	WebVideoLeftWidgetRecommendClickListener(WebVideoLeftWidget widget) {
		this.widget = widget;
	}

	final WebVideoLeftWidget widget;
}
