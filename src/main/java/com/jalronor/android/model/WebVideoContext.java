/*
 * Shared holder (shareInstance) of the current video, its info and the selected episode
 * collection, plus a soft-reference cache of filter condition lists per type. Setting any of the
 * first three notifies registered CurrentWebVideoObserver instances with the matching context-type
 * code. The loader methods wrap WebDataApi requests. Their callbacks turn a null result into error
 * 6 and a wrongly typed result into error 2; otherwise they hand the parsed object to
 * OnLoadContextListener, after paid checks when a CibnPaidItem is involved. getVideos and the
 * topic-item lookups make blocking HTTP calls, and the refresh method runs them inside
 * Utility.runInBackground and broadcasts change notices through ObserverManager.
 */
package com.jalronor.android.model;

import android.database.Observable;
import android.util.SparseArray;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.net.util.WebDataType;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.StatHelper;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.partner.CibnPaidItem;
import com.jalronor.android.partner.CibnPaidManager;
import com.jalronor.android.partner.PaidItem;
import com.jalronor.android.partner.VooleInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WebVideoContext extends Observable<CurrentWebVideoObserver> {

	/**
	 * Context-type codes. The setters send 0 to 2 to observers, and 1, 3 and 4 also tag WebDataApi
	 * requests.
	 */
	public static final int kWebVideoContextType = 0;
	public static final int kWebVideoInfoContextType = 1;
	public static final int kWebVideoNavContextType = 2;
	public static final int kWebVideoItemContextType = 3;
	public static final int kWebVideoFilterContextType = 4;
	public static final int kWebVideoUpgradeAttentionAndRecentlyContextType = 5;
	
	/**
	 * getEpisodeList(int, int, int, boolean) reads and loads through this instance whichever
	 * object it is called on.
	 */
	public static final WebVideoContext shareInstance = new WebVideoContext();

	private WebVideoCollection webVideoNav;
	private WebVideoInfo webVideoInfo;
	private WebVideo webVideo;
	private int videoIdFromSearch;
	
	/**
	 * Keyed by condition type. Soft references let the collector drop a list under memory
	 * pressure, after which the getter returns null and the list must be fetched again.
	 */
	private SparseArray<SoftReference<ArrayList<FilterCondition>>> filterConditionCache;
	
	/**
	 * Returns null when the cache was never created, holds no entry for the type, or its list was
	 * collected.
	 */
	public ArrayList<FilterCondition> getCurrentFilterCondition(int conditionType) {
		ArrayList<FilterCondition> conditionList = null;
		if (filterConditionCache != null) {
			SoftReference<ArrayList<FilterCondition>> conditions =  filterConditionCache.get(conditionType); 
			if (conditions != null){
				conditionList =  conditions.get();
			}	
		}
		return conditionList;
	}
	
	/**
	 * A null collection is ignored and the previous entry stays. A non-null one replaces any entry
	 * for the same type.
	 */
	public void setCurrentFilterCondition(int conditionType,ArrayList<FilterCondition> collection) {
		if (collection != null) {
			if (filterConditionCache == null) {
				filterConditionCache = new SparseArray<SoftReference<ArrayList<FilterCondition>>>();
			}
			
			filterConditionCache.put(conditionType, new SoftReference<ArrayList<FilterCondition>>(collection));
		}
	}
	public WebVideoCollection getCurrentWebVideoNav() {
		return webVideoNav;
	}
	
	public void setCurrentWebVideoNav(WebVideoCollection webVideoCollection) {
		webVideoNav = webVideoCollection;
		notifyChanged(kWebVideoNavContextType);
	}
	
	public WebVideoInfo getCurrentWebVideoInfo() {
		return webVideoInfo;
	}
	
	public void setCurrentWebVideoInfo(WebVideoInfo webVideoInfo) {
		this.webVideoInfo = webVideoInfo;
		notifyChanged(kWebVideoInfoContextType);
	}
	
	public WebVideo getCurrentWebVideo() {
		return webVideo;
	}

	public void setCurrentWebVideo(WebVideo video) {
		this.webVideo = video;
		notifyChanged(kWebVideoContextType);
	}
	
	/**
	 * Every id is stored, but only a positive id is logged and counted as a view from search.
	 */
	public void setVideoIdFromSearch(int id) {
		this.videoIdFromSearch = id;
		if (videoIdFromSearch > 0) {
			Utility.LogD("my", "ViewVideoFromSearch " + String.valueOf(videoIdFromSearch));
			StatHelper.countKeys("ViewVideoFromSearch", new String[]{"video"}, new String[]{String.valueOf(videoIdFromSearch)});
		}
	}
	
	public int getVideoIdFromSearch() {
		return videoIdFromSearch;
	}
	
	/**
	 * Walks the observers from last to first under their lock. The lock is reentrant, so an
	 * observer that unregisters itself during the callback does not shift the entries still to be
	 * visited. For example, setCurrentWebVideoInfo delivers 1 to each observer.
	 */
	public void notifyChanged(int contextType) {
		synchronized(mObservers) {
			for (int i = mObservers.size()-1; i >= 0; i--) {
				mObservers.get(i).onCurrentWebVideoChanged(contextType);
			}
		}
	}

	
	/**
	 * Errors 6 (null result) and 2 (not a WebVideoInfo) come from here, and transport errors are
	 * passed through unchanged. For a WebVideoInfo it first logs a partner event and an offline
	 * statistic, but an offline video is still delivered.
	 */
	public void getWebVideoInfo(int videoId, OnLoadContextListener listener, boolean localCacheOnly) {
		WebDataApi.requestWebVideoIntro(AppSettings.buildVideoIntroUrl(videoId), new AsyncRequest() {

			@Override
			public void RequestComplete(Object request, Object result) {
				if (result == null) {
					if (listener != null) {
						listener.OnLoadError(6, "requet WebVideoInfo null");
					}
				}
				else if (result instanceof WebVideoInfo) {
					WebVideoInfo info = (WebVideoInfo)result;
					if (!Utility.stringIsEmpty(info.partner)) {
						AnalyticsHelper.onEvent(Utility.getContext(), info.partner + "_Info_View", "videoinfo");
					}
					if (info.isVideoOffline()) {
						StatHelper.offlineError(info);
					}
					if (info.paidContent != null) {
						if (info.paidContent instanceof CibnPaidItem) {
							CibnPaidItem paidItem = (CibnPaidItem)info.paidContent;
							ArrayList<WebVideoCollection> webVideoCollections = info.getWebVideoCollections();
							final WebVideoItem firstWebVideoItem = info.firstEpisode;
							final WebVideoItem recommondWebVideoItem = info.recommond;
							PaidItem firstWebVideoItemPaid = null;
							PaidItem recommondWebVideoItemPaid = null;
							if (firstWebVideoItem != null) {
								if (firstWebVideoItem.paidContent != null) {
									firstWebVideoItemPaid = firstWebVideoItem.paidContent;
								}
							} 
							if (recommondWebVideoItem != null) {
								if (recommondWebVideoItem.paidContent != null) {
									recommondWebVideoItemPaid = recommondWebVideoItem.paidContent;
								}
							}
							// For a CIBN-paid info, success is reported only from this callback,
							// after the paid flag has been stored on the returned item. The
							// listener therefore waits for the product check.
							CibnPaidManager.getInstance().runProductCheck(paidItem, new CibnPaidManager.PaidStateListener() {
								@Override
								public void onResult(CibnPaidItem paidItem, boolean ispaid) {
									if (paidItem != null) {
										paidItem.setPaid(ispaid);
									}
									if (listener != null) {
										listener.OnLoadSuccess(result);
									}
								}
							});
						} else if (((WebVideoInfo) result).paidContent instanceof VooleInfo) {
							PaidItem paidItem = ((WebVideoInfo) result).paidContent;
						if (listener != null) {
							listener.OnLoadSuccess(result);
						}
					}
				} else if(listener != null) {
					listener.OnLoadSuccess(result);
				}
				}
				else {
					if (listener != null) {
						listener.OnLoadError(2, "object not instance of  WebVideoInfo");
					}
				}
			}

			@Override
			public void RequestError(Object request, int error, String errorMsg) {
				if (listener != null) {
					listener.OnLoadError(error, errorMsg);
				}
			}
		}, Integer.valueOf(WebVideoContext.kWebVideoInfoContextType), localCacheOnly);
	}
	
	/**
	 * Null info fails with error 6 before any request. The URL comes from nav's collection id. The
	 * returned list takes its order from info's own default collection, not from nav, and is then
	 * installed into nav. With a CIBN-paid info, success waits for requestTrialCount, and each
	 * item's paid and preview flags are then set by position.
	 */
	public void getEpisodeList(final WebVideoInfo info, final WebVideoCollection nav, final OnLoadContextListener listener, boolean localCacheOnly) {
		if (info == null) {
			if (listener != null) {
				listener.OnLoadError(6, "invalid input paramaters");
			}
			return;
		}
		
		String requestUrl = "";
		if (nav != null) {
			requestUrl = AppSettings.buildSourceListUrl(nav.getCollectionId());
		}
		WebDataApi.requestWebVideoItemList(requestUrl, new AsyncRequest() {

			@Override
			public void RequestComplete(Object request, Object result) {
				if (result == null) {
					if (listener != null) {
						listener.OnLoadError(6, "requet webvideo item null");
					}
				}
				else if (result instanceof WebVideoItemCollection) {
					final WebVideoItemCollection webVideoItemCollection = (WebVideoItemCollection)result;
					if (info != null && info.getWebVideoCollection() != null && info.getWebVideoCollection().getCollection() != null) {
						webVideoItemCollection.setOrder(info.getWebVideoCollection().getCollection().getOrder());
					}
					if (nav != null) {
						nav.setCollection(webVideoItemCollection);
					}
					if (info != null && info.paidContent != null && info.paidContent instanceof CibnPaidItem) {
						final CibnPaidItem paidItem = (CibnPaidItem)info.paidContent;
						CibnPaidManager.getInstance().requestTrialCount(paidItem, new CibnPaidManager.PayDoneListener() {
							
							@Override
							public void onDone() {
								ArrayList<WebVideoItem> items = webVideoItemCollection.getItems();
								if (items != null && items.size() > 0) {
									for (int i = 0; i < items.size(); i++) {
										WebVideoItem item = items.get(i);
										if (item != null && item.paidContent != null && item.paidContent instanceof CibnPaidItem) {
											CibnPaidItem itemPaid = (CibnPaidItem)item.paidContent;
											if (paidItem.isPaid()) {
												itemPaid.setPaid(true);
											}
											// Position counts every item, including ones without
											// paid content. With a trial count of 3, items 0, 1
											// and 2 are previews and item 3 onward are not. A
											// trial count of 0 makes no item a preview.
											if (i > (CibnPaidManager.getInstance().getTrialCount() - 1)) {
												itemPaid.setPreview(false);
											} else {
												itemPaid.setPreview(true);
											}
										}
									}
								}
								if (listener != null) {
									listener.OnLoadSuccess(webVideoItemCollection);
								}
							}
						});
					} else {
						if (listener != null) {
							listener.OnLoadSuccess(webVideoItemCollection);
						}
					}
				}
				else {
					if (listener != null) {
						listener.OnLoadError(2, "object not instance of  webvideo item");
					}
				}
			}

			@Override
			public void RequestError(Object request, int error, String errorMsg) {
				if (listener != null) {
					listener.OnLoadError(error, errorMsg);
				}
			}
		}, Integer.valueOf(WebVideoContext.kWebVideoItemContextType), localCacheOnly);
	}
	
	/**
	 * Uses info's own collection as nav. If building the URL yields nothing and a listener exists,
	 * it fails with 65535 before any request. The order is copied from nav's previous list before
	 * nav is given the new one, so a refresh keeps the order set on the old list. No paid checks
	 * are run here.
	 */
	public void getEpisodeList(final WebVideoInfo info, final OnLoadContextListener listener, boolean localCacheOnly) {
		if (info == null) {
			if (listener != null) {
				listener.OnLoadError(6, "invalid input paramaters");
			}
			return;
		}
		
		String requestUrl = "";
		final WebVideoCollection nav = info.getWebVideoCollection();
		if (nav != null) {
			requestUrl = AppSettings.buildSourceListUrl(nav.getCollectionId());
		}
		
		if (Utility.stringIsEmpty(requestUrl) && listener != null) {
			listener.OnLoadError(65535, "request url is null");
			return;
		}
		WebDataApi.requestWebVideoItemList(requestUrl, new AsyncRequest() {

			@Override
			public void RequestComplete(Object request, Object result) {
				if (result == null) {
					if (listener != null) {
						listener.OnLoadError(6, "requet webvideo item null");
					}
				}
				else if (result instanceof WebVideoItemCollection) {
					final WebVideoItemCollection webVideoItemCollection = (WebVideoItemCollection)result;
					if (nav != null) {
                        if(nav.getCollection() != null)
                            webVideoItemCollection.setOrder(nav.getCollection().getOrder());
						nav.setCollection(webVideoItemCollection);
                    }
                    if (listener != null) {
						listener.OnLoadSuccess(webVideoItemCollection);
                    }
				}
				else {
					if (listener != null) {
						listener.OnLoadError(2, "object not instance of  webvideo item");
					}
				}
			}

			@Override
			public void RequestError(Object request, int error, String errorMsg) {
				if (listener != null) {
					listener.OnLoadError(error, errorMsg);
				}
			}
		}, Integer.valueOf(WebVideoContext.kWebVideoItemContextType), localCacheOnly);
	}
	     	
	/**
	 * Does nothing unless the current video has this id and its info holds a nav with navId. The
	 * result is broadcast as notify_episodelist_changed, tagged with requestId so receivers can
	 * match their request. Errors are dropped silently.
	 */
	public void getEpisodeList(int videoId, final int requestId, int navId, boolean localCacheOnly) {
		final WebVideo video = shareInstance.getCurrentWebVideo();
        WebVideoInfo info = null;
        WebVideoCollection nav = null;
        if(video != null && video.id == videoId) {
            info = video.getVideoInfo();
            if(info != null)
                nav = info.getNavById(navId);
        }

        if(info != null && nav != null) {
            shareInstance.getEpisodeList(info, nav, new WebVideoContext.OnLoadContextListener() {
                @Override
                public void OnLoadSuccess(Object result) {
                    ObserverManager.getInstance().notify("notify_episodelist_changed", Integer.valueOf(requestId), result);
                }

                @Override
                public void OnLoadError(int error, String errorMsg) {

                }
            }, localCacheOnly);
        }
	}
	
	/**
	 * Always passes true in the slot the other loaders fill with localCacheOnly. A list result is
	 * cached under type before the listener is called, so getCurrentFilterCondition(type) returns
	 * it afterwards while memory allows. Only the ArrayList type is checked, not its elements.
	 */
	public  void getTvFilterList(final int type, final OnLoadContextListener listener) {
		WebDataApi.requestTvFilter(AppSettings.buildTvFilterUrl(type), new AsyncRequest() {

			@Override
			public void RequestError(Object request, int error, String errorMsg) {
				if (listener != null) {
					listener.OnLoadError(error, errorMsg);
				}
			}

			@Override
			public void RequestComplete(Object request, Object result) {
				if (result == null) {
					if (listener != null) {
						listener.OnLoadError(6, "requet webvideo filter null");
					}
				}
				else if (result instanceof ArrayList<?>) {
					ArrayList<FilterCondition> conditionList = (ArrayList<FilterCondition>)result;
					setCurrentFilterCondition(type, conditionList);
					if (listener != null) {
						listener.OnLoadSuccess(conditionList);
					}
				}
				else {
					if (listener != null) {
						listener.OnLoadError(2, "object not instance of  webvideo filter");
					}
				}
			
			}
		}, Integer.valueOf(WebVideoContext.kWebVideoFilterContextType), true);
	}
	
	/**
	 * Blocking. Ids are fetched 20 per request, so 45 ids give requests of 20, 20 and 5. An empty
	 * list makes no request and returns an empty list. The first batch that fails to parse as a
	 * WebVideoList with videos ends the loop, and the videos gathered so far are returned.
	 */
	public static ArrayList<WebVideo> getVideos(final List<Integer> videoIds) {
		ArrayList<WebVideo> webVideos = new ArrayList<WebVideo>();
		int startPos = 0, count = 0, endPos = 0;
		while (startPos < videoIds.size()) {
			count = 20;
			endPos = Math.min(startPos + count, videoIds.size());
			ArrayList<Integer> subIds = new ArrayList<Integer>();
			for (int i = startPos; i < endPos; i++) {
				subIds.add(videoIds.get(i));
			}
			if (subIds.size() > 0) {
				Object object = WebDataApi.parseResponse(HttpRequest.httpRequestString(AppSettings.buildVideoIdsUrl(subIds.toArray(new Integer[0]))), WebDataType.WEBVIDEO);
				if (object != null && object instanceof WebVideoList) {
					WebVideoList _webVideos = (WebVideoList)object;
					if (_webVideos != null && _webVideos.videos != null) {
						webVideos.addAll(_webVideos.videos);
					}
					else {
						break;
					}
				}
				else {
					break;
				}
			}
			startPos = endPos;
		}
		return webVideos;
	}
	
	/**
	 * Videos related to a video, shown in its recommend panel. Blocking HTTP call; call it off
	 * the main thread. Null when the request fails or the reply holds no item list.
	 */
	public List<TopicItem> getRelatedVideos(int videoId) {
		return requestTopicItems(AppSettings.buildMoreVideoUrl(videoId));
	}

	/**
	 * Playlists holding a video, shown in its related-albums panel; blocking like
	 * getRelatedVideos.
	 */
	public List<TopicItem> getRelatedAlbums(int videoId) {
		return requestTopicItems(AppSettings.buildPlaylistMoreUrl(videoId));
	}

	/**
	 * Any List the parser returns is cast without checking its element type; every other result
	 * gives null.
	 */
	@SuppressWarnings("unchecked")
	private static List<TopicItem> requestTopicItems(String url) {
		Object object = WebDataApi.parseResponse(HttpRequest.httpRequestString(url), WebDataType.TOPICSITEMLIST);
		return object instanceof List ? (List<TopicItem>) object : null;
	}
	
	/**
	 * A null or empty id list returns without calling the listener. Otherwise the fetch and the
	 * comparison with stored videos happen inside the Runnable given to Utility.runInBackground,
	 * and the listener is called from there. Success passes the whole fetched list, changed or
	 * not. An empty fetch reports OnLoadError(0, null).
	 */
	public void getUpgradeAttentionAndRecentlyVideoList(final List<Integer> videoIds, final OnLoadContextListener listener, final String notify) {
		if (videoIds == null || videoIds.size() == 0)
			return;
		Utility.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				final ArrayList<WebVideo> webVideos = getVideos(videoIds);
				if (webVideos != null && webVideos.size() > 0) {
					boolean isUpdatePlayRecord = false;
					boolean isUpdateFavortie = false;
					boolean isUpdateFavortieByOther = false;
					WebVideo webVideoRecord = null;
					WebVideo webVideoRecently = null;
					for (WebVideo video : webVideos) {
						if (video == null)
							continue;
						// Only videos already stored locally are compared; videos that are new to
						// the store are skipped.
						WebVideo oldVideo = WebVideo.getWebVideoById(video.id);
						if (oldVideo != null) {
							// -1: unchanged, 0: label changed, 1: name or icon changed
							int dataChangeType = -1;
							boolean isNameChanged = false, isIconChanged = false;
							// A label change saves the whole video and marks change type 0, which
							// overrides the name and icon branch below.
							if (!Utility.stringIsEmpty(video.label) && !video.label.equals(oldVideo.label)) {
								dataChangeType = 0;
								WebVideo.update(video);
							}
							if (!Utility.stringIsEmpty(video.name) && !video.name.equals(oldVideo.name)) {
								isNameChanged = true;
							}
							if (!Utility.stringIsEmpty(video.icon) && !video.icon.equals(oldVideo.icon)) {
								isIconChanged = true;
							}
							// Fields that did not change are refilled from the stored copy before
							// saving. For example, with old name A and icon x, and new name B with
							// an empty icon, the stored values become B and x, and the change type
							// is 1.
							if (dataChangeType != 0 && (isNameChanged || isIconChanged)) {
								if (!isNameChanged) {
									video.name = oldVideo.name;
								}
								if (!isIconChanged) {
									video.icon = oldVideo.icon;
								}
								
								WebVideo.updateNameandIcon(video.id, video.name, video.icon);
								dataChangeType = 1;
							}
							
							// The favorite lookup runs only for label changes, and stops for the
							// rest of the run once one favorite is found.
							if (dataChangeType == 0 && !isUpdateFavortie) {
								MyFavorite favorite = MyFavorite.getFavoriteByWebVideoId(video.id, VideoDataType.WebVideo);
								if (favorite != null) {
									isUpdateFavortie = true;
									isUpdateFavortieByOther = true;
								}
							}
							
							// Each of the two local record videos is loaded at most once per run.
							// A changed video whose id matches the WEBVIDEORECENT record flags a
							// play-position notice, and one matching the MYFAV record flags a
							// favorite notice.
							if (dataChangeType >= 0) {
								if (webVideoRecord == null) {
									webVideoRecord = WebVideo.getLocalRecordWebVideoInfo(Category.WEBVIDEORECENT);
								}	
								if (!isUpdateFavortieByOther) {
									if (webVideoRecently == null) {
										webVideoRecently = WebVideo.getLocalRecordWebVideoInfo(Category.MYFAV);
									}
									if (webVideoRecently != null && video.id == webVideoRecently.id) {
										isUpdateFavortieByOther = true;
									}
								}
								if (webVideoRecord != null && video.id == webVideoRecord.id) {
									isUpdatePlayRecord = true;
								}
								if (dataChangeType == 0) {
									video.updateTime = new Date(System.currentTimeMillis());
								}
								// Unchanged name or icon fields are blanked only after the
								// database writes above, so receivers see just the changed fields
								// while the stored values stay intact. The change type travels as
								// the notice argument.
								if ("notify_singlewebvideo_changed".equals(notify)) {
									if (!isNameChanged) {
										video.name = "";
									}
									if (!isIconChanged) {
										video.icon = "";
									}
									ObserverManager.getInstance().notify(notify, Integer.valueOf(dataChangeType), video);
								}
							}
						}
					}
					// Notices are sent once per run, not once per video. A favorite found by label
					// change always sets both flags, so the null-argument form wins over the
					// "notifyed" form.
					if (isUpdatePlayRecord) {
						ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", "notifyed", null);
					}
					if (isUpdateFavortie) {
						ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
					}
					else if (isUpdateFavortieByOther) {
						ObserverManager.getInstance().notify("notify_myfavorite_changed", "notifyed", null);
					}
					if (listener != null) {
						listener.OnLoadSuccess(webVideos);
					}
				}
				else {
					if (listener != null) {
						listener.OnLoadError(0, null);
					}
				}
			}
		});
	}
	
	public interface OnLoadContextListener {
		public void OnLoadSuccess(Object object);
		public void OnLoadError(int error, String errorMsg);
	}
}
