/*
 * Turns player callbacks into UI updates, status callbacks, statistics and QoS reports for ad,
 * VOD, carousel and other play types. addLaiedListener attaches either adPlayerListener or
 * vodPlayerListener to the video view, depending on the stream string. Those listeners run on the
 * player's callback threads, record shared state such as programState, ftChanged and
 * historyEnabled, and post coded messages to MessageHandler. MessageHandler then calls
 * playerStatusListener, which updates the view and forwards to any external status callback. Two
 * single-thread executors run background loops: one posts progress every second after STARTED, and
 * one measures buffering stalls after each buffering start.
 */
package com.ixraren.ottplayer.module.player.logiclayer.manager;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.ixraren.medialib.PPTVPlayProgram;
import com.ixraren.medialib.PptvPlayProvider;
import com.ixraren.ottplayer.app.AppConfig;
import com.ixraren.ottplayer.app.Constants;
import com.ixraren.ottplayer.base.ILiveVideoView;
import com.ixraren.ottplayer.data.bean.LoadingVideoInfo;
import com.ixraren.ottplayer.external.IVodPlayerContract;
import com.ixraren.ottplayer.external.OttPlayerStatusListner;
import com.ixraren.ottplayer.feedback.FeedBackManager;
import com.ixraren.ottplayer.module.player.exception.PlayParameterErrorException;
import com.ixraren.ottplayer.qos.QosReporter;
import com.ixraren.ottplayer.util.DateUtil;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.LogcatHelper;
import com.ixraren.ottplayer.util.VideoUtil;
import com.ixraren.player.PlayTaskBox;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PlayStatus.ProgramState;
import com.ixraren.player.provider.BasePlayProvider;
import com.ixraren.player.provider.PlayProvider;
import com.ixraren.statistic.StatisticsManager;
import com.ixraren.wallpaperplayer.widget.videoview.InLaiedVideoView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fields such as playType, programState, videoBean and adEnabled, and methods such as getView and
 * getTotalDuration, are not declared in this file. They come from the superclass chain, and every
 * switch below reads them as state shared between the listener threads and the handler.
 */
public abstract class PlayerLogicController extends PlayerController2 {

    /**
     * These codes are the msg.what values that handleMessage switches on. Each must stay distinct,
     * because removeMessages(MESSAGE_HINT_TIP) and removeMessages(MESSAGE_STATUS_OVERTIME) cancel
     * pending messages by code alone.
     */
    private static final int MESSAGE_ERROR = 1015;
    private static final int MESSAGE_COMPLETION = 1013;
    private static final int MESSAGE_PAUSED = 1012;
    private static final int MESSAGE_BUFFER_END = 1008;
    private static final int MESSAGE_BUFFER_START = 1007;
    private static final int MESSAGE_LOADING_END = 1011;
    private static final int MESSAGE_LOADING_START = 1010;
    private static final int MESSAGE_STARTED = 1003;
    private static final int MESSAGE_ONSTOPED = 1014;
    private static final int MESSAGE_ONAD_ERROR = 3045;
    private static final int MESSAGE_AD_Playing = 3046;
    private static final int MESSAGE_AD_PlayeCompleted = 3047;
    private static final int MESSAGE_UPDATE_UI = 1005; // 更新进度条

    private static final int MESSAGE_HINT_TIP = 1009;// 隐藏激活窗口
    private static final int MESSAGE_4_BUFFERING_STUCK = 1017;

    private static final int MESSAGE_CHANGE_RESOLUTION = 1006; // 切换码率
    private static final int MESSAGE_ON_VIDEO_SIZE_CHANGED = 1033;

    /**
     * vodPlayerListener sends MESSAGE_LOADING and MESSAGE_SEEK_START at seek end and seek start.
     * handleMessage has no case for either, so both reach its default branch.
     */
    private static final int MESSAGE_LOADING = 1030;
    private static final int MESSAGE_SEEK = 1004; // seek事件
    private static final int MESSAGE_UPDATE_STATUS = 1019; // update statue
    private static final int MESSAGE_STATUS_OVERTIME = 2044;
    private static final int MESSAGE_SEEK_START = 1020;
    private static final int MESSAGE_SWITCH_START = 3048;
    private static final int MESSAGE_SWITCH_END = 3049;
    private static final int MESSAGE_AD_PREPARED = 1032;

    /**
     * The field initializer builds the Handler with no Looper argument. It therefore binds to the
     * Looper of the thread that constructs the controller, and Android throws if that thread has
     * none. Every handleMessage call and every posted Runnable runs on that thread.
     */
    private final MessageHandler messageHandler = new MessageHandler(this);

