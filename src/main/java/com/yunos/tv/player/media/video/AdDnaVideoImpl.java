/*
 * Plays one video source through an IMediaAdPlayer that wraps the ad player of an IAdVideo, and
 * draws it into that view's SurfaceView, or into a texture surface for VR. A caller's source comes
 * in through setVideoInfo, either as a merged-URL object or as a JSON playlist parsed into
 * DnaVideo, and becomes a Uri plus a map of data-source headers handed to setVideoUri. Opening
 * goes ahead only once a surface holder exists (and, for VR, a texture surface), so surfaceCreated
 * often performs the real open; initPlay then builds the player, installs the internal listeners
 * and calls prepareAsync. Two ints carry the lifecycle: callers set targetState through start,
 * pause and seekTo, and the prepared, info, completion, error and surface callbacks move
 * playerState toward it before passing each event on to the caller's listeners. A player may be
 * released through OttGlobal.postAsync, and initPlay waits in 300 ms steps while OttGlobal reports
 * that release as still in progress.
 */
package com.yunos.tv.player.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calbetra.m3u8Proxy.YoukuHTTPD;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.youku.aliplayer.AliPlayerFactory;
import com.youku.aliplayercore.AliPlayerType;
import com.youku.aliplayercore.media.extend.InfoExtend;
import com.youku.aliplayercore.model.OutputParameterParcel;
import com.yunos.advert.sdk.log.Logger;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.ad.IVideoListener;
import com.yunos.tv.player.config.DebugConfig;
import com.yunos.tv.player.config.OttGlobal;
import com.yunos.tv.player.data.IPlaybackInfo;
import com.yunos.tv.player.data.MTopInfoBase;
import com.yunos.tv.player.data.MTopTaoTvInfo;
import com.yunos.tv.player.data.MediaType;
import com.yunos.tv.player.error.ErrorCodes;
import com.yunos.tv.player.error.ErrorType;
import com.yunos.tv.player.error.IMediaError;
import com.yunos.tv.player.error.MediaErrorFactory;
import com.yunos.tv.player.listener.OnDefinitionChangedListener;
import com.yunos.tv.player.listener.OnVideoInfoListener;
import com.yunos.tv.player.media.IBaseAdVideo;
import com.yunos.tv.player.media.IBaseVideo;
import com.yunos.tv.player.media.IMediaController;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.IVideo;
import com.yunos.tv.player.media.MediaPlayer;
import com.yunos.tv.player.media.view.AdDnaVideoView2;
import com.yunos.tv.player.proxy.TsProxyManager;
import com.yunos.tv.player.ut.UtParams;
import com.yunos.tv.player.ut.UtTracker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*-
 * 视频播放类（mediaplayer ad）
 */
public class AdDnaVideoImpl implements IBaseAdVideo {
    /**
     * Read once when the class is initialised; it gates the verbose log lines only and never
     * changes playback behaviour.
     */
    private static final boolean DEBUG = DebugConfig.DEBUG;

    private Context context;
    /**
     * Frame size read from the player on prepare and on size change, then possibly rewritten by
     * resizeByDar; zero means unknown, and then no fixed surface size is set.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Last size passed to surfaceChanged; onPrepared and surfaceChanged compare it with the video
     * size (or, when stretching, the view size) to decide whether the surface is ready.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Reset to 0 on every new source and on every prepare; here it only appears in the error log.
     */
    private int retryCount;
    /**
     * All three capability flags become true on the first prepare and are not cleared again in
     * this class.
     */
    private boolean canPause;
    private boolean canSeekBackward;
    private boolean canSeekForward;

    /**
     * Passed as-is to setDataSource; null when the source came from a DnaVideo without a usable
     * uri.
     */
    private Map<String, String> headers;

    /**
     * Caller-supplied listeners; each internal listener below updates this object's state first
     * and then forwards to the matching one, if set.
     */
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnInfoExtendListener infoExtendListener;
    /**
     * Notified by setState on every call, including repeated or unchanged values.
     */
    private IVideo.VideoStateChangeListener videoStateChangeListener;

    private IBaseVideo.VideoRequestTsListener videoRequestTsListener;
    private IBaseVideo.VideoHttpDnsListener videoHttpDnsListener;
    private IBaseVideo.OnFirstFrameListener onFirstFrameListener;
    private OnDefinitionChangedListener definitionChangedListener;
    private IBaseVideo.OnAudioInfoListener audioInfoListener;
    /**
     * Caller's surface callback; the internal surface callback runs its own logic first and then
     * calls this.
     */
    private SurfaceHolder.Callback surfaceCallback;
    // player states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 started, 4 paused, 5 completed, 6 buffering
    private int playerState = 0;
    /**
     * State the caller asked for (3 start, 4 pause, 5 completed, 0 stopped, -1 error, using the
     * codes above); onPrepared, buffering end and surfaceChanged read it to decide whether to
     * start or restore a state.
     */
    private int targetState = 0;
    /**
     * -1 until setDimension is called and 0 after the surface is destroyed; setDimension compares
     * against these to skip repeated sizes.
     */
    private int dimensionWidth = -1;
    private int dimensionHeight = -1;
    /**
     * Download ratio and bit rate from the latest info-extend statistics event; 0 before any
     * arrives.
     */
    private long downloadRatio;
    private long bitRate;
    /**
     * -1 means no audio format reported yet; releaseResources sets it back to -1 for the next
     * source.
     */
    private int audioType = -1;
    /**
     * Current source; openVideo2 does nothing while it is null, and surface destruction clears it
     * so a recreated surface does not reopen the old source.
     */
    private Uri uri;
    /**
     * Holder given to surfaceCreated and cleared in surfaceDestroyed; openVideo2 requires it,
     * unlike getSurfaceHolder, which reads the view afresh each time.
     */
    protected SurfaceHolder surfaceHolder = null;
    /**
     * Live player, or null before the first open and after every release; most query methods reach
     * it only through isInPlaybackState.
     */
    private IMediaAdPlayer mediaPlayer = null;
    private View.OnClickListener onClickListener = null;
    private int errorCode;
    private String errorMsg = "";
    /**
     * Extra code of the latest error-type info-extend event; cleared at each open.
     */
    private int errorExtend;
    /**
     * Payload kept with one of those events so callers can inspect it through getErrorInfoExtend;
     * cleared at each open.
     */
    private InfoExtend errorInfoExtend;
    /**
     * Position to seek to once the player and surface allow it; 0 means none, and the newest
     * request overwrites an older one.
     */
    private int seekWhenPrepared;
    /**
     * Progress value copied from the same statistics event as downloadRatio.
     */
    private int progressPercent;
    /**
     * Taken from the Parcel pool once per instance and filled with two ints during initVideoView.
     */
    private Parcel parcel;
    /**
     * Starts as the system player; setMediaPlayerType then sets it from the configured global
     * player type.
     */
    private MediaPlayer.Type playerType = MediaPlayer.Type.SYSTEM_PLAYER;
    /**
     * Moved by the internal surface callback; seekTo only seeks at once while this is
     * SURFACE_STATE_CHANGED.
     */
    private int surfaceState = SURFACE_STATE_UNINIT;
    /**
     * Capability codes exposed to other classes; nothing in this class reads them.
     */
    public static final int SEEK_AVAILABLE = 4;
    public static final int SEEK_FORWARD_AVAILABLE = 3;
    public static final int SEEK_BACKWARD_AVAILABLE = 2;
    public static final int PAUSE_AVAILABLE = 1;

    /**
     * Values held by surfaceState; surfaceCreated and surfaceChanged both set the CHANGED value.
     */
    public static final int SURFACE_STATE_CREATED = 0;
    public static final int SURFACE_STATE_CHANGED = 1;
    public static final int SURFACE_STATE_DESTROYED = 2;
    public static final int SURFACE_STATE_UNINIT = -1;

    /**
     * Bound to the looper of the thread that built this object; it runs the 300 ms initPlay
     * retries, and stopPlayback and releaseResources clear every pending post.
     */
    private Handler handler = new Handler();

    /**
     * Header keys sent to the player's data source; getDataSourceHeaders fills them from DnaVideo
     * fields.
     */
    public static final String HEADER_DATASOURCE_START_TIME_KEY = "datasource_start_time_ms";
    public static final String HEADER_DATASOURCE_PLAYLIST_TIMEOUT_KEY = "datasource_playlist_timeout_ms";
    public static final String HEADER_DATASOURCE_SEGMENT_TIMEOUT_KEY = "datasource_segment_timeout_ms";
    public static final String HEADER_VIDEO_QUALITY = "video-quality";
    public static final String HEADER_VIDEO_LOW_QUALITY = "video-low-url";
    public static final String HEADER_DATASOURCE_VIDEO_ID = "video-id";
    public static final String HEADER_DATASOURCE_VIDEO_NAME = "video-name";
    public static final String HEADER_DATASOURCE_BUFFER_START_TIMEOUT_KEY = "datasource_bufferstart_timeout_ms";
    /**
     * Holds the same key string as the constant above it; getDataSourceHeaders writes that key
     * through the other constant.
     */
    public static final String HEADER_BUFFER_START_TIMEOUT = "datasource_bufferstart_timeout_ms";
    public static final String HEADER_SYS_BUFFER_START_TIMEOUT = "datasource_sys_bufferstart_timeout_ms";
    public static final String HEADER_DATASOURCE_SEGMENT_CONNECT_ARRAY_TIMEOUT_KEY = "datasource_segment_connect_timeout_array_ms";
    public static final String HEADER_DATASOURCE_SEGMENT_READ_ARRAY_TIMEOUT_KEY = "datasource_segment_read_timeout_array_ms";
    public static final String HEADER_DATASOURCE_NETWORK_DETECT_TIMEOUT_KEY = "datasource_network_detect_timeout_ms";
    public static final String HEADER_DATASOURCE_BUFFER_HIGH_TIME_KEY = "datasource_buffer_high_ms";
    public static final String HEADER_DATASOURCE_BUFFER_END_RANGE_KEY = "datasource_bufferend_range_ms";

