package com.youku.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.URLContainer;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.NetworkUtil;
import com.youku.player.base.utils.P2PAcceleraterUtils;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.common.CrashReporter;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.LanguageBean;
import com.youku.player.entity.PauseAdvertShowParams;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.player.manager.AdvertShow;
import com.youku.player.manager.AdvertType;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.LoadTimeRecorder;
import com.youku.player.manager.MidPointsManager;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.PlayEvent;
import com.youku.player.manager.PlayEventManager;
import com.youku.player.manager.PlayInfo;
import com.youku.player.manager.PlayerControl;
import com.youku.player.manager.PlayerEventCenter;
import com.youku.player.manager.Subtitle;
import com.youku.player.manager.VideoPlayType;
import com.youku.player.manager.datasource.DataSource;
import com.youku.player.manager.datasource.DataSource.LoadingStateListener;
import com.youku.player.manager.datasource.DataSource.LoadingStateListener.BizzType;
import com.youku.player.manager.datasource.PlayItemListener;
import com.youku.player.manager.datasource.PlayItemUtil;
import com.youku.player.manager.datasource.PlayListType;
import com.youku.player.manager.datasource.PlayerDataSource;
import com.youku.player.manager.datasource.PlaylistListener;
import com.youku.player.player.BasePlayer;
import com.youku.player.player.SystemPlayer;
import com.youku.player.setting.PlayerCCode;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.advert.AdvertManager;
import com.youku.player.statis.advert.CookieCallback;
import com.youku.player.statis.data.PlayHeartStatis;
import com.youku.player.statis.data.TrackYoukuStatis;
import com.youku.player.statis.vv.Track;
import com.youku.player.statis.vv.Track4AD;
import com.youku.player.utils.PackageUtils;
import com.youku.player.utils.ProcessUtils;
import com.youku.player.utils.SystemInfo;
import com.youku.player.utils.YunosUUID;
import com.youku.player.widget.AdvertDetailVipSwitch;
import com.youku.player.widget.PauseAdvertView;
import com.youku.player.widget.VideoView;
import com.youku.player.widget.YoukuScreenView;
import com.youku.service.acc.AcceleraterLauncher;
import com.youku.upsplayer.module.Attachment;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance keeps its own listeners, VV flags and screen view, but every instance drives the
 * same LoadTimeRecorder singleton and writes the same static settings. Two live players therefore
 * share one control and one set of global flags, and the last one constructed supplies Track's
 * extra parameters.
 */
public class YoukuVideoPlayer {
    /**
     * Null after release() when a data source existed. Getters then fall back to defaults such as
     * 0, false or null instead of throwing, and commands such as play or seekTo do nothing.
     */
    protected PlayerControl mPlayerControl;
    /**
     * Stays null until ensureDatasource first runs. Language, playlist and VideoStateListener
     * callbacks that need the current item are skipped while it is null. release() releases it and
     * clears it again.
     */
    protected DataSource mDataSource;
    /**
     * Read only through getWeakContext, which substitutes the AppContext context after the
     * reference is cleared.
     */
    private WeakReference<Context> mWeakContext;
    private static final String TAG = "YoukuVideoPlayer";

    public YoukuVideoPlayer(Context context) {
        // Only the application context is held, and only weakly, so an Activity passed in is not
        // retained.
        mWeakContext = new WeakReference<Context>(context.getApplicationContext());
        // All wiring happens here, once per instance. Each new instance adds another handler to
        // the process-wide PlayEventManager, so two live instances both receive every core event.
        init();
    }

    /**
     * The player's static sub-systems are wired here in a fixed order: the control singleton is
     * initialised before the event listener is registered. Events arriving from PlayEventManager
     * therefore always find mPlayerControl set.
     */
    private void init() {
        // The GUID comes from AppContext's play params, the same field that updateGUID replaces.
        LG.dd(TAG, true, "player_sdk_info" + "|" + "2.2.0.150" + "|" + SystemInfo.getDeviceModel() + "|" + AppContext.getInstance().playParams.GUID);
        // Records saved with LG.saveRecord are gathered into load-failure reports, exposed by
        // getPlayerAction("exception_info") and wiped by release() through LG.clearRecord.
        LG.saveRecord(LG.PLAYER_SDK_VERSION, "2.2.0.150" + "|" + SystemInfo.getDeviceModel());
        // mPlayerControl is always the LoadTimeRecorder singleton. Several methods cast it back to
        // LoadTimeRecorder, and that cast depends on this assignment.
        mPlayerControl = LoadTimeRecorder.getInstance();
        // The control is initialised with the application context from the weak reference, or with
        // the global fallback.
        mPlayerControl.init(getWeakContext());
        // The handler keeps a strong reference back to this player, so the manager's listener list
        // keeps the player reachable while the handler is registered.
        mOnEventListener = new PlayEventHandler(this);
        // The handler is registered with a process-wide manager and keeps a strong reference to
        // this player until release() removes it.
        PlayEventManager.getInstance().addListener(mOnEventListener);
        // Installs this player as Track's source of per-video fields. Because the setter is
        // static, a later instance replaces this one's provider.
        initStatisticsParameter();
        // This static flag is reset on init, stop, release and definition change. Every player
        // instance shares it.
        PlayerUACheckUtils.isSupportYoukuPlayerInit = false;
        // The accelerator is started here for each player, in addition to the start done once in
        // the static initialization overloads.
        AcceleraterLauncher.startAcc(getWeakContext());
    }

    private Context getWeakContext() {
        // Once the weak reference is cleared, the global AppContext context is used instead, so
        // callers never receive null from here.
        Context weakContext = mWeakContext.get();
        return weakContext == null ? AppContext.getContext() : weakContext;
    }

    /**
     * @param isVr true-系统播放器播放
     */
    public void setIsVrVideo(boolean isVr) {
        if(isVr){
            // This is a process-wide static setting, so it affects every player instance, not only
            // this one.
            ReleaseConfig.PLAYER_VR_DECODE_TYPE_SYSTEM = true;
        }else{
            ReleaseConfig.PLAYER_VR_DECODE_TYPE_SYSTEM = false;
        }
    }

    private PlayerMonitor mPlayerMonitor;

    public void setPlayerMonitor(PlayerMonitor onEventListener) {
        // The monitor receives state, progress, ad, error, load and definition/language results.
        // While it is null those events are dropped without any error.
        this.mPlayerMonitor = onEventListener;
    }

    private PlayItemListener mPlayItemListener;

    public void setPlayerItemListener(PlayItemListener onEventListener) {
        // Notified after the monitor on each play-item change, from PlayItemListenerImpl.
        this.mPlayItemListener = onEventListener;
    }

    private VideoStateListener mVideoStateListener = null;

    public void setVideoStateListener(VideoStateListener onEventListener) {
        // Receives item-level callbacks (play, pause, stop, over, list over, error) that carry the
        // data source's current item. The callbacks are sent only while a data source exists.
        this.mVideoStateListener = onEventListener;
    }

    private ExtraParamsListener mExtraParamsListener;

    public void setExtraParamsListener(ExtraParamsListener listener) {
        // Read by TrackExtraParamsImpl for getFrom, getFromNo and getExtraParams. release() nulls
        // it.
        this.mExtraParamsListener = listener;
    }

    private String vvFrom = "";
    /**
     * Counts the VV-begins this instance actually sent. getFromNo reports it when the
     * ExtraParamsListener gives no positive number.
     */
    private int vvFromNo = 0;


    public void setPlayListTyep(PlayListType playlistType) {
        // Has an effect only when set before the first setDataSource or appendDataSource, because
        // the type is copied into the data source only when the source is created.
        this.mPlayListType = playlistType;
    }

    public void setSurfaceHolderCallback(SurfaceHolder.Callback surfacHolderCallback) {
        // The callback is a static on BasePlayer. Setting it replaces the callback for all player
        // instances, and release() clears it globally.
        if (BasePlayer.surfaceHolderCallback != null) {
            BasePlayer.surfaceHolderCallback = null;
        }
        BasePlayer.surfaceHolderCallback = surfacHolderCallback;
    }

    /**
     * 预加载回调
     */
    public void setPreloadCallback(PreloadCallback preloadCallback) {
        // Goes straight to the singleton rather than through mPlayerControl, so the callback is
        // still stored after release() has nulled the field.
        LoadTimeRecorder.getInstance().setPreloadCallback(preloadCallback);
    }