    /**
     * The nested class is static and holds only a WeakReference. Delayed messages, such as the 5 s
     * hint and the 10 s ad overtime, therefore do not keep the controller alive, and messages that
     * arrive after it has been collected are dropped by the null check.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<PlayerLogicController> controllerRef;

        public MessageHandler(PlayerLogicController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            if (controllerRef != null && controllerRef.get() != null) {
                switch (msg.what) {
                    case MESSAGE_STARTED:
                        controllerRef.get().playerStatusListener.onStarted();
                        break;
                    // Marks that the play position needs resetting and shows loading. When the
                    // load was not caused by a resolution change (ftChanged), it records a
                    // pre-start statistics entry whose fields depend on playType: 0 and 2 read
                    // videoBean, while 1 reads the current program of carouselBean.
                    case MESSAGE_LOADING_START: {
                        controllerRef.get().needResetPlayPos = true;
                        controllerRef.get().getView().onLoading(true);
                        String vid = controllerRef.get().playParamMap.get("vid");
                        LogUtils.d("PLAYER--", "----id---" + vid);
                        if (!controllerRef.get().ftChanged) {

                            if (controllerRef.get().playType == 0) {
                                // vt is parsed from a string, so a non-numeric value throws
                                // NumberFormatException here. Any number other than 3 or 4 is sent
                                // as 3. For example, "22" is reported as 3, yet the string "22"
                                // below still selects mLoadingInfo.subTitle (or "" when
                                // mLoadingInfo is null) as the title instead of the video title.
                                int vt = Integer.valueOf(controllerRef.get().videoBean.getEpgVideoBean().getV().getVt());
                                if (vt != 3 && vt != 4)
                                    vt = 3; // unknow
                                // The second argument is mvid only when the EPG bean is a
                                // collection; a single video sends an empty string.
                                StatisticsManager.getInstance().onPreStarted(vid,
                                        VideoUtil.isCollection(controllerRef.get().videoBean.getEpgVideoBean()) ? controllerRef.get().mvid : "",
                                        vt, controllerRef.get().videoBean.getEpgVideoBean().getV().getType(),
                                        controllerRef.get().videoBean.getEpgVideoBean().getV().getVt().trim().equals("22")?
                                                ((controllerRef.get().mLoadingInfo == null) ? "" : controllerRef.get().mLoadingInfo.subTitle)
                                                : controllerRef.get().videoBean.getEpgVideoBean().getV().getTitle(), controllerRef.get().playParamMap.get("userType"));
                            }

                            if (controllerRef.get().playType == 1) {
                                // Carousel loads send the fixed type 5 with null for the fields
                                // that have no carousel equivalent, and take the title from the
                                // channel's current program.
                                StatisticsManager.getInstance().onPreStarted(vid, null, 5,
                                        controllerRef.get().carouselBean.getCarsouProgramListBean().getCurrentChannel().getCurrentProgram()
                                                .getTitle(), null, controllerRef.get().playParamMap.get("userType"));
                            }

                            if (controllerRef.get().playType == 2) {
                                StatisticsManager statisticsManager = StatisticsManager.getInstance();
                                if (controllerRef.get().childVideo == null) {
                                }
                                // playType 2 sends the fixed type 4 and applies the same "22"
                                // title rule as playType 0.
                                statisticsManager.onPreStarted(vid, null, 4,
                                        controllerRef.get().videoBean.getEpgVideoBean().getV().getType(), controllerRef.get().videoBean.getEpgVideoBean().getV().getVt().trim().equals("22")?
                                        ((controllerRef.get().mLoadingInfo == null) ? "" : controllerRef.get().mLoadingInfo.subTitle) : controllerRef.get().videoBean.getEpgVideoBean().getV().getTitle(), controllerRef.get().playParamMap.get("userType"));
                            }
                        } else {
                            LogUtils.d("StatisticsManager", "on started invoked by resolution change,jump ");
                        }

                    }
                    break;
                    // While a paster ad is enabled and not finished, a ready event belongs to the
                    // ad, so only pasterAdController.onAdStarted runs. Only when no ad is pending
                    // does the main content become ready: needResetPlayPos is cleared, the view
                    // finishes the ad state, onReady fires and statistics mark the start.
                    case MESSAGE_LOADING_END:
                        controllerRef.get().getView().onLoading(false);
                        if (controllerRef.get().adEnabled && !controllerRef.get().adFinish) {
                            controllerRef.get().pasterAdController.onAdStarted();
                            break;
                        }
                        controllerRef.get().needResetPlayPos = false;
                        controllerRef.get().getView().onAdFinished();
                        controllerRef.get().playerStatusListener.onReady();
                        StatisticsManager.getInstance().onStarted();
                        break;
                    case MESSAGE_BUFFER_START:
                        controllerRef.get().playerStatusListener.onBufferStart();
                        StatisticsManager.getInstance().onBufferingStart();
                        break;
                    // Buffer end also hides the loading indicator, which LOADING_START may have
                    // left showing.
                    case MESSAGE_BUFFER_END:
                        controllerRef.get().getView().onLoading(false);
                        controllerRef.get().playerStatusListener.onBufferEnd();
                        StatisticsManager.getInstance().onBufferingEnd();
                        break;

                    case MESSAGE_PAUSED:
                        controllerRef.get().playerStatusListener.onPaused();
                        break;
                    // playUrl is cleared before onCompletion, which may go on to start the next
                    // item through changeToNext or backToCarouse.
                    case MESSAGE_COMPLETION:
                        controllerRef.get().getView().onLoading(false);

                        controllerRef.get().playUrl = null;
                        controllerRef.get().playerStatusListener.onCompletion();
                        break;
                    // This message arrives 5 s after setActivateViewVisible(true). While a seek is
                    // busy, showing the view again schedules another 5 s check, so the view stays
                    // up. Otherwise the view is hidden unless playback is paused, which keeps it
                    // visible during a pause.
                    case MESSAGE_HINT_TIP:
                        if (controllerRef.get().isSeekBusy) {
                            controllerRef.get().setActivateViewVisible(true);
                        }else if (controllerRef.get().programState != ProgramState.PAUSED)
                            controllerRef.get().setActivateViewVisible(false);
                        LogUtils.d("PLAYER--", "MSG hideActiveView(" + controllerRef.get().isSeekBusy + ")");
                        break;
                    // Shows a 5000 ms stall toast. The cast requires the view to implement
                    // ILiveVideoView whenever playType is not 5 and logic control is enabled.
                    case MESSAGE_4_BUFFERING_STUCK: {

                        if (!controllerRef.get().isLogicControllDisable())
                            if (controllerRef.get().playType != 5)
                                ((ILiveVideoView) controllerRef.get().getView()).showBufferingStuckToast(true, 5 * 1000);
                    }
                    break;
                    case MESSAGE_UPDATE_STATUS:
                        controllerRef.get().getView().onStatus(controllerRef.get().programState);
                        break;
                    // The progress thread fills arg1 with the current position and arg2 with the
                    // total duration. obj carries the boxed buffer percent, which is forwarded
                    // only when it is not null.
                    case MESSAGE_UPDATE_UI: {
                        // 更新进度条操作
                        int currentPlayPos = msg.arg1;
                        int totalDuration1 = msg.arg2;
                        if (msg.obj != null) {
                            int percent = (Integer) msg.obj;
                            controllerRef.get().playerStatusListener.onBufferingUpdate(percent);
                        }
                        controllerRef.get().playerStatusListener.onProgressUpdate(currentPlayPos, totalDuration1);
                    }
                    break;
                    case MESSAGE_CHANGE_RESOLUTION:
                        controllerRef.get().playerStatusListener.onResolutionChanged(controllerRef.get().ftIndex);
                        break;
                    case MESSAGE_ON_VIDEO_SIZE_CHANGED:
                        controllerRef.get().playerStatusListener.onVideoSizeChanged((Rect) msg.obj);
                        break;
                    // A seek shows the activate view, which also schedules its 5 s hide, unless
                    // playback is paused. The user seek is counted in statistics whether or not
                    // the view is shown.
                    case MESSAGE_SEEK:
                        if (controllerRef.get().programState != ProgramState.PAUSED)
                            controllerRef.get().setActivateViewVisible(true);
                        StatisticsManager.getInstance().onUserSeek();
                        break;
                    // addLaiedListener schedules this 10 s after attaching the ad listener, and an
                    // ad ready event removes it. If it still fires while an ad is pending, or for
                    // playType 4, the paster ad is ended when pasterAdController exists. Otherwise
                    // the boot-ad listener is told of an error when bootAdController exists.
                    case MESSAGE_STATUS_OVERTIME:
                        if ((controllerRef.get().adEnabled && !controllerRef.get().adFinish)
                                || controllerRef.get().playType == 4) {
                            if (controllerRef.get().pasterAdController != null) {
                                controllerRef.get().pasterAdController.onAdPlayed();
                            } else if (controllerRef.get().bootAdController != null) {
                                controllerRef.get().mBootAdListener.bootAdError();
                            }
                        }
                        break;
                    // The ad status listener sends this with only obj set, and Message.obtain
                    // returns a cleared message, so arg1 and arg2 are 0 and onAdError receives (0,
                    // 0). playType 4 routes the failure to the boot-ad listener; other types end
                    // the paster ad and report a show error first.
                    case MESSAGE_ONAD_ERROR:
                        controllerRef.get().getView().onInfoLoading(false);
                        if (4 == controllerRef.get().playType) {
                            if (controllerRef.get().mBootAdListener != null) {
                                controllerRef.get().mBootAdListener.bootAdError();
                            }
                        } else {
                            if (controllerRef.get().pasterAdController != null) {
                                controllerRef.get().pasterAdController.onAdPlayed();
                                controllerRef.get().pasterAdController.sendAdShowError();
                            }
                            controllerRef.get().playerStatusListener.onAdError(msg.arg1, msg.arg2);
                        }
                        break;
                    // Hides both loading indicators when the ad stream starts. Boot-ad playback
                    // (playType 4) does not notify playerStatusListener.
                    case MESSAGE_AD_Playing:
                        controllerRef.get().getView().onInfoLoading(false);
                        controllerRef.get().getView().onLoading(false);
                        if (controllerRef.get().playType != 4)
                            controllerRef.get().playerStatusListener.onAdStarted();

                        break;

                    // Both listeners send this on PREPARED. Only the info-loading indicator is
                    // hidden for playType 4. Other types end buffering and return early while an
                    // ad is still pending. Otherwise every type except 2 seeks to the start
                    // position from getQualityList when it is non-zero; for example, playType 0
                    // with resumePosition 120 calls seekTo(120).
                    case MESSAGE_AD_PREPARED: {
                        controllerRef.get().getView().onInfoLoading(false);

                        if (controllerRef.get().playType != 4) {
                            controllerRef.get().playerStatusListener.onBufferEnd();

                            if (controllerRef.get().adEnabled && !controllerRef.get().adFinish) {
                                break;
                            }
                            if (2 != controllerRef.get().playType) {
                                int startPosition = controllerRef.get().getQualityList();
                                if (controllerRef.get().playType != 2 && startPosition != 0) {
                                    controllerRef.get().seekTo(startPosition);
                                    LogUtils.i("PLAYER--", "vod--carouse--seektoPosition=" + startPosition);
                                }
                            } else
                                LogUtils.i("PLAYER--", "resolutionchange:" + controllerRef.get().ftChanged);

                        }

                    }
                    break;

                    case MESSAGE_AD_PlayeCompleted:

                        if (controllerRef.get().pasterAdController != null)
                            controllerRef.get().pasterAdController.onAdPlayed();
                        break;

                    // A stop caused by a resolution change is not recorded as a statistics stop,
                    // so the switch does not split the viewing record.
                    case MESSAGE_ONSTOPED:
                        controllerRef.get().playerStatusListener.onStoped();
                        if (controllerRef.get().ftChanged) {
                            LogUtils.d("StatisticsManager", "stop cause by resolution change,jump --");
                        } else {
                            StatisticsManager.getInstance().onVideoStoped();
                            LogUtils.d("StatisticsManager", "stop cause by resolution not  change");
                        }
                        break;
                    // The view receives 1 for switch start and 2 for switch end, each with the
                    // current ftIndex.
                    case MESSAGE_SWITCH_START:
                        controllerRef.get().getView().onSwitchEvent(1, controllerRef.get().ftIndex);
                        break;
                    case MESSAGE_SWITCH_END:
                        controllerRef.get().getView().onSwitchEvent(2, controllerRef.get().ftIndex);
                        break;
                    // obj must be the error string taken from playInfo. The sender in
                    // vodPlayerListener sets neither arg1 nor arg2, so the crash log line records
                    // 0 for both.
                    case MESSAGE_ERROR:
                        controllerRef.get().getView().onInfoLoading(false);
                        controllerRef.get().playerStatusListener.onError((String) msg.obj);
                        FeedBackManager.INSTANCE.writeCrashLog("====Error code:" + msg.arg1 + ",Error msg:"
                                + msg.arg2 + "======");
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * All posting in this file goes through this accessor, which always returns the one
     * messageHandler instance.
     */
    private Handler resolveMvid() {
        return messageHandler;
    }