    /**
     * Key for the backup play URL, filled from the playlist's backup_uri.
     */
    public static final String HEADER_BACKUP_PLAY_URL = "datasource_url_second";
    /**
     * Owns the SurfaceView, player view, media controller and ad player; the constructor rejects
     * null, so the many direct uses below do not check it again.
     */
    private IAdVideo adVideo = null;
    /**
     * Only stored and returned here; other classes decide what it affects.
     */
    private boolean ignoreDestroy = false;
    /**
     * When true the surface takes its size from layout instead of the video size; setStretch and
     * setDimension change it.
     */
    private boolean stretch = false;
    /**
     * Ad instances never use the TS proxy and never show the media controller from
     * attachMediaController; the flag is also part of logSuffix.
     */
    private boolean isAd = false;
    /**
     * True only between onPrepared and the next release or error; onCompletion ignores events
     * while it is false.
     */
    private boolean prepared = false;
    /**
     * Surface over the VR texture; a VR open waits until it exists and then renders into it.
     */
    private Surface videoSurface = null;
    /**
     * 1 by default and 2 for the "vrc" sub-type; sent to the view through
     * applyEffectAfterNextFrame before each VR open.
     */
    private int cubicRenderMode = 1;
    /**
     * Ad flag plus hash code appended to log lines and to toString so that two instances can be
     * told apart.
     */
    private String logSuffix = null;
    /**
     * Created on demand by startTsProxy and dropped by stopProxy, which release calls.
     */
    private TsProxyManager tsProxy = null;
    private boolean openPending = false;
    /**
     * Counts 300 ms waits for an earlier asynchronous release; set to 0 by openVideo2 and again
     * when a player is finally created.
     */
    private int initPlayRetry = 0;

    String netAdaption;

    public boolean isStretch() {
        return stretch;
    }

    /**
     * Looked up on every call, so it follows the view rather than the surface lifecycle; returns
     * null when there is no view, and callers that use it for sizing assume one exists.
     */
    public SurfaceHolder getSurfaceHolder() {
        return ((adVideo != null) && (adVideo.getSurfaceView() != null)) ? adVideo.getSurfaceView().getHolder() : null;
    }

    public int getDimensionWidth() {
        return dimensionWidth;
    }

    public int getDimensionHeight() {
        return dimensionHeight;
    }

    @Override
    public void setIgnoreDestroy(boolean ignoreDestroy) {
        this.ignoreDestroy = ignoreDestroy;
    }

    @Override
    public boolean getIgnoreDestroy() {
        return ignoreDestroy;
    }

    /**
     * Requests a new layout only on an actual change, so repeated calls with the same value cost
     * nothing.
     */
    @Override
    public void setStretch(boolean stretch) {
        if (this.stretch != stretch) {
            this.stretch = stretch;
            if (getSurfaceView() != null) {
                getSurfaceView().requestLayout();
            }
        }
    }

    /*
     * Construct
     */
    public AdDnaVideoImpl(Context context, IAdVideo adVideo, boolean isAd) {
        this.context = context;
        this.adVideo = adVideo;
        this.isAd = isAd;
        // hashCode is taken before any other work so every log line of this instance, including
        // the constructor's, carries the same tag.
        logSuffix = " [ad=" + this.isAd + ",hashcode=" + this.hashCode() + "]";
        if (adVideo == null) {
            throw new NullPointerException();
        }
        initVideoView();
    }

