/*
 * Parser callback for one WebVideoPlayItem, used together with a WebVideoUrlParserManager.
 * urlParserSuccess matches each parse result to the parser's known sources through the manager's
 * getIParseResult and adds them with the scene's addParsedSource. For parsers whose child sources
 * are mutable, unmatched results also become new sources. urlParserComplete clears the item's
 * parse flag and, if no path is set yet, applies the scene's preferred site and definition. It
 * then posts $13$1 to play, or $13$2 when no sources exist. urlParserRequestComplete calls the
 * manager's parserUrlItems again when some sources errored.
 */
package com.jalronor.android.scene;

import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.model.WebVideoUrlParserManager;

import java.util.ArrayList;
import java.util.List;

final class VideoPlayScene$13 implements WebVideoUrlParserManager.WebVideoUrlParserManagerCallback {
	final WebVideoPlayItem playItem;
	final WebVideoUrlParserManager manager;
	final VideoPlayScene scene;

	VideoPlayScene$13(VideoPlayScene phs, WebVideoUrlParserManager webVideoUrlParserManager, WebVideoPlayItem webVideoPlayItem) {
		this.scene = phs;
		this.manager = webVideoUrlParserManager;
		this.playItem = webVideoPlayItem;
	}

	@Override
    public final void urlParserFailed(WebVideoUrlParserManager.IUrlParserManagerSource source, IParseSource urlParserItem) {
    }

	@Override
    public final void urlParserSuccess(WebVideoUrlParserManager.IUrlParserManagerSource source, IParseSource urlParserItem, List<IParseResult> results) {
		// Success is ignored without a context or when the parser is not a UrlParserItem.
		if (this.scene.context != null && (urlParserItem instanceof UrlParserItem)) {
			UrlParserItem parserItem = (UrlParserItem) urlParserItem;
			if (Utility.DEBUG) {
	    		ObserverManager.getInstance().notify("notify_playerlog", null, "urlParserSuccess siteName=" + parserItem.getSiteName());
	    	}

			// For a fixed source set, only results that match an existing source are added;
			// results that match nothing are dropped. A null manager stops the handling.
			if (!parserItem.isChildSourceCanMutable()) {
				for (WebVideoSource wvs : parserItem.getWebVideoSourceItems()) {
					if (this.manager != null) {
						if (wvs != null) {
							IParseResult playItem = this.manager.getIParseResult(results, wvs);
							if (playItem != null) {
								this.scene.addParsedSource((WebVideoPlayItem) source, wvs, playItem);
							}
						}
					} else {
						return;
					}
				}
			} else {
				// For a mutable source set, each matched result is removed from the caller's
				// results list. After that, only unmatched results remain for the loop below. For
				// example, results {A, B, C} with A and B matching known sources leave {C}, and C
				// becomes a new source.
				ArrayList<WebVideoSource> cachedWebVideoSourceItems = parserItem.getWebVideoSourceItems();
				if (cachedWebVideoSourceItems != null && cachedWebVideoSourceItems.size() > 0) {
					for (WebVideoSource wvs : cachedWebVideoSourceItems) {
						if (this.manager != null) {
							if (wvs != null) {
								IParseResult parseResultItem = this.manager.getIParseResult(results, wvs);
								if (parseResultItem != null) {
									if (results != null) {
										results.remove(parseResultItem);
									}
									this.scene.addParsedSource((WebVideoPlayItem) source, wvs, parseResultItem);
								}
							}
						} else {
							break;
						}
					}
				}

				// Each leftover result becomes a new WebVideoSource whose sort id is derived from
				// its definition.
				if (results != null && results.size() > 0 && this.manager != null) {
    				for (IParseResult newResult : results) {
    					if (this.manager != null) {
    						if (newResult != null) {
		    					WebVideoSource newSource = new WebVideoSource(parserItem, 0);
		                        newSource.setData(newResult);
		    					newSource.setSortId(newSource.getSortIdByVd());
		    					this.scene.addParsedSource((WebVideoPlayItem) source, newSource, newResult);
		    				}
	    				} else {
	    					return;
	    				}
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
		// The item is marked as no longer parsing before the identity check.
		this.scene.parseStates.put(this.playItem, false);

		if (this.playItem == source) {
			if (Utility.DEBUG) {
	    		ObserverManager.getInstance().notify("notify_playerlog", null, "urlParserComplete sourceSize=" + this.playItem.getSourceSize());
	    	}

			if (Utility.stringIsEmpty(this.playItem.videoPath)) {
	    		if (this.playItem.getSourceSize() > 0) {
	    			// The source is chosen from the scene's preferred site name and definition.
	    			this.playItem.setSourceUrlWithSiteNameAndVd(this.scene.preferredSiteName, this.scene.preferredVd, true, true, false);

	    			if (this.scene.currentItem == source) {
	    				Utility.runInUIThread(new VideoPlayScene$13$1(this, source));
	    			}
	    		} else {
	    			if (this.scene.currentItem == source) {
	    				Utility.runInUIThread(new VideoPlayScene$13$2(this, source));
	    			}
	    		}
			}

		}

    }

	@Override
    public final void urlParserRequestComplete(ArrayList<UrlParserItem> getedParserItems, ArrayList<WebVideoSource> errorWebVideoSources) {
		// When any sources came back with errors, the manager's parserUrlItems is called again.
		if (this.manager != null && errorWebVideoSources != null && errorWebVideoSources.size() > 0) {
			this.manager.parserUrlItems();
		}
	}
}
