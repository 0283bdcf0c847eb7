/*
 * Loads and shows one category's web video list: the nav tabs, the pages for each nav, and the
 * filter data. Each request runs on a new thread, and each result is handed to dataReadyAsync. Nav
 * loads (load type 1) go through parseNavs, which merges the "pl_navs" entries into "navs" and
 * records their keys in navKeys. Page loads (load type 2) then use navKeys to pick a topic URL or
 * a video-list URL. Only one nav load runs at a time: a nav request that arrives during a load or
 * a scroll is parked in pendingLoad and replayed once both are over. When a request fails, each
 * path falls back to the cached copy for the same URL and passes the error flag and status code
 * on.
 */
package com.jalronor.android.scene;

import com.belnovio.android.common.BuildType;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.WebResponseData;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppLogger;
import com.jalronor.android.StatReporter;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.DataType;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.app.TvAppContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WebVideoListScene extends BaseScene
{
	private int categoryId;
	private String sourceName;
	/**
	 * Time label from the last time-label response. It is appended to the next video-list request
	 * and reset to "" whenever animationType is 1.
	 */
	private String timeLabel;
	/**
	 * Replaced by the parsed "image_list" on every animationType 1 response, including the cache
	 * fallback. handleEvent reads it by index when item 16 is clicked.
	 */
	private ArrayList<TopicItem> topicItems;
	/**
	 * The pk of each accepted pl_nav from the latest parseNavs call. Load-type-2 requests check it
	 * to decide whether a nav is a topic nav.
	 */
	private ArrayList<String> navKeys = new ArrayList<String>();
	/**
	 * Set on the calling thread when a nav load starts, and cleared in that load's request
	 * callback.
	 */
	private boolean isLoading = false;
	private boolean isAnimating = false;
	/**
	 * Holds only the newest deferred nav request. If requests B and C both arrive while A loads, C
	 * overwrites B and only C is replayed.
	 */
	private PendingLoad pendingLoad = null;

	/** A nav request that arrived while the navs were loading or the list was scrolling. */
	private static final class PendingLoad {
		/**
		 * The fields mirror the onDataReady parameters, so the parked call can be replayed
		 * unchanged.
		 */
		final long sceneId;
		final int scenePageId, sceneType, loadType, animationType, dataType;
		final String nav;

		PendingLoad(long sceneId, int scenePageId, int sceneType, int loadType, int animationType, int dataType, String nav) {
			this.sceneId = sceneId;
			this.scenePageId = scenePageId;
			this.sceneType = sceneType;
			this.loadType = loadType;
			this.animationType = animationType;
			this.dataType = dataType;
			this.nav = nav;
		}
	}

	/** Runs the saved nav request once neither a load nor a scroll is in progress. */
	private void runPendingLoad() {
		PendingLoad load = pendingLoad;
		if (load != null && !isLoading && !isAnimating) {
			// Cleared before the replay. If the replayed call defers again, the new entry it
			// stores is not wiped afterwards.
			pendingLoad = null;
			onDataReady(load.sceneId, load.scenePageId, load.sceneType, load.loadType, load.animationType, load.dataType, load.nav);
		}
	}

	public WebVideoListScene(Cocos2dRootActivity rootActivity, int id, String firstCol, String attrList, boolean fillScrollView) {
		super(rootActivity, AppSettings.isVrMode() ? "MoliTVUI/vr_webvideolist.json" : "MoliTVUI/webvideolist.json", 1, attrList, fillScrollView);
		categoryId = id;
		sourceName = firstCol;
	}
	
	/**
	 * Leaves sourceName null.
	 */
	public WebVideoListScene(Cocos2dRootActivity rootActivity, int id, String attrList, boolean fillScrollView) {
		super(rootActivity, AppSettings.isVrMode() ? "MoliTVUI/vr_webvideolist.json" : "MoliTVUI/webvideolist.json", 1, attrList, fillScrollView);
		categoryId = id;
	}
	
	public final int getCategoryId() {
		return categoryId;
	}
	
    @Override
    public final void onEnter() {
    	super.onEnter();
    	
    	// Reports a "viewStatus" stat carrying categoryId and sceneType.
    	TvAppContext.getInstance(); TvAppContext.sendStatEvent(activity, "viewStatus", "webVideoListScene", new String[] {"id", "type"}, new Object[] {categoryId, sceneType});
    }

	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		// topicItems is still null if no animationType 1 page has arrived yet.
		if (topicItems != null) {
			topicItems.clear();
			topicItems = null;
		}
	}
	
    @Override
    public final int getCacheLevel(int type) {
    	// Type 2 uses the configured page size as its cache level; all other types keep the base
    	// level.
    	return type == 2 ? AppSettings.getPageSize() : super.getCacheLevel(type);
    }
	
	@Override
	public final boolean handleEvent(int itemId, int type, int offset) {
		logClick("webvideolistscene", itemId,  type, offset);

		boolean ret = false;
		if (itemId == 16) {
			// The type argument is the topic item's index. With 3 items, types 0 to 2 dispatch,
			// and 3 or a negative type does nothing and returns false.
			if (topicItems != null && topicItems.size() != 0 && type >= 0 && type < topicItems.size()) {
				TopicItem topicItem = topicItems.get(type);
				if (topicItem != null) {
					// The counter key is the item type and name, for example "2_abc" for type 2
					// and name "abc".
					StatReporter.recordCount("FlipClicked", String.format("%d_%s", topicItem.topicItemType, Utility.checkNullString(topicItem.getDataName())));
				}
				ret = TileNavigator.dispatchTopicItem(getActivity(), topicItem, getTypeName(), categoryId);
			}
		} else {
			// Events 5 and 6 mark the start and end of a list scroll.
			if (itemId == 5) {
				isAnimating = true;
			} else if (itemId == 6) {
				isAnimating = false;
				runPendingLoad();
			}
			// Only events other than 16 reach the base handler.
			ret = super.handleEvent(itemId, type, offset);
		}
		return ret;	
	}
	
	@Override
	public final void onDataReady(final long sceneId, final int scenePageId, final int sceneType, final int loadType, final int animationType, final int dataType, final String nav) {
		if (isActivityGone())
			return;
		
		// Records each scenePageId once.
		if (!loadedImageIds.contains(scenePageId))
			loadedImageIds.add(scenePageId);
		
		switch (loadType) {
		case 1:
			// Nav loads are serialized, and the request is parked rather than dropped.
			if (isLoading || isAnimating) {
				pendingLoad = new PendingLoad(sceneId, scenePageId, sceneType, loadType, animationType, dataType, nav);
				break;
			}
			
			isLoading = true;
			new Thread(new Runnable() {
				public final void run() {
					final String url = AppSettings.buildTvNavUrl(categoryId);

					WebDataApi.requestStringCache(url, new AsyncRequest() {
						public final void RequestComplete(Object sender, Object result) {
							String resultNav = null;
							String data = (String) result;
							// parseNavs refreshes navKeys before the data is dispatched, so later
							// load-type-2 requests see the new keys.
							resultNav = parseNavs(data, url);
							
							dataReadyAsync(url, sceneId, scenePageId, sceneType, loadType, resultNav == null ? "" : resultNav, false, false, 0);
							// Cleared only after the data is handed on. Then any parked request is
							// replayed.
							isLoading = false;
							runPendingLoad();
						}
						public final void RequestError(Object sender, int statusCode, String message) {
							// On failure the cached copy is parsed the same way, and the true flag
							// and statusCode mark the result as an error.
							String result = CacheManager.getCacheDataForUrl(url, CacheManager.CacheDataType.WebVideoData, false);
							String resultNav = null;
							resultNav = parseNavs(result, url);
							
							dataReadyAsync(url, sceneId, scenePageId, sceneType, loadType, resultNav == null ? "" : resultNav, false, true, statusCode);
							isLoading = false;
							runPendingLoad();
						}
					}, 0, true);
				}
			}).start();
			break;
		case 2:
			new Thread(new Runnable() {
				public final void run() {
					// Checked again because the activity can go away before the thread starts.
					if (isActivityGone())
						return;

					// dev builds open the purchase record directly
					if (AppSettings.getBuildType() == BuildType.Dev && nav!= null && "nav=purchase_record".equals(nav)) {
						// Only the exact string "nav=purchase_record" matches. It is routed as
						// item 27, and no request is made.
						handleEvent(27, 0, 0);
						return;
					}
					
					// The key is the text after the last "=": "nav=vip" gives "vip", and a nav
					// with no "=" is used whole. A match sends the request to the topic URL with
					// the topic page size.
					if (nav != null && navKeys.contains(nav.substring(nav.lastIndexOf("=") + 1))) {
						final String url = AppSettings.buildTopicUrl(animationType, AppSettings.getTopicPageSize(), "&" + Utility.encodeURIComponent(nav));
						WebDataApi.requestStringCache(url, new AsyncRequest() {
							public final void RequestComplete(Object sender, Object result) {
								String data = (String) result;
								
								dataReadyAsync(url, sceneId, scenePageId, sceneType, loadType, data == null ? "" : data, false, false, 0);
							}
							public final void RequestError(Object sender, int statusCode, String message) {
								String data = CacheManager.getCacheDataForUrl(url, CacheManager.CacheDataType.WebVideoData, false);
								
								dataReadyAsync(url, sceneId, scenePageId, sceneType, loadType, data == null ? "" : data, false, true, statusCode);
							}
						}, 0, true);
						
						return;
					}
					
					// Without this reset, a first-page request would carry the time label left
					// over from an earlier page.
					if (animationType == 1)
						timeLabel = "";
					
					final String url = AppSettings.buildVideoListUrl(animationType, AppSettings.getPageSize(), "&" + Utility.encodeURIComponent(nav), dataType, getCategoryId());
					String albumUrl = null;
					// With timeLabel "t1", the request URL becomes url + "&time-label=t1". Caching
					// and dataReadyAsync still use url, which has no label.
					if (!Utility.stringIsEmpty(timeLabel))
						albumUrl = String.format("%s%s%s", url, "&time-label=", Utility.encodeURIComponent(timeLabel));
					else
						albumUrl = url;
					
					// Navs ending in "qiu_xing" use the same time-label request but skip the
					// topic-item parsing below.
					if (nav != null && nav.endsWith("qiu_xing")) {
						WebDataApi.requestTimeLabelData(albumUrl, new AsyncRequest() {
							public final void RequestComplete(Object sender, Object result) {
								String data = null;
								boolean outofDate = false;
								
								// A WebResponseData carries the page data, the next time label and
								// an out-of-date flag. A plain result clears the label.
								if (result != null && result instanceof WebResponseData) {
									WebResponseData responseData = (WebResponseData)result;
									data = (String) responseData._data;
									timeLabel = responseData._timeLabel;
									outofDate = responseData._outofDate;
								} else {
									data = (String) result;
									timeLabel = null;
								}
									
								timeLabel = Utility.checkNullString(timeLabel);
								// Drops the stale cached copy for url, so a later error fallback
								// cannot read it.
								if (outofDate) {
									CacheManager.deleteCacheForUrl(url, CacheManager.CacheDataType.WebVideoData);
								}
								
								dataReadyAsync(url, sceneId, scenePageId, sceneType, loadType, data == null ? "" : data, outofDate, false, 0);
							}
							public final void RequestError(Object sender, int statusCode, String message) {
								String data = CacheManager.getCacheDataForUrl(url, CacheManager.CacheDataType.WebVideoData, false);
								
								dataReadyAsync(url, sceneId, scenePageId, sceneType, loadType, data == null ? "" : data, false, true, statusCode);
							}
						}, 0);
					} else {
						WebDataApi.requestTimeLabelData(albumUrl, new AsyncRequest() {
							public final void RequestComplete(Object sender, Object result) {
								String data = null;
								boolean outofDate = false;
								
								if (result != null && result instanceof WebResponseData) {
									WebResponseData responseData = (WebResponseData)result;
									data = (String) responseData._data;
									timeLabel = responseData._timeLabel;
									outofDate = responseData._outofDate;
								} else {
									data = (String) result;
									timeLabel = null;
								}
									
								timeLabel = Utility.checkNullString(timeLabel);
								if (outofDate) {
									CacheManager.deleteCacheForUrl(url, CacheManager.CacheDataType.WebVideoData);
								}
								// the first page also carries the topic items
								if (animationType == 1) {
									// The page JSON goes through the video-list filter plugin
									// first. Its "image_list" becomes topicItems, and the filtered
									// object, not the raw response, is what gets dispatched.
									JSONObject dataObject = DataPluginHelper.handleJSONObjectData(DataPluginHelper.TYPE_DATAHANDLER_FILTER_DATA_VIDEOLIST, JsonUtil.getJsonObject(data), url);
									
									ArrayList<TopicItem> items = TopicItem.parserTopicItems(JsonUtil.getJsonArray(dataObject, "image_list"));
									ArrayList<String> dbg_reportUrls = new ArrayList<String>();
									// Items with an empty log_view are skipped. sendAdLogs is
									// called whenever parsing returns a list, even one with
									// nothing to send.
									if (items != null) {
										for (TopicItem topicItem : items) {
											if (!Utility.stringIsEmpty(topicItem.log_view))
												dbg_reportUrls.add(topicItem.log_view);
										}
										
										AppLogger.sendAdLogs(dbg_reportUrls);
									}
									topicItems = items;
									// If the filter returns null, the page data becomes "".
									data = dataObject != null ? dataObject.toString() : "";
								}
								
								dataReadyAsync(url, sceneId, scenePageId, sceneType, loadType, data == null ? "" : data, outofDate, false, 0);
							}
							public final void RequestError(Object sender, int statusCode, String message) {
								String data = CacheManager.getCacheDataForUrl(url, CacheManager.CacheDataType.WebVideoData, false);
								// The error path repeats the same parsing on the cached data, so
								// topicItems still matches what is displayed.
								if (animationType == 1) {
									JSONObject dataObject = DataPluginHelper.handleJSONObjectData(DataPluginHelper.TYPE_DATAHANDLER_FILTER_DATA_VIDEOLIST, JsonUtil.getJsonObject(data), url);
									
									ArrayList<TopicItem> items = TopicItem.parserTopicItems(JsonUtil.getJsonArray(dataObject, "image_list"));
									ArrayList<String> dbg_reportUrls = new ArrayList<String>();
									if (items != null) {
										for (TopicItem topicItem : items) {
											if (!Utility.stringIsEmpty(topicItem.log_view))
												dbg_reportUrls.add(topicItem.log_view);
										}
										
										AppLogger.sendAdLogs(dbg_reportUrls);
									}
									topicItems = items;
									data = dataObject != null ? dataObject.toString() : "";
								}
								
								dataReadyAsync(url, sceneId, scenePageId, sceneType, loadType, data == null ? "" : data, false, true, statusCode);
							}
						}, 0);
					}
				}
			}).start();
			break;
		case DataType.DATATYPE_IMAGE_VIDEO:
			super.onDataReady(sceneId, scenePageId, sceneType, loadType, animationType, dataType, nav);
			break;
		case DataType.DATATYPE_WEBVIDEO_FILTER:
			new Thread(new Runnable() {
				public final void run() {
					// Filter data for this category, with the same cache fallback as the other
					// loads.
					final String url = AppSettings.buildTvFilterUrl(getCategoryId());
					
					WebDataApi.requestStringCache(url, new AsyncRequest() {
						public final void RequestComplete(Object sender, Object result) {
							String data = (String) result;
							
							dataReadyAsync(url, sceneId, scenePageId, sceneType, loadType, data == null ? "" : data, false, false, 0);
						}
						public final void RequestError(Object sender, int statusCode, String message) {
							String data = CacheManager.getCacheDataForUrl(url, CacheManager.CacheDataType.WebVideoData, false);
							
							dataReadyAsync(url, sceneId, scenePageId, sceneType, loadType, data == null ? "" : data, false, true, statusCode);
						}
					}, 0, true);
				}
			}).start();
			break;
		default:
			super.onDataReady(sceneId, scenePageId, sceneType, loadType, animationType, dataType, nav);
			break;
		}
	}
	
	/**
	 * Returns the nav JSON with pl_navs merged into navs. In VR mode the "sou_suo" and "shai_xuan"
	 * entries are also removed. If the version check fails, or any step throws, the input string
	 * comes back unchanged.
	 */
	private String parseNavs(String result, String url) {		
		// Cleared first so that only this response's keys count. An exception partway through
		// keeps the keys added up to that point.
		navKeys.clear();
		String resultNav = result;
		// Older game versions skip the rewrite and get the input string back.
		int versionCode = SceneManager.instance.getGameVersion();

		try {
			if (versionCode >= 201507230) {
				JSONObject jsonObject = JsonUtil.getJsonObject(resultNav);
				jsonObject = DataPluginHelper.handleJSONObjectData(DataPluginHelper.TYPE_DATAHANDLER_FILTER_DATA_NAV, jsonObject, url);

				String partner = JsonUtil.getJsonString(jsonObject, "partner");
				if (!Utility.stringIsEmpty(partner)) {
					AnalyticsHelper.onEvent(Utility.getContext(), partner + "_Info_View", "videolist");
				}

				// If this condition fails, resultNav stays the original string and the
				// plugin-filtered object is discarded.
				if (jsonObject.has("navs") && (jsonObject.has("pl_navs") || AppSettings.isVrMode())) {
					JSONArray navs = jsonObject.getJSONArray("navs");
					JSONArray plNavs = jsonObject.has("pl_navs") ? jsonObject.getJSONArray("pl_navs") : null;

					if ((plNavs != null && plNavs.length() > 0) || AppSettings.isVrMode()) {
						ArrayList<JSONObject> jsSource = new ArrayList<JSONObject>();
						for (int i = 0; i < navs.length(); ++i) {
							jsSource.add(navs.getJSONObject(i));
						}

						if (plNavs != null && plNavs.length() > 0) {
							for (int i = 0; i < plNavs.length(); ++i) {
								JSONObject plNav = plNavs.getJSONObject(i);
								String display = JsonUtil.getJsonString(plNav, "display");
								String pk = JsonUtil.getJsonString(plNav, "pk");
								String after = JsonUtil.getJsonString(plNav, "after");
								// Entries without a display or a pk are neither inserted nor
								// recorded.
								if (Utility.stringIsEmpty(display) || Utility.stringIsEmpty(pk)) {
									continue;
								}
								
								navKeys.add(pk);

								// Each entry is inserted right after the first entry whose pk
								// equals "after", and that can be an earlier inserted pl_nav. If
								// nothing matches, the entry is not shown but its key stays in
								// navKeys.
								if (!Utility.stringIsEmpty(after)) {
									for (int j = 0; j < jsSource.size(); ++j) {
										if (after.equals(JsonUtil.getJsonString(jsSource.get(j), "pk"))) {
											jsSource.add(j + 1, plNav);
											break;
										}
									}
								} else {
									// Entries without "after" are prepended, so several of them
									// end up in reverse order. With navs [a, b] and pl_navs [x
									// after a, y], the result is [y, a, x, b].
									jsSource.add(0, plNav);
								}
							}
						}
						
						if (AppSettings.isVrMode()) {
							// The matches are collected first and removed afterwards, so the
							// indexed loop never sees the list shrink.
							ArrayList<JSONObject> deleting = new ArrayList<JSONObject>();
							for (int i = 0; i < jsSource.size(); ++i) {
								JSONObject obj = jsSource.get(i);
								String pk = JsonUtil.getJsonString(obj, "pk");
								if ("sou_suo".equals(pk) || "shai_xuan".equals(pk)) {
									deleting.add(obj);
								}
							}
							
							for (JSONObject obj : deleting) {
								jsSource.remove(obj);
							}
						}

						JSONArray newNavs = new JSONArray();
						for (int i = 0; i < jsSource.size(); ++i) {
							newNavs.put(jsSource.get(i));
						}
						jsonObject.put("navs", newNavs);
					}

					// Even with no pl_navs outside VR mode, the plugin-filtered object is what
					// gets returned.
					resultNav = jsonObject.toString();
				}
			}
		} catch (Exception e) {
			// fall back to the unmodified data
		}

		return resultNav;	
	}

}