    /**
     * @Description: 初始化控件属性，例如：监听、状态
     */
    private void initVideoView() {
        YLog.d("AdDnaVideoImpl", "initVideoView" + logSuffix);
        // Parcel.obtain takes a Parcel from the platform pool; it is not recycled in this class.
        parcel = Parcel.obtain();
        parcel.writeInt(100);
        parcel.writeInt(30000);
        videoWidth = videoHeight = 0;

        // This is the only place the internal callback is registered, so if the view has no
        // SurfaceView yet, surfaceHolder stays null and openVideo2 always returns early for this
        // instance.
        if (getSurfaceHolder() != null) {
            getSurfaceHolder().addCallback(internalSurfaceCallback);
            // On newer platform versions this type is set automatically and the call has no
            // effect; it only matters on old ones.
            getSurfaceHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        //播放状态初始化;目标状态初始化
        setState(0);
        targetState = 0;

        if (adVideo != null && adVideo.getSurfaceView() != null) {
            // Puts this surface above other media surfaces in the same window but still below the
            // window itself, so the video shows over another player's surface.
            adVideo.getSurfaceView().setZOrderMediaOverlay(true);
        }
    }

    /**
     * Returns false for null, empty, or text Gson cannot parse; a true result does not prove the
     * text is a JSON object, and a non-object later fails in DnaVideo's JSONObject parse, which
     * toDnaVideo catches.
     */
    private boolean isJsonString(String value) {
        boolean result = false;
        if (!TextUtils.isEmpty(value)) {
            try {
                new JsonParser().parse(value);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Looks only at the first argument: JSON text is parsed into a new DnaVideo and an existing
     * DnaVideo is returned as is; anything else, a parse failure or an empty array gives null.
     */
    public DnaVideo toDnaVideo(Object... params) {
        DnaVideo dnaVideo = null;

        if (params == null || params.length == 0) {
            // Concatenating the array prints its identity, not its contents.
            YLog.w("AdDnaVideoImpl", "error params! params:" + params + logSuffix);
            return dnaVideo;
        }

        try {
            if (params[0] instanceof java.lang.String && isJsonString((String) params[0])) {
                // For example the text {"uri":"a.m3u8","play_type":1} yields a DnaVideo whose
                // getUri is a.m3u8 and whose isPlayVod is true.
                return new DnaVideo((String) params[0]);
            } else if (params[0] instanceof com.yunos.tv.player.media.video.AdDnaVideoImpl.DnaVideo) {
                return (DnaVideo) params[0];
            }

        } catch (Exception e) {
            YLog.w("AdDnaVideoImpl", Log.getStackTraceString(e));
        }

        return dnaVideo;
    }

    /**
     * Expects at least one argument, because params[0] is read here before toDnaVideo's own empty
     * check.
     */
    @Override
    public void setVideoInfo(Object... params) {
        // A merged URL goes straight to setVideoUri with its own headers, so it skips VR
        // render-mode selection and the TS proxy.
        if (params[0] instanceof com.youku.aliplayer.mergeurl.model.MergedUrl) {
            YLog.d("AdDnaVideoImpl", "setVideoInfo() called with: params = [" + params + "]" + logSuffix);
            com.youku.aliplayer.mergeurl.model.MergedUrl mgUrl = (com.youku.aliplayer.mergeurl.model.MergedUrl) params[0];
            setVideoUri(parseUri(mgUrl.getUrl()), mgUrl.getHeaders());
        } else {
            playVideo(toDnaVideo(params));
        }
    }

    /**
     * Turns a parsed playlist into a Uri and headers, possibly routing through the local TS proxy;
     * a null playlist or one without a uri only logs a warning and leaves the current source
     * playing.
     */
    private void playVideo(DnaVideo dnaVideo) {
        if (dnaVideo != null && dnaVideo.getUri() != null) {
            // Updated only for VR, because only the VR branch of initPlay reads it.
            if (isVR()) {
                cubicRenderMode = getCubicRenderMode(dnaVideo);
            }
            Uri relUri = dnaVideo.getUri();
            YLog.d("AdDnaVideoImpl", "setVideoinfo-playVideo useTsProxy=" + dnaVideo.getSystemPlayerUseTsProxy() + ",playerType=" + getMediaPlayerType() + ", isAd=" + isAd);
            // The proxy is used only when the playlist allows it, this is not an ad, the
            // configured player is the Android system player, and play_type is neither 2 nor 3.
            if (dnaVideo.getSystemPlayerUseTsProxy() && !isAd && (AliPlayerFactory.getAliPlayerType() == AliPlayerType.AliPlayerType_Android) && dnaVideo.isPlayVod()) {
                startTsProxy();
                // The proxy builds its URL from the raw uri string; if it returns an empty string
                // the original Uri is kept and the statistics flag is left as it was.
                String url = tsProxy.buildBackupUrl(dnaVideo.getOriginUri(), null);
                if (!TextUtils.isEmpty(url)) {
                    relUri = Uri.parse(url);
                    // Set only on success and not reset anywhere in this class.
                    UtParams.getInstance().isTsProxy = true;
                }
            }
            setVideoUri(relUri, getDataSourceHeaders(dnaVideo));
        } else {
            YLog.w("AdDnaVideoImpl", "invalid adoVideo! adoVideo is null or uri is null");
        }
    }

    /*
     * dataSourceHeaders;
     */
    public Map<String, String> getDataSourceHeaders(DnaVideo dnaVideo) {
        if (dnaVideo == null || dnaVideo.getUri() == null) {
            return null;
        }

        Map<String, String> dataSourceHeaders = new HashMap<String, String>();
        // getSeekToPos gives 0 for missing, signed or non-digit values, so only a positive start
        // time becomes a header; for example "5000" adds start time 5000.
        int pos = dnaVideo.getSeekToPos();
        if (pos > 0) {
            dataSourceHeaders.put(HEADER_DATASOURCE_START_TIME_KEY, String.valueOf(pos));
        }
        // getM3u8Timeout falls back to "10000" when the playlist gave none, so this key is always
        // present.
        dataSourceHeaders.put(HEADER_DATASOURCE_PLAYLIST_TIMEOUT_KEY, dnaVideo.getM3u8Timeout());
        // The segment timeout is only logged; no header carries it.
        YLog.d("AdDnaVideoImpl", "getDataSourceHeaders playlist timeout:" + dnaVideo.getM3u8Timeout() + " seg timeout:" + dnaVideo.getCdnTimeout());

        if (!TextUtils.isEmpty(dnaVideo.getVideoId())) {
            dataSourceHeaders.put(HEADER_DATASOURCE_VIDEO_ID, dnaVideo.getVideoId());
        }

        if (!TextUtils.isEmpty(dnaVideo.getVideoName())) {
            dataSourceHeaders.put(HEADER_DATASOURCE_VIDEO_NAME, dnaVideo.getVideoName());
        }

        if (!TextUtils.isEmpty(dnaVideo.getVideoQuality())) {
            dataSourceHeaders.put(HEADER_VIDEO_QUALITY, dnaVideo.getVideoQuality());
        }

        if (!TextUtils.isEmpty(dnaVideo.getVideoLowQuality())) {
            dataSourceHeaders.put(HEADER_VIDEO_LOW_QUALITY, dnaVideo.getVideoLowQuality());
        }

        // parseFromJson already turned values of 0 or less into null, so zero or negative timeouts
        // never reach the player.
        if (!TextUtils.isEmpty(dnaVideo.getBufferStartTimeout())) {
            dataSourceHeaders.put(HEADER_DATASOURCE_BUFFER_START_TIMEOUT_KEY, dnaVideo.getBufferStartTimeout());
        }

        if (!TextUtils.isEmpty(dnaVideo.getSysBufferStartTimeout())) {
            dataSourceHeaders.put(HEADER_SYS_BUFFER_START_TIMEOUT, dnaVideo.getSysBufferStartTimeout());
        }

        // Timeout arrays are copied as the raw strings from the playlist; their format is not
        // checked here.
        if (!TextUtils.isEmpty(dnaVideo.getTsConnectTimeoutArray())) {
            dataSourceHeaders.put(HEADER_DATASOURCE_SEGMENT_CONNECT_ARRAY_TIMEOUT_KEY, dnaVideo.getTsConnectTimeoutArray());
        }

        if (!TextUtils.isEmpty(dnaVideo.getTsReadTimeoutArray())) {
            dataSourceHeaders.put(HEADER_DATASOURCE_SEGMENT_READ_ARRAY_TIMEOUT_KEY, dnaVideo.getTsReadTimeoutArray());
        }

        if (!TextUtils.isEmpty(dnaVideo.getTsBufferForwardTime())) {
            dataSourceHeaders.put(HEADER_DATASOURCE_BUFFER_HIGH_TIME_KEY, dnaVideo.getTsBufferForwardTime());
        }

        if (!TextUtils.isEmpty(dnaVideo.getPacketBufferEndRange())) {
            dataSourceHeaders.put(HEADER_DATASOURCE_BUFFER_END_RANGE_KEY, dnaVideo.getPacketBufferEndRange());
        }

        if (!TextUtils.isEmpty(dnaVideo.getTsNetworkDetectTimeout())) {
            dataSourceHeaders.put(HEADER_DATASOURCE_NETWORK_DETECT_TIMEOUT_KEY, dnaVideo.getTsNetworkDetectTimeout());
        }

        // Gives the player a second URL to fall back on; it is passed unchanged, not parsed.
        if (!TextUtils.isEmpty(dnaVideo.getBackupUri())) {
            dataSourceHeaders.put(HEADER_BACKUP_PLAY_URL, dnaVideo.getBackupUri());
        }

        if (dataSourceHeaders.size() > 0) {
            if (DebugConfig.DEBUG) {
                YLog.d("AdDnaVideoImpl", "getDataSourceHeaders headers=" + dataSourceHeaders.toString() + logSuffix);
            }
            return dataSourceHeaders;
        }
        return null;
    }

    /**
     * Uri.parse does not validate, so malformed text still yields a Uri and only fails when the
     * player opens it.
     */
    public Uri parseUri(String url) {
        if (TextUtils.isEmpty(url)) {

        }

        Uri uri = Uri.parse(url);

        if (DEBUG) {
            YLog.d("AdDnaVideoImpl", "getUri(url) url=" + url + " return " + uri + logSuffix);
        }
        return uri;
    }

    /*
     * 设置播放路径
     */
    public void setVideoUri(Uri uri, Map<String, String> headers) {
        YLog.d("AdDnaVideoImpl", "setVideoURI uri=" + uri + logSuffix);
        this.retryCount = 0;
        this.uri = uri;
        this.headers = headers;
        this.seekWhenPrepared = 0;

        // If there is no surface yet, openVideo2 returns and the stored uri is opened later by
        // surfaceCreated.
        openVideo2();
        if (getSurfaceView() != null) {
            getSurfaceView().requestLayout();
            getSurfaceView().invalidate();
        }
    }

    /**
     * Returns 2 only when vrExtInfo is a JSON object whose vrSubType equals "vrc" ignoring case; a
     * missing field, "vr", any other value or invalid JSON gives 1.
     */
    private int getCubicRenderMode(DnaVideo dnaVideo) {
        int ptype = 1;
        if (dnaVideo == null || TextUtils.isEmpty(dnaVideo.mVrExtInfo)) {
            YLog.d("AdDnaVideoImpl", "getCubicRenderMode: no cubic render mode parameter" + logSuffix);
            return ptype;
        }

        String info = dnaVideo.mVrExtInfo;
        try {
            // For example {"vrSubType":"VRC"} gives 2 and {"vrSubType":"VR"} gives 1.
            JSONObject vrExtInfoJson = new JSONObject(info);
            String vrSubType = vrExtInfoJson.optString("vrSubType");
            YLog.d("AdDnaVideoImpl", "getCubicRenderMode: vrSubType=" + vrSubType + logSuffix);
            if (!TextUtils.isEmpty(vrSubType) && !vrSubType.equalsIgnoreCase("vr")) {
                if (vrSubType.equalsIgnoreCase("vrc")) {
                    ptype = 2;
                }
            }
        } catch (Exception e) {
            YLog.d("AdDnaVideoImpl", "getCubicRenderMode: no json");
        }

        return ptype;
    }

    /**
     * May be null; every caller checks before using it.
     */
    private IMediaController getMediaController() {
        return adVideo.getMediaController();
    }

    private void disposeController() {
        IMediaController mediaController = getMediaController();
        if (mediaController != null) {
            mediaController.dispose();
        }
    }

    /**
     * Stopping without a hold: the player is released and both states go to idle.
     */
    @Override
    public void stopPlayback() {
        YLog.d("AdDnaVideoImpl", "start stop mediaPlayer!" + logSuffix);
        smoothStopPlayback(false);
    }

    /**
     * Clears pending retries, then either holds the ad player (flag true and hold enabled) or
     * releases the player; the controller is disposed in both cases, even when no player exists,
     * and every exception is only logged.
     */
    public void smoothStopPlayback(boolean flag) {
        YLog.d("AdDnaVideoImpl", "smoothstopPlayback() called with: flag = [" + flag + "]" + logSuffix);
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (mediaPlayer != null) {
                // On hold, mediaPlayer, playerState and targetState are left unchanged and only
                // the view is marked as held.
                if (flag && adVideo != null && adVideo.getAdPlayer() != null && adVideo.getAdPlayer().isEnableHold()) {
                    YLog.d("AdDnaVideoImpl", "smoothstopPlayback: hold " + logSuffix);
                    try {
                        adVideo.getAdPlayer().hold();
                        adVideo.setVideoHolded(true);
                    } catch (Exception e) {
                        releaseMediaPlayer();
                        adVideo.setVideoHolded(false);
                        setState(0);
                        targetState = 0;
                    }
                } else {
                    YLog.d("AdDnaVideoImpl", "smoothstopPlayback: release " + logSuffix);
                    releaseMediaPlayer();
                    if (adVideo != null) {
                        adVideo.setVideoHolded(false);
                    }
                    setState(0);
                    targetState = 0;
                }
            }
            disposeController();
            YLog.d("AdDnaVideoImpl", "finish stop mediaPlayer!" + logSuffix);
        } catch (Exception ex) {
            YLog.w("AdDnaVideoImpl", "stopPlayback: " + logSuffix, ex);
        }
    }

    @Override
    public void setMediaPlayerType(MediaPlayer.Type type) {
        YLog.e("AdDnaVideoImpl", "valid MediaPlayerType:" + type + logSuffix);
        if (AliPlayerFactory.getAliPlayerType() == AliPlayerType.AliPlayerType_Android) {
            playerType = MediaPlayer.Type.SYSTEM_PLAYER;
        } else {
            playerType = MediaPlayer.Type.DNA_PLAYER;
        }
    }

    @Override
    public MediaPlayer.Type getMediaPlayerType() {
        return playerType;
    }

    /**
     * Decides whether initPlay also calls setDisplay, and, together with other checks, whether the
     * TS proxy may be used.
     */
    public boolean isSystemPlayer() {
        return ((AliPlayerFactory.getAliPlayerType() == AliPlayerType.AliPlayerType_Android) ? true : false);
    }

    /**
     * Routes every player event through the internal listeners so state is updated before callers
     * hear of it; releaseResources detaches them again before release.
     */
    public void setPlayerListeners() {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.setOnPreparedListener(internalPreparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeListener);
        mediaPlayer.setOnCompletionListener(internalCompletionListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);
        mediaPlayer.setOnInfoListener(internalInfoListener);
        mediaPlayer.setOnInfoExtendListener(internalInfoExtendListener);
        mediaPlayer.setOnBufferingUpdateListener(internalBufferingUpdateListener);
        mediaPlayer.setOnSeekCompleteListener(internalSeekCompleteListener);
    }

    /**
     * Needs a SurfaceView; the anchor is its parent when that is a View, otherwise the player
     * view.
     */
    private void attachMediaController() {
        IMediaController mediaController = getMediaController();
        if (mediaController != null) {
            mediaController.setMediaPlayer(adVideo);
            View anchorView = getSurfaceView().getParent() instanceof
                    View ? (View) getSurfaceView().getParent() : getPlayerView();
            mediaController.setAnchorView(anchorView);
            // Called right after prepareAsync, when the state is still 1 (preparing), so the
            // controller starts disabled and showOnFirstPlay is skipped; onPrepared shows it
            // later.
            mediaController.setEnabled(isInPlaybackState());
            YLog.d("AdDnaVideoImpl", "attachMediaController: isInPlaybackState=" + isInPlaybackState() + ",isAdVideoImpl=" + isAd + logSuffix);
            if (isInPlaybackState() && !adVideo.isAdPlaying() && !isAd) {
                mediaController.showOnFirstPlay();
            }

        }
    }

    /**
     * Needs a uri, a created surface holder and, for VR, the texture surface; each early return
     * keeps the uri so a later surfaceCreated or setVideoUri can retry.
     */
    protected void openVideo2() {
        if (uri == null) {
            YLog.w("AdDnaVideoImpl", "openVideo: mUri==null" + logSuffix);
            return;
        }

        YLog.d("AdDnaVideoImpl", "openVideo: uri=" + uri + logSuffix);
        if (surfaceHolder == null) {
            YLog.d("AdDnaVideoImpl", "openVideo: mSurfaceHolder=null, return." + logSuffix);
            return;
        }

        // VR playback renders into the texture surface, which must exist first
        if (videoSurface == null && isVR()) {

            YLog.d("AdDnaVideoImpl", "openVideo: VR return, mVideoSurface == null" + logSuffix);
            return;
        }
        // Error fields are cleared so the getError methods report only failures of this open.
        openPending = false;
        errorCode = 0;
        errorExtend = 0;
        errorInfoExtend = null;

        // Ask the music service to pause its playback
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        // Broadcast to the whole system on every open, whether or not any other audio is playing.
        context.sendBroadcast(i);

        // Passing false keeps targetState, so a start requested before the open still takes effect
        // in onPrepared.
        releaseResources(false);
        setState(1);
        initPlayRetry = 0;
        initPlay();
    }

    /**
     * Creates the player only when no asynchronous release is running; otherwise it retries every
     * 300 ms until the waited time passes OttGlobal.initRetryDelay, then fails with an init error.
     */
    private void initPlay() {

        // Wait for a pending asynchronous release before creating a new player
        if (OttGlobal.isReleaseInProgress()) {
            YLog.d("AdDnaVideoImpl", "async_stop initPlay mInitPlayRetry=" + initPlayRetry);

            // For example with initRetryDelay 1000 it waits at counts 0, 1, 2 and 3 (0, 300, 600,
            // 900 ms), then fails at count 4 because 1200 is greater than 1000.
            if ((initPlayRetry * 300) <= OttGlobal.initRetryDelay) {
                initPlayRetry++;
                // The retry runs on this object's handler, so stopPlayback or releaseResources
                // cancels it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initPlay();
                    }
                }, 300);
            } else {
                YLog.d("AdDnaVideoImpl", "async_stop initPlay error! mInitPlayRetry=" + initPlayRetry);
                setState(-1);
                targetState = -1;
                // The error goes through the internal error listener, so the caller's error
                // listener sees it just like a player error.
                internalErrorListener.onError(MediaErrorFactory.createError(MediaType.FROM_YOUKU,ErrorType.DNA_PLAYER_ERROR,ErrorCodes.PLAYER_INIT_ERROR));
            }
        } else {
            initPlayRetry = 0;
            try {

                // Each open wraps the same ad player from the view in a new adapter object.
                mediaPlayer = new AdDnaPlayer(adVideo.getAdPlayer());
                // Listeners go on before setDataSource and prepareAsync so no early event is
                // missed.
                setPlayerListeners();

                if (DEBUG) {
                    YLog.d("AdDnaVideoImpl", "openVideo() called mHeaders=" + headers + logSuffix);
                }

                mediaPlayer.setAudioStreamType(3);

                if (isVR()) {
                    // The render effect is queued before the data source is set, so the first
                    // decoded frame is already drawn in the chosen cubic mode.
                    adVideo.applyEffectAfterNextFrame(7, cubicRenderMode);
                    mediaPlayer.setDataSource(context, uri, headers);
                    if (DEBUG) {
                        Logger.d("AdDnaVideoImpl", "AdDnaVideoImpl : " + logSuffix + " vr surfaceview : " + videoSurface);
                    }
                    // VR renders into the texture surface, never into the SurfaceView's holder.
                    mediaPlayer.setSurface(videoSurface);
                    YLog.d("AdDnaVideoImpl", "openVideo: mCubicRenderMode=" + cubicRenderMode + logSuffix);
                } else {
                    //mediaplayer setDataSource(uri)
                    mediaPlayer.setDataSource(context.getApplicationContext(), uri, headers);
                    if (DEBUG) {
                        Logger.d("AdDnaVideoImpl", "AdDnaVideoImpl : " + logSuffix + " surfaceview : " + surfaceHolder.getSurface());
                    }
                    // Non-VR uses the application context for the data source and the holder's own
                    // surface.
                    mediaPlayer.setSurface(surfaceHolder.getSurface());
                }

                if (mediaPlayer == null) {
                    YLog.e("AdDnaVideoImpl", "MediaPlayer=null after setDisplay");
                    return;
                }

                // Cleared just before prepareAsync so that a completion event arriving before
                // onPrepared is ignored.
                prepared = false;
                // Returns at once; the result comes later through internalPreparedListener or
                // internalErrorListener.
                mediaPlayer.prepareAsync();
                // The system player also needs the display holder
                try {
                    YLog.i("AdDnaVideoImpl", "resetDisplay isSystemPlayer=" + isSystemPlayer() + ", mSurfaceHolder=" + surfaceHolder);
                    // The system player also gets the holder itself; a failure here is only logged
                    // and does not stop playback.
                    if (surfaceHolder != null && isSystemPlayer()) {
                        mediaPlayer.setDisplay(surfaceHolder);
                    }
                } catch (Exception e) {
                    YLog.e("AdDnaVideoImpl", "resetDisplay failed Exception....");
                    e.printStackTrace();
                }
                // mediaController设置播放器
                attachMediaController();

            } catch (IOException ex) {
                YLog.w("AdDnaVideoImpl", "Unable to open content: " + uri + logSuffix, ex);
                setState(-1);
                targetState = -1;
                internalErrorListener.onError(MediaErrorFactory.createErrorFromCodes(MediaType.FROM_YOUKU,ErrorType.DNA_PLAYER_ERROR,1,0));
            } catch (IllegalArgumentException ex) {
                YLog.w("AdDnaVideoImpl", "Unable to open content: " + uri + logSuffix, ex);
                setState(-1);
                targetState = -1;
                internalErrorListener.onError(MediaErrorFactory.createErrorFromCodes(MediaType.FROM_YOUKU,ErrorType.DNA_PLAYER_ERROR,1,0));
            } catch (Exception ex) {
                YLog.w("AdDnaVideoImpl", "Unable to open content: " + uri + logSuffix, ex);
                setState(-1);
                targetState = -1;
                internalErrorListener.onError(MediaErrorFactory.createErrorFromCodes(MediaType.FROM_YOUKU,ErrorType.DNA_PLAYER_ERROR,1,0));
            }
        }
    }

