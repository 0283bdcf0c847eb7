/*
 * Shows the detail page of one web video and answers the page's data requests in onDataReady by
 * data type. Intro, related and episode lists are fetched on background threads through
 * WebDataApi.requestStringCache, fall back to the CacheManager copy of the same URL on error, and
 * are delivered through dataReadyAsync. A loaded intro becomes currentVideo, is published to
 * WebVideoContext, and drives the play-option buttons through showPlayOptions. Play-position
 * notifications set a flag that positionRefresher consumes on the main handler to refresh episode
 * statuses and the play button. Every callback compares its request's id against videoId, the
 * shared state that decides which video is current.
 */
package com.jalronor.android.scene;

import android.util.SparseArray;
import android.view.Gravity;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.net.util.WebDataType;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.StatHelper;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.DataType;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public final class WebVideoInfoScene extends BaseScene implements MRObserver
{
	/**
	 * Set by notify when the shared current video is this one; read and cleared by
	 * positionRefresher, which also clears it when the video no longer matches.
	 */
	private boolean playPositionChanged;
	/**
	 * Never set true in this class; its negation is passed as the last argument of every
	 * requestStringCache call.
	 */
	private boolean cacheDisabled = false;
	/**
	 * Id of the shown video, replaced by a positive flags value on an intro request; async
	 * callbacks drop results whose id differs.
	 */
	private int videoId;
	/**
	 * Once set by a favorite toggle, onDestroy broadcasts notify_myfavorite_changed a single time.
	 */
	private boolean favoriteChanged = false;
	private boolean isFavorite = false;
	/**
	 * Collection id last chosen by an items request, 0 until then; used to route flagged images
	 * and to abort history syncing when the selection moves.
	 */
	private int currentNavId = 0;
	/**
	 * True between the first move-to-next-episode event and either the 2100 ms timer or a second
	 * event.
	 */
	private boolean episodeTipShown = false;
	private Timer tipTimer = null;
	/**
	 * Set when play options become ready while paused; positionRefresher rebuilds them on its next
	 * unpaused run.
	 */
	private boolean pendingPlayUpdate = false;
	/**
	 * Built from the latest matching intro and re-published to WebVideoContext on resume.
	 */
	private WebVideo currentVideo = null;

	public WebVideoInfoScene(Cocos2dRootActivity activity, int videoId, String url, boolean startedWithData)
	{
		super(activity, AppSettings.isLiteMode() ? "MoliTVUI/vr_webvideoinfo.json" : "MoliTVUI/webvideoinfo.json", 4, url, startedWithData);
		this.videoId = videoId;
		cacheDisabled = false;
		// Paired with removeObserver in onDestroy; until then notify can be called for position
		// changes.
		ObserverManager.getInstance().addObserver("notify_webvideoplayposition_changed", this);
	}

	@Override
	public final void onCreated()
	{
		super.onCreated();
		TvAppContext.getInstance().sendStatEvent(this.activity, "viewStatus", "webVideoInfoScene", new String[] {"id", "type"}, new Object[] {videoId, sceneType});
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Restores this scene's video as the shared current web video, because the refresher,
		// notify and the button handlers all compare against it.
		if (currentVideo != null) {
			WebVideoContext.shareInstance.setCurrentWebVideo(currentVideo);
		}
		// Runs the refresher after 300 ms so position changes flagged while paused are applied
		// once the scene is back.
		postRunnable(positionRefresher, 300);
	}

	@Override
	public final void onDestroy()
	{
		WebVideoContext.shareInstance.setVideoIdFromSearch(0);
		ObserverManager.getInstance().removeObserver(this);
		pendingPlayUpdate = false;
		// Drops any queued refresher run so it cannot fire after the scene is gone.
		if (activity != null && activity.MainHandler != null && positionRefresher != null)
			activity.MainHandler.removeCallbacks(positionRefresher);

		if (favoriteChanged)
			ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);

		// Stops a pending tip timer so it does not outlive the scene.
		cancelTimer();

		currentVideo = null;
		super.onDestroy();
	}

	/**
	 * Dispatches each data request by dataType. Network cases start a thread and answer later
	 * through dataReadyAsync, while favorite, tip and search cases act at once. Unknown types go
	 * to the base scene.
	 */
	@Override
	public final void onDataReady(final long dataId, final int itemId, final int subId, final int dataType, final int extra, final int flags, final String data)
	{
		if (isActivityGone())
			return;
		// Each itemId is recorded in the inherited loadedImageIds once; repeats are skipped.
		if(!loadedImageIds.contains(itemId))
			loadedImageIds.add(itemId);
		switch (dataType) {
		case DataType.DATATYPE_IMAGE_VIDEO:
		case DataType.DATATYPE_IMAGE_BG:
			// When flags is 5 and a collection has been chosen, dataId is swapped for
			// currentNavId, so with currentNavId 12 the image request carries 12 instead of its
			// own dataId.
			super.onDataReady((flags == 5 && currentNavId > 0) ? currentNavId : dataId, itemId, subId, dataType, extra, flags, data);
			break;
		case DataType.DATATYPE_WEBVIDEO_INFO:
			// While the scene started with data or is paused, the intro request is parked in
			// pendingImage instead of being fetched now.
			if (startedWithData || paused) {
				pendingImage = new BaseScene.PendingImage(dataId, itemId, subId, dataType, extra, flags, data);
				return;
			}

			// A positive flags value is the id of the video to show next. Before switching, a
			// related view is counted as old_new when the plugin answers true, e.g. videoId 10 and
			// flags 25 give "10_25".
			if(flags > 0)
			{
				if(videoId > 0)
				{
					IDataPlugin plugin = PluginFactory.single().getDataPlugin();
					if (plugin != null) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("id", videoId);
						Object val = plugin.getData(DataPluginHelper.TYPE_DATA_RELATIVEVIDEO, params);
						if (val != null && val instanceof Boolean && (Boolean)val)
							StatHelper.countType("ViewVideoRelated", String.format("%d_%d", videoId, flags));
					}
				}
				videoId = flags;
				// Clears the shared current video so checks against the new id fail until its
				// intro arrives.
				WebVideoContext.shareInstance.setCurrentWebVideo(null);
			}
			// Per-video state is reset so flags and timers from the previous video do not leak
			// into the new one.
			playPositionChanged = false;
			isFavorite = false;
			episodeTipShown = false;
			pendingPlayUpdate = false;
			cancelTimer();

			new Thread(new Runnable() {
				public void run() {
					StatHelper.countKeys("ViewVideo", new String[] {"video"}, new String[] {String.valueOf(videoId)});
					final String url = AppSettings.buildVideoIntroUrl(videoId);
					MyFavorite favor = MyFavorite.getFavoriteByWebVideoId(videoId, VideoDataType.WebVideo);
					// Read before the request so showPlayOptions can choose the add or cancel
					// favorite label.
					isFavorite = (favor != null);
					WebDataApi.requestStringCache(url, new AsyncRequest() {
						@Override
						public void RequestError(Object userData, int statusCode, String error) {
							// Discards the result when the activity is gone or the request was for
							// a video that has since been replaced.
							if (activity == null || ((Integer)userData).intValue() != videoId)
								return;

							// On failure the cached copy of the same URL is escaped and delivered
							// with true and the status code, where success passes false and 0; an
							// empty string stands in for no cache.
							String cacheString = CacheManager.getCacheDataForUrl(url, CacheManager.CacheDataType.WebVideoData, false);
							String newData = AppHelper.escapeControlChars(cacheString);
							dataReadyAsync(url, dataId, itemId, subId, dataType, newData == null ? "" : newData, false, true, statusCode);
							Object data = JsonParser.parseJSONObject(newData);
							if (data != null && data instanceof JSONObject)
							{
								WebVideoInfo videoInfo = WebVideoInfo.parseJson((JSONObject)data);
								// If the cached intro parses to the current video, the scene is
								// built from it exactly as on success.
								if (videoInfo != null && videoInfo.id == videoId)
								{
									pendingPlayUpdate = false;
									currentVideo = new WebVideo();
									currentVideo.id = videoInfo.id;
									// With an empty imgUrl the icon falls back to
									// AppSettings.buildImageUrl for the video id.
									currentVideo.icon = Utility.stringIsEmpty(videoInfo.imgUrl) ? AppSettings.buildImageUrl(videoInfo.id) : videoInfo.imgUrl;
									currentVideo.label = videoInfo.label;
									currentVideo.name = videoInfo.title;
									currentVideo.videoDefinition = videoInfo.vd;
									currentVideo.setVideoInfo(videoInfo);

									WebVideoContext.shareInstance.setCurrentWebVideo(currentVideo);
									showPlayOptions(videoInfo, videoInfo.isSingle());
									Utility.runInBackground(new WebVideoInfoUpdater(WebVideoInfoScene.this, videoInfo));
									if (videoInfo != null && videoInfo.isVideoOffline() && activity != null)
										activity.showMessage(videoInfo.getVideoOfflineMessage(), Gravity.BOTTOM);
								}
							}
						}

						@Override
						public void RequestComplete(Object userData, Object data) {
							if (activity != null && ((Integer) userData).intValue() == videoId) {
								final String response = (String) data;
								// A body that does not parse to WebVideoInfo is routed to
								// RequestError with status 0, so it falls back to the cache as
								// well.
								Object object = WebDataApi.parseResponse(response, WebDataType.WEBVIDEOINTRO);
								if (object != null && object instanceof WebVideoInfo) {
									WebVideoInfo videoInfo = (WebVideoInfo) object;
									if (!Utility.stringIsEmpty(videoInfo.partner)) {
										// Partner views are logged as the partner name followed by
										// "_Info_View".
										AnalyticsHelper.onEvent(Utility.getContext(),  videoInfo.partner + "_Info_View", "videoinfo");
									}
									if (videoInfo.id == videoId) {
										if(videoInfo.isVideoOffline())
											StatHelper.offlineError(videoInfo);
										WebVideoItem lastUpdate = videoInfo.lastUpdateEpisode;
										// The last updated episode's collection and number are
										// passed to deletePlayHistoryByMaxNumber before the data
										// is delivered.
										if (lastUpdate != null)
											WebPlayHistory.deletePlayHistoryByMaxNumber(lastUpdate.collectionId, lastUpdate.number);

										// Control characters are escaped before the text reaches
										// dataReadyAsync; a null result becomes an empty string.
										String newData = AppHelper.escapeControlChars(response);
										dataReadyAsync(url, dataId, itemId, subId, dataType, newData == null ? "" :newData, false, false, 0);
										if (videoInfo != null && videoInfo.id == videoId) {
											pendingPlayUpdate = false;
											currentVideo = new WebVideo();
											currentVideo.id = videoInfo.id;
											currentVideo.icon = Utility.stringIsEmpty(videoInfo.imgUrl) ? AppSettings.buildImageUrl(videoInfo.id) : videoInfo.imgUrl;
											currentVideo.label = videoInfo.label;
											currentVideo.name = videoInfo.title;
											currentVideo.videoDefinition = videoInfo.vd;
											currentVideo.setVideoInfo(videoInfo);

											WebVideoContext.shareInstance.setCurrentWebVideo(currentVideo);
											showPlayOptions(videoInfo, videoInfo.isSingle());
											Utility.runInBackground(new WebVideoInfoUpdater(WebVideoInfoScene.this, videoInfo));
											if (videoInfo != null && videoInfo.isVideoOffline() && activity != null)
												activity.showMessage(videoInfo.getVideoOfflineMessage(), Gravity.BOTTOM);
										}
									}
								}
								else
									RequestError(userData, 0, "");
							}
						}
					}, Integer.valueOf(videoId), !cacheDisabled);
				}
			}).start();
			break;
		case DataType.DATATYPE_WEBVIDEO_RELATED:
		case DataType.DATATYPE_WEBVIDEO_RELATEDMORE:
			new Thread(new Runnable() {
				public void run() {
					String moreUrl = "";
					// Related asks for 6 videos and related-more for 100. Any other code never
					// reaches here, so moreUrl stays empty.
					if (dataType == DataType.DATATYPE_WEBVIDEO_RELATED)
						moreUrl = AppSettings.buildMoreVideoUrlWithSize(videoId, 6);
					else if (dataType == DataType.DATATYPE_WEBVIDEO_RELATEDMORE)
						moreUrl = AppSettings.buildMoreVideoUrlWithSize(videoId, 100);
					final String url = moreUrl;
					// Related lists are delivered unescaped: the raw response on success, or the
					// cached copy with its status code on failure, and only while the requesting
					// id is current.
					WebDataApi.requestStringCache(moreUrl, new AsyncRequest() {
						@Override
						public void RequestError(Object userData, int statusCode, String error) {
							if (activity != null && ((Integer) userData).intValue() == videoId) {
								String cacheString = CacheManager.getCacheDataForUrl(url, CacheManager.CacheDataType.WebVideoData, false);
								dataReadyAsync(url, dataId, itemId, subId, dataType, cacheString == null ? "" : cacheString, false, true, statusCode);
							}
						}

						@Override
						public void RequestComplete(Object userData, Object data) {
							if (activity != null && ((Integer) userData).intValue() == videoId) {
								String response = (String) data;
								dataReadyAsync(url, dataId, itemId, subId, dataType, response == null ? "" : response, false, false, 0);
							}
						}
					}, Integer.valueOf(videoId), !cacheDisabled);
				}
			}).start();
			break;
		case DataType.DATATYPE_WEBVIDEO_ITEMS:
			// A non-positive extra is ignored; a positive one is the id of the collection to show.
			if (extra > 0) {
				episodeTipShown = false;
				playPositionChanged = false;
				cancelTimer();
				final WebVideo currentWebVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
				// Only proceeds when the shared current video is this one with its info loaded;
				// otherwise currentNavId is left unchanged.
				if(currentWebVideo == null || currentWebVideo.getVideoInfo() == null || currentWebVideo.getVideoInfo().id != videoId) {
					return;
				}
				// Set before the request so flagged images and the history sync already follow the
				// newly chosen collection.
				currentNavId = extra;
				new Thread(new Runnable() {
					public void run() {
						final WebVideoInfo videoInfo = currentWebVideo.getVideoInfo();
						// Selects the collection by id, then reads it back; no collection means no
						// request is made.
						videoInfo.setCurrentNavById(extra);
						WebVideoCollection collection = videoInfo.getWebVideoCollection();
						if (collection != null) {
							final WebVideoCollection currentCollection = collection;
							final String url = AppSettings.buildSourceListUrl(collection.getCollectionId());
							WebDataApi.requestStringCache(url, new AsyncRequest() {
								@Override
								public void RequestError(Object userData, int statusCode, String error) {
									if(videoInfo == null || videoInfo.id == videoId) {
										String cacheString = CacheManager.getCacheDataForUrl(url, CacheManager.CacheDataType.WebVideoData, false);
										dataReadyAsync(url, dataId, itemId, subId, dataType, cacheString == null ? "" : cacheString, false, true, statusCode);
									}
								}

								@Override
								public void RequestComplete(Object userData, Object data) {
									if(videoInfo == null || videoInfo.id == videoId) {
										String response = (String)data;
										Object object = WebDataApi.parseResponse(response, WebDataType.WEBVIDEOITEMLIST);
										if (object instanceof WebVideoItemCollection) {
											WebVideoItemCollection items = (WebVideoItemCollection)object;
											if (videoInfo != null && videoInfo.getWebVideoCollection() != null && videoInfo.getWebVideoCollection().getCollection() != null) {
												// Copies the ordering of the previously stored item
												// list onto the fresh list before it replaces the
												// old one in the collection.
												items.setOrder(videoInfo.getWebVideoCollection().getCollection().getOrder());
											}
											if (currentCollection != null) {
												currentCollection.setCollection(items);
											}
										}
										// The raw response is delivered even when it did not parse
										// to an item collection.
										dataReadyAsync(url, dataId, itemId, subId, dataType, response == null ? "" : response, false, false, 0);
									}
								}

							}, Integer.valueOf(videoId), !cacheDisabled);
						}
					}
				}).start();
			}
			break;
		case DataType.DATATYPE_CHANGEATTENTION:
			final WebVideo currentWebVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
			// Toggles the favorite only when the shared current video is the one shown.
			if (currentWebVideo != null && currentWebVideo.id == videoId) {
				if (!isFavorite) {
					StatHelper.countKeys("FavVideo", new String[] {"video"}, new String[] {String.valueOf(currentWebVideo.id)});
					// Adding stores the video row and a favorite stamped with the current time,
					// then relabels button 3 to cancel.
					WebVideo.insert(currentWebVideo);
					MyFavorite.insertFavorite(currentWebVideo.id, System.currentTimeMillis(), VideoDataType.WebVideo);
					favoriteChanged = true;
					isFavorite = true;
					updateButton(3, activity.getString(R.string.webvideoinfo_cancel_attention), "");
				} else {
					MyFavorite editor = MyFavorite.getFavoriteByWebVideoId(currentWebVideo.id, VideoDataType.WebVideo);
					// Removing only happens when a favorite row exists; button 3 is then
					// relabelled to add and WebVideo.checkWebVideo is called for the id.
					if (editor != null)
					{
						MyFavorite.deleteFavorite(currentWebVideo.id, VideoDataType.WebVideo);
						WebVideo.checkWebVideo(currentWebVideo.id);
						isFavorite = false;
						favoriteChanged = true;
						updateButton(3, activity.getString(R.string.webvideoinfo_add_attention), "");
					}
				}
			}
			break;
		case DataType.DATATYPE_UPDATEWEBVIDEOITEM:
			// Syncs episode statuses and stored play history with the latest episode list, off the
			// calling thread.
			Utility.runInBackground(new Runnable() {
				public void run() {
					final WebVideo currentWebVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
					if(currentWebVideo == null || currentWebVideo.id != videoId || currentWebVideo.getVideoInfo() == null || currentWebVideo.getVideoInfo().getWebVideoCollection() == null)
						return;

					WebPlayHistory checkHistory = WebPlayHistory.getHistory(videoId);
					WebVideoItem lastUpdate = currentWebVideo.getVideoInfo().lastUpdateEpisode;
					int seasonId = currentWebVideo.getVideoInfo().getWebVideoCollection().getCollectionId();
					// The last updated episode and the most recent history row are dropped when
					// they belong to another season than the shown collection.
					if (lastUpdate != null && lastUpdate.collectionId != seasonId)
						lastUpdate = null;
					if (checkHistory != null && checkHistory.season != seasonId)
						checkHistory = null;
					int history = 0;
					boolean isUpdate = false;
					ArrayList<WebPlayHistory> histories = WebPlayHistory.getHistoryList(videoId, seasonId);
					// Each history row of the season reports status 1 if it is the most recently
					// played episode, else 0, with progress as getPlayPercent times 100 truncated,
					// so 0.456 gives 45.
					if (histories != null && histories.size() > 0) {
						history = 1;
						for (WebPlayHistory webHistory : histories) {
							if (webHistory == null)
								continue;
							int status = 0;
							if (checkHistory != null && checkHistory.episode == webHistory.episode) {
								status = 1;
								// Marks that the last updated episode is also the one last played,
								// so it is not flagged again below.
								if (lastUpdate != null && lastUpdate.number == checkHistory.episode)
									isUpdate = true;
							}

							if (activity != null && !paused)
								activity.runOnGLThread(new WebVideoStatusNotifier(WebVideoInfoScene.this, status, (int) (webHistory.getPlayPercent() * 100), webHistory.episode));
						}
					}
					// A last updated episode that was not the one last played is reported with
					// status 2 and progress -1.
					if (lastUpdate != null && !isUpdate) {
						if (activity != null && !paused)
							activity.runOnGLThread(new WebVideoStatusNotifier(WebVideoInfoScene.this, 2, -1, lastUpdate.number));
					}
					WebVideoItemCollection collection = currentWebVideo.getVideoInfo().getWebVideoCollection().getCollection();
					// history is 1 only when the season has at least one history row; items are
					// keyed by episode number, later items with the same number replacing earlier
					// ones.
					if (history == 1 && collection != null && collection.getItems() != null && collection.getItems().size() > 0) {
						SparseArray<WebVideoItem> episodeItems = new SparseArray<WebVideoItem>();
						for (WebVideoItem item : collection.getItems()) {
							// Stops if the video was replaced or another collection was chosen
							// while this ran.
							if (currentWebVideo.id != videoId || (currentNavId > 0 && seasonId != currentNavId)) {
								return;
							}
							if (item != null)
								episodeItems.put(item.number, item);
						}
						if (episodeItems.size() > 0) {
							WebVideoItem currentItem = currentWebVideo.getVideoInfo().getCurrentItem();
							for (WebPlayHistory webHistory : histories) {
								if (currentWebVideo.id != videoId || (currentNavId > 0 && seasonId != currentNavId)) {
									return;
								}
								if (webHistory == null)
									continue;
								WebVideoItem webItem = episodeItems.get(webHistory.episode);
								// A history row is only updated from an item in the same season
								// that matches it by number or by episodeId.
								if (webItem == null || webItem.collectionId != webHistory.season || (webItem.number != webHistory.episode && webItem.episodeId != webHistory.episodeId))
									continue;
								boolean dirty = false;
								boolean itemNumberChanged = false, itemEpisodeIdChanged = false,
										itemTitleChanged = false, itemDescChanged = false;
								// Each field is taken from the item only when the item's value is
								// set (positive or non-empty) and differs from the history row.
								itemNumberChanged = (webItem.number > 0 && webItem.number != webHistory.episode);
								if (itemNumberChanged) {
									webHistory.episode = webItem.number;
									dirty = true;
								}
								itemEpisodeIdChanged = (webItem.episodeId > 0 && webItem.episodeId != webHistory.episodeId);
								if (itemEpisodeIdChanged) {
									webHistory.episodeId = webItem.episodeId;
									dirty = true;
								}
								itemTitleChanged = (!Utility.stringIsEmpty(webItem.title) && !webItem.title.equals(webHistory.episodeTitle));
								if (itemTitleChanged) {
									webHistory.episodeTitle = webItem.title;
									dirty = true;
								}
								itemDescChanged = (!Utility.stringIsEmpty(webItem.desc) && !webItem.desc.equals(webHistory.episodeDesc));
								if (itemDescChanged) {
									webHistory.episodeDesc = webItem.desc;
									dirty = true;
								}

								if (dirty) {
									// Any changed field rewrites the whole history row through
									// insertHistory.
									WebPlayHistory.insertHistory(webHistory.videoId, webHistory.url, webHistory.position, webHistory.duration, webHistory.season, webHistory.episode,
											webHistory.episodeId, webHistory.episodeTitle, webHistory.episodeDesc, webHistory.paidContent);
									// When the changed row is the current item, the same fields
									// are copied onto it; a title change schedules the refresher
									// after 10 ms.
									if (currentItem != null && currentItem.collectionId == webItem.collectionId && (currentItem.number == webItem.number || currentItem.episodeId == webItem.episodeId)) {
										if (itemNumberChanged)
											currentItem.number = webItem.number;
										if (itemEpisodeIdChanged)
											currentItem.episodeId = webItem.episodeId;
										if (itemTitleChanged)
											currentItem.title = webItem.title;
										if (itemDescChanged)
											currentItem.desc = webItem.desc;
										currentWebVideo.getVideoInfo().setCurrentItem(currentItem);
										if (itemTitleChanged && positionRefresher != null)
											postRunnable(positionRefresher, 10);
									}
								}
							}
						}
					}
				}
			});
			break;
		case DataType.DATATYPE_MOVETONEXTEPISODE:
			// Needs a non-empty name; a first event shows the tip and starts a 2100 ms window, a
			// second event inside it confirms. Events at 0 and 1500 ms confirm, while events at 0
			// and 2500 ms both show the tip.
			if (!Utility.stringIsEmpty(data)) {
				if (!episodeTipShown) {
					episodeTipShown = true;
					String tipText = String.format(activity.getString(Utility.isTV() ? R.string.movetonextepisodetipstv : R.string.movetonextepisodetipsphone), data);
					activity.showMessage(tipText, Gravity.BOTTOM);
					cancelTimer();
					// A daemon timer, so it does not keep the process alive; it only clears the
					// flag.
					tipTimer = new Timer(true);
					tipTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							episodeTipShown = false;
						}
					}, 2100);
					// The first event answers with false, the confirming event below with true.
					dataReadyAsync(null, dataId, itemId, subId, dataType, "", false, false, 0);
				} else {
					cancelTimer();
					activity.disMissToast();
					episodeTipShown = false;
					dataReadyAsync(null, dataId, itemId, subId, dataType, "", true, false, 0);
				}
			}
			break;
		case DataType.DATATYPE_SEARCH_STAR:
			StatHelper.countKeys("SearchStar", new String[] {"star"}, new String[] {data});
			// The star name in data is passed through to the search for a web video transfer.
			TransferData transferData = new TransferData(TileData.TileDataType.WebVideo.ordinal(), Category.SEARCH, null,
					data);
			// Opens the web video search for the star named in data.
			TileNavigator.open(activity, transferData);
			break;
		default:
			super.onDataReady(dataId, itemId, subId, dataType, extra, flags, data);
			break;
		}
	}

	/**
	 * Removes any queued run of the same runnable before posting, so repeated calls keep only the
	 * latest delay; does nothing without an activity or handler.
	 */
	private void postRunnable(Runnable runnable, long delayMillis) {
		if (activity != null && activity.MainHandler != null && runnable != null) {
			activity.MainHandler.removeCallbacks(runnable);
			activity.MainHandler.postDelayed(runnable, delayMillis);
		}
	}

	/**
	 * Asks SceneManager on the GL thread to reload the info for the given id; anything it throws
	 * is caught and ignored.
	 */
	public final void reloadInfo(final int videoId)
	{
		if (activity != null) {
			activity.runOnGLThread(new Runnable() {
				public void run() {
					try {
						SceneManager.instance.reloadWebVideoInfo(videoId);
					} catch (Throwable e) {
					}
				}
			});
		}
	}
	/**
	 * Drops the update when there is no activity, the scene is paused or either text is null;
	 * button 3 carries the favorite label, 0 the play label and -1 a JSON map of all options.
	 */
	private synchronized void updateButton(final int btnId, final String title, final String subtitle)
	{
		if (activity == null || paused || title == null || subtitle == null)
			return;

		activity.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				// Checks again on the GL thread because pausing can happen between posting and
				// running.
				if (activity == null || paused)
					return;
				SceneManager.instance.updateBtnInfo(btnId, title, subtitle);
			}
		});
	}

	@Override
	public final void notify(String notifyKey, Object sender, Object userdata) {
		if ("notify_webvideoplayposition_changed".equals(notifyKey)) {
			WebVideo currentWebVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
			// Only flags the change; the refresher applies it on its next run.
			if (currentWebVideo != null && currentWebVideo.id == videoId) {
				playPositionChanged = true;
			}
		}
	}

	/**
	 * Runs on the main handler, applying flagged play-position changes to episode statuses and the
	 * play button.
	 */
	private final Runnable positionRefresher = new Runnable(){
		@Override
		public void run() {
			if (activity == null || paused) {
				return;
			}

			WebVideo currentWebVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
			// Clears the flag when the shown video is not the shared one, so a stale change is not
			// applied later.
			if (currentWebVideo == null || currentWebVideo.getVideoInfo() == null || currentWebVideo.id != videoId) {
				playPositionChanged = false;
				return;
			}

			final WebVideoInfo info = currentWebVideo.getVideoInfo();
			// While no scene type is set it retries every 100 ms and keeps the flag for that
			// retry.
			if (SceneManager.instance.isSceneTypeNone()) {
				if (activity != null && activity.MainHandler != null) {
					activity.MainHandler.removeCallbacks(positionRefresher);
					activity.MainHandler.postDelayed(positionRefresher, 100);
				}
				return;
			}
			// The flag is read and cleared before the work, so a notification arriving during this
			// run is kept for a later run.
			boolean changed = playPositionChanged;
			playPositionChanged = false;
			boolean isSingle = info.isSingle();
			if (changed && !isSingle && info.getWebVideoCollection() != null) {
				int seasonId = info.getWebVideoCollection().getCollectionId();
				WebVideoItem lastUpdate = info.lastUpdateEpisode;
				if (lastUpdate != null && lastUpdate.collectionId != seasonId)
					lastUpdate = null;
				WebPlayHistory checkHistory = WebPlayHistory.getHistory(videoId);
				ArrayList<WebPlayHistory> histories = WebPlayHistory.getHistoryList(videoId, seasonId);
				if (histories != null && histories.size() > 0) {
					for (WebPlayHistory webHistory : histories) {
						if (webHistory == null)
							continue;
						int status = 0;
						// The last played episode gets status 1 and focus; the last updated
						// episode of the season gets status 2; others get 0.
						if (checkHistory != null && checkHistory.episode == webHistory.episode) {
							status = 1;
							if (activity != null && !paused)
								activity.runOnGLThread(new EpisodeFocusNotifier(WebVideoInfoScene.this, webHistory.episode));
						} else if (lastUpdate != null && lastUpdate.number == webHistory.episode) {
							status = 2;
						}
						if (activity != null && !paused)
							activity.runOnGLThread(new WebVideoStatusNotifier(WebVideoInfoScene.this, status, (int) (webHistory.getPlayPercent() * 100), webHistory.episode));
					}
				}
			}
			// Rebuilds play options that were ready while the scene was paused.
			if (pendingPlayUpdate) {
				pendingPlayUpdate = false;
				showPlayOptions(info, isSingle);
			}
			// For a series the subtitle is the collection title directly followed by the item
			// title, e.g. "Season 2" and "Ep 5" give "Season 2Ep 5"; a single video gets an empty
			// subtitle.
			if (activity != null && changed && info != null && info.id == videoId && info.getCurrentItem() != null) {
				String subtitle = "";
				if (!isSingle) {
					subtitle = info.getCurrentItem().title;
					WebVideoCollection collection = info.getNavById(info.getCurrentItem().collectionId);
					if (collection != null)
						subtitle = collection.getTitle() + subtitle;
				}
				updateButton(0, activity.getString(isSingle ? R.string.webvideoinfo_option_continuetoplay : R.string.webvideoinfo_option_lastplaytitle), subtitle);
			}
		}
	};

	/**
	 * Builds the button labels into a map keyed lastplaytitle, lastplaysubtitle, episodetitle,
	 * updatetitle, updatesubtitle and favoritetitle, then sends it as JSON through button -1 after
	 * 20 ms; any exception is ignored.
	 */
	private void showPlayOptions(final WebVideoInfo videoInfo, boolean single) {
		try {
			if (activity == null || videoInfo == null || videoInfo.id != videoId)
				return;

			final HashMap<String, Object> options = new HashMap<String, Object>();
			// An offline video shows its offline label in place of the play option and no episode
			// entries.
			if (videoInfo.isVideoOffline()) {
				options.put("lastplaytitle", videoInfo.getVideoOfflineLable());
				options.put("lastplaysubtitle", "");
			} else {
				// For a series the subtitle joins the collection title and item title, and the
				// label depends on whether play history exists; the item's collectionId is
				// overwritten with the found collection's id.
				WebVideoItem item = videoInfo.getNextPlayItemCocos2d(true);
				if (item != null) {
					String subtitle = "";
					WebVideoCollection collection = videoInfo.getNavById(item.collectionId);
					if (!single) {
						WebPlayHistory history = WebPlayHistory.getHistory(videoInfo.id);
						subtitle = Utility.checkNullString(item.title);
						if (collection != null) {
							item.collectionId = collection.getCollectionId();
							subtitle = Utility.checkNullString(collection.getTitle()) + subtitle;
						}
						options.put("lastplaytitle", activity.getString(history != null ? R.string.webvideoinfo_option_lastplaytitle : R.string.webvideoinfo_option_toplay));
					} else
						options.put("lastplaytitle", activity.getString(R.string.webvideoinfo_option_continuetoplay));
					options.put("lastplaysubtitle", subtitle);
				} else if (single) {
					options.put("lastplaytitle", activity.getString(R.string.webvideoinfo_option_toplay));
					options.put("lastplaysubtitle", "");
				}
				if (!videoInfo.isSingle()) {
					options.put("episodetitle", activity.getString(R.string.webvideoinfo_option_episode));
					// The latest update entry is added only when it differs from the next play
					// item by collection or number.
					if (videoInfo.lastUpdateEpisode != null && item != null && (item.collectionId != videoInfo.lastUpdateEpisode.collectionId || videoInfo.lastUpdateEpisode.number != item.number)) {
						options.put("updatetitle", activity.getString(R.string.webvideoinfo_option_lastupdatetitle));
						WebVideoCollection collection = videoInfo.getNavById(videoInfo.lastUpdateEpisode.collectionId);
						String subtitle = Utility.checkNullString(videoInfo.lastUpdateEpisode.title);
						if (collection != null)
							subtitle = Utility.checkNullString(collection.getTitle()) + subtitle;
						options.put("updatesubtitle", subtitle);
					}
				}
			}
			options.put("favoritetitle", activity.getString(isFavorite ? R.string.webvideoinfo_cancel_attention : R.string.webvideoinfo_add_attention));
			postRunnable(new Runnable() {
				@Override
				public void run() {
					if (activity == null || videoInfo == null || videoInfo.id != videoId)
						return;
					// Reposts itself every 100 ms until a scene type is set; while paused it sets
					// pendingPlayUpdate so the refresher rebuilds the options later.
					if (SceneManager.instance.isSceneTypeNone()) {
						postRunnable(this, 100);
					} else if (paused) {
						pendingPlayUpdate = true;
					} else
						updateButton(-1, AppHelper.mapToJson(options), "");
				}
			}, 20);
		} catch (Exception e) {
		}
	}

	@Override
	public final void onImageReady(long dataId, int itemId, int subId, int dataType, int extra, int flags, String data)
	{
		// Images with a positive dataId must belong to what is shown. The episode image is checked
		// against currentNavId and all others against videoId. An id of 0 or below always passes.
		if (dataId > 0) {
			if (dataType == DataType.DATATYPE_IMAGE_INFOEPISODE) {
				if (dataId != currentNavId)
					return;
			} else if (dataType != DataType.DATATYPE_IMAGE_INFOEPISODE && dataId != videoId)
				return;
		}
		super.onImageReady(dataId, itemId, subId, dataType, extra, flags, data);
	}

	/**
	 * Cancels and purges the tip timer and nulls it so the next tip starts a new one; does nothing
	 * when no timer exists.
	 */
	private void cancelTimer() {
		if (tipTimer != null) {
			tipTimer.cancel();
			tipTimer.purge();
			tipTimer = null;
		}
	}
}
