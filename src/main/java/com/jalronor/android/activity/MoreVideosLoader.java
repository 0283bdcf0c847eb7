/*
 * Fetches more videos for the activity's current request and passes them to setMoreVideos, with
 * null on error or on a reply that is not a list. The request id serves both as the URL input and
 * as the callback tag.
 */
package com.jalronor.android.activity;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.WebDataApi;

import java.util.List;

final class MoreVideosLoader implements Runnable {
	final WebVideoActivity activity;
	final int requestId;

    MoreVideosLoader(WebVideoActivity activity, int requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

	public final void run() {
		// Skips the fetch when a newer request has replaced this one; an empty URL also skips it,
		// so no callback runs.
		if (requestId == activity.requestId) {
			String s = AppSettings.buildMoreVideoUrlWithSize(requestId, 100);
			if (!Utility.stringIsEmpty(s))
				WebDataApi.requestTopicsItemList(s, new AsyncRequest() {
					public final void RequestError(Object obj, int i, String s) {
						// The tag is the boxed requestId, and a mismatch means the reply is stale.
						if (((Integer)obj).intValue() == activity.requestId && 
								!activity.isActivityGone())
							WebVideoActivity.setMoreVideos(activity, null);
					}

					public final void RequestComplete(Object obj, Object obj1) {
						if (((Integer)obj).intValue() == activity.requestId && 
								!activity.isActivityGone()) {
							List items = (obj1 == null || !(obj1 instanceof List)) ? null : ((List) obj1);
							WebVideoActivity.setMoreVideos(activity, items);
						}
					}

				}, Integer.valueOf(requestId), true);
		}
	}
}