    /**
     * Computes a start position for AD_PREPARED. playType 1 uses the getTimeDif result between the
     * current program's begin and end times divided by 1000. playType 0 uses resumePosition, and
     * every other type uses 0, which means no seek. The long is truncated to int, so 1,800,000
     * from getTimeDif becomes 1800.
     */
    private int getQualityList() {
        long startpos = 0;
        switch (playType) {
            case 1:
                startpos = DateUtil.getTimeDif(videoBean.getCarsouProgramListBean().getCurrentChannel()
                        .getCurrentProgram().getBeginTime(), videoBean.getCarsouProgramListBean().getCurrentChannel()
                        .getCurrentProgram().getEndTime()) / 1000;
                break;
            case 0:
                startpos = resumePosition;
                break;
            default:
                break;
        }
        return (int) startpos;

    }

    /**
     * Runs on every STARTED transition. The executor and the Runnable are created once and reused.
     * Because the executor has a single thread, a new run queues behind one still looping, so at
     * most one progress loop is active at a time. progressTask is a Thread object, but it is only
     * executed as a Runnable and never started itself.
     */
    private void applyPlayerSettings() {

        if (progressExecutor == null)
            progressExecutor = Executors.newSingleThreadExecutor();
        if (progressTask == null) {
            progressTask = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The total is read once per run, so a later duration change is only picked up
                    // when the next STARTED transition schedules a fresh run.
                    int totalDuration1 = getTotalDuration();
                    do {
                        try {
                            // Posts one progress message per second for as long as programState,
                            // which the listener threads write, stays STARTED, PAUSED or PREPARED.
                            // Any other state, such as COMPLETED or STOPPED, ends this inner loop.
                            while (programState == ProgramState.STARTED ||programState == ProgramState.PAUSED || programState == ProgramState.PREPARED) {
                                Message message = Message.obtain();
                                message.what = MESSAGE_UPDATE_UI;
                                message.arg1 = getCurrentDuration();
                                message.arg2 = totalDuration1;
                                message.obj = getBufferPercent2();
                                resolveMvid().sendMessage(message);
                                Thread.sleep(1000);
                            }

                        } catch (InterruptedException e) {
                            // An interrupt ends the inner loop early, and the outer condition then
                            // decides whether polling resumes.
                            e.printStackTrace();
                        }
                    } while ((((playType == 5) ||
                            ((ILiveVideoView) getView()).isActivateViewShow())) &&
                            getCurrentDuration() < totalDuration1&&programState!=ProgramState.PAUSED);
                    LogUtils.v("PLAYER--", "===============progress thread deied===================");


                }
            });
            LogUtils.e("PLAYER--", "create a new thread  to update progressbar");
        }
        progressExecutor.execute(progressTask);
    }

    /**
     * Hook called from onReady when playType is 1.
     */
    private void onCarouselReady() {
    }

    /**
     * Attached when the stream string starts with the ad prefix. Only event 1 is acted on, and its
     * status handling reports only ad-specific messages.
     */
    InLaiedVideoView.LaiedPlayerListener adPlayerListener = new InLaiedVideoView.LaiedPlayerListener() {

        @Override
        public void onEvent(int event, int extra) {
            Message msg = Message.obtain();
            switch (event) {
                // Readiness cancels the 10 s overtime so the fallback in MESSAGE_STATUS_OVERTIME
                // cannot fire. Boot ads (playType 4) start directly on this callback thread; other
                // types go through LOADING_END, where the pending-ad check starts the paster ad.
                case 1:
                    if (messageHandler != null) {
                        messageHandler.removeMessages(MESSAGE_STATUS_OVERTIME);
                        LogUtils.d("PLAYER--", "remove status overtime msg because status is ready");
                    }
                    if (4 == playType) {
                        bootAdController.onAdStarted();
                    } else {
                        msg.what = MESSAGE_LOADING_END;
                        resolveMvid().sendMessage(msg);
                        LogUtils.i("PLAYER--", "event ready ");
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPackageReady(PlayPackage playPackage) {

        }

        @Override
        public void onPlaySwitched(PlayInfo oldPlayInfo, PlayInfo newPlayInfo) {
            // A null new play info keeps the previous playInfo, so later error and rectangle
            // lookups still have a source.
            if (newPlayInfo != null) {
                playInfo = newPlayInfo;
            }
            LogUtils.d("PLAYER--", "SwitchInfo---" + "old=" + oldPlayInfo + "----" + "new=" + newPlayInfo);
        }

        @Override
        public void onStatusChange(PlayProvider provider, PlayStatus playStatus) {
            Message msg = Message.obtain();
            //avoid playstatus is null
            if (playStatus != null && playStatus.getProgramStatus() != null) {
                // Only transitions are handled, so repeated reports of the same state do nothing.
                // programState is shared with vodPlayerListener, so after the listener is swapped,
                // comparison continues from whatever state was recorded last.
                if (programState != playStatus.getProgramStatus().getState()) {
                    programState = playStatus.getProgramStatus().getState();

                    switch (programState) {

                        case PREPARED: {

                            msg.what = MESSAGE_AD_PREPARED;
                            resolveMvid().sendMessage(msg);
                            LogUtils.d("PLAYER--", "on satatus Ad PREPARED");
                        }

                        break;
                        case STARTED:
                            // 广告流开始播放
                            LogUtils.d("PLAYER--", "on satatus Ad STARTED");
                            msg.what = MESSAGE_AD_Playing;
                            resolveMvid().sendMessage(msg);
                            break;
                        case IDLE:
                            LogUtils.d("PLAYER--", "on satatus Ad IDLE");
                            break;
                        case COMPLETED:
                            msg.what = MESSAGE_AD_PlayeCompleted;
                            resolveMvid().sendEmptyMessage(msg.what);
                            break;
                        // The media task is removed before the error message is queued. The
                        // handler's ONAD_ERROR branch then decides between the boot-ad and
                        // paster-ad error paths.
                        case ERROR:
                            LogUtils.d("PLAYER--", "on satatus Ad ERROR");
                            removeMediaTask();
                            msg.what = MESSAGE_ONAD_ERROR;
                            msg.obj = PlayInfo.PROP_ERROR;
                            resolveMvid().sendMessage(msg);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                LogUtils.e("PLAYER--", "playStatus is null or playStatus.getProgramStatus() is null =================");
            }
        }

    };

    InLaiedVideoView.LaiedPlayerListener vodPlayerListener = new InLaiedVideoView.LaiedPlayerListener() {

        @Override
        public void onEvent(int event, int extra) {

            Message msg = Message.obtain();
            switch (event) {
                case PlayInfo.EVENT_READY:
                    msg.what = MESSAGE_LOADING_END;
                    resolveMvid().sendMessage(msg);
                    LogUtils.i("PLAYER--", "event ready ");
                    break;
                // seekEndReached works here as "buffer start already reported". Together with
                // historyEnabled, which is set on STARTED, it limits the report to one 701 per
                // buffering start/end pair and only after playback has started; the start time is
                // captured for the matching end.
                case PlayInfo.EVENT_BUFFERING_START:
                    msg.what = MESSAGE_BUFFER_START;
                    resolveMvid().sendMessage(msg);
                    LogUtils.d("PLAYER--", "on satatus ");
                    if (!seekEndReached && historyEnabled) {
                        bufferStartTime = System.currentTimeMillis();
                        seekEndReached = true;
                        QosReporter.getInstance().reportPlayState(701, getQosInfo());
                    } else {
                        LogUtils.v("PLAYER--", "Qos not send bufferStart before send start or has send bufferStart");
                    }
                    break;
                case PlayInfo.EVENT_BUFFERING_END:
                    if (seekEndReached && historyEnabled) {
                        seekEndReached = false;
                        // bufferEndTime holds the stall length, not a timestamp. A start at 10,000
                        // ms and an end at 12,500 ms give 2,500.
                        bufferEndTime = System.currentTimeMillis() - bufferStartTime;
                        QosReporter.getInstance().reportPlayState(702, getQosInfo());
                    }
                    msg.what = MESSAGE_BUFFER_END;
                    resolveMvid().sendMessage(msg);
                    LogUtils.d("PLAYER--", "on satatus ");


                    break;
                // collectionSwitched stays true from seek start until seek end; mIsSeek marks the
                // same interval.
                case PlayInfo.EVENT_SEEKING_START:
                    mIsSeek = true;
                    LogUtils.d("PLAYER--", "event seek start");
                    msg.what = MESSAGE_SEEK_START;
                    resolveMvid().sendMessage(msg);

                    collectionSwitched = true;
                    break;
                case PlayInfo.EVENT_SEEKING_END:
                    mIsSeek = false;
                    LogUtils.d("PLAYER--", "event seek end");
                    // seekTo sets carouselPlaying and mSeekStart, so mSeekEnd measures from the
                    // seekTo call to seek end. The flag is cleared here, so state 100 is reported
                    // once per seekTo. A seek that starts at 5,000 ms and ends at 5,800 ms gives
                    // 800.
                    if (carouselPlaying) {
                        mSeekEnd = System.currentTimeMillis() - mSeekStart;
                        carouselPlaying = false;
                        QosReporter.getInstance().reportPlayState(100, getQosInfo());
                    }
                    msg.what = MESSAGE_LOADING;
                    resolveMvid().sendMessage(msg);

                    collectionSwitched = false;

                    break;
                // Both switch events clear needResetPlayPos and ftChanged, so the next
                // LOADING_START or STOPPED is recorded in statistics again.
                case PlayInfo.EVENT_SWITCHING_START:
                    LogUtils.d("PLAYER--", "event switching start");
                    needResetPlayPos = false;
                    ftChanged = false;
                    msg.what = MESSAGE_SWITCH_START;
                    resolveMvid().sendMessage(msg);
                    break;
                case PlayInfo.EVENT_SWITCHING_END:
                    LogUtils.d("PLAYER--", "event switching end");
                    needResetPlayPos = false;
                    ftChanged = false;
                    msg.what = MESSAGE_SWITCH_END;
                    resolveMvid().sendMessage(msg);
                    break;
                case PlayInfo.EVENT_INFO_CHANGED:
                    // Only a change of the rectangle property refreshes the video size, which is
                    // posted to the view 100 ms later by loadWatchHistory.
                    if (extra == PlayInfo.getPropIndex(PlayInfo.PROP_RECTANGLE)) {
                        PlayerLogicController.this.loadWatchHistory();
                    }
                    LogUtils.d("PLAYER--", "event info changed ");
                    break;
                case PlayInfo.EVENT_CONFIG_CHANGED:
                    // Only a quality change in the play package triggers the resolution callback;
                    // other config changes are only logged.
                    if (PlayPackage.getPropIndex(PlayPackage.PROP_QUALITY) == extra) {
                        LogUtils.d("PLAYER--", "event resoultion changed");
                        msg.what = MESSAGE_CHANGE_RESOLUTION;
                        resolveMvid().sendMessage(msg);

                    }
                    LogUtils.d("PLAYER--", "event config changed with extra:" + extra + "  resolutionchange:" + PlayInfo.getPropIndex(PlayInfo.PROP_URL_SELECT) + ",isResolutionChnage:" + ftChanged);
                    break;
                case PlayInfo.EVENT_PROGRAM_CHANGED:
                    LogUtils.d("PLAYER--", "event program changed");
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onPackageReady(PlayPackage playPackage) {

        }

        @Override
        public void onPlaySwitched(PlayInfo oldPlayInfo, PlayInfo newPlayInfo) {

            if (newPlayInfo != null) {
                playInfo = newPlayInfo;
                LogUtils.d("PLAYER--", "change playinfo with " + newPlayInfo);
            }
            LogUtils.d("PLAYER--", "SwitchInfo---" + "old=" + oldPlayInfo + "----" + "new=" + newPlayInfo);
        }

        @Override
        public void onStatusChange(PlayProvider provider, final PlayStatus playStatus) {
            Message msg = Message.obtain();
            //avoid playstatus is null
            if (playStatus != null && playStatus.getProgramStatus() != null) {
                if (programState != playStatus.getProgramStatus().getState()) {

                    // The view's status update is posted so it runs on the handler's thread, while
                    // programState is written here immediately for the progress thread and the
                    // handler to read.
                    resolveMvid().post(new Runnable() {

                        @Override
                        public void run() {
                            getView().onStatus(playStatus.getProgramStatus().getState());
                        }
                    });
                    programState = playStatus.getProgramStatus().getState();


                    switch (programState) {
                        
                        // Records totalTime before AD_PREPARED is queued, so the handler's seek
                        // sees a prepared player. playType 2 also refreshes the video rectangle
                        // here, and QoS states 0 and 11 are reported in that order.
                        case PREPARED:
                            totalTime = getTotalDuration();
                            mIsSeekFromPrepared = true;
                            msg.what = MESSAGE_AD_PREPARED;
                            resolveMvid().sendMessage(msg);
                            if (playType == 2)
                                loadWatchHistory();
                            QosReporter.getInstance().reportPlayState(0, getQosInfo());
                            LogUtils.d("PLAYER--", "on satatus PREPARED");

                            QosReporter.getInstance().reportPlayState(11, getQosInfo());

                            break;


                        // Starts or queues the progress loop and sets historyEnabled. From this
                        // point the buffer, pause and stop QoS reports are allowed; INITIALIZING
                        // clears the flag again for the next item.
                        case STARTED:
                            LogUtils.d("PLAYER--", "on satatus STARTED");
                            applyPlayerSettings();
                            msg.what = MESSAGE_STARTED;
                            resolveMvid().sendMessage(msg);
                            QosReporter.getInstance().reportPlayState(7, getQosInfo());
                            historyEnabled = true;
                            if (historyEnabled)
                                QosReporter.getInstance().reportPlayState(7, getQosInfo());

                            break;

                        // The position is divided by 1000 with integer division before it is
                        // saved, so 95,400 becomes 95. The completion message is queued before the
                        // history is saved.
                        case COMPLETED:
                            msg.what = MESSAGE_COMPLETION;
                            resolveMvid().sendMessage(msg);
                            LogUtils.d("PLAYER--", "on satatus COMPETED");
                            int position = playStatus.getProgramStatus().getPosition() / 1000;
                            saveWatchHistory(position, false);
                            QosReporter.getInstance().reportPlayState(5, getQosInfo());
                            break;
                        // Sets hasError and removes the media task before queuing MESSAGE_ERROR.
                        // obj is read from playInfo, which onPlaySwitched must already have set.
                        case ERROR:
                            LogUtils.d("PLAYER--", "on satatus ERROR");
                            LogcatHelper.getInstance().stop();
                            removeMediaTask();
                            hasError = true;
                            msg.what = MESSAGE_ERROR;
                            msg.obj = playInfo.getProp(PlayInfo.PROP_ERROR);
                            resolveMvid().sendMessage(msg);
                            QosReporter.getInstance().reportPlayState(5, getQosInfo());
                            break;
                        // The provider must be a PptvPlayProvider or the cast throws. applyProgram
                        // reads the program at the index reported with this status.
                        case PREPARING:
                            LogUtils.d("PLAYER--", "on satatus PREPARING");
                            applyProgram((PptvPlayProvider) provider, playStatus.getProgramStatus().getIndex());
                            QosReporter.getInstance().reportPlayState(0, getQosInfo());
                            break;
                        case INITIALIZED:
                            qosReady = true;
                            LogUtils.d("PLAYER--", "on satatus INITIALIZED");
                            break;
                        // Resets the per-playback QoS counters and timers and disables
                        // history-gated reports until STARTED. When the new stream comes from a
                        // resolution change, LOADING_START is posted again, where ftChanged still
                        // suppresses the pre-start statistics.
                        case INITIALIZING:
                            if (ftChanged)
                                onInitialized();
                            LogUtils.d("PLAYER--", "on satatus INITIALIZING");
                            seekCount = 0;
                            bufferStartTime = 0;
                            bufferEndTime = 0;
                            historyEnabled = false;
                            carouselPlaying = false;
                            break;
                        case PAUSED:
                            msg.what = MESSAGE_PAUSED;
                            resolveMvid().sendMessage(msg);
                            LogUtils.d("PLAYER--", "on satatus PAUSED");
                            if (historyEnabled)
                                QosReporter.getInstance().reportPlayState(8, getQosInfo());
                            else
                                LogUtils.v("PLAYER--", "Qos not send pause before send start");
                            break;
                        case IDLE:
                            LogUtils.d("PLAYER--", "on satatus IDLE");
                            break;
                        // Position divided by 1000, as on completion. The stopped message is
                        // queued before the watch history is saved, and QoS state 10 is reported
                        // only after a STARTED.
                        case STOPPED:
                            LogUtils.d("PLAYER--", "on satatus Stop with pos:" + playStatus.getProgramStatus().getPosition() / 1000);
                            LogcatHelper.getInstance().stop();
                            int duration = playStatus.getProgramStatus().getPosition() / 1000;
                            if (historyEnabled)
                                QosReporter.getInstance().reportPlayState(10, getQosInfo());
                            LogUtils.d("PLAYER--", "on satatus STOPED with positopn:" + duration + " should update history");
                            msg.what = MESSAGE_ONSTOPED;
                            resolveMvid().sendMessage(msg);
                            saveWatchHistory(duration, false);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                LogUtils.e("PLAYER--", "playStatus is null or playStatus.getProgramStatus() is null =================");
            }
        }

    };

    /**
     * Called from MessageHandler on the handler's thread. Most methods update the view first and
     * then forward to getPlayerStatusCallback() when one is registered; onReady and
     * onVideoSizeChanged do not forward.
     */
    OttPlayerStatusListner playerStatusListener = new OttPlayerStatusListner() {

        @Override
        public void onAdCountDown(int seconds) {
            LogUtils.d("PLAYER--", "onAdCountDown:" + seconds);
            getView().onAdCountDown(seconds);
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onAdCountDown(seconds);
        }

        @Override
        public void onAdError(int what, int extra) {
            LogUtils.d("PLAYER--", "onAdError:" + extra);
            getView().onAdError(what, extra);
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onAdError(what, extra);
        }

        @Override
        public void onAdFinished() {
            if (getView() != null) {
                getView().onAdFinished();
                LogUtils.d("PLAYER--", "onAdFinished:");
            }
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onAdFinished();
        }

        @Override
        public void onAdLoading() {
            new LoadingVideoInfo().loadingSpeed = 115;
            if (getView() != null)
                getView().onAdLoading();
            LogUtils.d("PLAYER--", "onAdLoading:");
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onAdLoading();
        }

        @Override
        public void onAdSizeChanged(int width, int height) {
            LogUtils.d("PLAYER--", "onAdSizeChanged:");
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onAdSizeChanged(width, height);
        }

        @Override
        public void onAdStarted() {
            LogUtils.d("PLAYER--", "onAdStarted:");
            if (getView() != null)
                getView().onAdStarted();
        }

        // adShowing is the flag that ends the stall watcher loop. Setting it true here stops a
        // running watcher, so buffering that ends before the threshold counts as no stall.
        @Override
        public void onBufferEnd() {
            LogUtils.d("PLAYER--", "onBufferEnd:");
            getView().onBufferEnd(isSeekBusy);
            adShowing = true;
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onBufferEnd();
        }

        // Clears the flag before notifyPendingError queues a watcher, so the new watcher starts
        // counting from 0.
        @Override
        public void onBufferStart() {
            LogUtils.d("PLAYER--", "listenner-->onBufferStart:");
            getView().onBufferStart();
            adShowing = false;
            notifyPendingError();
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onBufferStart();
        }

        @Override
        public void onBufferingUpdate(int percent) {
            LogUtils.v("PLAYER--", "onBufferUpdate:" + percent);
            getView().onBufferingUpdate(percent);
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onBufferingUpdate(percent);
        }

        // playType 0 moves to the next episode of a collection, else returns to the carousel when
        // it came from one, else optionally closes the Activity. playType 1 always tries the next
        // program, and 2 only optionally closes. Closing requires contextRef to hold an Activity.
        // The external callback is notified after every branch.
        @Override
        public void onCompletion() {
            LogUtils.d("PLAYER--", "onCompletion:");
            switch (playType) {
                case 0:
                    getView().onCompletion();
                    if (VideoUtil.isCollection(videoBean.getEpgVideoBean())) {
                        try {
                            changeToNext();
                        } catch (PlayParameterErrorException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    if (isCarouseToVod) {
                        backToCarouse();
                        break;
                    }
                    if (AppConfig.config != null && AppConfig.config.closeActivityAferCompleteion)
                        ((Activity) contextRef.get()).finish();
                    break;
                case 1:
                    try {
                        changeToNext();
                    } catch (PlayParameterErrorException e) {
                        LogUtils.e("PLAYER--", e.toString());
                    }
                    break;
                case 2:
                    if (AppConfig.config != null && AppConfig.config.closeActivityAferCompleteion)
                        ((Activity) contextRef.get()).finish();
                    break;
                default:
                    break;
            }
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onCompletion();
        }

        @Override
        public void onError(String errMsg) {
            LogUtils.e("PLAYER--", "onError: errMsg=" + errMsg);
            getView().onError(errMsg, true);
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onError(errMsg);
        }

        @Override
        public void onPaused() {
            LogUtils.d("PLAYER--", "onPaused:");
            getView().onPaused();
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onPaused();
        }

        @Override
        public void onProgressUpdate(int current, int total) {
            // lastProgress is tracked only for playType 0, the only type whose view gets progress
            // updates here.
            if (playType == 0) {
                getView().onProgressUpdate(current, total);
                LogUtils.v("PLAYER--", "onProgressUpdate:" + current + "--total:" + total);
                lastProgress = current;
            }
            // carousel program close to its end: show the activate view once
            if (1 == playType && total - current <= 300 && total > 0 && current > 0 && total - current > 0
                    && activateViewPending && !isLogicControllDisable()) {
                // With total 3600 and current 3400 the gap is 200, which is at most 300, so the
                // view is shown. Clearing activateViewPending makes later ticks skip this block
                // until onReady sets it again.
                setActivateViewVisible(true);
                activateViewPending = false;
            }
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onProgressUpdate(current, total);
        }

        // hasReady is passed before it is set, so the first ready of a controller reaches the view
        // as false and later ones as true. A ready caused by a resolution change skips the view's
        // ready handling. ftChanged is cleared last so that statistics resume for later loads.
        @Override
        public void onReady() {
            showftList();
            showScaleType();
            LogUtils.d("PLAYER--", "isResulotionChange," + ftChanged + ",isReadWatch:" + resumePosition);
            if (!isLogicControllDisable() && !ftChanged)
                getView().onReady(resumePosition, hasReady);
            if (playType == 1)
                onCarouselReady();
            hasReady = true;
            activateViewPending = true;
            ftChanged = false;
        }

        @Override
        public void onResolutionChanged(int ft) {
            LogUtils.d("PLAYER--", "onResolutionChanged:" + ft);
            getView().onResolutionChanged(ft);
            // The activate view is hidden after a resolution change, except for playType 5, whose
            // view is never cast to ILiveVideoView in this class.
            if (playType != 5)
                ((ILiveVideoView) getView()).showActivateView(false);
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onResolutionChanged(ft);
        }

        @Override
        public void onStarted() {
            LogUtils.d("PLAYER--", "onStarted:");
            getView().onStarted();
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onStarted();
        }

        @Override
        public void onStoped() {
            LogUtils.d("PLAYER--", "onStoped:");
            getView().onStoped();
            if (getPlayerStatusCallback() != null)
                getPlayerStatusCallback().onStoped();
        }

        @Override
        public void onVideoSizeChanged(Rect rect) {
            getView().onVideoSizeChanged(rect);
        }
    };

    /**
     * Showing replaces any pending hint with a new one 5000 ms out, so repeated shows extend the
     * visible time instead of stacking hides. Hiding cancels nothing: an already queued hint still
     * arrives and applies its own rules.
     */
    public void setActivateViewVisible(boolean show) {
        if (show) {
            LogUtils.d("PLAYER--", "showActive view -----");
            if (playType != 5)
                ((ILiveVideoView) getView()).showActivateView(true);
            resolveMvid().removeMessages(MESSAGE_HINT_TIP);
            resolveMvid().sendEmptyMessageDelayed(MESSAGE_HINT_TIP, 5000);
        } else
        if (playType != 5)
            ((ILiveVideoView) getView()).showActivateView(false);
    }

    /**
     * ft must be non-null. A stream starting with "pptv&ad:" gets the ad listener and a 10 s
     * overtime guard. Any other stream posts LOADING_START before the VOD listener is attached, so
     * loading shows before the first status callback. ft is returned unchanged.
     */
    @Override
    public String addLaiedListener(String ft) {

        if (ft.startsWith("pptv&ad:")) {
            LogUtils.d("PLAYER--", "VideoView add adListener");
            mVideoView.setLaiedListener(adPlayerListener, PlayTaskBox.FLAG_CURRENT_PROVIDER);
            messageHandler.sendEmptyMessageDelayed(MESSAGE_STATUS_OVERTIME, 10 * 1000);
            LogUtils.d("PLAYER--", "send status overtime msg before play ad");
        } else {
            onInitialized();
            LogUtils.d("PLAYER--", "VideoView add playListener");
            mVideoView.setLaiedListener(vodPlayerListener, PlayTaskBox.FLAG_CURRENT_PROVIDER);
        }

        return ft;
    }

    /**
     * Posts instead of calling the handler logic directly, so the loading UI and statistics run on
     * the handler's thread even when this is called from a player callback.
     */
    @Override
    public void onInitialized() {
        Message message = Message.obtain();
        message.what = MESSAGE_LOADING_START;
        resolveMvid().sendMessage(message);
        LogUtils.d("PLAYER--", "VideoView send loading");
    }

    /**
     * Order matters: history is saved at the current position before the task is removed, and the
     * VOD listener is reattached before new data loads. A pending paster ad is torn down once,
     * since adFinish blocks a repeat. playType becomes 1 before initPlayingData runs, and
     * isCarouseToVod is cleared last so a later completion does not return here again.
     */
    @Override
    public void backToCarouse() {
        LogUtils.v("PLAYER--", "playStatusController backtoCarouse begin");
        saveWatchHistory(getCurrentDuration(), false);
        removeCurrentTask();
        mVideoView.setLaiedListener(vodPlayerListener);
        if (adEnabled && !adFinish) {
            adFinish = true;
            hidePasterAd();
            pasterAdController.destoryAdControll();
        }
        ((IVodPlayerContract.View) getView()).removeCollectionView(0);
        onPauseAdFinished();
        playType = 1;
        getView().setPlayType(playType);
        carouselBean.getCarsouProgramListBean().getCurrentChannel().resetCurrPlayPos();
        initPlayingData(carouselBean, playType, null, null);
        isCarouseToVod = false;
    }

    /**
     * Holds the last rectangle read. When playInfo is null the previous value is kept and posted
     * again.
     */
    private Rect surfaceRect;

    /**
     * Reads the rectangle from playInfo and, when there is one, delivers it to onVideoSizeChanged
     * after 100 ms. When none is found, nothing is posted.
     */
    public void loadWatchHistory() {
        Message msg = Message.obtain();
        if (playInfo != null)
            surfaceRect = playInfo.getPropDef(PlayInfo.PROP_RECTANGLE, null);
        if (surfaceRect != null) {
            msg.what = MESSAGE_ON_VIDEO_SIZE_CHANGED;
            msg.obj = surfaceRect;
            resolveMvid().sendMessageDelayed(msg, 100);
            LogUtils.v("PLAYER--", "surface:" + "top:" + surfaceRect.top + "-" + "bottom:" + surfaceRect.bottom + "-" + "left:" + surfaceRect.left + "-" + "right:"
                    + surfaceRect.right);
        }

    }

    /**
     * Pausing shows the activate view, and the 5 s hint will not hide it because MESSAGE_HINT_TIP
     * keeps it visible while programState is PAUSED. Resuming hides it first.
     */
    @Override
    public void pauseOrResume(boolean autoPlay) {
        if (autoPlay) {
            setActivateViewVisible(false);
            LogUtils.d("PLAYER--", "ok to  RESUME");
            resume();
        } else {
            setActivateViewVisible(true);
            pause();
            LogUtils.d("PLAYER--", "ok to PAUSE");
        }
    }

    private ExecutorService bufferExecutor;

    private ExecutorService progressExecutor;

    private Runnable progressTask;

    /**
     * The player receives -1 and msec multiplied by 1000, so seekTo(120) passes 120000. Each call
     * increments seekCount and restarts the seek timer, and carouselPlaying arms the single
     * state-100 QoS report at seek end.
     */
    @Override
    public void seekTo(int msec) {
        isPlayed = true;
        mVideoView.getPlayInlayer().seekTo(-1, msec * 1000);
        seekCount++;
        mSeekStart = System.currentTimeMillis();
        if (carouselPlaying == false) {
            carouselPlaying = true;
        }
    }

    private Runnable bufferStuckTask;

    // Counts buffering stalls and shows a toast when the count matches a configured value.
    private void notifyPendingError() {
        // seekPosition serves as the stall counter here. Once more than 8 stalls have been
        // counted, for example at 9, no further watchers are queued.
        if (seekPosition > 8)
            return;
        if (bufferStuckTask == null) {
            bufferStuckTask = new Runnable() {
                @Override
                public void run() {
                    // A fresh ThreadLocal is created on each run and used only as a local counter,
                    // so every buffering episode starts from 0.
                    ThreadLocal<Integer> bufferingTime = new ThreadLocal<>();
                    bufferingTime.set(0);
                    // Polls every 100 ms until adShowing becomes true, which happens either
                    // through onBufferEnd or after one stall has been counted below.
                    while (!adShowing) {
                        try {
                            Thread.sleep(100);
                            bufferingTime.set(bufferingTime.get() + 100);
                            // Once the accumulated time passes the configured threshold, one stall
                            // is counted. With a 3000 ms threshold, the 31st tick (3100) counts
                            // it. The toast message is sent once for each configured entry equal
                            // to the new count, so duplicate entries send it more than once.
                            if (bufferingTime.get() > Constants.getVideoStucksTimesInMillsec()) {
                                seekPosition++;

                                for (int i = 0; i < AppConfig.config.bufferingStucksTimeShow.length; i++) {
                                    if (seekPosition == AppConfig.config.bufferingStucksTimeShow[i]) {
                                        resolveMvid().sendEmptyMessage(MESSAGE_4_BUFFERING_STUCK);
                                        LogUtils.e("PLAYER--", "-----bufferingstucked for once and hit the show toast rule  -----bufferingTime:" + bufferingTime.get() + "--stucktimes:" + seekPosition);
                                    }
                                }
                                // Setting the flag ends the loop right after counting, so a single
                                // buffering episode adds at most one stall no matter how long it
                                // lasts.
                                adShowing = true;
                                LogUtils.v("PLAYER--", "-----bufferingstucked for once  -----bufferingTime:" + bufferingTime.get() + "--stucktimes:" + seekPosition);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        // The single-thread executor serializes watchers, so a watcher queued by a new buffering
        // start runs only after the previous one has stopped.
        if (bufferExecutor == null)
            bufferExecutor = Executors.newSingleThreadExecutor();
        bufferExecutor.execute(bufferStuckTask);
    }

    /**
     * Reads the program at index without updating the provider and stores its vvid in extraParam,
     * the static StatisticsManager.mVvid and the qosId parameter when a program exists. qosFt is
     * stored as a string in every case. QosReporter is initialised only when the program carries
     * play XML, and getQosInfo is then called to refresh the QoS data.
     */
    private void applyProgram(PptvPlayProvider provider, int index) {
        PPTVPlayProgram program = (PPTVPlayProgram) provider.getProgram(index, BasePlayProvider.NO_UPDATE);
        qosFt = provider.getFt(index);
        if (program != null) {
            extraParam = program.getVvid();
            StatisticsManager.mVvid = extraParam;
            playParamMap.put("qosId", extraParam);
        }
        playParamMap.put("qosFt", "" + qosFt);
        if (program != null && program.mPlayXml != null)
            QosReporter.getInstance().init(contextRef.get().getApplicationContext(), program.mPlayXml);
        getQosInfo();
    }

}