    /**
     * False when the view says the content is flat.
     */
    private boolean isVR() {
        return adVideo != null && adVideo.isVR();
    }

    /**
     * 按照视频显示宽高比做调整
     */
    private void resizeByDar(IMediaPlayer mp) {

        do {

            if (stretch) {
                YLog.d("AdDnaVideoImpl", "cancel resizeByDAR,on customsize or isStretch mode" + logSuffix);
                break;
            }

            if (mp == null) {
                break;
            }

            // Anything but an OutputParameterParcel means there is no aspect-ratio data, and the
            // size is left unchanged.
            Object obj = mp.getParameter(1506);
            if ((obj == null) || !(obj instanceof OutputParameterParcel)) {
                break;
            }

            OutputParameterParcel param = (OutputParameterParcel) obj;
            int darWidth = param.getDarWidth();
            int darHeight = param.getDarHeight();
            YLog.d("AdDnaVideoImpl", "resizeByDAR dar:(" + darWidth + "," + darHeight + ")," + logSuffix);
            if ((videoWidth <= 0) || (videoHeight <= 0) || (darWidth <= 0) || (darHeight <= 0)) {
                break;
            }

            // Cross-multiplying compares the two ratios without division; equal ratios need no
            // change.
            if ((videoWidth * darHeight) == (videoHeight * darWidth)) {
                break;
            }

            YLog.d("AdDnaVideoImpl", "resizeByDAR origin:(" + videoWidth + "," + videoHeight + ")" + logSuffix);
            // Integer division rounds down; for example 720x576 with a 16:9 ratio becomes 720x405,
            // since 720*9/16 = 405.
            videoHeight = videoWidth * darHeight / darWidth;
            YLog.d("AdDnaVideoImpl", "resizeByDAR resize:(" + videoWidth + "," + videoHeight + ")" + logSuffix);

        } while (false);
    }

