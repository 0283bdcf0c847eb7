/*
 * Java half of a natively rendered scene. It turns native events, data requests and image requests
 * into navigation, downloads and callbacks, and it tracks the scene's lifecycle. SceneManager
 * keeps these scenes in a stack. Each scene picks a key at construction that no registered scene
 * uses, and passes it to the native open and finish calls. Native code drives the lifecycle
 * through handleEvent type 20, which sets enterState and then calls onEnter, or onStart once
 * followed by onResume. Data and image results are handed back on the GL thread, and they reach
 * native code only for ids this scene recorded in onDataReady.
 */
package com.jalronor.android.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.AppHelper;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.activity.PayHistoryActivity;
import com.jalronor.android.activity.UserActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.DataType;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseScene {

	/**
	 * Ordinals matter: handleEvent maps an event tag straight to values()[tag], so tag 1 is Enter,
	 * 2 EnterDidFinish, 3 ExitDidStart and 4 Exit. None (0) can never be set that way, so
	 * reordering the constants would change what native tags mean.
	 */
	public enum SceneState {
		None,
		Enter,
		EnterDidFinish,
		ExitDidStart,
		Exit
	}
	
	/**
	 * Holds the arguments of one onDataReady call, which resumeRefreshTask replays on the GL
	 * thread once the scene is resumed and a refresh is pending.
	 */
	public final class PendingImage {
		public long dataId;
		public int itemId;
		public int subId;
		public int dataType;
		public int extra;
		public int flags;
		public String imageUrl;
		public PendingImage(long dataId, int itemId, int subId, int dataType, int extra, int flags, String imageUrl) {
			this.dataId = dataId;
			this.itemId = itemId;
			this.subId = subId;
			this.dataType = dataType;
			this.extra = extra;
			this.flags = flags;
			this.imageUrl = imageUrl;
		}
	}
	
	protected Cocos2dRootActivity activity;
	private String sceneName;
	protected int sceneType;
	protected TransferData transferData;
	protected boolean paused = false;
	/**
	 * Replaced in the constructor, so -1 is only seen before construction finishes.
	 */
	protected int sceneKey = -1;
	/**
	 * Makes onStart run on the first EnterDidFinish only; later EnterDidFinish states only call
	 * onResume.
	 */
	protected boolean firstEnter = true;
	protected boolean dirty = false;
	/**
	 * Last state reported by native code. isEntered, and through it SceneManager.getRunningScene,
	 * treats only EnterDidFinish as entered.
	 */
	protected SceneState enterState;
	/**
	 * Item ids seen by onDataReady. dataReadyAsync and onImageReady drop results whose id is not
	 * in this list, and onDestroy clears it, so late results for a destroyed scene go nowhere.
	 */
	protected ArrayList<Integer> loadedImageIds = new ArrayList<Integer>();
	/**
	 * Set by onStart when transfer data was present. The next onPause turns it into
	 * pendingRefresh, so the following resume can replay pendingImage.
	 */
	protected boolean startedWithData = false;
	protected boolean pendingRefresh = false;
	protected PendingImage pendingImage = null;
	
	/**
	 * An empty or invalid dataString leaves transferData null, so onStart has nothing to open.
	 */
	public BaseScene(Cocos2dRootActivity activity, String sceneName, int sceneType, String dataString, boolean dirty) {
		this.activity = activity;
		this.sceneName = sceneName;
		this.sceneType = sceneType;
		if (!Utility.stringIsEmpty(dataString)) {
			this.transferData = new TransferData(dataString);
			if (!this.transferData.isValid())
				this.transferData = null;
		}
		// The key is the clock in milliseconds mod 100000. A time ending in ...1234567 gives
		// 34567, and if a registered scene already holds 34567 the loop tries 34566, and so on
		// down.
		this.sceneKey = (int)( System.currentTimeMillis() % 100000 );
		while (SceneManager.instance.getSceneByKey(this.sceneKey) != null) {
			this.sceneKey--;
		}
		this.dirty = dirty;
	}
	
	/**
	 * Maps sceneType 0 to 10 to the name used in stats events and in topic dispatch. Any other
	 * value gives an empty string, which handleEvent's logClick call replaces with baseScene.
	 */
	public final String getTypeName() {
		switch (sceneType) {
		case 0:
			return "IndexScene";
		case 1:
			return "WebVideoListScene";
		case 2:
			return "SearchScene";
		case 3:
			return "LocalRecordVideoListScene";
		case 4:
			return "WebVideoInfoScene";
		case 5:
			return "StarInfoScene";
		case 6:
			return "TopicContentListScene";
		case 7:
			return "TopicListScene";
		case 8:
			return "VodPlayListScene";
		case 9:
			return "PlayerScene";
		case 10:
			return "TVParserScene";
		}
		return "";
	}
	
	public final Cocos2dRootActivity getActivity() {
		return activity;
	}
	
	public final String getSceneName() {
		return sceneName;
	}
	
	public final int getSceneKey() {
		return sceneKey;
	}
	
	public final void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	public final boolean isDirty() {
		return dirty;
	}
	
	public final void clearDirty() {
		this.dirty = false;
	}
	
	/**
	 * Calls native finish only when getGameVersion is at least 201605260. With no activity that
	 * version is -1, and after a failed fetch it is 0, so the call is skipped in both cases.
	 */
	public final void finishScene() {
		if (SceneManager.instance.getGameVersion() >= 201605260)
			SceneManager.instance.finish(this.sceneKey);
	}
	
	/**
	 * Carries the same version gate as finishScene, and passes 1 as the result argument.
	 */
	public final void showWaitingView() {
		if (SceneManager.instance.getGameVersion() >= 201605260)
			SceneManager.instance.showWaitingView(this.sceneKey, 1);
	}
	
	public void onCreated() {
		logLifeCycle("onCreated");
	}
	
	/**
	 * Runs on every Enter state, not only the first, so onIndexReady can be called more than once.
	 */
	public void onEnter() {
		logLifeCycle("onEnter");
		if (this.activity != null) {
			this.activity.onIndexReady();
		}
	}
	
	/**
	 * The transfer is opened in a posted task rather than inline. transferData is nulled there so
	 * the same transfer is not opened again.
	 */
	public void onStart() {
		logLifeCycle("onStart");
		Utility.LogD("test", "Scene onStart");
		// Remembered so that the first pause after a data-driven start asks for a refresh on the
		// following resume.
		if (this.transferData != null)
			this.startedWithData = true;
		if (this.activity != null && this.activity.MainHandler != null) {
			this.activity.MainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (transferData != null) {
						TileNavigator.openTransfer(activity, transferData, "start", null);
						transferData = null;
					}	
				}		
			});
		}
	}
	
	/**
	 * Posted 300 ms after each onResume and cancelled by onPause. It acts only when the scene is
	 * unpaused, a refresh is pending and pendingImage is set. It clears the flag on the main
	 * thread, then replays the stored onDataReady call on the GL thread.
	 */
	private Runnable resumeRefreshTask = new Runnable() {
		@Override
		public void run() {
			if (activity != null && !paused && pendingRefresh && pendingImage != null) {
				pendingRefresh = false;
				activity.runOnGLThread(new Runnable() {
					@Override public void run() {
						// Checked again on the GL thread, because the field can be cleared between
						// posting and running.
						if (pendingImage == null)
							return;
						onDataReady(pendingImage.dataId, pendingImage.itemId, pendingImage.subId, pendingImage.dataType, pendingImage.extra, pendingImage.flags, pendingImage.imageUrl);
						pendingImage = null;
					}	
				});
			}
		}
	};

	/**
	 * Cancelling the delayed refresh here keeps a pause that quickly follows a resume from
	 * replaying data into a paused scene.
	 */
	public void onPause() {
		logLifeCycle("onPause");
		this.paused = true;
		if (this.activity != null) {
			if (this.activity.MainHandler != null) {
				this.activity.MainHandler.removeCallbacks(this.resumeRefreshTask);
			}
		}
		// Turned into a pending refresh only once, on the first pause after a start that had
		// transfer data.
		if (this.startedWithData) {
			this.startedWithData = false;
			this.pendingRefresh = true;
		}
	}

	/**
	 * Removing the task before posting keeps at most one refresh queued when onResume is called
	 * repeatedly, for example from both handleEvent and SceneManager.dispatchNewBundle.
	 */
	public void onResume() {
		logLifeCycle("onResume");
		this.paused = false;
		if (this.activity != null) {
			if (this.activity.MainHandler != null) {
				this.activity.MainHandler.removeCallbacks(this.resumeRefreshTask);
				this.activity.MainHandler.postDelayed(this.resumeRefreshTask, 300);
			}
		}
	}

	/**
	 * An entered scene opens the new transfer immediately, ahead of other queued main-thread work.
	 * Otherwise the data is stored in transferData, replacing any unopened earlier transfer; only
	 * onStart opens that field.
	 */
	public final void onNewBundle(final Bundle newBundle) {
		logLifeCycle("onNewBundle");
		final TransferData data  = new TransferData(newBundle);
		if (data.isValid() && this.activity != null && this.activity.MainHandler != null) {
			if (this.isEntered()) {
				this.activity.MainHandler.postAtFrontOfQueue(new Runnable() {
					@Override public void run() {
						TileNavigator.openTransfer(activity, data, "start", null);
					}	
				});
			} else {
				this.transferData = data;
			}
		}
	}
	
	/**
	 * After this call activity is null, so isActivityGone returns true and most entry points below
	 * return early.
	 */
	public void onDestroy() {
		logLifeCycle("onDestory");
		this.loadedImageIds.clear();
		this.transferData = null;
		this.activity = null;
	}

	public final boolean isActivityGone() {
		return this.activity == null;
	}
	
	public final boolean isEntered() {
		return this.enterState == SceneState.EnterDidFinish;
	}
	
	/**
	 * Records itemId so that later results for it pass the loadedImageIds checks. For image types
	 * it resolves a cover URL and loads the image into its cache file; on success it calls
	 * onImageReady with the loaded URL, and errors are ignored. DATATYPE_SEARCH_STAR instead opens
	 * a WebVideo transfer in Category.SEARCH that carries imageUrl. Nothing happens once the
	 * activity is gone.
	 */
	public void onDataReady(long dataId, int itemId, int subId, int dataType, int extra, int flags, String imageUrl) {
		if (this.activity != null) {
			// The contains check keeps each id in the list only once. It is a linear scan over
			// every id recorded so far.
			if (!this.loadedImageIds.contains(itemId))
				this.loadedImageIds.add(itemId);
			switch (dataType) {
			case DataType.DATATYPE_IMAGE_VIDEO:
			case DataType.DATATYPE_IMAGE_BG:
			case DataType.DATATYPE_IMAGE_STAR:
			case DataType.DATATYPE_IMAGE_INFOEPISODE:
			case DataType.DATATYPE_IMAGE_SEARCHRELATEDITEM:
			case DataType.DATATYPE_IMAGE_SEARCHRELATEDAlBUM:
			case DataType.DATATYPE_IMAGE_ANGLE:
				String coverUrl;
				// Only video and background images fall back to a URL built from extra. A load only
				// starts when the resulting cover URL is non-empty.
				if (Utility.stringIsEmpty(imageUrl) && (dataType == DataType.DATATYPE_IMAGE_BG || dataType == DataType.DATATYPE_IMAGE_VIDEO)) {
					// no url given, build one from extra
					coverUrl = AppSettings.buildImageUrl(extra);
				} else {
					coverUrl = imageUrl;
				}
				// The cover URL also serves as the key for the emptiness check, so an empty URL
				// starts no load.
				final String dataIdUrl = coverUrl;
				if (!Utility.stringIsEmpty(dataIdUrl)) {
					final String finalCoverPath = Utility.stringIsEmpty(coverUrl) ? "" : CacheManager.getCacheFile(coverUrl, CacheManager.CacheDataType.Image);
					// Removes any invalid cached file at this path first, so the loader does not
					// pick up a broken copy.
					CacheManager.deleteIfInvalid(finalCoverPath, CacheManager.CacheDataType.Image);
					ImageLoader2.getInstance().loadImage(coverUrl, finalCoverPath, new ImageLoader2.LoadListener() {
						@Override
						public void onError() {
						}
						@Override
						public void onSuccess(String url) {
							onImageReady(dataId, itemId, subId, dataType, extra, flags, url);
						}
					});
				}
				break;
			case DataType.DATATYPE_SEARCH_STAR:
				// The search transfer is opened directly, with no image load.
				TileNavigator.openTransfer(this.activity, new TransferData(TileData.TileDataType.WebVideo.ordinal(), Integer.valueOf(Category.SEARCH), null, imageUrl), null, null);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Delivers JSON to native code on the GL thread, but only when jsData is not null and the
	 * requesting id (flags) is in loadedImageIds. An empty string is still forwarded. For cached
	 * fallback data, the HTTP status is first handled on the calling thread through
	 * AppHelper.handleErrorCode.
	 */
	public final void dataReadyAsync(final String url, final long dataId, final int flags, final int dataType, final int extra, final String jsData, final boolean valid, final boolean cached, final int resultCode) {
		if (activity == null)
			return;
		if (cached) {
			AppHelper.handleErrorCode(resultCode);
		}
		activity.runOnGLThread(new Runnable() {
			@Override public void run() {
				// Checked again because the scene may be destroyed before the GL thread runs this
				// task.
				if (activity == null)
					return;
				if (jsData == null)
					return;

				if (loadedImageIds.contains(flags)) {
					int ret = SceneManager.instance.DataReady(dataId, flags, dataType, extra, jsData, valid ? 1 : 0);
					// Only freshly downloaded data has its native result code checked in the
					// background by DataReadyTask, which may delete that URL's cache entry. Cached
					// copies skip this step.
					if (!cached) {
						Utility.runInBackgroundAsync(new DataReadyTask(BaseScene.this, ret, url, extra));
					}
				}
			}
		});
	}
	
	/**
	 * Loads a scene's JSON from url (the cache first) and hands it to the native scene as the
	 * answer to a data request; offline or on an error the cached copy is used.
	 */
	protected final void loadDataAsync(final String url, final long dataId, final int flags, final int dataType, final int extra) {
		// A result that is not a String is passed on as an empty string. On error, the cached
		// WebVideoData copy, or an empty string if there is none, is sent with cached set to true
		// and the status code attached.
		WebDataApi.requestStringCache(url, new AsyncRequest() {
			@Override
			public void RequestComplete(Object sender, Object result) {
				dataReadyAsync(url, dataId, flags, dataType, extra, result instanceof String ? (String) result : "", false, false, 0);
			}

			@Override
			public void RequestError(Object sender, int statusCode, String message) {
				String data = CacheManager.getCacheDataForUrl(url, CacheManager.CacheDataType.WebVideoData, false);
				dataReadyAsync(url, dataId, flags, dataType, extra, data == null ? "" : data, false, true, statusCode);
			}
		}, Integer.valueOf(0), true);
	}

	/**
	 * Moves the call to the GL thread and forwards it to native code only if itemId is still in
	 * loadedImageIds. Because onDestroy clears that list, images arriving after destruction are
	 * dropped.
	 */
	public void onImageReady(long dataId, int itemId, int subId, int dataType, int extra, int flags, String imageUrl) {
		if (this.activity != null) {
			this.activity.runOnGLThread(new Runnable() {
				@Override public void run() {
					if (activity == null)
						return;
					if (imageUrl == null)
						return;

					if (loadedImageIds.contains(itemId)) {
						SceneManager.instance.ImageReady(itemId, subId, dataType, extra, imageUrl);
					}
				}
			});
		}
	}
	
	/**
	 * Opens this scene natively on the GL thread. An empty targetString opens by name only;
	 * targetType 0 opens with the tile string; any other type opens with title and category type,
	 * and falls back to the tile form if that native call throws. If the open reports failure, the
	 * scene is removed through SceneManager on the main thread, which also destroys it.
	 */
	public final void openTarget(final String targetString, final int targetType) {
		if (this.activity != null) {
			this.activity.runOnGLThread(new Runnable() {
				@Override public void run() {
					// Without an activity or a handler the scene cannot be opened, so it is
					// dropped through the UI thread instead.
					if (activity == null || activity.MainHandler == null) {
						Utility.runInUIThread(new Runnable() {
							@Override public void run() {
								try {
									SceneManager.instance.removeScene(BaseScene.this);
								} catch (Throwable e) { }
							}
						});
						return;
					}
					boolean openSuccess;
					if (Utility.stringIsEmpty(targetString)) {
						try {
							openSuccess = SceneManager.instance.OpenScene(getSceneName(), sceneKey);
						} catch (Throwable e) {
							openSuccess = false;
						}
					} else {
						if (targetType == 0) {
							try {
								openSuccess = SceneManager.instance.OpenSceneWithTile(getSceneName(), targetString, sceneKey);
							} catch (Throwable e) {
								openSuccess = false;
							}
						} else {
							try {
								openSuccess = SceneManager.instance.OpenSceneWithTitleAndCategoryType(getSceneName(), targetString, targetType, sceneKey);
							} catch (Throwable e) {
								openSuccess = SceneManager.instance.OpenSceneWithTile(getSceneName(), targetString, sceneKey);
							}
						}
					}
					if (!openSuccess) {
						activity.MainHandler.post(new Runnable() {
							@Override public void run() {
								try {
									SceneManager.instance.removeScene(BaseScene.this);
								} catch (Throwable e) {
								}
							}	
						});
					}
				}
			});
		}
	}
	
	/**
	 * Handles only event 22 with a live activity, and returns true even when the JSON does not
	 * parse; every other case returns false. topicType becomes a TopicItemType ordinal: for
	 * example 3 gives TOPICWEBVIDEO, 6 gives TOPICPLAYITEM, and unknown types give 0.
	 */
	public final boolean handleTopicJson(int eventId, int topicType, String jsonString) {
		if (activity != null && eventId == 22) {
			int type_h;
			if (topicType == 1){
				type_h = TopicItem.TopicItemType.TOPICSTAR.ordinal();
			}else if(topicType == 0 || topicType == 8 || topicType == 3 || topicType == 4){
				type_h = TopicItem.TopicItemType.TOPICWEBVIDEO.ordinal();
			}else if(topicType == 2 || topicType == 7 || topicType == 10){
				type_h = TopicItem.TopicItemType.TOPIC.ordinal();
			}else if(topicType == 5){
				type_h = TopicItem.TopicItemType.TOPICWEBVIDEOITEM.ordinal();
			}else if (topicType == 6){
				type_h = TopicItem.TopicItemType.TOPICPLAYITEM.ordinal();
			}else{
				type_h = 0;
			}
			JSONObject jsonObject = JsonUtil.getJsonObject(jsonString);
			if (jsonObject != null) {
				// The context value sent with the topic is the category id, the search keyword or
				// the topic id, depending on the concrete scene; it stays null for any other
				// scene.
				Object url = null;
				if (this instanceof WebVideoListScene) {
					url = ((WebVideoListScene)this).getCategoryId();
				} else if (this instanceof SearchScene) {
					url = ((SearchScene)this).getKeyword();
				} else if(this instanceof TopicContentListScene){
					url = ((TopicContentListScene)this).getTopicId();
				}
				TopicItem topic = new TopicItem(jsonObject,type_h);
				TileNavigator.dispatchTopicItem(activity, topic , getTypeName(), url);
			}
			return true;
		}
		return false;
	}

	/**
	 * Every event is logged as a click first. Event 20 carries a lifecycle state in tag.
	 * Navigation events open a transfer and reach the final return false. Events 5, 6 and 8 return
	 * true.
	 */
	public boolean handleEvent(int eventType, int tag, int arg2) {
		if (this.activity == null)
			return false;
		logClick(Utility.stringIsEmpty(getTypeName()) ? "baseScene" : getTypeName(), eventType, tag, arg2);
		if (eventType == 20) {
			// Tag 0 (None) and tags past the enum's end are rejected, which leaves enterState
			// unchanged.
			if (tag <= 0 || tag >= SceneState.values().length)
				return false;
			this.enterState = SceneState.values()[tag];
			if (this.enterState == SceneState.Enter) {
				onEnter();
			} else if (this.enterState == SceneState.EnterDidFinish) {
				logLifeCycle("onEnterDidFinish");
				// onStart runs only on the first EnterDidFinish. Every EnterDidFinish then calls
				// onResume, which schedules resumeRefreshTask.
				if (this.firstEnter) {
					this.firstEnter = false;
					onStart();
				}
				onResume();
			} else if (this.enterState == SceneState.ExitDidStart) {
				logLifeCycle("onExitDidStart");
			} else if (this.enterState == SceneState.Exit) {
				logLifeCycle("onExit");
			}
		} else if (eventType == 3) {
			TileNavigator.open(this.activity, new TransferData(TileData.TileDataType.WebVideoInfo.ordinal(), Integer.valueOf(tag)));
		} else if (eventType == 4) {
			TileNavigator.open(this.activity, new TransferData(TileData.TileDataType.WebVideo.ordinal(), Integer.valueOf(Category.SEARCH)));
		} else if (eventType == 9) {	
			TileNavigator.open(this.activity, new TransferData(TileData.TileDataType.Star.ordinal(), Integer.valueOf(tag)));
		} else if (eventType == 5) {
			// Event 5 cancels a pending list-image refresh and resets the image loader, but only
			// when a handler exists.
			if (this.activity.MainHandler != null) {
				this.activity.MainHandler.removeCallbacks(showListImagesTask);
				ImageLoader2.getInstance().reset();
			}
			return true;
		} else if (eventType == 6) {
			// Event 6 reschedules the list-image display 500 ms out. A burst of 6 events therefore
			// shows images only once the events stop for 500 ms.
			if (this.activity.MainHandler != null) {
				this.activity.MainHandler.removeCallbacks(showListImagesTask);
				this.activity.MainHandler.postDelayed(showListImagesTask, 500);
			}
			return true;
		} else if (eventType == 8) {
			int resId;
			if (Utility.isTV()) {
				resId = R.string.toast_listloadcomplete;
			} else {
				resId = R.string.toast_listloadcomplete_phone;
			}
			this.activity.showMessage(this.activity.getString(resId), Gravity.BOTTOM);
			return true;
		} else if(eventType == 10){
			TileNavigator.open(this.activity, new TransferData(TileData.TileDataType.Topic.ordinal(), Integer.valueOf(tag)));
		} else if (eventType == 13) {
			// Event 13 picks an episode of the current web video: tag -1 means the next play item,
			// -2 the last updated episode, and any other tag the item with that number. An offline
			// video shows its message and opens nothing.
			WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
			if (webVideo == null || webVideo.getVideoInfo() == null)
				return false;
			WebVideoInfo videoInfo = webVideo.getVideoInfo();
			if (videoInfo.isVideoOffline()) {
				activity.showMessage(videoInfo.getVideoOfflineMessage(), Gravity.BOTTOM);
				return false;
			}
			WebVideoCollection webVideoCollection = null;
			WebVideoItem webVideoItem = null;
			if (tag == -1) { // next one
				webVideoItem = videoInfo.getNextPlayItemCocos2d(false);
				if (webVideoItem != null)
					webVideoCollection = videoInfo.getNavById(webVideoItem.collectionId);
			} else if (tag == -2) { // 最新一集
				if (videoInfo.lastUpdateEpisode != null) {
					webVideoItem = videoInfo.lastUpdateEpisode;
					webVideoCollection = videoInfo.getLastEpisodeWebVideoCollection();
				}
			} else {
				webVideoItem = videoInfo.getItemByNumber(tag);
				webVideoCollection = videoInfo.getWebVideoCollection();
			}
			videoInfo.setCurrentItem(webVideoItem);
			if (webVideoItem != null) {
				// A single video gets an empty item title. A collection title is copied only for a
				// video that is not single and only when that title is non-empty.
				if (videoInfo.isSingle())
					webVideoItem.title = "";
				webVideoItem.setVideoTitle(videoInfo.title);
				webVideoItem.videoId = videoInfo.id;
				if (webVideoCollection != null) {
					webVideoItem.collectionId = webVideoCollection.getCollectionId();
					String collectionTitle = webVideoCollection.getTitle();
					if (!videoInfo.isSingle() && !Utility.stringIsEmpty(collectionTitle)) {
						webVideoItem.collectionTitle = collectionTitle;
					}
				}
				TileNavigator.open(activity, new TransferData(TileData.TileDataType.Episode.ordinal(), webVideoItem));
			}
		} else if (eventType == 21) {
			activity.startActivity(new Intent(activity, UserActivity.class));
		} else if (eventType == 27) {
			activity.startActivity(new Intent(activity, PayHistoryActivity.class));
		}
		return false;
	}

	/**
	 * D-pad arrow releases go to native code as key 100 and are consumed. Center or enter presses
	 * go as 102 on key down but are not consumed, so the caller still receives them.
	 */
	public boolean handleKeyEvent(int keyCode, int action) {
		if (this.activity == null)
			return false;
		if (action == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
			SceneManager.instance.KeyActionUp(100);
			return true;
		} else if (action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
			SceneManager.instance.KeyActionUp(102);
		}
		return false;
	}
	
	/**
	 * Returns 0 here for every index; subclasses can override it, since it is not final.
	 */
	public int getCacheLevel(int index) {
		return 0;
	}

	/**
	 * A main-thread task that switches to the GL thread to show list images. Events 5 and 6 cancel
	 * and schedule it.
	 */
	private final Runnable showListImagesTask = new Runnable() {
		public void run() {
			if (activity != null) {
				activity.runOnGLThread(new Runnable() {
					public void run() {
						SceneManager.instance.ShowVideoListImages();
					}	
				});
			}
		}
	};
	
	/**
	 * Sends a lifeCircleScene stats event tagged with the scene's type name, using whatever
	 * activity the scene holds at the time.
	 */
	private void logLifeCycle(String lifecycle) {
		TvAppContext.getInstance().sendStatEvent(this.activity, "lifeCircleScene", lifecycle, new String[] { "name" }, new Object[] { getTypeName() });
	}
	
	/**
	 * name is the event label, and the scene's type name is attached separately as the name
	 * parameter.
	 */
	public final void logClick(String name, int code, int tag, int type) {
		TvAppContext.getInstance().sendStatEvent(this.activity, "click", name, new String[] { "code", "tag", "type", "name" }, new Object[] { code, tag, type, getTypeName() });
	}

}
