/*
 * Requests the episode list for one collection of a video and hands the result to the activity's
 * showEpisodes. Both callbacks ignore the reply when info is non-null and its id no longer equals
 * the activity's current videoId, so a reply for a previously shown video is dropped.
 */
package com.jalronor.android.activity;

import com.jalronor.android.AppHelper;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItemCollection;

import java.util.ArrayList;

final class EpisodeListLoader implements Runnable {
	final WebVideoActivity activity;
	final WebVideoInfo info;
	final WebVideoCollection collection;

    EpisodeListLoader(WebVideoActivity activity, WebVideoInfo info, 
		WebVideoCollection collection) {
        this.activity = activity;
        this.info = info;
        this.collection = collection;
    }

	public final void run() {
		WebVideoContext.shareInstance.getEpisodeList(
					info, collection, new WebVideoContext.OnLoadContextListener() {

					public final void OnLoadSuccess(Object obj) {
						// A null info skips the stale-video check and passes a null last-update
						// episode.
						if (info == null || info.id == activity.videoId) {
							if (obj != null && (obj instanceof WebVideoItemCollection)) {
								if (info != null) {
									// The collection is marked as the current navigation entry
									// only once a usable result has arrived.
									info.setCurrentNavById(collection.getCollectionId());
								}
								WebVideoItemCollection itemcollection = (WebVideoItemCollection) obj;
								ArrayList<WebPlayHistory> arraylist = WebPlayHistory.getHistoryList(activity.videoId, 
									collection.getCollectionId());
								WebPlayHistory webplayhistory = WebPlayHistory.getHistory(activity.videoId);
								activity.showEpisodes(
											itemcollection.getItems(), arraylist, webplayhistory, info == null ? null : info.lastUpdateEpisode);
								return;
							} else {
								// Any result that is not an item collection clears the episode
								// view with four nulls.
								activity.showEpisodes(null, null, null, null);
								return;
							}
						} else {
							return;
						}
					}

					public final void OnLoadError(int i, String s) {
						if (info == null || info.id == activity.videoId) {
							AppHelper.handleErrorCode(i);
							activity.showEpisodes(null, null, null, null);
						}
					}
				}, 
				!activity.fromUserCmd);
	}
}