    /**
     * Re-reads the size from the player rather than trusting the callback arguments, then applies
     * the aspect-ratio correction and resizes the surface.
     */
    IMediaPlayer.OnVideoSizeChangedListener internalVideoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(Object mp, int width, int height) {
            YLog.d("AdDnaVideoImpl", "onVideoSizeChanged" + logSuffix);
            // The mp argument must be an IMediaPlayer; any other object makes the cast throw.
            videoWidth = ((IMediaPlayer) mp).getVideoWidth();
            videoHeight = ((IMediaPlayer) mp).getVideoHeight();
            YLog.d("AdDnaVideoImpl", "onVideoSizeChanged videoSize:(" + videoWidth + "," + videoHeight + ")");
            if (adVideo instanceof AdDnaVideoView2) {
                try {
                    ((AdDnaVideoView2) adVideo).setVideoSize(videoWidth, videoHeight);
                } catch (Exception ex) {
                    YLog.w("AdDnaVideoImpl", "onVideoSizeChanged: " + logSuffix, ex);
                }
            }

            resizeByDar((IMediaPlayer) mp);
            if (!stretch) {
                if ((videoWidth != 0) && (videoHeight != 0)) {
                    // Uses the size after aspect-ratio correction; getSurfaceHolder is assumed
                    // non-null here because the view exists while events arrive.
                    getSurfaceHolder().setFixedSize(videoWidth, videoHeight);
                    if (getSurfaceView() != null) {
                        getSurfaceView().requestLayout();
                    }
                }
            } else {
                // In stretch mode the surface follows the view's layout instead of the video.
                getSurfaceHolder().setSizeFromLayout();
                if (getSurfaceView() != null) {
                    getSurfaceView().requestLayout();
                }
            }

            if (videoSizeChangedListener != null) {
                // The caller receives the original callback width and height, not the corrected
                // size stored above.
                videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };

    /**
     * Records that the player is ready, applies any pending seek, tells the caller, sizes the
     * surface, and starts playback when targetState asks for it.
     */
    IMediaPlayer.OnPreparedListener internalPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(Object mp) {
            boolean showController = true;
            YLog.d("AdDnaVideoImpl", "onPrepared!" + logSuffix);
            prepared = true;

            IMediaPlayer aliplayer = (IMediaPlayer) mp;
            retryCount = 0;
            setState(2);

            canPause = canSeekBackward = canSeekForward = true;

            try {
                videoWidth = aliplayer.getVideoWidth();
                videoHeight = aliplayer.getVideoHeight();
            } catch (Exception ex) {
                Logger.d("AdDnaVideoImpl", "error = " + Log.getStackTraceString(ex));
            }

            // Copied first because seekTo resets seekWhenPrepared to 0 when it seeks at once.
            int seekToPosition = seekWhenPrepared;
            if (preparedListener != null) {
                // The early seek runs only when a caller listens for prepare, so the caller
                // already sees the resumed position.
                if (seekToPosition != getCurrentPosition() && seekToPosition != 0) {
                    seekTo(seekToPosition);
                }

                preparedListener.onPrepared(mediaPlayer);
            }

            resizeByDar(aliplayer);
            YLog.d("AdDnaVideoImpl", "onPrepared videoSize:(" + videoWidth + "," + videoHeight + ")" + logSuffix);
            if ((videoWidth != 0) && (videoHeight != 0)) {
                if (DEBUG) {
                    YLog.d("AdDnaVideoImpl", "video size: w=" + videoWidth + " h=" + videoHeight + logSuffix);
                }

                if (!stretch) {
                    getSurfaceHolder().setFixedSize(videoWidth, videoHeight);
                } else {
                    getSurfaceHolder().setSizeFromLayout();
                }

                // In stretch mode the surface must match the view, otherwise the video; for
                // example a 1920x1080 video with a surface reported as 1920x1080 is valid, while a
                // surface still at 1280x720 is not.
                boolean hasValidSize = stretch ? ((surfaceWidth== adVideo.getSurfaceView().getWidth())&&(surfaceHeight== adVideo.getSurfaceView().getHeight())) :
                        ((surfaceWidth == videoWidth) && (surfaceHeight == videoHeight));
                YLog.d("AdDnaVideoImpl", "onPrepared: hasValidSize=" + hasValidSize + " mVideoWidth=" + videoWidth + " mVideoHeight=" + videoHeight + " mSurfaceWidth=" + surfaceWidth + " mSurfaceHeight=" + surfaceHeight + logSuffix);

                if (hasValidSize) {
                    // When start was requested, the pending position is applied first and then
                    // playback begins.
                    if (targetState == 3) {
                        YLog.d("AdDnaVideoImpl", "start onprepared! mSeekWhenPrepared:" + seekWhenPrepared + ",seekToPosition:" + seekToPosition + logSuffix);
                        if (!isPlaying()) {
                            if (seekToPosition != getCurrentPosition() && seekToPosition != 0) {
                                seekTo(seekToPosition);
                            }

                            start();
                        }
                    } else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) {
                        if (getMediaController() != null) {
                            showController = false;
                        }
                    }

                } else {

                    // The surface is not at its final size yet, so it takes the layout size;
                    // playback still starts when start was requested.
                    getSurfaceHolder().setSizeFromLayout();
                    if (getSurfaceView() != null) {
                        getSurfaceView().requestLayout();
                    }

                    if (targetState == 3 && !isPlaying()) {
                        if (seekToPosition != getCurrentPosition() && seekToPosition != 0) {
                            YLog.d("AdDnaVideoImpl", "seekTo on prepared2!" + logSuffix);
                            seekTo(seekToPosition);
                        }

                        start();
                    }
                }
            } else {
                if (DEBUG) {
                    YLog.d("AdDnaVideoImpl", "video size: w=" + videoWidth + " h=" + videoHeight + logSuffix);
                }
                YLog.w("AdDnaVideoImpl", "can't get video size!" + logSuffix);
                // With no known video size the surface follows layout, and start still proceeds.
                getSurfaceHolder().setSizeFromLayout();
                if (targetState == 3 && !isPlaying()) {
                    if (seekToPosition != getCurrentPosition() && seekToPosition != 0) {
                        YLog.d("AdDnaVideoImpl", "seekTo on prepared2!" + logSuffix);
                        seekTo(seekToPosition);
                    }

                    start();
                }
            }
            // Unlike attachMediaController, this does not look at the ad flag.
            if (showController && getMediaController() != null) {
                getMediaController().showOnFirstPlay();
            }

            // Statistics only; any exception is swallowed so collecting them can never fail the
            // prepare.
            try {
                int decodeType = 0;

                Object audioDecodeType = aliplayer
                        .getParameter(1531);
                if ((audioDecodeType != null)
                        && (audioDecodeType instanceof OutputParameterParcel)) {
                    decodeType = ((OutputParameterParcel) audioDecodeType).getDecoderType();
                    UtParams.getInstance().playDecoding = decodeType;
                }
                UtTracker.getInstance().codecInfo = aliplayer
                        .getCodecInfo();

                if (com.yunos.tv.player.OTTPlayer.isDebug()) {
                    YLog.d("AdDnaVideoImpl", "decode_type=" + decodeType + " codec_info=" + UtTracker.getInstance().codecInfo + logSuffix);
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Marks playback finished and tells the caller; both states become 5, so a later
     * surfaceChanged does not restart the video.
     */
    private IMediaPlayer.OnCompletionListener internalCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(Object mp) {
            YLog.d("AdDnaVideoImpl", "onCompletion" + logSuffix);

            // A completion event outside the prepared window is dropped, since the state machine
            // would otherwise move to completed after an error or during a new open.
            if(!prepared){
                YLog.e("AdDnaVideoImpl", "onCompletion when not prepared");
                return;
            }

            setState(5);
            targetState = 5;

            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };

    /**
     * Tracks buffering in playerState and returns the caller's result, or false when no caller
     * listener is set.
     */
    private IMediaPlayer.OnInfoListener internalInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(Object object, int what, int extra) {
            YLog.i("AdDnaVideoImpl", "media info:what:" + what + ",extra:" + extra);
            switch (what) {
                case 701: // buffering start

                    setState(6);
                    break;
                case 702: // buffering end
                    // A buffering end counts as recovery, so any earlier error code is cleared,
                    // just as when the state becomes 3.
                    errorCode = -1;

                    // 缓冲结束时还原为目标的播放或暂停状态
                    if (targetState == 4 || targetState == 3) {
                        // pause keeps the state at 6 while buffering but sets the target to 4, so
                        // this brings back the paused or playing state the caller last asked for.
                        setState(targetState);
                    }
                    break;
            }

            return infoListener != null && infoListener.onInfo(object, what, extra);
        }

    };

    /**
     * Clears the prepared flag and keeps the error code; if the caller's listener does not handle
     * the error, the states become error as well.
     */
    private IMediaPlayer.OnErrorListener internalErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaError iMediaError) {
            boolean handled = true;

            if (iMediaError != null) {
                    int errorCode = iMediaError.getCode();
                    int detailCode = iMediaError.getExtra();
                // The detail code is logged split into its high bits (shifted by 8) and its low
                // byte; for example 0x0203 logs sub-error 2 and type 3.
                YLog.e("AdDnaVideoImpl", "onError: " + errorCode + "," + detailCode + " mTrayAgainCount=" + retryCount + ",url:" + String.valueOf(uri) + ",subError:" + (detailCode >> 8) + ",errorType:" + (detailCode & 0xff) + logSuffix);
                YLog.e("AdDnaVideoImpl", "onError mPrepared=" + prepared);

                // Cleared first so a completion event that follows the error is ignored.
                prepared = false;
                //错误回调
                AdDnaVideoImpl.this.errorCode = errorCode;
                // When the caller's listener returns true the states are left untouched and
                // recovery is up to the caller.
                if (errorListener != null && errorListener.onError(iMediaError)) {
                    //表示，业务层优先处理
                } else {
                    setState(-1);
                    targetState = -1;

                    // This error code also stops and releases the player; surfaceChanged also
                    // refuses to resume while the code is set.
                    if (-1004 == errorCode) {
                        stopPlayback();
                    }

                }
            }else{
                // A null error changes nothing and returns false.
                handled = false;
            }
            return handled;
        }
    };

