/*
 * Handles a click on the album item of a WebVideoLeftWidget. It clears a one-time hint, moves
 * focus to the album row, calls toggleExpanded, logs the click and forwards it to the widget's
 * clickListener. If the widget was expanded before the click, the forward is posted through
 * WebVideoLeftWidgetAlbumDelayedClick with a 200 ms delay; otherwise it runs at once.
 */
package com.jalronor.android.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.belnovio.android.util.Utility;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;

final class WebVideoLeftWidgetAlbumClickListener implements OnClickListener {

	public void onClick(View view)
	{
		// The hint is handled once: it is hidden, and the reference is dropped so this branch is
		// skipped later. The setting feature_videoinfo_vodplaylist is stored as "1".
		if(widget.versionHint != null)
		{
			widget.versionHint.setVisibility(View.GONE);
			widget.versionHint = null;
			AppSettings.setConfig("feature_videoinfo_vodplaylist", "1");
		}
		// A hidden episode row shifts this item's index from 3 to 2.
		if(widget.episodeItem.getVisibility() != View.GONE)
			widget.focusIndex = 3;
		else
			widget.focusIndex = 2;
		// Read before toggleExpanded changes it, because this state decides whether the forward is
		// delayed.
		boolean originExpanded = widget.expanded;
		widget.toggleExpanded(false, -1, false);
		widget.lastIndex = widget.focusIndex;
		widget.refreshSelection();
		TvAppContext.getInstance();
		TvAppContext.sendStatEvent(widget.getContext(), "click", "albumClick");
		if(widget.clickListener != null) {
			if(originExpanded)
				Utility.postInUIThread(new WebVideoLeftWidgetAlbumDelayedClick(this, view), 200L);
			else {
				widget.refreshCurrent();
				widget.clickListener.onClick(view);
			}		
		}
	}

	WebVideoLeftWidgetAlbumClickListener(WebVideoLeftWidget widget1) {
		this.widget = widget1;
	}

	final WebVideoLeftWidget widget;
}
