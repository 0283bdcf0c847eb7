package com.youku.player.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youku.player.PreloadCallback;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.logger.LG;
import com.youku.player.base.parser.SubtitleParser;
import com.youku.player.base.utils.FileUtil;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.LanguageBean;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.player.manager.datasource.DataSource;
import com.youku.player.manager.datasource.PlayAdInfoListener;
import com.youku.player.manager.datasource.PlayItem;
import com.youku.player.player.BasePlayer;
import com.youku.player.player.SystemPlayer;
import com.youku.player.player.YoukuPlayer;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.advert.AdvertManager;
import com.youku.player.statis.vv.Track;
import com.youku.player.widget.PauseAdvertView;
import com.youku.player.widget.VideoView;
import com.youku.player.widget.YoukuScreenView;
import com.youku.upsplayer.module.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The player controller (YoukuVideoPlayer's PlayerControl, a process-wide singleton). It takes the
 * play info the data source loads, plays its advert and then the video in a BasePlayer (the native
 * Youku player when the device configuration supports it, else the system player) and reports
 * everything through PlayEventManager: state changes (PE_MSG_STATE_CHANGED with getState()),
 * progress, buffering, adverts, head and tail skips, errors. It also records the load time: the
 * data source stamps loadStartTime when a load starts, onVideoOpened takes the time to the opened
 * video.
 */
public final class LoadTimeRecorder implements PlayerControl, DataSource.CallBack {
    private static final String TAG = "LoadTimeRecorder";
    /** How long before a mid-roll point it is announced. */
    private static final int MID_AD_TIPS_AHEAD = 5000;
    /** How long before the end the next video's play info is asked for. */
    private static final int PRELOAD_AHEAD = 30000;
    private static final int AD_NONE = -1;

    /** When the current load started (ms), stamped by the data source. */
    public static long loadStartTime = 0;

    private static LoadTimeRecorder instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private DataSource dataSource;
    private PlayEvent.AdViewListener adViewListener;
    private YoukuScreenView screenView;
    private BasePlayer player;
    private PlayInfo playInfo;
    private PlayInfo pendingPlayInfo;
    private VideoInfoUPS preloadNextInfo;
    private PreloadCallback preloadCallback;
    private boolean preloadAsked;
    private int state = PlayEvent.PE_STATE_STOPED;
    private int definition = PlayEvent.PE_QUALITY_UNDEFINED;
    private int decodeType = BasePlayer.TYPE_SYSTEM;
    private int position;
    private int bufferPercentage;
    private boolean firstBuffering;
    private boolean userPlaying;
    private boolean screenKeep = true;
    private boolean skipTail;
    private int advertSlot = AD_NONE;
    private long lastLoadTime;
    private SubtitleParser subtitleParser;
    private VideoPlayType videoPlayType = VideoPlayType.VIDEO_NORMAL;

    private LoadTimeRecorder() {
    }

    public static synchronized LoadTimeRecorder getInstance() {
        if (instance == null) {
            instance = new LoadTimeRecorder();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private PlayEventManager events() {
        return PlayEventManager.getInstance();
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            events().notifyMessage(PlayEvent.PE_MSG_STATE_CHANGED, newState);
        }
    }

    // ------------------------------------------------------------------ data source

    @Override
    public void setDataSource(DataSource dataSource) {
        if (this.dataSource != null && this.dataSource != dataSource) {
            this.dataSource.setPlayerCallback(null);
        }
        this.dataSource = dataSource;
        if (dataSource != null) {
            dataSource.setPlayerCallback(this);
        }
    }

    @Override
    public void onStart(PlayItem playItem, int playFlow) {
        LG.d(TAG, "onStart flow : " + playFlow);
        firstBuffering = true;
        setState(PlayEvent.PE_STATE_PREPARING);
    }

    /**
     * Play info of the loaded item: a refused one (error or no stream) is only kept, the data
     * source reports the failure; a good one plays at once while the user wants playing, else when
     * play() is called.
     */
    @Override
    public void onPlayInfo(PlayInfo info) {
        if (info == null || info.hasError() || !info.isSuccess()) {
            LG.e(TAG, "onPlayInfo : no playable info.");
            return;
        }
        playInfo = info;
        preloadAsked = false;
        videoPlayType = playTypeOf(info);
        events().notifyMessage(PlayEvent.PE_MSG_TRY_VIDEO, videoPlayType.ordinal());
        loadSubtitle(PlayerSettings.getSubtitleLangcode(context));
        if (userPlaying) {
            startPlayback();
        } else {
            pendingPlayInfo = info;
        }
    }

    @Override
    public void onPadAdvert() {
        LG.d(TAG, "onPadAdvert");
    }

    private static VideoPlayType playTypeOf(PlayInfo info) {
        if (info.videoInfoUPS == null || !VideoInfoUPS.isTryVideo(info.videoInfoUPS)) {
            return VideoPlayType.VIDEO_NORMAL;
        }
        return "cannot".equalsIgnoreCase(VideoInfoUPS.getTryType(info.videoInfoUPS))
                ? VideoPlayType.VIDEO_CANNOT_TRY : VideoPlayType.VIDEO_TRY;
    }

    public VideoPlayType getVideoPlayType() {
        return videoPlayType;
    }

    // ------------------------------------------------------------------ playback

    /**
     * Plays the pre-roll advert when the settings want adverts and the play info has one, else the
     * video.
     */
    private void startPlayback() {
        pendingPlayInfo = null;
        String adPath = null;
        if (PlayerSettings.getNeedPlayAdvert() && playInfo.videoInfoUPS != null && playInfo.videoInfoUPS.adInfo != null) {
            adPath = VideoInfoUPS.getAdvertPath(PlayerUACheckUtils.isSupportYoukuPlayer(context) ? "flv" : "m3u8", playInfo.videoInfoUPS);
        }
        if (!TextUtils.isEmpty(adPath)) {
            advertSlot = 0;
            openPlayer(adPath, playInfo.adStartPosition, BasePlayer.VIDEO_AD_PRE);
            events().notifyMessage(PlayEvent.PE_MSG_AD_START, advertSlot);
        } else {
            startVideo(playInfo.startPosition);
        }
    }

    /** Plays the video of the play info from the position (ms), skipping the head when wanted. */
    private void startVideo(int startPosition) {
        advertSlot = AD_NONE;
        definition = playInfo.getPlayDefinition(PlayerSettings.getPreferDefinition());
        playInfo.putExtra("quality", definition);
        skipTail = PlayerSettings.getNeedSkipTail(context);
        int start = startPosition;
        if (PlayerSettings.getNeedSkipHeader(context) && playInfo.headerTime > 0 && start < playInfo.headerTime * 1000) {
            start = playInfo.headerTime * 1000;
            events().notifyMessage(PlayEvent.PE_MSG_SKIP_HEADER, playInfo.headerTime);
        }
        MidPointsManager.getInstance().onPlayStart(start);
        openPlayer(playInfo.getUrl(definition), start, BasePlayer.VIDEO_NORMAL);
    }

    private BasePlayer createPlayer() {
        if (!ReleaseConfig.PLAYER_DECODE_TYPE_SYSTEM && PlayerUACheckUtils.isSupportYoukuPlayer(context)) {
            try {
                return new YoukuPlayer();
            } catch (Throwable e) {
                LG.e(TAG, "native player unavailable, using the system player : " + e);
            }
        }
        return new SystemPlayer();
    }

    private void openPlayer(String url, int start, int videoType) {
        releasePlayer();
        firstBuffering = true;
        position = start;
        bufferPercentage = 0;
        final BasePlayer p = createPlayer();
        player = p;
        decodeType = p.getType();
        if (AppContext.getInstance() != null) {
            AppContext.getInstance().playParams.playerCurrentDecodeType = decodeType;
        }
        p.setMode(BasePlayer.MODE_VIDEO);
        p.setPlayVideoType(videoType);
        p.setVideoIsVr(videoType == BasePlayer.VIDEO_NORMAL && playInfo.getBoolean("video_is_vr"));
        p.setVideoTotalLength(playInfo.duration / 1000);
        p.setOnScreenKeep(screenKeep);
        p.setAutoPlay(userPlaying);
        p.setOnVideoViewBuildListener(new BasePlayer.OnVideoViewBuildListener() {
            @Override
            public void onBuild(VideoView videoView) {
                if (adViewListener != null) {
                    adViewListener.onBuild(videoView);
                }
            }
        });
        p.setOnVideoRangeListener(new BasePlayer.OnVideoRangeListener() {
            @Override
            public void onRange(BasePlayer basePlayer, VideoView videoView, int width, int height) {
                if (adViewListener != null) {
                    adViewListener.onScreenRange(basePlayer, videoView, width, height);
                }
            }
        });
        p.setOnStateChangedListener(new BasePlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(BasePlayer basePlayer, int playerState) {
                if (basePlayer == player) {
                    onPlayerState(playerState);
                }
            }
        });
        p.setOnPreparedListener(new BasePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(BasePlayer basePlayer) {
                firstBuffering = false;
            }
        });
        p.setOnCompletionListener(new BasePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(BasePlayer basePlayer) {
                if (basePlayer == player) {
                    onPlayerComplete();
                }
            }
        });
        p.setOnErrorListener(new BasePlayer.OnErrorListener() {
            @Override
            public boolean onError(BasePlayer basePlayer, int what, int arg1, int arg2) {
                if (basePlayer == player) {
                    onPlayerError(what, arg1, arg2);
                }
                return true;
            }
        });
        p.setOnBufferedListener(new BasePlayer.OnBufferedListener() {
            @Override
            public void onBuffered(BasePlayer basePlayer, int type, int percent, boolean updateUi) {
                onPlayerBuffered(type, percent, updateUi);
            }

            @Override
            public void onBufferingSize(BasePlayer basePlayer, int bufferingSize) {
                events().notifyBufferingSize(bufferingSize);
            }
        });
        p.setOnUpdataPositionListener(new BasePlayer.OnUpdataPositionListener() {
            @Override
            public void onUpdataPosition(int pos) {
                onPlayerPosition(pos);
            }
        });
        p.setOnSeekCompleteListener(new BasePlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(BasePlayer mp) {
                events().notifyMessage(PlayEvent.PE_MSG_SEEK_COMPLETED, 0);
            }
        });
        p.setOnDecodeTypeChangeListener(new BasePlayer.OnDecodeTypeChangeListener() {
            @Override
            public void onDecodeTypeChange(int type) {
                decodeType = type;
                if (AppContext.getInstance() != null) {
                    AppContext.getInstance().playParams.playerCurrentDecodeType = type;
                }
                events().notifyDecodeChanged(type == BasePlayer.TYPE_SYSTEM, type, 1);
            }
        });
        try {
            p.play(url, start, videoType, true, decodeType, null);
        } catch (Exception e) {
            LG.e(TAG, "play " + url + " failed : " + e);
            onPlayerError(2097160, -1, 0);
        }
    }

    private void releasePlayer() {
        BasePlayer p = player;
        player = null;
        if (p != null) {
            try {
                p.stop();
                p.release();
            } catch (Exception e) {
                LG.e(TAG, "release player : " + e);
            }
        }
    }

    private void onPlayerState(int playerState) {
        switch (playerState) {
            case BasePlayer.STATE_PREPARING:
                setState(PlayEvent.PE_STATE_PREPARING);
                break;
            case BasePlayer.STATE_PREPARED:
                setState(PlayEvent.PE_STATE_PREPARED);
                break;
            case BasePlayer.STATE_PLAYING:
                setState(PlayEvent.PE_STATE_PLAYING);
                break;
            case BasePlayer.STATE_PAUSED:
                setState(PlayEvent.PE_STATE_PAUSED);
                break;
            default:
                break;
        }
    }

    /**
     * The end of the advert starts the video; the end of the video plays the preloaded next video,
     * the next item of the list (when auto next is on) or ends the play.
     */
    private void onPlayerComplete() {
        if (advertSlot != AD_NONE) {
            events().notifyMessage(PlayEvent.PE_MSG_AD_COMPLETE, advertSlot);
            startVideo(playInfo.startPosition);
            return;
        }
        events().notifyMessage(PlayEvent.PE_MSG_COMPLETE, 0);
        releasePlayer();
        setState(PlayEvent.PE_STATE_STOPED);
        if (preloadNextInfo != null) {
            PlayInfo next = PlayInfo.fromVideoInfoUPS(preloadNextInfo);
            preloadNextInfo = null;
            if (next != null && next.isSuccess()) {
                onPlayInfo(next);
                return;
            }
        }
        if (PlayerSettings.getNeedAutoNext(context) && dataSource != null && dataSource.isNextExist()) {
            next(true);
        } else {
            events().notifyMessage(PlayEvent.PE_MSG_OVER, 0);
        }
    }

    /** Player error codes (what) to the error types of PlayEvent. */
    static int errorTypeOf(int what) {
        switch (what) {
            case 2097152:
                return PlayEvent.ERROR_TYPE_FILESYSTEM;
            case 2097154:
                return PlayEvent.ERROR_TYPE_NETWORK;
            case 2097155:
                return PlayEvent.ERROR_TYPE_DECODE;
            case 2097156:
                return PlayEvent.ERROR_TYPE_SYS_PREPARED_TIMEOUT;
            case 2097158:
                return PlayEvent.ERROR_TYPE_SYS_PLAYER_ERROR;
            case 2097159:
                return PlayEvent.ERROR_TYPE_SYS_BUFFER_TIMEOUT;
            case 2097160:
                return PlayEvent.ERROR_TYPE_SYS_IO;
            default:
                return PlayEvent.ERROR_TYPE_UNKNOWN;
        }
    }

    private void onPlayerError(int what, int arg1, int arg2) {
        LG.e(TAG, "player error " + what + " " + arg1 + " " + arg2);
        if (advertSlot != AD_NONE) {
            // A broken advert is skipped: the video plays instead.
            events().notifyMessage(PlayEvent.PE_MSG_AD_ERROR, advertSlot);
            startVideo(playInfo.startPosition);
            return;
        }
        releasePlayer();
        setState(PlayEvent.PE_STATE_STOPED);
        events().notifyError(errorTypeOf(what), arg1, arg2);
    }

    private void onPlayerBuffered(int type, int percent, boolean updateUi) {
        bufferPercentage = percent;
        if (type == BasePlayer.OnBufferedListener.TYPE_BUFFER_START) {
            PlayerEventCenter.onBufferingStart();
            Track.onPlayLoadingStart(position);
        } else if (type == BasePlayer.OnBufferedListener.TYPE_BUFFER_END) {
            firstBuffering = false;
            Track.onPlayLoadingEnd();
        }
        events().notifyBuffering(percent, updateUi, PlayerEventCenter.getBufferCount());
    }

    private void onPlayerPosition(int pos) {
        position = pos;
        events().notifyMessage(PlayEvent.PE_MSG_UPDATE_PROGRESS, pos);
        if (advertSlot != AD_NONE) {
            AdvertManager.getInstance().sendExposedPointAdvert(pos / 1000);
            int left = Math.max(0, getDuration() - pos) / 1000;
            events().notifyMessage(PlayEvent.PE_MSG_AD_COUNT_DOWN, left);
            return;
        }
        if (screenView != null && subtitleParser != null && subtitleParser.subtitleContentIsEnable()
                && SubtitleParser.subtitleFuncIsEnable()) {
            screenView.updateSubtitle(subtitleParser.getSubtitleString(pos));
        }
        if (PlayerSettings.getNeedPlayMidAdvert() && MidPointsManager.getInstance().takeTip(pos, MID_AD_TIPS_AHEAD) != null) {
            events().notifyMessage(PlayEvent.PE_MSG_MID_AD_TIPS, pos);
        }
        int duration = getDuration();
        if (!preloadAsked && preloadCallback != null && duration > 0 && duration - pos <= PRELOAD_AHEAD) {
            preloadAsked = true;
            preloadCallback.onPreload(playInfo.videoInfoUPS);
        }
        if (skipTail && playInfo != null && playInfo.tailTime > 0 && pos >= playInfo.tailTime * 1000) {
            events().notifyMessage(PlayEvent.PE_MSG_SKIP_TAIL, playInfo.tailTime);
            onPlayerComplete();
        }
    }

    /**
     * Called when the video opened: the time from the load start to now is the load time.
     */
    public void onVideoOpened() {
        if (loadStartTime > 0) {
            lastLoadTime = System.currentTimeMillis() - loadStartTime;
            loadStartTime = 0;
            LG.saveRecord("player_load_time", String.valueOf(lastLoadTime));
            LG.d(TAG, "test_load_time: video_load_time : " + lastLoadTime);
        }
    }

    /** Whether the opened video has not finished its first buffering yet. */
    public boolean isFirstBuffering() {
        return firstBuffering;
    }

    // ------------------------------------------------------------------ commands

    @Override
    public void play() {
        userPlaying = true;
        if (player != null && player.getPlayState() == BasePlayer.STATE_PAUSED) {
            player.start();
            if (screenView != null) {
                screenView.onPlay(null);
            }
        } else if (player == null && pendingPlayInfo != null) {
            startPlayback();
        } else if (player == null && dataSource != null) {
            dataSource.request(DataSource.REQUEST_TYPE_CURRENT, null);
        }
    }

    @Override
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (advertSlot == AD_NONE && PlayerSettings.getNeedPlayPauseAdvert() && dataSource != null) {
                dataSource.getPlayAdImage(new PlayAdInfoListener() {
                    @Override
                    public void onComplete(AdInfo adInfo) {
                        showPauseAdvert(adInfo);
                    }
                });
            }
        }
    }

    /**
     * Shows a pause advert: its picture is fetched on a worker thread and handed to the screen.
     */
    public void showPauseAdvert(final AdInfo adInfo) {
        if (adInfo == null || adInfo.VAL == null || adInfo.VAL.isEmpty() || TextUtils.isEmpty(adInfo.VAL.get(0).RS)) {
            return;
        }
        final String imageUrl = adInfo.VAL.get(0).RS;
        ThreadTools.getInstance().startNormalThread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetchBitmap(imageUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adViewListener != null && bitmap != null && state == PlayEvent.PE_STATE_PAUSED) {
                            adViewListener.onPause(adInfo, bitmap, new PauseAdvertView.PauseAdvertListener() {
                                @Override
                                public void onVisibilityChanged(boolean isShow) {
                                    events().notifyMessage(isShow ? PlayEvent.PE_MSG_PAUSE_AD_SHOW
                                            : PlayEvent.PE_MSG_PAUSE_AD_DISMISS, 0);
                                }
                            });
                        }
                    }
                });
            }
        }, "pauseAdvert");
    }

    private static Bitmap fetchBitmap(String url) {
        byte[] data = fetch(url);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static byte[] fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            LG.e(TAG, "fetch " + url + " : " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void stop(boolean notifyOver, boolean forNewSource) {
        releasePlayer();
        advertSlot = AD_NONE;
        pendingPlayInfo = null;
        if (forNewSource) {
            playInfo = null;
            preloadNextInfo = null;
        } else if (playInfo != null) {
            playInfo.startPosition = position;
        }
        setState(PlayEvent.PE_STATE_STOPED);
        if (notifyOver) {
            events().notifyMessage(PlayEvent.PE_MSG_OVER, 0);
        }
    }

    /**
     * Loads another item of the list (type, and index for REQUEST_TYPE_INDEX), announcing the
     * switch with the message first.
     */
    private void request(int type, int index, int message, int messageArg) {
        if (dataSource == null) {
            return;
        }
        events().notifyMessage(message, messageArg);
        releasePlayer();
        playInfo = null;
        pendingPlayInfo = null;
        setState(PlayEvent.PE_STATE_STOPED);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_auto", true);
        bundle.putInt("index", index);
        dataSource.request(type, bundle);
    }

    /**
     * Plays the next item; isAuto (the list moved on by itself) travels as the message argument.
     */
    @Override
    public void next(boolean isAuto) {
        request(DataSource.REQUEST_TYPE_NEXT, -1, PlayEvent.PE_MSG_NEXT, isAuto ? 1 : 0);
    }

    @Override
    public void previous() {
        request(DataSource.REQUEST_TYPE_PREV, -1, PlayEvent.PE_MSG_PREV, 0);
    }

    @Override
    public void playIndex(int index) {
        userPlaying = true;
        request(DataSource.REQUEST_TYPE_INDEX, index, PlayEvent.PE_MSG_INDEX, index);
    }

    @Override
    public boolean seekTo(int msec) {
        if (!canSeekForward() || msec < 0) {
            return false;
        }
        Track.setSeekPosition(msec);
        Track.setSeekCount();
        player.seekTo(msec);
        position = msec;
        return true;
    }

    @Override
    public boolean fastForward(int sec) {
        int duration = getDuration();
        int target = getCurrentPosition() + sec * 1000;
        return seekTo(duration > 0 ? Math.min(target, duration) : target);
    }

    @Override
    public boolean fastBackward(int sec) {
        return seekTo(Math.max(0, getCurrentPosition() - sec * 1000));
    }

    @Override
    public int adjustVolume(boolean up) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return 0;
        }
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean canPause() {
        return player != null && player.isPlaying() && !isAdvertInPlayback();
    }

    @Override
    public boolean canSeekForward() {
        return player != null && !isLive() && !isAdvertInPlayback()
                && (player.isPlaying() || player.isPaused() || player.isPrepared());
    }

    @Override
    public boolean canSeekBackward() {
        return canSeekForward();
    }

    // ------------------------------------------------------------------ state

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getCurrentPosition() {
        if (player != null && (player.isPlaying() || player.isPaused())) {
            position = player.getCurrentPosition();
        }
        return position;
    }

    @Override
    public int getDuration() {
        if (player != null && !player.isStopped() && !player.isPreparing()) {
            return player.getDuration();
        }
        return playInfo != null && advertSlot == AD_NONE ? playInfo.duration : 0;
    }

    @Override
    public int getVideoDuration() {
        return playInfo != null ? playInfo.duration : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public int getDefinition() {
        return definition;
    }

    @Override
    public List<Integer> getSupportDefinitions() {
        return playInfo != null ? playInfo.getSupportDefinitions() : new ArrayList<Integer>();
    }

    @Override
    public int getDecodeType() {
        return decodeType;
    }

    @Override
    public boolean isAdvertInPlayback() {
        return advertSlot != AD_NONE;
    }

    @Override
    public boolean isPreAdvertInPlayback() {
        return advertSlot == 0;
    }

    @Override
    public PlayInfo getPlayInfo() {
        return playInfo;
    }

    public boolean isLive() {
        return playInfo != null && playInfo.isLive;
    }

    public boolean isLiveVideo() {
        return isLive();
    }

    /** Whether the played stream is live (played through the live P2P path). */
    public boolean isEnabled() {
        return isLive();
    }

    // ------------------------------------------------------------------ switches

    /**
     * Plays another definition of the video from the current position; false when there is none
     * of that definition or it is the one playing.
     */
    @Override
    public boolean changeDefinition(int newDefinition) {
        if (playInfo == null || advertSlot != AD_NONE || playInfo.isEmpty()
                || playInfo.getPlayDefinition(newDefinition) != newDefinition || newDefinition == definition) {
            return false;
        }
        PlayerSettings.setPreferDefinition(newDefinition);
        final int at = getCurrentPosition();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playInfo != null) {
                    events().notifyMessage(PlayEvent.PE_MSG_QUALITY_INFO, PlayEvent.PE_RET_QUALITY_INFO_SUCCESS);
                    startVideo(at);
                }
            }
        });
        return true;
    }

    /**
     * Loads the video in the other language (its own video id) again; false when the language has
     * no video or is the one playing.
     */
    @Override
    public boolean changeLanguage(LanguageBean language) {
        if (language == null || TextUtils.isEmpty(language.videoid) || dataSource == null) {
            return false;
        }
        PlayItem item = dataSource.getCurrentItem();
        if (item == null || language.videoid.equalsIgnoreCase(item.getVid())) {
            return false;
        }
        item.setStartPosition(getCurrentPosition());
        item.setVid(language.videoid);
        dataSource.setLanguage(language);
        releasePlayer();
        Bundle bundle = new Bundle();
        bundle.putBoolean("changeLanguage", true);
        dataSource.request(DataSource.REQUEST_TYPE_CURRENT, bundle);
        return true;
    }

    @Override
    public ArrayList<Attachment> getSubtitleLangs() {
        return playInfo != null ? playInfo.subtitles : new ArrayList<Attachment>();
    }

    @Override
    public void setSubtitleLang(String langcode) {
        PlayerSettings.setSubtitleLangcode(context, langcode);
        loadSubtitle(langcode);
    }

    /**
     * Fetches the subtitle of the language (once per video, into its cache folder) and parses it;
     * without one the subtitle view is hidden.
     */
    private void loadSubtitle(String langcode) {
        subtitleParser = null;
        if (screenView != null) {
            screenView.setUpdateSubtitleViewGone();
        }
        if (playInfo == null || TextUtils.isEmpty(langcode)) {
            return;
        }
        Attachment chosen = null;
        for (Attachment attachment : playInfo.subtitles) {
            if (langcode.equalsIgnoreCase(attachment.langcode)) {
                chosen = attachment;
            }
        }
        if (chosen == null) {
            return;
        }
        final String vid = playInfo.getString("vid");
        final String url = chosen.url;
        final String fileName = "subtitle_" + langcode;
        final PlayInfo forInfo = playInfo;
        ThreadTools.getInstance().startNormalThread(new Runnable() {
            @Override
            public void run() {
                File file = FileUtil.getCacheFile(vid, fileName);
                if (!file.isFile()) {
                    byte[] data = fetch(url);
                    if (data == null || !FileUtil.makesureCreateFile(file, true)) {
                        return;
                    }
                    try {
                        FileUtil.writeFile(file, new String(data, "UTF-8"), false);
                    } catch (java.io.UnsupportedEncodingException e) {
                        return;
                    }
                }
                final SubtitleParser parser = new SubtitleParser();
                parser.initSubtitleFile(vid, fileName);
                parser.setInit(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playInfo == forInfo) {
                            subtitleParser = parser;
                        }
                    }
                });
            }
        }, "loadSubtitle");
    }

    // ------------------------------------------------------------------ app settings

    public void setUserPlaying(boolean playing) {
        userPlaying = playing;
    }

    @Override
    public void setScreenView(YoukuScreenView view) {
        screenView = view;
        adViewListener = view;
    }

    @Override
    public void setAdViewListener(PlayEvent.AdViewListener listener) {
        adViewListener = listener;
    }

    public void setScreenKeep(boolean keep) {
        screenKeep = keep;
        if (player != null) {
            player.setOnScreenKeep(keep);
        }
    }

    public void updateSkipTail() {
        skipTail = PlayerSettings.getNeedSkipTail(context);
    }

    public void setPreloadCallback(PreloadCallback callback) {
        preloadCallback = callback;
    }

    /** The play info of the next video, played when the current one ends. */
    public void setPreloadNextInfo(VideoInfoUPS videoInfo) {
        preloadNextInfo = videoInfo;
    }

    public boolean canCloseTrueViewAdvert() {
        return isPreAdvertInPlayback() && AdvertManager.getInstance().isTrueViewAdvert()
                && AdvertManager.getInstance().canCloseTrueViewAdvert(getCurrentPosition());
    }

    /** Skips a true-view pre-roll advert that may be closed; the video plays at once. */
    public boolean closeTrueViewAdvert() {
        if (!canCloseTrueViewAdvert()) {
            return false;
        }
        AdvertManager.getInstance().sendExposeSkipAdvert();
        AdvertManager.getInstance().clearTrueViewAdvert();
        events().notifyMessage(PlayEvent.PE_MSG_CLOSE_PRE_SKIP_AD, advertSlot);
        events().notifyMessage(PlayEvent.PE_MSG_AD_COMPLETE, advertSlot);
        startVideo(playInfo.startPosition);
        return true;
    }

    public boolean isVrReseted() {
        return player != null && player.isVrReseted();
    }

    public void driftVrVideoOrientation(int orientation, float value) {
        if (player != null) {
            player.driftVrVideoOrientation(orientation, value);
        }
    }

    public void resetVrVideoPosition() {
        if (player != null) {
            player.resetVrVideoPositioin();
        }
    }

    public void setVrVideoDrift(float drift) {
        if (player != null) {
            player.setVrVideoDrift(drift);
        }
    }

    /** Stops everything and forgets the played item. */
    public void release() {
        stop(false, true);
        subtitleParser = null;
        preloadCallback = null;
        userPlaying = false;
    }
}
