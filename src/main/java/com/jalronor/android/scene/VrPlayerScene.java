/*
 * Plays a play list in a scene through the activity's native overlay player. It picks a play item
 * and resolves its sources, either by fetching live channel sources or by running URL parsers. It
 * then marks the chosen source with player and stereo type 3 and hands its URL, with its HTTP
 * headers, to the player. The work crosses threads: switchPlayItem is mostly entered on the GL
 * thread, history and statistics writes run on new background threads, and the player is replaced
 * on the activity's MainHandler. Shared fields link these steps: currentItem, playListProvider,
 * parseStates, and the last site name and definition. Asynchronous results are compared against
 * currentItem so late answers for an older item do nothing. An item that cannot play makes the
 * scene advance with playNext, and the scene closes when playNext finds nothing, while
 * ObserverManager notifications refresh live sources, merge episode lists, parse URLs for a plugin
 * and set brightness.
 */
package com.jalronor.android.scene;

import android.app.Activity;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.belnovio.android.model.LockHashMap;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.IUIPluginCallback;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.AppHelper;
import com.jalronor.android.StatReporter;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.CIBNLiveChannel;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.LiveChannelSourceCallback;
import com.jalronor.android.model.LiveChannelSourceInfo;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.model.WebVideoUrlParserManager;
import com.jalronor.android.view.player.PlayerEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class VrPlayerScene extends BaseScene implements MRObserver {
  /**
   * Source of items for playNext and for the history and statistics branches; it may be replaced
   * from a background thread when the live channel list changes.
   */
  PlayListProvider playListProvider = null;
  /**
   * Item now playing or being resolved; callbacks compare against it so that results for an item
   * the user has left are ignored.
   */
  PlayItem currentItem = null;
  /**
   * Set only after the native player accepts a source in replacePlayer, and cleared by every
   * stopPlayback.
   */
  private PlaySource currentSource = null;
  /**
   * Item chosen by the play list at construction or load; onEnter starts it when nothing is
   * current.
   */
  PlayItem startItem = null;
  /**
   * Site name and definition of the outgoing item's WebVideoSource, captured in switchPlayItem
   * before currentItem changes; they steer which source the next item prefers, and -1 or null
   * means no preference yet.
   */
  String lastSiteName = null;
  int lastVideoDefinition = -1;
  String pendingSource = null;
  int pendingResolution = -1;
  private Handler mainHandler = null;
  /**
   * Per-item flag that becomes true once a URL parse for that item has failed or completed;
   * switchPlayItem skips starting a new parse when it reads true.
   */
  LockHashMap<PlayItem, Boolean> parseStates = new LockHashMap<PlayItem, Boolean>();
  private boolean unusedFlagW = false;
  private boolean unusedFlagX = false;
  /**
   * True only after the native player accepted a URL, so stopPlayback never stops a player this
   * scene did not start.
   */
  private boolean playStarted = false;
  /**
   * Brightness notifications take effect only while this is non-null and reports brightness
   * support.
   */
  private PlayerEventListener brightnessView = null;
  /**
   * Random identifier created once per scene instance.
   */
  private String sessionUuid = null;
  /**
   * Index into the play list used by onEnter when the scene was built with type 1; it stays -1
   * otherwise.
   */
  private int startIndex = -1;
  /**
   * When true, the next onResume closes the scene.
   */
  boolean pendingRefresh = false;
  /**
   * Counts how many items were reported unplayable during this scene.
   */
  int invalidPlayCount = 0;

  /**
   * Called from the URL parser's success callback, which can come before or after the item has
   * stopped being current. It stores the parse result in the source, labels it and attaches it to
   * the item. It switches playback only when the item still has no URL and the source matches the
   * preferred site and definition.
   */
  private void handleParserSuccess(final WebVideoPlayItem item, WebVideoSource source, IParseResult result) {
    if (item != null && source != null && result != null) {
      source.setData(result);
      // The title appends a localized definition label, taken from the videodefinition string
      // array at the index VideoDefinition.merge gives for the parse resolution ordinal.
      source.title = source.getSiteName() + activity.getResources().getStringArray(R.array.videodefinition)[VideoDefinition.merge(source.getParseResolution().ordinal())];
      item.addSource(source);
      // Context keys describe the play for later reporting: stream type vod plus the video,
      // collection, episode, source and site identifiers.
      source.putContextInfo("st", "vod");
      source.putContextInfo("vid", item.getWebVideoId());
      source.putContextInfo("cid", item.getCollectionId());
      source.putContextInfo("eid", item.getEpisodeId());
      source.putContextInfo("mid", source.getId());
      source.putContextInfo("site", source.getSiteName());
      Utility.LogD("urlParserLog", "handleParserSuccessHandle source.url = " + source.url + "source.title" + source.title);
      if (Utility.DEBUG) {
        ObserverManager.getInstance().notify("notify_playerlog", null, "urlParserhandleParserSuccessHandle source.url=" + source.url + " source.title=" + source.title);
      }
      // 只在尚无播放地址且与上次站点和清晰度一致时使用该源
      if (Utility.stringIsEmpty(item.videoPath) && source.isSameSourceType(lastSiteName, lastVideoDefinition)) {
        // The resolution ordinal is passed along so the item records which definition the chosen
        // URL has.
        item.setSourceUrl(source.url, source.getParseResolution().ordinal());
        // Only the item on screen may drive the player; a parse that finishes after the user has
        // moved on only fills in that item's sources.
        if (currentItem == item) {
          Utility.runInUIThread(new Runnable() {
            @Override
            public final void run() {
              applyStereoSource();
            }
          });
        }
      }
    }
  }

  /**
   * Play list loading can finish on any thread, so the list is installed and its start item played
   * on the GL thread. Nothing runs if the activity is already gone.
   */
  private void onPlayListLoaded(final WebVideoPlayList list) {
    if (!isActivityGone() && activity != null) {
      activity.runOnGLThread(new Runnable() {
        @Override
        public final void run() {
          // The provider is replaced even when the list is null, and in that case nothing plays.
          playListProvider = list;
          if (list != null) {
            startItem = list.getStartItem();
            switchPlayItem(startItem, true);
          }
        }
      });
    }
  }

  /**
   * Reached when the native player refuses a URL, when no source can be found for a live channel,
   * or when parsing ends without a URL. It reports a live quit event, then tries the next item and
   * closes the scene if there is none.
   */
  private void onCurrentPlayItemInvalid() {
    Utility.LogD("Trace", "PlayerScene onCurrentPlayItemInvalid");
    if (Utility.DEBUG) {
      ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerScene onCurrentPlayItemInvalid");
    }
    // Only live items send the no-source quit event; other item types go straight on to the next
    // item.
    if (currentItem != null && currentItem.isLive()) {
      StatReporter.onSessionEvent(currentItem.getSessionId(),
          SessionEvent.Quit_WillPlay_Live_NoSource,
          SessionEventType.Play_Switch_Live, currentItem, null);
    }
    invalidPlayCount++;
    if (activity != null) {
      activity.runOnGLThread(new Runnable() {
        @Override
        public final void run() {
          // playNext returns false only when no next item exists and the current item is not a
          // live channel, so a live channel without a successor keeps the scene open.
          if (!playNext()) {
            finishScene();
          }
        }
      });
    }
  }

  /**
   * Shorthand for type 0, where item must be a PlayList.
   */
  public VrPlayerScene(Cocos2dRootActivity context, Object item) {
    this(context, item, 0);
  }

  /**
   * The meaning of item depends on type: for 1 it must be an Integer start index, and for any
   * other value it must be a PlayList or null, otherwise the cast throws.
   */
  public VrPlayerScene(Cocos2dRootActivity context, Object item, int type) {
    super(context, "MoliTVUI/vr_player.json", 9, null, false);
    // With an index, the provider stays null here; onEnter only uses the index if a provider has
    // been set by then.
    if (type == 1) {
      this.startIndex = (Integer) item;
    } else {
      this.playListProvider = (PlayList) item;
      if (this.playListProvider != null) {
        this.startItem = this.playListProvider.getStartItem();
      }
    }
    // A fresh identifier is drawn for each scene instance.
    this.sessionUuid = UUID.randomUUID().toString();
    // The six registrations below are the notifications dispatched by notify; the scene receives
    // them from construction on.
    ObserverManager.getInstance().addObserver("notify_playevent", this);
    ObserverManager.getInstance().addObserver("notify_livechannellist_changed", this);
    ObserverManager.getInstance().addObserver("notify_episodelist_changed", this);
    ObserverManager.getInstance().addObserver("notify_onabouttoplaynext_parser", this);
    ObserverManager.getInstance().addObserver("notify_pup_parseurl", this);
    ObserverManager.getInstance().addObserver("notify_player_brightness_changed", this);
  }

  /**
   * Makes sure the current item's chosen source is marked for player type 3 and stereo type 3,
   * then replaces the player on the activity's main handler. Callers on the GL, UI or parser
   * threads can all use it because the player change itself is posted. It does nothing when there
   * is no current item, the source has no URL or the activity is gone.
   */
  final void applyStereoSource() {
    if (currentItem == null) {
      return;
    }
    PlaySource source = currentItem.getCurrentSource();
    currentItem.getPostion();
    final boolean check = source != null && !Utility.stringIsEmpty(source.url);
    if (!check || isActivityGone()) {
      return;
    }
    // The extras are written only when the source does not already report type 3, so calling this
    // again for the same source does not change it.
    if (source.getPlayerType() != 3) {
      source.putExtraInfo("playerType", "3");
      source.putExtraInfo("stereoType", "3");
    }
    // Without a main handler the source stays marked but no player change happens.
    if (this.activity != null && this.activity.MainHandler != null) {
      this.activity.MainHandler.post(new Runnable() {
        @Override
        public final void run() {
          VrPlayerScene.this.replacePlayer();
        }
      });
    }
  }

  /**
   * Hands the current item's current source, with its HTTP headers, to the native player that
   * draws the scene's video, in place of what it played before. A source the native player
   * refuses counts as an unplayable item.
   */
  final void replacePlayer() {
    if (isActivityGone() || currentItem == null) {
      return;
    }
    PlaySource source = currentItem.getCurrentSource();
    if (source == null || Utility.stringIsEmpty(source.url)) {
      return;
    }
    // The previous stream is stopped first so that only one overlay plays at a time.
    stopPlayback();
    // Headers are joined as one string with one line per entry, for example a map with Referer set
    // to x gives the text Referer: x followed by CR LF. A null map gives an empty string.
    String header = "";
    Map<String, String> map = source.getHttpHeader();
    if (map != null) {
      for (Map.Entry<String, String> entry : map.entrySet()) {
        header += String.format("%s: %s\r\n", entry.getKey(), entry.getValue());
      }
    }
    // A negative result means the player refused the URL, so the item is treated as unplayable and
    // playStarted stays as stopPlayback left it.
    if (activity.PlayLiveOverlayWithHeader(source.url, header) < 0) {
      onCurrentPlayItemInvalid();
      return;
    }
    // These fields are updated only after acceptance, so stopPlayback later stops exactly what
    // this call started.
    currentSource = source;
    playStarted = true;
  }

  /**
   * Stops the native player if this scene started it.
   */
  final void stopPlayback() {
    // playStarted is left unchanged here; switchPlayItem clears it right after calling this.
    if (playStarted && activity != null) {
      activity.StopLiveOverlay(0);
    }
    // currentSource is cleared even when no player was stopped, so it never points at a stream
    // that is no longer playing.
    currentSource = null;
  }

  /**
   * Makes item current and starts resolving its sources. A repeat of the current item, or a live
   * channel with the current channel's id, returns at once. Otherwise the old stream is stopped,
   * the outgoing item's session is ended, history and statistics are written, and then each item
   * type goes its own way: live channels fetch sources, parser items start a parse, and other
   * items play at once. resetParseStates is true for a fresh start and false from playNext.
   */
  private void switchPlayItem(PlayItem item, boolean resetParseStates) {
    if (item == null) {
      return;
    }
    // Live channels are compared by channelId so that a channel list refresh that hands over a new
    // object for the same channel does not restart playback.
    if (currentItem != null && (currentItem == item || (item instanceof LiveChannel && currentItem instanceof LiveChannel && ((LiveChannel) currentItem).channelId == ((LiveChannel)item).channelId))) {
      return;
    }
    // The old stream must stop before a new source is chosen, because replacePlayer only runs
    // later and possibly never if resolving fails.
    stopPlayback();
    playStarted = false;
    if (resetParseStates) {
      parseStates.clear();
    }
    // The outgoing item's session ends with a switch event and its session id is reset, so a later
    // replay of that item starts a new session.
    if (currentItem != null) {
      if (currentItem != item) {
        StatReporter.onSessionEvent(currentItem.getSessionId(), SessionEvent.EndPlay, currentItem.isLive() ? SessionEventType.Play_Switch_Live : SessionEventType.Play_Switch_NoParse, currentItem, playListProvider);
        currentItem.resetSessionId();
      }
      ObserverManager.getInstance().notify("notify_player_playlistpos_changed", null, null);
    }
    // Web video play lists write their counters, list record and per-episode history on a new
    // thread so database and network work stays off the calling thread.
    if (item != null && isWebVideoList() && playListProvider != null) {
      final WebVideoPlayList webVideoPlayList = (WebVideoPlayList) playListProvider;

      // The sub-list at the provider's current index identifies which entry of the web video list
      // is being played.
      PlayList playList = webVideoPlayList.getPlayList(webVideoPlayList.getIndex());
      final PlayList finalPlaylist = playList;

      // 同步电影记录开始
      new Thread(new Runnable() {
        @Override
        public final void run() {
          // 记录点播分集开始播放次数
          if (finalPlaylist != null && webVideoPlayList != null) {
            StatReporter.recordCounts("PlayVodPlayListItem", new String[] {"itemId", "playListId"}, new String[] {String.valueOf(finalPlaylist.getId()), String.valueOf(webVideoPlayList.getId())});
          }

          // 插入点播记录表
          if (webVideoPlayList != null) {
            WebVideoPlayList.insert(webVideoPlayList);
          }
          // Web video items record their episode id; any other item records episode 0 with its own
          // position and duration.
          if (item instanceof WebVideoPlayItem) {
            WebVideoPlayItem webVideoPlayItem = (WebVideoPlayItem)item;
            if (finalPlaylist != null) {
              VodPlayListHistory.insertHistory(webVideoPlayList.getId() , finalPlaylist.getId(), webVideoPlayItem.getEpisodeId() , webVideoPlayItem.position, webVideoPlayItem.duration);
            }
          } else {
            if (finalPlaylist != null) {
              VodPlayListHistory.insertHistory(webVideoPlayList.getId() , finalPlaylist.getId(), 0 , item.position, item.duration);
            }
          }
          // The history sent to listeners names the list, the sub-list if any, and the episode of
          // currentItem as read when the thread runs.
          VodPlayListHistory history = new VodPlayListHistory();
          history.id = webVideoPlayList.getId();

          if (finalPlaylist != null) {
            history.itemId = finalPlaylist.getId();
          }
          if (currentItem instanceof WebVideoPlayItem) {
            WebVideoPlayItem currentWebVideoPlayItem = (WebVideoPlayItem)currentItem;
            history.episodeId = currentWebVideoPlayItem.getEpisodeId();
          } else {
            history.episodeId = 0;
          }
          // 通知更新点播播放记录
          ObserverManager.getInstance().notify("notify_fliptopic_playhistory_update", null, history);
        }
      }).start();
      // 记录用户点击电影次数
      StatReporter.recordCounts("PlayVideo", new String[] {"video"}, new String[] {String.valueOf(webVideoPlayList.getId())});
    // 同步电影记录结束
    } else if (item != null && item instanceof LiveChannel) {
      // Live channels get a play list from LiveChannelManager when none was supplied, so playNext
      // has something to step through.
      final LiveChannel liveChannel = (LiveChannel)item;
      if (playListProvider == null) {
        playListProvider = LiveChannelManager.getInstance().getPlayList(liveChannel);
      }
      // Saving the last watched channel runs on its own thread and does not hold up playback.
      new Thread(new Runnable() {
        @Override
        public final void run() {
          // 同步最近观看频道记录开始
          LiveChannelManager.getInstance().saveLastLiveChannel(liveChannel);
          // 同步最近观看频道记录结束
        }
      }).start();
      // 记录用户点击频道次数
      StatReporter.recordCounts("PlayLive", new String[] {"channel"}, new String[] {String.valueOf(liveChannel.channelId)});
    } else if (item != null && item instanceof WebVideoPlayItem && ((WebVideoPlayItem)item).getWebVideoId() > 0) {
      // Items with a positive web video id make sure the video's details and episode list exist
      // locally, then save play history on a new thread.
      WebVideoPlayItem webVideoItem = (WebVideoPlayItem)item;
      // 同步电影记录开始
      {
        new Thread(new Runnable() {
          @Override
          public final void run() {
            // 下载电影集合
            if (playListProvider != null && playListProvider.getPlayCount() <= 1) {
              WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
              // When the current web video already matches and has info, only a multi-episode
              // video with an empty collection needs its episode list fetched.
              if (webVideo != null && webVideo.id == webVideoItem.getWebVideoId() && webVideo.getVideoInfo() != null) {
                WebVideoInfo webVideoInfo = webVideo.getVideoInfo();
                if (webVideoInfo != null) {
                  if (!webVideoInfo.isSingle()) {
                    WebVideoItemCollection item = webVideo.getVideoInfo().getWebVideoItemCollection(webVideoItem.getCollectionId());
                    if (item != null && (item.getItems() == null || item.getItems().size() == 0)) {
                      WebVideoContext.shareInstance.getEpisodeList(webVideoItem.getWebVideoId(), webVideoItem.getEpisodeId(), webVideoItem.getCollectionId(), true);
                    }
                  }
                }
              } else {
                // Otherwise the video intro is requested; its response becomes the current
                // WebVideo, is stored, and either fetches the episode list or fills in the single
                // item's details. Errors are ignored.
                AsyncRequest request = new AsyncRequest() {
                  @Override
                  public final void RequestError(Object requestObj, int errorCode, String msg) {
                  }

                  @Override
                  public final void RequestComplete(Object requestObj, Object responseObj) {
                    if (responseObj != null && responseObj instanceof WebVideoInfo) {
                      WebVideoInfo info = (WebVideoInfo)responseObj;
                      if (!Utility.stringIsEmpty(info.partner)) {
                        AnalyticsHelper.onEvent(Utility.getContext(), info.partner + "_Info_View", "videoinfo");
                      }
                      WebVideo webVideo = new WebVideo();
                      webVideo.id = info.id;
                      // A response without an image URL falls back to an image URL built from the
                      // video id.
                      webVideo.icon = Utility.stringIsEmpty(info.imgUrl) ? AppSettings.buildImageUrl(info.id) : info.imgUrl;
                      webVideo.label = info.label;
                      webVideo.name = info.title;
                      webVideo.videoDefinition = info.vd;
                      webVideo.setVideoInfo(info);
                      WebVideoContext.shareInstance.setCurrentWebVideo(webVideo);
                      WebVideo.insert(webVideo);
                      // Multi-episode videos fetch their episode list, which arrives later through
                      // notify_episodelist_changed.
                      if (!info.isSingle()) {
                        WebVideoContext.shareInstance.getEpisodeList(webVideoItem.getWebVideoId(), webVideoItem.getEpisodeId(), webVideoItem.getCollectionId(), true);
                      } else {
                        // A single video adopts either its last updated episode or its recommended
                        // entry, whichever matches this item's video id and either its episode id
                        // or its episode number.
                        WebVideoItem _curItem = info.lastUpdateEpisode;
                        WebVideoItem _recommend = info.recommond;
                        if (_curItem != null && webVideoItem.getWebVideoId() == _curItem.videoId && (webVideoItem.getEpisodeId() == _curItem.episodeId || webVideoItem.getEpisode() == _curItem.number)) {
                          _curItem.videoId = webVideoItem.getWebVideoId();
                          _curItem.collectionId = webVideoItem.getCollectionId();
                          _curItem.videoTitle = info.title;
                          webVideoItem.setWebVideoItem(_curItem);
                        } else if (_recommend != null && webVideoItem.getWebVideoId() == _recommend.videoId && (webVideoItem.getEpisodeId() == _recommend.episodeId || webVideoItem.getEpisode() == _recommend.number)) {
                          _recommend.videoId = webVideoItem.getWebVideoId();
                          _recommend.collectionId = webVideoItem.getCollectionId();
                          _recommend.videoTitle = info.title;
                          webVideoItem.setWebVideoItem(_recommend);
                        }
                        
                        // History is written after the adoption, so it carries the adopted episode
                        // details.
                        WebPlayHistory.insertHistory(webVideoItem.getWebVideoId(), webVideoItem.videoPath, webVideoItem.position, 0, webVideoItem.getCollectionId(), webVideoItem.getEpisode(), 
                            webVideoItem.getEpisodeId(), webVideoItem.getEpisodeTitle(), webVideoItem.getEpisodeDesc(), webVideoItem.getPaidContentString());
                      }
                    }
                  }
                };
                WebDataApi.requestWebVideoIntro(AppSettings.buildVideoIntroUrl(webVideoItem.getWebVideoId()), request, Integer.valueOf(0), true);
              }
            }

            // 插入本地电影记录表
            {
              // The local video record is refreshed only when the current WebVideo is the one
              // being played.
              if (activity != null) {
                WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
                if (webVideo != null && webVideo.id == webVideoItem.getWebVideoId()) {
                  WebVideo.insert(webVideo);
                }
              }
              
              if (webVideoItem != null) {
                // History is saved here only when both the episode number and the episode id are
                // known, meaning greater than 0.
                if (webVideoItem.getEpisode() > 0 && webVideoItem.getEpisodeId() > 0) {
                  WebPlayHistory.insertHistory(webVideoItem.getWebVideoId(), webVideoItem.videoPath, webVideoItem.position, 0, webVideoItem.getCollectionId(), webVideoItem.getEpisode(), 
                      webVideoItem.getEpisodeId(), webVideoItem.getEpisodeTitle(), webVideoItem.getEpisodeDesc(), webVideoItem.getPaidContentString());
                }
              }
            }
          }
        }).start();
      }
      // 同步电影记录结束
      // 记录用户点击电影次数
      StatReporter.recordCounts("PlayVideo", new String[] {"video"}, new String[] {String.valueOf(webVideoItem.getWebVideoId())});
    } else if (item != null && item instanceof WebVideoPlayItem) {
      // Web video items without a positive video id count plays under their statId.
      WebVideoPlayItem webVideoItem = (WebVideoPlayItem)item;
      StatReporter.recordCounts("PlayVideo", new String[] {"video"}, new String[] {String.valueOf(webVideoItem.statId)});
    } else {
      // Any other item type counts its play under video 0.
      StatReporter.recordCounts("PlayVideo", new String[] {"video"}, new String[] {String.valueOf(0)});
    }
    // Without a network connection only non-URL items may proceed; a URL item shows the network
    // error and currentItem stays as it was.
    if (Utility.checkNetwork() || !item.isURL()) {
      if (currentItem != null) {
        AnalyticsHelper.onEvent(activity, "Play", "Play_Next");
        // The outgoing item's source site and definition become the preference for the incoming
        // item, as long as that source is a WebVideoSource.
        PlaySource currentSource = currentItem.getCurrentSource();
        if (currentSource != null && (currentSource instanceof WebVideoSource)) {
          WebVideoSource source = (WebVideoSource)currentSource;
          lastSiteName = source.getSiteName();
          lastVideoDefinition = currentSource.vd;
        }
      }
      // From here on, callbacks that compare against currentItem refer to the new item.
      currentItem = item;
      Utility.LogD("Debug", "playItemType: " + currentItem.playItemType.name() + "_" + currentItem.playItemSubType.name());
      AnalyticsHelper.onEvent(activity, "PlaySourceType", currentItem.playItemType.name() + "_" + currentItem.playItemSubType.name());

      if (currentItem instanceof LiveChannel) {
        final LiveChannel liveChannel = (LiveChannel)currentItem;
        // Custom and CIBN channels clear their source list and fall through to applyStereoSource
        // below, which plays whatever URL the item already carries.
        if (liveChannel.isCustomChannel() || (currentItem instanceof CIBNLiveChannel)) {
          liveChannel.setSources(null);
        } else {
          // A new source key is taken before the request, and the callback checks both channelId
          // and key, so a reply for an earlier request or channel is dropped.
          liveChannel.resetSourceKey();
          LiveChannelManager.getInstance().getLiveChannelSource(new LiveChannelSourceCallback(((LiveChannel)currentItem).channelId, ((LiveChannel)currentItem).sourceKey) {
            @Override
            public final void onCompleted(LiveChannelSourceInfo info) {
              if (activity != null && (activity == null || !(activity instanceof Activity) || !activity.isFinishing()) && currentItem != null && (currentItem instanceof LiveChannel) && ((LiveChannel)currentItem).channelId.equals(channelId) && ((LiveChannel)currentItem).sourceKey == key && (info == null || info.getCopyrightCode() == 0)) {
                ((LiveChannel)currentItem).setSources(info == null ? null : info.getSourceList());
                // The callback's played flag is set before playback starts, so repeated replies
                // for one request start the player at most once.
                if (!played && !Utility.stringIsEmpty(currentItem.videoPath)) {
                  played = true;
                  applyStereoSource();
                } else if (!played && completed && Utility.stringIsEmpty(currentItem.videoPath)) {
                  onCurrentPlayItemInvalid();
                }
              }
            }
          });
          return;
        }
      } else if (currentItem.isForParser()) {
        // Web video items are resolved by a WebVideoUrlParserManager, whose callbacks drive
        // playback through handleParserSuccess and urlParserComplete.
        if (currentItem instanceof WebVideoPlayItem) {
          WebVideoPlayItem webVideoPlayItem = (WebVideoPlayItem)currentItem;
          boolean parsed = false;
          // A missing map entry counts as not parsed yet.
          if (parseStates.containsKey(webVideoPlayItem)) {
            Boolean _parsed = parseStates.get(webVideoPlayItem);
            parsed = _parsed.booleanValue();
          }
          if (!parsed && webVideoPlayItem != null) {
            if (Utility.DEBUG) {
              ObserverManager.getInstance().notify("notify_playerlog", null, "parserWebVideoPlayItem title=" + webVideoPlayItem.title);
            }
            // Sources from any earlier parse are removed so that only results from this run can be
            // chosen.
            webVideoPlayItem.clearSources();
            WebVideoUrlParserManager manager = new WebVideoUrlParserManager(webVideoPlayItem);
            manager.setManagerCallback(new WebVideoUrlParserManager.WebVideoUrlParserManagerCallback() {
              @Override
              public final void urlParserFailed(WebVideoUrlParserManager.IUrlParserManagerSource mgr, IParseSource source) {
                // A failure marks the item as parsed; whether playback goes on is decided in
                // urlParserComplete.
                parseStates.remove(webVideoPlayItem);
                parseStates.put(webVideoPlayItem, Boolean.valueOf(true));
              }

              @Override
              public final void urlParserSuccess(WebVideoUrlParserManager.IUrlParserManagerSource mgr, IParseSource source, List<IParseResult> urlItems) {
                if (source instanceof WebVideoSource && urlItems != null && urlItems.size() > 0) {
                  // Only the first result of a successful source is used.
                  handleParserSuccess(webVideoPlayItem, (WebVideoSource)source, urlItems.get(0));
                }
              }

              @Override
              public final boolean needParserAll() {
                return false;
              }

              @Override
              public final void urlParserRequestComplete(ArrayList<UrlParserItem> reqItems, ArrayList<WebVideoSource> resultItems) {
              }

              @Override
              public final void urlParserComplete(WebVideoUrlParserManager.IUrlParserManagerSource mgr) {
                parseStates.remove(webVideoPlayItem);
                parseStates.put(webVideoPlayItem, Boolean.valueOf(true));
                // If parsing ended and the item is still current but has no URL, no source
                // matched, so the item counts as unplayable.
                if (currentItem == webVideoPlayItem && Utility.stringIsEmpty(webVideoPlayItem.videoPath)) {
                  onCurrentPlayItemInvalid();
                }
              }
            });
            // The method returns right after starting the parse; playback begins only from the
            // parser callbacks.
            manager.startUrlParserManager();
          }
          parseStates.clear();
        } else if (currentItem instanceof ParsePlayItem) {
          // Parse items carry their own list of parse sources, which a manager works through.
          final ParsePlayItem parsePlayItem = (ParsePlayItem)currentItem;
          boolean parsed = false;
          if (parseStates.containsKey(parsePlayItem)) {
            Boolean _parsed = parseStates.get(parsePlayItem);
            parsed = _parsed.booleanValue();
          }
          if (!parsed) {
            // An item with no parse sources cannot be resolved, so it is reported unplayable on
            // the UI thread unless the activity is finishing.
            if (parsePlayItem.getIParseSources().size() == 0) {
              Utility.runInUIThread(new Runnable() {
                @Override
                public final void run() {
                  if (activity == null || !(activity instanceof Activity) || !activity.isFinishing()) {
                    onCurrentPlayItemInvalid();
                  }
                }
              });
              return;
            }
            // Unlike the web video branch, success here does not check that the item is still
            // current before applying the source.
            WebVideoUrlParserManager manager = new WebVideoUrlParserManager(new WebVideoUrlParserManager.WebVideoUrlParserManagerCallback() {
              @Override
              public final void urlParserFailed(WebVideoUrlParserManager.IUrlParserManagerSource mgr, IParseSource source) {
                parseStates.remove(parsePlayItem);
                parseStates.put(parsePlayItem, Boolean.valueOf(true));
              }

              @Override
              public final void urlParserSuccess(WebVideoUrlParserManager.IUrlParserManagerSource mgr, IParseSource source, List<IParseResult> urlItems) {
                parseStates.remove(parsePlayItem);
                parseStates.put(parsePlayItem, Boolean.valueOf(true));
                applyStereoSource();
              }

              @Override
              public final boolean needParserAll() {
                return false;
              }

              @Override
              public final void urlParserRequestComplete(ArrayList<UrlParserItem> reqItems, ArrayList<WebVideoSource> resultItems) {
              }

              @Override
              public final void urlParserComplete(WebVideoUrlParserManager.IUrlParserManagerSource mgr) {
                parseStates.remove(parsePlayItem);
                parseStates.put(parsePlayItem, Boolean.valueOf(true));
                if (currentItem == parsePlayItem && Utility.stringIsEmpty(parsePlayItem.videoPath)) {
                  onCurrentPlayItemInvalid();
                }
              }
            }, parsePlayItem);
            // The item's parse sources are given to the manager before parserUrlItems starts the
            // run.
            manager.setParserItems(parsePlayItem.getIParseSources());
            manager.parserUrlItems();
          }
          parseStates.clear();
        }
        return;
      } else {
        // Items that need neither parsing nor a source request clear the parse flags and play
        // right away.
        parseStates.clear();
        if (currentItem instanceof WebVideoPlayItem) {
          WebVideoPlayItem playItem = (WebVideoPlayItem)currentItem;
          // The saved site and definition are applied only when a definition greater than 0 was
          // recorded; the initial -1 keeps the item's own choice.
          if (!Utility.stringIsEmpty(lastSiteName) && lastVideoDefinition > 0) {
            playItem.setSourceUrlWithSiteNameAndVd(lastSiteName, lastVideoDefinition, false, false, false);
          }
        }
      }
      // Reached for items that already carry a URL, including custom and CIBN channels.
      applyStereoSource();
    } else {
      AppHelper.showNetworkError();
    }
  }

  /**
   * True only when the provider is a WebVideoPlayList, which is what switchPlayItem needs before
   * it casts the provider for history writes.
   */
  public final boolean isWebVideoList() {
    return (playListProvider != null && (playListProvider instanceof WebVideoPlayList));
  }

  @Override
  public final void notify(String notify, Object sender, Object notification) {
    // Each notification name registered in the constructor has its own branch; names with empty
    // branches are received but change nothing.
    if (notify.equals("notify_playevent")) {
      {
      }
    } else if (notify.equals("notify_livechannellist_changed")) {
      // The live channel refresh runs in the background, and any exception there is swallowed so
      // that a bad update cannot stop the scene.
      Utility.runInBackgroundAsync(new Runnable() {
        @Override
        public final void run() {
          try {
            if (currentItem != null) {
              if (currentItem instanceof LiveChannel) {
                LiveChannel liveChannel = (LiveChannel)currentItem;
                LiveChannel channel = LiveChannelManager.getInstance().getLiveChannel(liveChannel.channelId);
                // Sources are copied only from a different object that has at least one source, so
                // a refresh with an empty channel does not wipe what is playing.
                if (channel != null && channel.getSourceSize() > 0 && channel != liveChannel) {
                  liveChannel.setSources(channel.getSources());
                  // Setting the source URL again to the current videoPath keeps the same stream
                  // selected inside the new source list.
                  liveChannel.setSourceUrl(liveChannel.videoPath);
                }
                // The provider is rebuilt from the refreshed channel list, so playNext sees the
                // new order.
                playListProvider = LiveChannelManager.getInstance().getPlayList(liveChannel);
              }
            }
          } catch (Exception _ex) {
          }
        }
      });
    } else if (notify.equals("notify_episodelist_changed")) {
      // These checks are repeated inside the runnable because the fields can change before the
      // background task runs.
      if (currentItem == null || notification == null || playListProvider == null) {
        return;
      }
      Utility.runInBackgroundAsync(new Runnable() {
        @Override
        public final void run() {
          try {
            if (currentItem == null || notification == null || playListProvider == null) {
              return;
            }
            if (currentItem instanceof WebVideoPlayItem && playListProvider instanceof PlayList) {
              // The sender is read as an int and compared with the current item's episode id; for
              // other ids the episode list is ignored.
              final int videoId = Utility.parseInt(sender);
              WebVideoPlayItem playItem = (WebVideoPlayItem)currentItem;
              if (videoId == playItem.getEpisodeId()) {
                WebVideoItemCollection collection = (WebVideoItemCollection)notification;
                if (collection != null && collection.getItems() != null && collection.getItems().size() > 0) {
                  ArrayList<WebVideoItem> webVideoItems = collection.getItems();
                  // Each fetched episode first inherits the current item's video and collection
                  // ids and titles, so the play items built from them belong to the same series.
                  for (WebVideoItem webVideoItem : webVideoItems) {
                    webVideoItem.videoId = playItem.getWebVideoId();
                    webVideoItem.collectionId = playItem.getCollectionId();
                    webVideoItem.videoTitle = playItem.getVideoTitle();
                    webVideoItem.collectionTitle = playItem.getCollectionTitle();
                  }
                  // For order 0 the episodes are visited last to first, and only in this branch do
                  // new items copy the current item's partner.
                  if (collection.getOrder() == 0) {
                    for (int i = webVideoItems.size() - 1; i>= 0; --i) {
                      WebVideoItem item = webVideoItems.get(i);
                      if (item == null) {
                        continue;
                      }
                      // Any episode whose number and id both differ from the current item becomes
                      // a new play item; the matching episode instead refreshes the current item,
                      // which is removed and added again.
                      if (item.number != playItem.getEpisode() && item.episodeId != playItem.getEpisodeId()) {
                        WebVideoPlayItem wvpqi = new WebVideoPlayItem(item);
                        wvpqi.partner = playItem.partner;
                        ((PlayList)playListProvider).add(wvpqi);
                      } else {
                        ((PlayList)playListProvider).remove(playItem);
                        // History is written only when the current item had episode number 0
                        // before the update, that is when it first learns its episode details.
                        boolean tag = playItem.getEpisode() == 0;
                        playItem.setWebVideoItem(item);
                        if (tag) {
                          WebPlayHistory.insertHistory(playItem.getWebVideoId(), playItem.videoPath, playItem.position, 0, playItem.getCollectionId(), playItem.getEpisode(), 
                              playItem.getEpisodeId(), playItem.getEpisodeTitle(), playItem.getEpisodeDesc(), playItem.getPaidContentString());
                        }
                        ((PlayList)playListProvider).add(playItem);
                      }
                    }
                  } else {
                    // For any other order the episodes are visited first to last, with the same
                    // add or refresh rule.
                    for (WebVideoItem item : webVideoItems) {
                      if (item == null) {
                        continue;
                      }
                      if (item.number != playItem.getEpisode() && item.episodeId != playItem.getEpisodeId()) {
                        WebVideoPlayItem wvpqi = new WebVideoPlayItem(item);
                        ((PlayList)playListProvider).add(wvpqi);
                      } else {
                        ((PlayList)playListProvider).remove(playItem);
                        boolean tag = playItem.getEpisode() == 0;
                        playItem.setWebVideoItem(item);
                        if (tag) {
                          WebPlayHistory.insertHistory(playItem.getWebVideoId(), playItem.videoPath, playItem.position, 0, playItem.getCollectionId(), playItem.getEpisode(), 
                              playItem.getEpisodeId(), playItem.getEpisodeTitle(), playItem.getEpisodeDesc(), playItem.getPaidContentString());
                        }
                        ((PlayList)playListProvider).add(playItem);
                      }
                    }
                  }
                }
                // The provider position is reset to wherever the current item ended up, so
                // playNext continues from it.
                playListProvider.setCurrentPos(playListProvider.indexOf(playItem));
              }
            }
          } catch (Exception _ex) {
          }
        }
      });
    } else if (notify.equals("notify_onabouttoplaynext_parser")) {
      
    } else if (notify.equals("notify_pup_parseurl")) {
      // The plugin passes its callback as sender and the URL as the notification; a cast fails if
      // other types are sent.
      IUIPluginCallback callback = (IUIPluginCallback)sender;
      String url = (String)notification;
      // A temporary parse item wraps the URL; it is never made current, so the player is not
      // touched.
      final ParsePlayItem item = new ParsePlayItem("Demo", url);
      // The plugin receives one URL or null: null on failure or an empty result, otherwise the
      // result with the smallest merged definition ordinal.
      WebVideoUrlParserManager manager = new WebVideoUrlParserManager(new WebVideoUrlParserManager.WebVideoUrlParserManagerCallback() {
        @Override
        public final void urlParserFailed(WebVideoUrlParserManager.IUrlParserManagerSource mgr, IParseSource source) {
          if (callback != null) {
            callback.onCallback(null);
          }
        }

        @Override
        public final void urlParserSuccess(WebVideoUrlParserManager.IUrlParserManagerSource mgr, IParseSource source, List<IParseResult> urlItems) {
          if (urlItems != null && urlItems.size() != 0) {
            IParseResult item_ = null;

            // 取清晰度序号最小的结果，相同时保留先出现的
            for (IParseResult parseResult : urlItems) {
              // For example, results with ordinals 2, 1 and 1 give the first result with ordinal
              // 1.
              if (item_ == null) {
                item_ = parseResult;
              } else if (VideoDefinition.merge(item_.getDefine()).ordinal() > VideoDefinition.merge(parseResult.getDefine()).ordinal()) {
                item_ = parseResult;
              }
            }
            if (callback != null) {
              callback.onCallback(item_ == null ? null : item_.getVideoUrl());
            }
          } else if (callback != null) {
            callback.onCallback(null);
          }
        }

        @Override
        public final boolean needParserAll() {
          // This parse asks for all results so the definition comparison has every option to
          // choose from.
          return true;
        }

        @Override
        public final void urlParserRequestComplete(ArrayList<UrlParserItem> reqItems, ArrayList<WebVideoSource> resultItems) {
        }

        @Override
        public final void urlParserComplete(WebVideoUrlParserManager.IUrlParserManagerSource mgr) {
        }
      }, item);
      manager.setParserItems(item.getIParseSources());
      manager.parserUrlItems();
    } else if (notify.equals("notify_player_brightness_changed") && this.brightnessView != null && this.brightnessView.isSupportBrightness()) {
      // The window brightness is set from the sender's integer level divided by 10, for example 5
      // gives 0.5.
      Window window = this.activity.getWindow();
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      float f = (Integer)sender;
      // A level of 0 becomes 0.1, giving 0.01 instead of 0.
      if (f == 0) {
        f = 0.1f;
      }
      layoutParams.screenBrightness = f/10;
      window.setAttributes(layoutParams);
    }
  }

  /**
   * On entry, playback starts on the GL thread from the saved index, the current item or the start
   * item. An index lookup runs in the background first and does nothing if no provider exists or
   * the index is outside 0 up to the provider's play count.
   */
  @Override
  public final void onEnter() {
    super.onEnter();
    if (activity != null) {
      // Only an index greater than 0 takes this path; an index of 0 goes to the other branch,
      // which plays nothing when neither currentItem nor startItem is set.
      if (startItem == null && startIndex > 0) {
        final int index = startIndex;
        Utility.runInBackgroundAsync(new Runnable() {
          @Override
          public final void run() {
            if (playListProvider != null && index >= 0 && index < playListProvider.getPlayCount()) {
              final PlayItem playItem = playListProvider.getItem(index);
              if (activity != null && !isActivityGone()) {
                activity.runOnGLThread(new Runnable() {
                  @Override
                  public final void run() {
                    switchPlayItem(playItem, true);
                  }
                });
              }
            }
          }
        });
      } else {
        // When currentItem is set, switchPlayItem returns at once for that same item, so
        // re-entering does not restart playback.
        activity.runOnGLThread(new Runnable() {
          @Override
          public final void run() {
            if (activity != null && !isActivityGone()) {
              if (currentItem != null) {
                switchPlayItem(currentItem, true);
              } else if (startItem != null) {
                switchPlayItem(startItem, true);
              }
            }
          }
        });
      }
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // The scene closes on the GL thread when the refresh flag was set before the resume.
    if (this.pendingRefresh && this.activity != null) {
      this.activity.runOnGLThread(new Runnable() {
        @Override
        public final void run() {
          finishScene();
        }
      });
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
  }

  /**
   * Returns true when this scene consumed the key: actions 0 and 1 are consumed when the base
   * scene did not handle the key, any other action is not, and a key the base scene handled
   * returns false.
   */
  @Override
  public final boolean handleKeyEvent(int keycode, int action) {
    boolean handled = false;
    if (this.activity != null) {
      handled = true;
      if (!super.handleKeyEvent(keycode, action)) {
        // Only action 0 acts; action 1 is consumed without doing anything.
        if (action == 0) {
          // 键码 4 和 5 切换到下一项，没有下一项时关闭
          switch (keycode) {
            case 4:
            case 5: {
              if (!playNext()) {
                finishScene();
              }
              break;
            }
          }
        } else if (action != 1) {
          handled = false;
        }
      } else {
        handled = false;
      }
    }
    return handled;
  }

  /**
   * Moves to the next item in sequence and returns true when the scene should stay open. Callers
   * close the scene on false. It returns true without changing anything when the current item
   * needs the network and there is none, and also when the current item is a live channel with
   * nothing after it.
   */
  public final boolean playNext() {
    if (this.currentItem != null && this.currentItem.isURL() && !Utility.checkNetwork()) {
      return true;
    }
    // A null provider gives no next item, so only the live channel rule below can keep the scene
    // open.
    final PlayItem playItem = this.playListProvider == null ? null : this.playListProvider.getNext(PlayList.PlayListStyle.Sequence, true);
    if (playItem != null) {
      if (playItem instanceof WebVideoPlayItem) {
        WebVideoPlayItem playItem_ = (WebVideoPlayItem)playItem;
        // The saved position and duration for that episode are restored before switching, so
        // playback can resume where it stopped.
        WebPlayHistory history = WebPlayHistory.getHistory(playItem_.getWebVideoId(), playItem_.getCollectionId(), playItem_.getEpisode());
        if (history != null) {
          playItem.position = history.position;
          playItem.duration = history.duration;
        }
        // The current video's info is told which episode is now selected.
        WebVideo currentVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
        if (currentVideo != null && currentVideo.getVideoInfo() != null) {
          currentVideo.getVideoInfo().setCurrentItem(playItem_.getEpisode());
        }
      }
      // Parse flags are kept here (false), so an item already marked parsed does not start its
      // parse again when the list comes back to it.
      switchPlayItem(playItem, false);
      return true;
    } else if (this.currentItem != null) {
      // A live channel with no successor keeps playing, so the scene stays open.
      if ((this.currentItem instanceof LiveChannel)) {
        return true;
      }
    }
    // Any other item with no successor, or no current item at all, gives false.
    return false;
  }

}
