/*
 * Requests the more-items playlist for the activity's current request id and hands the list to
 * setPlaylistItems, or null on error or on a reply that is not a list. Results are dropped when
 * the activity has moved to a different request id or is gone.
 */
package com.jalronor.android.activity;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.WebDataApi;

import java.util.List;

final class PlaylistLoader implements Runnable {
	final WebVideoActivity activity;
	final int requestId;

    PlaylistLoader(WebVideoActivity activity, int requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

	public final void run() {
		// A stale id returns before any network call, and an empty URL also means no request and
		// no callback.
		if (requestId == activity.requestId) {
			String s = AppSettings.buildPlaylistMoreUrl(requestId);
			if (!Utility.stringIsEmpty(s))
				WebDataApi.requestTopicsItemList(s, new AsyncRequest() {

					public final void RequestComplete(Object obj, Object obj1) {
						if (((Integer) obj).intValue() == activity.requestId && 
								!activity.isActivityGone()) {
							if (obj1 == null || !(obj1 instanceof List))
								WebVideoActivity.setPlaylistItems(activity, null);
							else
								WebVideoActivity.setPlaylistItems(activity, (List)obj1);
						}
					}

					public final void RequestError(Object obj, int i, String s1) {
						if (((Integer) obj).intValue() == activity.requestId && 
								!activity.isActivityGone())
							WebVideoActivity.setPlaylistItems(activity, null);
					}

				}, Integer.valueOf(requestId), true);
		}
	}
}