    /**
     * 设置IgnoreDestroy
     */
    public void setIgnoreDestroy(boolean ignoreDestroy) {
        try {
            // The surface view is cast to VideoView. Any other SurfaceView type throws
            // ClassCastException, which is logged below and leaves the flag unchanged.
            if (mScreenView != null) {
                LG.d(TAG, "setIgnoreDestroy ignore : " + ignoreDestroy);
                ((VideoView) mScreenView.getSurfaceView()).setIgnoreDestroy(ignoreDestroy);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LG.e(TAG, "setIgnoreDestroy Exception : " + e.getMessage());
        }
    }

    public boolean getIgnoreDestroy() {
        try {
            if (mScreenView != null) {
                // Without a screen view, or when the cast fails, false is returned.
                return ((VideoView) mScreenView.getSurfaceView()).getIgnoreDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LG.e(TAG, "getIgnoreDestroy Exception : " + e.getMessage());
        }

        return false;
    }

    /**
     * True from a sent VV-begin until realSendVVEndData runs. It keeps a second begin from being
     * counted for the same view, and an end from being sent without a begin.
     */
    private boolean mIsSendVV = false;
    /**
     * Package-private so PlayEventHandler can read it. changeDefinition sets it only when the
     * control accepts the switch, and the prepared state clears it after the VV-begin step. While
     * it is set, the preparing state does not restart Track and no VV-begin or back-fill is sent.
     */
    boolean isVideoQualityChangedByUser = false;
    /**
     * Set by an accepted changeLanguage and cleared in the prepared state after the monitor gets
     * onLanguageChanged(1). While set, it has the same VV and Track effects as the quality flag.
     */
    boolean isVideoLanguageChangedByUser = false;
    /**
     * Selects TrackYoukuStatis.playStart for the first non-ad playing state and playContinue for
     * every later one.
     */
    private boolean isFirstPlayVideo = true;
    /**
     * Starts true, so the first preparing state can restart Track. It is false between an ad start
     * and the matching ad complete event, which keeps a preparing state during an ad from
     * resetting Track.
     */
    private boolean isAdPlayComplete = true;
    /**
     * Holds seconds left in the current ad, taken from the last countdown event. 0 means nothing
     * is left to redraw.
     */
    private int adPlayCountDownTime = 0;
    /**
     * Null until setPlayListTyep is called. A null type is still passed to the data source when
     * the source is created.
     */
    private PlayListType mPlayListType = null;

    /**
     * Translates core player event codes into monitor and listener callbacks. In the ad start and
     * end events, arg2 selects the ad slot: 0 pre-roll, 1 mid-roll, 2 post-roll. Any other value
     * notifies nothing.
     */
    static class PlayEventHandler implements PlayEvent.PlayerStateListener {
        /**
         * Assigned once in the constructor and never cleared. Events stop reaching this player
         * only when release() removes the handler from PlayEventManager.
         */
        private YoukuVideoPlayer player;

        public PlayEventHandler(YoukuVideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onMessage(int event, int arg2) {

            LG.d(TAG, "onNotify type : " + event + " HexType : " + Integer.toHexString(event) + " ,extra : " + arg2);

            if (player != null) {
                switch (event) {
                    // Moving to the next, previous or an indexed item closes the current view
                    // first, so each item gets its own begin/end pair.
                    case PlayEvent.PE_MSG_NEXT:
                        player.sendVVEndOnPlayIndexStop();
                        break;
                    case PlayEvent.PE_MSG_PREV:
                        player.sendVVEndOnPlayIndexStop();
                        break;
                    case PlayEvent.PE_MSG_INDEX:
                        player.sendVVEndOnPlayIndexStop();
                        break;
                    // The monitor gets the item converted by PlayItemUtil.valueOf, while
                    // VideoStateListener gets the raw current item. Each is notified only when
                    // both it and the data source exist.
                    case PlayEvent.PE_MSG_OVER:
                        if (player.mPlayerMonitor != null && player.mDataSource != null) {
                            player.mPlayerMonitor.onPlayOver(PlayItemUtil.valueOf(player.mDataSource.getCurrentItem()));
                        }
                        if (player.mVideoStateListener != null && player.mDataSource != null) {
                            player.mVideoStateListener.onOver(player.mDataSource.getCurrentItem());
                        }
                        break;
                    // Completion sets the static Track.isCompleted before the VV-end is sent. The
                    // monitor gets onComplete and VideoStateListener gets onListPlayOver, unlike
                    // PE_MSG_OVER, which maps to onPlayOver and onOver.
                    case PlayEvent.PE_MSG_COMPLETE:
                        Track.isCompleted = true;
                        player.sendVVEndOnComplete();
                        if (player.mPlayerMonitor != null) {
                            player.mPlayerMonitor.onComplete();
                        }
                        if (player.mVideoStateListener != null && player.mDataSource != null) {
                            player.mVideoStateListener.onListPlayOver(player.mDataSource.getCurrentItem());
                        }
                        break;
                    case PlayEvent.PE_MSG_SEEK_COMPLETED:
                        if (player.mPlayerMonitor != null) {
                            player.mPlayerMonitor.onSeekComplete();
                        }
                        break;
                    // All three values are read from the control on every update, even with no
                    // monitor. The monitor receives them in the order position, buffer percentage,
                    // duration.
                    case PlayEvent.PE_MSG_UPDATE_PROGRESS:
                        if (player.mPlayerControl != null) {
                            int duration = player.mPlayerControl.getDuration();
                            int mediaPlayTime = player.mPlayerControl.getCurrentPosition();
                            int bufferPercentage = player.mPlayerControl.getBufferPercentage();
                            if (player.mPlayerMonitor != null) {
                                player.mPlayerMonitor.onProgressUpdated(mediaPlayTime, bufferPercentage, duration);
                            }

                        }
                        break;
                    // The event carries no state itself. playEventPEMsgChanged reads the current
                    // state from the control.
                    case PlayEvent.PE_MSG_STATE_CHANGED:
                        player.playEventPEMsgChanged();
                        break;
                    case PlayEvent.PE_MSG_AD_COUNT_DOWN:
                        // The last countdown value is stored so setPlayerIsSmall can redraw the
                        // countdown after a window size change.
                        player.adPlayCountDownTime = arg2;
                        player.adUpdateCountDown(event, arg2);
                        break;
                    case PlayEvent.PE_MSG_AD_START:
                        //Ad Start
                        player.isAdPlayComplete = false;
                        // The countdown is zeroed at ad start and at ad end. A stale value would
                        // otherwise make setPlayerIsSmall redraw an old countdown.
                        player.adPlayCountDownTime = 0;
                        // Every ad start, whether pre-roll, mid-roll or post-roll, re-initialises
                        // and restarts the ad tracker.
                        Track4AD.init();
                        Track4AD.start();
                        if (player.mPlayerMonitor != null) {
                            if (arg2 == 0) {
                                player.mPlayerMonitor.onAdvertPlay(AdvertType.ADVERT_PRE, AdvertShow.AD_SHOW_START);
                            } else if (arg2 == 1) {
                                player.mPlayerMonitor.onAdvertPlay(AdvertType.ADVERT_MID, AdvertShow.AD_SHOW_START);
                            } else if (arg2 == 2) {
                                player.mPlayerMonitor.onAdvertPlay(AdvertType.ADVERT_BACK, AdvertShow.AD_SHOW_START);
                            }
                        }
                        break;
                    case PlayEvent.PE_MSG_AD_COMPLETE:
                        //Ad End
                        player.isAdPlayComplete = true;
                        player.adPlayCountDownTime = 0;
                        // The screen view finishes its countdown display before the monitor hears
                        // of the ad end.
                        if (player.mScreenView != null) {
                            player.mScreenView.updateCountDownComplete();
                        }
                        if (player.mPlayerMonitor != null) {
                            if (arg2 == 0) {
                                player.mPlayerMonitor.onAdvertPlay(AdvertType.ADVERT_PRE, AdvertShow.AD_SHOW_COMPLETE);
                            } else if (arg2 == 1) {
                                player.mPlayerMonitor.onAdvertPlay(AdvertType.ADVERT_MID, AdvertShow.AD_SHOW_COMPLETE);
                            } else if (arg2 == 2) {
                                player.mPlayerMonitor.onAdvertPlay(AdvertType.ADVERT_BACK, AdvertShow.AD_SHOW_COMPLETE);
                            }
                        }
                        break;
                    case PlayEvent.PE_MSG_MID_AD_TIPS:
                        if (player.mPlayerMonitor != null) {
                            player.mPlayerMonitor.onMidAdvertWillPlay();
                        }
                        break;
                    // Quality-change timing starts only for a user-requested switch. The matching
                    // Track.onChangVideoQualityEnd runs in the prepared state while the flag is
                    // still set.
                    case PlayEvent.PE_MSG_QUALITY_INFO:
                        if (player.isVideoQualityChangedByUser) {
                            Track.onChangeVideoQualityStart();
                        }
                        break;
                    case PlayEvent.PE_MSG_TRY_VIDEO:
                        VideoPlayType vt = VideoPlayType.VIDEO_NORMAL;
                        // arg2 is compared with VideoPlayType ordinals. Any value other than the
                        // two try types is reported as VIDEO_NORMAL.
                        if (arg2 == VideoPlayType.VIDEO_CANNOT_TRY.ordinal()) {
                            vt = VideoPlayType.VIDEO_CANNOT_TRY;
                        } else if (arg2 == VideoPlayType.VIDEO_TRY.ordinal()) {
                            vt = VideoPlayType.VIDEO_TRY;
                        }
                        if (player.mPlayerMonitor != null) {
                            player.mPlayerMonitor.onVideoType(vt);
                        }
                        break;
                    case PlayEvent.PE_MSG_PAUSE_AD_SHOW:
                        //广告开始显示, 播放中暂停的广告
                        if (player.mPlayerMonitor != null) {
                            player.mPlayerMonitor.onShowPauseAdvert();
                        }
                        break;
                    case PlayEvent.PE_MSG_PAUSE_AD_DISMISS:
                        //广告隐藏，恢复播放.
                        if (player.mPlayerMonitor != null) {
                            player.mPlayerMonitor.onDismissPauseAdvert();
                        }
                        break;
                    // The skip amount in arg2 is passed to the monitor unchanged, for the header
                    // here and for the tail below.
                    case PlayEvent.PE_MSG_SKIP_HEADER: {
                        if (player.mPlayerMonitor != null) {
                            player.mPlayerMonitor.onSkipHeader(arg2);
                        }
                        break;
                    }
                    case PlayEvent.PE_MSG_SKIP_TAIL: {
                        if (player.mPlayerMonitor != null) {
                            player.mPlayerMonitor.onSkipTail(arg2);
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onError(int error, int arg1, int arg2) {
            // error selects the category and arg1 the detail. Unmatched detail values keep
            // PE_INFO_UNKNOW.
            LG.e(TAG, "onError, type : " + error + " ,arg1 : " + arg1 + " ,arg2 : " + arg2);
            // These defaults apply to any category the switch does not reassign.
            PlayerError error1 = PlayerError.UNKNOWN;
            PlayerErrorInfo error2 = PlayerErrorInfo.PE_INFO_UNKNOW;
            switch (error) {
                // Network details come from arg1 one to one. For example, arg1 404 gives
                // PE_HTTP_404_NOT_FOUND and -1004 gives PE_HTTP_PREPAREASYNC_TIME_OUT, while an
                // unlisted value such as 999 keeps PE_INFO_UNKNOW.
                case PlayEvent.ERROR_TYPE_NETWORK:
                    error1 = PlayerError.NETWORK;

                    if (arg1 == 1) {
                        error2 = PlayerErrorInfo.PE_HTTP_1_CONNECT_RESET;
                    } else if (arg1 == 2) {
                        error2 = PlayerErrorInfo.PE_HTTP_2_CONNECT_TIMEOUT;
                    } else if (arg1 == 10) {
                        error2 = PlayerErrorInfo.PE_HTTP_10_OPEN_ERROR;
                    } else if (arg1 == 20) {
                        error2 = PlayerErrorInfo.PE_HTTP_20_DEMUXER_TIMEOUT;
                    } else if (arg1 == 25) {
                        error2 = PlayerErrorInfo.PE_HTTP_25_SLICE_READ_ERROR;
                    } else if (arg1 == 30) {
                        error2 = PlayerErrorInfo.PE_HTTP_30_IO_ERROR;
                    } else if (arg1 == 100) {
                        error2 = PlayerErrorInfo.PE_HTTP_100_CONTINUE;
                    } else if (arg1 == 301) {
                        error2 = PlayerErrorInfo.PE_HTTP_301_MOVED_PERMANENTLY;
                    } else if (arg1 == 302) {
                        error2 = PlayerErrorInfo.PE_HTTP_302_FOUND;
                    } else if (arg1 == 304) {
                        error2 = PlayerErrorInfo.PE_HTTP_304_NOT_MODIFIED;
                    } else if (arg1 == 307) {
                        error2 = PlayerErrorInfo.PE_HTTP_307_TEMPORARY_REDIRECT;
                    } else if (arg1 == 400) {
                        error2 = PlayerErrorInfo.PE_HTTP_400_BAD_REQUEST;
                    } else if (arg1 == 401) {
                        error2 = PlayerErrorInfo.PE_HTTP_401_UNAUTHORIZED;
                    } else if (arg1 == 403) {
                        error2 = PlayerErrorInfo.PE_HTTP_403_FORBIDDEN;
                    } else if (arg1 == 404) {
                        error2 = PlayerErrorInfo.PE_HTTP_404_NOT_FOUND;
                    } else if (arg1 == 410) {
                        error2 = PlayerErrorInfo.PE_HTTP_410_GONE;
                    } else if (arg1 == 500) {
                        error2 = PlayerErrorInfo.PE_HTTP_500_INTERNAL_SERVER_ERROR;
                    } else if (arg1 == 501) {
                        error2 = PlayerErrorInfo.PE_HTTP_501_NOT_IMPLEMENTED;
                    } else if (arg1 == 10000) {
                        error2 = PlayerErrorInfo.PE_HTTP_BUFFER_TIME_OUT;
                    } else if (arg1 == -1004) {
                        error2 = PlayerErrorInfo.PE_HTTP_PREPAREASYNC_TIME_OUT;
                    }
                    break;
                // File-system details cover arg1 1 to 5. Zero and every other value give
                // PE_INFO_UNKNOW.
                case PlayEvent.ERROR_TYPE_FILESYSTEM:
                    error1 = PlayerError.FILESYSTEM;

                    if (arg1 == 0) {
                        error2 = PlayerErrorInfo.PE_INFO_UNKNOW;
                    } else if (arg1 == 1) {
                        error2 = PlayerErrorInfo.PE_OPEN_VIDEO_FORMAT_ERROR;
                    } else if (arg1 == 2) {
                        error2 = PlayerErrorInfo.PE_OPEN_DATA_READ_ERROR;
                    } else if (arg1 == 3) {
                        error2 = PlayerErrorInfo.PE_OPEN_DATA_READ_TIMEOUT;
                    } else if (arg1 == 4) {
                        error2 = PlayerErrorInfo.PE_OPEN_NO_DATA;
                    } else if (arg1 == 5) {
                        error2 = PlayerErrorInfo.PE_OPEN_HARDWARE_ERROR;
                    } else {
                        error2 = PlayerErrorInfo.PE_INFO_UNKNOW;
                    }
                    break;
                case PlayEvent.ERROR_TYPE_SYS_IO:
                    error1 = PlayerError.SYS_OPEN_IO;
                    error2 = PlayerErrorInfo.PE_INFO_UNKNOW;
                    break;
                // Each system timeout carries a fixed detail: the prepared timeout reports
                // PE_HTTP_BUFFER_TIME_OUT and the buffer timeout reports
                // PE_HTTP_PREPAREASYNC_TIME_OUT, whatever arg1 is.
                case PlayEvent.ERROR_TYPE_SYS_PREPARED_TIMEOUT:
                    error1 = PlayerError.SYS_OPEN_TIMEOUT;
                    error2 = PlayerErrorInfo.PE_HTTP_BUFFER_TIME_OUT;
                    break;
                case PlayEvent.ERROR_TYPE_SYS_BUFFER_TIMEOUT:
                    error1 = PlayerError.SYS_BUFFER_TIMEOUT;
                    error2 = PlayerErrorInfo.PE_HTTP_PREPAREASYNC_TIME_OUT;
                    break;
                case PlayEvent.ERROR_TYPE_SYS_PLAYER_ERROR:
                    error1 = PlayerError.SYS_PLAY_ONERROR;
                    error2 = PlayerErrorInfo.PE_INFO_UNKNOW;
                    break;
                case PlayEvent.ERROR_TYPE_NO_SUPPORT:
                    error1 = PlayerError.NO_SUPPORT;
                    error2 = PlayerErrorInfo.PE_PLAYER_UNSUPPORT;
                    break;
                // This case sets only the category, so the detail stays at its PE_INFO_UNKNOW
                // default.
                case PlayEvent.ERROR_TYPE_UNKNOWN:
                    error1 = PlayerError.UNKNOWN;
                    break;
                case PlayEvent.ERROR_TYPE_PLAYER:
                    error1 = PlayerError.INTERNAL;
                    // An internal error still counts as a view. A begin is sent with play code
                    // "-996" unless one was already sent for this play.
                    player.sendVVBeginWhenOnError();
                    break;
                default:
                    error1 = PlayerError.UNKNOWN;
                    error2 = PlayerErrorInfo.PE_INFO_UNKNOW;
                    break;
            }

            // The error is recorded in LG's record store before any listener runs, so a
            // load-failure report built later can include it.
            LG.saveRecord("onError", "type:" + error + "|arg1:" + arg1 + "|arg2:" + arg2 + "|playerError:" + error1.toString() + "|info:" + error2.toString());

            LG.e(TAG, "onError, error : " + error1 + " ,info : " + error2);

            // The monitor gets the mapped category and detail plus the raw arg1, so callers can
            // still tell apart codes that map to PE_INFO_UNKNOW.
            if (player != null && player.mPlayerMonitor != null) {
                player.mPlayerMonitor.onError(error1, error2, arg1);
            }

            if (player != null && player.mVideoStateListener != null && player.mDataSource != null) {
                player.mVideoStateListener.onError(player.mDataSource.getCurrentItem());
            }
            // The ad flag is read after the listeners have run, so it reflects the control's state
            // at report time.
            boolean isAD = false;
            if (player != null && player.mPlayerControl != null) {
                isAD = player.mPlayerControl.isAdvertInPlayback();
            }

            String sidError = String.valueOf(40001);
            // The error id is "40001:<category ordinal>:<detail ordinal>". For example, category
            // ordinal 1 with detail ordinal 4 gives "40001:1:4".
            String uidError = String.valueOf(40001) + ":" + String.valueOf(error1.ordinal());
            String desc = error1.toString();
            // Every branch above leaves a non-null detail, so the id always ends with the detail
            // ordinal and desc is the detail name rather than the category name.
            if (error2 != null) {
                uidError += ":" + String.valueOf(error2.ordinal());
                desc = error2.toString();
            }
            // The raw arg1 travels as the last string argument of the error report.
            Track.sendAliErrorInfo(isAD, sidError, String.valueOf(uidError), desc, String.valueOf(arg1));
        }

        @Override
        public void onDecodeChanged(boolean isSystemDecode, int decodeTime, int needUpdate) {
            // Unlike the sibling callbacks, this one has no null check on player.
            if (player.mPlayerMonitor != null) {
                player.mPlayerMonitor.onDecodeChanged(isSystemDecode, decodeTime, needUpdate);
            }
        }

        @Override
        public void onBuffering(int updateBufferPercentage, boolean needUpdate, int buffercount) {
            // Buffering progress, the update flag and the buffer count pass through unchanged.
            if (player != null && player.mPlayerMonitor != null) {
                player.mPlayerMonitor.onBuffering(updateBufferPercentage, needUpdate, buffercount);
            }
        }

        @Override
        public void onBufferingSize(int mBufferPer) {
            if (player != null && player.mPlayerMonitor != null) {
                player.mPlayerMonitor.onBufferingSize(mBufferPer);
            }

        }

    }

    ;

    /**
     * Runs on each state-change event. Each state first updates Track and TrackYoukuStatis, then
     * the monitor, then VideoStateListener with the current item. States other than the five
     * handled here are ignored.
     */
    private void playEventPEMsgChanged() {
        if (mPlayerControl == null) {
            LG.e(TAG, "playEventPEMsgChanged PlayerControl is null.");
            return;
        }
        int state = mPlayerControl.getState();
        LG.d(TAG, "playEventPEMsgChanged, state: " + state + " HexState : " + Integer.toHexString(state));
        switch (state) {
            // Track is restarted only for a fresh play: not while an ad sequence is running and
            // not while a user definition or language switch reloads the same video.
            case PlayEvent.PE_STATE_PREPARING:
                // 准备播放，退出之前的Track
                if (isAdPlayComplete && !isVideoQualityChangedByUser && !isVideoLanguageChangedByUser) {
                    Track.init();
                    Track.play();
                }
                if (mPlayerMonitor != null) {
                    mPlayerMonitor.onPreparing();
                }
                break;
            // The playback heartbeat starts only outside a pre-roll ad and only when
            // TrackYoukuStatis allows data statistics. The stopped state applies the same two
            // checks before stopping it.
            case PlayEvent.PE_STATE_PREPARED:
                // 开启播放的次数
                if (mPlayerControl != null && !mPlayerControl.isPreAdvertInPlayback()) {
                    if (TrackYoukuStatis.canDataStatis()) {
                        PlayHeartStatis.getInstance().setPlayerControl(mPlayerControl);
                        PlayHeartStatis.getInstance().startPlayHeart();
                    }
                }
                // 获取P2P版本
                if (PlayerUACheckUtils.isStartP2PVod() && !LoadTimeRecorder.getInstance().isLiveVideo()) {
                    Track.p2pVersion = P2PAcceleraterUtils.p2pAccGetVersionVod();
                }

                // For a given live flag at most one of the two reads can match. If neither P2P
                // switch applies, Track.p2pVersion keeps whatever value it had.
                if (PlayerUACheckUtils.isStartP2PLive() && LoadTimeRecorder.getInstance().isLiveVideo()) {
                    Track.p2pVersion = P2PAcceleraterUtils.p2pAccGetVersionLive();
                }

                // On the prepared state, 1 tells the monitor the user's definition switch has
                // finished loading. changeDefinition reports 0 or -1 when the switch is requested.
                if (isVideoQualityChangedByUser) {
                    if (mPlayerMonitor != null) {
                        mPlayerMonitor.onDefinitionChanged(1);
                    }
                }

                ((LoadTimeRecorder) mPlayerControl).onVideoOpened();

                // Quality-change timing ends only after the control has been told the video
                // opened.
                if (isVideoQualityChangedByUser) {
                    Track.onChangVideoQualityEnd();
                }

                // When the prepared video is the pre-roll ad, its first-frame time goes to the ad
                // tracker.
                if (mPlayerControl.isPreAdvertInPlayback()) {
                    Track4AD.onFirstFrameLoaded();
                }

                // Passes no substitute code, so the real play code is used. During a pre-roll ad
                // the begin is skipped here, and a stop before a later begin makes
                // realSendVVBeginBack send "-995".
                sendVVBeginOnPrepared();

                // The switch flags are cleared only after sendVVBeginOnPrepared. Clearing them
                // earlier would let a definition or language reload send a second VV-begin for the
                // same view.
                if (isVideoQualityChangedByUser) {
                    isVideoQualityChangedByUser = false;
                }

                // The language result 1 is reported here, after the VV step, and the flag is
                // cleared right after.
                if (isVideoLanguageChangedByUser) {
                    if (mPlayerMonitor != null) {
                        mPlayerMonitor.onLanguageChanged(1);
                    }
                    isVideoLanguageChangedByUser = false;
                }

                // onPrepared comes after the definition and language results, so a monitor sees
                // those results first.
                if (mPlayerMonitor != null) {
                    mPlayerMonitor.onPrepared();
                }

                // The inner test display runs only with a screen view and when
                // PlayerSettings.getFromYOUKUCIBNAPP is true for NetworkUtil.context.
                if (mScreenView != null && PlayerSettings.getFromYOUKUCIBNAPP(NetworkUtil.context)) {
                    mScreenView.setInnerTestShow();
                }

                break;
            // Pause statistics are skipped only during a pre-roll ad. Listeners are notified in
            // every case.
            case PlayEvent.PE_STATE_PAUSED:
                if (!mPlayerControl.isPreAdvertInPlayback()) {
                    Track.pause();
                    TrackYoukuStatis.playPause();
                }
                if (mPlayerMonitor != null) {
                    mPlayerMonitor.onPause();
                }
                if (mVideoStateListener != null && mDataSource != null) {
                    mVideoStateListener.onPause(mDataSource.getCurrentItem());
                }
                break;
            case PlayEvent.PE_STATE_PLAYING:
                // Playback statistics skip every ad state. The pause branch, by contrast, only
                // checks for a pre-roll ad.
                if (!mPlayerControl.isAdvertInPlayback()) {
                    Track.play();

                    // Without play info no statistics are sent, but the monitor and
                    // VideoStateListener still get onPlay.
                    PlayInfo playInfo = mPlayerControl.getPlayInfo();
                    if (playInfo != null) {
                        // The selected definition is read as an int under the "quality" key and
                        // reported as its decimal string, for example 3 becomes "3".
                        int videoSelectedDefinition = playInfo.getInt("quality");
                        float playSpeed = playInfo.playSpeed;
                        LG.d(TAG, "PE_STATE_PLAYING isFirstPlayVideo " + isFirstPlayVideo);
                        // isFirstPlayVideo is cleared after the first playing state and is not set
                        // back anywhere in this class. Later plays through the same instance
                        // report playContinue instead of playStart.
                        if (isFirstPlayVideo) {
                            // The show id sent to TrackYoukuStatis is the play code as a string,
                            // not the "showid" field.
                            String showId = String.valueOf(playInfo.playCode);
                            String definition = String.valueOf(videoSelectedDefinition);
                            // Two decimals in the device locale. A speed of 1.0f gives "1.00", or
                            // "1,00" in locales that use a decimal comma.
                            String speed = String.format(Locale.getDefault(), "%.2f", playSpeed);
                            TrackYoukuStatis.playStart(showId, definition, speed);
                            isFirstPlayVideo = false;
                        } else {
                            String showId = String.valueOf(playInfo.playCode);
                            TrackYoukuStatis.playContinue(showId);
                        }
                    }
                }
                if (mPlayerMonitor != null) {
                    mPlayerMonitor.onPlay();
                }
                if (mVideoStateListener != null && mDataSource != null) {
                    mVideoStateListener.onPlay(mDataSource.getCurrentItem());
                }
                break;
            // End statistics and the heartbeat stop are skipped during a pre-roll ad, which
            // mirrors the start in the prepared state.
            case PlayEvent.PE_STATE_STOPED:
                // 结束播放的次数
                if (mPlayerControl != null && !mPlayerControl.isPreAdvertInPlayback()) {
                    if (TrackYoukuStatis.canDataStatis()) {
                        TrackYoukuStatis.playEnd();
                        PlayHeartStatis.getInstance().stopPlayHeart();
                    }
                }
                if (mPlayerMonitor != null) {
                    mPlayerMonitor.onStop();
                }
                if (mVideoStateListener != null && mDataSource != null) {
                    mVideoStateListener.onStop(mDataSource.getCurrentItem());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The three VV-begin paths all end here. Without a control or play info the method returns
     * without sending or setting mIsSendVV, so a load failure before play info arrives is covered
     * only by the "-998" back-fill on stop.
     */
    private void realSendVVBeginData(String tempStr) {
        if (mPlayerControl == null) {
            LG.e(TAG, "realSendVVBeginData don't send vv, mPlayerControl is null.");
            return;
        }

        PlayInfo playInfo = mPlayerControl.getPlayInfo();
        if (playInfo == null) {
            LG.e(TAG, "realSendVVBeginData don't send vv, playInfo is null.");
            return;
        }

        String playCode;
        // A non-empty tempStr replaces the real play code. For example, an internal error passes
        // "-996", and a play-control load failure passes its errorMsg.
        if (!StringUtil.isEmpty(tempStr)){
            LG.d(TAG, "defaultPlayCode : " + tempStr);
            playCode = tempStr;
        } else {
            playCode = String.valueOf(playInfo.playCode);
            LG.d(TAG, "playCode : " + playCode);
        }
        LG.d(TAG, "realSendVVBeginData mIsSendVV: " + mIsSendVV + " isPreAdvertInPlayback: " + mPlayerControl.isPreAdvertInPlayback() + " isVideoQualityChangedByUser : " + isVideoQualityChangedByUser + " isVideoLanguageChangedByUser: " + isVideoLanguageChangedByUser);
        // The VV-begin goes out at most once per play. mIsSendVV blocks repeats until
        // realSendVVEndData clears it. Begins are also skipped during a pre-roll ad and while a
        // user-started definition or language switch reloads the same video. vvFromNo counts only
        // the begins actually sent.
        if (!mIsSendVV && !mPlayerControl.isPreAdvertInPlayback() && !isVideoQualityChangedByUser && !isVideoLanguageChangedByUser) {
            // The counter grows only when a begin is really sent. After two sent begins, the
            // getFromNo fallback reports 2.
            vvFromNo++;
            // 打开播放器的次数
            Track.onVVBegin(getWeakContext(), playInfo.getString("vid"), playCode);
            Track.sendVVBeginToUT(getWeakContext(), playInfo.getString("vid"), playCode);    //send vv to UT
            // Set after both sends, so realSendVVBeginBack and a later begin both see the view as
            // counted.
            mIsSendVV = true;
            LG.d(TAG, "realSendVVBeginData finish");
        }
    }

    /**
     * Set only by LoadingStateListenerImpl on ERROR_PLAYINFO_EMPTY, and reset to false by stop()
     * and release().
     */
    private boolean vvPlayInfoIsEmpty = false;

    /**
     * Sends a substitute VV-begin when the user stops before a normal begin went out. "-998" is
     * sent when play info never arrived after an unreachable load failure (vvPlayInfoIsEmpty).
     * "-995" is sent when a pre-roll ad was playing. "-997" is sent when first buffering had not
     * finished. The last two checks are independent, so one stop can send both.
     */
    private void realSendVVBeginBack() {
        if (mPlayerControl == null) {
            LG.e(TAG, "realSendVVBeginBack mPlayerControl is null.");
            return;
        }
        PlayInfo playInfo = mPlayerControl.getPlayInfo();
        if (playInfo == null) {
            LG.e(TAG, "realSendVVBeginBack playInfo is null.");
            // The "-998" back-fill needs the data source's current item, because its vid is taken
            // from there instead of from play info.
            if (mDataSource != null && mDataSource.getCurrentItem() != null && vvPlayInfoIsEmpty) {
                LG.e(TAG, "realSendVVBeginBack playInfo is null, user exit, Send -998.");
                String vidUper = String.valueOf(mDataSource.getCurrentItem().getVid());
                Track.onVVBegin(getWeakContext(), vidUper, "-998");
                Track.sendVVBeginToUT(getWeakContext(), vidUper, "-998");    //send vv to UT
            }
            return;
        }

        LG.d(TAG, "realSendVVBeginBack mIsSendVV : " + mIsSendVV + " ,isVideoQualityChangedByUser : " + isVideoQualityChangedByUser + " ,isVideoLanguageChangedByUser : " + isVideoLanguageChangedByUser);
        // A pending definition or language switch suppresses the back-fill, because such a switch
        // reuses the view that is already counted.
        if (!mIsSendVV && !isVideoQualityChangedByUser && !isVideoLanguageChangedByUser) {
            boolean isPreAdvertInPlayback = false;
            if (mPlayerControl != null) {
                isPreAdvertInPlayback = mPlayerControl.isPreAdvertInPlayback();
            }
            LG.d(TAG, "realSendVVBeginBack isPreAdvertInPlayback : " + isPreAdvertInPlayback);
            if (isPreAdvertInPlayback) {
                Track.onVVBegin(getWeakContext(), playInfo.getString("vid"), "-995");
                Track.sendVVBeginToUT(getWeakContext(), playInfo.getString("vid"), "-995");    //send vv to UT
            }
            // The cast relies on mPlayerControl being the LoadTimeRecorder singleton.
            boolean isFirstBufferingunfinished = ((LoadTimeRecorder) mPlayerControl).isFirstBuffering();
            LG.d(TAG, "realSendVVBeginBack isFirstBuffering : " + isFirstBufferingunfinished);
            // The "-997" back-fill takes the vid from the data source item, so it is sent only
            // while a current item exists.
            if (isFirstBufferingunfinished && mDataSource != null && mDataSource.getCurrentItem() != null) {
                String vidUper = String.valueOf(mDataSource.getCurrentItem().getVid());
                Track.onVVBegin(getWeakContext(), vidUper, "-997");
                Track.sendVVBeginToUT(getWeakContext(), vidUper, "-997");    //send vv to UT
            }
        }
    }

    /**
     * Closes the current view. Unlike the begin path, it ignores the user switch flags and only
     * checks that a begin was sent and that no pre-roll ad is playing.
     */
    private void realSendVVEndData() {
        if (mPlayerControl == null) {
            LG.e(TAG, "realSendVVEndData don't send vv, mPlayerControl is null.");
            // The flag is cleared even when nothing is sent, so the next video can still send its
            // own begin.
            mIsSendVV = false;
            return;
        }
        PlayInfo playInfo = mPlayerControl.getPlayInfo();
        if (playInfo == null) {
            LG.e(TAG, "realSendVVEndData don't send vv, playInfo is null.");
            mIsSendVV = false;
            return;
        }

        LG.d(TAG, "realSendVVEndData mIsSendVV: " + mIsSendVV + " isPreAdvertInPlayback: " + mPlayerControl.isPreAdvertInPlayback() + " isVideoQualityChangedByUser : " + isVideoQualityChangedByUser + " isVideoLanguageChangedByUser: " + isVideoLanguageChangedByUser);
        // An end is reported only if a begin was reported, and never while a pre-roll ad is
        // playing. Track, Track4AD and the event center are reset only on this path.
        if (mIsSendVV && !mPlayerControl.isPreAdvertInPlayback()) {
            // 广告不发送VV end信息
            Track.onVVEnd(getWeakContext(), playInfo.getString("vid"));

            // The end always carries the real play code from play info, even when the begin used a
            // substitute such as "-996".
            Track.sendVVEndToUT(playInfo.getString("vid"), String.valueOf(playInfo.playCode));    //Send vv to UT

            mIsSendVV = false;
            // Both trackers are re-initialised for the next view only after the end is sent. While
            // a pre-roll ad is playing they keep their state.
            Track.init();
            Track4AD.init();
            LG.d(TAG, "realSendVVEndData finish");
            PlayerEventCenter.reset();
        }
    }

    /**
     * An internal player error passes "-996" in place of the play code. The begin is still subject
     * to mIsSendVV and the pre-roll and switch checks.
     */
    private void sendVVBeginWhenOnError() {
        LG.d(TAG, "sendVVBeginWhenOnError ");
        realSendVVBeginData("-996");
    }

    /**
     * The normal begin path, called from the prepared state.
     */
    private void sendVVBeginOnPrepared() {
        LG.d(TAG, "vvSendBeginOnPrepared ");
        realSendVVBeginData(null);
    }

    /**
     * failType is the errorMsg of a play-control load failure. It is passed as the play code, and
     * if it is empty the real play code is used instead.
     */
    private void sendVVBeginOnLoadingFailed(String failType) {
        LG.d(TAG, "sendVVBeginOnLoadingFailed ");
        realSendVVBeginData(failType);
    }


    /**
     * Item changes and completion both run the same end logic. The two wrappers differ only in
     * their log lines.
     */
    private void sendVVEndOnPlayIndexStop() {
        LG.d(TAG, "sendVVEndOnPlayIndexStop ,mIsSendVV :" + mIsSendVV);
        realSendVVEndData();
    }

    private void sendVVEndOnComplete() {
        LG.d(TAG, "sendVVEndOnComplete ,mIsSendVV :" + mIsSendVV);
        realSendVVEndData();
    }

    /**
     * Called from stop() and release(). A playing ad is closed out with AdvertManager before the
     * normal VV logic runs.
     */
    private void sendVVEndOnStop() {
        LG.d(TAG, "sendVVEndOnStop");
        if (mPlayerControl != null && mPlayerControl.isAdvertInPlayback()) {
            // The position is in milliseconds and is divided down to whole seconds. For example,
            // 15500 gives 15.
            AdvertManager.getInstance().aliEndDisposeAdvert(mPlayerControl.getCurrentPosition() / 1000, 1);
        }
        // The back-fill must run before realSendVVEndData. It reads mIsSendVV without changing it,
        // while realSendVVEndData clears that flag and re-inits Track. With the order swapped, the
        // back-fill would see a cleared state and could report a stop that already had a normal
        // begin.
        realSendVVBeginBack();
        realSendVVEndData();
    }

    /**
     * Kept so release() can remove the exact instance that init registered with PlayEventManager.
     */
    private PlayEvent.PlayerStateListener mOnEventListener;

    /**
     * Supplies Track with the current video's fields on demand. It holds the player weakly, so a
     * collected player yields empty or default values instead of keeping the player alive.
     */
    static class TrackExtraParamsImpl implements Track.IGetExtraParams {

        /**
         * Set in the constructor and never reassigned. The null checks on it below therefore only
         * ever see a live or cleared referent.
         */
        WeakReference<YoukuVideoPlayer> playerRef;

        public TrackExtraParamsImpl(YoukuVideoPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        /**
         * The five session-data getters always return an empty string, whatever the player state.
         */
        @Override
        public String getSidData_sid() {
            return "";
        }

        @Override
        public String getSidData_ctype() {
            return "";
        }

        @Override
        public String getSidData_ev() {
            return "";
        }

        @Override
        public String getSidData_token() {
            return "";
        }

        @Override
        public String getSidData_oip() {
            return "";
        }

        /**
         * Any failure, a missing player or missing play info returns "" rather than null.
         */
        public String getStringValue(String type) {
            // The key is passed to PlayInfo.getString unchanged, so the result is whatever
            // PlayInfo returns for that key.
            String result = "";
            try {
                LG.d(TAG, "getValueFromType type : " + type);
                YoukuVideoPlayer player = playerRef != null ? playerRef.get() : null;
                if (player != null && player.mPlayerControl != null) {
                    PlayInfo mPlayInfo = player.mPlayerControl.getPlayInfo();
                    if (mPlayInfo == null) {
                        LG.d(TAG, "getValueFromType playInfo is null");
                    } else {
                        result = mPlayInfo.getString(type);
                    }
                } else {
                    LG.d(TAG, "getValueFromType mPlayerControl is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Any failure, a missing player or missing play info returns 0.
         */
        public int getIntValue(String type) {
            int result = 0;
            try {
                LG.d(TAG, "getValueFromType type : " + type);
                YoukuVideoPlayer player = playerRef != null ? playerRef.get() : null;
                if (player != null && player.mPlayerControl != null) {
                    PlayInfo mPlayInfo = player.mPlayerControl.getPlayInfo();
                    if (mPlayInfo == null) {
                        LG.d(TAG, "getValueFromType playInfo is null");
                    } else {
                        result = mPlayInfo.getInt(type);
                    }
                } else {
                    LG.d(TAG, "getValueFromType mPlayerControl is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public String getVid() {
            // Each string getter below reads one PlayInfo key through getStringValue. For example,
            // getVid reads "vid", getTitle reads "video_title" and getCategoryid reads "catecode".
            return getStringValue("vid");
        }

        @Override
        public String getVideoSourceType() {
            return getStringValue("video_source_type");
        }

        /**
         * Returns -1 when there is no player or control, which is different from the definition 1
         * that getCurrentDefinition returns in the same situation.
         */
        @Override
        public int getVideoFormat() {
            YoukuVideoPlayer player = playerRef != null ? playerRef.get() : null;
            int mDefinition = 1;
            if (player != null && player.mPlayerControl != null) {
                if (player.mPlayerControl != null) {
                    // The control's current definition is reported as the video format.
                    mDefinition = player.mPlayerControl.getDefinition();
                    LG.d(TAG, "getVideoFormat definition : " + mDefinition);
                } else {
                    mDefinition = -1;
                    LG.d(TAG, "getVideoFormat default -1.");
                }
            } else {
                mDefinition = -1;
                LG.d(TAG, "getVideoFormat default -1.");
            }
            return mDefinition;
        }

        @Override
        public boolean isVideoPlaying() {
            YoukuVideoPlayer player = playerRef != null ? playerRef.get() : null;
            boolean result = false;
            if (player != null && player.mPlayerControl != null) {
                if (player.mPlayerControl != null) {
                    // Only PE_STATE_PLAYING counts. Preparing, prepared and paused all give false.
                    result = player.mPlayerControl.getState() == PlayEvent.PE_STATE_PLAYING;
                    LG.d(TAG, "isVideoPlaying isPlaying : " + result);
                } else {
                    LG.d(TAG, "isVideoPlaying default false.");
                }
            } else {
                LG.d(TAG, "isVideoPlaying default false.");
            }
            return result;
        }

        @Override
        public int getCurPosition() {
            YoukuVideoPlayer player = playerRef != null ? playerRef.get() : null;
            int result = 0;
            if (player != null && player.mPlayerControl != null) {
                if (player.mPlayerControl != null) {
                    // The control's position is passed on in its own units, the same value
                    // getCurrentPosition returns.
                    result = player.mPlayerControl.getCurrentPosition();
                    LG.d(TAG, "getCurPosition position : " + result);
                } else {
                    LG.d(TAG, "getCurPosition default 0.");
                }
            } else {
                LG.d(TAG, "getCurPosition default false.");
            }
            return result;
        }

        @Override
        public String getFrom() {
            YoukuVideoPlayer player = playerRef != null ? playerRef.get() : null;
            // A null or empty value from the listener falls back to "HOME_RECOMMEND_VV".
            String result = "HOME_RECOMMEND_VV";
            if (player != null && player.mExtraParamsListener != null) {
                if (player.mExtraParamsListener != null) {
                    // The listener is asked on every call, so a changed source value takes effect
                    // at the next Track report.
                    result = player.mExtraParamsListener.getFrom();
                    if (!TextUtils.isEmpty(result)) {
                        LG.d(TAG, "getFrom from : " + result);
                    } else {
                        result = "HOME_RECOMMEND_VV"; //默认数据.
                        LG.d(TAG, "getFrom default value.");
                    }

                } else {
                    LG.d(TAG, "getFrom mExtraParamsListener null, default value.");
                }
            } else {
                LG.d(TAG, "getFrom default false.");
            }
            return result;
        }

        @Override
        public int getFromNo() {
            YoukuVideoPlayer player = playerRef != null ? playerRef.get() : null;
            int result = 0;
            if (player != null && player.mExtraParamsListener != null) {
                if (player.mExtraParamsListener != null) {
                    result = player.mExtraParamsListener.getFromNo();
                    // Only a positive number from the listener is used. Zero or a negative value
                    // falls back to vvFromNo, the count of VV-begins this player has sent.
                    if (result > 0) {
                        LG.d(TAG, "getFromNo no : " + result);
                    } else {
                        result = player.vvFromNo; //默认数据.
                        LG.d(TAG, "getFromNo default value.");
                    }
                } else {
                    result = player.vvFromNo;
                }
            } else {
                // With a live player but no ExtraParamsListener, the outer test fails and 0 is
                // returned here, not vvFromNo.
                result = 0;
                LG.d(TAG, "getFromNo default 0.");
            }
            return result;
        }

        @Override
        public int getVideoDuration() {
            YoukuVideoPlayer player = playerRef != null ? playerRef.get() : null;
            int result = 0; //当未拿到mPlayerControl时，返回0
            if (player != null && player.mPlayerControl != null) {
                if (player.mPlayerControl != null) {
                    // getDuration is called first and its return value is discarded. The reported
                    // value comes from getVideoDuration.
                    player.mPlayerControl.getDuration();
                    result = player.mPlayerControl.getVideoDuration();
                    LG.d(TAG, "getVideoDuration duration : " + result);
                } else {
                    LG.d(TAG, "getVideoDuration default value.");
                }
            } else {
                LG.d(TAG, "getVideoDuration default 0.");
            }
            return result;
        }

        @Override
        public String getSessionId() {
            // The session id is the process-wide static VideoInfoUPS.SESSIONID, the same for every
            // player.
            return VideoInfoUPS.SESSIONID;
        }

        @Override
        public String getUserId() {
            return getStringValue("video_user_id");
        }

        @Override
        public String getShowid() {
            return getStringValue("showid");
        }

        @Override
        public String getCategoryid() {
            return getStringValue("catecode");
        }

        @Override
        public String getCategoryName() {
            return getStringValue("cats");
        }

        @Override
        public String getTitle() {
            return getStringValue("video_title");
        }

        @Override
        public String getPlayLanguage() {
            YoukuVideoPlayer player = playerRef != null ? playerRef.get() : null;
            String playLanguage = "";
            // The language is read from the data source, but only when the control is also
            // present. Otherwise "" is returned.
            if (player != null && player.mPlayerControl != null) {
                // Without a data source, or when the source has no language, the empty string is
                // returned.
                if (player.mDataSource != null) {
                    LanguageBean languageBean = player.mDataSource.getLanguage();
                    if (languageBean != null) {
                        return languageBean.lang;
                    }
                }

            } else {
                LG.d(TAG, "getPlayLanguage  default");
            }
            return playLanguage;
        }

        @Override
        public String getPaid() {
            return getStringValue("paid");
        }

        @Override
        public String getPayType() {
            return getStringValue("pay_type");
        }

        @Override
        public HashMap<String, String> getExtraParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            // "vip" is put first, so a "vip" entry from the outer listener overrides it.
            int isVip = getIntValue("is_vip");
            params.put("vip", String.valueOf(isVip));

            try {
                YoukuVideoPlayer player = playerRef != null ? playerRef.get() : null;
                if (player != null && player.mPlayerControl != null) {
                    if (player.mExtraParamsListener != null) {
                        // putAll lets listener entries replace same-named entries set earlier,
                        // such as "vip".
                        HashMap<String, String> extraParams = player.mExtraParamsListener.getExtraParams();
                        if (extraParams != null) {
                            params.putAll(extraParams);
                            LG.d(TAG, "getExtraParams extraParams from outer ");
                        }
                    }
                    // The instanceof check keeps the cast from throwing. With any other control
                    // type, "videoType" is simply not added.
                    if (player.mPlayerControl != null && player.mPlayerControl instanceof LoadTimeRecorder) {
                        LoadTimeRecorder mPlayerControl = (LoadTimeRecorder) (player.mPlayerControl);
                        if (mPlayerControl != null) {
                            VideoPlayType videoPlayType = mPlayerControl.getVideoPlayType();
                            // Any play type other than VIDEO_NORMAL, including null, is reported
                            // as "2".
                            if (VideoPlayType.VIDEO_NORMAL.equals(videoPlayType)) {
                                params.put("videoType", "1");
                            } else {
                                params.put("videoType", "2");
                            }
                        }
                    }

                } else {
                    LG.d(TAG, "getVideoDuration default 0.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return params;
        }

    }

    ;

    /**
     * The provider is installed through a static setter, so the most recently constructed player
     * answers Track's queries for every instance.
     */
    private void setIGetExtraParams4TrackVV() {
        // The static duration backup is zeroed whenever the Track callback is installed, here and
        // again in release().
        SystemPlayer.SYSTEM_DURATION_BACKUP = 0;
        Track.setIGetExtraParams(new TrackExtraParamsImpl(this));
    }

    public void setScreenView(YoukuScreenView mScreen) {
        // The view is accepted only while a control exists. After release(), or with a null view,
        // the call just logs.
        if (mScreen != null && mPlayerControl != null) {
            LG.d(TAG, "setScreenView.");
            this.mScreenView = mScreen;
            // The view is initialised before the control receives it, so the control is handed an
            // already initialised view.
            mScreenView.init(getWeakContext());
            mPlayerControl.setScreenView(mScreen);
            // The click handler reads mPlayerMonitor when a click happens, so a monitor set after
            // setScreenView still receives clicks.
            mScreenView.setOnVideoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayerMonitor != null) {
                        mPlayerMonitor.onVideoClick();
                    }
                }
            });
        } else {
            LG.e(TAG, "screen is null");
        }
    }

    /**
     * Takes effect only after setScreenView has accepted a view, and stops working after release()
     * drops it.
     */
    public void setWaterMark(String resName) {
        LG.d(TAG, "setWaterMark resName : " + resName);
        if (mScreenView != null) {
            mScreenView.setWaterMarkResName(resName);
        } else {
            LG.e(TAG, "setWaterMark mScreenView is null.");
        }

    }

    /**
     * Set only by setScreenView. close() leaves it in place, and releaseScreenView nulls it.
     */
    private YoukuScreenView mScreenView;
    private ViewGroup mScreenViewParent;

    /**
     * 设置画面比例
     *
     * @param scale  屏幕的比例 H/W
     */
    public void setPlayerScreenPercent(int scale, int offset, int top, int left) {
        LG.d(TAG, "setPlayerScreenPercent percent : " + scale);
        if (mScreenView != null) {
            // All four values are passed to the screen view unchanged.
            mScreenView.setScreenPercent(scale, offset, top, left);
        } else {
            LG.e(TAG, "setPlayerScreenPercent mScreenView is null.");
        }
    }

    /**
     * 设置画面比例
     *
     * @param scale 屏幕的比例 H/W
     */
    public void setPlayerScreenPercent(int scale) {
        LG.d(TAG, "setPlayerScreenPercent percent : " + scale);
        if (mScreenView != null) {
            // -1 leaves offset, top and left unspecified.
            mScreenView.setScreenPercent(scale, -1, -1, -1);
        } else {
            LG.e(TAG, "setPlayerScreenPercent mScreenView is null.");
        }
    }

    /**
     * Used by PlaylistListenerImpl for playlist updates and playlist load failures.
     */
    private PlaylistListener playlistListener;

    public void setRecommendPWD(String password) {
        // A process-wide setting. stop() and release() reset it to the empty string.
        PlayerSettings.channel_recommend_pwd = password;
    }

    public void setPlaylistListener(PlaylistListener listener) {
        this.playlistListener = listener;
    }

    /**
     * The user-playing flag is set on the singleton before the control starts, and pause() clears
     * it again.
     */
    public void play() {
        // Every play request passes the stored play-auth check first. A denied check reports
        // ERROR_APP_PERMISSION to the monitor instead of playing.
        if (PlayerSettings.getPlayAuth(getWeakContext())) {
            LG.d(TAG, "YoukuVideoPlayer call play auth pass.");
            // Set through the singleton directly, so it is recorded even when mPlayerControl is
            // null.
            LoadTimeRecorder.getInstance().setUserPlaying(true);
            if (mPlayerControl != null) {
                mPlayerControl.play();
            }
        } else {
            LG.e(TAG, "play fail.");
            if (mPlayerMonitor != null) {
                mPlayerMonitor.onLoadFail(LoadFailure.ERROR_APP_PERMISSION, null);
            }
        }
    }

    /**
     * Pauses both the control and the data source. The user-playing flag is cleared first, even
     * without a control.
     */
    public void pause() {
        LG.d(TAG, "YoukuVideoPlayer call pause");
        LoadTimeRecorder.getInstance().setUserPlaying(false);
        if (mPlayerControl != null) {
            mPlayerControl.pause();
        }
        if (mDataSource != null) {
            mDataSource.pause();
        }
    }

    public void next() {
        LG.d(TAG, "YoukuVideoPlayer call next");
        if (mPlayerControl != null) {
            // The false argument is passed on every user-requested next.
            mPlayerControl.next(false);
        }
    }

    public void previous() {
        LG.d(TAG, "YoukuVideoPlayer call previous");
        if (mPlayerControl != null) {
            mPlayerControl.previous();
        }
    }


    /**
     * Resets per-play state and stops the control, but keeps the control, the data source, the
     * listeners and the screen view, so play or playIndex can use them again. release() is the
     * call that tears them down.
     */
    public void stop() {
        LG.d(TAG, "YoukuVideoPlayer call stop start.");
        try {
            // The VV-end and back-fill are attempted first, while play info still exists. Their
            // failure must not prevent the stop.
            sendVVEndOnStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Serial playback is switched off by every stop, so a caller who wants it again must call
        // setNeedPlaySerial afterwards.
        PlayerSettings.setNeedSerial(false);
        // The view is only closed here, not released, so setScreenView is not needed again before
        // the next play.
        closeScreenView();
        vvPlayInfoIsEmpty = false;
        PlayerUACheckUtils.isSupportYoukuPlayerInit = false;
        PlayerSettings.channel_recommend_pwd = "";
        if (mPlayerControl != null) {
            // Stops with both flags false, while setDataSource stops with the second flag true.
            mPlayerControl.stop(false, false);
        }
        LG.d(TAG, "stop end.");
    }

    /**
     * Keeps the screen view object, so later calls such as setWaterMark still reach it.
     */
    private void closeScreenView() {
        if (mScreenView != null) {
            mScreenView.close();
        }
    }

    /**
     * After this the screen view is gone, and view-based setters only log until setScreenView runs
     * again.
     */
    private void releaseScreenView() {
        if (mScreenView != null) {
            mScreenView.release();
            mScreenView = null;
        }
    }

    /**
     * 释放Player代码.
     */
    public void release() {
        // A failed statistics flush is caught separately, so it never prevents the resource
        // cleanup in the second try block.
        LG.d(TAG, "YoukuVideoPlayer call release start.");
        try {
            // Statistics are flushed first, because the cleanup below clears the play info and the
            // Track callback they read.
            sendVVEndOnStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            PlayerSettings.setNeedSerial(false);
            closeScreenView();
            // The view is closed before it is released, the same order stop() uses for closing.
            releaseScreenView();
            vvPlayInfoIsEmpty = false;
            PlayerUACheckUtils.isSupportYoukuPlayerInit = false;
            PlayerSettings.channel_recommend_pwd = "";
            if (mPlayerControl != null) {
                // The control is stopped and detached from the ad listener and data source before
                // the data source is released, so no callbacks reach a released source.
                mPlayerControl.stop(false, false);
                ((LoadTimeRecorder) mPlayerControl).release();
                // The detach calls use typed nulls, which select the DataSource and AdViewListener
                // overloads.
                mPlayerControl.setAdViewListener((PlayEvent.AdViewListener) null);
                mPlayerControl.setDataSource((DataSource) null);
            }
            if (mDataSource != null) {
                // The data source is released only after the control has let go of it.
                mDataSource.release();
                mDataSource = null;
                // mPlayerControl is cleared only when a data source existed. If none was ever set,
                // the singleton reference stays and later calls still reach it.
                mPlayerControl = null;
            }

            // The handler is unregistered before its field is nulled. Otherwise it could not be
            // removed from the global manager.
            PlayEventManager.getInstance().removeListener(mOnEventListener);

            // After this, Track no longer queries this player, even though the provider held it
            // only weakly.
            Track.setIGetExtraParams(null);
            // The ad cookie callback is static, so releasing any player clears it for all of them.
            AdvertManager.mCookieCallback = null;
            BasePlayer.surfaceHolderCallback = null;
            SystemPlayer.SYSTEM_DURATION_BACKUP = 0;

            // The heartbeat is stopped in every case, not only when a play was being counted.
            PlayHeartStatis.getInstance().stopPlayHeart();

            // LG's saved records are wiped, so getPlayerAction("exception_info") returns what is
            // recorded after this point.
            LG.clearRecord();

            // removeAllTask clears every queued task of the shared ThreadTools instance, not only
            // this player's.
            ThreadTools.getInstance().removeAllTask();

            Track.setIGetExtraParams(null);

            mExtraParamsListener = null;

            // The play statistics callback set through setPlayStatCallback is static, so it is
            // cleared here for the whole process.
            Track.mPlayStatCallback = null;

            // Only the constructor registers a handler, so a released instance cannot receive core
            // events again and should be replaced by a new one.
            mOnEventListener = null;

            LG.d(TAG, "release end.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until a data source exists. Call it after setDataSource or appendDataSource.
     */
    public void setPreferLangCode(String language) {
        if (mDataSource != null) {
            LG.d(TAG, "setPreferLangCode langCode : " + language);
            LanguageBean languageBean = new LanguageBean();
            // An empty or null code is stored as "default".
            languageBean.langcode = TextUtils.isEmpty(language) ? "default" : language;
            mDataSource.setLanguage(languageBean);
        }
    }

    public LanguageBean getCurrentLanguage() {
        // Null without a data source, otherwise whatever language the source currently holds.
        return mDataSource != null ? mDataSource.getLanguage() : null;
    }

    public List<LanguageBean> getLanguages() {
        // Null when there is no data source or no current item.
        return mDataSource != null && mDataSource.getCurrentItem() != null ? mDataSource.getCurrentItem().getLanguages() : null;
    }

    public void changeDefinition(int definition) {
        LG.d(TAG, "YoukuVideoPlayer changeDefinition definition : " + definition);
        // Every definition request resets this static flag, whether or not the control accepts it.
        PlayerUACheckUtils.isSupportYoukuPlayerInit = false;
        boolean result = false;
        if (mPlayerControl != null) {
            // The user-change flag is set only when the control accepts the switch. The VV logic
            // then treats the reload as part of the same view.
            result = mPlayerControl.changeDefinition(definition);
            if (result) {
                isVideoQualityChangedByUser = true;
            }
        }
        if (mPlayerMonitor != null) {
            // 0 reports that the request was accepted and -1 that it was refused. A later 1 is
            // reported from the prepared state.
            int loadResult = result ? 0 : -1;
            mPlayerMonitor.onDefinitionChanged(loadResult);
        }
    }

    public void changeLanguage(LanguageBean lang) {
        // A null language is logged as "default", but it is still passed to the control unchanged.
        LG.d(TAG, "YoukuVideoPlayer changeLanguage : " + (lang != null ? lang.langcode : "default"));
        boolean result = false;
        if (mPlayerControl != null) {
            // Like changeDefinition: the flag is set only on acceptance, and the monitor gets 0
            // for acceptance or -1 for refusal now, then 1 from the prepared state once the reload
            // finishes.
            result = mPlayerControl.changeLanguage(lang);
            if (result) {
                isVideoLanguageChangedByUser = true;
            }
        }
        if (mPlayerMonitor != null) {
            int loadResult = result ? 0 : -1;
            mPlayerMonitor.onLanguageChanged(loadResult);
        }
    }

    /**
     * Null without a control, otherwise the control's subtitle attachments.
     */
    public ArrayList<Attachment> getSubtitleLang() {
        return mPlayerControl != null ? mPlayerControl.getSubtitleLangs() : null;
    }

    public void setSubtitleLang(String lang) {
        LG.d(TAG, "setSubtitleLang langCode : " + lang);
        if (mPlayerControl != null) {
            mPlayerControl.setSubtitleLang(lang);
        }
    }

    public void setSubtitleSize(Subtitle.Size size) {
        LG.d(TAG, "setSubtitleSize size : " + size);
        // The enum's ordinal is stored, so reordering Subtitle.Size would change the meaning of
        // values already saved.
        PlayerSettings.setSubtitleSize(getWeakContext(), size.ordinal());
    }

    public void setSubtitleColor(Subtitle.Color color) {
        LG.d(TAG, "setSubtitleColor color : " + color);
        // The colour is stored as its ordinal as well, with the same dependence on enum order.
        PlayerSettings.setSubtitleColor(getWeakContext(), color.ordinal());
    }

    public void setSubtitleEnable(boolean enable) {
        LG.d(TAG, "setSubtitleEnable isEnable : " + enable);
        // The setting is stored through PlayerSettings with the player's context. This class does
        // not pass it to the control.
        PlayerSettings.setNeedSubtitleEnable(getWeakContext(), enable);
    }

    /**
     * Uses the same play-auth gate as play(). A denied check reports ERROR_APP_PERMISSION with a
     * null detail map.
     */
    public void playIndex(int index) {
        if (PlayerSettings.getPlayAuth(getWeakContext())) {
            LG.d(TAG, "YoukuVideoPlayer call playIndex auth pass, index : " + index);
            // The screen view is closed before switching index, so the previous video's surface is
            // not shown while the new item loads.
            closeScreenView();
            if (mPlayerControl != null) {
                mPlayerControl.playIndex(index);
            }
        } else {
            LG.e(TAG, "playIndex auth failed.");
            if (mPlayerMonitor != null) {
                mPlayerMonitor.onLoadFail(LoadFailure.ERROR_APP_PERMISSION, null);
            }
        }
    }

    /**
     * @return true: 可以seek, false: 不可以seek
     */
    public boolean seekTo(int whereto) {
        LG.d(TAG, "YoukuVideoPlayer call seekTo whereto : " + whereto);
        if (mPlayerControl != null) {
            // Returns the control's answer on whether the seek was accepted, and false without a
            // control.
            return mPlayerControl.seekTo(whereto);
        }
        return false;
    }

    public boolean fastForward(int sec) {
        LG.d(TAG, "YoukuVideoPlayer call fastForward sec : " + sec);
        boolean result = false;
        if (mPlayerControl != null) {
            // The step in seconds goes to the control, and its boolean result is returned.
            // fastBackward follows the same pattern.
            result = mPlayerControl.fastForward(sec);
            return result;
        }
        return result;
    }

    public boolean fastBackward(int sec) {
        LG.d(TAG, "YoukuVideoPlayer call fastBackward sec : " + sec);
        boolean result = false;
        if (mPlayerControl != null) {
            result = mPlayerControl.fastBackward(sec);
            return result;
        }
        return result;
    }

    public int adjustVolumn(boolean upOrDown) {
        LG.d(TAG, "adjustVolumn upOrDown : " + upOrDown);
        int result = 0;
        if (mPlayerControl != null) {
            // The control's volume result is returned, and 0 without a control.
            result = mPlayerControl.adjustVolume(upOrDown);
            return result;
        }
        return result;
    }

    public boolean canPause() {
        LG.d(TAG, "YoukuVideoPlayer call canPause");
        boolean result = false;
        if (mPlayerControl != null) {
            result = mPlayerControl.canPause();
            return result;
        }
        return result;
    }

    public boolean canSeekForward() {
        LG.d(TAG, "YoukuVideoPlayer call canSeekForward");
        boolean result = false;
        if (mPlayerControl != null) {
            result = mPlayerControl.canSeekForward();
            return result;
        }
        return result;
    }

    public boolean canSeekBackward() {
        LG.d(TAG, "YoukuVideoPlayer call canSeekBackward");
        boolean result = false;
        if (mPlayerControl != null) {
            result = mPlayerControl.canSeekBackward();
            return result;
        }
        return result;
    }

    public int getCurrentPosition() {
        LG.d(TAG, "YoukuVideoPlayer call canSeekBackward");
        int result = 0;
        if (mPlayerControl != null) {
            result = mPlayerControl.getCurrentPosition();
            return result;
        }
        return result;
    }

    public int getDuration() {
        if (mPlayerControl == null) {
            LG.e(TAG, "isPlaybackState default 0");
            return 0;
        }
        // The control's duration, in the same units as getCurrentPosition.
        return mPlayerControl.getDuration();
    }

    public int getCurrentDefinition() {
        // Without a control, definition 1 is returned.
        return mPlayerControl != null ? mPlayerControl.getDefinition() : 1;
    }

    public List<Integer> getSupportDefinitions() {
        LG.d(TAG, "getSupportDefinitions");
        // Null without a control, otherwise the control's list of supported definitions.
        return mPlayerControl != null ? mPlayerControl.getSupportDefinitions() : null;
    }

    public int getVideoHeaderTime() {
        int result = 0;
        if (mPlayerControl != null) {
            PlayInfo info = mPlayerControl.getPlayInfo();
            if (info != null) {
                // Header and tail times come from play info fields and are 0 until play info
                // exists.
                result = info.headerTime;
                LG.d(TAG, "YoukuVideoPlayer call getVideoHeaderTime  : " + result);
                return result;
            }
        }
        return result;
    }

    public int getVideoTailTime() {
        int result = 0;
        if (mPlayerControl != null) {
            PlayInfo info = mPlayerControl.getPlayInfo();
            if (info != null) {
                result = info.tailTime;
                LG.d(TAG, "YoukuVideoPlayer call getVideoTailTime :  " + result);
                return result;
            }
        }
        return result;
    }

    public boolean isAdvertInPlayback() {
        if (mPlayerControl == null) {
            LG.e(TAG, "isPlaybackState default false");
            return false;
        }
        // True while any ad is playing, not only a pre-roll.
        return mPlayerControl.isAdvertInPlayback();
    }

    public boolean isPlaybackState() {
        if (mPlayerControl == null) {
            LG.e(TAG, "isPlaybackState default false");
            return false;
        }
        int state = mPlayerControl.getState();
        LG.d(TAG, "isPlaybackState state : " + state);
        // The preparing, prepared and playing states count as playback. Paused and stopped do not.
        if (state == PlayEvent.PE_STATE_PLAYING || state == PlayEvent.PE_STATE_PREPARING || state == PlayEvent.PE_STATE_PREPARED) {
            return true;
        }
        return false;
    }

    public int getDecodeType() {
        return mPlayerControl.getDecodeType();
    }

    public void setDataSource(PlayItemBuilder datasource) {
        LG.d(TAG, "YoukuVideoPlayer call setDataSource.");
        // Precondition: mPlayerControl must be non-null, because ensureDatasource and the stop
        // below dereference it.
        ensureDatasource();
        // The current playback is stopped before the new source replaces the list.
        mPlayerControl.stop(false, true);
        // The single item replaces the current list.
        mDataSource.setDataSource(datasource);
    }

    public void setDataSource(ArrayList<PlayItemBuilder> datasource, int playIndex) {
        LG.d(TAG, "YoukuVideoPlayer call setDataSource. index : " + playIndex);
        ensureDatasource();
        mPlayerControl.stop(false, true);
        // The new list replaces the old one and playback starts from playIndex, as the data source
        // interprets it.
        mDataSource.setDataSource(datasource, playIndex);
    }

    /**
     * Appending does not stop playback, unlike the setDataSource overloads. It only creates and
     * attaches the data source if needed.
     */
    public void appendDataSource(PlayItemBuilder datasource) {
        ensureDatasource();
        mDataSource.appendDataSource(datasource);
    }

    public void appendDataSource(ArrayList<PlayItemBuilder> datasources) {
        ensureDatasource();
        mDataSource.appendDataSource(datasources);
    }

    public ArrayList<PlayItemBuilder> getVideoList() {
        // A converted list is returned, built by PlayItemUtil.itemsToBuilders, or null without a
        // data source.
        return mDataSource != null ? PlayItemUtil.itemsToBuilders(mDataSource.getVideoList()) : null;
    }

    public void requestVideoList() {
        // Does nothing until a data source exists. The result arrives through
        // PlaylistListenerImpl.
        if (mDataSource != null) {
            mDataSource.requestVideoList();
        }
    }

    /**
     * The only caller of setIGetExtraParams4TrackVV, run once from init.
     */
    private void initStatisticsParameter() {
        setIGetExtraParams4TrackVV();
    }

    /**
     * Creates the data source once and wires its three listeners. The data source is re-attached
     * to the control on every call. It is synchronized so that concurrent setters cannot create
     * two sources.
     */
    private synchronized void ensureDatasource() {
        if (mDataSource == null) {
            LG.d(TAG, "ensureDatasource : datasource == null");
            // Each listener holds the player weakly, so the data source does not keep the player
            // reachable.
            mDataSource = new PlayerDataSource(getWeakContext());
            mDataSource.setOnLoadingstateListener(new LoadingStateListenerImpl(this));
            mDataSource.setPlaylistListener(new PlaylistListenerImpl(this));
            mDataSource.setPlayItemlistener(new PlayItemListenerImpl(this));
            // The playlist type is applied only when the source is created. A later
            // setPlayListTyep does not reach an existing source.
            mDataSource.setDataSourcePlayListType(mPlayListType);
        } else {
            LG.d(TAG, "ensureDatasource : datasource != null");
        }
        // The control is pointed at the data source on every call, including after release()
        // detached it, provided the control still exists.
        mPlayerControl.setDataSource(this.mDataSource);
    }

    /**
     * Relays data-source callbacks to the player's listeners through a weak reference. Exceptions
     * from outer listeners are swallowed so they cannot break the data source.
     */
    static class PlayItemListenerImpl implements PlayItemListener {
        WeakReference<YoukuVideoPlayer> playerRef;

        public PlayItemListenerImpl(YoukuVideoPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        /**
         * Returns null once the player has been collected, and every callback below checks that
         * before forwarding.
         */
        public YoukuVideoPlayer getPlayer() {
            return playerRef == null || playerRef.get() == null ? null : playerRef.get();
        }

        @Override
        public void onPlayItemChanged(PlayItemBuilder item, int index) {
            LG.d(TAG, "onPlayItemChanged index : " + index);
            try {
                // The monitor and the item listener share one try block, so an exception thrown by
                // the monitor also skips the item listener.
                if (getPlayer() != null && getPlayer().mPlayerMonitor != null) {
                    getPlayer().mPlayerMonitor.onPlayItemChanged(item, index);
                }

                if (getPlayer() != null && getPlayer().mPlayItemListener != null) {
                    getPlayer().mPlayItemListener.onPlayItemChanged(item, index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards playlist updates and playlist load failures to the player's playlistListener. A
     * collected player or a missing listener drops them.
     */
    static class PlaylistListenerImpl implements PlaylistListener {
        WeakReference<YoukuVideoPlayer> playerRef;

        public PlaylistListenerImpl(YoukuVideoPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        public YoukuVideoPlayer getPlayer() {
            return playerRef == null || playerRef.get() == null ? null : playerRef.get();
        }

        @Override
        public void onPlaylistUpdated(ArrayList<PlayItemBuilder> playlist, boolean requested, boolean more) {
            try {
                // The playlist and both flags pass through unchanged. Exceptions from the listener
                // are swallowed.
                if (getPlayer() != null && getPlayer().playlistListener != null) {
                    getPlayer().playlistListener.onPlaylistUpdated(playlist, requested, more);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadPlaylistFailed(int type, int code, String msg) {
            try {
                if (getPlayer() != null && getPlayer().playlistListener != null) {
                    getPlayer().playlistListener.onLoadPlaylistFailed(type, code, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the data source's loading events into monitor callbacks. For failures it also builds a
     * detail map and sends an error report through Track.
     */
    static class LoadingStateListenerImpl implements LoadingStateListener {
        WeakReference<YoukuVideoPlayer> playerRef;

        public LoadingStateListenerImpl(YoukuVideoPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        public YoukuVideoPlayer getPlayer() {
            return playerRef == null || playerRef.get() == null ? null : playerRef.get();
        }

        /**
         * Only play-info, next/previous and video-at loads are reported. Every other load type is
         * filtered out.
         */
        private boolean isMonitoredLoadingType(BizzType type) {
            return type != null && (type == BizzType.PLAYINFO || type == BizzType.NEXTPREVIOUS || type == BizzType.VIDEOAT);
        }

        @Override
        public void onStartLoading(BizzType type) {
            LG.d(TAG, "onStartLoading loadingType : " + type);
            if (!isMonitoredLoadingType(type)) {
                return;
            }
            try {
                if (getPlayer() != null && getPlayer().mPlayerMonitor != null) {
                    getPlayer().mPlayerMonitor.onStartLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadingComplete(BizzType type, Object arg) {
            // A successful load becomes onLoadSuccess. The arg object is not used.
            LG.d(TAG, "onLoadingComplete loadingType : " + type);
            if (!isMonitoredLoadingType(type)) {
                return;
            }
            try {
                if (getPlayer() != null && getPlayer().mPlayerMonitor != null) {
                    getPlayer().mPlayerMonitor.onLoadSuccess();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadingFailed(BizzType type, int errorType, String errorCode, String errorMsg, Object arg) {
            LG.e(TAG, "onLoadingFailed loadingType : " + type + " ,errorType : " + errorType + " ,errorCode : " + errorCode + " ,errorMessage : " + errorMsg);
            if (!isMonitoredLoadingType(type)) {
                LG.e(TAG, "onLoadingFailed don't notify");
                return;
            }

            // Read only at the end, after the monitor has been told of the failure.
            boolean isAD = false;
            // If the player has been collected, nothing is reported, neither to the monitor nor to
            // Track.
            if (getPlayer() == null) {
                return;
            }
            //!!!! Notify
            LoadFailure failure = LoadFailure.OTHER;
            HashMap errorMap = new HashMap<>();
            // Every failure type uses ":0" as the id suffix, except play-control failures.
            String uidError = ":0";
            switch (errorType) {
                // This is the only listed case that keeps errorCode, so only server failures
                // report their original code to Track. Every other case clears it.
                case ERROR_SERVER_FAIL:
                    failure = LoadFailure.NETWORK_FAILED;
                    errorMap.put(LoadFailure.NETWORK_FAILED.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    LG.saveRecord(LoadFailure.NETWORK_FAILED.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    break;
                case ERROR_NETWORK:
                case ERROR_ALBUMINFO_EMPTY:
                    // These two codes keep failure OTHER, add no errorMap entry and send an empty
                    // error code.
                    errorCode = "";
                    break;
                // The limit, empty-play-info, next/previous and video-info cases all follow one
                // pattern: set the failure, record "errorCode:<code>|errorMsg:<msg>" in the map
                // and LG, then clear errorCode.
                case ERROR_IPLIMIT:
                    failure = LoadFailure.IP_LIMIT;
                    errorMap.put(LoadFailure.IP_LIMIT.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    LG.saveRecord(LoadFailure.IP_LIMIT.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    errorCode = "";
                    break;
                case ERROR_MOBILELIMIT:
                    failure = LoadFailure.MOBILE_LIMIT;
                    errorMap.put(LoadFailure.MOBILE_LIMIT.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    LG.saveRecord(LoadFailure.MOBILE_LIMIT.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    errorCode = "";
                    break;
                case ERROR_PLAYINFO_EMPTY:
                    failure = LoadFailure.UNREACHED;
                    try {
                        // This marks that play info never arrived, so a later stop sends the
                        // "-998" back-fill VV.
                        getPlayer().vvPlayInfoIsEmpty = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    errorMap.put(LoadFailure.UNREACHED.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    LG.saveRecord(LoadFailure.UNREACHED.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    errorCode = "";
                    break;
                case ERROR_NEXT_NOT_EXIST:
                    failure = LoadFailure.NEXT_NOT_EXIST;
                    errorMap.put(LoadFailure.NEXT_NOT_EXIST.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    LG.saveRecord(LoadFailure.NEXT_NOT_EXIST.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    errorCode = "";
                    break;
                case ERROR_VIDEOINFO_ERROR:
                    failure = LoadFailure.VIDEOINFO_ERROR;
                    errorMap.put(LoadFailure.VIDEOINFO_ERROR.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    LG.saveRecord(LoadFailure.VIDEOINFO_ERROR.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    errorCode = "";
                    break;
                case ERROR_PREVIOUSE_NOT_EXIST:
                    failure = LoadFailure.PREVIOUS_NOT_EXIST;
                    errorMap.put(LoadFailure.PREVIOUS_NOT_EXIST.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    LG.saveRecord(LoadFailure.PREVIOUS_NOT_EXIST.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    errorCode = "";
                    break;
                case ERROR_PLAYINFO_PLAY_CODE:
                    // For play-control failures, errorMsg carries a numeric play code, and arg is
                    // cast to String as its description. For example, errorMsg "12" with arg "x"
                    // gives the description "12_x".
                    errorMap.put("play_code", StringUtil.string2Int(errorMsg));
                    errorMap.put(LoadFailure.PLAY_CONTROL.toString(), StringUtil.string2Int(errorMsg));
                    LG.saveRecord(LoadFailure.PLAY_CONTROL.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    errorMap.put(LoadFailure.PLAY_CONTROL.toString() + "_DESC", (String) arg);
                    errorMap.put("PLAY_CONTROL_LIVE", arg);
                    //Failed desc
                    String controlDesc = String.valueOf(StringUtil.string2Int(errorMsg)) + "_" + (String) arg;
                    // The suffix is built from errorCode, not errorMsg. For example, errorCode "7"
                    // gives ":7", so ordinal 9 would give "40000:9:7".
                    uidError = ":" + String.valueOf(StringUtil.string2Int(errorCode));
                    failure = LoadFailure.PLAY_CONTROL;
                    try{
                        // This failure still counts as a view, sent with errorMsg as the play
                        // code.
                        getPlayer().sendVVBeginOnLoadingFailed(errorMsg);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    errorCode = "";
                    // The combined description replaces errorMsg, and the Track report sends it as
                    // desc.
                    errorMsg = controlDesc;

                    break;
                default:
                    errorMap.put(LoadFailure.OTHER.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    LG.saveRecord(LoadFailure.OTHER.toString(), "errorCode:" + errorCode + "|errorMsg:" + errorMsg);
                    errorCode = "";
                    break;
            }

            //!!!! Send
            errorMap.put("LoadFailure", LG.getRecord());
            LG.printRecord();
            try {
                if (getPlayer() != null && getPlayer().mPlayerMonitor != null) {
                    getPlayer().mPlayerMonitor.onLoadFail(failure, errorMap);
                } else {
                    LG.e("PlayerMonitor is null,  failure:" + failure);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Read after the monitor call, so the report reflects any ad state the monitor's
            // handling produced.
            if (getPlayer() != null && getPlayer().mPlayerControl != null) {
                isAD = getPlayer().mPlayerControl.isAdvertInPlayback();
            }

            // !!!! Track
            String sidStatis = String.valueOf(40000);
            try {
                // The id is "40000:<failure ordinal><suffix>". The suffix defaults to ":0", so
                // ordinal 3 gives "40000:3:0". Play-control failures use ":<errorCode>" instead.
                uidError = String.valueOf(40000) + ":" + String.valueOf(failure.ordinal()) + uidError;
            } catch (Exception e) {
            }
            String desc = errorMsg;
            // The report carries the cleared or original errorCode as its last argument, as
            // decided in the switch.
            Track.sendAliErrorInfo(isAD, sidStatis, uidError, desc, errorCode);

        }

        @Override
        public void notifyNextPreviousState(boolean hasPrevious, boolean hasNext) {
            try {
                // Both flags are passed to the monitor in the order previous, next.
                if (getPlayer() != null && getPlayer().mPlayerMonitor != null) {
                    getPlayer().mPlayerMonitor.onPreviousNextStateChange(hasPrevious, hasNext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setPlayStatCallback(PlayStatCallback playStatCallback) {
        LG.d(TAG, "setPlayStatCallback ");
        // The callback is stored in a static Track field, so it serves every player until
        // release() clears it.
        Track.mPlayStatCallback = playStatCallback;
    }

    public void setNeedSkipHeader(boolean needSkip) {
        LG.d(TAG, "setNeedSkipHeader value : " + needSkip);
        PlayerSettings.setNeedSkipHeader(getWeakContext(), needSkip);
    }

    public void setNeedSkipTail(boolean needSkip) {
        LG.d(TAG, "setNeedSkipTail value : " + needSkip);
        PlayerSettings.setNeedSkipTail(getWeakContext(), needSkip);
        // Unlike the header setting, a tail change is pushed to the singleton immediately through
        // updateSkipTail.
        LoadTimeRecorder.getInstance().updateSkipTail();

    }

    public void setNeedAutoNext(boolean auto) {
        LG.d(TAG, "setNeedAutoNext value : " + auto);
        PlayerSettings.setNeedAutoNext(getWeakContext(), auto);
    }

    public void setPreferDefinition(int definition) {
        // Only definitions 1 to 5 are accepted. Anything else throws before the setting is stored.
        if (definition <= PlayEvent.PE_QUALITY_UNDEFINED || definition > PlayEvent.PE_QUALITY_4K) {
            throw new IllegalArgumentException("Invalid deinition value");
        }
        LG.d(TAG, "setPreferDefinition definition : " + definition);
        PlayerSettings.setPreferDefinition(definition);
    }

    public void setPlayAdvert(boolean needAdvert) {
        LG.d(TAG, "setPlayAdvert : " + needAdvert);
        // Stored process-wide, and setAdvertAction can also change it.
        PlayerSettings.setNeedPlayAdvert(needAdvert);
    }

    public void setPlayMidAdvert(boolean needAdvert) {
        LG.d(TAG, "setPlayAdvert : " + needAdvert);
        // Stores the mid-roll setting, not the pre-roll one.
        PlayerSettings.setNeedPlayMidAdvert(needAdvert);
    }

    public void setNeedContinuePlay(boolean needContinue) {
        LG.d(TAG, "setNeedContinuePlay value : " + needContinue);
        PlayerSettings.setNeedContinuePlay(needContinue);
    }

    /**
     * Only passes layout values to the screen view. This overload never makes the pause ad
     * visible.
     */
    public void setPauseAdvertShowData(AdInfo adInfo, final PauseAdvertShowParams showParams, int height, int bottom) {
        if (mScreenView != null) {
            mScreenView.setPauseAdvertParams(showParams, height, bottom);
        }
    }

    public void setPauseAdvertShowData(AdInfo adinfo, final PauseAdvertShowParams showParams, int height, int bottom, boolean needShow) {
        if (mScreenView != null) {
            mScreenView.setPauseAdvertParams(showParams, height, bottom);
        }
        // The ad is shown only when needShow is true and a control exists. Layout values are
        // applied before that, provided a screen view exists.
        if (mPlayerControl != null && needShow) {
            ((LoadTimeRecorder) mPlayerControl).showPauseAdvert(adinfo);
        }
    }

    public void setPauseAdvertShow(boolean show) {
        if (mScreenView != null) {
            // The listener turns each visibility change into onShowPauseAdvert or
            // onDismissPauseAdvert on the monitor.
            mScreenView.setPauseAdvertShow(show, new PauseAdvertView.PauseAdvertListener() {
                @Override
                public void onVisibilityChanged(boolean isShow) {
                    if (mPlayerMonitor != null) {
                        if (isShow) {
                            mPlayerMonitor.onShowPauseAdvert();
                        } else {
                            mPlayerMonitor.onDismissPauseAdvert();
                        }
                    }
                }
            });
        }
    }

    public void closePauseAdvert() {
        if (mScreenView != null) {
            // Only the hidden transition is reported. A change to visible is ignored.
            mScreenView.onPlayProcess(new PauseAdvertView.PauseAdvertListener() {
                @Override
                public void onVisibilityChanged(boolean isShow) {
                    if (mPlayerMonitor != null) {
                        if (isShow) {
                        } else {
                            mPlayerMonitor.onDismissPauseAdvert();
                        }
                    }
                }
            });
        }
    }

    public void startSession(Activity activity) {

    }

    public void endSession(Activity activity) {

    }

    public void onKillProcess(Context context) {

    }

    public String getSupportMaxDefinitionFormat(Context context) {
        // Delegates to PlayerUACheckUtils with the caller's context. This is a per-device answer
        // and does not depend on this instance.
        String maxDefintionFormat = PlayerUACheckUtils.isSupportMaxDefinitionFormat(context);
        LG.d(TAG, "getSupportMaxDefinitionFormat maxDefintionFormat : " + maxDefintionFormat);
        return maxDefintionFormat;
    }

    public int getSupportMaxDefinition(Context context) {
        int maxDefinition = PlayerUACheckUtils.isSupportMaxDefinition(context);
        LG.d(TAG, "getSupportMaxDefinition maxDefinition : " + maxDefinition);
        return maxDefinition;
    }

    public boolean isSupportH265Device(Context context) {
        boolean result = PlayerUACheckUtils.isSupportH265Device(context);
        LG.d(TAG, "isSupportH265Device isSupport : " + result);
        return result;
    }

    public static boolean isSupportYoukuPlayer(Context context) {
        // A static check that can be called before any player exists. getAdRequestFormat builds on
        // it.
        boolean result = PlayerUACheckUtils.isSupportYoukuPlayer(context);
        LG.d(TAG, "isSupportYoukuPlayer : " + result);
        return result;
    }

    public boolean isTrueViewAdvert() {
        LG.d(TAG, "isTrueViewAdvert : ");
        return AdvertManager.getInstance().isTrueViewAdvert();
    }

    public boolean canCloseTrueViewAdvert() {
        LG.d(TAG, "canCloseTrueViewAdvert");
        return mPlayerControl != null ? ((LoadTimeRecorder) mPlayerControl).canCloseTrueViewAdvert() : false;
    }

    public boolean closeTrueViewAdvert() {
        LG.d(TAG, "closeTrueViewAdvert");
        boolean result = false;
        if (mPlayerControl != null) {
            // The ad end is reported with the current position before the ad is closed.
            AdvertManager.getInstance().aliEndDisposeAdvert(mPlayerControl.getCurrentPosition() / 1000, 1);
            // The ad end is reported in whole seconds before the close. For example, position 8200
            // gives 8.
            result = ((LoadTimeRecorder) mPlayerControl).closeTrueViewAdvert();
        }
        return result;
    }


    public static String getAdRequestFormat(Context context) {
        // The ad stream format follows the player type: "flv" if supported, otherwise "m3u8".
        return isSupportYoukuPlayer(context) ? "flv" : "m3u8";
    }

    public void setAdPlayRequestCookie(CookieCallback cookieCallback) {
        // Static and shared by all players. release() nulls it.
        AdvertManager.mCookieCallback = cookieCallback;
    }

    public void setUserCookie(String userCookie) {
        LG.d(TAG, "setUserCookie");
        PlayerSettings.setUserCookie(userCookie);
    }

    public void setUserCookiePTokenWithSToken(String pToken, String sToken) {
        LG.d(TAG, "setUserCookiePTokenWithSToken");
        // Both tokens are stored on every call. Neither is checked for being empty.
        PlayerSettings.setUserCookiePToken(pToken);
        PlayerSettings.setUserCookieSToken(sToken);
    }

    public void setPreloadNextInfo(VideoInfoUPS videoInfo) {
        LG.d(TAG, "preloadNextInfo ");
        // Stored on the singleton, so it takes effect regardless of this instance's state.
        LoadTimeRecorder.getInstance().setPreloadNextInfo(videoInfo);
    }

    public boolean isVrReseted() {
        // The VR calls below all go to the singleton directly and work even when mPlayerControl is
        // null.
        return LoadTimeRecorder.getInstance().isVrReseted();
    }

    public void driftVrVideoOrientation(int orientation, float scaleX) {
        LG.d(TAG, "changeVideoOrientation ... ");
        LoadTimeRecorder.getInstance().driftVrVideoOrientation(orientation, scaleX);
    }

    /**
     * 重置VR视频位置
     */
    public void resetVrVideoPositioin() {
        LG.d(TAG, "resetVrVideoPositioin ...");
        LoadTimeRecorder.getInstance().resetVrVideoPosition();
    }

    public void setVrVideoDrift(float drift) {
        LG.d(TAG, "setVrVideoDrift ...");
        LoadTimeRecorder.getInstance().setVrVideoDrift(drift);
    }

    public boolean isVrVideo() {
        if (mPlayerControl != null) {
            PlayInfo info = mPlayerControl.getPlayInfo();
            if (info != null) {
                // The VR flag is the play info field "video_is_vr", and false is returned until
                // play info exists.
                boolean isVr = info.getBoolean("video_is_vr");
                LG.d(TAG, "YoukuVideoPlayer call isVrVideo  : " + isVr);
                return isVr;
            }
        }
        return false;
    }

    public boolean getIsVip() {
        // With the switch off, the VIP state and both jump addresses are reported as false or "".
        if (!AdvertDetailVipSwitch.isOpen()) {
            LG.d(TAG, "getIsVip getAdvertDetailVipSwitch  false.");
            return false;
        }
        return AdvertManager.getInstance().getIsVip();
    }

    public String getAdvertDetailJumpAddress() {
        if (!AdvertDetailVipSwitch.isOpen()) {
            LG.d(TAG, "getAdvertDetailJumpAddress getAdvertDetailVipSwitch  false.");
            return "";
        }
        return AdvertManager.getInstance().getAdvertDetail();
    }

    public String getPauseAdvertDetailJumpAddress() {
        if (!AdvertDetailVipSwitch.isOpen()) {
            LG.d(TAG, "getPauseAdvertDetailJumpAddress getAdvertDetailVipSwitch  false.");
            return "";
        }
        return AdvertManager.getInstance().getPauseAdvertDetail();
    }

    public void setAdvertAction(String action, Map<Object, Object> data) {
        LG.d(TAG, "setAdvertAction action : " + action);
        // An empty action or a null map does nothing.
        if (TextUtils.isEmpty(action) || data == null) {
            return;
        }
        // An action applies only when the same key is also present in data. Missing values default
        // to true for the three play toggles and to false for closing.
        if ("yk_player_event_ad_pre_play".equalsIgnoreCase(action) && data.containsKey("yk_player_event_ad_pre_play")) {
            boolean preAdIsPlay = StringUtil.getBoolean("yk_player_event_ad_pre_play", data, true);
            LG.d(TAG, "setAdvertAction preAdIsPlay : " + preAdIsPlay);
            setPlayAdvert(preAdIsPlay);
        }
        if ("yk_player_event_ad_pause_play".equalsIgnoreCase(action) && data.containsKey("yk_player_event_ad_pause_play")) {
            boolean pauseAdIsPlay = StringUtil.getBoolean("yk_player_event_ad_pause_play", data, true);
            LG.d(TAG, "setAdvertAction pauseAdIsPlay : " + pauseAdIsPlay);
            PlayerSettings.setNeedPlayPauseAdvert(pauseAdIsPlay);
        }
        if ("yk_player_event_ad_mid_play".equalsIgnoreCase(action) && data.containsKey("yk_player_event_ad_mid_play")) {
            boolean midAdIsPlay = StringUtil.getBoolean("yk_player_event_ad_mid_play", data, true);
            LG.d(TAG, "setAdvertAction midAdIsPlay : " + midAdIsPlay);
            setPlayMidAdvert(midAdIsPlay);
        }
        if ("yk_player_event_ad_pause_close".equalsIgnoreCase(action) && data.containsKey("yk_player_event_ad_pause_close")) {
            boolean closePauseAd = StringUtil.getBoolean("yk_player_event_ad_pause_close", data, false);
            LG.d(TAG, "setAdvertAction closePauseAd : " + closePauseAd);
            // The pause ad is closed only when the value is true. The false default means a value
            // that cannot be read closes nothing.
            if (closePauseAd) {
                closePauseAdvert();
            }
        }
    }

    /**
     * An unrecognised action returns an empty map, never null.
     */
    public Map<Object, Object> getAdvertAction(String action, Map<Object, Object> data) {
        // The action is compared case-insensitively with three distinct names, so at most one
        // entry is added, keyed by the action as passed.
        Map<Object, Object> result = new HashMap<Object, Object>();
        if ("yk_player_event_ad_is_vip".equalsIgnoreCase(action)) {
            boolean isVip = getIsVip();
            result.put(action, isVip);
        }
        if ("yk_player_event_ad_pause_detail".equalsIgnoreCase(action)) {
            String pauseAdvertDetailUrl = getPauseAdvertDetailJumpAddress();
            result.put(action, pauseAdvertDetailUrl);
        }
        if ("yk_player_event_ad_detail".equalsIgnoreCase(action)) {
            String advertDetailUrl = getAdvertDetailJumpAddress();
            result.put(action, advertDetailUrl);
        }
        return result;
    }

    public void setPlayerAction(String action, Map<Object, Object> data) {

    }

    public Map<Object, Object> getPlayerAction(String action, Map<Object, Object> data) {
        LG.d(TAG, "getPlayerAction action : " + action);
        Map<Object, Object> playMap = new HashMap<Object, Object>();
        // Only "video_info", "version_info" and "exception_info" add entries. Any other action
        // returns an empty map.
        if ("video_info".equalsIgnoreCase(action)) {
            playMap.putAll(getVideoInfo());
        }
        try {
            if ("version_info".equalsIgnoreCase(action)) {
                playMap.put("sdk_version_info", "2.2.0.150");
                // The player type is the check result as the string "true" or "false".
                playMap.put("sdk_player_type", String.valueOf(PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("exception_info".equalsIgnoreCase(action)) {
            // The map holds whatever LG has recorded since its last clearRecord.
            playMap.putAll(LG.getRecordMap());
        }
        LG.d(TAG, "getPlayerAction playMap : " + playMap);
        return playMap;
    }

    public Map<Object, Object> getVideoInfo() {

        Map<Object, Object> videoMap = new HashMap<Object, Object>();
        try {
            // Without play info the map is empty. Otherwise it holds nine entries under renamed
            // keys. For example, "video_title" is returned as "title" and "video_is_vr" as
            // "is_panorama".
            if (mPlayerControl != null) {
                PlayInfo info = mPlayerControl.getPlayInfo();
                if (info != null) {
                    LG.d(TAG, "getVideoInfo ");
                    videoMap.put("showid", info.getString("showid"));
                    videoMap.put("title", info.getString("video_title"));
                    videoMap.put("pk_odshow", info.getString("pk_odshow"));
                    videoMap.put("totalseconds", info.getInt("video_videoinfo_total_second"));
                    videoMap.put("is_panorama", info.getBoolean("video_is_vr"));
                    videoMap.put("show_vthumburl", info.getString("video_show_vthumburl"));
                    videoMap.put("prompt_reason", info.getString("video_vip_promt_reason"));
                    videoMap.put("prompt_link", info.getString("video_vip_promt_link"));
                    videoMap.put("img_hd", info.getString("video_img_hd"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoMap;
    }

    public SurfaceView getSurfaceView() {
        // Null until setScreenView accepts a view, and again after release().
        if (mScreenView != null) {
            LG.d(TAG, "getSurfaceView.");
            return mScreenView.getSurfaceView();
        }
        return null;
    }

    /**
     * 来改变屏幕常亮
     *
     * @param isKeep 是否屏幕常亮
     */
    public void setOnScreenKeep(boolean isKeep) {
        LG.d(TAG, " , call setOnScreenKeep isKeep : " + isKeep);
        // Applied only while a control exists, through the LoadTimeRecorder cast.
        if (mPlayerControl != null) {
            ((LoadTimeRecorder) mPlayerControl).setScreenKeep(isKeep);
        }
    }

    /**
     * 设置播放窗口是否是小窗口
     */
    public void setPlayerIsSmall(boolean isSmall) {
        LG.d(TAG, "setPlayerIsSmall value : " + isSmall);
        // The small-window flag is process-wide and is stored before the countdown is redrawn.
        PlayerSettings.setPlayerIsSmall(isSmall);
        // After a window size change, the ad countdown is redrawn with the last received seconds,
        // but only while an ad is playing and seconds remain.
        if (isAdvertInPlayback() && adPlayCountDownTime > 0) {
            adUpdateCountDown(PlayEvent.PE_MSG_AD_COUNT_DOWN, adPlayCountDownTime);
        }
    }

    /**
     * 更新倒计时UI
     */
    private void adUpdateCountDown(int event, int sec) {
        if (mScreenView != null) {
            // The redraw is passed the current position, or 0 without a control.
            mScreenView.updateCountDown(event, sec, mPlayerControl != null ? mPlayerControl.getCurrentPosition() : 0);
        }
    }

    public ArrayList<Float> getMidPointsInfo() {
        // Comes straight from the MidPointsManager singleton, whatever this player's state.
        return MidPointsManager.getInstance().getMidPoints();
    }

    public static final void setAppFromYoukuCibn(Context context, boolean isFromYoukuCIBNApp) {
        // A static setting that the prepared state reads back through getFromYOUKUCIBNAPP to
        // decide on the inner test display.
        PlayerSettings.setFromYOUKUCIBNAPP(context, isFromYoukuCIBNApp);
    }

    /**
     * 设置外部传入的UUID
     */
    public static void setUUIDFromAPP(String uuid) {
        // Written to a static field, so it affects every player in the process.
        YunosUUID.OUT_UUID = uuid;
        LG.d(TAG, "setUUIDFromAPP uuid : " + uuid);
    }

    public static void setAdvertDetailWithVip(boolean isOpen) {
        // The value this sets is the switch that getIsVip and both jump-address getters test
        // through AdvertDetailVipSwitch.isOpen.
        ReleaseConfig.PLAYER_SDK_ADVERT_DETAIL_VIP_SWITCH = isOpen;
    }

    public static void setAliUASwitch(boolean isOpen) {
        LG.d(TAG, "setAliUASwitch value : " + isOpen);
        ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH = isOpen;
    }

    public static void setAntiTheftChainSeverEnv(boolean domestic, int env) {
        LG.d(TAG, "setAntiTheftChainSeverEnv type : " + domestic + " ,env : " + env);
        // Both values are written together as process-wide settings.
        ReleaseConfig.PLAYER_SDK_USED_TYPE_INTERNAL = domestic;
        ReleaseConfig.PLAYER_SDK_ANTITHEFTCHAIN_SERVER_ENV = env;
    }

    private static void setAntiTheftChainAuthCode(String authCode) {
        ReleaseConfig.PLAYER_SDK_ANTITHEFTCHAIN_AUTH_CODE = authCode;
    }

    private static void setCcode(String ccode) {
        PlayerCCode.YK_SDK_CCODE = ccode;
        LG.d(TAG, "setCcode : " + ccode);
    }


    public static void setInitSwitchAction(Map<Object, Object> data) {
        // A null map changes nothing. For each key that is present, true is passed to
        // StringUtil.getBoolean as the fallback.
        if (data != null) {
            LG.d(TAG, "setInitSwitchAction map : " + data);
            // Each switch is changed only if its key is present. To affect UT setup, this has to
            // run before initialization.
            if (data.containsKey("ott_sdk_ut_switch")) {
                ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH = StringUtil.getBoolean("ott_sdk_ut_switch", data, true);
            }
            if (data.containsKey("ott_sdk_ut_init_switch")) {
                ReleaseConfig.PLAYER_SET_SDK_INIT_ALI_UT = StringUtil.getBoolean("ott_sdk_ut_init_switch", data, true);
            }
            if (data.containsKey("ott_sdk_detail_vip")) {
                ReleaseConfig.PLAYER_SDK_ADVERT_DETAIL_VIP_SWITCH = StringUtil.getBoolean("ott_sdk_detail_vip", data, true);
            }
            if (data.containsKey("ott_sdk_p2p_switch")) {
                ReleaseConfig.PLAYER_SDK_P2P_SWITCH = StringUtil.getBoolean("ott_sdk_p2p_switch", data, true);
            }
        }
    }

    public static final void initialization(Context context, PlayDataParams playDataParams, boolean isDebug, boolean isTestHost, boolean isNewHost, boolean isCibn) {
        LG.dd(TAG, true, "initialization isDebug : " + isDebug + " ,isTestHost : " + isTestHost + " ,isCibn : " + isCibn);
        // Selects the domain type: 2 for the CIBN variant, 1 otherwise.
        int type = 1;
        if(isCibn){
            type = 2;
        }
        // Hands the chosen type to the int overload, which does the real setup.
        initialization(context, playDataParams, isDebug, isTestHost, isNewHost, type);
    }

    public static final void initialization(Context context, PlayDataParams playDataParams, boolean isDebug, boolean isTestHost, boolean isNewHost, int type) {
        // An empty process name does not stop setup. The check below treats it like the main
        // process.
        String processName = ProcessUtils.getProcessName(context);
        String packageName = context.getPackageName();
        // Without a package name nothing is set up, not even the crash handler.
        if (TextUtils.isEmpty(packageName)) {
            LG.dd(TAG, isDebug, " ,packageName is null. don't start.: " + packageName);
            return;
        }
        LG.dd(TAG, isDebug, "initialization processName : " + processName + " ,packageName : " + packageName + " ,isDebug : " + isDebug + " ,isTestHost : " + isTestHost + " ,domainType : " + type);
        try {
            // Full setup runs only in the main process, where the process name equals the package
            // name, or when the name cannot be read. Other processes skip it.
            if (packageName.equals(processName) || TextUtils.isEmpty(processName)) {
                LG.dd(TAG, isDebug, "initialization success start.");
                // The crash handler goes onto the calling thread before any other setup step runs.
                CrashReporter.attachCurrentThreadUncatchExceptionHandler();
                // -1 marks that no custom domain list was given. The map overload sets 1 for a
                // valid list and 0 for an invalid one.
                URLContainer.CUST_SET_DOMAIN_LIST_VALID = -1;
                // The logger below reads ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN after this call,
                // so the order of these two lines matters.
                ReleaseConfig.initDebugAndOfficial(isDebug, isTestHost, type);
                LG.initLogger(LG.TAG, ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN, isNewHost);
                // Each step is isolated, so one failing sub-system does not stop the ones after
                // it.
                try {
                    // AppContext is initialised before UT, whose getUTAppVersion reads
                    // AppContext.getContext().
                    AppContext.init(context, playDataParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Only this overload calls this step. The domain-map overload does not.
                    YunosUUID.initYunOsUuid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    initUT(context, playDataParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AcceleraterLauncher.startAcc(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    PackageUtils.setSdkBuildTime(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LG.d(TAG, "initialization success end.");
            } else {
                LG.d(TAG, "initialization pass.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LG.e(TAG, "initialization exception.");
        }
    }

    /**
     * Gives UTAnalytics fixed answers: logging on, isAliyunOsSystem false, the channel from
     * params.pid, the app version from PackageUtils, no crash listener and the crash handler left
     * enabled.
     */
    public static class IMP_IUTApplication implements IUTApplication {

        private PlayDataParams params;

        public IMP_IUTApplication(PlayDataParams params) {
            this.params = params;
        }

        @Override
        public boolean isUTLogEnable() {
            return true;
        }

        @Override
        public boolean isAliyunOsSystem() {
            return false;
        }

        @Override
        public String getUTChannel() {
            // Without params the channel is the empty string.
            return params != null ? params.pid : "";
        }

        @Override
        public String getUTAppVersion() {
            String versionName = "";
            try {
                // The reported version string comes from PackageUtils.getAppVersionCode. Any
                // failure yields "".
                versionName = PackageUtils.getAppVersionCode(AppContext.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return versionName;
        }

        @Override
        public IUTRequestAuthentication getUTRequestAuthInstance() {
            // A new authentication object is built on each request, from the params captured in
            // the constructor.
            return getUTBaseRequestAuthentication(params);
        }

        @Override
        public IUTCrashCaughtListner getUTCrashCraughtListener() {
            return null;
        }

        @Override
        public boolean isUTCrashHandlerDisable() {
            return false;
        }
    }

    private static UTBaseRequestAuthentication getUTBaseRequestAuthentication(PlayDataParams params) {
        UTBaseRequestAuthentication baseRequestAuthentication;
        try {
            // Outer UT credentials are used only if both keys are present and non-empty.
            // Otherwise, and on any exception, the built-in default pair is used.
            if (params != null && params.outerMap != null && params.outerMap.containsKey("UT_APP_KEY") &&
                    params.outerMap.containsKey("UT_APP_SECRET") && !TextUtils.isEmpty((String) params.outerMap.get("UT_APP_KEY"))
                    && !TextUtils.isEmpty((String) params.outerMap.get("UT_APP_SECRET"))) {
                LG.dd(TAG, ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN, "initialization setRequestAuthentication outer UTAppKey: " + (String) params.outerMap.get("UT_APP_KEY"));
                baseRequestAuthentication = new UTBaseRequestAuthentication((String) params.outerMap.get("UT_APP_KEY"), (String) params.outerMap.get("UT_APP_SECRET"));
            } else {
                LG.dd(TAG, ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN, "initialization setRequestAuthentication default.");
                baseRequestAuthentication = new UTBaseRequestAuthentication("YOUR_UT_APP_KEY", "YOUR_UT_APP_SECRET");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            LG.dd(TAG, ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN, "initialization setRequestAuthentication Exception default.");
            baseRequestAuthentication = new UTBaseRequestAuthentication("YOUR_UT_APP_KEY", "YOUR_UT_APP_SECRET");
        }
        return baseRequestAuthentication;
    }

    private static void initUT(Context context, PlayDataParams playDataParams) {
        try {
            // UT starts only when both the UA switch and the init switch are on.
            if (ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH && ReleaseConfig.PLAYER_SET_SDK_INIT_ALI_UT) {
                LG.dd(TAG, ReleaseConfig.PLAYER_SET_SDK_INIT_ALI_UT, "initUT");
                // The context is cast to Application, so it must come from an application whose
                // context is an Application. A failure is caught as a Throwable.
                UTAnalytics.getInstance().setAppApplicationInstance((Application) context.getApplicationContext(), new IMP_IUTApplication(playDataParams));
                AntiTheftChainUtUtil.ut3init((Application) context.getApplicationContext());
            }
        } catch (Throwable exp) {
            exp.printStackTrace();
        }
    }

    private static boolean domainValidCheck(Map<Object, Object> domainList) {
        // All seven keys must be present with non-empty values. The values are cast to String, so
        // a non-String value throws. That exception is caught by initialization's outer catch,
        // which skips the rest of setup.
        if (domainList == null || domainList.size() <= 0) {
            LG.e(TAG, "domainValidCheck domainList is null or size < 0.");
            return false;
        }
        if (!domainList.containsKey("ott_domain_type")) {
            LG.e(TAG, "domainValidCheck containsKey(PlayEvent.OTT_DOMAIN_TYPE).");
            return false;
        }
        if (!domainList.containsKey("ott_domain_play")) {
            LG.e(TAG, "domainValidCheck containsKey(PlayEvent.OTT_DOMAIN_PLAY).");
            return false;
        }
        if (!domainList.containsKey("ott_domain_tv")) {
            LG.e(TAG, "domainValidCheck containsKey(PlayEvent.OTT_DOMAIN_TV).");
            return false;
        }
        if (!domainList.containsKey("ott_domain_statis")) {
            LG.e(TAG, "domainValidCheck containsKey(PlayEvent.OTT_DOMAIN_STATIS).");
            return false;
        }
        if (!domainList.containsKey("ott_domain_store")) {
            LG.e(TAG, "domainValidCheck containsKey(PlayEvent.OTT_DOMAIN_STORE).");
            return false;
        }
        if (!domainList.containsKey("ott_domain_ad_config")) {
            LG.e(TAG, "domainValidCheck containsKey(PlayEvent.OTT_DOMAIN_AD_CONFIG).");
            return false;
        }
        if (!domainList.containsKey("ott_domain_p2p")) {
            LG.e(TAG, "domainValidCheck containsKey(PlayEvent.OTT_DOMAIN_P2P).");
            return false;
        }
        // The casts run only after all seven keys are confirmed present.
        final String domainType = (String) domainList.get("ott_domain_type");
        final String domainPlay = (String) domainList.get("ott_domain_play");
        final String domainTv = (String) domainList.get("ott_domain_tv");
        final String domainStatis = (String) domainList.get("ott_domain_statis");
        final String domainStore = (String) domainList.get("ott_domain_store");
        final String domainAdConfig = (String) domainList.get("ott_domain_ad_config");
        final String domainP2P = (String) domainList.get("ott_domain_p2p");
        if (TextUtils.isEmpty(domainType)) {
            LG.e(TAG, "domainValidCheck domainType is null.");
            return false;
        }
        if (TextUtils.isEmpty(domainPlay)) {
            LG.e(TAG, "domainValidCheck domainPlay is null.");
            return false;
        }
        if (TextUtils.isEmpty(domainTv)) {
            LG.e(TAG, "domainValidCheck domainTv is null.");
            return false;
        }
        if (TextUtils.isEmpty(domainStatis)) {
            LG.e(TAG, "domainValidCheck domainStatis is null.");
            return false;
        }
        if (TextUtils.isEmpty(domainStore)) {
            LG.e(TAG, "domainValidCheck domainStore is null.");
            return false;
        }
        if (TextUtils.isEmpty(domainAdConfig)) {
            LG.e(TAG, "domainValidCheck domainAdConfig is null.");
            return false;
        }
        if (TextUtils.isEmpty(domainP2P)) {
            LG.e(TAG, "domainValidCheck domainP2P is null.");
            return false;
        }

        // Paths get exactly one joining slash. For example, domainTv "host" gives "host/" and
        // "host/layout/", and "host/" gives the same two values.
        URLContainer.CUST_YOUKU_OTT_TV_DOMAIN = domainTv.endsWith("/") ? domainTv : domainTv + "/";
        URLContainer.CUST_YOUKU_OTT_LAYOUT_DOMAIN = domainTv.endsWith("/") ? domainTv + "layout/" : domainTv + "/layout/";
        URLContainer.CUST_YOUKU_OTT_PLAY_DOMAIN = domainPlay.endsWith("/") ? domainPlay : domainPlay + "/";
        // For example, domainStatis "s" gives "s/openapi-wireless/".
        URLContainer.CUST_YOUKU_OTT_STATIS_DOMAIN = domainStatis.endsWith("/") ? domainStatis + "openapi-wireless/" : domainStatis + "/openapi-wireless/";
        // The store value ends in "?", so query parameters are appended directly to it.
        URLContainer.CUST_YOUKU_OTT_STORE_STATIS_DOMAIN = domainStore.endsWith("/") ? domainStore + "tv/v1/app/statis/player_apps?" : domainStore + "/tv/v1/app/statis/player_apps?";
        // For example, domainAdConfig "a" gives "a/sdkconfig.xml".
        URLContainer.CUST_YOUKU_OTT_AD_SDKCONFIG_URL = domainAdConfig.endsWith("/") ? domainAdConfig + "sdkconfig.xml" : domainAdConfig + "/sdkconfig.xml";
        // The type and P2P values are stored unchanged, without slash handling.
        URLContainer.CUST_LICENSE_TYPE_VALUE = domainType;
        URLContainer.CUST_P2P_TYPE_VALUE = domainP2P;
        LG.e(TAG, "domainValidCheck success.");
        return true;
    }

    /**
     * Does the same process check as the type overload. It also validates domainList, stores the
     * custom domains or falls back to the built-in ones, and sets CUST_SET_DOMAIN_LIST_VALID to 1
     * or 0.
     */
    public static final void initialization(Context context, PlayDataParams playDataParams, boolean isDebug, boolean isTestHost, boolean isNewHost, Map<Object, Object> domainList) {
        String processName = ProcessUtils.getProcessName(context);
        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            LG.dd(TAG, isDebug, " ,packageName is null. don't start.: " + packageName);
            return;
        }
        LG.dd(TAG, isDebug, "initialization processName : " + processName + " ,packageName : " + packageName + " ,isDebug : " + isDebug + " ,isTestHost : " + isTestHost + " ,domainList : " + domainList);
        try {
            if (packageName.equals(processName) || TextUtils.isEmpty(processName)) {
                LG.dd(TAG, isDebug, "initialization success start.");
                CrashReporter.attachCurrentThreadUncatchExceptionHandler();
                // Validation writes the custom URLContainer fields only on full success. On
                // failure it may return before touching them, and domainReset then applies the
                // defaults.
                if (domainValidCheck(domainList)) {
                    LG.dd(TAG, true, "domainValidCheck success.");
                    URLContainer.CUST_SET_DOMAIN_LIST_VALID = 1;
                } else {
                    URLContainer.CUST_SET_DOMAIN_LIST_VALID = 0;
                    // Invalid lists fall back to the built-in domains.
                    URLContainer.domainReset();
                    LG.dd(TAG, true, "domainValidCheck failed.");
                }

                // This overload omits the domain type argument that the other initialization
                // passes.
                ReleaseConfig.initDebugAndOfficial(isDebug, isTestHost);
                // As in the other overload, the logger reads the log switch after ReleaseConfig is
                // set up.
                LG.initLogger(LG.TAG, ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN, isNewHost);
                try {
                    AppContext.init(context, playDataParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    initUT(context, playDataParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AcceleraterLauncher.startAcc(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    PackageUtils.setSdkBuildTime(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LG.d(TAG, "initialization success end.");
            } else {
                LG.d(TAG, "initialization pass.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LG.e(TAG, "initialization exception.");
        }

    }

    public void setPluginVersion(String supportCodecLibVersion) {

    }

    public void setNeedPlaySerial(boolean needSerial) {
        LG.d(TAG, "setPlaySerial serial : " + needSerial);
        // stop() and release() both reset this to false.
        PlayerSettings.setNeedSerial(needSerial);
    }

    /**
     * GUID 切换
     */
    public static void updateGUID(String guid) {
        try {
            // An empty GUID is ignored. A new one rebuilds the common URL parameters with the
            // current app version name, or "" if it is unknown.
            if (!TextUtils.isEmpty(guid)) {
                // The GUID is written into AppContext's play params, the same field init logs for
                // each new player.
                AppContext.getInstance().playParams.GUID = guid;

                PackageInfo packageInfo = PackageUtils.getPackageInfo();
                // A null package info gives an empty version. The common URL parameters are
                // rebuilt after the GUID changes.
                final String appVersion = packageInfo != null ? packageInfo.versionName : "";
                URLContainer.initCommonParams(appVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LG.e(TAG, "updateGUID exception " + e.getMessage());
        }
    }

    public static void uninitialization() {
        try {
            // Releases the global AppContext. Any exception is printed and swallowed.
            if (AppContext.getInstance() != null) {
                AppContext.getInstance().release();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A static, process-wide decode type. It is checked against the API level before the value is
     * stored.
     */
    public static void setPlayerUsedPlayType(int type) {
        LG.d(TAG, "YoukuVideoPlayer call setPlayerUsedPlayType  type : " + type);
        // Below API 16 the call is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            LG.e(TAG, "android version not support");
            return;
        }
        // Values outside -1 to 7 fall back to 0. For example, 9 becomes 0, while -1 and 7 are
        // kept.
        ReleaseConfig.PLAYER_DECODE_TYPE_VALUE = type < -1 || type > 7 ? 0 : type;
    }
}
