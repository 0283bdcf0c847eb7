/*
 * Routes a tile or topic click, carried as a TransferData, to where it leads: a scheme target, a
 * Cocos2d scene, an Android Activity, or playback. The choice of scene or Activity rests on one
 * test: scenes are opened through SceneManager only when the context is a Cocos2dRootActivity, and
 * any other context gets an Intent started through AppHelper. Playback goes through one of three
 * routes: a "notify_playactivity_begin" broadcast, an existing PlayerManager whose playlist is
 * swapped, or WebVideoUrlParserActivity, which receives its input through static pending fields
 * set before it starts. resolvePlaylistId is shared by openTransfer and createScene, and
 * dispatchTopicItem wraps topic items into TransferData and re-enters openTransfer.
 * PlaybackLauncher.pendingRoot and WebVideoContext.shareInstance are shared state, written just
 * before playback or a scene starts.
 */
package com.jalronor.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belnovio.android.log.LogUtil;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.QueryStringParser;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.AccountBindAcitvity;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.activity.FlipTopicActivity;
import com.jalronor.android.activity.LocalAppActivity;
import com.jalronor.android.activity.LocalRecordVideoListActivity;
import com.jalronor.android.activity.NetworkTestActivity;
import com.jalronor.android.activity.PlayerActivity;
import com.jalronor.android.activity.SearchActivity;
import com.jalronor.android.activity.SettingActivity;
import com.jalronor.android.activity.StarInfoActivity;
import com.jalronor.android.activity.TopicContentListActivity;
import com.jalronor.android.activity.TopicListActivity;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.activity.WebVideoListActivity;
import com.jalronor.android.activity.WebVideoUrlParserActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.scheme.SchemeRouter;
import com.jalronor.android.scheme.SchemeUri;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.Topic;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.scene.BaseScene;
import com.jalronor.android.scene.LocalRecordVideoListScene;
import com.jalronor.android.scene.SceneManager;
import com.jalronor.android.scene.SearchScene;
import com.jalronor.android.scene.StarInfoScene;
import com.jalronor.android.scene.TopicContentListScene;
import com.jalronor.android.scene.TopicListScene;
import com.jalronor.android.scene.VodPlayListScene;
import com.jalronor.android.scene.VrPlayerScene;
import com.jalronor.android.scene.WebVideoInfoScene;
import com.jalronor.android.scene.WebVideoListScene;
import com.jalronor.android.view.player.PlayerManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class TileNavigator {

	/**
	 * Passes null for both origin values, so the "from" and "fromvalue" extras built later are
	 * empty strings.
	 */
	public static void open(Context context, TransferData transferData) {
		openTransfer(context, transferData, null, null);
	}

	// Returns the vod playlist id a transfer points to, or -1 if it is not a vod playlist
	public static int resolvePlaylistId(TransferData transferData){
		int playlistId = -1;
		if (transferData == null){
			return playlistId;
		}
		// A Topic counts as a playlist in three ways: a positive "playlistId" extra, a "topicType"
		// extra equal to VodPlayList, or the data plugin confirming the topic id.
		if (transferData.type == TileData.TileDataType.Topic.ordinal()) {
			int topicId = Utility.parseInt(transferData.value);
			playlistId = Utility.parseInt(transferData.getValue("playlistId"));
			int topicType = Utility.parseInt(transferData.getValue("topicType"));

			// An explicit playlist id marks the topic as a playlist, but a positive topic id
			// replaces it. For example, value "12" with playlistId 5 returns 12, not 5.
			if (playlistId > 0) {
				topicType = Topic.TopicType.VodPlayList.ordinal();
				if (topicId > 0){
					playlistId = topicId;
				}
			} else if(topicType == Topic.TopicType.VodPlayList.ordinal() && topicId > 0){
				playlistId = topicId;
			}
			// The plugin lookup runs only when nothing so far produced a positive id and there is
			// a positive topic id to ask about.
			if (playlistId <= 0 && topicId > 0){
				IDataPlugin idp = PluginFactory.single().getDataPlugin();
				if(idp != null){
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("id", topicId);
					Object ret = idp.getData(DataPluginHelper.TYPE_DATA_VODPLAYLIST, params);
					// Only a Boolean true promotes the topic. A false, null or non-Boolean answer
					// leaves playlistId unchanged, so the method returns -1 unless the topic type
					// was already VodPlayList.
					if(ret != null && ret instanceof Boolean && (Boolean)ret){
						playlistId = topicId;
						topicType = Topic.TopicType.VodPlayList.ordinal();
					}
				}
			}
			
			// Even when playlistId is positive, it is returned only if the topic type ended up as
			// VodPlayList. Every other Topic falls through to -1.
			if (topicType == Topic.TopicType.VodPlayList.ordinal()){
				return playlistId;
			}
		} else if (transferData.type == TileData.TileDataType.VodPlayListInfo.ordinal()) {
			// A VodPlayListInfo transfer carries its id directly in value, with no checks.
			return Utility.parseInt(transferData.value);
		}
		return -1;
	}
	
	/**
	 * The from and fromValue arguments only become Intent extras on the FlipTopicActivity and
	 * WebVideoActivity paths; every other branch ignores them.
	 */
	public static void openTransfer(final Context context, final TransferData transferData, String from, Object fromValue) {
		if (context == null || transferData == null) {
			return;
		}
		
		// A non-empty "goto" value takes priority. If SchemeRouter handles it, the method returns
		// before the ad click log and before any type handling.
		String gotoString = transferData.getStringValue("goto");
		if (!Utility.stringIsEmpty(gotoString)) {
			if (SchemeRouter.dispatch(context, new SchemeUri(gotoString))){
				return;
			}
		}
		
        // The click is logged before the range check, so a transfer with an unknown type is still
        // logged even though nothing opens.
        LogUtil.sendAdLog(transferData.log_click);
        // The int type indexes TileDataType.values() below, so anything outside that range returns
        // here instead of throwing.
        if (transferData.type < 0 || transferData.type >= TileData.TileDataType.values().length) {
            return;
        }
        BaseScene newScene = null;
        Intent intent = null;
        Cocos2dRootActivity activity = null;
        // activity stays null for any other context. Every scene branch below tests it and
        // otherwise falls back to an Activity Intent, or does nothing.
        if (context instanceof Cocos2dRootActivity)
            activity = (Cocos2dRootActivity) context;
        TileData.TileDataType type = TileData.TileDataType.values()[transferData.type];
        switch (type) {
		case Topic: {
			int topicId = Utility.parseInt(transferData.value);
			String nav = (String)transferData.getValue("nav");
			// These two category ids open a list of topics rather than the contents of one topic.
			if (topicId == Category.ALLTOPIC || topicId == Category.ALLVODPLAYLIST) {
				if (activity != null) {
					newScene = new TopicListScene(activity, topicId, transferData.arg, transferData.isRoot);
			        SceneManager.instance.openSceneAsync(newScene, nav, 0);
				}
				else{
					intent = new Intent(context,TopicListActivity.class);
					intent.putExtra("categoryId", topicId);
					intent.putExtra("categoryTitle",
							transferData.title == null ? "" : transferData.title);
		        	AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
				}
			} else {
				// A positive id means this topic is played as a vod playlist instead of having its
				// contents listed.
				int playlistId = resolvePlaylistId(transferData);
				if (playlistId>0){
					if (AppSettings.isVrMode()){
						newScene = new VrPlayerScene(activity, playlistId,1);
						 SceneManager.instance.openSceneAsync(newScene, null, 0);
					}else{
						// A "mode" value of 1 starts the playlist directly. Any other value,
						// including a missing one (defaulting to 0), opens FlipTopicActivity,
						// which is started by the shared check further down.
						int flipTopicType = Utility.parseInt(transferData.getValue("mode"),0);
						if (flipTopicType == 1){
							PlaybackLauncher.getInstance().startPlaylist(context, playlistId, transferData.isRoot);
						}else{
							intent = new Intent(context,FlipTopicActivity.class);
							intent.putExtra("playlistId", playlistId);
							if (transferData.isRoot)
								intent.putExtra("isRoot", 1);
							// "fromSearch" is set only when the scene currently running is the
							// search scene.
							BaseScene curScene = SceneManager.instance.getRunningScene();
							if (curScene != null && curScene instanceof SearchScene){
								intent.putExtra("fromSearch", true); 
				            }
							intent.putExtra("from", Utility.checkNullString(from));
							intent.putExtra("fromvalue", fromValue == null ? "" : String.valueOf(fromValue));
						}
					}
				}else{
					if (activity != null) {
						newScene = new TopicContentListScene(activity, topicId, transferData.arg,
								transferData.isRoot);
				        SceneManager.instance.openSceneAsync(newScene, null, 0);
					}
					else {
						intent = new Intent(context,TopicContentListActivity.class);
						intent.putExtra("topic", topicId);
						intent.putExtra("topictype", type);
						if (!Utility.stringIsEmpty(transferData.arg)){
							intent.putExtra("arg", transferData.arg);
						}
		        	}
				}
				
				// Only the FlipTopicActivity and TopicContentListActivity paths leave intent
				// non-null. The scene, VR and direct-playback paths have already acted and skip
				// this.
				if (intent != null) {
					AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
				}
			}
		}
			break;
		case WebVideoInfo: {
				// A live PlayerActivity is stopped and finished before the video info view is
				// opened.
				if (PlayerActivity.getInstance() != null && !PlayerActivity.getInstance().isFinishing()){
					PlayerActivity.getInstance().stopPlayer();
					PlayerActivity.getInstance().finish();
				}
				int videoId;
				// value can be a whole WebVideo, which becomes the shared current video. Otherwise
				// it is parsed as an id and the shared current video is cleared, so data left from
				// a previous video is not reused.
				if (transferData.value != null && transferData.value instanceof WebVideo) {
					WebVideoContext.shareInstance.setCurrentWebVideo((WebVideo)transferData.value);
					videoId = ((WebVideo) transferData.value).id; 
				} else {
					WebVideoContext.shareInstance.setCurrentWebVideo(null);
					videoId = Utility.parseInt(transferData.value);
				}
				
				BaseScene curScene = SceneManager.instance.getRunningScene();
	            // Records the id when the info view is reached from the search scene.
	            if (curScene != null && curScene instanceof SearchScene) {
	            	WebVideoContext.shareInstance.setVideoIdFromSearch(videoId);
	            }
	            
	            // A scene is used only on the Cocos2d root, and only when the info feature is
	            // disabled or an info scene is already running. A running info scene is reloaded
	            // in place rather than stacked; every other case opens WebVideoActivity.
	            if (activity != null && (!AppSettings.isVideoInfoEnabled() || (curScene != null && curScene instanceof WebVideoInfoScene))) {
					if (curScene != null && curScene instanceof WebVideoInfoScene) {
						((WebVideoInfoScene) curScene).setDirty(transferData.isRoot);
						((WebVideoInfoScene) curScene).reloadInfo(videoId);
					} else {
						BaseScene scene = new WebVideoInfoScene(activity, videoId, transferData.arg, transferData.isRoot);
			            SceneManager.instance.openSceneAsync(scene, null, 0);
					}
	            } else {
                    intent = new Intent(context, WebVideoActivity.class);
                    intent.putExtra("webVideoId", videoId);
                    intent.putExtra("from", Utility.checkNullString(from));
                    intent.putExtra("fromvalue", fromValue == null ? "" : String.valueOf(fromValue));
                    // autoPlay is passed on as a string whatever type the extra held.
                    Object autoPlay = transferData.getValue("autoPlay");
                    if (autoPlay != null)
                    	intent.putExtra("autoPlay", String.valueOf(autoPlay));
                    if (transferData.isRoot)
                    	intent.putExtra("isRoot", 1);
                    if (!Utility.stringIsEmpty(transferData.arg)){
                    	intent.putExtra("arg", transferData.arg);
                    }
                    AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
	            }
	        }
			break;
		case Episode:
		// The episode to play comes from the first source available: a WebVideoItem object in
		// value, "cid" plus "eid" extras, a query string in arg, or else a server request.
		case PlayEpisode:  {
				if (transferData.value != null && transferData.value instanceof WebVideoItem) {
					// pendingRoot is written before every playWebVideoItem call here, so playback
					// can tell whether it was entered as a root.
					PlaybackLauncher.pendingRoot = transferData.isRoot;
					playWebVideoItem(context, (WebVideoItem) transferData.value, transferData.requestId);
					return;
				}
				int videoId = Utility.parseInt(transferData.value);
				// Both cid and eid must be present. The episode number defaults to whatever
				// parseInt gives, and the titles default to empty strings.
				if (transferData.getValue("cid") != null && transferData.getValue("eid") != null) {
					WebVideoItem webVideoItem = new WebVideoItem(
							videoId,
							Utility.parseInt(transferData.getValue("cid")),
							Utility.parseInt(transferData.getValue("eid")),
							Utility.parseInt(transferData.getValue("number")),
							transferData.title == null ? "" : transferData.title,
							transferData.getValue("collectiontitle") == null ? "" : (String) transferData.getValue("collectiontitle"),
							transferData.getValue("episodetitle") == null ? "" : (String) transferData.getValue("episodetitle"),
							null, null);
					PlaybackLauncher.pendingRoot = transferData.isRoot;
					playWebVideoItem(context, webVideoItem, transferData.requestId);
				} else if (!Utility.stringIsEmpty(transferData.arg)){
					// The arg is read as a query string. For example, "s=3&e=7&isRoot=1" puts 3 in
					// the same slot as cid, 7 in the number slot and 0 as the episode id, and
					// makes the entry a root. isRoot here comes from arg, not from
					// transferData.isRoot.
					Map<String, String> m = null;
					try {
						m = QueryStringParser.parse(
								transferData.arg, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (m != null){
						PlaybackLauncher.pendingRoot = Utility.parseInt(m.get("isRoot")) == 1;
						WebVideoItem webVideoItem = new WebVideoItem(
								videoId,
								Utility.parseInt(m.get("s")),
								0,
								Utility.parseInt(m.get("e")),
								transferData.title == null ? "" : transferData.title,
								null,
								null,
								null, 
								null);
						playWebVideoItem(context, webVideoItem, transferData.requestId);
					}
				} else {
					// With no extras and no arg, the episode is fetched by video id. An error
					// response is ignored and nothing opens.
					WebDataApi.requestWebVideoEpisode(AppSettings.buildVideoItemUrl(videoId), new AsyncRequest() {
						@Override
						public void RequestError(Object data, int error, String errString) {
						}

						@Override
						public void RequestComplete(Object data, Object result) {
							if (result == null || result instanceof WebVideoItem == false) {
								return;
							}
							WebVideoItem webVideoItem = (WebVideoItem) result;
							WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
							// The fetched episode plays only if it belongs to the shared current
							// video and that video's info is loaded; otherwise the response is
							// dropped. The info's current nav and current item are moved to this
							// episode first.
							if (webVideo != null && webVideo.id == webVideoItem.videoId) {
								if (webVideo.getVideoInfo() == null) {
									return;
								}
								WebVideoCollection collection = webVideo.getVideoInfo().getNavById(webVideoItem.collectionId);
								String collectionTitle = null;
								if (collection != null) {
									collectionTitle = collection.getTitle();
									// An empty collection title is normalised to null before it is
									// attached to the item.
									if (Utility.stringIsEmpty(collectionTitle))
										collectionTitle = null;
									webVideo.getVideoInfo().setCurrentNavById(webVideoItem.collectionId);
								}
								webVideo.getVideoInfo().setCurrentItem(webVideoItem);
								PlaybackLauncher.pendingRoot = transferData.isRoot;
								playWebVideoItem(context, webVideoItem.setVideoTitle(webVideo.name).setCollectionTitle(collectionTitle),transferData.requestId);
							}
						}
					}, 0);
				}
			}
			break;
		// For WebVideo, value is a nav id. The SEARCH id opens search, except in VR mode, where
		// nothing opens.
		case WebVideo: {
				int navId = Utility.parseInt(transferData.value);
				String title = (String)transferData.getValue("nav");
				if (navId == Category.SEARCH){
					if (!AppSettings.isVrMode()){
						if (activity != null) {
							Object searchType = transferData.getValue("searchType");
							// -1 is passed when no "searchType" extra is present.
							int type1 = -1;
							if (searchType != null){
								type1 = Utility.parseInt(searchType);
							}
							newScene = new SearchScene(activity, transferData.isRoot, type1);
					        SceneManager.instance.openSceneAsync(newScene, transferData.title == null ? "" : transferData.title, 0);
						} else {
							intent = new Intent(context, SearchActivity.class);
				        	AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
						}
					}
				}else{
					if (activity != null) {
						newScene = new WebVideoListScene(activity, navId, title, transferData.arg, transferData.isRoot);
				        SceneManager.instance.openSceneAsync(newScene, title, 0);
					} else {
						// Outside the Cocos2d root, positive nav ids open the web video list, and
						// zero or negative ids open the local record list.
						if (navId > 0)
							intent = new Intent(context, WebVideoListActivity.class);
						else
							intent = new Intent(context, LocalRecordVideoListActivity.class);
						intent.putExtra("categoryId", navId);
						intent.putExtra("categoryTitle",
								transferData.title == null ? "" : transferData.title);
			        	AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
					}
				}
			}
			break;
		case Live: {
				// value is a category id here, and the first channel of that category is played.
				int cid = Utility.parseInt(transferData.value);
				LiveChannel channel = LiveChannelManager.getInstance().getFirstChannel(cid);
				if (channel != null){
					// A channel whose cid is LIVELOCAL but which is not in the LIVELOCAL category
					// has its category reset before it is used.
					if (channel.cid == Category.LIVELOCAL){
						if (!channel.isInCateogry(Category.LIVELOCAL)){
							channel.resetCategory();
						}
					}
				}
				// A random UUID stands in as the session id when no channel exists, so the
				// WillPlay event is always reported. With no channel it is paired with the
				// Quit_WillPlay_Live_NoChannel event below.
				String sessionId = (channel == null)?UUID.randomUUID().toString():channel.getSessionId();		
				StatReporter.onSessionEvent(sessionId, SessionEvent.WillPlay, SessionEventType.Play_Live,channel, null);
				if (channel != null) {
					PlaybackLauncher.pendingRoot = transferData.isRoot;
					// With no usable player (none, released, or holding a vod playlist), playback
					// starts through the broadcast. Otherwise PlayerActivity is brought up and the
					// existing player's playlist is replaced with the channel's.
					if (PlayerManager.getInstance() == null || PlayerManager.getInstance().isReleased()
							|| PlayerManager.getInstance().isVodPlayList()) {
						ObserverManager.getInstance().notify("notify_playactivity_begin", cid, LiveChannelManager.getInstance().getPlayList(channel));
					} else {
						intent = new Intent(context, PlayerActivity.class);
						AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
						PlayerManager.getInstance().setPlayList(LiveChannelManager.getInstance().getPlayList(channel));
					}
				} else {
					StatReporter.onSessionEvent(sessionId, SessionEvent.Quit_WillPlay_Live_NoChannel, SessionEventType.Play_Live, channel, null);
				}
			}
			break;
		case User: {	
				int uCate = Utility.parseInt(transferData.value);
				if (uCate == Category.MYFAV || uCate == Category.WEBVIDEORECENT) {
					if (activity != null) {						
						// An empty title is filled from string resources and written back into
						// transferData.title.
						if (Utility.stringIsEmpty(transferData.title)){
							transferData.title = uCate == Category.WEBVIDEORECENT?context.getString(R.string.localrecordvideolist_recently_title):
								context.getString(R.string.localrecordvideolist_myfavoite_title);
						}
						newScene = new LocalRecordVideoListScene(activity, uCate, transferData.isRoot);
				        // Unlike the other branches, this passes the user category as the third
				        // argument of openSceneAsync.
				        SceneManager.instance.openSceneAsync(newScene, transferData.title == null ? "":transferData.title, uCate);
					} else {
						intent = new Intent(context, LocalRecordVideoListActivity.class);
						intent.putExtra("categoryId", uCate);
						intent.putExtra("categoryTitle", transferData.title == null ? "" : transferData.title);
			        	AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
					}
				}else if (uCate == Category.LOCALAPP){
					// The data plugin may supply an app, as either a String or a Map. A valid item
					// is launched on the UI thread; a missing, unknown or invalid answer falls
					// back to LocalAppActivity.
					IDataPlugin idp = PluginFactory.single().getDataPlugin();
					boolean doRun = false;
					if (idp != null){
						Object data = idp.getData(DataPluginHelper.TYPE_DATA_MYAPP, null);
						if (data != null){
							AppItem item = null;
							if (data instanceof String){
								item = new AppItem((String)data);
							}
							else if (data instanceof Map<?, ?>){
								item = new AppItem((Map<String, Object>)data);
							}
							if (item != null && item.isValid()){
								doRun = true;
								final AppItem fitem=item;
								Utility.runInUIThread(new Runnable(){
									@Override
									public void run() {												
										ApkStore.handleAppClick(context, fitem);
									}
								});
							}
						}
					}
					if (!doRun){
						intent = new Intent(context, LocalAppActivity.class);
						AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
					}
				}
			}
			break;
		case Setting: {
				int settingType = Utility.parseInt(transferData.value);
				// The setting category picks the screen. SETTINGS and LIVESETTINGS share
				// SettingActivity and differ only in the "index" extra, 0 or 1.
				if (settingType == Category.FAULTDIAGNOSIS){
					intent = new Intent(context, NetworkTestActivity.class);
		        	AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
				} else if (settingType == Category.SETTINGS) {
					intent = new Intent(context, SettingActivity.class);
					intent.putExtra("title", transferData.title == null ? "" : transferData.title);
					intent.putExtra("index", 0);			
		        	AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);

				} else if (settingType == Category.LIVESETTINGS) {
					intent = new Intent(context, SettingActivity.class);
					intent.putExtra("title", transferData.title == null ? "" : transferData.title);
					intent.putExtra("index", 1);				
		        	AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);

				} else if (settingType == Category.CUSTOMCHANNEL){
					// Account binding opens only when a real network check passes; otherwise a
					// network error is shown and nothing opens.
					if (!Utility.checkRealNetwork()){
						AppHelper.showNetworkError();
					}else{
						intent = new Intent(context, AccountBindAcitvity.class);
						AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
					}
				}
			}
			break;
		case LiveChannel: {
				// value is looked up as a channel id string, with the default channel as the
				// fallback. The no-channel event fires only when there is no default channel
				// either.
				LiveChannel channel = LiveChannelManager.getInstance().getLiveChannel(String.valueOf(transferData.value));
				if (channel == null)
					channel = LiveChannelManager.getInstance().getDefaultChannel();
				
					String sessionId = (channel == null)?UUID.randomUUID().toString():channel.getSessionId();		
					StatReporter.onSessionEvent(sessionId, SessionEvent.WillPlay, SessionEventType.Play_Live,channel, null);
					if (channel != null) {
						PlaybackLauncher.pendingRoot = transferData.isRoot;
						if (PlayerManager.getInstance() == null || PlayerManager.getInstance().isReleased()
								|| PlayerManager.getInstance().isVodPlayList()) {
							// Unlike the Live branch, the raw transfer value is broadcast as the
							// first argument, not a parsed category id.
							ObserverManager.getInstance().notify("notify_playactivity_begin", transferData.value,
									LiveChannelManager.getInstance().getPlayList(channel));
						} else {
							intent = new Intent(context, PlayerActivity.class);
							AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
							PlayerManager.getInstance().setPlayList(LiveChannelManager.getInstance().getPlayList(channel));
						}
						
					} else {
						StatReporter.onSessionEvent(sessionId, SessionEvent.Quit_WillPlay_Live_NoChannel, SessionEventType.Play_Live, channel, null);
					}
				
				
			}
			break;
		case Star: {
				// The star id is parsed from value, and the star info scene or activity opens just
				// as other scene-or-activity branches do.
				int starId = Utility.parseInt(transferData.value);
				if (activity != null) {
					newScene = new StarInfoScene(activity, starId, transferData.arg, transferData.isRoot);
					SceneManager.instance.openSceneAsync(newScene, null, 0);
				} else {
					intent = new Intent(context, StarInfoActivity.class);
					intent.putExtra("starId", starId);
		        	AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
				}
			}
			break;
		case MediaUrl:
			// A single source is fetched by id. Only a UrlParserItem result opens the parser;
			// errors and other results do nothing.
			int id = Utility.parseInt(transferData.value);
			WebDataApi.requestMediaUrl(AppSettings.buildSingleSourceUrl(id), new AsyncRequest() {
				@Override
				public void RequestError(Object data, int error, String errString) {}
		
				@Override
				public void RequestComplete(Object data, Object result) {
					if (result == null || result instanceof UrlParserItem == false) return;
					UrlParserItem fitem = (UrlParserItem)result;
					Intent i = new Intent(context, WebVideoUrlParserActivity.class);
					i.putExtra("mediaUrl", 1);
					WebVideoItem videoItem = new WebVideoItem();
					videoItem.videoTitle = transferData.title == null? "" : transferData.title;
					// The parser activity's input travels through static pending fields set before
					// the Intent starts, here an item carrying only the title plus the fetched
					// source.
					WebVideoUrlParserActivity.pendingVideoItem = videoItem;
					WebVideoUrlParserActivity.pendingParseSource = fitem;
		        	AppHelper.startActivityWithRequestId(context, i,transferData.requestId);
				}
			}, 0);
			break;
		case PageUrl: {
				intent = new Intent(context, WebVideoUrlParserActivity.class);
				intent.putExtra("pageUrl", 1);
				WebVideoItem videoItem = new WebVideoItem();
				videoItem.videoTitle = transferData.title == null? "" : transferData.title;
				WebVideoUrlParserActivity.pendingVideoItem = videoItem;
				
				// The player and stereo extras are passed only when playerType parses to a
				// positive number.
				int playerType = Utility.parseInt(transferData.getValue("playerType"));
				if (playerType > 0){
					intent.putExtra("playerType", Utility.parseInt(transferData.getValue("playerType")));
					intent.putExtra("stereoType", Utility.parseInt(transferData.getValue("stereoType")));
				}
				
				// The transfer value itself, of whatever type, becomes the parse source.
				WebVideoUrlParserActivity.pendingParseSource = transferData.value;
	        	AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
			}
		break;
		case VideoUrl: {
				String url = null;
				// Only a non-empty String value plays; anything else is ignored.
				if (transferData.value instanceof String) {
					url = (String) transferData.value;
				}
				if (!Utility.stringIsEmpty(url)) {
					PlaybackLauncher.pendingRoot = transferData.isRoot;
					// Builds a one-source PlayItem in which the original and playable URLs are the
					// same, selects source 0, and hands it to the broadcast.
					PlayItem item = new PlayItem();
					item.title = transferData.title;
					PlaySource source = new PlaySource();
					source.title = transferData.title;
					source.originalUrl = url;
					source.url = url;
					item.addSource(source);
					item.setSourceIndex(0);
					ObserverManager.getInstance().notify("notify_playactivity_begin", null, item);
				}
			}
			break;
		case LiveUrl: {
				String url = null;
				if (transferData.value instanceof String) {
					url = (String) transferData.value;
				}
				if (!Utility.stringIsEmpty(url)) {
					PlaybackLauncher.pendingRoot = transferData.isRoot;
					// An ad hoc channel with an empty channel id wraps the URL.
					LiveChannel channel = new LiveChannel();
					channel.channelId = "";
					channel.title = transferData.title;
					channel.videoPath = url;
					// The running player is reused only when it exists, is not released, holds no
					// vod playlist and is already on a live channel. In that case its playlist
					// becomes a one-item list positioned at 0; otherwise playback starts through
					// the broadcast.
					if (PlayerManager.getInstance() == null || PlayerManager.getInstance().isReleased()
							|| PlayerManager.getInstance().isVodPlayList() 
							|| !(PlayerManager.getInstance().getCurrentItem() instanceof LiveChannel)) {
						ObserverManager.getInstance().notify("notify_playactivity_begin", null, channel);
					} else {
						PlayList playList = new PlayList();
						playList.add(channel);
						playList.setCurrentPos(0);
						PlayerManager.getInstance().setPlayList(playList);
					}
					
				}
			}
			break;
		case App:{
			// An AppItem in value is used as is; otherwise one is built from the transfer.
			final AppItem item = (transferData.value != null && transferData.value instanceof AppItem)?
					(AppItem)transferData.value:new AppItem(transferData);
			Utility.runInUIThread(new Runnable(){
				@Override
				public void run() {
					// Push-style apps are only pre-downloaded, and every other style goes through
					// the normal click handling.
					if (item.style == AppItem.STYLE_PUSH){
						ArrayList<AppItem> items = new ArrayList<AppItem>();
						items.add(item);
						ApkStore.preDownload(items);
					}else{
						ApkStore.handleAppClick(context, item);
					}
				}
			});
			break;
			}
            
		case VodPlayList:
			// Only handled on the Cocos2d root; any other context opens nothing.
			int playlistId = Utility.parseInt(transferData.value);
			String title = (String)transferData.getValue("nav");
			if (activity != null){
				newScene = new VodPlayListScene(activity, playlistId, transferData.arg, transferData.isRoot);
                SceneManager.instance.openSceneAsync(newScene, title, 0);
			}
			break;
			
		case Activity:
		{
			try{
				// The target class, extras, data URI and MIME type are read first from the arg
				// query string. If that yields no activity name, all four are taken from the
				// transfer values instead.
				Map<String, String> args = null;
				try {
					args = QueryStringParser.parse(transferData.arg, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String activityName = null;
				String extras = null;
				String intentData = null;
				String intentDataType = null;
				if (args != null){
					activityName = args.get("activity");
					extras = args.get("extras");
					intentData = args.get("intentdata");
					intentDataType = args.get("intentdatatype");
				}
				if (Utility.stringIsEmpty(activityName)){
					Object actObj = transferData.getValue("activity");
					Object extrasObj = transferData.getValue("extras");
					Object dataObj = transferData.getValue("intentdata");
					Object typeObj = transferData.getValue("intentdatatype");
					if (actObj != null) activityName = String.valueOf(actObj);
					if (extrasObj != null) extras = String.valueOf(extrasObj);
					if (dataObj != null) intentData = String.valueOf(dataObj);
					if (typeObj != null) intentDataType = String.valueOf(typeObj);
				}				
				Uri intentDataUri = null;
				if (!Utility.stringIsEmpty(intentData)){
					intentDataUri = Uri.parse(intentData);
				}
				
				if (!Utility.stringIsEmpty(activityName)){
					// A class name that cannot be loaded throws here and is caught below, so
					// nothing starts.
					intent = new Intent(context, Class.forName(activityName));
					if (!Utility.stringIsEmpty(extras)){
						// Extras are added only when AppItem.parseBundle returns a non-empty
						// Bundle.
						Bundle bundle = AppItem.parseBundle(extras);
						if (bundle != null && !bundle.isEmpty()){
							intent.putExtras(bundle);
						}
					}
					String dataType = null;
					if (!Utility.stringIsEmpty(intentDataType)){
						dataType = intentDataType;
					}
					// Data and type are set together only when a data URI exists; the type may be
					// null.
					if (intentDataUri != null){
						intent.setDataAndType(intentDataUri, dataType);
					}
				}
				
				if (intent != null){
					AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
				}
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
		break;
		case VodPlayListInfo:
			// Mirrors the playlist branch of Topic, but the id is not checked for being positive
			// before it is used.
			int playListId = resolvePlaylistId(transferData);
			if (AppSettings.isVrMode()){
				newScene = new VrPlayerScene(activity, playListId,1);
				SceneManager.instance.openSceneAsync(newScene, null, 0);
			}else{
				int flipTopicType = Utility.parseInt(transferData.getValue("mode"),0);
				if (flipTopicType == 1){
					PlaybackLauncher.getInstance().startPlaylist(context, playListId, transferData.isRoot);
				}else{
					intent = new Intent(context,FlipTopicActivity.class);
					intent.putExtra("playlistId", playListId);
					if (transferData.isRoot)
						intent.putExtra("isRoot", 1);
					BaseScene curScene = SceneManager.instance.getRunningScene();
					if (curScene != null && curScene instanceof SearchScene){
						intent.putExtra("fromSearch", true); 
		            }
					intent.putExtra("from", Utility.checkNullString(from));
					intent.putExtra("fromvalue", fromValue == null ? "" : String.valueOf(fromValue));
					AppHelper.startActivityWithRequestId(context, intent,transferData.requestId);
				}
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Builds, without opening, the scene openTransfer would open for Topic, VodPlayList, WebVideo,
	 * WebVideoInfo, User and Star. It returns null for any other context than the Cocos2d root,
	 * for out-of-range or other types, and where openTransfer would use an Activity.
	 */
	public static BaseScene createScene(final Context context, final TransferData transferData) {
		if (context == null || transferData == null) {
			return null;
		}
        if (transferData.type < 0 || transferData.type >= TileData.TileDataType.values().length) {
            return null;
        }
        BaseScene newScene = null;
        Cocos2dRootActivity activity = null;
        if (context instanceof Cocos2dRootActivity)
            activity = (Cocos2dRootActivity) context;
        TileData.TileDataType type = TileData.TileDataType.values()[transferData.type];
        switch (type){
		case Topic:
		{
			int topicId = Utility.parseInt(transferData.value);
			if (topicId == Category.ALLTOPIC || topicId == Category.ALLVODPLAYLIST) {
				if (activity != null) {
					newScene = new TopicListScene(activity, topicId, transferData.arg, transferData.isRoot);
				}
			} else {
				// Topics that resolve to a playlist get no scene, because openTransfer plays them
				// instead.
				if (activity != null && resolvePlaylistId(transferData) <= 0) {
					newScene = new TopicContentListScene(activity, topicId, transferData.arg, transferData.isRoot);
				}
			}
		}
		
			break;
			
		case VodPlayList:
		{
			int playlistId = Utility.parseInt(transferData.value);
			if (activity != null){
				newScene = new VodPlayListScene(activity, playlistId, transferData.arg, transferData.isRoot);
			}
		}
			break;
			
		case WebVideo:
		{
			int navId = Utility.parseInt(transferData.value);
			if (navId == Category.SEARCH){
				if (!AppSettings.isVrMode()){
					if (activity != null) {
						Object searchType = transferData.getValue("searchType");
						int type1 = -1;
						if (searchType != null){
							type1 = Utility.parseInt(searchType);
						}
						newScene = new SearchScene(activity, transferData.isRoot, type1);
					}
				}
			}else{
				if (activity != null) {
					newScene = new WebVideoListScene(activity, navId, transferData.arg, transferData.isRoot);
				}
			}
		}
			break;
			
		case WebVideoInfo:
		{
			int videoId;
			if (transferData.value != null && transferData.value instanceof WebVideo) {
				// Like openTransfer, this updates the shared WebVideoContext as a side effect even
				// when no scene is returned.
				WebVideoContext.shareInstance.setCurrentWebVideo((WebVideo)transferData.value);
				videoId = ((WebVideo) transferData.value).id;
			} else {
				WebVideoContext.shareInstance.setCurrentWebVideo(null);
				videoId = Utility.parseInt(transferData.value);
			}
			
			BaseScene curScene = SceneManager.instance.getRunningScene();
            if (curScene != null && curScene instanceof SearchScene) {
            	WebVideoContext.shareInstance.setVideoIdFromSearch(videoId);
            }
            
            // A scene is created only when the video info feature is disabled. In openTransfer
            // this feature check, rather than a running info scene, also decides between scene and
            // Activity.
            if (activity != null && !AppSettings.isVideoInfoEnabled()) {
				newScene = new WebVideoInfoScene(activity, videoId, transferData.arg, transferData.isRoot);
            }
		}
			break;
		case User: {
			int uCate = Utility.parseInt(transferData.value);
			// Only the favourite and recent categories have a scene; other user categories return
			// null.
			if (uCate == Category.MYFAV || uCate == Category.WEBVIDEORECENT) {
				if (activity != null) {
					newScene = new LocalRecordVideoListScene(activity, uCate, transferData.isRoot);
				}
			}
			break;
		}
		case Star:
			{
				int starId = Utility.parseInt(transferData.value);
				// A Star transfer gets a scene on the Cocos2d root and null otherwise.
				if (activity != null) {
					newScene = new StarInfoScene(activity, starId, transferData.arg, transferData.isRoot);
				}
			}
		break;
		default:
			break;
        }
        
        return newScene;
	}
	/**
	 * Starts one web video episode. With no usable player, it uses a VR scene on the Cocos2d root
	 * in VR mode and the URL parser activity otherwise; with an active player, it reuses that
	 * player.
	 */
	private static void playWebVideoItem(final Context context, WebVideoItem webVideoItem, int requestId) {
		if (context == null || webVideoItem == null)
			return;

		if (PlayerManager.getInstance() == null || PlayerManager.getInstance().isReleased()
				|| PlayerManager.getInstance().isVodPlayList()) {
			if (AppSettings.isVrMode() && context != null && context instanceof Cocos2dRootActivity){
				PlayList list = new PlayList();
				
				WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
				WebVideoInfo webVideoInfo = null;
				WebVideoItemCollection currentCollection = null;
				// The collection's episode list is reused only when the shared current video is
				// the one this item belongs to.
				if (webVideo != null && webVideo.id == webVideoItem.videoId){
					webVideoInfo = webVideo.getVideoInfo();
					if (webVideoInfo != null){
						currentCollection = webVideoInfo.getWebVideoItemCollection(webVideoItem.collectionId);
					}
				}
				
				WebVideoPlayItem selectedItem = null;
				
				boolean needRequestEpisodeList = true;
				if (currentCollection != null && currentCollection.getItems() != null && currentCollection.getItems().size() > 0){
					needRequestEpisodeList = false;
					ArrayList<WebVideoItem> items = currentCollection.getItems();
					// Each stored episode is stamped with the requested video and collection ids
					// and titles, which changes the shared collection's items in place.
					for (WebVideoItem item: items){
						item.videoId = webVideoItem.videoId;
						item.collectionId = webVideoItem.collectionId;
						item.videoTitle = webVideoItem.title;
						item.collectionTitle = webVideoItem.collectionTitle;
					}
					// Order 0 adds episodes from last to first; for example, stored [a, b, c]
					// becomes list [c, b, a]. Any other order keeps the stored order and skips
					// nulls. If several episodes share the requested number, the last one added is
					// selected.
					if (currentCollection.getOrder() == 0){
						for (int i = items.size() - 1; i >= 0; i--){
							WebVideoItem mItem = items.get(i);
							WebVideoPlayItem playItem = new WebVideoPlayItem(mItem);
							list.add(playItem);
							if (mItem.number == webVideoItem.number){
								selectedItem = playItem;
							}
						}
					}else{
						for (WebVideoItem mItem: items){
							if (mItem != null){
								WebVideoPlayItem playItem = new WebVideoPlayItem(mItem);
								list.add(playItem);
								if (mItem.number == webVideoItem.number){
									selectedItem = playItem;
								}
							}
						}
					}
				}
				
				// With no collection or no matching number, the requested item itself is put first
				// in the list.
				if (selectedItem == null){
					selectedItem = new WebVideoPlayItem(webVideoItem);
					list.add(0, selectedItem);
				}
				// A saved play history supplies the resume position and duration for the selected
				// item.
				WebPlayHistory playHistory= WebPlayHistory.getHistory(webVideoItem.videoId, webVideoItem.collectionId, webVideoItem.episodeId);
				if (playHistory != null){
					selectedItem.position=playHistory.position;
					selectedItem.duration=playHistory.duration;
				}
				
				// Tells playback to fetch the episode list only when none was available locally.
				selectedItem.needRequestEpisodeList = needRequestEpisodeList;				
				// The start position is wherever the selected item landed, for example 2 for c in
				// [a, b, c].
				list.setStartPos(list.indexOf(selectedItem));
				
				VrPlayerScene newScene = new VrPlayerScene((Cocos2dRootActivity)context, list);
		        SceneManager.instance.openSceneAsync(newScene, null, 0);
				
			}else if (context != null && webVideoItem != null) {
				Intent intent = new Intent(context, WebVideoUrlParserActivity.class);
				WebVideoUrlParserActivity.pendingVideoItem = webVideoItem;
	        	AppHelper.startActivityWithRequestId(context, intent,requestId);
			}
		} else {
			// The player activity is started first, and the playlist change below is then applied
			// to the existing PlayerManager.
			AppHelper.startActivityWithRequestId(context, new Intent(context, PlayerActivity.class),requestId);
			
			WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
            PlayItem item = PlayerManager.getInstance().getCurrentItem();
            // Within the same video, while a web episode is playing, the player jumps to the
            // episode found by episode id; an id not in the list (-1) leaves playback unchanged.
            // Any other case replaces the playlist with this single item.
            if (webVideo != null && webVideo.id == webVideoItem.videoId
            		&& PlayerManager.getInstance().getPlayList() != null
            		&& item != null && item instanceof WebVideoPlayItem) {
            	PlayList playList = (PlayList) PlayerManager.getInstance().getPlayList();
            	int pos = playList.getPosByEid(webVideoItem.episodeId);
            	if (pos != -1)
            		PlayerManager.getInstance().playEpisode(pos);
            } else {
            	WebVideoPlayItem playItem = new WebVideoPlayItem(webVideoItem);
                PlayList list = new PlayList();
                list.add(0, playItem);
    			PlayerManager.getInstance().setPlayList(list);
            }
		}
	}
	/**
	 * Returns true whenever item, data and context are all present, even if no type below matches,
	 * and false otherwise. Most item types are turned into a TransferData carrying the original
	 * JSON and sent back through openTransfer.
	 */
	public static boolean dispatchTopicItem(final Context context, TopicItem topicItem, String from, Object fromValue){
		if (topicItem != null && topicItem.data != null && context != null) {
			AppLogger.sendAdLog(topicItem.log_click);
        	// handleDataCall gets the first chance to handle the original JSON; when it does,
        	// nothing else runs.
        	if (AppHelper.handleDataCall(2, topicItem.originalJson))
        		return true;
            // A parsed play item is reported as a WillPlay session event and then broadcast
            // straight to playback.
            if (topicItem.topicItemType == TopicItem.TopicItemType.TOPICPLAYITEM.ordinal() && topicItem.data instanceof ParsePlayItem) {
            	ParsePlayItem item = (ParsePlayItem)topicItem.data;
            	StatReporter.onSessionEvent(item.getSessionId(), SessionEvent.WillPlay, SessionEventType.Play_Other, item, null);
            	ObserverManager.getInstance().notify("notify_playactivity_begin", null, item);
            } else if (topicItem.topicItemType == TopicItem.TopicItemType.TOPICWEBVIDEOITEM.ordinal() && topicItem.data instanceof WebVideoItem) {
            	WebVideoItem item = (WebVideoItem)topicItem.data;
            	TransferData videoItemTransferData = new TransferData(TileData.TileDataType.Episode.ordinal(), item);
            	videoItemTransferData.setOriginalJson(topicItem.originalJson);
            	openTransfer(context, videoItemTransferData, from, fromValue);
            } else if (topicItem.topicItemType == TopicItem.TopicItemType.TOPICWEBVIDEO.ordinal() && topicItem.data instanceof Integer) {
            	TransferData videoItemTransferData = new TransferData(TileData.TileDataType.WebVideoInfo.ordinal(), topicItem.data);
            	videoItemTransferData.setOriginalJson(topicItem.originalJson);
            	openTransfer(context, videoItemTransferData, from, fromValue);
            } else if (topicItem.topicItemType == TopicItem.TopicItemType.TOPICSTAR.ordinal() && topicItem.data instanceof Integer) {
            	TransferData starItemTransferData = new TransferData(TileData.TileDataType.Star.ordinal(), topicItem.data);
            	starItemTransferData.setOriginalJson(topicItem.originalJson);
            	openTransfer(context, starItemTransferData, from, fromValue);
            } else if (topicItem.topicItemType == TopicItem.TopicItemType.TOPICLIVECHANNEL.ordinal() && topicItem.data instanceof String) {
                // The topic item's own id, not the channel id, is broadcast as the first argument;
                // the channel session handling matches the Live branch.
                LiveChannel liveChannel = LiveChannelManager.getInstance().getLiveChannel(String.valueOf(topicItem.data));
                String sessionId = (liveChannel == null)?UUID.randomUUID().toString():liveChannel.getSessionId();		
				StatReporter.onSessionEvent(sessionId, SessionEvent.WillPlay, SessionEventType.Play_Live,liveChannel, null);
                if (liveChannel != null) {
                	ObserverManager.getInstance().notify("notify_playactivity_begin", topicItem.id, LiveChannelManager.getInstance().getPlayList(liveChannel));
                } else {
                	StatReporter.onSessionEvent(sessionId, SessionEvent.Quit_WillPlay_Live_NoChannel, SessionEventType.Play_Live, liveChannel, null);
                }
            } else if (topicItem.topicItemType == TopicItem.TopicItemType.TOPIC.ordinal() && topicItem.data instanceof Integer) {
            	TransferData topicTransferData = new TransferData(TileData.TileDataType.Topic.ordinal(), topicItem.data);
            	topicTransferData.setOriginalJson(topicItem.originalJson);
            	openTransfer(context, topicTransferData, from, fromValue);
            } else if (topicItem.topicItemType == TopicItem.TopicItemType.MARKET.ordinal() && topicItem.data instanceof AppItem) {
            	final AppItem item = (AppItem)topicItem.data;
				// Market items are switched to the simple style before click handling, changing
				// the shared item.
				item.style = AppItem.STYLE_SIMPLE;
				Utility.runInUIThread(new Runnable(){
					@Override
					public void run() {
						ApkStore.handleAppClick(context, item);
					}
				});
			} else if (topicItem.topicItemType == TopicItem.TopicItemType.TRANSFERDATA.ordinal() && topicItem.data instanceof TransferData) {
				// An embedded TransferData is passed on as is, without copying the topic item's
				// JSON onto it.
				TransferData topicTransferData = (TransferData)topicItem.data;
				openTransfer(context, topicTransferData, from, fromValue);
            }
			return true;
		}
		return false;
	}
}
