/*
 * Runs one playback session for the player screen. A caller hands in a play item or playlist
 * through open or setPlayList, and playItem makes it current and either fetches live sources or
 * starts URL parsing. Once the item has a path, the flow goes through onPlayItemReady, the token
 * check, optional pre-roll ads and the subtitle choice into createPlayer and buildPlayer. Player
 * callbacks and observer events arrive through the listener methods and notify, are filtered by
 * media handle, and many are queued on eventHandler, whose handleMessage drives source switches,
 * reconnects, decoder fallback and media end. Asynchronous replies compare their item with
 * currentItem by reference before acting, closePlayer saves history and sends QoS and play logs
 * before dropping the player, and release must be the last call.
 */
package com.jalronor.android.view.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belnovio.android.extend.ad.AdItem;
import com.belnovio.android.model.LockHashMap;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.player.Anchor3JNILib;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.NativePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.player.PlaybackStats;
import com.belnovio.android.player.PlayerStateMonitor;
import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.player.PlayerStatus;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.IUIPluginCallback;
import com.belnovio.android.plugin.P2PPlayerPluginManager;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.AppLogger;
import com.jalronor.android.R;
import com.jalronor.android.StatReporter;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.activity.BrowserActivity;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.token.ApiRequest;
import com.jalronor.android.token.QrTokenPopup;
import com.jalronor.android.token.Token;
import com.jalronor.android.token.TokenCache;
import com.jalronor.android.token.WebVideoKeys;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.extension.player.PlayerExtension;
import com.jalronor.android.database.VideoFileCache;
import com.jalronor.android.database.VideoFileStore;
import com.jalronor.android.model.CIBNLiveChannel;
import com.jalronor.android.model.FileItem;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.LiveChannelSource;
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
import com.jalronor.android.model.WebVideoSourceOrder;
import com.jalronor.android.model.WebVideoUrlParserManager;
import com.jalronor.android.partner.CibnPaidPartner;
import com.jalronor.android.partner.PartnerPlayHelper;
import com.jalronor.android.partner.PptvPartner;
import com.jalronor.android.partner.YoukuPartner;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every player created here is given this manager as its event listener, and the constructor
 * subscribes it to six observer topics, so player callbacks and broadcast events update the same
 * set of fields.
 */
public class PlayerManager implements OnPlayerEventListener,MRObserver{
    public static final String TAG = PlayerManager.class.getSimpleName();
    /**
     * Holds the most recently constructed manager. release sets it back to null, so getInstance
     * returns null between a release and the next construction.
     */
    private static PlayerManager sInstance = null;

    /**
     * Re-fetches a live channel's source list. updateLiveRefresh posts it on the main handler, and
     * each accepted reply calls updateLiveRefresh again, so the runs form a chain that stops when
     * the server sends an interval of 0 or less or when cancelRefresh removes the task.
     */
    private final class LiveRefreshTask implements Runnable{
        private String channelId = null;
        /**
         * Interval in seconds as sent by the server; updateLiveRefresh multiplies it by 1000 to
         * get the delay in ms.
         */
        private long refreshInterval = 0;
        public LiveRefreshTask(String channelId,long refreshInterval){
            this.channelId = channelId;
            this.refreshInterval = refreshInterval;
        }
        
        public String getChannelId(){
            return channelId;
        }
        