    /**
     * Forwards without changing any state; the pending seek was already cleared when the seek was
     * issued.
     */
    private IMediaPlayer.OnSeekCompleteListener internalSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete() {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete();
            }
        }
    };

    /**
     * Sorts extended events by kind: statistics update the ratio and bit-rate fields, some are
     * forwarded to the TS, HttpDns, first-frame and audio listeners, and error-type events are
     * recorded; every event is then passed on to the caller.
     */
    private IMediaPlayer.OnInfoExtendListener internalInfoExtendListener = new IMediaPlayer.OnInfoExtendListener() {
        @Override
        public boolean onInfoExtend(Object mp, int extra, int param, Object infoExtendParam) {
            YLog.d("AdDnaVideoImpl", " AdDnaVideo onInfoExtend what:" + extra + ",extra:" + param + ",mOnInfoExtendListener:" + String.valueOf(infoExtendListener) + logSuffix);

            if (304 == extra) {
                // Events of this kind are used only when they carry an InfoExtend payload.
                if (infoExtendParam != null && infoExtendParam instanceof InfoExtend) {
                    InfoExtend infoExtend = (InfoExtend) infoExtendParam;
                    if (402 == param) {
                        downloadRatio = infoExtend.getCurrentDownRatio();
                        bitRate = infoExtend.getCurrentVideoBitRate();
                        progressPercent = infoExtend.getProgressPrecent();
                        if (DEBUG) {
                            YLog.d("AdDnaVideoImpl", "AdDnaVideo onInfoExtend: mratio=" + downloadRatio + ",mBitRate=" + bitRate + ",percent=" + progressPercent + logSuffix);
                        }
                    } else if (414 == param) {
                        if (DEBUG) {
                            YLog.d("AdDnaVideoImpl", "AdDnaVideo onInfoExtend: extra = [ " + param + " ] playNumber = [ " + infoExtend.getPlayNumber() + " ]" + logSuffix);
                        }
                        if (videoRequestTsListener != null) {
                            videoRequestTsListener.onRequestTs(infoExtend);
                        }

                    } else if (412 == param) {
                        // Only this main code forwards the sub-code to the HttpDns listener; other
                        // codes are ignored.
                        if (infoExtend.getAbnormalMainCode() == 100) {
                            if (videoHttpDnsListener != null) {
                                videoHttpDnsListener.onHttpDns(infoExtend.getAbnormalSubCode());
                            }
                        }
                    }

                }
            } else if (301 == extra) {
                // Only these two parameters are recorded as errorExtend; only 411 also keeps its
                // payload.
                if (param == 411
                        || param == 407) {
                    errorExtend = param;
                    if (param == 411 && infoExtendParam instanceof InfoExtend) {
                        errorInfoExtend = (InfoExtend) infoExtendParam;
                        YLog.d("AdDnaVideoImpl", "netStatus:" + errorInfoExtend.getNetServerStatus() + logSuffix);
                    }
                }
            } else if (306 == extra) {
                if (onFirstFrameListener != null) {
                    onFirstFrameListener.onFirstFrame();
                }
            } else if (302 == extra && infoExtendParam instanceof InfoExtend) {
                InfoExtend extend = (InfoExtend) infoExtendParam;
                // A payload that matches none of the three formats leaves audioType unchanged, so
                // after a release it stays -1.
                if (extend.isDolbyAudio()) {
                    audioType = 3;
                } else if (extend.isDolbyPlusAudio()) {
                    audioType = 4;
                } else if (extend.isDtsAudio()) {
                    audioType = 0;
                }
                YLog.d("AdDnaVideoImpl", "mAudioType:" + audioType + logSuffix);
                if (audioInfoListener != null) {
                    audioInfoListener.onAudioInfo(audioType);
                }
            }

            if (com.yunos.tv.player.OTTPlayer.isDebug()) {
                YLog.d("AdDnaVideoImpl", "onInfoExtend mOnInfoExtendListener==null：" + (infoExtendListener == null));
            }

            // The caller sees every event whatever branch ran above; without a listener the result
            // is false.
            return infoExtendListener != null ? infoExtendListener.onInfoExtend(mp, extra, param, infoExtendParam) : false;
        }
    };

    @Override
    public void setOnVideoSizeChangeListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    @Override
    public void setOnInfoExtendListener(IMediaPlayer.OnInfoExtendListener infoExtendListener) {
        this.infoExtendListener = infoExtendListener;
    }

    @Override
    public void setOnAudioInfoListener(IBaseVideo.OnAudioInfoListener listener) {
        audioInfoListener = listener;
    }

    /**
     * Returns the last value from a statistics event, or 0 if none arrived.
     */
    @Override
    public long getRadio() {
        return downloadRatio;
    }

    @Override
    public long getBitRate() {
        return bitRate;
    }

    @Override
    public int getAudioType() {
        return audioType;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public int getErrorExtend() {
        return errorExtend;
    }

    @Override
    public Object getErrorInfoExtend() {
        return errorInfoExtend;
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    /**
     * Only stores the surface; VR playback starts at the next openVideo2, from surfaceCreated or
     * setVideoUri.
     */
    public void onSurfaceTextureCreated(SurfaceTexture surface) {
        videoSurface = new Surface(surface);
        YLog.d("AdDnaVideoImpl", "onSurfaceCreated: mVideoSurface======" + videoSurface + logSuffix);
    }

    /**
     * Drops the texture surface reference only; the player is not detached here, so a VR player
     * may still hold the old surface.
     */
    public void onSurfaceHolderDestroyed(SurfaceHolder surfaceTexture) {
        YLog.d("AdDnaVideoImpl", "onSurfaceDestroyed() called with: surfaceHolder = [" + surfaceTexture + "]" + logSuffix);
        if (videoSurface != null) {
            YLog.d("AdDnaVideoImpl", "onSurfaceDestroyed:  mVideoSurface = null" + logSuffix);
            videoSurface = null;
        }
    }

    /**
     * Tears down the current player: pending retries are cancelled first so a queued initPlay
     * cannot build a player afterwards; with flag true the controller is disposed and the
     * requested state is cleared as well.
     */
    private void releaseResources(boolean flag) {
        YLog.d("AdDnaVideoImpl", "release() called with: clearTargetState = [" + flag + "], mMediaPlayer= [" + mediaPlayer + "]" + logSuffix);

        if (flag) {
            disposeController();
        }
        handler.removeCallbacksAndMessages(null);

        if (mediaPlayer != null) {

            // Listeners are removed before release so events from the player being torn down no
            // longer change this object's state.
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoExtendListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnTimedTextListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);

        }

        releaseMediaPlayer();

        if (adVideo instanceof AdDnaVideoView2) {
            ((AdDnaVideoView2) adVideo).releaseOverlay();
        }
        // The idle state is always announced, even when no player existed.
        setState(0);

        if (flag) {
            targetState = 0;
        }

        audioType = -1;
    }

    /**
     * Stops, resets and releases the player either on the calling thread or through
     * OttGlobal.postAsync; in both cases mediaPlayer becomes null at once, so later calls here
     * never touch the old player.
     */
    private void releaseMediaPlayer() {
        prepared = false;
        if (mediaPlayer != null) {

            YLog.d("AdDnaVideoImpl", "releaseMediaPlayer stEnableAsyncStop=" + OttGlobal.asyncReleaseEnabled);
            if (OttGlobal.asyncReleaseEnabled) {
                YLog.d("AdDnaVideoImpl", "async_stop call execute");

                // The player is captured in a local because mediaPlayer is set to null before the
                // posted task runs.
                final IMediaPlayer player = mediaPlayer;

                // Set before posting so that an initPlay on this thread sees the release as busy
                // even if the task has not started yet.
                OttGlobal.setReleaseInProgress(true);
                OttGlobal.postAsync(new Runnable() {
                    @Override
                    public void run() {
                        OttGlobal.setReleaseInProgress(true);
                        OttGlobal.notifyReleaseStart();
                        YLog.d("AdDnaVideoImpl", "async_stop execute begin");
                        // Throwable is caught so that the in-progress flag is always cleared and
                        // initPlay does not wait until its limit.
                        try {
                            player.stop();
                            player.reset();
                            player.release();
                        } catch (Throwable e) {
                            YLog.e("AdDnaVideoImpl", "async_stop execute error", e);
                        }

                        OttGlobal.setReleaseInProgress(false);
                        OttGlobal.notifyReleaseEnd();
                        YLog.d("AdDnaVideoImpl", "async_stop execute end");
                    }
                });
            } else {

                // The synchronous path still sends the start and end notices, matching the
                // asynchronous one.
                OttGlobal.notifyReleaseStart();
                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                } catch (Throwable e) {
                    YLog.e("AdDnaVideoImpl", "releaseMediaPlayer error", e);
                }
                OttGlobal.notifyReleaseEnd();
            }

            mediaPlayer = null;
        }

    }

    /*
     * 开始
     */
    @Override
    public void start() {
        YLog.d("AdDnaVideoImpl", "start isInPlaybackState:" + isInPlaybackState() + ",state:" + playerState + logSuffix);

        if (isInPlaybackState()) {
            mediaPlayer.start();
            setState(3);
        }

        targetState = 3;
    }

    /*
     * 暂停
     */
    @Override
    public void pause() {
        boolean flag = isInPlaybackState();
        YLog.i("AdDnaVideoImpl", "pause(): isInPlaybackState:" + flag + ", isPlaying:" + (mediaPlayer != null ? mediaPlayer.isPlaying() : false) + logSuffix);

        if (flag) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            if (playerState != 6) {//当mediaPlayer缓冲时，状态保持不变
                setState(4);
            }
        }

        targetState = 4;
    }

    /*
     * 重启
     */
    @Override
    public void resume() {
        start();
    }

    /*
     * 视频总时长
     */
    @Override
    public int getDuration() {
        int ret = -1;

        if (isInPlaybackState()) {
            try {
                ret = mediaPlayer.getDuration();
            } catch (Exception e) {
                YLog.e("AdDnaVideoImpl", "getDuration error" + logSuffix);
            }
        }

        return ret;
    }

    /*
     * 设置当前播放状态
     */
    public void setState(int state) {
        YLog.d("AdDnaVideoImpl", "state:" + state + logSuffix);
        this.playerState = state;

        if (this.playerState == 3) {
            errorCode = -1;
        }

        if (videoStateChangeListener != null) {
            videoStateChangeListener.onStateChange(state);
        }
    }

    public int getState() {
        return playerState;
    }

    public int getTargetState() {
        return targetState;
    }

    /**
     * 0 when there is no player in a playback state, for example while preparing.
     */
    @Override
    public int getCurrentPosition() {
        int time = 0;
        if (isInPlaybackState()) {
            time = mediaPlayer.getCurrentPosition();
        }

        return time;
    }

    /*
     * 拖动
     */
    @Override
    public void seekTo(int seekTime) {
        if (isInPlaybackState() && surfaceState == SURFACE_STATE_CHANGED && playerState >= 2) {

            YLog.d("AdDnaVideoImpl", "invoke seek:" + seekTime + logSuffix);
            mediaPlayer.seekTo(seekTime);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = seekTime;
        }
    }

    /*
     * 是否播放
     */
    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return isInPlaybackState() && (playerState == 4);
    }

    /**
     * True for states 2 to 6 (prepared, started, paused, completed, buffering) with a player
     * present.
     */
    @Override
    public boolean isInPlaybackState() {
        if (DEBUG) {
            YLog.d("AdDnaVideoImpl", "isInPlaybackState(): mMediaPlayer:" + mediaPlayer + ", mCurrentState:" + playerState + logSuffix);
        }
        return mediaPlayer != null && playerState != -1 && playerState != 0 && playerState != 1;
    }

    @Override
    public boolean canPause() {
        return canPause;
    }

    @Override
    public boolean canSeekBackward() {
        return canSeekBackward;
    }

    @Override
    public boolean canSeekForward() {
        return canSeekForward;
    }

    @Override
    public void setOnVideoRequestTsListener(IBaseVideo.VideoRequestTsListener videoRequestTsListener) {
        this.videoRequestTsListener = videoRequestTsListener;
    }

    @Override
    public void setOnVideoHttpDnsListener(IBaseVideo.VideoHttpDnsListener videoHttpDnsListener) {
        this.videoHttpDnsListener = videoHttpDnsListener;
    }

    @Override
    public void setOnFirstFrameListener(IBaseVideo.OnFirstFrameListener listener) {
        this.onFirstFrameListener = listener;
    }

    @Override
    public void setSurfaceCallback(SurfaceHolder.Callback surfacebackCallback) {
        this.surfaceCallback = surfacebackCallback;
    }

    @Override
    public void setOnAdRemainTimeListener(IBaseVideo.OnAdRemainTimeListener onAdRemainTimeListener) {

    }

    /**
     * Forwards buffering progress unchanged; no state here depends on it.
     */
    private IMediaPlayer.OnBufferingUpdateListener internalBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(Object mp, int percent) {
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    /**
     * Drives open, resume and teardown from the SurfaceView's lifecycle before passing each event
     * to the caller's callback.
     */
    SurfaceHolder.Callback internalSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            surfaceState = SURFACE_STATE_CHANGED;
            YLog.d("AdDnaVideoImpl", "surfaceChanged() called with: holder = [" + holder + "], format = [" + format + "], w = [" + w + "], h = [" + h + "]" + logSuffix);
            surfaceWidth = w;
            surfaceHeight = h;
            // resume only when playback is wanted and the player is neither buffering nor already started
            boolean isValidState = targetState == 3 && playerState != 6 && playerState != 3 && errorCode != -1004;
            boolean hasValidSize;
            // For example with stretch off and a 1920x1080 video, only a surface reported as
            // 1920x1080 lets playback resume here.
            if (stretch) {
                hasValidSize = (surfaceWidth == getSurfaceView().getWidth()) && (surfaceHeight == getSurfaceView().getHeight());
            } else {
                hasValidSize = (surfaceWidth == videoWidth) && (surfaceHeight == videoHeight);
            }
            if (mediaPlayer != null && isValidState && hasValidSize) {
                // A pending position is applied before start so playback resumes where it was
                // asked to.
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                start();
            }
            if (surfaceCallback != null) {
                surfaceCallback.surfaceChanged(holder, format, w, h);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Marked as CHANGED at once, so seekTo can seek as soon as the player is prepared.
            surfaceState = SURFACE_STATE_CHANGED;
            YLog.d("AdDnaVideoImpl", "surfaceCreated" + logSuffix);
            surfaceHolder = holder;
            // This is where a source set before the surface existed is actually opened.
            openVideo2();
            if (surfaceCallback != null) {
                surfaceCallback.surfaceCreated(holder);
            }
        }

        // Releases everything, clears targetState and forgets the uri, so after a new surface is
        // created the caller must set a source again.
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceState = SURFACE_STATE_DESTROYED;
            YLog.d("AdDnaVideoImpl", "surfaceDestroyed" + logSuffix);
            dimensionWidth = 0;
            dimensionHeight = 0;
            surfaceHolder = null;
            releaseResources(true);
            uri = null;
            if (surfaceCallback != null) {
                surfaceCallback.surfaceDestroyed(holder);
            }
        }
    };

    public void setOnVideoStateChangeListener(IVideo.VideoStateChangeListener onVideoStateChangeListener) {
        this.videoStateChangeListener = onVideoStateChangeListener;
    }

    /**
     * Negative values from the player are reported as 0, as is the case with no player.
     */
    @Override
    public long getSourceBitrate() {
        if (mediaPlayer != null && isInPlaybackState()) {
            long bitrate = mediaPlayer.getSourceBitrate();
            return bitrate > 0 ? bitrate : 0;
        }

        return 0;
    }

    /**
     * Returns an empty string rather than null when the player has no URL or is not in a playback
     * state.
     */
    @Override
    public String getNetSourceURL() {
        if (mediaPlayer != null && isInPlaybackState()) {
            String url = mediaPlayer.getNetSourceURL();
            if (url != null && !url.equals("")) {
                return url;
            }
        }

        return "";
    }

    /**
     * Unlike the two methods above, this needs only a player, not a playback state.
     */
    @Override
    public String getHttpHeader() {
        if (mediaPlayer != null) {
            String header = mediaPlayer.getHttpHeader();
            if (header != null && !header.equals("")) {
                return header;
            }
        }

        return "";
    }

    /**
     * Returns an empty string when there is no player or it reports no codec text.
     */
    @Override
    public String getCodecInfo() {
        String codecInfo = "";
        if (mediaPlayer != null) {
            if (mediaPlayer != null) {
                codecInfo = mediaPlayer.getCodecInfo();
                if (codecInfo != null && !codecInfo.equals("")) {
                    return codecInfo;
                }
            }
        }
        return "";
    }

    /**
     * Applied only to the current player and not stored, so a player created later does not get
     * it.
     */
    @Override
    public void setHttpDNS(String httpDNS) {
        if (mediaPlayer != null) {
            mediaPlayer.setHttpDNS(httpDNS);
        }
    }


    @Override
    public void setNetAdaption(String netAdaption) {
        YLog.d("AdDnaVideoImpl", "setNetAdaption " + netAdaption + ", mMediaPlayer:" + mediaPlayer + logSuffix);
        this.netAdaption = netAdaption;
    }

    /**
     * Stops the proxy and fully releases the player but keeps the uri, so a later surfaceCreated
     * opens the same source again.
     */
    @Override
    public void release() {
        stopProxy();
        releaseResources(true);
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return adVideo.getSurfaceView();
    }

    /**
     * Only records the position; a later open without setVideoUri, such as from surfaceCreated,
     * seeks there, while setVideoUri resets it to 0.
     */
    @Override
    public void setDefinition(int definition, int playPosition) {
        seekWhenPrepared = playPosition;
    }

    /**
     * A new size switches to stretch mode and asks for layout; the same size twice does nothing,
     * and only setStretch(false) turns stretch off again.
     */
    @Override
    public void setDimension(int w, int h) {
        if ((w == dimensionWidth) && (h == dimensionHeight)) {
            YLog.d("AdDnaVideoImpl", "same size!"+logSuffix);
            return;
        }
        stretch = true;
        dimensionWidth = w;
        dimensionHeight = h;
        if (getSurfaceView() != null) {
            getSurfaceView().requestLayout();
        }
    }

    /**
     * These IBaseAdVideo members return fixed values or do nothing in this class.
     */
    @Override
    public boolean isAdPlaying() {
        return false;
    }

    @Override
    public int getAdRemainTime() {
        return -1;
    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    /**
     * Releases the player without a hold; the uri is kept.
     */
    @Override
    public void onActivityStop(Activity activity) {
        stopPlayback();
    }

    @Override
    public View getPlayerView() {
        return adVideo.getPlayerView();
    }

    @Override
    public IMediaPlayer getIMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void setOnDefinitionChangedListener(OnDefinitionChangedListener listener) {
        this.definitionChangedListener = listener;
    }

    @Override
    public void setOnVideoInfoListener(OnVideoInfoListener listener) {

    }

    @Override
    public void onAuthorityResult(boolean result, MTopInfoBase authorityMtopInfo) {
        if (!result) {
        } else {

            if (!(authorityMtopInfo instanceof MTopTaoTvInfo)) {
                return;
            }
        }

    }


    @Override
    public void setVideoListener(IVideoListener listener) {

    }

    @Override
    public boolean isCanSkipAd() {
        return false;
    }

    @Override
    public void performAdSkipClick() {

    }

    @Override
    public String getAdReqParams() {
        return null;
    }

    @Override
    public void setViewDirection(double angleX, double angleY) {

    }

    @Override
    public boolean isAngleReset() {
        return false;
    }

    /**
     * Adds the ad flag and hash code so log output names the instance.
     */
    @Override
    public String toString() {
        return super.toString() + logSuffix;
    }

    /**
     * Removes the listener before dropping the proxy so it no longer calls back into a discarded
     * network listener.
     */
    public void stopProxy() {
        if (tsProxy != null) {
            tsProxy.stopProxy();
            tsProxy.setNetWorkListener((YoukuHTTPD.NetWorkListener) null);
            tsProxy = null;
        }
    }

    /**
     * Reuses an existing proxy, swaps in a new network listener and calls startProxy on every use.
     */
    public void startTsProxy() {
        if (tsProxy != null) {
            tsProxy.setNetWorkListener((YoukuHTTPD.NetWorkListener) null);
        }

        if (tsProxy == null) {
            tsProxy = new TsProxyManager();
        }
        tsProxy.setNetWorkListener(new TsProxyManager.ProxyNetworkListener());
        tsProxy.startProxy();
    }

    public static class DnaVideo implements IPlaybackInfo {
        private static final String TAG = "DnaVideo";
        public static final String TAG_URI = "uri";
        public static final String TAG_BACKUP_URI = "backup_uri";
        public static final String TAG_V_NAME = "video-name";
        public static final String TAG_PLAY_TYPE = "play_type";
        public static final String TAG_SOURCE_TAG = "datasource_source_tag";
        public static final String TAG_VID = "video-id";
        public static final String TAG_VIDEO_QUALITY = "video-quality";
        public static final String TAG_VIDEO_LOW_QUALITY = "video-low-url";

        public static final String TAG_START_TIME = "datasource_start_time_ms";
        public static final String TAG_VIDEO_VR_EXT_INFO = "vrExtInfo";
        public static final String TAG_M3U8_TIMEOUT = "m3u8_timeout";
        public static final String TAG_CDN_TIMEOUT = "cdn_timeout";
        public static final String TAG_BUFFER_START_TIMEOUT = "datasource_bufferstart_timeout_ms";
        public static final String TAG_SYS_BUFFER_START_TIMEOUT = "datasource_sys_bufferstart_timeout_ms";
        public static final String TAG_TS_CONNECT_TIMEOUT_ARRAY = "ts_connect_timeout_array";
        public static final String TAG_TS_READ_TIMEOUT_ARRAY = "ts_read_timeout_array";
        public static final String TAG_TS_BUFFER_FORWARD_TIME = "ts_buffer_forward_time";
        public static final String TAG_PACKET_BUFFER_END_RANGE = "packet_buffer_end_range";
        public static final String TAG_TS_NETWORK_DETECT_TIMEOUT = "ts_network_detect_timeout";
        public static final String TAG_SYSTEM_PLAYER_TS_USE_TS_PROXY = "system_player_use_ts_proxy";

        private static final long serialVersionUID = 7276396421517386106L;
        @SerializedName(TAG_URI)
        private String mUri;
        @SerializedName(TAG_BACKUP_URI)
        private String mBackupUri;
        @SerializedName(TAG_PLAY_TYPE)
        private String mPlayType;
        @SerializedName(TAG_VID)
        private String mVid;
        @SerializedName(TAG_V_NAME)
        private String mName;
        @SerializedName(TAG_VIDEO_QUALITY)
        private String mVideoQuality;
        @SerializedName(TAG_VIDEO_LOW_QUALITY)
        private String mVideoLowQuality;
        @SerializedName(TAG_SOURCE_TAG)
        private String mSourceTag;
        @SerializedName(TAG_M3U8_TIMEOUT)
        private String mM3u8Timout;
        @SerializedName(TAG_CDN_TIMEOUT)
        private String mCdnTimeout;
        @SerializedName(TAG_START_TIME)
        private String mSeekTo;

        @SerializedName(TAG_VIDEO_VR_EXT_INFO)
        private String mVrExtInfo;
        @SerializedName(TAG_BUFFER_START_TIMEOUT)
        private String mBufferStartTimeout;
        @SerializedName(TAG_SYS_BUFFER_START_TIMEOUT)
        private String mSysBufferStartTimeout;
        @SerializedName(TAG_TS_CONNECT_TIMEOUT_ARRAY)
        private String mTsConnectTimeoutArray;
        @SerializedName(TAG_TS_READ_TIMEOUT_ARRAY)
        private String mTsReadTimeoutArray;
        @SerializedName(TAG_TS_BUFFER_FORWARD_TIME)
        private String mTsBufferForwardTime;
        @SerializedName(TAG_PACKET_BUFFER_END_RANGE)
        private String mPacketBufferEndRange;
        @SerializedName(TAG_TS_NETWORK_DETECT_TIMEOUT)
        private String mTsNetworkDetectTimeout;
        @SerializedName(TAG_SYSTEM_PLAYER_TS_USE_TS_PROXY)
        private boolean mSystemPlayerUseTsProxy;

        /**
         * Throws when the text is not a JSON object; an empty string leaves every field unset, so
         * getUri returns null and playVideo only logs.
         */
        public DnaVideo(String playlist) throws Exception {
            parseFromJson(playlist);
        }

        /**
         * Only keys that are present are assigned; numeric keys go through optInt, so a present
         * but non-numeric value becomes 0.
         */
        protected void parseFromJson(String jsonString) throws Exception {
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            JSONObject json = new JSONObject(jsonString);

            if (json.has(TAG_URI)) {
                mUri = json.optString(TAG_URI);
            }

            if (json.has(TAG_BACKUP_URI)) {
                mBackupUri = json.optString(TAG_BACKUP_URI);
            }

            if (json.has(TAG_PLAY_TYPE)) {
                // Both 2 and "2" become "2", which isPlayVod treats as not on demand.
                mPlayType = String.valueOf(json.optInt(TAG_PLAY_TYPE));
            }

            if (json.has(TAG_START_TIME)) {
                // Kept as text; getSeekToPos checks that it is a plain number.
                mSeekTo = json.optString(TAG_START_TIME);
            }

            if (json.has(TAG_VID)) {
                mVid = json.optString(TAG_VID);
            }

            if (json.has(TAG_V_NAME)) {
                mName = json.optString(TAG_V_NAME);
            }

            if (json.has(TAG_VIDEO_QUALITY)) {
                mVideoQuality = json.optString(TAG_VIDEO_QUALITY);
            }

            if (json.has(TAG_VIDEO_LOW_QUALITY)) {
                mVideoLowQuality = json.optString(TAG_VIDEO_LOW_QUALITY);
            }
            if (json.has(TAG_VIDEO_VR_EXT_INFO)) {
                mVrExtInfo = json.optString(TAG_VIDEO_VR_EXT_INFO);
            }
            if (json.has(TAG_SOURCE_TAG)) {
                mSourceTag = json.optString(TAG_SOURCE_TAG);
            }

            if (json.has(TAG_M3U8_TIMEOUT)) {
                // A present but non-numeric timeout becomes "0", which is not empty, so the
                // "10000" fallback does not apply.
                mM3u8Timout = String.valueOf(json.optInt(TAG_M3U8_TIMEOUT));
            }

            if (json.has(TAG_CDN_TIMEOUT)) {
                mCdnTimeout = String.valueOf(json.optInt(TAG_CDN_TIMEOUT));
            }

            if (json.has(TAG_BUFFER_START_TIMEOUT)) {
                // Values of 0 or less are stored as null so no header is sent for them; the same
                // rule holds for the next three timeouts.
                int timeout = json.optInt(TAG_BUFFER_START_TIMEOUT);
                if (timeout > 0) {
                    mBufferStartTimeout = String.valueOf(timeout);
                } else {
                    mBufferStartTimeout = null;
                }
            }

            if (json.has(TAG_SYS_BUFFER_START_TIMEOUT)) {
                int timeout2 = json.optInt(TAG_SYS_BUFFER_START_TIMEOUT);
                if (timeout2 > 0) {
                    mSysBufferStartTimeout = String.valueOf(timeout2);
                } else {
                    mSysBufferStartTimeout = null;
                }
            }

            // Stored as raw text and passed on unchanged as a header.
            if (json.has(TAG_TS_CONNECT_TIMEOUT_ARRAY)) {
                mTsConnectTimeoutArray = json.optString(TAG_TS_CONNECT_TIMEOUT_ARRAY);
            }

            if (json.has(TAG_TS_READ_TIMEOUT_ARRAY)) {
                mTsReadTimeoutArray = json.optString(TAG_TS_READ_TIMEOUT_ARRAY);
            }

            if (json.has(TAG_TS_BUFFER_FORWARD_TIME)) {
                int time = json.optInt(TAG_TS_BUFFER_FORWARD_TIME);
                if (time > 0) {
                    mTsBufferForwardTime = String.valueOf(time);
                } else {
                    mTsBufferForwardTime = null;
                }
            }

            if (json.has(TAG_TS_NETWORK_DETECT_TIMEOUT)) {
                int timeout3 = json.optInt(TAG_TS_NETWORK_DETECT_TIMEOUT);
                if (timeout3 > 0) {
                    mTsNetworkDetectTimeout = String.valueOf(timeout3);
                } else {
                    mTsNetworkDetectTimeout = null;
                }
            }

            if (json.has(TAG_PACKET_BUFFER_END_RANGE)) {
                mPacketBufferEndRange = json.optString(TAG_PACKET_BUFFER_END_RANGE);
            }

            if (json.has(TAG_SYSTEM_PLAYER_TS_USE_TS_PROXY)) {
                // The default true is used when the value is neither a boolean nor the text "true"
                // or "false", for example the number 0; when the key is missing the field stays
                // false.
                mSystemPlayerUseTsProxy = json.optBoolean(TAG_SYSTEM_PLAYER_TS_USE_TS_PROXY, true);
            }
        }

        /**
         * Parsed again on each call; null when the playlist had no uri or an empty one.
         */
        public Uri getUri() {
            if (TextUtils.isEmpty(mUri)) {
                return null;

            }

            Uri uri = Uri.parse(mUri);

            if (DEBUG) {
                YLog.d(TAG, "DnaVideo getUri() return " + uri);
            }
            return uri;
        }

        public String getPlayType() {
            return mPlayType;
        }

        /**
         * Only play types "2" and "3" count as not on demand; a missing type counts as on demand.
         */
        public boolean isPlayVod() {
            if ("2".equals(mPlayType) || "3".equals(mPlayType)) {
                return false;
            }
            return true;
        }

        public String getOriginUri() {
            return mUri;
        }

        public String getBackupUri() {
            return mBackupUri;
        }

        /**
         * Accepts digits only, so "-1" and "5.5" give 0; digits too large for an int throw inside
         * Integer.valueOf, which is caught, giving 0.
         */
        public int getSeekToPos() {
            int pos = 0;
            if (!TextUtils.isEmpty(mSeekTo) && TextUtils.isDigitsOnly(mSeekTo)) {
                try {
                    pos = Integer.valueOf(mSeekTo);
                } catch (Exception e) {
                    YLog.w(TAG, Log.getStackTraceString(e));
                }
            }

            return pos;
        }

        public String getVideoId() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getVideoId() return " + mVid);
            }
            return mVid;
        }

        public String getVideoName() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getVideoName() return " + mName);
            }
            return mName;
        }

        public String getVideoQuality() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getVideoQuality() return " + mVideoQuality);
            }
            return mVideoQuality;
        }

        public String getVideoLowQuality() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getVideoQuality() return " + mVideoLowQuality);
            }
            return mVideoLowQuality;
        }

        public String getSourceTag() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getVideoQuality() return " + mVideoLowQuality);
            }
            return mSourceTag;
        }

        /**
         * Falls back to "10000" when the playlist gave no value.
         */
        public String getM3u8Timeout() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getM3u8Timeout() return " + mM3u8Timout);
            }

            return (mM3u8Timout == null || mM3u8Timout.isEmpty()) ? "10000" : mM3u8Timout;
        }

        /**
         * Falls back to "10000" when the playlist gave no value; getDataSourceHeaders only logs
         * it.
         */
        public String getCdnTimeout() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getCdnTimeout() return " + mCdnTimeout);
            }

            return (mCdnTimeout == null || mCdnTimeout.isEmpty()) ? "10000" : mCdnTimeout;
        }

        /**
         * null when the playlist had no positive value, in which case no header is sent.
         */
        public String getBufferStartTimeout() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getBufferStartTimeout() return " + mBufferStartTimeout);
            }

            return mBufferStartTimeout;
        }

        public String getSysBufferStartTimeout() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getSysBufferStartTimeout() return " + mSysBufferStartTimeout);
            }

            return mSysBufferStartTimeout;
        }

        public String getTsConnectTimeoutArray() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getTsConnectTimeoutArray() return " + mTsConnectTimeoutArray);
            }

            return mTsConnectTimeoutArray;
        }

        public String getTsReadTimeoutArray() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getTsReadTimeoutArray() return " + mTsReadTimeoutArray);
            }

            return mTsReadTimeoutArray;
        }

        public String getTsNetworkDetectTimeout() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getTsNetworkDetectTimeout() return " + mTsNetworkDetectTimeout);
            }

            return mTsNetworkDetectTimeout;
        }

        public String getTsBufferForwardTime() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getTsBufferForwardTime() return " + mTsBufferForwardTime);
            }

            return mTsBufferForwardTime;
        }

        public String getPacketBufferEndRange() {
            if (DEBUG) {
                YLog.d(TAG, "DnaVideo getPacketBufferEndRange() return " + mPacketBufferEndRange);
            }

            return mPacketBufferEndRange;
        }

        /**
         * false unless the playlist set the flag; see parseFromJson for how non-boolean values are
         * read.
         */
        public boolean getSystemPlayerUseTsProxy() {
            if (DEBUG) {
                YLog.d(TAG, "AdoVideo getSystemPlayerUseTsProxy() return " + mSystemPlayerUseTsProxy);
            }

            return mSystemPlayerUseTsProxy;
        }

    }
}
