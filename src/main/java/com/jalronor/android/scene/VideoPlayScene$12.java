/*
 * Parser callback for one ParsePlayItem. urlParserSuccess turns each parse result into a titled
 * WebVideoSource on that item. When the item still has no video path, it picks a source and posts
 * VideoPlayScene$12$1. urlParserComplete clears the item's entry in the scene's parseStates and
 * settles the outcome. If no path exists yet, it selects the first source and posts $12$2, or
 * posts $12$3 when no sources exist. The scene is touched only through runnables posted to the UI
 * thread, and only while this item is the current one.
 */
package com.jalronor.android.scene;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.model.WebVideoSourceOrder;
import com.jalronor.android.model.WebVideoUrlParserManager;

import java.util.ArrayList;
import java.util.List;

final class VideoPlayScene$12 implements WebVideoUrlParserManager.WebVideoUrlParserManagerCallback {
	final ParsePlayItem parsePlayItem;
	final VideoPlayScene scene;

	VideoPlayScene$12(VideoPlayScene phs, ParsePlayItem parsePlayItem) {
		this.scene = phs;
		this.parsePlayItem = parsePlayItem;
	}

	/**
	 * Failures from single parsers are ignored; only urlParserComplete decides whether the item
	 * failed.
	 */
	@Override
    public final void urlParserFailed(WebVideoUrlParserManager.IUrlParserManagerSource source, IParseSource urlParserItem) {
	}

	@Override
    public final void urlParserSuccess(WebVideoUrlParserManager.IUrlParserManagerSource source, IParseSource urlParserItem, List<IParseResult> results) {
		// Without a context or with a null or empty result list, nothing is added.
		if (this.scene.context != null && results != null && results.size() != 0) {
			// These casts require the manager to pass a ParsePlayItem source and a UrlParserItem
			// parser.
			ParsePlayItem playItem = (ParsePlayItem) source;
			UrlParserItem parserItem = (UrlParserItem) urlParserItem;
			if (Utility.DEBUG) {
	    		ObserverManager.getInstance().notify("notify_playerlog", null, "urlParserSuccess siteName=" + Utility.checkNullString(parserItem.getSiteName()));
	    	}

			// Results for any item other than the one this callback was created for are discarded.
			if (this.parsePlayItem == playItem) {
				for (IParseResult wpi : results) {
					WebVideoSource wvs = new WebVideoSource(parserItem, 0);
					wvs.setData(wpi);
					// The title is the site name followed by the localized definition label. The
					// label is found by indexing R.array.videodefinition with
					// VideoDefinition.merge(wvs.vd), so merge must return an index within that
					// array.
					wvs.title = wvs.getSiteName() + this.scene.context.getResources().getStringArray(R.array.videodefinition)[VideoDefinition.merge(wvs.vd)];
					wvs.setSortId(wvs.getSortIdByVd());
					playItem.addSource(wvs);
					// In play-list mode each source is tagged "st"="vodpl", with the play list id
					// and the current sub-list id. The sub-list id is 0 when getPlayList returns
					// null.
					if (this.scene.isPlayListMode()) {
						wvs.putContextInfo("st", "vodpl");
						if (this.scene.webVideoPlayList != null && (this.scene.webVideoPlayList instanceof WebVideoPlayList)) {
							WebVideoPlayList webPlayList = (WebVideoPlayList) this.scene.webVideoPlayList;
							PlayList pl = webPlayList.getPlayList(webPlayList.getIndex());
							wvs.putContextInfo("plid", webPlayList.getId());
							wvs.putContextInfo("sid", pl == null ? 0 : pl.getId());
						}
					}
					wvs.putContextInfo("site", wvs.getSiteName());
				}
				// A source is chosen only while no video path is set, so a later success does not
				// replace an earlier choice. The choice is the ordered pick, falling back to index
				// 0 when that pick is null.
				if (Utility.stringIsEmpty(this.parsePlayItem.videoPath)) {
					PlaySource playSource = WebVideoSourceOrder.getPlaySource(this.parsePlayItem.getSources(), null, 0);
					if (playSource != null) {
						this.parsePlayItem.setSource(playSource);
					} else {
		        		this.parsePlayItem.setSourceIndex(0);
		        	}
		        	// Playback is started only if the scene is still showing this item.
		        	if (this.scene.currentItem == source) {
		        		Utility.runInUIThread(new VideoPlayScene$12$1(this, source));
		        	}
				}

			}

		}

	}

	@Override
    public final boolean needParserAll() {
		return true;
	}

	@Override
    public final void urlParserComplete(WebVideoUrlParserManager.IUrlParserManagerSource source) {
		// The item is marked as no longer parsing before the identity check, so its flag is
		// cleared for any source.
		this.scene.parseStates.put(this.parsePlayItem, false);

		if (this.parsePlayItem == source) {
			if (Utility.DEBUG) {
	    		ObserverManager.getInstance().notify("notify_playerlog", null, "urlParserComplete sourceSize=" + this.parsePlayItem.getSourceSize());
	    	}

			// If a success call already set a video path, completion does nothing further.
			if (Utility.stringIsEmpty(this.parsePlayItem.videoPath)) {
				if (this.parsePlayItem.getSourceSize() > 0) {
					this.parsePlayItem.setSourceIndex(0);

					if (this.scene.currentItem == source) {
		        		Utility.runInUIThread(new VideoPlayScene$12$2(this, source));
		        	}
				} else {
					if (this.scene.currentItem == source) {
		        		Utility.runInUIThread(new VideoPlayScene$12$3(this, source));
		        	}
		    	}
			}

		}

	}

	/**
	 * Batch completion is not used by this callback.
	 */
	@Override
    public final void urlParserRequestComplete(ArrayList<UrlParserItem> getedParserItems, ArrayList<WebVideoSource> errorWebVideoSources) {

	}
}