        public long getInterval(){
            return refreshInterval;
        }
        @Override
        public void run() {
            // Runs only while the same live channel is current and the hosting activity is not
            // finishing; a stale task for another channel does nothing.
            if (currentItem != null && (context == null || !(context instanceof Activity) || !((Activity)context).isFinishing()) && (currentItem instanceof LiveChannel)){
                LiveChannel channel = (LiveChannel)currentItem;
                // The channel is compared with equals, so a task built for one channel does
                // nothing once another channel has become current.
                if (channelId.equals(channel.channelId)){
                    // A new source key makes any reply still in flight for the old key fail the
                    // key check in the callback below.
                    channel.resetSourceKey();
                    // key and completed are not fields of this class; the callback base class
                    // provides them, and the reply check below reads both.
                    LiveChannelManager.getInstance().getLiveChannelSource(new LiveChannelSourceCallback(channelId, channel.sourceKey) {
                        @Override
                        public void onCompleted(LiveChannelSourceInfo channelInfo) {
                            // context is set to null by release, so this test also drops replies
                            // that arrive after the manager was released.
                            if (context != null && (context == null || !(context instanceof Activity) || !((Activity)context).isFinishing()) && currentItem != null && (currentItem instanceof LiveChannel)){
                                LiveChannel channel = (LiveChannel)currentItem;
                                // Replies are applied only when channel id and source key both
                                // still match and the request has completed, so a late reply
                                // cannot overwrite newer sources.
                                if (channelId.equals(channel.channelId) && key == channel.sourceKey && completed){
                                    // The next refresh is scheduled before the reply is applied,
                                    // so polling goes on even when the reply takes the channel
                                    // offline, as long as the server still gives an interval.
                                    updateLiveRefresh(channelId, channelInfo);
                                    if (channelInfo != null && channelInfo.getCopyrightCode() != 0){
                                        closePlayer(false);
                                        currentItem.clearSources();
                                        if (statusListener != null){
                                            statusListener.onStatusError(PlayerStatus.Offline, channelInfo.getMessage());
                                        }
                                    }else{
                                        channel.setSources(channelInfo ==null?null:channelInfo.getSourceList());
                                        // Keeps the running monitor's source limit in step with
                                        // the new list, so its source count matches what the
                                        // channel now holds.
                                        if (timeouts != null){
                                            timeouts.setSourceLimit(channel.getSourceSize());
                                        }
                                        // Allows each source to be tried about twice; for example
                                        // 3 sources give a budget of 6 retries.
                                        maxSourceRetries = channel.getSourceSize()*2;
                                        // With no player yet, playback starts once a path is
                                        // available; with a running player, only the listener is
                                        // told that fresh sources arrived.
                                        if (player == null){
                                            if (!Utility.stringIsEmpty(channel.videoPath))
                                                onPlayItemReady(); 
                                        }else if (statusListener != null){
                                            statusListener.onStatusChanged(PlayerStatus.SourceCompleted);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
        
    }
    /**
     * Returns null before the first construction and after release has run.
     */
    public static PlayerManager getInstance(){
        return sInstance;
    }
    /**
     * Set to the current time in ms each time buildPlayer builds a player.
     */
    private long createTime;
    /**
     * The user's explicit pause. It is set only by pause(true) and cleared by play, playPlayItem
     * and openSource; resume, reconnect, switchPlaySource and the look-ahead parse all check it.
     */
    public boolean paused;
    /**
     * Native library handle fetched when playback starts; notify uses it to turn an event's handle
     * into a file name when the player has no handle of its own.
     */
    private Anchor3JNILib anchor;
    private boolean hwDecodeAllowed;
    /**
     * Host that receives status, progress and messages. setStatusListener can swap it and release
     * clears it, so code checks it for null before use.
     */
    PlayerHost statusListener;
    /**
     * The one active player. It is set in buildPlayer and cleared in closePlayer, and many methods
     * treat player == null as meaning a start is still needed.
     */
    private BasePlayer player = null;
    /**
     * Timeout monitor for the current player; buildPlayer creates and starts it, and closePlayer
     * stops and clears it.
     */
    private PlayerStateMonitor timeouts = null;
    /**
     * Per-player statistics; buildPlayer creates them with the player and closePlayer reads them
     * for the QoS JSON and the play-log query before dropping them.
     */
    private PlaybackStats statistics = null;
    /**
     * Starts at 1 and grows by one for each player built; buildPlayer passes the value from before
     * the increment to setRateExponent.
     */
    private int playCount = 1;
    /**
     * Index picked in the subtitle dialog; it is reset to 0 before each dialog opens.
     */
    int subtitleIndex=0;
    /**
     * False while a player is opening. onMediaOpen and the error path set it; resume acts only
     * once it is true, and onMediaOpen uses it to tell a first failure from a later one.
     */
    private boolean mediaOpened = false;
    private boolean playError = false;
    /**
     * Set when handleMediaEnd lets the item end or moves on; the next syncPosition with a player
     * and listener consumes it and stores position -1.
     */
    private boolean mediaEnded = false;
    /**
     * True from onPlayerPlay until onPlayerClose or a new video view; isPlaying, and through it
     * the track, rate and step setters, depend on it.
     */
    private boolean playing=false;
    /**
     * The session's playlist, if any; it supplies next and previous items, URL subtitles, VOD list
     * history and the live channel list.
     */
    private PlayListProvider playList = null;
    /**
     * The item being played or prepared. Parser, token and live-source callbacks compare their own
     * item with it by reference and drop their result when it differs.
     */
    PlayItem currentItem = null;
    /**
     * The source the current player was built from; buildPlayer sets it and closePlayer clears it
     * only when a player was actually closed.
     */
    private PlaySource currentSource = null;
    /**
     * Snapshot of item, source, session id and decoder used by closePlayer for the play log;
     * buildPlayer creates it and closePlayer nulls it.
     */
    private PlaySession session = null;
    /**
     * Item asked for by open or setPlayList; startPlayer falls back to it while no item is
     * current.
     */
    private PlayItem requestedItem = null;
    /**
     * Site of the previously played web source; with lastVd it lets the next item prefer a similar
     * source.
     */
    private String lastSiteName=null;
    /**
     * Definition of the previously played web source; -1 means none is known.
     */
    private int lastVd = -1;
    /**
     * Site picked by setSite; automatic and next-source switches on web items keep using it.
     */
    private String selectedSite = null;
    /**
     * Definition picked by setVideoDefinition; -1 means the user has not chosen one.
     */
    private int selectedDefinition = -1;
    
    Context context = null;
    /**
     * Queues player events so they are handled one after another on the constructing thread;
     * release clears it, after which sendEvent drops messages.
     */
    private Handler eventHandler = null;
    
    /**
     * Retry budget of two tries per source, recomputed whenever the current item or its sources
     * change.
     */
    private int maxSourceRetries = 0;
    /**
     * Reset to 5 on every source switch, decode switch and failed open attempt in showAdOrPrepare.
     */
    private int retryCount = 5;
    /**
     * Error argument that notify treats like argument 1: it only records a failed open and does
     * not enter handlePlayerError.
     */
    private int ignoredErrorCode = -1004;
    /**
     * Set when a native player sees a network disconnect, so the following reconnect event reopens
     * the source for non-live items.
     */
    private boolean reconnecting = false;
    
    /**
     * Per-item parse state: true means a look-ahead parse was started, false means a parse
     * finished. playItem clears it on most switches.
     */
    private LockHashMap<PlayItem, Boolean> parseStates = new LockHashMap<PlayItem, Boolean>();
    
    /**
     * Set at the end of release; the activity callbacks return at once when it is true.
     */
    private boolean released = false;
    
    /**
     * True after play or onPlayerPlay and false after pause, a state-2 pause in resume, or
     * onPlayerClose.
     */
    private boolean playRequested = false;
    /**
     * Set by stopPlayer and cleared by playItem; setPlayList passes it as forceResetPlay so the
     * same item can be played again after a stop.
     */
    private boolean stoppedByUser = false;
    
    /**
     * Progress tracker whose controller follows statusListener; it starts on onPlayerPlay and
     * stops on onPlayerClose.
     */
    private ProgressTracker progressTimer = null;
    private PlayerEventListener playerCallback = null;
    private PlayerView playerView = null;
    /**
     * Ad controller while a pre-roll ad is being set up or shown. Not null and not released means
     * the ad holds the player, and most play controls defer to it.
     */
    AdPlayerController adView = null;
    private PlayerExtension playerExtension = null;
    private String sessionId = null;
    private boolean buffering = false;
    /**
     * Starts true so the first resume call after construction does nothing.
     */
    private boolean ignoreNextResume=true;
    /**
     * Tracks the activity's pause state: buildPlayer builds nothing while it is true, and
     * onPlayerPlay pauses a player that starts while it is set.
     */
    private boolean activityPaused = false;
    /**
     * The queued live refresh for the current channel, or null when no refresh is scheduled.
     */
    private LiveRefreshTask liveRefreshTask = null;
    /**
     * Counts items reported invalid during this manager's life.
     */
    int invalidItemCount = 0;

    /**
     * Only one manager exists at a time: building a new one releases the previous instance first,
     * and the static instance then points to this one.
     */
    public PlayerManager(Context context,PlayerEventListener callback,PlayerView view){
        if (sInstance != null){
            sInstance.release();
            sInstance = null;
        }
        sInstance = this;
        // A fresh random id per manager instance, used to tag the token cache.
        sessionId = UUID.randomUUID().toString();
        // The session id is registered with the tracker under slot 3; the token flow later
        // registers the item's session under slot 2.
        TokenCache.assignTagByType(3, sessionId);
        this.context = context;
        playerCallback = callback;
        playerView = view;
        
        // The progress tracker gets this manager and later follows whichever listener open or
        // setStatusListener supplies.
        progressTimer = new ProgressTracker(this);
        playerExtension = new PlayerExtension(context);
        // Six topics are registered; notify tells them apart by the topic name it receives.
        ObserverManager.getInstance().addObserver("notify_playevent", this);
        ObserverManager.getInstance().addObserver("notify_livechannellist_changed", this);
        ObserverManager.getInstance().addObserver("notify_episodelist_changed", this);
        ObserverManager.getInstance().addObserver("notify_onabouttoplaynext_parser", this);
        ObserverManager.getInstance().addObserver("notify_pup_parseurl", this);
        ObserverManager.getInstance().addObserver("notify_player_brightness_changed", this);
        if (playerCallback != null && playerCallback.isSupportBrightness()){
            // Assumes the context is an Activity whenever the callback supports brightness; any
            // other context would fail this cast.
            BrightnessController.getInstance().restoreBrightness((Activity)this.context);
        }
        // The handler is created on the constructing thread, so every message posted through
        // sendEvent is handled there in arrival order.
        eventHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Every handled event is sent to the stats service with its code before the switch
                // acts on it.
                TvAppContext.getInstance().sendStatEvent(PlayerManager.this.context, "play", "playEvent", new String[]{"playStatus"}, new Object[]{msg.arg1});
                // arg1 carries the player event code and arg2 its argument; the source switch and
                // reconnect events pass the error code that switchPlaySource and reconnect act on.
                switch(msg.arg1){
                // Codes 1 and 2 both play the playlist's current item again; playItem returns
                // early when that item is already current.
                case 1:
                    playCurrent();
                    break;
                case 2:
                    playCurrent();
                    break;
                case 3: {
                    // Opens the messaging conversation screen; it needs context, which stays set
                    // until release.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setType("vnd.android-dir/mms-sms");
                    // arg2 is added to the conversation URI as the conversation id.
                    intent.setData(Uri.parse("content://mms-sms/conversations/" + msg.arg2));
                    PlayerManager.this.context.startActivity(intent);
                    break;
                }
                case PlayerConst.EVENT_MEDIAOPEN_COMPLETED:
                    // This comes from onCreateVideoView: arg2 is 1 when a video view exists and
                    // 0 when it is null.
                    onMediaOpen(msg.arg2 == 1);
                    break;
                case PlayerConst.EVENT_MEDIA_END:
                    // When no next item or retry takes over, the end is final: the player is
                    // closed with end-of-play reporting and the callback is told.
                    if (!handleMediaEnd()){
                        // closePlayer(true) sends the end-of-play event and renews the item's
                        // session id before the player is closed.
                        closePlayer(true);
                        if (statusListener != null){
                            statusListener.setProgress(-1);
                        }
                        if (playerCallback != null){
                            playerCallback.onMediaEnd();
                        }
                    }
                    break;
                // Subtitle events are queued here from notify, so the view is updated on the
                // handler's thread.
                case PlayerConst.EVENT_MEDIA_SUBTITLE:
                    if (playerView != null){
                        playerView.showWaitingSubtitle(msg.arg2, (String) msg.obj);
                    }
                    break;
                case PlayerConst.EVENT_MEDIA_SWITCHSOURCE:
                    // Automatic source switching can be turned off by config; it is on by default.
                    if (AppSettings.getConfigBoolean("config_switchsource", true)) {
                        switchPlaySource(msg.arg2);
                    }
                    break;
                // Comes from notify, either as a reconnect event from the player or rewritten from
                // a live media end with arg2 above 0, in which case arg2 is 0.
                case PlayerConst.EVENT_MEDIA_RECONNECT:
                    reconnect(msg.arg2);
                    break;
                // handlePlayerError publishes this code on the player event topic, and notify
                // queues it back here unless an ad holds the player.
                case PlayerConst.EVENT_RESTART_SWPLAYER:
                    restartSWPlayer();
                    break;
                // arg2 carries the decode type to switch to; switchDecodeType ignores it when it
                // equals the item's current type.
                case PlayerConst.EVENT_CONVERSION_DECODING:
                    switchDecodeType(msg.arg2);
                    break;
                case PlayerConst.EVENT_BRIGHTNESSCHANGED:
                    BrightnessController.getInstance().setBrightness(false, true, msg.arg2);
                    break;
                // Sets the error flag and shows PlayError; nothing is closed here.
                case PlayerConst.EVENT_HANDLEERROR:
                    onPlayError();
                    break;
                case PlayerConst.EVENT_AD_SHOW_START:
                    // While buffering the controls are hidden, and they are shown again when code
                    // EVENT_AD_SHOW_END arrives.
                    buffering = true;
                    if (statusListener != null){
                        statusListener.setFullScreen(false);
                    }
                    break;
                case PlayerConst.EVENT_AD_SHOW_END:
                    buffering = false;
                    if (statusListener != null){
                        statusListener.setFullScreen(true);
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }
    
    public PlayerEventListener getPlayerEventListener() {
        return playerCallback;
    }
    
    /**
     * Accepts either a single PlayItem or a PlayListProvider, whose start item becomes the
     * requested item; any other type leaves the earlier request in place.
     */
    public void open(Object media, PlayerHost listener) {
        // The progress tracker follows the new listener even when media is null.
        statusListener = listener;
        if (progressTimer != null)
            progressTimer.setController(statusListener);
        if (media != null) {
            if (media instanceof PlayItem) {
                requestedItem = (PlayItem)media;
            } else if (media instanceof PlayListProvider) {
                PlayListProvider provider = (PlayListProvider)media;
                requestedItem = provider.getStartItem();
                playList = provider;
            }
            if (statusListener != null && requestedItem != null) {
                statusListener.setPlayItem(requestedItem);
            }
        }
        // While an ad view exists for a live channel, nothing more happens here; playback resumes
        // from the ad view's callback.
        if (requestedItem != null && requestedItem instanceof LiveChannel && adView != null){
            return;
        }
        
        // Pre-roll ads apply only to web video items with ads enabled and a source that is not a
        // test source.
        if (requestedItem != null && requestedItem instanceof WebVideoPlayItem && AppSettings.shouldShowAd()){
            WebVideoPlayItem item = (WebVideoPlayItem)requestedItem;
            PlaySource source = item.getCurrentSource();
            if (source != null && !isTestSource(source)){
                // The ad description is JSON stored in the source's adinfo extra; when
                // getJsonObject returns null no ad is set up.
                String advertisement = source.getExtraValue("adinfo");
                JSONObject jsonObj = JsonUtil.getJsonObject(advertisement);
                if (jsonObj != null) {
                    final AdItem ad = new AdItem(jsonObj);
                    // An ad with no resources is ignored and playback goes on as if none existed.
                    if (ad.resources.size() > 0){
                        ((WebVideoPlayItem)requestedItem).adShowed = true;
                        if (statusListener != null)
                            statusListener.setFullScreen(false);
                        TvAppContext.getInstance().sendStatEvent(context, "play", "playAdShow", new String[]{"id","duration","log"}, new Object[]{ad.adid,ad.getDuration(),ad.logUrl});
                        // Unlike the other ad paths, the ad is only given its item here and is not
                        // loaded; startPlayer calls loadAd while the ad view is unreleased, and
                        // this onNoAd calls startPlayer again afterwards.
                        adView = new AdPlayerController(context, playerView, new AdPlayerController.AdCallback() {
                            
                            @Override
                            public void onNoAd() {
                                TvAppContext.getInstance().sendStatEvent(context, "play", "playAdEnd", new String[]{"id","duration","log", "startTime", "endTime"}, new Object[]{ad.adid,ad.getDuration(),ad.logUrl, ad.startTime, ad.endTime});
                                if (adView != null){
                                    adView.release();
                                    adView = null;
                                }
                                if (statusListener != null)
                                    statusListener.setFullScreen(true);
                                // When the ad ends, the view is released and controls come back
                                // before the player starts, so startPlayer does not see an
                                // unfinished ad.
                                startPlayer();
                            }
                        });
                        adView.setAdItem(ad);
                    }
                }
            }
        }
    }
    
    /**
     * Swapping listeners carries state over: a playing player pushes ready state to the new
     * listener, otherwise the old listener's status is copied.
     */
    public void setStatusListener(PlayerHost listener) {
        PlayerHost oldstatusListener = statusListener;
        statusListener = listener;
        if (progressTimer != null)
            progressTimer.setController(statusListener);
        
        if (statusListener != null){
            statusListener.setPlayItem(currentItem);
            if (isPlaying()){
                // setProgress(1) and the Ready status mirror what onPlayerPlay sends, so a new
                // listener shows an already running player.
                statusListener.setProgress(1);
                statusListener.onStatusUpdated(PlayerStatus.Ready, "");
                statusListener.onStatusChanged(PlayerStatus.Ready);
                statusListener.release();
            }else if (oldstatusListener != null){
                // Only the status value is carried from the old listener; progress and messages
                // are not.
                PlayerStatus status = oldstatusListener.getStatus();
                statusListener.onStatusChanged(status);
            }
        }
    }
    
    public boolean hasRequestedItem() {
        return requestedItem != null;
    }
    
    public PlayItem getRequestedItem() {
        return requestedItem;
    }
    
    public PlayerExtension getPlayerExtension() {
        return playerExtension;
    }
    
    /**
     * Order matters: the live refresh task is cancelled and the player closed while currentItem
     * and the listener still exist, so end-of-play stats can be sent before the fields are nulled.
     */
    public void release() {
        cancelRefresh();
        closePlayer(false);
        if (currentItem != null) {
            // closePlayer(false) above sends no end-of-play event, so it is sent here for the item
            // that was still current, with the same choice of event type.
            StatReporter.onSessionEvent(currentItem.getSessionId(), SessionEvent.EndPlay, currentItem.isLive() ? SessionEventType.Play_Switch_Live : SessionEventType.Play_Switch_NoParse, currentItem, playList);
        }
        
        // The extension is released before observers are removed and the handler is cleared.
        if (playerExtension != null) {
        	playerExtension.release();
        	playerExtension = null;
        }
        
        // Removes this manager from every observer topic it joined in the constructor.
        ObserverManager.getInstance().removeObserver(this);
        if (progressTimer != null) {
            progressTimer.release();
        	progressTimer = null;
        }
        
        if (eventHandler != null) {
        	// Drops any queued player events so none reach a released manager.
        	eventHandler.removeCallbacksAndMessages(null);
        	eventHandler = null;
        }
        
        // Parse states and temporary tokens are cleared so nothing carries over to the next
        // manager.
        parseStates.clear();
        TokenCache.removeTemporary();
        sessionId = null;
        statusListener = null;
        context = null;
        playList = null;
        currentItem = null;
        currentSource = null;
        requestedItem = null;
        playerCallback = null;
        playerView = null;
        // After release the static accessor returns null and isReleased reports true; the instance
        // is not meant to be used again.
        sInstance = null;
        released = true;
    }
    public boolean isReleased() {
        return released;
    }    
    public boolean isPlayRequested() {
        return playRequested;
    }
    
    public boolean isBuffering() {
        return buffering;
    }
    /**
     * Only the item's stored position changes; the player is not sought.
     */
    public void setPosition(int pos){
        if (currentItem != null){
            currentItem.position=pos;
        }
    }
    /**
     * The first resume after construction is skipped, since the player has not been started yet at
     * that point.
     */
    public void resume(){
    	if(ignoreNextResume){
    		ignoreNextResume=false;
    		return;
    	}
    	// An unfinished ad takes priority: only the ad resumes and the main player stays as it is.
    	if(adView != null && !adView.isReleased()){
        	adView.resume();
        	return;
        }
        // Nothing is resumed before the media has opened; onMediaOpen starts playback at that
        // point.
        if (player != null && mediaOpened){
            // An explicit user pause survives the resume; otherwise playback is started again.
            if (!paused)
                play();
            // The player may only be paused after it reaches state 2, so the loop polls up to 11
            // times at 100 ms each (about 1.1 s). This blocks the calling thread for that long.
            if (paused) {
                int timeout = 10;
                // wait up to about one second for the player to reach the playing state before pausing it
                while (timeout >= 0 && player.GetPlayerState() != 2) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timeout--;
                }
                // If state 2 is never reached within the wait, the player is left as it is and no
                // pause is sent.
                if (player.GetPlayerState() == 2) {
                    // The Paused status goes to the listener before the player's own pause call.
                    playRequested = false;
                    if (statusListener != null) {
                        statusListener.onStatusChanged(PlayerStatus.Paused);
                    }
                    player.Pause();
                }
            }
            // The aspect update runs again at 500 ms and at 2000 ms because the video size may be
            // reported only some time after playback resumes.
            Utility.postInUIThread(new Runnable() {
                
                @Override
                public void run() {
                    if (statusListener != null)
                        statusListener.release();
                }
            },500);
            Utility.postInUIThread(new Runnable() {
                
                @Override
                public void run() {
                    if (statusListener != null)
                        statusListener.release();
                }
            },2000);
        }
    }
    
    /**
     * When opening fails before any success, it is recorded as a failed open; after a successful
     * open, a later failure only keeps the flag set.
     */
    public void onMediaOpen(boolean success){
        if (Utility.DEBUG)
            ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager onMediaOpen: "+success);
        // A success report only counts while a player exists; once closePlayer has run, the report
        // falls to the branches below.
        if (player != null && success) {
            mediaOpened = true;
            play();
        }else if (!mediaOpened){
            // Only the first failure for this open is recorded; later reports find mediaOpened set
            // and change nothing else.
            reportOpenFailed();
        }else{
            mediaOpened = true;
        }
    }
    
    /**
     * Stop type 1 marks the session as a failed open; 0 is set for a normal end.
     */
    private void reportOpenFailed() {
        if (statistics != null)
            statistics.onError(1);
    }
    
    /**
     * Parses every parse source of a ParsePlayItem. Results for other items are ignored, and a
     * source is chosen only if the item has no video path yet.
     */
    private void parseParsePlayItem(final ParsePlayItem parsePlayItem) {
        // The item itself is passed as the parser's source, which is why the callbacks compare
        // source with parsePlayItem by reference.
        WebVideoUrlParserManager manager = new WebVideoUrlParserManager(new WebVideoUrlParserManager.WebVideoUrlParserManagerCallback() {
            @Override
            public void urlParserSuccess(final WebVideoUrlParserManager.IUrlParserManagerSource source, final IParseSource source2,
                    List<IParseResult> results) {
                // Results are dropped once release has cleared context, and an empty result list
                // adds nothing.
                if (context != null&& results != null && results.size() != 0) {
                    final ParsePlayItem item = (ParsePlayItem) source;
                    final UrlParserItem parseItem = (UrlParserItem) source2;

                    if (Utility.DEBUG)
                        ObserverManager.getInstance().notify(
                                "notify_playerlog",
                                null,
                                "urlParserSuccess siteName="
                                        + Utility.checkNullString(parseItem.getSiteName()));
                    // Only results for the item that started this parse are added, so a callback
                    // for a different item does nothing.
                    if (parsePlayItem == item) {
                        for (IParseResult result : results) {
                            WebVideoSource webVideoSource = new WebVideoSource(parseItem, 0);
                            webVideoSource.setData(result);
                            // The title is the site name followed by a definition label; the
                            // merged vd value is used as the index into R.array.videodefinition.
                            webVideoSource.title = webVideoSource.getSiteName()+ context.getResources()
                                    .getStringArray(R.array.videodefinition)[VideoDefinition.merge(webVideoSource.vd)];
                            // The sort id is derived from the source's definition through
                            // getSortIdByVd.
                            webVideoSource.setSortId(webVideoSource.getSortIdByVd());
                            item.addSource(webVideoSource);
                            // Sources in a VOD playlist carry the playlist id and sub-list id as
                            // context so later logs can name them.
                            if (isVodPlayList()) {
                                webVideoSource.putContextInfo("st", "vodpl");
                                if (playList != null && playList instanceof WebVideoPlayList) {
                                    WebVideoPlayList vodList = (WebVideoPlayList) playList;
                                    PlayList sub = vodList.getPlayList(vodList.getIndex());
                                    webVideoSource.putContextInfo("plid",vodList.getId());
                                    webVideoSource.putContextInfo("sid",sub == null ? 0 : sub.getId());
                                }
                            }
                            // Every new source is tagged with its site name, whether or not it
                            // belongs to a VOD playlist.
                            webVideoSource.putContextInfo("site", webVideoSource.getSiteName());
                        }
                        if (Utility.stringIsEmpty(parsePlayItem.videoPath)){
                            // Prefers the source chosen by WebVideoSourceOrder; when none is
                            // returned, index 0 is used.
                            PlaySource playSource = WebVideoSourceOrder.getPlaySource(parsePlayItem.getSources(), null, 0);
                            if (playSource != null)
                                parsePlayItem.setSource(playSource);
                            else
                                parsePlayItem.setSourceIndex(0);
                            
                            // The check is repeated on the UI thread because the current item may
                            // have changed while the task was queued, or the activity may be
                            // finishing.
                            if (currentItem == source){
                                Utility.runInUIThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if (currentItem == null || (context != null && context instanceof Activity && ((Activity)context).isFinishing()))
                                            return;
                                        
                                        if (currentItem == source){
                                            if (!Utility.stringIsEmpty(parsePlayItem.videoPath))
                                                onPlayItemReady();
                                            else
                                                onPlayItemInvalid();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void urlParserFailed(WebVideoUrlParserManager.IUrlParserManagerSource source, IParseSource parseItem) {
            }

            @Override
            public boolean needParserAll() {
                return true;
            }

            @Override
            public void urlParserComplete(final WebVideoUrlParserManager.IUrlParserManagerSource source) {
                // Clearing the state lets a later request parse this item again.
                parseStates.put(parsePlayItem, false);
                // Only the parser run for this item continues; the state reset above happens for
                // every completion.
                if (parsePlayItem == source){
                    if (Utility.DEBUG)
                        ObserverManager.getInstance().notify("notify_playerlog", null, "urlParserComplete sourceSize="+parsePlayItem.getSourceSize());
                    // Runs only if no earlier success already gave the item a path; with no
                    // sources at all, the item is reported invalid.
                    if (Utility.stringIsEmpty(parsePlayItem.videoPath)){
                        // With sources but no path, index 0 is chosen; if that still gives no
                        // path, the UI-thread check reports the item invalid.
                        if (parsePlayItem.getSourceSize() > 0){
                            parsePlayItem.setSourceIndex(0);
                            if (currentItem == source){
                                Utility.runInUIThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if (currentItem == null || (context != null && context instanceof Activity && ((Activity)context).isFinishing()))
                                            return;
                                        
                                        if (currentItem == source){
                                            if (!Utility.stringIsEmpty(parsePlayItem.videoPath))
                                                onPlayItemReady();
                                            else
                                                onPlayItemInvalid();
                                        }
                                    }
                                });
                            }
                        }else if (currentItem == source){
                            Utility.runInUIThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (currentItem == null || (context != null && context instanceof Activity && ((Activity)context).isFinishing()))
                                        return;
                                    
                                    if (currentItem == source){
                                        onPlayItemInvalid();
                                    }
                                }
                            });
                        }
                    }else if (player != null && statusListener != null && currentItem == source){
                        Utility.runInUIThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (statusListener != null)
                                    statusListener.onStatusChanged(PlayerStatus.ParserComplete);
                            }
                        });
                    }
                }
            }

            @Override
            public void urlParserRequestComplete(ArrayList<UrlParserItem> parserItems,
                    ArrayList<WebVideoSource> webVideoSourceList) {
            }
        }, parsePlayItem);
        // Parsing of all the item's parse sources starts at once; this path has no request step,
        // unlike parseWebVideoItem.
        manager.setParserItems(parsePlayItem.getIParseSources());
        manager.parserUrlItems();
    }
    /**
     * Clears the item's sources and starts a fresh parse. With parseNext, the request is marked
     * autoplaynext for the parser.
     */
    private void parseWebVideoItem(final WebVideoPlayItem webVideoPlayItem, boolean parseNext) {
        if (webVideoPlayItem != null) {
            if (Utility.DEBUG)
                ObserverManager.getInstance().notify(
                        "notify_playerlog",
                        null,
                        "parserWebVideoPlayItem title=" + webVideoPlayItem.title);
            // Old sources are dropped before the new parse, so results from an earlier parse do
            // not mix with this one.
            webVideoPlayItem.clearSources();
            // The item is the parser's source, so callbacks compare source with webVideoPlayItem
            // by reference.
            final WebVideoUrlParserManager parserManager = new WebVideoUrlParserManager(webVideoPlayItem);
            if (parseNext)
                parserManager.setExtraInfo(new String[]{"autoplaynext"}, new String[]{"1"});
            parserManager.setManagerCallback(new WebVideoUrlParserManager.WebVideoUrlParserManagerCallback() {
                @Override
                public void urlParserSuccess(final WebVideoUrlParserManager.IUrlParserManagerSource source,
                        final IParseSource source2, List<IParseResult> results) {
                    // Only UrlParserItem parse sources are handled, and results are dropped once
                    // release has cleared context.
                    if (context != null && (source2 instanceof UrlParserItem)) {
                        final UrlParserItem parseItem = (UrlParserItem) source2;

                        if (Utility.DEBUG)
                            ObserverManager.getInstance().notify(
                                    "notify_playerlog",
                                    null,
                                    "urlParserSuccess siteName="
                                            + parseItem.getSiteName());
                        // Immutable parse items match each result to their existing sources.
                        // Mutable items consume matched results, then create new sources from
                        // whatever results are left.
                        if (!parseItem.isChildSourceCanMutable()) {
                            ArrayList<WebVideoSource> webVideoSourceItems = parseItem
                                    .getWebVideoSourceItems();
                            for (final WebVideoSource webVideoSource : webVideoSourceItems) {
                                if (parserManager != null) {
                                    if (webVideoSource != null) {
                                        // getIParseResult picks the result that belongs to this
                                        // existing source; a source with no matching result is not
                                        // added to the item.
                                        IParseResult parseResult = parserManager.getIParseResult(
                                                results, webVideoSource);
                                        if (parseResult != null) {
                                            handleParseSuccess(
                                                    (WebVideoPlayItem) source,
                                                    webVideoSource, parseResult);
                                        }
                                    }
                                }else{
                                    break;
                                }
                            }
                        } else {
                            ArrayList<WebVideoSource> webVideoSourceItems = parseItem
                                    .getWebVideoSourceItems();
                            if (webVideoSourceItems != null && webVideoSourceItems.size() > 0) {
                                for (final WebVideoSource webVideoSource : webVideoSourceItems) {
                                    if (parserManager != null) {
                                        if (webVideoSource != null) {
                                            IParseResult parseResult = parserManager
                                                    .getIParseResult(results, webVideoSource);
                                            if (parseResult != null) {
                                                // Matched results are removed so the loop below only
                                                // builds new sources from results that matched
                                                // nothing.
                                                if (results != null)
                                                    results.remove(parseResult);
                                                handleParseSuccess(
                                                        (WebVideoPlayItem) source,
                                                        webVideoSource, parseResult);
                                            }
                                        }
                                    }else{
                                        break;
                                    }
                                }
                            }
                            
                            // Results left after matching become new sources with a sort id from
                            // their definition; handleParseSuccess then sets their title and
                            // context info.
                            if (results != null && results.size() > 0 && parserManager != null) {
                                for (IParseResult result : results) {
                                    if (parserManager != null) {
                                        if (result != null) {
                                            WebVideoSource webVideoSource = new WebVideoSource(
                                                    parseItem, 0);
                                            webVideoSource.setData(result);
                                            webVideoSource
                                                    .setSortId(webVideoSource.getSortIdByVd());
                                            handleParseSuccess((WebVideoPlayItem) source,
                                                    webVideoSource, result);
                                        }
                                    }else{
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                @Override
                public void urlParserFailed(WebVideoUrlParserManager.IUrlParserManagerSource source,
                        IParseSource parseItem) {
                }
                @Override
                public boolean needParserAll() {
                    return true;
                }
                @Override
                public void urlParserComplete(final WebVideoUrlParserManager.IUrlParserManagerSource source) {
                    // As in parseParsePlayItem, false records that no parse is running for this
                    // item any more.
                    parseStates.put(webVideoPlayItem, false);
                    if (webVideoPlayItem == source) {
                        if (Utility.DEBUG)
                            ObserverManager.getInstance().notify(
                                    "notify_playerlog",
                                    null,
                                    "urlParserComplete sourceSize="
                                            + webVideoPlayItem.getSourceSize());
                        // When handleParseSuccess already gave the item a path, this branch is
                        // skipped and at most ParserComplete is sent.
                        if (Utility.stringIsEmpty(webVideoPlayItem.videoPath)){
                            if (webVideoPlayItem.getSourceSize() > 0) {
                                // Picks a source by the user's chosen site and definition. A
                                // partner source is replaced by the best non-site-specific match
                                // with the same definition.
                                webVideoPlayItem.setSourceUrlWithSiteNameAndVd(selectedSite, selectedDefinition, true, true, false);
                                
                                if (PartnerPlayHelper.isPartnerSource(webVideoPlayItem.getCurrentSource()))
                                    webVideoPlayItem.setSourceUrlWithSiteNameAndVd("", selectedDefinition, false,false,false);
                                
                                if (currentItem == source){
                                    Utility.runInUIThread(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            if (currentItem == null || (context != null && context instanceof Activity && ((Activity)context).isFinishing()))
                                                return;
                                            
                                            if (currentItem == source){
                                                if (!Utility.stringIsEmpty(currentItem.videoPath)){
                                                    // A player may already have started from
                                                    // handleParseSuccess, so a second start is avoided.
                                                    if (player == null)
                                                        onPlayItemReady();
                                                }else{
                                                    onPlayItemInvalid();
                                                }
                                            }
                                        }
                                    });
                                }
                            }else if (currentItem == source){
                                Utility.runInUIThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if (currentItem == null || (context != null && context instanceof Activity && ((Activity)context).isFinishing()))
                                            return;
                                        
                                        if (currentItem == source){
                                            onPlayItemInvalid();
                                        }
                                    }
                                });
                            }
                        }else if (currentItem == source && player != null && statusListener != null){
                            Utility.runInUIThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (statusListener != null)
                                        statusListener.onStatusChanged(PlayerStatus.ParserComplete);
                                }
                            });
                        }
                    }
                }
                @Override
                public void urlParserRequestComplete(ArrayList<UrlParserItem> parserItems,
                        ArrayList<WebVideoSource> webVideoSourceList) {
                    // Once the request step returns sources, the URL parse step runs on them.
                    if (parserManager != null && webVideoSourceList != null && webVideoSourceList.size() > 0) 
                        parserManager.parserUrlItems();
                }
            });
            // The request step runs first, and the URL parse step follows from
            // urlParserRequestComplete when it returns sources.
            parserManager.startUrlParserManager();
        }
    }
    
    /**
     * Always uses sequence order; autoNext tells the playlist whether this move is automatic at
     * media end.
     */
    private PlayItem getNextItem(boolean autoNext) {
        PlayList.PlayListStyle style = PlayList.PlayListStyle.Sequence;
        if (playList == null)
            return null;
        
        return playList.getNext(style, autoNext);
    }
    
    /**
     * Returns true when this method has taken over, either by retrying, moving on, or keeping a
     * live channel waiting. False means playback really ended.
     */
    public boolean handleMediaEnd() {
        // With no network, a URL item's end is treated as handled, so a dropped connection does
        // not count as reaching the end.
        if (currentItem != null && currentItem.isURL() && !Utility.checkNetwork())
            return true;
        // A normal end is recorded and the timeout monitor stopped before deciding whether to
        // retry, switch or move on.
        if (statistics != null)
            statistics.onError(0);
        if (timeouts != null)
            timeouts.stop();
        // Live items skip the early-end check and go straight to the next-item logic.
        if (currentItem != null && !currentItem.isLive()) {
            // While the progress tracker reports isDiscontinueFixed, an early end is accepted as a
            // real end.
            boolean specificPosPlay = progressTimer == null?false:progressTimer.isDiscontinueFixed();
            // Position and duration are copied from the listener and player before they are
            // compared.
            syncPosition();

            if (Utility.DEBUG)
                ObserverManager.getInstance().notify(
                        "notify_playerlog",
                        null,
                        String.format("onMediaEnd pos=%d, dur=%d", currentItem.position,
                                currentItem.duration));
            // ended far before the real end (more than five minutes left): treat it as a source failure
            if (currentItem.position < currentItem.duration * 14 / 15 && (currentItem.duration - currentItem.position) > 300000 && !specificPosPlay) {
                boolean reportRetry = false;
                PlaySource source = currentItem.getCurrentSource();
                if (source != null && source.mExperence != null) {
                    // The experience estimate is refreshed before it is read.
                    source.mExperence.updateEstimate();
                    // A source whose experience score is above 10 is retried in place, 10 s
                    // further on; otherwise the next valid source is used.
                    if (source.mExperence.getEstimate() > 10){
                        reportRetry = true;
                    }
                }
                if (reportRetry){
                    resetPlayItem(PlayItem.PlayItemResetType.RetrySource, null);
                    return true;
                }else if (currentItem.hasValidSource()){
                    resetPlayItem(PlayItem.PlayItemResetType.SwitchSourceToNext, null);
                    return true;
                }
            }
        }
        // From here the end is final for this item; the next syncPosition with a player and
        // listener, such as the one in closePlayer, stores position -1.
        mediaEnded = true;
        if (statusListener != null) {
            statusListener.setProgress(-1);
        }
        PlayItem nextItem = getNextItem(true);
        if (nextItem != null) {
            if (nextItem instanceof WebVideoPlayItem) {
                WebVideoPlayItem webVideoNext = (WebVideoPlayItem)nextItem;
                // The next episode starts from its saved history position and duration when these
                // exist.
                WebPlayHistory nextItemHistory = WebPlayHistory.getHistory(
                        webVideoNext.getWebVideoId(),
                        webVideoNext.getCollectionId(), webVideoNext.getEpisode());
                if (nextItemHistory != null) {
                    nextItem.position = nextItemHistory.position;
                    nextItem.duration = nextItemHistory.duration;
                }
                WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
                if (webVideo != null && webVideo.getVideoInfo() != null) {
                    webVideo.getVideoInfo().setCurrentItem(webVideoNext.getEpisode());
                }
            }
            // resetStates is false, so parseStates keeps a look-ahead parse still running for this
            // item, and playItem does not start a second one.
            playItem(nextItem, false, false);
            return true;
        }else if (currentItem != null && currentItem instanceof LiveChannel){
            return true;
        }
        // False tells the handler to close with end-of-play reporting and to tell the host that
        // media ended.
        return false;
    }

    /**
     * Builds the QoS session JSON. Any exception is swallowed and null is returned, or the part
     * built so far.
     */
    private Object buildSessionInfo() {
        JSONObject sessionInfoJson = null;
        if (currentItem != null && statistics != null){
            try{
                sessionInfoJson = new JSONObject();
                sessionInfoJson.put("sessionId", currentItem.sessionId);
                sessionInfoJson.put("model", android.os.Build.MODEL);
                // Decode type 0 is reported as HW and every other value as SW.
                if (currentItem.getDecodeType() == 0){
                    sessionInfoJson.put("decodetype", "HW");
                }else{
                    sessionInfoJson.put("decodetype", "SW");
                }
                if (currentItem instanceof LiveChannel){
                    LiveChannel currentLiveChannel = (LiveChannel)currentItem;
                    sessionInfoJson.put("sourcetype", "live");
                    JSONObject tempJson = new JSONObject();
                    tempJson.put("cid", currentLiveChannel.channelId);
                    if (currentLiveChannel.getCurrentSource() == null || currentLiveChannel.getCurrentSource().url == null){
                        tempJson.put("url", "");
                    }else{
                        tempJson.put("url", currentLiveChannel.getCurrentSource().url);
                    }
                    if (currentLiveChannel.getCurrentSource() == null || ((LiveChannelSource)currentLiveChannel.getCurrentSource()).sourceId == null){
                        tempJson.put("sid", "");
                    }else{
                        tempJson.put("sid", ((LiveChannelSource)currentLiveChannel.getCurrentSource()).sourceId);
                    }
                    // Each branch adds the encoded region from AppSettings under the mid object.
                    tempJson.put("region", AppSettings.getIpInfoEncoded());
                    sessionInfoJson.put("mid", tempJson);
                }else if (isVodPlayList()){
                    sessionInfoJson.put("sourcetype", "vodpl");
                    JSONObject tempJson = new JSONObject();
                    String pageUrl = currentItem.getCurrenSourcePageUrl();
                    tempJson.put("PageUrl", pageUrl == null ? "" : pageUrl);
                    if (currentItem.videoPath != null)
                        tempJson.put("url", currentItem.videoPath);
                    else
                        tempJson.put("url", "");
                    WebVideoPlayList vpl = (WebVideoPlayList)playList;
                    PlayList subItem = vpl.getPlayList(vpl.getIndex());
                    PlaySource source = currentItem.getCurrentSource();
                    WebVideoSource webVideoSource = null;
                    if (source != null && (source instanceof WebVideoSource)){
                        webVideoSource = (WebVideoSource)source;
                    }
                    tempJson.put("plid", vpl.getId()+"");
                    tempJson.put("sid", subItem == null ? "0" : subItem.getId()+"");
                    tempJson.put("vd", webVideoSource == null ? "0" : webVideoSource.getVd()+"");
                    tempJson.put("site", webVideoSource == null ? "" : Utility.checkNullString(webVideoSource.getSiteName()));
                    tempJson.put("region", AppSettings.getIpInfoEncoded());
                    sessionInfoJson.put("mid", tempJson);
                }else if (currentItem instanceof WebVideoPlayItem) {
                    WebVideoPlayItem currentWebVideoPlayItem = (WebVideoPlayItem)currentItem;
                    sessionInfoJson.put("sourcetype", "vod");
                    JSONObject tempJson = new JSONObject();
                    String pageUrl = currentWebVideoPlayItem.getCurrenSourcePageUrl();
                    tempJson.put("PageUrl", pageUrl == null ? "" : pageUrl);
                    if (currentWebVideoPlayItem.videoPath != null)
                        tempJson.put("url", currentWebVideoPlayItem.videoPath);
                    else
                        tempJson.put("url", "");
                    // Assumes the current source of a plain web video item is a WebVideoSource and
                    // is not null; otherwise the exception ends up in the catch below.
                    tempJson.put("sid", ((WebVideoSource)currentWebVideoPlayItem.getCurrentSource()).getId()+"");
                    tempJson.put("vd", ((WebVideoSource)currentWebVideoPlayItem.getCurrentSource()).getVd()+"");
                    tempJson.put("site", ((WebVideoSource)currentWebVideoPlayItem.getCurrentSource()).getSiteName());
                    tempJson.put("region", AppSettings.getIpInfoEncoded());
                    sessionInfoJson.put("mid", tempJson);
                }else{
                    sessionInfoJson.put("sourcetype", "web");
                    JSONObject tempJson = new JSONObject();
                    String pageUrl = currentItem.getCurrenSourcePageUrl();
                    tempJson.put("PageUrl", pageUrl == null ? "" : pageUrl);
                    if (currentItem.videoPath != null)
                        tempJson.put("url", currentItem.videoPath);
                    else
                        tempJson.put("url", "");
                    PlaySource source = currentItem.getCurrentSource();
                    WebVideoSource webVideoSource = null;
                    if (source != null && (source instanceof WebVideoSource)){
                        webVideoSource = (WebVideoSource)source;
                    }
                    tempJson.put("sid", webVideoSource == null ? "0" : webVideoSource.getId()+"");
                    tempJson.put("vd", webVideoSource == null ? "0" : webVideoSource.getVd()+"");
                    tempJson.put("site", webVideoSource == null ? "" : Utility.checkNullString(webVideoSource.getSiteName()));
                    tempJson.put("region", AppSettings.getIpInfoEncoded());
                    sessionInfoJson.put("mid", tempJson);
                }
            }catch(Exception ex){
                
            }
        }
        return sessionInfoJson;
    }

    /**
     * Returns an empty string when there are no statistics or session info, or when building
     * fails. Callers treat empty as nothing to report.
     */
    private String getQosJson() {
        String qosJsonStr = "";
        if (statistics != null){
            try{
                JSONObject qosJson = null;
                // Source data is the session JSON that buildPlayer stored with setSourceData; the
                // QoS report and parse info are added to that same object.
                qosJson = (JSONObject)statistics.getSourceData();
                if (qosJson != null){
                    JSONObject tempJson = (JSONObject)statistics.toJsonReport();
                    if (tempJson != null)
                        qosJson.put("QoS", tempJson);
                    Object liveParserJson = statistics.getParseInfo();
                    if (liveParserJson != null){
                        qosJson.put("LiveParser", liveParserJson);
                    }
                    qosJsonStr = qosJson.toString();
                }else{
                    qosJsonStr = "";
                }
            }catch(Exception ex){
                qosJsonStr = "";
            }
        }
                
        return qosJsonStr;
    }

    /**
     * A data plugin may block playback by returning a map with "message": that message is shown
     * and no player is built. Plugin failures are ignored.
     */
    private void createPlayer(final Context context,final BasePlaySource source,final String subtitle,final int position,final boolean paused,final boolean softDecode,final OnPlayerEventListener l,
            final boolean allowHWDecode,final int cacheMode,final boolean isDownloading,final String tmpPath){
        if (currentItem != null) {
            try {
                IDataPlugin plugin = PluginFactory.single().getDataPlugin();
                if (plugin != null) {
                    Object pluginData = plugin.getData(DataPluginHelper.TYPE_DATA_CHECKPLAYSOURCE, currentItem.toMap());
                    if (pluginData != null && (pluginData instanceof Map<?, ?>)) {
                        Map<?, ?> map = (Map<?, ?>)pluginData;
                        if (map.containsKey("message")) {
                            String message = (String)map.get("message");
                            if (statusListener != null){
                                // The veto reaches the host as OpenHWFailed followed by a
                                // progress-bar message holding the plugin's text.
                                statusListener.onStatusUpdated(PlayerStatus.OpenHWFailed, "");
                                Message msg = Message.obtain();
                                msg.arg1 = PlayerConst.MSG_PROGRESSBAR_SHOW;
                                msg.obj = message;
                                statusListener.handleMessage(msg);
                            }
                            return;
                        }
                    }
                }
            } catch (Throwable err) {
                
            }
        }
        // The player is built only after any token needed by the source has been obtained.
        runAfterTokenCheck(new Runnable() {
            
            @Override
            public void run() {
                // runAfterTokenCheck runs nothing while a player exists, so callers close the old
                // player or check for none before calling createPlayer.
                buildPlayer(context, source, subtitle, position, paused, softDecode, l, allowHWDecode, cacheMode, isDownloading, tmpPath);
            }
        });
        
    }
    /**
     * Closes any existing player first, so at most one player exists at a time. Nothing is built
     * while the activity is paused.
     */
    private void buildPlayer(Context context,BasePlaySource source,String subtitle,int position,boolean paused,boolean softDecode,OnPlayerEventListener l,
            boolean allowHWDecode,int cacheMode,boolean isDownloading,String tmpPath){
        Utility.LogD("Trace", "PlayerManager createPlayer");
        // Closing first also sends any earlier session's QoS and play log before new statistics
        // are created.
        closePlayer(false);
        if (context == null || currentItem == null || source == null || activityPaused)
            return;
        // A hardware request is turned into software decode when NativePlayer asks for it, and the
        // item records decode type 1.
        if (!softDecode && AppSettings.getDecodeMode() == 1){
            currentItem.setDecodeType(1);
            softDecode = true;
        }
        boolean isLiveChannel = false;
        int sourceSize = 1;
        if (currentItem instanceof LiveChannel){
            sourceSize = ((LiveChannel)currentItem).getSourceSize();
            isLiveChannel = true;
            // A partner string on the item sends a per-partner play event named after it.
            if(!Utility.stringIsEmpty(((LiveChannel)currentItem).partner)){
                AnalyticsHelper.onEvent(Utility.getContext(),((LiveChannel)currentItem).partner+"_Video_Play");
            }
        }else if(currentItem instanceof WebVideoPlayItem && !Utility.stringIsEmpty(((WebVideoPlayItem)currentItem).partner)){
            AnalyticsHelper.onEvent(Utility.getContext(),((WebVideoPlayItem)currentItem).partner+"_Video_Play");
        }
        
        createTime = System.currentTimeMillis();
        timeouts = new PlayerStateMonitor();
        if (timeouts != null){
            // The rate exponent is the number of players built before this one plus one; the first
            // player uses 1.
            timeouts.setRateExponent(playCount);
            int parserTimeout = AppSettings.getConfigInt("config_parser_timeout", 15);
            int loadingTimeout = AppSettings.getConfigInt("config_loading_timeout", 10);
            int bufferingTimeout = AppSettings.getConfigInt("config_buffering_timeout", 15);
            int vodBufferingRatio = AppSettings.getConfigInt("config_vod_buffering_ratio", 4);
            int zeroKbPlayingRatio = AppSettings.getConfigInt("config_zerokb_playing_ratio", 20);
            // Config values are in seconds and converted to milliseconds. Defaults: parse 15 s,
            // load 10 s, buffering 15 s.
            timeouts.setStartTimeout((long)(parserTimeout * 1000));
            timeouts.setPlayDelay((long)(loadingTimeout * 1000));
            timeouts.setBufferingTimeout((long)(bufferingTimeout * 1000));
            // VOD gets longer limits: with the defaults, buffering is 4 x 15 s = 60 s, zero speed
            // is 15 s x 20 = 300 s, and loading is 10 s x 4 = 40 s.
            if (!isLiveChannel){
                timeouts.setBufferingTimeout((long)(vodBufferingRatio * bufferingTimeout * 1000));
                timeouts.setMaxBufferWait(bufferingTimeout * zeroKbPlayingRatio * 1000);
                timeouts.setPlayDelay((long)(loadingTimeout * vodBufferingRatio * 1000));
            }
            timeouts.resetCounter();
            
            if (currentItem instanceof WebVideoPlayItem){
                PlaySource playSource = currentItem.getCurrentSource();
                if (playSource != null){
                    int vd = playSource.vd;
                    // These bitrate lookups read config but do not use the result; the timeouts
                    // then apply their own bitrate rule.
                    if (vd == 6 || vd == 4){
                        AppSettings.getConfigInt("config_1080p_bitrate", 600);
                    }else if (vd == 5 || vd == 3){
                        AppSettings.getConfigInt("config_720p_bitrate", 200);
                    }else if (vd == 2){
                        AppSettings.getConfigInt("config_480p_bitrate", 100);
                    }else if (vd == 1){
                        AppSettings.getConfigInt("config_320p_bitrate", 40);
                    }else{
                        AppSettings.getConfigInt("config_320p_bitrate", 40);
                    }
                    // The check interval is reset only for web items that have a current source.
                    timeouts.resetCheckInterval();
                }
            }
            
        }
        if (timeouts != null){
            // A live channel uses its source count as the limit; every other item uses 1.
            timeouts.setSourceLimit(sourceSize);
            // Position tracking is passed true only for live channels.
            timeouts.setPositionTracking(isLiveChannel);
            timeouts.start();
        }
        // playCount increases with every player built and is passed on as the timeouts' play
        // index.
        playCount++;
        // Recorded here and returned by getCurrentSource until closePlayer closes this player.
        currentSource = currentItem.getCurrentSource();
        
        LetvStatsReporter.onPlayStart(this);
        // In system-player-only mode, non-system sources are forced to player type 3 and hardware
        // decode.
        if (AppSettings.isDuokanDevice()){
            if (source.getPlayerType() != 3){
                source.putExtraInfo("playerType", "3");
                source.putExtraInfo("stereoType", "3");
            }
            softDecode = false;
        }
        
        Utility.LogE("PlayerDebug", "%%%%%inner CreaterPlayer:"+source.getPlayerType());
        // Player types 4, 5 and 7 are built by partner managers, and every other type by
        // BasePlayer.Create. A partner manager may return null.
        if(source.getPlayerType() == 4){
            player = CibnPaidPartner.getInstance().createPlayer(context, source, position, l);
        }else if(source.getPlayerType() == 5){
            player = YoukuPartner.getInstance().createPlayer(context, source, position, l);
        }else if(source.getPlayerType() == 7){
            player = PptvPartner.getInstance().createPlayer(context, source, position, l);
            Utility.LogE("PlayerDebug", "@@-=============>create PptvPlayer--7>"+(player == null));
        }else{
            // BasePlayer.Create gets the decode, cache, download and live settings; the partner
            // paths get only context, source, position and listener.
            player = BasePlayer.Create(context, source, subtitle, position, paused, softDecode, l,allowHWDecode,cacheMode,isDownloading, tmpPath,isLiveChannel,null);
        }
        if (timeouts != null)
            timeouts.setPlayer(player);
        // The session is captured now so closePlayer can still report it after the current item or
        // source has changed.
        session = new PlaySession(currentItem,currentSource,currentItem.getSessionId(),softDecode);
        statistics = new PlaybackStats();
        // Statistics start from the source's experience record, and the session JSON built now is
        // kept for the QoS log written in closePlayer.
        if (statistics != null && currentItem != null && currentItem.getCurrentSource() != null){
            statistics.reset(currentItem.getCurrentSource().mExperence);
            Object sessionInfo = buildSessionInfo();
            statistics.setSourceData(sessionInfo);
        }
        
        // PlayerCreated is sent even when a partner manager returned no player.
        if (statusListener != null)
            statusListener.onStatusChanged(PlayerStatus.PlayerCreated);
        Utility.LogD("Trace", "PlayerManager createPlayer completed");
    }
    /**
     * Adds one parsed source to the item. If the item has no path yet and the source matches the
     * last used site and definition, playback starts at once from it.
     */
    private void handleParseSuccess(final WebVideoPlayItem item, WebVideoSource source,
            IParseResult parseResult) {
        if (item != null && source != null && parseResult != null) {
            source.setData(parseResult);
            // Here the definition label comes from the parse resolution, whereas
            // parseParsePlayItem uses the source's vd.
            source.title = source.getSiteName() + context.getResources()
                    .getStringArray(R.array.videodefinition)[VideoDefinition
                    .merge(source.getParseResolution().ordinal())];
            item.addSource(source);
            // Context info tags the source as VOD with its video, collection, episode and source
            // ids plus the site, for later logs.
            source.putContextInfo("st", "vod");
            source.putContextInfo("vid", item.getWebVideoId());
            source.putContextInfo("cid", item.getCollectionId());
            source.putContextInfo("eid", item.getEpisodeId());
            source.putContextInfo("mid", source.getId());
            source.putContextInfo("site", source.getSiteName());
            Utility.LogD("urlParserLog", "handleParserSuccessHandle source.url = "
                    + source.url + "source.title" + source.title);
            if (Utility.DEBUG)
                ObserverManager.getInstance().notify(
                        "notify_playerlog",
                        null,
                        "urlParserhandleParserSuccessHandle source.url=" + source.url + " source.title="
                                + source.title);
            if (Utility.stringIsEmpty(item.videoPath)) {
                // A source that isSameSourceType matches to lastSiteName and lastVd, and that is
                // not a partner source, starts playback at once; other results only join the list,
                // and urlParserComplete picks one when parsing ends.
                if (source.isSameSourceType(lastSiteName, lastVd)
                        && !PartnerPlayHelper.isPartnerSource(source)) {
                    // The source URL is applied with the resolution ordinal as its definition.
                    item.setSourceUrl(source.url,source.getParseResolution().ordinal());
                    if (currentItem == item) {
                        Utility.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (currentItem == null || (context != null
                                        && context instanceof Activity && ((Activity) context).isFinishing()))
                                    return;

                                if (currentItem == item) {
                                    onPlayItemReady();
                                }
                            }
                            
                        });
                    }
                }
            }
        }
    }

    /**
     * Schedules the next refresh of the live source after the server's interval in seconds; an
     * interval of 0 or less stops refreshing. Example: 300 means 300,000 ms.
     */
    private void updateLiveRefresh(String channelId,LiveChannelSourceInfo info){
        // Any pending run is removed first, so only the task posted below stays queued.
        cancelRefresh();
        // A task built for another channel is dropped.
        if (liveRefreshTask != null && !channelId.equals(liveRefreshTask.getChannelId())){
            liveRefreshTask = null;
        }
        if (info !=null){
            // A null reply keeps the existing task for the same channel and posts it again with
            // its old interval.
            if (info.getRefreshInterval() > 0){
                // The new task takes the channel id from the reply rather than from the argument.
                liveRefreshTask = new LiveRefreshTask(info.getChannelId(),info.getRefreshInterval());
            }else{
                liveRefreshTask = null;
            }
        }
        if (liveRefreshTask != null && liveRefreshTask.getInterval() > 0){
            Utility.getMainHandler().postDelayed(liveRefreshTask, liveRefreshTask.getInterval() * 1000);
        }
                
    }
    
    private void cancelRefresh() {
        // Only the task currently held is removed; the field itself is left for updateLiveRefresh
        // to replace.
        if (liveRefreshTask != null){
            Utility.getMainHandler().removeCallbacks(liveRefreshTask);
        }
    }
    
    /**
     * Types 1 and 2 and "no player" (-1) are not partner players; every other positive type is.
     */
    public boolean isPartnerPlayerType(){
        int playerType = getPlayerType();
        return playerType > 0 && (playerType != PlayerConst.TYPE_SOFTWARE_PLAYER) && (playerType != PlayerConst.TYPE_SYSTEM_PLAYER);
    }
    
    /**
     * Web sources count as test sources only when their site name is exactly testpageurlsite; a
     * null source or another type returns false.
     */
    private static boolean isTestSource(PlaySource source) {
        boolean isTestSource = false;
        if (source != null) {
            if (source instanceof WebVideoSource) {
                isTestSource = "testpageurlsite".equals(((WebVideoSource)source).getSiteName());
            } else if (source instanceof LiveChannelSource) {
                // A live source with no source id counts as a test source, so it gets no ad.
                isTestSource = Utility.stringIsEmpty(((LiveChannelSource)source).sourceId);
            }
        }
        return isTestSource;
    }
    
    /**
     * Called when parsing or a live fetch leaves no playable path; it only reports the state and
     * closes nothing.
     */
    void onPlayItemInvalid(){
        Utility.LogD("Trace", "PlayerManager onCurrentPlayItemInvalid");
        if (Utility.DEBUG)
            ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager onCurrentPlayItemInvalid");
        
        if (currentItem != null && currentItem.isLive()){
            // Live items also log that playback was abandoned for lack of a source.
            StatReporter.onSessionEvent(currentItem.getSessionId(), SessionEvent.Quit_WillPlay_Live_NoSource, SessionEventType.Play_Switch_Live, currentItem, null);
        }
        
        // Counts invalid items over the whole manager's life; it is never reset.
        invalidItemCount++;
        if (statusListener != null)
            statusListener.onStatusChanged(PlayerStatus.PlayItemInvalid);
    }

    /**
     * Starts playback of a ready item, unless it has no path, a player exists, or a partner
     * handles it. Pre-roll ads and subtitle choice come before opening.
     */
    private void innerOnCurrentPlayItemReady() {
        Utility.LogD("Trace", "PlayerManager innerOnCurrentPlayItemReady");
        if (Utility.DEBUG)
            ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager innerOnCurrentPlayItemReady");
        
        // Repeated ready signals are harmless: once a player exists, later calls return here.
        if (currentItem == null || Utility.stringIsEmpty(currentItem.videoPath) || player != null)
            return;

        PlaySource source = currentItem.getCurrentSource();
        // When a partner helper takes over playback, this player is not started.
        if (PartnerPlayHelper.handlePlay(currentItem, source)){
            return;
        }
        
        // pre-roll ad
        if (adView == null && currentItem != null && currentItem instanceof WebVideoPlayItem && !((WebVideoPlayItem)currentItem).adShowed && AppSettings.shouldShowAd()){
            WebVideoPlayItem item = (WebVideoPlayItem)currentItem;
            PlaySource playSource = item.getCurrentSource();
            if (playSource != null && !isTestSource(playSource)){
                String advertisement = playSource.getExtraValue("adinfo");
                JSONObject jsonObj = JsonUtil.getJsonObject(advertisement);
                if (jsonObj != null) {
                    final AdItem ad = new AdItem(jsonObj);
                    if (ad.resources.size() > 0){
                        ((WebVideoPlayItem)currentItem).adShowed = true;
                        if (statusListener != null)
                            statusListener.setFullScreen(false);
                        TvAppContext.getInstance().sendStatEvent(context, "play", "playAdShow", new String[]{"id","duration","log"}, new Object[]{ad.adid,ad.getDuration(),ad.logUrl});
                        adView = new AdPlayerController(context, playerView, new AdPlayerController.AdCallback() {
                            
                            @Override
                            public void onNoAd() {
                                TvAppContext.getInstance().sendStatEvent(context, "play", "playAdEnd", new String[]{"id","duration","log", "startTime", "endTime"}, new Object[]{ad.adid,ad.getDuration(),ad.logUrl, ad.startTime, ad.endTime});
                                if (adView != null){
                                    adView.release();
                                    adView = null;
                                }
                                if (statusListener != null)
                                    statusListener.setFullScreen(true);
                                // After the ad, this method runs again; adShowed is now set, so it
                                // goes straight on to play.
                                innerOnCurrentPlayItemReady();
                            }
                        });
                        adView.setAdItem(ad);
                        // Unlike open, the ad is loaded at once, and playback waits for onNoAd to
                        // run this method again.
                        adView.loadAd();
                        return;
                    }
                }
            }
        }else if (adView == null && currentItem != null && currentItem instanceof LiveChannel && AppSettings.shouldShowAd()){
            PlaySource playSource = ((LiveChannel)currentItem).getCurrentSource();
            if (playSource != null && !isTestSource(playSource)){
                // The plugin is read once and used later inside the URL provider, which fetches
                // the ad JSON for this stream URL.
                P2PPlayerPluginManager p2pPlugin=PluginFactory.single().getP2PPlugin();
            	// For live channels the P2P plugin decides whether an ad goes with this URL.
            	if (p2pPlugin != null && p2pPlugin.isLoadAD(playSource.url)) {
            		final String url = playSource.url;
                    if (statusListener != null)
                        statusListener.setFullScreen(false);
                    TvAppContext.getInstance().sendStatEvent(context, "play", "playAdShow", new String[]{"url", "startTime"}, new Object[]{url, Long.valueOf(System.currentTimeMillis())});
                    adView = new AdPlayerController(context, playerView, new AdPlayerController.AdCallback() {
                        
                        @Override
                        public void onNoAd() {
                            if (adView != null){
                                adView.release();
                                adView = null;
                            }
                            if (statusListener != null)
                                statusListener.setFullScreen(true);
                            TvAppContext.getInstance().sendStatEvent(context, "play", "playAdEnd", new String[]{"url", "endTime"}, new Object[]{url, System.currentTimeMillis()});
                            // After a live ad, playback goes straight to playPlayItem and skips
                            // the subtitle lookup below.
                            playPlayItem();
                        }
                    },new AdPlayerController.AdUrlProvider() {
						
						@Override
						public String getAdUrl() {
							return p2pPlugin.getLoadADJson(url);
						} 
					});
                    adView.loadAd();
                    return;
            	}
            }
        }
        
        // A subtitle already chosen skips the lookup. Otherwise subtitles come from the playlist
        // for URLs, or from the file system for local files.
        if (!Utility.stringIsEmpty(currentItem.subTitle)){
            playPlayItem();
        }else{
            FileItem fileItem = null;
            String[] all = null;
            if (currentItem.isURL()) {
                // URL items look up subtitles in the playlist under the decoded video path.
                all = playList == null ? null : playList.getSubTitles(Utility
                        .decode(currentItem.videoPath));
            } else if (currentItem.isLocal()){
                // A local file found in the store uses its stored subtitle and skips the file
                // search.
                fileItem = VideoFileStore.findByFileName(currentItem.videoPath);
                if (fileItem == null) {
                    // Otherwise Utility.getSubTitles searches by the video path, given the
                    // localized subtitle setting title.
                    all = Utility.getSubTitles(currentItem.videoPath, context
                            .getString(R.string.setting_subtitle_title));
                } else {
                    currentItem.isSubTitleReady = true;
                }
            }
            if (all != null && all.length > 0 && !currentItem.isSubTitleReady) {
                subtitleIndex = 0;
                // With two or more subtitle files the user picks one in a dialog. Both OK and
                // dismiss start playback, and isSubTitleReady keeps it from starting twice.
                if (all.length >= 2){
                    final String[] choices = all;
                    Dialog subtitleDialog = new DialogBuilder(context).setTitle(
                            R.string.dialog_play_title).setItems(choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            subtitleIndex = which;
                        }

                    }).setPositiveButton(R.string.ok, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // If release ran while the dialog was open, nothing is played.
                            if (currentItem == null || PlayerManager.this.context == null)
                                return;

                            // An index outside the choices leaves the subtitle unset.
                            if (subtitleIndex >= 0 && subtitleIndex < choices.length)
                                currentItem.subTitle = choices[subtitleIndex];
                            currentItem.isSubTitleReady = true;
                            playPlayItem();
                        }

                    }).createDialog((View.OnClickListener) null);
                    subtitleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A dismiss without OK plays with currentItem.subTitle still empty.
                            if (currentItem == null || currentItem.isSubTitleReady)
                                return;

                            currentItem.isSubTitleReady = true;
                            playPlayItem();
                        }

                    });
                    Utility.showDialog(subtitleDialog);
                }else{
                    // With exactly one subtitle file, playback starts without setting subTitle.
                    playPlayItem();
                }
            } else {
                if (fileItem != null) {
                    // The stored subtitle is applied only when no subtitle list was found and the
                    // file is in the store.
                    currentItem.subTitle = fileItem.subtitle;
                    currentItem.isSubTitleReady = true;
                }
                playPlayItem();
            }
        }    
    }
    

    /**
     * Runs the task once the current source needs no token, or after its token request succeeded.
     */
    private void runAfterTokenCheck(final Runnable afterCheck) {
        // Runs nothing when there is no path, no context, or a player already exists.
        if (currentItem != null && !Utility.stringIsEmpty(currentItem.videoPath) && context != null && player == null) {
            final PlaySource playSource = currentItem.getCurrentSource();
            ApiRequest request=playSource==null?null:playSource.tokenRequest;
            // Tokens are handled only for web items shown in an Activity; without a request, or in
            // any other case, the task runs at once.
            if(request!=null && currentItem instanceof WebVideoPlayItem && context instanceof Activity) {
                // Only a request in state 1 is handled here; any other state with a request
                // present does not run the task.
                if(request.getActType()==1) {
                    // The request is pointed at the source's page URL before use.
                    request.setUrl(playSource.pageUrl);
                    if(Utility.isTV()){
                        final WebVideoPlayItem webItem = (WebVideoPlayItem) currentItem;
                        // The request key is built from the item and the request type.
                        request.setKey(WebVideoKeys.buildKey(webItem, request.getType()));
                        new QrTokenPopup(request, new QrTokenPopup.TokenCallback() {
                            
                            @Override
                            public void onTokenReceived(Token result) {
                                // The task runs only on success and only if the item is still
                                // current.
                                if(result != null && result.hasToken() && webItem == currentItem){
                                	TokenCache.assignTagByType(2, webItem.getSessionId());
                                	if (afterCheck != null){
                            			afterCheck.run();
                            		}
                                }
                            }
                        }).show((Activity) context);
                    }else{
                        // On devices that are not TVs the user logs in through a browser page.
                        // Playback does not continue here after the login.
                        Intent intent = new Intent(context, BrowserActivity.class);
                        // The browser page gets the login URL that the request builds.
                        intent.putExtra("url", request.buildRequestUrl());
                        context.startActivity(intent);
                    }
                }
            }else if (afterCheck != null){
            	afterCheck.run();
            }
        }
    }
    /**
     * Parser and live-source callbacks call this once the item has a path; the token check comes
     * before any ad, subtitle or player step.
     */
    final void onPlayItemReady(){
        Utility.LogD("Trace", "PlayerManager onCurrentPlayItemReady");
        if (Utility.DEBUG)
            ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager onCurrentPlayItemReady");
        runAfterTokenCheck(new Runnable(){
            @Override
            public void run() {
                innerOnCurrentPlayItemReady();
            }        
        });
    }
    
    /**
     * Starts or resumes the player for the current item. With no playable path, it asks for the
     * current or requested item to be played, which loads its sources.
     */
    public void startPlayer() {
        // Playback waits for the ad: the onNoAd set up in open calls startPlayer again.
        if(adView != null && !adView.isReleased()){
            adView.loadAd();
            return;
        }
        Utility.LogD("Trace", "PlayerManager startPlayer");
        // Both a requested item, from open or setPlayList, and a listener are required.
        if (requestedItem == null || statusListener == null) {
            Utility.LogE(TAG, "no playitem input, player activity should not start");
            return;
        }
        if (currentItem != null && !Utility.stringIsEmpty(currentItem.videoPath) && currentItem.getCurrentSource() != null){
            anchor = Anchor3JNILib.getInstance();
            // Native players before API 14, and Youku partner players, are rebuilt instead of
            // reused.
            if (player != null && (player instanceof NativePlayer) && Build.VERSION.SDK_INT < 14)
                closePlayer(false);
            if (player != null && player.GetPlayerType() == PlayerConst.TYPE_YOUKU_PLAYER)
                closePlayer(false);
            if (player == null){
                mediaOpened = false;
                // The item's stored position is passed, so playback starts where it left off.
                createPlayer(context,currentItem.getCurrentSource(),currentItem.getSubTitleFullPath(), currentItem.position,
                        paused,currentItem.isSoftDecode(),this,hwDecodeAllowed,getDecodeMode(),currentItem.isDownloading(),AppSettings.getTempPath());
                boolean isSoftDecode = currentItem.isSoftDecode();
                AnalyticsHelper.onEvent(context, "Play", isSoftDecode ? "Play_SW" : "Play_HW");
            }
            else if(!paused)
                this.play();
            // A software-decode item that still has no player after this call is treated as a
            // playback error.
            if (player == null && currentItem.isSoftDecode()) {
                onPlayError();
            }
        }else if (currentItem != null){
            playItem(currentItem,false, true);
        }else if (requestedItem != null){
            // With no current item yet, the requested item becomes current through playItem.
            playItem(requestedItem,false,true);
        }
    }

    /**
     * Falls back to software decode after a hardware failure. In system-player-only mode there is
     * no fallback, so playback simply ends.
     */
    public void restartSWPlayer() {
        Utility.LogD("Trace", "PlayerManager restartSWPlayer");
        if (AppSettings.isDuokanDevice()){
            // closePlayer(true) sends end-of-play, then the host is told that media ended.
            closePlayer(true);
            if (statusListener != null){
                statusListener.setProgress(-1);
            }
            if (playerCallback != null){
                playerCallback.onMediaEnd();
            }
            return;
        }
        if (Utility.DEBUG)
            ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager restartSWPlayer");
        if (currentItem != null && !Utility.stringIsEmpty(currentItem.videoPath)){
            closePlayer(false);
            if (statusListener != null)
                statusListener.onStatusChanged(PlayerStatus.SwitchingDecode);
            // Only an item on decode type 0 is rebuilt with type 1; an item already on another
            // type is closed here and not reopened.
            if (currentItem.getDecodeType() == 0){
                mediaOpened = false;
                currentItem.setDecodeType(1);
                createPlayer(context,currentItem.getCurrentSource(),currentItem.getSubTitleFullPath(), currentItem.getPostion(),
                        paused,currentItem.isSoftDecode(),this,hwDecodeAllowed,getDecodeMode(),currentItem.isDownloading(),AppSettings.getTempPath());
                AnalyticsHelper.onEvent(context, "Play", "Play_SW");
            }
            // Local files store the new decode type with their recent-play record.
            if (currentItem.isLocal()) {
                VideoFileStore.saveRecentPlay(
                        currentItem.videoPath, currentItem.subTitle, currentItem.getDecodeType());
            }
        }else{
            Utility.LogE(TAG, "no playitem input, player activity should not start");
        }
    }
    
    /**
     * Rebuilds the player with the requested decode type; nothing happens when the type already
     * matches or no player exists.
     */
    public void switchDecodeType(int decodeType) {
        Utility.LogD("Trace", "PlayerManager conversionDecodingPlayer");
        if (currentItem != null && !Utility.stringIsEmpty(currentItem.videoPath)){
            // Only a running player with a different decode type is rebuilt. Items still
            // downloading cannot switch, and the listener reports HWNotSupport.
            if (player != null && currentItem.getDecodeType() != decodeType){
                if (currentItem.isDownloading()){
                    if (statusListener != null)
                        statusListener.onStatusChanged(PlayerStatus.HWNotSupport);
                }else{
                    closePlayer(false);
                    if (statusListener != null)
                        statusListener.onStatusChanged(PlayerStatus.SwitchingDecode);
                    retryCount = 5;
                    currentItem.setDecodeType(decodeType);
                    createPlayer(context,currentItem.getCurrentSource(),currentItem.getSubTitleFullPath(), currentItem.position,
                            paused,currentItem.isSoftDecode(),this,hwDecodeAllowed,getDecodeMode(),currentItem.isDownloading(),AppSettings.getTempPath());
                    boolean isSoftDecode = currentItem.isSoftDecode();
                    AnalyticsHelper.onEvent(context, "Play", isSoftDecode ? "Play_SW" : "Play_HW");
                    if (currentItem.isLocal()){
                        VideoFileStore.saveRecentPlay(
                                currentItem.videoPath, currentItem.subTitle, currentItem.getDecodeType());
                    }
                }
            }
        }else{
            Utility.LogE(TAG, "no playitem input, player activity should not start");
        }
    }

    /**
     * A finishing activity is ignored, so teardown does not record a pause.
     */
    public void onActivityPause(final Activity activity) {
        if (released || activity.isFinishing())
            return;
        
    	activityPaused = true;
        // pause(false) leaves paused unset, so a later resume call plays again.
        pause(false);
        StereoController.getInstance().pauseSensor();
        // Partner players get their own session and pause hooks in addition to the plain pause
        // above.
        if (player != null && player.GetPlayerType() == PlayerConst.TYPE_YOUKU_PLAYER){
            YoukuPartner.getInstance().endSession(player,activity);
        }else if(player != null && player.GetPlayerType() == PlayerConst.TYPE_PPTV_PLAYER){
            PptvPartner.getInstance().pausePlayer(player);
        }
    }

    /**
     * Clears the pause flag and resumes partner players; other players are not restarted here.
     */
    public void onActivityResume(final Activity activity) {
        if (released || activity.isFinishing())
            return;
        
    	activityPaused = false;
        if (player != null && player.GetPlayerType() == PlayerConst.TYPE_YOUKU_PLAYER){
            YoukuPartner.getInstance().startSession(player,activity);
        }else if(player != null && player.GetPlayerType() == PlayerConst.TYPE_PPTV_PLAYER){
            PptvPartner.getInstance().resumePlayer(player);
        }
    }
    
    public void onActivityRestart(final Activity activity) {
        if (released || activity.isFinishing())
            return;
        
    	activityPaused = false;
    	// startPlayer may throw NullPointerException while the state is half torn down; it is
    	// caught so restarting the activity does not crash.
    	try {
	        startPlayer();
    	} catch(NullPointerException e) {
    		e.printStackTrace();
    	}
        StereoController.getInstance().resumeSensor();
    }
    /**
     * Closes with end-of-play reporting; stoppedByUser then lets setPlayList force a replay of the
     * same item.
     */
    public void stopPlayer(){
        closePlayer(true);
        stoppedByUser = true;
    }
    /**
     * Logs, updates status and creates the player for the current item. Returns false without a
     * context or a video path.
     */
    final boolean playPlayItem(){
        
        if (context == null) return false;
        
        Utility.LogD("Trace", "PlayerManager playPlayItem");
        if (Utility.DEBUG)
            ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager playPlayItem");
        // Each kind of item sends its own playItemReady stats keys: VOD list, live, web video, or
        // a generic item.
        if(currentItem!=null && isVodPlayList() && playList!=null){
            WebVideoPlayList vodList=(WebVideoPlayList)playList;
            String keys[] = new String[]{"id","name","decodeType","programType","playListId","title","mId"};
            Object values[] = new Object[]{0,currentItem.getTitle(),currentItem.isSoftDecode() ? "Play_SW" : "Play_HW","PlayList",vodList.getPlayListId(),vodList.getTitle(),vodList.getId()};
            TvAppContext.getInstance().sendStatEvent(context, "play", "playItemReady", keys, values);
    	}else if(currentItem!=null && currentItem instanceof LiveChannel){
    		LiveChannel lchannel = (LiveChannel)currentItem;
    		String keys[] = new String[]{"id","channelId","name","decodeType","programType"};
            Object values[] = new Object[]{lchannel.cid,lchannel.channelId,lchannel.title,lchannel.isSoftDecode() ? "Play_SW" : "Play_HW","Live"};
            TvAppContext.getInstance().sendStatEvent(context, "play", "playItemReady", keys, values);
    	}else if(currentItem!=null && currentItem instanceof WebVideoPlayItem){
    		WebVideoPlayItem item1 = (WebVideoPlayItem)currentItem;
    		String keys[] = new String[]{"vid","eId","name","decodeType","programType","number","pos","duration"};
            Object values[] = new Object[]{item1.getWebVideoId(),item1.getEpisodeId(),item1.getTitle(),item1.isSoftDecode() ? "Play_SW" : "Play_HW","video",item1.getEpisode(),currentItem.position,currentItem.duration};
            TvAppContext.getInstance().sendStatEvent(context, "play", "playItemReady", keys, values);
    	}else{
    		// This branch reads currentItem without a null check.
    		String keys[] = new String[]{"id","name","decodeType","programType","pos","duration"};
            Object values[] = new Object[]{0,currentItem.getTitle(),currentItem.isSoftDecode() ? "Play_SW" : "Play_HW","playItem",currentItem.position,currentItem.duration};
            TvAppContext.getInstance().sendStatEvent(context, "play", "playItemReady", keys, values);
    	}
        if (statusListener != null){
            statusListener.onStatusChanged(PlayerStatus.PlayItemReady);
            // For non-live items the Opening title is the item title plus the source's site and
            // definition label.
            String title = currentItem.getTitle();
            if (!(currentItem instanceof LiveChannel)){
                PlaySource source = currentItem.getCurrentSource();
                if (source != null)
                    title += source.getPlaySouceSiteVdTitle();
            }
            statusListener.onStatusUpdated(PlayerStatus.Opening, title);
        }
        // Status is sent before this check, so the host may see Opening for an item that is then
        // not played.
        if (currentItem == null || Utility.stringIsEmpty(currentItem.videoPath))
            return false;
        // BeginPlay is sent only when a path exists, paired with the EndPlay sent when the item is
        // closed or switched.
        StatReporter.onSessionEvent(currentItem.getSessionId(), SessionEvent.BeginPlay, currentItem.isLive() ? SessionEventType.Play_Switch_Live : SessionEventType.Play_Switch_NoParse, currentItem, playList);
        if (currentItem.isLocal()) {
            VideoFileStore.saveRecentPlay(
                    currentItem.videoPath, currentItem.subTitle, currentItem.getDecodeType());
        }
        // Remembers the site and definition so the next item can prefer the same kind of source.
        PlaySource currentSource = currentItem.getCurrentSource();
        if (currentSource != null && currentSource instanceof WebVideoSource){
            lastSiteName = ((WebVideoSource)currentSource).getSiteName();
            lastVd = currentSource.vd;
        }else{
            lastSiteName = null;
            lastVd = -1;
        }
        // Each new open clears the user pause and the opened flag; onMediaOpen sets mediaOpened
        // again.
        paused = false;
        mediaOpened = false;
        createPlayer(context,currentItem.getCurrentSource(),currentItem.getSubTitleFullPath(), currentItem.getPostion(),
                paused,currentItem.isSoftDecode(),this,hwDecodeAllowed,getDecodeMode(),currentItem.isDownloading(),AppSettings.getTempPath());
        boolean isSoftDecode = currentItem.isSoftDecode();
        AnalyticsHelper.onEvent(context, "Play", isSoftDecode ? "Play_SW" : "Play_HW");
        anchor = Anchor3JNILib.getInstance();
        return true;
    }
    /**
     * Makes pItem current unless it already is; live channels with the same channelId reference
     * count as the same. forceResetPlay skips that check.
     */
    public void playItem(final PlayItem pItem, boolean forceResetPlay,boolean resetStates) {
        if (pItem == null
                || (!forceResetPlay
                    && currentItem != null
                    && (currentItem == pItem || (pItem instanceof LiveChannel && currentItem instanceof LiveChannel && ((LiveChannel)currentItem).channelId == ((LiveChannel)pItem).channelId))))
        {
            return;
        }
        // Stops any live refresh chain for the outgoing item.
        cancelRefresh();
        stoppedByUser = false;
        // Callers pass false for resetStates to keep look-ahead parse states, as handleMediaEnd
        // does.
        if (resetStates)
            parseStates.clear();
        
        if (currentItem != null) {
            // End-of-play is reported only when another item takes over while a player exists;
            // then the session id is renewed.
            if (currentItem != pItem && player != null){
                StatReporter.onSessionEvent(currentItem.getSessionId(), SessionEvent.EndPlay, currentItem.isLive() ? SessionEventType.Play_Switch_Live : SessionEventType.Play_Switch_NoParse, currentItem, playList);
                currentItem.resetSessionId();
            }
            // Observers learn the playlist position changed before the old player is closed.
            ObserverManager.getInstance().notify("notify_player_playlistpos_changed", null, null);
            // closePlayer(false) saves history and sends logs without another end-of-play event.
            closePlayer(false);
        }
        
        
        if (statusListener != null && pItem != null) {
            statusListener.setProgress(0);
            PlayerStatus status = null;
            // Non-live items that need parsing start in Parsing; all others start in Opening.
            if (!(pItem instanceof LiveChannel) && pItem.isForParser()){
                status = PlayerStatus.Parsing;
            }else{
                status = PlayerStatus.Opening;
            }
            statusListener.onStatusChanged(status);
        }
        
        if(pItem != null && isVodPlayList() && playList != null){
            final WebVideoPlayList vodList = (WebVideoPlayList)playList;
            final PlayList playListItem = vodList.getPlayList(vodList.getIndex());
            final PlayItem item = pItem;
            // History and counters are written on a worker thread so the switch is not delayed by
            // them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(playListItem != null && vodList != null){
                        StatReporter.recordCounts("PlayVodPlayListItem", new String[]{"itemId","playListId"}, new String[]{String.valueOf(playListItem.getId()),String.valueOf(vodList.getId())});    
                    }
                    if(vodList!=null){
                        WebVideoPlayList.insert(vodList);
                    }
                    if(item instanceof WebVideoPlayItem){
                        WebVideoPlayItem item1 = (WebVideoPlayItem) item;
                        if(playListItem != null){
                            VodPlayListHistory.insertHistory(vodList.getId(),playListItem.getId(),item1.getEpisodeId(),item1.position, item1.duration);
                        }
                    }else{
                        if(playListItem != null){
                            VodPlayListHistory.insertHistory(vodList.getId(),playListItem.getId(),0, item.position, item.duration);
                        }
                    }
                    VodPlayListHistory history = new VodPlayListHistory();
                    history.id = vodList.getId();
                    if(playListItem!=null)
                        history.itemId = playListItem.getId();
                    if(PlayerManager.this.currentItem instanceof WebVideoPlayItem)
                        history.episodeId = ((WebVideoPlayItem)PlayerManager.this.currentItem).getEpisodeId();
                    else
                        history.episodeId = 0;
                    ObserverManager.getInstance().notify("notify_fliptopic_playhistory_update", null, history);
                }
            }).start();
            // VOD list plays are counted under the list id; the history writes run on their own
            // thread.
            StatReporter.recordCounts("PlayVideo", new String[]{"video"}, new String[]{String.valueOf(vodList.getId())});
        }else if(pItem != null && (pItem instanceof LiveChannel)){
            final LiveChannel liveChannelItem=(LiveChannel)pItem;
            
            // A live channel without a playlist gets the channel manager's list for it.
            if (playList == null){
                playList = LiveChannelManager.getInstance().getPlayList(liveChannelItem);
            }
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LiveChannelManager.getInstance().saveLastLiveChannel(liveChannelItem);
                }
            }).start();
            StatReporter.recordCounts("PlayLive", new String[]{"channel"}, new String[]{String.valueOf(liveChannelItem.channelId)});
        }else if (pItem != null && (pItem instanceof WebVideoPlayItem) && ((WebVideoPlayItem)pItem).getWebVideoId()>0){
            final WebVideoPlayItem item = (WebVideoPlayItem)pItem;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Episode data is loaded only on the first play of this list, from the cached
                    // video or by fetching its info.
                    if (playList != null && playList.getPlayCount() <= 1){
                        WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
                        if (webVideo != null && webVideo.id == item.getWebVideoId() && webVideo.getVideoInfo() != null){
                            WebVideoInfo webVideoInfo = webVideo.getVideoInfo();
                            if (webVideoInfo != null && !webVideoInfo.isSingle()){
                                WebVideoItemCollection nowCollection = webVideo.getVideoInfo().getWebVideoItemCollection(item.getCollectionId());
                                if (nowCollection != null && (nowCollection.getItems() == null || nowCollection.getItems().size() == 0)){
                                    // The episode list is requested only when the cached
                                    // collection has no items.
                                    WebVideoContext.shareInstance.getEpisodeList(item.getWebVideoId(),item.getEpisodeId(),item.getCollectionId(), true);
                                }
                            }
                        }else{
                            // Without a matching cached video, the intro is requested; its reply
                            // builds a new current WebVideo and stores it.
                            AsyncRequest request = new AsyncRequest(){
                                @Override
                                public void RequestError(Object Arg0, int errorCode, String errorMessage) {
                                }

                                @Override
                                public void RequestComplete(Object Arg0, Object Result) {
                                    if (Result == null || !(Result instanceof WebVideoInfo))
                                        return;
                                    
                                    WebVideoInfo webVideoInfo = (WebVideoInfo)Result;
                                    if (!Utility.stringIsEmpty(webVideoInfo.partner)){
                                        AnalyticsHelper.onEvent(Utility.getContext(),webVideoInfo.partner+"_Info_View","videoinfo");
                                    }
                                    WebVideo webVideo = new WebVideo();
                                    webVideo.id = webVideoInfo.id;
                                    webVideo.icon = webVideoInfo.imgUrl;
                                    if(Utility.stringIsEmpty(webVideo.icon)){
                                        webVideo.icon = AppSettings.buildImageUrl(webVideoInfo.id);
                                    }
                                    webVideo.label = webVideoInfo.label;
                                    webVideo.name = webVideoInfo.title;
                                    webVideo.videoDefinition = webVideoInfo.vd;
                                    webVideo.setVideoInfo(webVideoInfo);
                                    WebVideoContext.shareInstance.setCurrentWebVideo(webVideo);
                                    
                                    WebVideo.insert(webVideo);
                                    if (!webVideoInfo.isSingle()){
                                        WebVideoContext.shareInstance.getEpisodeList(item.getWebVideoId(), item.getEpisodeId(), item.getCollectionId(), true);
                                    }else{
                                        WebVideoItem lastUpdate = webVideoInfo.lastUpdateEpisode;
                                        WebVideoItem recommond = webVideoInfo.recommond;
                                        // For a single video, the item takes the last-updated or
                                        // recommended episode's data when the id and either
                                        // episode id or number match.
                                        if (lastUpdate != null && item.getWebVideoId() == lastUpdate.videoId && (item.getEpisodeId() == lastUpdate.episodeId || item.getEpisode() == lastUpdate.number)){
                                            lastUpdate.videoId = item.getWebVideoId();
                                            lastUpdate.collectionId = item.getCollectionId();
                                            lastUpdate.videoTitle = webVideoInfo.title;
                                            item.setWebVideoItem(lastUpdate);
                                        }else if (recommond != null && item.getWebVideoId() == recommond.videoId && (item.getEpisodeId() == recommond.episodeId || item.getEpisode() == recommond.number)){
                                            recommond.videoId = item.getWebVideoId();
                                            recommond.collectionId = item.getCollectionId();
                                            recommond.videoTitle = webVideoInfo.title;
                                            item.setWebVideoItem(recommond);
                                        }

                                        // History is written only when needSaveHistory allows it,
                                        // with the duration field saved as 0.
                                        if (item.needSaveHistory())
                                            WebPlayHistory.insertHistory(item.getWebVideoId(),item.videoPath,item.position,0,item.getCollectionId(),item.getEpisode(), item.getEpisodeId(), item.getEpisodeTitle(), item.getEpisodeDesc(), item.getPaidContentString());
                                    }
                                }
                            };
                            WebDataApi.requestWebVideoIntro(AppSettings.buildVideoIntroUrl(item.getWebVideoId()), request, Integer.valueOf(0), true);
                        }
                    }
                        
                    
                    if (item.needSaveHistory()){
                        if (context != null && context instanceof MRBaseActivity){
                            WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
                            if (webVideo != null && webVideo.id == item.getWebVideoId())
                                    WebVideo.insert(webVideo);
                        }
                        // Web history needs a positive episode number and a positive episode id.
                        if(item != null && item.getEpisode() > 0 && item.getEpisodeId() > 0)
                            WebPlayHistory.insertHistory(item.getWebVideoId(),item.videoPath,item.position,0,item.getCollectionId(),item.getEpisode(),item.getEpisodeId(), item.getEpisodeTitle(), item.getEpisodeDesc(), item.getPaidContentString());
                    }
                }
            }).start();
            StatReporter.recordCounts("PlayVideo", new String[]{"video"}, new String[]{String.valueOf(item.getWebVideoId())});
        }else if(pItem != null && (pItem instanceof WebVideoPlayItem)){
            WebVideoPlayItem item = (WebVideoPlayItem)pItem;
            StatReporter.recordCounts("PlayVideo", new String[]{"video"}, new String[]{String.valueOf(item.statId)});
        }else{
            StatReporter.recordCounts("PlayVideo", new String[]{"video"}, new String[]{String.valueOf(0)});
        }
        
        
        anchor = Anchor3JNILib.getInstance();
        if (pItem == null)
            return;
        
        // URL items need a network; local items still play without one.
        if (!Utility.checkNetwork()){
            if (pItem.isURL()){
                // Only URL items stop here without a network; the item does not become current.
                AppHelper.showNetworkError();
                return;
            }
        }
        
        // The outgoing item's site and definition become the preferred ones for the new item.
        if (currentItem != null){
            AnalyticsHelper.onEvent(context, "Play", "Play_Next");
            PlaySource currentSource = currentItem.getCurrentSource();
            if (currentSource != null && currentSource instanceof WebVideoSource){
                lastSiteName=((WebVideoSource)currentSource).getSiteName();
                lastVd = currentSource.vd;
            }
        }
        // From here the new item is current, and callbacks still running for the old item fail
        // their reference checks.
        currentItem = pItem;
        LetvStatsReporter.clearInitFlag();
        // Retry budget of two tries per source, e.g. 4 sources give 8.
        maxSourceRetries = currentItem.getSourceSize() * 2;
        if (statusListener != null) {
            statusListener.setPlayItem(currentItem);
        }
        Utility.LogD("Debug", "playItemType: "+currentItem.playItemType.name()+"_"+currentItem.playItemSubType.name());
        AnalyticsHelper.onEvent(context, "PlaySourceType", currentItem.playItemType.name()+"_"+currentItem.playItemSubType.name());
        
        if (currentItem instanceof LiveChannel){
            final LiveChannel liveItem=(LiveChannel)currentItem;
            
            // Regular live channels fetch sources first and start later in the callback; custom
            // and CIBN channels use the sources they have.
            if (!liveItem.isCustomChannel() && !(currentItem instanceof CIBNLiveChannel)){
                // Bumping the key makes this fetch the only one whose reply is accepted.
                liveItem.resetSourceKey();
                LiveChannelManager.getInstance().getLiveChannelSource(new LiveChannelSourceCallback(((LiveChannel)currentItem).channelId, ((LiveChannel)currentItem).sourceKey) {
                    

                    @Override
                    public void onCompleted(LiveChannelSourceInfo channelInfo) {
                        if (context != null && (context == null || !(context instanceof Activity) || !((Activity)context).isFinishing()) && (currentItem != null) && (currentItem instanceof LiveChannel)){
                            LiveChannel liveItem = (LiveChannel)currentItem;
                            // Replies for another channel or an older key are ignored.
                            if (!liveItem.channelId.equals(channelId) || liveItem.sourceKey != key)
                                return;
                            
                            updateLiveRefresh(channelId,channelInfo);
                            LiveChannel item = (LiveChannel)currentItem;
                            if (channelInfo != null && channelInfo.getCopyrightCode() != 0){
                                closePlayer(false);
                                currentItem.clearSources();
                                if (statusListener != null){
                                    statusListener.onStatusError(PlayerStatus.Offline, channelInfo.getMessage());
                                }
                            }else{
                                ArrayList<PlaySource> sources = channelInfo ==null?null:channelInfo.getSourceList();
                                item.setSources(sources);
                                if (timeouts != null){
                                    timeouts.setSourceLimit(item.getSourceSize());
                                }
                                maxSourceRetries = item.getSourceSize()*2;
                                // played is the callback's own flag, so the first reply with a
                                // path starts playback and later replies only update sources.
                                if (!played && !Utility.stringIsEmpty(currentItem.videoPath)) {
                                    played = true;
                                    onPlayItemReady();
                                }else if (!played && completed && Utility.stringIsEmpty(currentItem.videoPath)){
                                    onPlayItemInvalid();
                                }else if (played && sources != null && sources.size() > 0 && statusListener != null){
                                    statusListener.onStatusChanged(PlayerStatus.SourceCompleted);
                                }
                            }
                        }
                    }
                });
                // onPlayItemReady is left to the callback above.
                return;
            }
            // For these channels setSources is called with null and the flow goes straight to
            // onPlayItemReady.
            liveItem.setSources(null);
        }else{
            // Items that need parsing return from this branch; playback starts from the parser
            // callbacks.
            if (currentItem.isForParser()){
                if (statusListener != null && currentItem != null && !(currentItem instanceof LiveChannel))
                    statusListener.onStatusUpdated(PlayerStatus.Parsing, currentItem.getTitle());
                if (currentItem instanceof WebVideoPlayItem) {
                    final WebVideoPlayItem item=(WebVideoPlayItem)currentItem;
                    // Items marked true in parseStates are being parsed ahead of time, so no
                    // second parse starts; the states are cleared afterwards.
                    if (parseStates.containsKey(item) ? !parseStates.get(item).booleanValue() : true)
                        parseWebVideoItem(item, false);
                    parseStates.clear();
                    return;
                }
                if(currentItem instanceof ParsePlayItem){
                    final ParsePlayItem item=(ParsePlayItem)currentItem;
                    if (parseStates.containsKey(item) ?  !parseStates.get(item).booleanValue() : true){
                        // A parse item with no parse sources is invalid straight away.
                        if(item.getIParseSources().size() == 0){
                            Utility.runInUIThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    // Invalid is reported unless the activity is finishing.
                                    if (context == null || !(context instanceof Activity) || !((Activity)context).isFinishing())
                                        onPlayItemInvalid();
                                }
                            });
                            return;
                        }
                        parseParsePlayItem(item);
                    }
                    parseStates.clear();
                }
                return;
            }

            // Items that need no parse clear the states and go on to the ready step.
            parseStates.clear();
            if (currentItem instanceof WebVideoPlayItem) {
                WebVideoPlayItem item = (WebVideoPlayItem)currentItem;
                // A player already exists, so this item is not started a second time.
                if (player != null)
                    return;
                // Keeps the site and definition of the previous item when that is possible.
                if (!Utility.stringIsEmpty(lastSiteName) && lastVd > 0){
                    item.setSourceUrlWithSiteNameAndVd(lastSiteName, lastVd, false,false,false);
                    if (PartnerPlayHelper.isPartnerSource(item.getCurrentSource()))
                        item.setSourceUrlWithSiteNameAndVd("", lastVd, false,false,false);
                }
            }
        }
        // With no path, runAfterTokenCheck runs nothing and the item stays unplayed.
        onPlayItemReady();        
    }
    
    public int getInvalidItemCount(){
        return invalidItemCount;
    }
    public boolean hasPlayer() {
        return player != null;
    }
    public boolean isLivePlaying() {
        return currentItem != null && currentItem.isLive();
    }
    /**
     * True after stopPlayer, until another item is played.
     */
    public boolean isPlaybackStopped() {
        return stoppedByUser;
    }
    /**
     * True once the media has ended for good, until the position is synced on close.
     */
    public boolean isCompleted() {
        return mediaEnded;
    }
    /**
     * An unfinished ad holds the player, as it does in resume and startPlayer.
     */
    public boolean isLocked() {
        return adView != null && !adView.isReleased();
    }
    /**
     * Returns 0 when no player exists.
     */
    public int getPosition() {
        return player == null ? 0 : player.GetPos();
    }
    
    public int getDuration() {
        return player == null ? 0 : player.GetDuration();
    }
    
    public int getPlayedTime() {
        return progressTimer != null ? progressTimer.getPosition() : 0;
    }
    public PlayListProvider getPlayList() {
        return playList;
    }
    
    public PlayItem getCurrentItem() {
        return currentItem;
    }
    public PlaySource getCurrentSource(){
        return currentSource;
    }
    /**
     * Returns -1 when no player exists.
     */
    public int getPlayerState() {
        return player == null ? -1 : player.GetPlayerState();
    }
    
    public BasePlayer getPlayer(){
        return player;
    }
    
    public PlayerHost getStatusListener() {
        return statusListener;
    }
    public SurfaceView getSurfaceView() {
        return player != null ? player._videosurface : null;
    }
    public int getPlayerType() {
        return player != null ? player.GetPlayerType() : -1;
    }
    public int getVideoWidth() {
        return player != null ? player._videoWidth : 0;
    }
    public int getVideoHeight() {
        return player != null ? player._videoHeight : 0;
    }

    /**
     * Returns a sample aspect ratio of 1.0 when no player exists.
     */
    public double getVideoSAR(){
        return player != null ? player._videoSAR : 1.0;
    }
    
    public boolean isMusic(){
        if (player != null && isPlaying()){
            return player.isMusic();
        }
        return false;
    }
    
    /**
     * All three must hold: an item, the playing flag set by onPlayerPlay, and a player.
     */
    public boolean isPlaying() {
        if (currentItem != null && playing && player != null)
            return true;
        
        return false;
    }
    
    /**
     * Only native players can reconnect in place; reconnect and notify use the same type test.
     */
    public boolean isReconnectablePlayer(){
        return player != null && (player instanceof NativePlayer);
    }
    /**
     * Several methods cast playList to WebVideoPlayList right after this check.
     */
    public boolean isVodPlayList(){
        return playList != null && playList instanceof WebVideoPlayList;
    }
    
    public boolean isHwDecodeAllowed() {
        return hwDecodeAllowed;
    }
    /**
     * Returns 0 for local files that the video cache recognizes and 1 otherwise; callers pass it
     * to createPlayer as cacheMode.
     */
    private int getDecodeMode(){
        return currentItem != null && currentItem.isLocal() && VideoFileCache.isVideoFile(currentItem.videoPath) ? 0 : 1;
    }
    public byte[] getAudioTracks() {
        return player == null ? null : player.GetAudioTracks();
    }
    
    public int getAudioTrack() {
        return player == null ? 0 : player.GetAudioTrack();
    }
    
    public byte[] getSubtitleTracks() {
        return player == null ? null : player.GetSubtitleTracks();
    }
    
    public int getSubtitleTrack() {
        return player == null ? 0 : player.GetSubtitleTrack();
    }
    
    /**
     * Returns the normal rate 1.0 when no player exists.
     */
    public float getRate() {
        return player == null ? 1.0f : player.GetRate();
    }
    
    /**
     * Track, rate, step and preview changes are sent only while isPlaying is true.
     */
    public void setSubtitleTrack(int track) {
        if (player != null && isPlaying())
            player.SetSubtitleTrack(track);
    }
    
    public boolean isSupportMethod(String method) {
        return player != null ? player.IsSupportMethod(method) : false;
    }
    
    public void setAudioStereo(int stereo) {
        if (player != null)
            player.SetAudioStereo(stereo);
    }
    
    public void setAudioTrack(int track) {
        if (player != null && isPlaying())
            player.SetAudioTrack(track);
    }
    
    /**
     * Queues msg on the handler; after release it is dropped.
     */
    public void sendEvent(Message msg) {
        if (eventHandler != null)
            eventHandler.sendMessage(msg);
    }
    
    /**
     * Passes msg straight to the host without going through the handler.
     */
    public void dispatchToListener(Message msg) {
        if (statusListener != null)
            statusListener.handleMessage(msg);
    }
    
    /**
     * The list's current item becomes the requested item and is played; after a user stop,
     * forceResetPlay replays it even if it is already current.
     */
    public void setPlayList(PlayListProvider list) {
        if (list != null) {
            playList = list;
            requestedItem = playList.getCurrentItem();
            playItem(playList.getCurrentItem(), stoppedByUser, true);
        }
    }
    
    /**
     * For a live channel outside the all category, resets its category and reloads the channel
     * list.
     */
    public void resetLiveCategory() {
        if (currentItem != null && currentItem instanceof LiveChannel) {
            LiveChannel item = (LiveChannel)currentItem;
            if (!item.isInAllCategory()) {
                item.resetCategory();
                playList = LiveChannelManager.getInstance().getPlayList(item);
            }
        }
    }
    
    /**
     * Ignored while paused. Error code 0 counts a reconnect only for single-source items.
     */
    public void reconnect(int errorCode) {
        if (currentItem != null && !paused){
            if (statusListener != null)
                statusListener.onStatusChanged(PlayerStatus.Reconnect);
            // Example: error 0 on a two-source item reconnects without counting it; on a
            // one-source item it is counted.
            if (errorCode == 0){
                if (currentItem.getSourceSize() == 1 && statistics != null)
                    statistics.markReconnect();
            }else{
                if (statistics != null)
                    statistics.markReconnect();
            }
            // A native player on a live channel reconnects in place; other cases reopen the same
            // source.
            if (player instanceof NativePlayer && (currentItem instanceof LiveChannel)){
                player.newReconnectLiveSource();
            }else
                resetPlayItem(PlayItem.PlayItemResetType.ReconnectSource, null);
        }
    }
    
    /**
     * Returns 0 when the item or its current source is missing.
     */
    private static long getSourceExperience(PlayItem playItem){
        return playItem == null || playItem.getCurrentSource() == null ? 0 : playItem.getCurrentSource().mExperence.getEstimate();
    }
    /**
     * Starting at start and moving toward the current index, looks for a source scoring above 10
     * among at most six candidates, wrapping at the ends. Example: size 4, start 3, going up gives
     * 3, 0, 1, 2, 3, 0. When none is found, the index stays on the last candidate and false is
     * returned.
     */
    private boolean trySourceIndex(int start){
        if (currentItem == null || currentItem.getSourceSize() < 2)
            return false;
        
        // When start is below the current index the search goes down, otherwise up.
        int inc = start < currentItem.sourceIndex ? -1 : 1;
        int index = -1;
        // experience starts at 10 and changes only on a hit above 10, so the check below holds
        // exactly when a hit was found.
        long experience = 10;
        // probe up to six sources, wrapping around the source list, for one with a good experience score
        for (int i=0;i<6;i++){
            int candidate = start + i * inc;
            while (candidate < 0)
                candidate = currentItem.getSourceSize() + candidate;
            while (candidate >= currentItem.getSourceSize())
                candidate = candidate - currentItem.getSourceSize();
            // Each candidate is made current so its estimate can be read from the item's current
            // source.
            currentItem.setSourceIndex(candidate);
            if (getSourceExperience(currentItem) > 10){
                experience = getSourceExperience(currentItem);
                index = candidate;
                break;
            }
        }
        if (index != -1 && experience > 0){
            currentItem.setSourceIndex(index);
            return true;
        }
        return false;
    }
    
    public void switchPlaySource(int errorCode) {
        if (!paused){
            if (Utility.DEBUG)
                ObserverManager.getInstance().notify("notify_playerlog", null, "swicthPlaySource arg="+String.valueOf(errorCode));
            // Error 4 moves to the next source. Error 2 on a web video gets one reconnect per
            // source before switching automatically.
            if (errorCode == 4){
                resetPlayItem(PlayItem.PlayItemResetType.SwitchSourceToNext, null);
            }else if (errorCode == 2 
                    && ((currentItem != null && (currentItem instanceof WebVideoPlayItem))
                    && (currentItem.getCurrentSource() != null && currentItem.getCurrentSource().mExperence != null
                    && currentItem.getCurrentSource().mExperence.count <= 0))){
                if (currentItem.getCurrentSource() != null && currentItem.getCurrentSource().mExperence != null)
                    currentItem.getCurrentSource().mExperence.incrementCount();
                if (currentItem != null){
                    if (statusListener != null)
                        statusListener.onStatusChanged(PlayerStatus.Reconnect);
                    if (statistics != null)
                        statistics.markReconnect();
                    if (currentItem != null && currentItem instanceof WebVideoPlayItem){
						resetPlayItem(PlayItem.PlayItemResetType.ReconnectSource, null);
                    }else{
	                    if (statistics != null)
	                        statistics.markReconnect();
						playItem(currentItem, true, true);
                    }
                }
            }else{
                resetPlayItem(PlayItem.PlayItemResetType.SwitchSourceAuto, null);
            }
        }
    } 
    public void setVideoDefinition(VideoDefinition videoDefinition) {
        // Partner players switch definition themselves; other players pick a new source and
        // reopen.
        if (currentItem != null && (currentItem instanceof WebVideoPlayItem || currentItem instanceof ParsePlayItem)){
            if (videoDefinition == null)
                return;
            
            // The choice is kept, so later automatic and next-source switches on web items use it.
            selectedDefinition=videoDefinition.ordinal();
            if (player != null && player.GetPlayerType() == PlayerConst.TYPE_YOUKU_PLAYER){
                YoukuPartner.getInstance().changeDefinition(player,videoDefinition);
            }else if (player != null && player.GetPlayerType() == PlayerConst.TYPE_PPTV_PLAYER){
                PptvPartner.getInstance().changeDefinition(player,videoDefinition);
            }else{
	            if (currentItem instanceof WebVideoPlayItem)
	                ((WebVideoPlayItem)currentItem).setSourceUrlWithSiteNameAndVd(selectedSite, videoDefinition.ordinal(), true, false, false);
                else
                    ((ParsePlayItem)currentItem).setSourceUrlWithSiteNameAndVd(selectedSite, videoDefinition.ordinal(), true, false, false);
	            resetPlayItem(PlayItem.PlayItemResetType.SwitchSource, null);
            }
        }
    }
    
    /**
     * Works only for web items: the site is applied, stored and the source reopened.
     */
    public void setSite(String site) {
        if (currentItem == null || !(currentItem instanceof WebVideoPlayItem))
                return;
        if (currentItem instanceof WebVideoPlayItem)
            ((WebVideoPlayItem)currentItem).setSourceUrlWithSiteNameAndVd(site, selectedDefinition, false, true, false);
        else
            ((ParsePlayItem)currentItem).setSourceUrlWithSiteNameAndVd(site, selectedDefinition, false, true, false);
        selectedSite=site;
        resetPlayItem(PlayItem.PlayItemResetType.SwitchSource, null);
    }
    
    public boolean switchItem(int tv, boolean remote) {
        if (remote){
            // Remote requests replay the playlist's current item.
            playCurrent();
        }else{
            PlayItem item = null;
            // Only tells the listener which item comes next (1) or before (2); nothing plays.
            // playList must not be null here.
            if(tv == 1 )
                item = playList.getNext();
            else if(tv == 2)
                item = playList.getPreview();
            if (statusListener != null && item != null)
                statusListener.setPlayItem(item);
        }
        return true;
    }
    /**
     * Type 1 plays the next item and type 2 the previous one; any other value, or no playlist,
     * returns false.
     */
    public boolean playAdjacent(int type) {
        PlayItem item = null;
        if (playList != null) {
            if (type == 1) {
                item = playList.getNext();
            }else if (type == 2){
                item = playList.getPreview();
            }
            // The live category id carries over to the adjacent channel.
            if(currentItem != null && item != null && currentItem instanceof LiveChannel && item instanceof LiveChannel){
                ((LiveChannel)item).cid = ((LiveChannel)currentItem).cid;
            }
        }
        if (item == null)
            return false;
        
        playItem(item,false, true);
        return true;
    }
    /**
     * Plays the playlist's current item and carries the live category id over to it.
     */
    private boolean playCurrent(){
        PlayItem item = null;
        if (playList != null){
            item = playList.getCurrentItem();
            if(currentItem != null && item != null && currentItem instanceof LiveChannel && item instanceof LiveChannel){
                ((LiveChannel)item).cid = ((LiveChannel)currentItem).cid;
            }
        }
        if (item == null)
            return false;
        
        playItem(item,false, true);
        return true;
    }
    /**
     * The playlist position moves before playing, and the current video's info follows the episode
     * number.
     */
    public boolean playEpisode(int ep) {
        if (playList == null)
            return false;

        PlayItem item = playList.getItem(ep);
        if (item == null)
            return false;
        playList.setCurrentPos(ep);
        if (item instanceof WebVideoPlayItem) {
            WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
            if (webVideo != null && webVideo.getVideoInfo() != null) {
                webVideo.getVideoInfo().setCurrentItem(
                        ((WebVideoPlayItem)item).getEpisode());
            }
        }
        playItem(item, false, true);
        return true;
    }
    /**
     * Returns true when a reset starts. An automatic or next-source switch needs another valid
     * source, and for non-web items the automatic switch also needs a better index.
     */
    public boolean resetPlayItem(final PlayItem.PlayItemResetType type,final Object arg){
        // Statistics subtypes: SwitchSource 1, ToNext 2, Reconnect 3, Retry 4, Auto and WithIndex
        // 5, others 0.
        int subType=5;
        if (type == PlayItem.PlayItemResetType.SwitchSource){
            subType = 1;
        }else if (type == PlayItem.PlayItemResetType.SwitchSourceToNext){
            subType = 2;
        }else if (type == PlayItem.PlayItemResetType.ReconnectSource){
            subType = 3;
        }else if (type == PlayItem.PlayItemResetType.RetrySource){
            subType = 4;
        }else if (type != PlayItem.PlayItemResetType.SwitchSourceAuto && type != PlayItem.PlayItemResetType.SwitchSourceWithIndex){
            subType = 0;
        }
        if (statistics != null)
            statistics.setSwitchReason(subType);
        // && binds tighter than ||, so the test reads: SwitchSource or WithIndex, or any type but
        // Auto and ToNext, or a valid source exists and the type is ToNext, the item is a web item
        // or getBestSourceIndex(6) differs from the current index. Example: Auto on a live item
        // whose best index is current returns false and closes nothing.
        if (currentItem != null && (type == PlayItem.PlayItemResetType.SwitchSource || type == PlayItem.PlayItemResetType.SwitchSourceWithIndex
                || type != PlayItem.PlayItemResetType.SwitchSourceAuto && type != PlayItem.PlayItemResetType.SwitchSourceToNext
                || currentItem.hasValidSource() && (type != PlayItem.PlayItemResetType.SwitchSourceAuto || (currentItem instanceof WebVideoPlayItem) || currentItem.getBestSourceIndex(6) != currentItem.sourceIndex))){
            Utility.LogD("Trace", "PlayerManager resetPlayItem "+type.name());
            if (Utility.DEBUG)
                ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager resetPlayItem "+type.name());
            // Reconnect keeps the host's current status display.
            if (statusListener != null && type != PlayItem.PlayItemResetType.ReconnectSource){
                PlayerStatus status = null;
                if (type == PlayItem.PlayItemResetType.SwitchSourceWithIndex || type == PlayItem.PlayItemResetType.SwitchSourceAuto || type == PlayItem.PlayItemResetType.SwitchSource){
                    status = PlayerStatus.SwitchingSource;
                    statusListener.setProgress(0);
                }else if (type == PlayItem.PlayItemResetType.RetrySource || type == PlayItem.PlayItemResetType.SwitchSourceToNext){
                    status = PlayerStatus.Opening;
                }else{
                    status = PlayerStatus.SwitchingDecode;
                }
                statusListener.onStatusChanged(status);
            }
            // The player is closed before any fetch or reopen, since applyResetType does nothing
            // while one exists.
            closePlayer(false);
            // A live channel with no cached sources fetches them first; the reset is applied only
            // on the first matching reply.
            if (currentItem != null && currentItem instanceof LiveChannel && !((LiveChannel)currentItem).isCustomChannel() && !(currentItem instanceof CIBNLiveChannel) && !LiveChannelManager.getInstance().hasCacheSource(((LiveChannel)currentItem).channelId)){
                LiveChannelManager.getInstance().getLiveChannelSource(new LiveChannelSourceCallback(((LiveChannel)currentItem).channelId, ((LiveChannel)currentItem).sourceKey) {
    
                    @Override
                    public void onCompleted(LiveChannelSourceInfo channelInfo) {
                        if (context != null && (context == null || !(context instanceof Activity) || !((Activity)context).isFinishing()) && currentItem != null && (currentItem instanceof LiveChannel)
                                && ((LiveChannel)currentItem).channelId.equals(channelId) && ((LiveChannel)currentItem).sourceKey == key){
                            updateLiveRefresh(channelId,channelInfo);
                            LiveChannel item = (LiveChannel)currentItem;
                            if (channelInfo != null && channelInfo.getCopyrightCode() != 0){
                                closePlayer(false);
                                currentItem.clearSources();
                                if (statusListener != null){
                                    statusListener.onStatusUpdated(PlayerStatus.PlayError, channelInfo.getMessage());
                                }
                            }else{
                                ArrayList<PlaySource> sources = channelInfo ==null?null:channelInfo.getSourceList();
                                if (sources != null && sources.size() > 0){
                                    // After a failed open the sources are set with different flags
                                    // than after a normal run.
                                    if (!played && statistics != null && statistics.getErrorCode() == 1){
                                        item.setSources(sources, true, false);
                                    }else{
                                        item.setSources(sources, false, true);
                                    }
                                    if (timeouts != null){
                                        timeouts.setSourceLimit(item.getSourceSize());
                                    }
                                    maxSourceRetries = item.getSourceSize()*2;
                                }
                                // played belongs to this callback, so applyResetType runs at most
                                // once per fetch and later replies only report new sources.
                                if (!played){
                                    played = true;
                                    applyResetType(type, arg);
                                }else if (statusListener != null){
                                    statusListener.onStatusChanged(PlayerStatus.SourceCompleted);
                                }
                            }
                        }
                    }
                }); 
            }else{
                // With cached sources, or for other item types, the reset is applied at once.
                applyResetType(type, arg);
            }
            return true;
        }

        return false;
    }
    /**
     * Moves to the source the reset type asks for, then opens it after the token check. Nothing
     * happens if a player exists or a partner handles playback.
     */
    public void applyResetType(PlayItem.PlayItemResetType type,Object arg){
        // With a player still open nothing happens; resetPlayItem closes it first.
        if (currentItem == null || player != null)
            return;
         
        PlaySource playSource = currentItem.getCurrentSource();
        if(PartnerPlayHelper.handlePlay(currentItem, playSource)){
            return;
        }
        
        // Manual switches record the chosen site and definition, so the next item prefers them.
        if (type == PlayItem.PlayItemResetType.SwitchSource || type == PlayItem.PlayItemResetType.SwitchSourceWithIndex){
            if(currentItem instanceof WebVideoPlayItem){
                if (playSource != null && playSource instanceof WebVideoSource){
                    lastSiteName=((WebVideoSource)playSource).getSiteName();
                    lastVd = playSource.vd;
                    currentItem.currentVd = lastVd;
                }else{
                    lastSiteName=null;
                    lastVd = -1;
                }
            }
        }
        
        if (type ==PlayItem.PlayItemResetType.SwitchSource){
            retryCount = 5;
        }else if (type == PlayItem.PlayItemResetType.SwitchSourceWithIndex) {
            // For this type arg must be an Integer start index.
            Integer index = (Integer)arg;
            trySourceIndex(index.intValue());
            retryCount = 5;
        }else if(type ==PlayItem.PlayItemResetType.SwitchSourceToNext){
            if (!(currentItem instanceof WebVideoPlayItem)){
                // Example: with 3 sources at index 2, nextIndex 3 is out of range, so the search
                // starts at 0.
                int nextIndex = currentItem.sourceIndex + 1;
                int startIndex = nextIndex < currentItem.getSourceSize() && nextIndex >= 0 ? nextIndex : 0;
                // If no good source is found, nothing is reopened.
                if (!trySourceIndex(startIndex))
                    return;
            }else
                ((WebVideoPlayItem)currentItem).setSourceUrlWithSiteNameAndVd(selectedSite, selectedDefinition, false,false,true);
            // Web items re-select by the user's site and definition instead of searching by score.
            retryCount = 5;
        }else if (type ==PlayItem.PlayItemResetType.SwitchSourceAuto){
            if(currentItem instanceof WebVideoPlayItem){
                ((WebVideoPlayItem)currentItem).setSourceUrlWithSiteNameAndVd(selectedSite, selectedDefinition, false, false, true);
            }else{
                int bestSourceIndex = currentItem.getBestSourceIndex(6);
                currentItem.setSourceIndex(bestSourceIndex);
            }
            // Decode type -1 lets the next player choose its decoder again.
            currentItem.setDecodeType(-1);
            retryCount = 5;
        }else if (type == PlayItem.PlayItemResetType.RetrySource){
            // skip ten seconds ahead when retrying the same source
            currentItem.position += 10000;
        }
        
        // The ad or open step waits for the token check, as on the first open.
        runAfterTokenCheck(new Runnable() {
            
            @Override
            public void run() {
                showAdOrPrepare();
            }
        });
    }

    /**
     * Shows a pre-roll ad if one is due, otherwise opens the current source.
     */
    protected boolean showAdOrPrepare() {
        if (currentItem == null || Utility.stringIsEmpty(currentItem.videoPath)) {
            // Without a path, retryCount is reset and nothing opens.
            retryCount = 5;
            return false;
        }

        // Same ad rules as innerOnCurrentPlayItemReady; when the ad ends this method runs again
        // and, with adShowed now set, opens the source.
        if (adView == null && currentItem != null && currentItem instanceof WebVideoPlayItem
                && !((WebVideoPlayItem) currentItem).adShowed && AppSettings.shouldShowAd()) {
            WebVideoPlayItem item = (WebVideoPlayItem) currentItem;
            PlaySource playSource = item.getCurrentSource();
            if (playSource != null && !isTestSource(playSource)) {
                String advertisement = playSource.getExtraValue("adinfo");
                JSONObject jsonObj = JsonUtil.getJsonObject(advertisement);
                if (jsonObj != null) {
                    final AdItem ad = new AdItem(jsonObj);
                    if (ad.resources.size() > 0) {
                        ((WebVideoPlayItem) currentItem).adShowed = true;
                        if (statusListener != null)
                            statusListener.setFullScreen(false);
                        TvAppContext.getInstance().sendStatEvent(context, "play", "playAdShow", new String[] {
                                "id", "duration", "log"
                        }, new Object[] {
                                ad.adid, ad.getDuration(), ad.logUrl
                        });
                        adView = new AdPlayerController(context, playerView, new AdPlayerController.AdCallback() {

                            @Override
                            public void onNoAd() {
                                TvAppContext.getInstance().sendStatEvent(context, "play", "playAdEnd", new String[] {
                                        "id", "duration", "log", "startTime", "endTime"
                                }, new Object[] {
                                        ad.adid, ad.getDuration(), ad.logUrl, ad.startTime,
                                        ad.endTime
                                });
                                if (adView != null) {
                                    adView.release();
                                    adView = null;
                                }
                                if (statusListener != null)
                                    statusListener.setFullScreen(true);
                                showAdOrPrepare();
                            }
                        });
                        adView.setAdItem(ad);
                        adView.loadAd();
                        return true;
                    }
                }
            }
        } else if (adView == null && currentItem != null && currentItem instanceof LiveChannel
                && AppSettings.shouldShowAd()) {
            LiveChannel liveChannel = (LiveChannel) currentItem;
            PlaySource playSource = liveChannel.getCurrentSource();
            if (playSource != null && !isTestSource(playSource)) {
                P2PPlayerPluginManager p2pPlugin = PluginFactory.single().getP2PPlugin();
                if (p2pPlugin != null && p2pPlugin.isLoadAD(playSource.url)) {
                    final String url = playSource.url;
                    if (statusListener != null)
                        statusListener.setFullScreen(false);
                    TvAppContext.getInstance().sendStatEvent(context, "play", "playAdShow", new String[] {
                            "url", "startTime"
                    }, new Object[] {
                            url, Long.valueOf(System.currentTimeMillis())
                    });
                    adView = new AdPlayerController(context, playerView, new AdPlayerController.AdCallback() {

                        @Override
                        public void onNoAd() {
                            if (adView != null) {
                                adView.release();
                                adView = null;
                            }
                            if (statusListener != null)
                                statusListener.setFullScreen(true);
                            TvAppContext.getInstance().sendStatEvent(context, "play", "playAdEnd", new String[] {
                                    "url", "endTime"
                            }, new Object[] {
                                    url, System.currentTimeMillis()
                            });
                            // After the live ad the source opens directly; live items have no
                            // shown flag, so the next reset may offer an ad again.
                            openSource();
                        }
                    }, new AdPlayerController.AdUrlProvider() {

                        @Override
                        public String getAdUrl() {
                            return p2pPlugin.getLoadADJson(url);
                        }
                    });
                    adView.loadAd();
                    return true;
                }
            }
        }
        
        openSource();
        return true;
    }

    /**
     * Assumes currentItem is not null.
     */
    final void openSource(){
        paused = false;
        mediaOpened = false;
        // The stored position is passed, so a retry opens 10,000 ms further on than before.
        createPlayer(context,currentItem.getCurrentSource(),currentItem.getSubTitleFullPath(), currentItem.position,
                paused,currentItem.isSoftDecode(),this,hwDecodeAllowed,getDecodeMode(),currentItem.isDownloading(),AppSettings.getTempPath());
        anchor = Anchor3JNILib.getInstance();
    }

    /**
     * Copies the listener's position and the player's duration into the item; zero values are
     * ignored. After media end the position is set to -1 so the next play starts over.
     */
    private void syncPosition(){
        if (player != null && statusListener != null && currentItem != null){
            // The position comes from the host's display, not from the player.
            int pos = statusListener.getCurrentPosition();
            int duration = player.GetDuration();
            if (pos > 0){
                currentItem.position = pos;
            }
            if (duration > 0){
                currentItem.duration = duration;
            }
            // mediaEnded is consumed only when a player and listener are both present.
            if (mediaEnded){
                if (currentItem != null)
                    currentItem.position = -1;
                mediaEnded = false;
            }
        }
    }
    
    /**
     * keepPaused makes the pause stick, so resume will not start playback again.
     */
    public void pause(boolean keepPaused) {
        // A running ad is paused as well, and the player is paused in the same call.
        if (adView != null && !adView.isReleased()){
            adView.pause();
        }
        if (player!= null) {
            playRequested = false;
            player.Pause();
            if (timeouts != null)
                timeouts.setPaused(true);
            if(keepPaused){
                paused=true;
            }
            // The position is saved on every pause that reaches a player.
            syncPosition();
            LetvStatsReporter.onPlayPause(this);
        }
    }
    
    public void play() {
        if (player != null) {
            playRequested = true;
            player.setPlayer(player);
            player.Play();
            if (timeouts != null)
                timeouts.setPaused(false);
            paused = false;
            LetvStatsReporter.onPlayResume(this);
        }
    }
    
    public void seek(int pos) {
        // Seeking is not allowed on live items.
        if (player != null && currentItem != null && currentItem.playItemSubType != PlayItem.PlayItemSubType.Live){
            if (Utility.DEBUG)
                ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager seek pos="+String.valueOf(pos));
            // After the seek, the position is re-read from the host, statistics record the target
            // and the monitor starts its seek handling.
            player.Seek(pos);
            syncPosition();
            if (statistics != null)
                statistics.markRetrying(pos);
            if (timeouts != null)
                timeouts.onSeekStart();
        }
    }
    
    public void setRate(float fRate) {
        if (player != null && isPlaying())
            player.SetRate(fRate);
        
    }
   
    public void step() {
        if (player != null && isPlaying())
            player.Step(false);
        
    }
    
    public void setSeekMode(boolean enable) {
        if (player != null && isPlaying())
            player.setSeekMode(enable);
    }
    
    public void seekPreview(boolean isStep, int pos) {
        if (player != null && isPlaying())
            player.SeekPreview(isStep, pos);
        
    }
   
    public boolean hasBufferingEvent() {
        return player != null ? player.hasBufferingEvent() : false;
    }
    
    private void onPlayError(){
        // Sets the error flag and shows PlayError; nothing is closed here.
        playError = true;
        // statusListener is not checked for null here.
        statusListener.onStatusChanged(PlayerStatus.PlayError);
    }
    
    /**
     * Saves history, closes the player, sends QoS and the play log, then frees the session,
     * statistics, timeouts and ad. Exceptions are logged so teardown goes on; the ad and buffering
     * flag are always reset.
     */
    private void closePlayer(boolean endPlay) {
        try {
            // Only endPlay sends EndPlay and renews the session id.
            if (currentItem != null && endPlay) {
                StatReporter.onSessionEvent(currentItem.getSessionId(), SessionEvent.EndPlay, currentItem.isLive() ? SessionEventType.Play_Switch_Live : SessionEventType.Play_Switch_NoParse, currentItem, playList);
                currentItem.resetSessionId();
            }
            // History is saved only while a player, listener and item exist, after the position
            // has been synced.
            if (player != null && statusListener != null && currentItem != null) {
                syncPosition();
                // With no position and no duration only the current episode is recorded; otherwise
                // history goes to the VOD list, web history or local position store.
                if (currentItem.duration <= 0 && currentItem.position <= 0) {
                    if (endPlay && currentItem instanceof WebVideoPlayItem && ((WebVideoPlayItem)currentItem).getWebVideoId() > 0
                            && ((WebVideoPlayItem)currentItem).needSaveHistory()) {
                        // With no progress, only the episode number is set on the current video,
                        // on a worker thread.
                        final int episode = ((WebVideoPlayItem)currentItem).getEpisode();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
                                if (webVideo != null && webVideo.getVideoInfo() != null) {
                                    webVideo.getVideoInfo().setCurrentItem(episode);
                                }
                            }
                        }).start();
                    }
                } else if (currentItem != null && isVodPlayList() && playList != null) {
                    final WebVideoPlayList vodList = (WebVideoPlayList)playList;
                    final PlayList subItem = vodList.getPlayList(vodList.getIndex());
                    // A final end writes VOD list history on this thread and notifies observers;
                    // an item switch writes it on a worker thread.
                    if (endPlay) {
                        if (currentItem instanceof WebVideoPlayItem) {
                            WebVideoPlayItem item = (WebVideoPlayItem)currentItem;
                            if (subItem != null) {
                                VodPlayListHistory.insertHistory(vodList.getId(), subItem.getId(), item.getEpisodeId(),
                                        currentItem.position, currentItem.duration);
                            }
                        } else if (subItem != null) {
                            VodPlayListHistory.insertHistory(vodList.getId(), subItem.getId(), 0, currentItem.position,
                                    currentItem.duration);
                        }
                        VodPlayListHistory history = new VodPlayListHistory();
                        history.id = vodList.getId();
                        if (subItem != null) {
                            history.itemId = subItem.getId();
                        }
                        if (currentItem instanceof WebVideoPlayItem) {
                            history.episodeId = ((WebVideoPlayItem)currentItem).getEpisodeId();
                        } else {
                            history.episodeId = 0;
                        }
                        ObserverManager.getInstance().notify("notify_fliptopic_playitem_recent", null, history);
                    } else {
                        // The item is captured so the thread does not see a later currentItem.
                        final PlayItem item = currentItem;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (item != null && subItem != null) {
                                    int episodeId = item instanceof WebVideoPlayItem ? ((WebVideoPlayItem)item).getEpisodeId() : 0;
                                    VodPlayListHistory.insertHistory(vodList.getId(), subItem.getId(), episodeId,
                                            item.position, item.duration);
                                }
                            }
                        }).start();
                    }
                } else if (currentItem != null && currentItem instanceof WebVideoPlayItem
                        && ((WebVideoPlayItem)currentItem).getWebVideoId() > 0
                        && ((WebVideoPlayItem)currentItem).needSaveHistory()) {
                    final WebVideoPlayItem item = (WebVideoPlayItem)currentItem;
                    // A final end writes web history on this thread; an item switch writes it on a
                    // worker thread.
                    if (endPlay) {
                        WebPlayHistory.insertHistory(item.getWebVideoId(), item.videoPath, item.position, item.duration,
                                item.getCollectionId(), item.getEpisode(), item.getEpisodeId(), item.getEpisodeTitle(),
                                item.getEpisodeDesc(), item.getPaidContentString());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
                                if (webVideo != null && webVideo.id == item.getWebVideoId()) {
                                    WebVideo.insert(webVideo);
                                }
                            }
                        }).start();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                WebPlayHistory.insertHistory(item.getWebVideoId(), item.videoPath, item.position, item.duration,
                                        item.getCollectionId(), item.getEpisode(), item.getEpisodeId(), item.getEpisodeTitle(),
                                        item.getEpisodeDesc(), item.getPaidContentString());
                            }
                        }).start();
                    }
                } else if (currentItem != null && currentItem.position != 0
                        && (currentItem.isLocal() || currentItem.isDownloading())) {
                    // Values are copied before the thread starts, so later changes to the item do
                    // not reach the saver.
                    final String videoPath = currentItem.videoPath;
                    final int position = currentItem.position;
                    final int downloadId = currentItem.downloadId;
                    final int duration = currentItem.duration;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new PlayerManagerLocalPositionSaver(PlayerManager.this, downloadId, position, duration, videoPath).run();
                        }
                    }).start();
                }
            }
            // The monitor drops its player reference before the player is closed.
            if (timeouts != null) {
                timeouts.setPlayer(null);
            }
            if (player != null) {
                player.Close();
                LetvStatsReporter.onPlayStop(this);
                // currentSource is cleared only when a player really closed.
                currentSource = null;
            }
            player = null;
            P2PPlayerPluginManager p2pPlugin = PluginFactory.single().getP2PPlugin();
            // The P2P log is added to the statistics only for sources the P2P plugin recognizes.
            if (p2pPlugin != null && session != null && session.source != null && p2pPlugin.isP2PPlaySource(session.source)) {
                JSONObject p2pLog = p2pPlugin.getP2PLog();
                if (p2pLog != null && statistics != null) {
                    statistics.setParseInfo(p2pLog);
                    Utility.LogD("p2plog", p2pLog.toString());
                }
            }
            // The QoS JSON is logged as a warning only when it is not empty.
            String qosJson = getQosJson();
            if (qosJson != null && qosJson.length() > 0) {
                AppLogger.log(qosJson, AppLogger.LogLevel.warning_level, AppLogger.LogModule.qos);
            }
            StringBuilder builder = new StringBuilder();
            String logParams;
            // The play log uses the session snapshot, so it names the item and source the player
            // was built for.
            if (session != null) {
                builder.append("sessionId=");
                builder.append(session.sessionId);
                builder.append("&dec=");
                if (!session.softDecode) {
                    builder.append("HW");
                } else {
                    builder.append("SW");
                }
                if (session.item != null && session.item instanceof LiveChannel) {
                    LiveChannel channel = (LiveChannel)session.item;
                    builder.append("&st=live");
                    builder.append("&cid=");
                    if (channel.channelId != null && channel.channelId.length() > 0) {
                        builder.append(channel.channelId);
                    }
                    if (session.source != null && ((LiveChannelSource)session.source).sourceId != null) {
                        builder.append("&sid=");
                        builder.append(((LiveChannelSource)session.source).sourceId);
                    } else {
                        builder.append("&sid=");
                    }
                    builder.append("&rg=");
                    String region = AppSettings.getIpInfoEncoded();
                    if (region != null && region.length() > 0) {
                        builder.append(region);
                    }
                    // cid_up is the channel's up-time as given by the live channel manager.
                    long liveChannelUpTime = LiveChannelManager.getInstance().getLiveChannelUpTime(channel.channelId);
                    builder.append("&cid_up=");
                    builder.append(liveChannelUpTime);
                } else if (isVodPlayList()) {
                    builder.append("&st=vodpl");
                    WebVideoPlayList vodList = (WebVideoPlayList)playList;
                    PlayList subItem = vodList.getPlayList(vodList.getIndex());
                    PlaySource playSource = session.source;
                    WebVideoSource webVideoSource;
                    if (playSource != null && playSource instanceof WebVideoSource) {
                        webVideoSource = (WebVideoSource)playSource;
                    } else {
                        webVideoSource = null;
                    }
                    int id = vodList.getId();
                    int subId = subItem == null ? 0 : subItem.getId();
                    builder.append("&plid=" + id);
                    builder.append("&sid=" + subId);
                    builder.append("&vd=");
                    builder.append(webVideoSource == null ? 0 : webVideoSource.getVd());
                    int position = session.item == null ? 0 : session.item.position;
                    builder.append("&position=");
                    // Negative values, such as -1 after a final end, are logged as 0.
                    if (position < 0) {
                        position = 0;
                    }
                    builder.append(position);
                    int duration = session.item == null ? 0 : session.item.duration;
                    builder.append("&duration=");
                    if (duration < 0) {
                        duration = 0;
                    }
                    builder.append(duration);
                    if (duration > 0) {
                        builder.append("&progress=");
                        // Progress is position over duration with two decimals, e.g.
                        // 600000/1200000 gives 0.50.
                        builder.append(String.format("%.2f", Float.valueOf((float)position / duration)));
                    }
                    builder.append("&site=");
                    // Site names are URI-encoded for the query string.
                    builder.append(webVideoSource == null ? "" : Uri.encode(webVideoSource.getSiteName()));
                    builder.append("&rg=");
                    builder.append(AppSettings.getIpInfoEncoded());
                } else if (session.item != null && session.item instanceof WebVideoPlayItem) {
                    WebVideoPlayItem item = (WebVideoPlayItem)session.item;
                    WebVideoSource webVideoSource = (WebVideoSource)session.source;
                    builder.append("&st=vod");
                    builder.append("&vid=" + item.getWebVideoId());
                    builder.append("&eid=" + item.getEpisodeId());
                    builder.append("&sid=");
                    builder.append(webVideoSource == null ? 0 : webVideoSource.getId());
                    builder.append("&vd=");
                    builder.append(webVideoSource == null ? 0 : webVideoSource.getVd());
                    int position = item.position;
                    builder.append("&position=");
                    if (position < 0) {
                        position = 0;
                    }
                    builder.append(position);
                    int duration = item.duration;
                    builder.append("&duration=");
                    if (duration < 0) {
                        duration = 0;
                    }
                    builder.append(duration);
                    if (duration > 0) {
                        builder.append("&progress=");
                        builder.append(String.format("%.2f", Float.valueOf((float)position / duration)));
                    }
                    builder.append("&site=");
                    builder.append(webVideoSource == null ? "" : Uri.encode(webVideoSource.getSiteName()));
                    builder.append("&rg=");
                    builder.append(AppSettings.getIpInfoEncoded());
                } else {
                    PlaySource playSource = session.source;
                    WebVideoSource webVideoSource;
                    if (playSource != null && playSource instanceof WebVideoSource) {
                        webVideoSource = (WebVideoSource)playSource;
                    } else {
                        webVideoSource = null;
                    }
                    builder.append("&st=web");
                    // Plain web items always log sid 0.
                    builder.append("&sid=0");
                    builder.append("&vd=");
                    builder.append(webVideoSource == null ? 0 : webVideoSource.getVd());
                    int position = session.item == null ? 0 : session.item.position;
                    builder.append("&position=");
                    if (position < 0) {
                        position = 0;
                    }
                    builder.append(position);
                    int duration = session.item == null ? 0 : session.item.duration;
                    builder.append("&duration=");
                    if (duration < 0) {
                        duration = 0;
                    }
                    builder.append(duration);
                    if (duration > 0) {
                        builder.append("&progress=");
                        builder.append(String.format("%.2f", Float.valueOf((float)position / duration)));
                    }
                    builder.append("&site=");
                    builder.append(webVideoSource == null ? "" : Uri.encode(webVideoSource.getSiteName()));
                    builder.append("&rg=");
                    builder.append(AppSettings.getIpInfoEncoded());
                }
                // statistics is assumed not null whenever session is set; both are made in
                // buildPlayer.
                String statParams = statistics.toQueryString();
                if (statParams != null && statParams.length() > 0) {
                    builder.append("&");
                    builder.append(statParams);
                }
                // Common app arguments without region are appended last.
                String argumentsWithoutRegion = AppSettings.getArgumentsWithoutRegion();
                if (argumentsWithoutRegion != null && argumentsWithoutRegion.length() > 0) {
                    builder.append("&");
                    builder.append(argumentsWithoutRegion);
                }
                logParams = builder.toString();
            } else {
                logParams = null;
            }
            // Nothing is sent without parameters or a configured log URL.
            String logUrl = AppSettings.getConfig("config_play_log_url");
            if (logParams != null && logParams.length() > 0 && logUrl != null && logUrl.length() > 0) {
                String requestUrl;
                // Adds the params with & when the log URL already has a query, otherwise with ?.
                if (logUrl.indexOf("?") > 0) {
                    requestUrl = logUrl + "&" + logParams;
                } else {
                    requestUrl = logUrl + "?" + logParams;
                }
                HashMap<String, String> headers = new HashMap<String, String>();
                if (session != null && session.item != null) {
                    // For live items the playing URL is the parsedURL from the parse info when
                    // present, otherwise the source URL.
                    if (session.item instanceof LiveChannel) {
                        String playingUrl = "";
                        if (session.source != null && session.source.url != null) {
                            playingUrl = session.source.url;
                        }
                        JSONObject liveParser = (JSONObject)statistics.getParseInfo();
                        if (liveParser != null) {
                            try {
                                playingUrl = (String)liveParser.get("parsedURL");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (playingUrl == null) {
                                playingUrl = "error://unknown";
                            }
                        }
                        if (session.source != null && session.source.originalUrl != null) {
                            headers.put("M-Source-Url", session.source.originalUrl);
                        }
                        headers.put("M-Playing-Url", playingUrl);
                    } else if (session.item instanceof WebVideoPlayItem) {
                        String pageUrl = session.source == null ? null : session.source.pageUrl;
                        if (pageUrl != null) {
                            headers.put("M-Source-Url", pageUrl);
                        }
                        if (session.source != null && session.source.url != null) {
                            headers.put("M-Playing-Url", session.source.url);
                        }
                    } else if (session.source != null && session.source.url != null) {
                        headers.put("M-Playing-Url", session.source.url);
                    }
                }
                HttpRequest.asyncGetWithHeader(requestUrl, headers);
            }
            // Session and statistics are cleared so a later close does not log the same session
            // again.
            session = null;
            if (statistics != null) {
                PlaybackStats.doNothing();
                statistics = null;
            }
            if (timeouts != null) {
                timeouts.stop();
                timeouts = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ad is released on every close, so a close during an ad also ends the ad.
        if (adView != null) {
            adView.release();
            adView = null;
        }
        buffering = false;
    }

    @Override
    public void onPlayerPlay(BasePlayer tPlayer, String remote) {
        // Runs the start actions only on the first play callback after a view was created.
        if (!playing){
            Utility.LogD("Trace", "PlayerManager onPlayerPlay");
            if (Utility.DEBUG)
                ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager onPlayerPlay");
            playing =true;
            playRequested = true;
            StereoController.getInstance().start(context);
            if (statusListener != null){
            	statusListener.setProgress(1);
                statusListener.onStatusUpdated(PlayerStatus.Ready, "");
                statusListener.onStatusChanged(PlayerStatus.Ready);
            }
            if (progressTimer != null)
                progressTimer.start();
            // The view attaches the manager together with the item's music flag.
            if (playerView != null && currentItem != null)
                playerView.attachPlayer(this, currentItem.isMusic());
            if (playerExtension != null){
                playerExtension.attach(PlayerManager.this);
            }
            // The player may start while the activity is paused, so it is paused again 100 ms
            // later if still needed.
            if (activityPaused) {
                Utility.postInUIThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (activityPaused && !isReleased()){
                            pause(false);
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * Undoes what onPlayerPlay started: flags, stereo, status, monitor, progress, view and
     * extension.
     */
    @Override
    public void onPlayerClose() {
        Utility.LogD("Trace", "PlayerManager onPlayerClose");
        if (Utility.DEBUG)
            ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager onPlayerClose");
        playing = false;
        playRequested = false;
        StereoController.getInstance().stop(context);
        if (statusListener != null){
            statusListener.onStatusUpdated(PlayerStatus.Closed, "");
            statusListener.onStatusChanged(PlayerStatus.Closed);
        }
        if (timeouts != null)
            timeouts.stop();
        if (progressTimer != null)
            progressTimer.stop();
        if (playerView != null)
            playerView.detachPlayer();
        if (playerExtension != null){
            playerExtension.detach();
        }
    }

    /**
     * Both view callbacks lead to onCreateVideoView.
     */
    @Override
    public void onCreateSurfaceView(SurfaceView surfaceView) {
        onCreateVideoView(surfaceView);
    }
    
    @Override
    public void onCreatePlayView(View view) {
    	onCreateVideoView(view);
    }

    private void onCreateVideoView(View view){
        Utility.LogD("Trace", "PlayerManager onCreateVideoView");
        Utility.LogE("PlayerDebug", "===========PlayerManager onCreateVideoView==================");
        // A new video view means a new open, so playing is reset until onPlayerPlay.
        playing = false;
        if (Utility.DEBUG)
            ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager onCreateSurfaceView");
        if (playerView != null){
            playerView.setVideoView(view);
        }
        // The open result is queued rather than handled here, so onMediaOpen runs on the handler's
        // thread.
        if (eventHandler != null){
            Message msg = Message.obtain();
            msg.arg1 = PlayerConst.EVENT_MEDIAOPEN_COMPLETED;
            if (view == null){
                msg.arg2 = 0;
            }else{
                msg.arg2 = 1;
            }
            eventHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPlayerPause() {
        Utility.LogD("Trace", "PlayerManager onPlayerPause");
        if (Utility.DEBUG)
            ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager onPlayerPause");
        if (statusListener != null){
            statusListener.onStatusChanged(PlayerStatus.Paused);
        }

    }

    /**
     * Aspect changes call the host's release method, the same call resume schedules at 500 and
     * 2000 ms.
     */
    @Override
    public void onSetVideoAspect(BasePlayer tPlayer) {
        Utility.LogD("Trace", "PlayerManager onSetVideoAspect");
        if (Utility.DEBUG)
            ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager onSetVideoAspect");
        if (statusListener != null){
            statusListener.release();
        }
    }

    /**
     * Player error codes go through the same path as error events, with no error text.
     */
    @Override
    public void onPlayerError(int errorCode) {
        handlePlayerError(errorCode, null, null, null);
    }
    /**
     * Runs on the UI thread: reports OpenHWFailed, records the error, then asks for either a
     * software restart or a source switch.
     */
    private void handlePlayerError(final int errorCode,final String errorString,final String waring,final String info) {
        Utility.LogD("Trace", "PlayerManager onPlayerError");
        Utility.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (Utility.DEBUG) 
                    ObserverManager.getInstance().notify("notify_playerlog", null, "PlayerManager onPlayerError");
                // Setting mediaOpened here means a later failed onMediaOpen does not count another
                // failed open.
                mediaOpened = true;
                if (statusListener != null){
                    statusListener.onStatusUpdated(PlayerStatus.OpenHWFailed, "");
                    statusListener.onStatusChanged(PlayerStatus.OpenHWFailed);
                    if (!Utility.stringIsEmpty(info)){
                        Message msg = Message.obtain();
                        msg.arg1 = PlayerConst.MSG_PROGRESSBAR_SHOW;
                        msg.obj = info;
                        statusListener.handleMessage(msg);
                    }
                }
                if (timeouts != null)
                    timeouts.stop();
                if (statistics != null){
                    statistics.setErrorInfo(errorString, waring);
                    statistics.onError(1);
                }
                // Error 0, or a non-live item with one source or none valid, falls back to
                // software decode; otherwise the next source is tried (arg2 3).
                if(!isPartnerPlayerType() && (
                        (errorCode == 0) 
                        || (currentItem != null
                        && (currentItem.getSourceSize() == 1 || !currentItem.hasValidSource())
                        && !(currentItem instanceof LiveChannel))
                        )
                    )
                {
                    Message msg = Message.obtain();
                    msg.arg1 = PlayerConst.EVENT_RESTART_SWPLAYER;
                    // The restart goes out on the observer topic, so notify queues it back to the
                    // handler unless an ad holds the player.
                    ObserverManager.getInstance().notify("notify_playevent", null, msg);
                }else{
                    if (statusListener != null){
                        statusListener.onStatusError(PlayerStatus.OpenFailed,info);
                    }
                    Message msg = Message.obtain();
                    msg.arg1 = PlayerConst.EVENT_MEDIA_SWITCHSOURCE;
                    msg.arg2 = 3;
                    sendEvent(msg);
                }
            }
        });
    }
    
    /**
     * Dispatches on the topic name; player events are matched to the active player, then passed to
     * the host, handled here or queued on eventHandler.
     */
    @Override
    public void notify(String observerName, final Object observed, final Object oParams) {
        String info = null;
        if (observerName.equals("notify_playevent")){
            // While an ad holds the player, every player event goes to the ad controller instead.
            if(adView != null && !adView.isReleased()){
                adView.handleMessage(oParams);
            }else if (oParams != null && oParams instanceof Message){
                Message message = (Message)oParams;
                boolean matched = false;
                // When the player has no media handle, the event is matched by the native file
                // name instead. A missing native library counts as a match.
                if (message.obj!=null && player !=null && message.obj instanceof Integer && player.getMediaHandle() == 0 && anchor != null){
                    int handle = (Integer)message.obj;
                    byte[] filename = null;
                    if (handle != 0){
                        try {
                            filename = anchor.GetFilename(handle);
                        }catch (Throwable e) {
                            if (e instanceof UnsatisfiedLinkError){
                                matched = true;
                            }
                        }
                    }
                    String temp=null;
                    if (filename != null){
                        temp = Utility.bytesToString(filename);
                    }
                    String originalFileName=player.getRealFilename();
                    if (temp != null && originalFileName != null && originalFileName.equals(temp)){
                        matched = true;
                    }
                }
                // Events with no Integer handle, or with the player's own handle, are accepted;
                // events for other handles are dropped.
                if (message.obj == null || !(message.obj instanceof Integer) || ((Integer)message.obj).equals(player == null ? 0 : player.getMediaHandle()) || matched){
                    if (Utility.DEBUG)
                        ObserverManager.getInstance().notify("notify_playerlog", null, "notify_playevent arg1="+PlayerConst.getPlayerEventString(message.arg1)+" arg2="+String.valueOf(message.arg2));
                    // Subtitle events are queued; buffering, cache, frame-step loading and play
                    // events go to the host directly below; the rest are handled case by case.
                    if (message.arg1 == PlayerConst.EVENT_MEDIA_SUBTITLE){
                        sendEvent(message);
                    }else if (message.arg1 != PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED && message.arg1 != PlayerConst.EVENT_MEDIA_CACHECHANGE && message.arg1 != PlayerConst.EVENT_MEDIA_FRAMESTEPLOADING && message.arg1 != PlayerConst.EVENT_MEDIA_PLAY){
                        if (message.arg1 == PlayerConst.EVENT_MEDIA_STARTP2PPARSE){
                            if (timeouts != null)
                                timeouts.startSeekWait();
                        }else if (message.arg1 == PlayerConst.EVENT_MEDIA_BEFORELOAD){
                            if (player != null)
                                player.SetPreloadingHandle(message.arg2);
                            if (timeouts != null){
                                // Before load, the monitor enters its start and playing states and
                                // the statistics start timing the load.
                                timeouts.enterStartState();
                                timeouts.enterPlayingState();
                            }
                            if (statistics != null)
                                statistics.startLoading();
                        }else if (message.arg1 == PlayerConst.EVENT_MEDIA_FIRSTFRAME){
                            if (timeouts != null)
                                timeouts.startPlaying();
                            if (statistics != null)
                                statistics.finishLoading();
                            if (statusListener != null)
                                statusListener.handleMessage(message);
                        }else if (message.arg1 == PlayerConst.EVENT_MEDIA_SWITCHSOURCE){
                            sendEvent(message);
                            if (message.arg2 == 2)
                                player.getMInfo();
                        }else if (message.arg1 == PlayerConst.EVENT_MEDIA_RECONNECT){
                            sendEvent(message);
                        }else if (message.arg1 == PlayerConst.EVENT_MEDIA_ERROR){
                            // Error argument 1 and the ignored code only count as a failed open.
                            if (message.arg2 != 1 && message.arg2 != ignoredErrorCode){
                                String errorString = null;
                                String waring=null;
                                if (message.obj != null){
                                    if (message.obj instanceof String)
                                        info = (String)message.obj;
                                    else if (message.obj instanceof String[]){
                                        String [] errors = (String[])message.obj;
                                        if (errors.length == 2){
                                            errorString = errors[0];
                                            waring = errors[1];
                                        }
                                    }
                                }
                                handlePlayerError(message.arg2, errorString, waring, info);
                            }else{
                                reportOpenFailed();
                            }
                        }else if (message.arg1 == PlayerConst.EVENT_MEDIA_END){
                            // observed 1 at media end closes the activity.
                            if (observed != null && observed instanceof Integer && ((Integer)observed).intValue() == 1){
                                Utility.runInUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (context != null && context instanceof Activity){
                                            ((Activity)context).finish();
                                        }
                                    }
                                });
                            }else if (currentItem != null && currentItem instanceof LiveChannel){
                                // At live media end, arg2 above 0 reconnects and otherwise the
                                // next source is tried.
                                if (message.arg2 > 0){
                                    // The message is rewritten in place and queued as a reconnect
                                    // or switch.
                                    message.arg1 = PlayerConst.EVENT_MEDIA_RECONNECT;
                                    message.arg2 = 0;
                                }else{
                                    message.arg1 = PlayerConst.EVENT_MEDIA_SWITCHSOURCE;
                                    message.arg2 = 4;
                                }
                                sendEvent(message);
                            }else{
                                sendEvent(message);
                            }
                        }else if (message.arg1 == PlayerConst.EVENT_MEDIA_LOWNETSPEED){
                            sendEvent(message);
                        }else if (message.arg1 == PlayerConst.EVENT_MEDIA_SEEKCHANGE){
                            if (statusListener != null)
                                statusListener.handleMessage(message);
                        }else if (message.arg1 == PlayerConst.EVENT_MEDIA_NETWORKRECONNECTED){
                            if (player != null && (player instanceof NativePlayer)){
                                if (reconnecting && currentItem != null && !(currentItem instanceof LiveChannel)){
                                    player.newReconnectLiveSource();
                                }
                                reconnecting = false;
                            }
                        }else if (message.arg1 == PlayerConst.EVENT_MEDIA_NETWORKDISCONNECTED){
                            if (player != null && (player instanceof NativePlayer)){
                                reconnecting = true;
                            }
                        }else{
                            sendEvent(message);
                            // After queuing, a stop event records a normal end and stops the
                            // monitor.
                            if (message.arg1 == PlayerConst.EVENT_MEDIA_STOP){
                                if (statistics != null){
                                	statistics.onError(0);
                                }
                                if (timeouts != null)
                                    timeouts.stop();
                            }
                        }
                    }else{
                        if (statusListener != null)
                            statusListener.handleMessage(message);
                        // Buffering progress goes to both the monitor and the statistics.
                        if (message.arg1 == PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED){
                            if (timeouts != null)
                                timeouts.onBufferUpdate(message.arg2);
                            if (statistics != null)
                                statistics.onBufferProgress(message.arg2);
                        }
                        if (message.arg1 == PlayerConst.EVENT_MEDIA_PLAY && statistics != null){
                            statistics.pausePlayback();
                        }
                    }
                }
            }
        } else if (observerName.equals("notify_livechannellist_changed")) {
            // On a background thread, the current channel takes the cached channel's sources when
            // they differ, re-selects its URL and reloads the playlist; errors are ignored.
            Utility.runInBackgroundAsync(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (currentItem != null && currentItem instanceof LiveChannel){
                            LiveChannel liveChannel = (LiveChannel)currentItem;
                            LiveChannel cacheLiveChannel = LiveChannelManager.getInstance().getLiveChannel(liveChannel.channelId);
                            if (cacheLiveChannel != null && cacheLiveChannel.getSourceSize() > 0 && cacheLiveChannel != liveChannel){
                                liveChannel.setSources(cacheLiveChannel.getSources());
                                liveChannel.setSourceUrl(liveChannel.videoPath);
                            }
                            playList = LiveChannelManager.getInstance().getPlayList(liveChannel);
                        }
                    }catch (Exception ex) {
                        
                    }
                }
            });
        } else if (observerName.equals("notify_episodelist_changed")) {
            if (currentItem == null || oParams == null || playList == null )
                return;

            Utility.runInBackgroundAsync(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentItem == null || oParams == null
                                || playList == null
                                || !(currentItem instanceof WebVideoPlayItem)
                                || !(playList instanceof PlayList))
                            return;

                        // The episode list is used only if it belongs to the current episode.
                        final int id = Utility.parseInt(observed);
                        final WebVideoPlayItem item = (WebVideoPlayItem)currentItem;
                        if (id == item.getEpisodeId()) {
                            final WebVideoItemCollection collection = (WebVideoItemCollection)oParams;
                            if (collection != null && collection.getItems() != null
                                    && collection.getItems().size() > 0) {
                                final ArrayList<WebVideoItem> items = collection.getItems();
                                // Each episode takes the current video's ids and titles.
                                for (WebVideoItem it : items) {
                                    it.videoId = item.getWebVideoId();
                                    it.collectionId = item.getCollectionId();
                                    it.videoTitle = item.getVideoTitle();
                                    it.collectionTitle = item.getCollectionTitle();
                                }
                                // Order 0 lists are walked from the end so the play list is built
                                // in the other order.
                                if (collection.getOrder() == 0) {
                                    for (int i = items.size() - 1; i >= 0; i--) {
                                        WebVideoItem wvi = items.get(i);
                                        if (wvi != null) {
                                            if (wvi.number == item.getEpisode()
                                                    || wvi.episodeId == item.getEpisodeId()) {
                                                ((PlayList)playList).remove(item);
                                                // History is written only if the item had episode
                                                // number 0 before this update.
                                                boolean needInsert = item.getEpisode() == 0;
                                                item.setWebVideoItem(wvi);
                                                if (needInsert && item.needSaveHistory())
                                                    WebPlayHistory.insertHistory(
                                                            item.getWebVideoId(), item.videoPath,
                                                            item.position, 0,
                                                            item.getCollectionId(),
                                                            item.getEpisode(), item.getEpisodeId(),
                                                            item.getEpisodeTitle(),
                                                            item.getEpisodeDesc(),
                                                            item.getPaidContentString());
                                                ((PlayList)playList).add(item);
                                            } else {
                                                // Other episodes become new items carrying the
                                                // current item's partner.
                                                WebVideoPlayItem epi = new WebVideoPlayItem(wvi);
                                                epi.partner=item.partner;
                                                ((PlayList)playList).add(epi);
                                            }
                                        }
                                    }
                                } else {
                                    for (WebVideoItem wvi : items) {
                                        if (wvi != null) {
                                            if (wvi.number == item.getEpisode()
                                                    || wvi.episodeId == item.getEpisodeId()) {
                                                ((PlayList)playList).remove(item);
                                                boolean needInsert = item.getEpisode() == 0;
                                                item.setWebVideoItem(wvi);
                                                if (needInsert && item.needSaveHistory())
                                                    WebPlayHistory.insertHistory(
                                                            item.getWebVideoId(), item.videoPath,
                                                            item.position, 0,
                                                            item.getCollectionId(),
                                                            item.getEpisode(), item.getEpisodeId(),
                                                            item.getEpisodeTitle(),
                                                            item.getEpisodeDesc(),
                                                            item.getPaidContentString());
                                                ((PlayList)playList).add(item);
                                            } else {
                                                WebVideoPlayItem epi = new WebVideoPlayItem(wvi);
                                                epi.partner=item.partner;
                                                ((PlayList)playList).add(epi);
                                            }
                                        }
                                    }
                                }
                            }
                            // The playlist position follows the current item after the rebuild.
                            playList.setCurrentPos(playList.indexOf(item));
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        } else if (observerName.equals("notify_onabouttoplaynext_parser")){
            if (currentItem != null && ((currentItem instanceof WebVideoPlayItem) || (currentItem instanceof ParsePlayItem))){
                // No look-ahead parse starts while paused or without a player.
                if (paused || player == null)
                    return;
                int duration = getDuration();
                if (duration > 0){
                    int pos = 0;
                    if (statusListener != null)
                        pos = statusListener.getCurrentPosition();
                    // start parsing the next item during the last 30 seconds
                    if (pos > 0 && (Math.abs(duration - pos) > 0 && Math.abs(duration - pos) <= 30000)){
                        PlayItem nextItem = getNextItem(false);
                        // A next item already in parseStates is skipped, so it is parsed ahead at
                        // most once until the states are cleared.
                        if (nextItem != null && nextItem.isForParser() && !parseStates.containsKey(nextItem)){
                            // true marks the look-ahead parse as running, so playItem does not
                            // start a second one.
                            parseStates.put(nextItem, true);
                            if (nextItem instanceof WebVideoPlayItem){
                                parseWebVideoItem((WebVideoPlayItem)nextItem,true);
                            }else {
                                parseParsePlayItem((ParsePlayItem)nextItem);
                            }
                        }
                    }
                }
            }
        } else if (observerName.equals("notify_pup_parseurl")) {
            // Parses a URL for a plugin and returns one video URL through its callback; playback
            // is not touched.
            final IUIPluginCallback callback = (IUIPluginCallback)observed;
            String videoURL = (String)oParams;
            // A new parse item wraps the URL for this request only.
            ParsePlayItem parsePlayItem = new ParsePlayItem("Demo", videoURL);
            WebVideoUrlParserManager manager = new WebVideoUrlParserManager(new WebVideoUrlParserManager.WebVideoUrlParserManagerCallback() {
                @Override
                public void urlParserSuccess(WebVideoUrlParserManager.IUrlParserManagerSource source, IParseSource source2,
                        List<IParseResult> results) {
                    if (results == null || results.size() == 0) {
                        if (callback != null) {
                            callback.onCallback(null);
                        }
                        return;
                    }
                    IParseResult finalParseResult = null;
                    // Keeps the result whose merged definition has the lowest ordinal.
                    for (IParseResult parseResult : results) {
                        if (finalParseResult == null) {
                            finalParseResult = parseResult;
                        }else{
                            int tmp1 = VideoDefinition.merge(finalParseResult.getDefine()).ordinal();
                            int tmp2 = VideoDefinition.merge(parseResult.getDefine()).ordinal();
                            finalParseResult = tmp1 <= tmp2 ? finalParseResult : parseResult;
                        }
                    }
                    if (callback != null) {
                        callback.onCallback(finalParseResult == null?null:finalParseResult.getVideoUrl());
                    }
                }
                
                @Override
                public void urlParserRequestComplete(ArrayList<UrlParserItem> parserItems,
                        ArrayList<WebVideoSource> list) {
                }
                
                @Override
                public void urlParserFailed(WebVideoUrlParserManager.IUrlParserManagerSource source,
                        IParseSource parseItem) {
                    // A failed parse source answers the callback with null.
                    if (callback != null) {
                        callback.onCallback(null);
                    }
                }
                @Override
                public boolean needParserAll() {
                    return true;
                }
                
                @Override
                public void urlParserComplete(WebVideoUrlParserManager.IUrlParserManagerSource source) {
                }
            }, parsePlayItem);
            manager.setParserItems(parsePlayItem.getIParseSources());
            manager.parserUrlItems();
        } else if (observerName.equals("notify_player_brightness_changed") && playerCallback != null && playerCallback.isSupportBrightness()) {
            // Assumes an Activity context, as the brightness check in the constructor does.
            Window window = ((Activity)context).getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            // The brightness level arrives as an Integer in observed.
            int brightness = (Integer)observed;
            // Brightness 1 to 10 maps to 0.1 to 1.0, and 0 becomes 0.01 so the screen never goes
            // fully dark.
            winParams.screenBrightness = (float)(brightness == 0 ? 0.1 : brightness) / 10.0F;
            window.setAttributes(winParams);
        }
    }
    
    /**
     * Snapshot of the item, source, session id and decoder at build time, for the close log.
     */
    private final class PlaySession {
        
        /**
         * Item and source are kept as they were at build time, so the close log does not depend on
         * later changes to currentItem.
         */
        public PlayItem item=null;
        public PlaySource source=null;
        public String sessionId;
        public boolean softDecode=false;
        
        public PlaySession(PlayItem item,PlaySource source,String sessionId,boolean softDecode ) {
            this.item=item;
            this.source=source;
            this.sessionId=sessionId;
            this.softDecode=softDecode;
        }
    }
}
