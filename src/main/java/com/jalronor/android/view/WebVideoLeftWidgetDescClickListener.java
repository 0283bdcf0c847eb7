/*
 * Handles a click on the description item, which always takes focus index 0. It follows the same
 * steps as the album and recommend listeners: set focus, toggle, log and forward. The forward is
 * delayed 200 ms through WebVideoLeftWidgetDescDelayedClick when the widget was expanded.
 */
package com.jalronor.android.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.belnovio.android.util.Utility;
import com.jalronor.android.app.TvAppContext;

final class WebVideoLeftWidgetDescClickListener implements OnClickListener {
	
	public void onClick(View view)
	{		
		widget.focusIndex = 0;
		// Read before toggleExpanded so the delay decision reflects the state at the moment of the
		// click.
		boolean originExpanded = widget.expanded;
		widget.toggleExpanded(false, -1, false);
		widget.lastIndex = widget.focusIndex;
		widget.refreshSelection();
		TvAppContext.getInstance();
		TvAppContext.sendStatEvent(widget.getContext(),"click", "videoInfoClick");
		if(widget.clickListener != null)
		{
			if(originExpanded)
				Utility.postInUIThread(new WebVideoLeftWidgetDescDelayedClick(this, view), 200L);
			else
			{
				widget.refreshCurrent();
				widget.clickListener.onClick(view);
			}		
		}
	}

	WebVideoLeftWidgetDescClickListener(WebVideoLeftWidget widget) {
		this.widget = widget;
	}

	final WebVideoLeftWidget widget;
}
