/*
 * Plays video through Android's MediaPlayer behind the BasePlayer interface, adding its own
 * position reporting, buffering detection and timeouts. play stores its arguments and either
 * builds a SystemVideoView and waits for its surface (mode 0) or calls startPlay at once.
 * startPlay re-initialises the MediaPlayer, sets the data source (adding cookie tokens and an
 * optional P2P address for m3u8 URLs), binds the display and prepares. MSGHandler runs
 * updatePositionAction every 200 ms: it forwards positions and treats a position that has not
 * moved for a second as buffering. It also fires one-shot timeouts for preparation and buffering.
 * The MediaPlayer callbacks set play states and call the outer listeners, and stop, reset and
 * release cancel the pending handler messages.
 */
package com.youku.player.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.P2PAcceleraterUtils;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.LoadTimeRecorder;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.statis.vv.Track;
import com.youku.player.vr.VideoTexture;
import com.youku.player.widget.SystemVideoView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 系统播放器: 使用安卓自带的播放器
 */

public class SystemPlayer extends BasePlayer {

    private static final String TAG = "SystemPlayer";

    /**
     * Upper bound for a plausible duration in milliseconds: 360 * 1000 * 1000 = 360,000,000 ms,
     * which is 100 hours and still fits in an int.
     */
    private static final int VIDEO_DEFAULT_MAX_TIME = 360 * 1000 * 1000;

    /**
     * Message codes for MSGHandler. hasMessages and removeMessages select by these codes, so each
     * must stay distinct.
     */
    private static final int MSG_UPDATA_POSITION = 10001;

    private static final int MSG_PREPARE_ASYNC_TIME_OUT = 20001;
    // buffer超时
    private static final int MSG_BUFFERING_TIME_OUT = 30001;

    /**
     * Poll interval in milliseconds. 1000 / 200 gives 5 polls a second, which is the value
     * POSITION_COUNT_OF_ONE_SECOND relies on.
     */
    private static final int POSITION_DELAY = 200;

    /**
     * 主视频时长的备份.
     */
    public static int SYSTEM_DURATION_BACKUP = 0;

    /**
     * 60,000 ms. If the player is still preparing when this expires, prepareAsyncTimeOutMonitor
     * reports an error.
     */
    private static final int PREPARE_ASYNC_TIME_OUT = 60 * 1000;
    // MAX_BUFFERING_TIME_OUT
    private static final int PLAYER_BUFFERING_TIME_OUT = 300000;

    // 1秒上报5个position
    private static final int POSITION_COUNT_OF_ONE_SECOND = 5;

    /**
     * Created or reused in init, which also re-attaches every listener below. Every public call
     * assumes it is non-null.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Arguments of the last play call, kept so startPlay can run again later from surfaceCreated.
     * mStart is overwritten with the current position when the surface is destroyed.
     */
    private String mUri = null;

    private int mStart = 0;

    private int mVideoType;

    private boolean isAsync;

    /**
     * Set only on the VR path of setDisplay and stopped in release, and in play when the video is
     * VR.
     */
    private VideoTexture mVideoTexture;

    /**
     * Recreated on every play in mode 0. setDisplay and the VR methods read it, and only the VR
     * methods check it for null.
     */
    private SystemVideoView mVideoView;
    // 记忆断点时间，启动play视频的时候seekTo
    private int mStartPos = 0;

    private int mDecodeType;
    // seekto的标示
    private boolean isSeek = false;

    // 系统播放器播放到结尾，duration会变为0，内部做一个更新
    private int mSystemDuration = 0;

    // 上一次记录的播放位置
    private int currentPosition = 0;
    // 是否已经开始缓冲
    private boolean buffered = false;
    // 位置检查的计数
    private AtomicInteger mBufferingCount = new AtomicInteger(0);
    //是否已经stop或reset
    private boolean mIsReseted = false;
    //是否已经startPlay
    private boolean needStart = false;
    //是否需要丢弃seek后的第一帧position
    private boolean mDropFirstPosition = false;
    private int mBufferingProgress = 0;
    private int secondBufferProgress = 0;


    /**
     * Created on the thread that constructs the player, so the polling and timeout callbacks run
     * on that thread's looper.
     */
    private final MSGHandler mHandler = new MSGHandler(this);

    /**
     * True when setDataSource swapped the URL for a P2P address. It picks the loopback IP and the
     * mode number sent in the segment info.
     */
    private boolean isP2P = false;

    /**
     * Set when a seek is issued, so onSeekComplete can log how long the seek took.
     */
    private long seekStartTime = 0;

    /**
     * Stored from play and not read anywhere in this class.
     */
    private ArrayList<?> mSegList;

    private int mSegIndex;

    public SystemPlayer() {
        // Only the MediaPlayer and its listeners exist after construction. A data source comes
        // later through play and startPlay.
        setType(0);
        init();
    }

    /**
     * Holds the player through a WeakReference, so queued delayed messages do not keep the
     * SystemPlayer reachable. A message that arrives after collection is ignored.
     */
    private static class MSGHandler extends Handler {
        private WeakReference<SystemPlayer> ref;

        public MSGHandler(SystemPlayer systemPlayer) {
            ref = new WeakReference<SystemPlayer>(systemPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            SystemPlayer systemPlayer = ref.get();
            if (systemPlayer != null)
                switch (msg.what) {
                    case MSG_UPDATA_POSITION:
                        // Reschedules itself before doing the work, so polling continues every 200
                        // ms even if updatePositionAction throws. The loop ends only when
                        // removeMessages(MSG_UPDATA_POSITION) runs, which happens in prepare,
                        // prepareAsync, stop, release and reset.
                        sendEmptyMessageDelayed(MSG_UPDATA_POSITION, POSITION_DELAY);
                        systemPlayer.updatePositionAction();
                        break;
                    case MSG_PREPARE_ASYNC_TIME_OUT:
                        systemPlayer.prepareAsyncTimeOutMonitor();
                        break;

                    case MSG_BUFFERING_TIME_OUT://缓冲超时
                        systemPlayer.bufferingTimeoutError();
                        break;
                }

        }
    }

    /**
     * 系统播放器播放中，反复获知当前播放器的播放进度
     */
    private void updatePositionAction() {
        LG.d(TAG, "System Player state:" + "isPreparing : " + isPreparing() + " ,isPlaying : " + isPlaying() + " ,isPrepared() : " + isPrepared()
                + " ,isPause : " + isPaused() + " ,isStopped : " + isStopped() + " ,isComplete : " + isComplete());
        // 如果还在准备阶段或者播放阶段，去通知前台拿到播放的位置
        if (isPreparing() || isPlaying() || isPrepared()) {
            // Set by onSeekComplete while paused. This skips exactly one poll, so no position is
            // reported or compared on that tick.
            if (mDropFirstPosition) {
                mDropFirstPosition = false;
            } else {
                int position = getCurrentPosition();
                // The counter goes up on every reported poll. Only counts 0, 5, 10 and so on pass
                // the modulo test, so the buffering checks below run about once a second.
                // prepareAsync resets the count to 0, so the first poll after it performs a check.
                int bufferingCount = mBufferingCount.getAndIncrement();
                LG.d(TAG, "currentPosition : " + currentPosition + " ,position : " + position + " ,buffered : " + buffered + " ,bufferingCount : " + bufferingCount);

                //每秒回调一次segIndex

                if (bufferingCount % POSITION_COUNT_OF_ONE_SECOND == 0) {

                    // Sends segment info once a second while not buffering. The mode is 2 with
                    // loopback IP for P2P and 1 with the all-zero IP otherwise; the other strings
                    // are passed as they stand.
                    if (mOnUpdateSegmentsInfoListener != null && !buffered) {
                        String ip = "0.0.0.0";
                        if (isP2P) {
                            ip = "127.0.0.1";
                        }
                        mOnUpdateSegmentsInfoListener.onSegChanged(0, 0);
                        mOnUpdateSegmentsInfoListener.onUpdateSegmentInfo(isP2P ? 2 : 1, "300.0.0.0", "-1", ip);


                    }

                    if (mOnBufferedListener != null) {

                        // Buffering start is inferred, not reported by MediaPlayer: the position
                        // did not change since the check a second earlier. For example,
                        // currentPosition 0 and position 0 on the first check after prepare gives
                        // buffered = true, starts the buffering timeout and sends state 0.
                        if (currentPosition == position && !buffered) {
                            buffered = true;
                            LG.d(TAG, "System Player onSeek start, isSeek:" + isSeek + " currentPosition :" + currentPosition);
                            startBufferingTimeOutMessage();
                            mOnBufferedListener.onBuffered(this, 0,
                                    0, isSeek);

                        }

                        // While buffered, state 1 is sent on each one-second check, including the
                        // same check that just started buffering.
                        if (mOnBufferedListener != null && buffered) {

                            mOnBufferedListener.onBuffered(this, 1,
                                    mBufferingProgress, isSeek);

                        }

                        // buffering end
                        if ((buffered) && (currentPosition != position)) {
                            LG.d(TAG, "System Player onSeek end, isSeek:" + isSeek + " currentPosition : " + currentPosition);
                            // Buffering ends when the position moves. For example, currentPosition
                            // 0 and position 1000 cancels the timeout and sends state 2 with
                            // progress 100. It also clears isSeek, so the next buffering episode
                            // is not reported as a seek.
                            removeBufferingTimeOutMessage();
                            mOnBufferedListener.onBuffered(this,
                                    2, 100, isSeek);
                            buffered = false;
                            isSeek = false;
                        }
                    }

                    // currentPosition only changes on one-second checks, so each stall comparison
                    // covers about a second of playback, not one 200 ms poll.
                    if (isValidPosition(position)) {
                        currentPosition = position;
                    }
                }
                //立即上报位置到wrapper
                if (isValidPosition(position)) {
                    // Positions reach the wrapper on every poll that passes isValidPosition, not
                    // just once a second.
                    if (updataPositionListener != null) {
                        updataPositionListener.onUpdataPosition(position);
                    }
                } else {
                    LG.d(TAG, "System Player position is unvalid.");
                }

            }
        }
    }

    /**
     * sysytem player的position有时会出现0。
     * 有断点时间时，0 position视为无效
     *
     * @param position
     * @return
     */
    private boolean isValidPosition(int position) {

                // With no resume point (mStartPos 0 or less) every position passes. With a resume
                // point only positive positions pass, so mStartPos 30000 and position 0 is
                // rejected, while 0 is accepted when mStartPos is 0.
                return mStartPos <= 0 || position > 0;

    }

    /**
     * 首次缓冲结束时复位缓冲状态.
     */
    private void firstBufferingEnd() {
        // Called from onPrepared. If polling already marked buffering during preparation, it sends
        // the end state and clears the flags, just as the end-of-buffering branch of
        // updatePositionAction does.
        LG.d(TAG, "firstBufferingEnd buffered : " + buffered + " ,isSeek : " + isSeek);
        if (buffered) {
            removeBufferingTimeOutMessage();
            if (mOnBufferedListener != null) {
                mOnBufferedListener.onBuffered(this,
                        2, 100, isSeek);
            }
            buffered = false;
            isSeek = false;
        }
    }

    // 准备超时的钟表
    private void startPrepareAsyncTimeOutMonitor() {
        LG.d(TAG, "startPrepareAsyncTimeOutMonitor");
        // Removes any earlier timeout first, so only one preparation timeout is ever pending.
        removeTimeOutMessage();
        mHandler.sendEmptyMessageDelayed(MSG_PREPARE_ASYNC_TIME_OUT, PREPARE_ASYNC_TIME_OUT);
    }

    private void removeTimeOutMessage() {
        if (mHandler.hasMessages(MSG_PREPARE_ASYNC_TIME_OUT)) {
            LG.d(TAG, "remove MSG_PREPARE_ASYNC_TIME_OUT message");
            mHandler.removeMessages(MSG_PREPARE_ASYNC_TIME_OUT);
        }
    }

    private void startBufferingTimeOutMessage() {
        LG.d(TAG, "startBufferingTimeOutMessage");
        removeBufferingTimeOutMessage();
        // The timeout depends on the play video type: types 1 and 3 use getAdvertTimeout, type 2
        // uses getMidAdvertTimeout, and any other type uses 300,000 ms (5 minutes). Expiry calls
        // bufferingTimeoutError.
        if (getPlayVideoType() == 1
                || getPlayVideoType() == 3) {
            mHandler.sendEmptyMessageDelayed(MSG_BUFFERING_TIME_OUT, PlayerUACheckUtils.getAdvertTimeout(AppContext.getContext()));
        } else if (getPlayVideoType() == 2) {
            mHandler.sendEmptyMessageDelayed(MSG_BUFFERING_TIME_OUT, PlayerUACheckUtils.getMidAdvertTimeout(AppContext.getContext()));
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_BUFFERING_TIME_OUT, PLAYER_BUFFERING_TIME_OUT);
        }
    }

    /**
     * Ensures the onPrepared body runs once per startPlay. startPlay and stop set it back to
     * false.
     */
    private boolean preparedMsgHasSend = false;

    // Prepared,可以播放的通知
    final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            LG.d(TAG, "onPrepared, autoPlay:" + isAutoPlay() + " ,preparedMsgHasSend : " + preparedMsgHasSend);
            // A second onPrepared before startPlay or stop is ignored, so listeners are not told
            // twice and the player does not seek or start twice.
            if (!preparedMsgHasSend) {
                preparedMsgHasSend = true;
                removeTimeOutMessage();
                firstBufferingEnd();

                // Play state 2 is set before the outer listener runs. It lies in the 1 to 4 range
                // that seekTo accepts, so the resume seek below is not dropped.
                setPlayState(2);
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(SystemPlayer.this);
                }
                if (isAutoPlay() == true) {
                    // Resumes at the position passed to setDataSource. For example, mStartPos
                    // 45000 seeks to 45 s, provided that is not beyond getDuration.
                    if (mStartPos > 0) {
                        seekTo(mStartPos);
                    }
                    start();
                } else {
                    // Without auto play the player is left prepared in state 3, the same state
                    // pause sets, and waits for an explicit start.
                    setPlayState(3);
                }

            }
        }
    };

    // 完成播放,结束播放的通知
    final MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LG.d(TAG, "onCompletion");
            // The outer listener runs before the state becomes 5, so it still sees the state from
            // before completion.
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(SystemPlayer.this);
            }
            setPlayState(5);
        }
    };

    // 只记录缓冲百分比
    final MediaPlayer.OnBufferingUpdateListener bufferUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // The percentage is only logged. secondBufferProgress and mBufferingProgress are not
            // updated from it.
            LG.d(TAG, "onBufferingUpdate, percent=" + percent);

        }
    };

    //seek完成后，position值会在OnSeekCompleteListener之前回调，丢弃一帧position.
    final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            LG.d(TAG, "onSeekComplete " + "seek_diff_time(ms) : " + (System.currentTimeMillis() - seekStartTime));
            // Only while paused: here the next position poll is dropped (see
            // updatePositionAction).
            if (isPaused()) {
                mDropFirstPosition = true;
            }
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(SystemPlayer.this);

            }
        }
    };

    // 视频大小改变
    final MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            LG.d(TAG, "onVideoSizeChanged, width:" + width + ", height:" + height);
            // The range listener, the video view and the outer size listener are all told the new
            // size, in that order. The view is skipped when it is null.
            if (videoRangeListener != null) {
                videoRangeListener.onRange(SystemPlayer.this, mVideoView, width, height);
            }
            if (mVideoView != null)
                mVideoView.onVideoSizeChanged(SystemPlayer.this, width, height);
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(SystemPlayer.this, width, height);
            }
        }
    };

    // 监听到错误
    final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LG.e(TAG, "onError, what:" + what + ", extra:" + extra);
            LG.saveRecord(LG.PLAYER_SYSTEMP_ONERROR, " system player onError what " + what + " extra " + extra);
            // Logs readable names for what and extra before the player is reset.
            errorTypeInfo(what, extra);


            // Resetting also stops polling and both timeouts, and sets state 0, before the outer
            // listener is told.
            reset();


            // MediaPlayer calls its completion listener when onError returns false. With no outer
            // listener, true is returned, so completion does not follow an error.
            return mOnErrorListener != null ? mOnErrorListener.onError(SystemPlayer.this,
                    2097158, what, extra) : true;

        }
    };


    @Override
    public void setDisplay(SurfaceHolder sh) {
        boolean isVr = getVideoIsVr();
        LG.d(TAG, "SystemPlayer setDisplay, isVr:" + isVr);
        // VR is handled only for play video type 0. The frames go into the SurfaceTexture of a
        // VideoTexture created from the holder's surface, and mVideoView must already exist.
        if (isVr && getPlayVideoType() == 0) {
            mVideoTexture = mVideoView.createVideoTexture(sh.getSurface());
            try {
                Surface surface = new Surface(mVideoTexture.getSurfaceTexture());
                mMediaPlayer.setSurface(surface);
            } catch (InterruptedException e) {
                e.printStackTrace();
                mMediaPlayer.setDisplay(sh);
            }
        } else {
            mMediaPlayer.setDisplay(sh);
        }

    }

    /**
     * Prepares the player for playback, synchronously.
     * <p/>
     * After setting the datasource and the display surface, you need to either
     * call prepare() or prepareAsync(). For streams, you should call
     * prepareAsync(), which returns immediately, rather than blocking until
     * enough data has been buffered.
     *
     * @throws java.io.IOException            if the current source could not be accessed
     * @throws IllegalStateException          if it is called in an invalid state
     */
    @Override
    public void prepare(int mpStartSeconds) throws IOException, IllegalStateException {
        LG.d(TAG, "SystemPlayer Prepare, sec:" + mpStartSeconds + " ,onPreparing");
        // The first poll is queued with no delay before the blocking prepare. On the handler's
        // thread it can only run after prepare returns.
        setPlayState(1);
        mHandler.removeMessages(MSG_UPDATA_POSITION);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATA_POSITION, 0);// 0 delay
        mMediaPlayer.prepare();
    }

    /**
     * Prepares the player for playback, asynchronously. After setting the
     * datasource and the display surface, you need to either call prepare() or
     * prepareAsync(). For streams, you should call prepareAsync(), which
     * returns immediately, rather than blocking until enough data has been
     * buffered.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    @Override
    public void prepareAsync(int sec) throws IllegalStateException {
        LG.d(TAG, "SystemPlayer prepareAsync, sec:" + sec + " ,onPreparing");
        setPlayState(1);

        // Stale polls are dropped and the 60 s preparation timeout is armed before preparing, so a
        // prepare that hangs is still reported.
        mHandler.removeMessages(MSG_UPDATA_POSITION);
        startPrepareAsyncTimeOutMonitor();

        // Starting from 0 makes the first poll a one-second check, which can mark initial
        // buffering.
        mBufferingCount.set(0);

        try {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATA_POSITION, 0);// 0 delay
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            LG.e(TAG, "prepareAsync IllegalStateException : " + e.getMessage());

            // 等数据源设置好后再重试
            ThreadTools.getInstance().startNormalThread(new Runnable() {

                @Override
                public void run() {
                    // Retry path: a background thread checks every second until setDataSource has
                    // succeeded, then calls prepareAsync once more. The flag is read from another
                    // thread.
                    while (!mIsDataSeted) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            LG.d(TAG, "sleep Interrupted " + e.getMessage());
                        }
                    }
                    try {
                        LG.e(TAG, "prepareAsync start");
                        mMediaPlayer.prepareAsync();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        LG.e(TAG, "prepareAsync Throwable : " + e.getMessage());
                    }

                }
            }, "prepareAsync");

        } catch (Exception e) {
            LG.e(TAG, "prepareAsync exception : " + e.getMessage());
        }

    }

    @Override
    public void start() throws IllegalStateException {
        LG.d(TAG, "SystemPlayer start");
        // Starting while already playing does nothing.
        if (isPlaying()) {
            LG.d(TAG, "SystemPlayer start isPlaying");
            return;
        }
        // When needStart is false the call only sets it, and the player starts on the next call.
        // play sets it to true, so the start from onPrepared goes through at once. After stop or
        // surfaceDestroyed, one call is absorbed.
        if (!needStart) {
            needStart = true;
        } else {
            mMediaPlayer.start();
            setPlayState(4);
        }
    }

    @Override
    public void stop() {
        try {
            LG.d(TAG, "SystemPlayer stop start.");
            // If stop or reset throws IllegalStateException, the rest of this block is skipped and
            // the state and flags stay as they were.
            mMediaPlayer.stop();
            setPlayState(0);
            LG.d(TAG, "SystemPlayerreset start.");
            mMediaPlayer.reset();
            LG.d(TAG, "SystemPlayer reset end.");
            mIsReseted = true;
            // Clearing these makes a later start need two calls and lets onPrepared run again for
            // the next source.
            needStart = false;
            preparedMsgHasSend = false;
            mHandler.removeMessages(MSG_UPDATA_POSITION);
        } catch (IllegalStateException e) {
            LG.e(TAG, e.toString());
        }
        LG.d(TAG, "SystemPlayer stop end.");
    }

    @Override
    public void pause() throws IllegalStateException {
        LG.d(TAG, "SystemPlayer pause");
        // Pausing when not playing does nothing, so the state is not moved to 3 from preparing or
        // stopped.
        if (!isPlaying()) {
            LG.d(TAG, "SystemPlayer pause not isPlaying");
            return;
        }
        mMediaPlayer.pause();
        setPlayState(3);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean onOrOff) {
        LG.d(TAG, "SystemPlayer setScreenOnWhilePlaying screenOn : " + onOrOff);
        mMediaPlayer.setScreenOnWhilePlaying(onOrOff);
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        int state = getPlayState();
        LG.d(TAG, "SystemPlayer seekTo, msec:" + msec + " ,state : " + state);
        // Seeks are accepted only in play states 1 to 4. Seeks in state 0 (set by stop, reset and
        // release) or state 5 (set on completion) are dropped.
        if (state > 0 && state < 5) {
            // A target past the known duration is dropped. If getDuration returns 0 (for example
            // after a reset), any positive target is dropped.
            if (msec > getDuration()) {
                LG.d(TAG, "SystemPlayer seekTo msc > duration.");
                return;
            }
            // isSeek tags the buffering episode the seek causes, so onBuffered can tell it from a
            // network stall.
            isSeek = true;
            seekStartTime = System.currentTimeMillis();
            mMediaPlayer.seekTo(msec);
        } else {
            LG.d(TAG, "SystemPlayer state error, drop seekTo");
        }


    }

    /**
     * 获得当前的播放位置
     */
    @Override
    public int getCurrentPosition() {
        // Outside playing, paused and prepared this returns 0, which isValidPosition then rejects
        // when there is a resume point.
        if (isPlaying() || isPaused() || isPrepared()) {
            return mMediaPlayer.getCurrentPosition();

        }
        return 0;
    }


    @Override
    public int getSecondProgress() {
        // Same state guard as getCurrentPosition.
        if (isPlaying() || isPaused() || isPrepared()) {
            return secondBufferProgress;
        }
        return 0;
    }

    /**
     * duration	检测
     *
     * @param d
     * @return
     */
    private boolean durationCheck(int d) {

        // Rejects 0, negative values and anything of 360,000,000 ms or more. The system player can
        // report such values, for example once playback reaches the end.
        return d > 0 && d < (VIDEO_DEFAULT_MAX_TIME);
    }

    /**
     * 获得当前片子总时长
     */
    @Override
    public int getDuration() {
        int duration = 0;
        int playType = getPlayVideoType();
        LG.d(TAG, "SystemPlayer getDuration state : " + getPlayState() + " ,mIsReseted : " + mIsReseted + " ,playVideoType : " + playType);
        // Each read in a playable state refreshes mSystemDuration, so the stopped branch below can
        // still return the last good value.
        if (isPlaying() || isPaused() || isPrepared()) {
            duration = mMediaPlayer.getDuration();
            LG.d(TAG, "SystemPlayer Duration : " + duration);
            if (durationCheck(duration)) {
                LG.d(TAG, "m3u8 SystemPlayer Duration : " + duration);
            } else {
                // Falls back to getVideoTotalLength from BasePlayer. For example, a reported
                // duration of 0 or -1 becomes that length.
                duration = getVideoTotalLength();
                LG.d(TAG, "m3u8 SystemPlayer VideoTotalLength Duration : " + duration);
            }
            mSystemDuration = duration;
            // The static backup records only play video type 0, so other types never overwrite it.
            if (playType == 0) {
                SYSTEM_DURATION_BACKUP = mSystemDuration;
            }
            // After stop or reset, 0 is returned, but the value is still cached first.
            if (mIsReseted)
                duration = 0;
            return duration;
        } else if (isStopped()) {
            // A stopped player keeps returning the last duration measured while it was playable.
            LG.d(TAG, "SystemPlayer mSystemDuration : " + mSystemDuration);
            if (playType == 0) {
                SYSTEM_DURATION_BACKUP = mSystemDuration;
            }
            return mSystemDuration;
        } else {
            // While preparing, the total length from BasePlayer is used and cached. Other states
            // return 0.
            if (isPreparing()) {
                duration = getVideoTotalLength();
                LG.d(TAG, "m3u8 SystemPlayer VideoTotalLength Duration : " + duration);
                mSystemDuration = duration;
                return duration;
            } else {
                LG.d(TAG, "SystemPlayer Duration default : " + duration);
            }
        }

        return duration;
    }

    @Override
    public int getVideoDuration() {
        // Returns the static backup, which can hold a duration recorded by another SystemPlayer
        // instance.
        return SYSTEM_DURATION_BACKUP;
    }

    @Override
    public void release() {
        LG.d(TAG, "SystemPlayer release start.");

        // The VR texture is stopped before the MediaPlayer that draws into it is released.
        if (mVideoTexture != null) {
            mVideoTexture.stop();
            mVideoTexture = null;
        }

        mMediaPlayer.release();
        unRegisterListeners();

        // Handler messages are cleared after the release, so a poll or timeout that fires later
        // finds a released player and state 0.
        setPlayState(0, false);
        mHandler.removeMessages(MSG_UPDATA_POSITION);
        removeTimeOutMessage();
        removeBufferingTimeOutMessage();
        LG.d(TAG, "SystemPlayer release end.");
    }

    @Override
    public void reset() {
        LG.d(TAG, "SystemPlayer reset");
        try {
            // mIsReseted is set only if the reset succeeds. The state and message cleanup below
            // still run when it throws.
            mMediaPlayer.reset();
            mIsReseted = true;
        } catch (Exception e) {
            LG.d(TAG, e.getMessage());
        }
        // The next prepare after a reset auto plays, whatever was configured before.
        setAutoPlay(true);
        setPlayState(0, false);
        mHandler.removeMessages(MSG_UPDATA_POSITION);
        removeTimeOutMessage();
        removeBufferingTimeOutMessage();
    }

    private void errorTypeInfo(int what, int extra) {

        // Logging only. The first switch names the what code, and the second names extra, compared
        // against MediaPlayer's info constants.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                LG.e(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                LG.e(TAG, "errorTypeInfo MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                LG.e(TAG, "errorTypeInfo MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                LG.e(TAG, "errorTypeInfo MEDIA_ERROR_UNSUPPORTED");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                LG.e(TAG, "errorTypeInfo MEDIA_ERROR_IO");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                LG.e(TAG, "errorTypeInfo MEDIA_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                LG.e(TAG, "errorTypeInfo MEDIA_ERROR_TIMED_OUT");
                break;
            default:
                LG.e(TAG, "errorTypeInfo MEDIA WHAT DEFAULT");
                break;
        }

        switch (extra) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                LG.e(TAG, "errorTypeInfo MEDIA_INFO_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                LG.e(TAG, "errorTypeInfo MEDIA_INFO_METADATA_UPDATE");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                LG.e(TAG, "errorTypeInfo MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                LG.e(TAG, "errorTypeInfo MEDIA_INFO_BAD_INTERLEAVING");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                LG.e(TAG, "errorTypeInfo MEDIA_INFO_METADATA_UPDATE");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                LG.e(TAG, "errorTypeInfo MEDIA_INFO_VIDEO_RENDERING_START");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                LG.e(TAG, "errorTypeInfo MEDIA_INFO_BUFFERING_END");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                LG.e(TAG, "errorTypeInfo MEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
            default:
                LG.e(TAG, "errorTypeInfo MEDIA EXTRA DEFAULT");
                break;
        }

    }

    /**
     * The player error.
     */
    private void playerError() {
        // Resets before telling the listener, with MEDIA_ERROR_IO as the extra code.
        reset();
        if (mOnErrorListener != null) {
            LG.e(TAG, "playerError YoukuMediaPlayerConstants.Error.ERR_OPEN_SYSTEM_PLAYER_TIMEOUT.");
            mOnErrorListener.onError(this, 2097156, MediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    private void prepareAsyncTimeOutMonitor() {
        LG.d(TAG, "prepareAsyncTimeOutMonitor :: isPreparing() : " + isPreparing());
        // Preparation counts as timed out only if the player is still preparing when the message
        // fires. onPrepared cancels the message, and reset removes it.
        if (isPreparing()) { //still in bufering stage
            LG.e(TAG, "prepareAsyncTimeOutMonitor, playerError! ");
            playerError();
        }
    }


    private void removeBufferingTimeOutMessage() {

        if (mHandler.hasMessages(MSG_BUFFERING_TIME_OUT)) {
            LG.d(TAG, "removeBufferingTimeOutMessage");
            mHandler.removeMessages(MSG_BUFFERING_TIME_OUT);
        }

    }

    private void bufferingTimeoutError() {
        LG.e(TAG, "bufferingTimeoutError YoukuMediaPlayerConstants.Error.ERR_OPEN_YK_PLAYER_NETWORK_ERROR.");
        if (mOnErrorListener != null) {
            // Unlike playerError, this does not reset the player. It only notifies the listener,
            // and polling continues.
            mOnErrorListener.onError(this, 2097159, 10000, 0);
        }
    }

    private void init() {
        Log.d(TAG, "!!===!! init......");
        // An existing MediaPlayer is reused through reset. If reset throws, a release is attempted
        // and a new instance is created regardless of whether the release succeeds.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
            } catch (Throwable e) {
                e.printStackTrace();
                try {
                    mMediaPlayer.release();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                } finally {
                    mMediaPlayer = null;
                    mMediaPlayer = new MediaPlayer();
                }
            }
            Log.d(TAG, "!!===!! init reset()......");
        } else {
            mMediaPlayer = new MediaPlayer();
            Log.d(TAG, "!!===!! init new MediaPlayer()......");
        }
        // Listeners are attached on every call, so a replacement MediaPlayer gets the same
        // callbacks.
        mMediaPlayer.setOnBufferingUpdateListener(bufferUpdateListener);
        mMediaPlayer.setOnCompletionListener(completeListener);
        mMediaPlayer.setOnErrorListener(errorListener);
        mMediaPlayer.setOnPreparedListener(preparedListener);
        mMediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        mMediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }

    @Override
    public void setAudioStreamType(int streamtypeMusic) {
        mMediaPlayer.setAudioStreamType(streamtypeMusic);
    }

    /**
     * True only after setDataSource succeeds. The prepareAsync retry thread waits on it.
     */
    boolean mIsDataSeted = false;

    @Override
    public void setDataSource(String path, int startPos, int videoType, int decodeType)
            throws IllegalArgumentException,
            IllegalStateException, IOException {

        LG.d(TAG, "SystemPlayer path::: " + path + " ,startPos:" + startPos + " ,videoType:" + videoType + " ,decodeType:" + decodeType);
        try {
            // Both flags are cleared first, so a failed call leaves isP2P false and mIsDataSeted
            // false.
            isP2P = false;
            mIsDataSeted = false;
            //支持加速模式
            if (path.indexOf("m3u8") != -1) {
                LG.d(TAG, "local path:::" + path);
                String cookie_yktk = StringUtil.getValueWithKey("yktk=", StringUtil.getUserYktk(PlayerSettings.getUserCookie()));
                String cookie_ptoken = StringUtil.getValueWithKey("ptoken=", PlayerSettings.getUserCookiePToken());
                String cookie_stoken = StringUtil.getValueWithKey("stoken=", PlayerSettings.getUserCookieSToken());
                LG.d(TAG, " sdk_params_cookie::: yktk set : " + !TextUtils.isEmpty(cookie_yktk) + " ,ptoken set : " + !TextUtils.isEmpty(cookie_ptoken) + " ,stoken set : " + !TextUtils.isEmpty(cookie_stoken));
                String path_cookie = path;

                // Each token is appended only when it is non-empty and not already in the URL. For
                // example, path "…m3u8?a=1" with yktk "abc" becomes "…m3u8?a=1&yktk=abc". The "&"
                // assumes the URL already has a query string.
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(cookie_yktk)) {
                    if (!path.contains("yktk=")) {
                        path_cookie = path + "&yktk=" + cookie_yktk;
                    }
                }

                if (!TextUtils.isEmpty(path_cookie) && !TextUtils.isEmpty(cookie_stoken)) {
                    if (!path_cookie.contains("stoken=")) {
                        path_cookie = path_cookie + "&stoken=" + cookie_stoken;
                    }
                }

                if (!TextUtils.isEmpty(path_cookie) && !TextUtils.isEmpty(cookie_ptoken)) {
                    if (!path_cookie.contains("ptoken=")) {
                        path_cookie = path_cookie + "&ptoken=" + cookie_ptoken;
                    }
                }

                LG.e(TAG, " play_cookie_path:::" + path);
                if (LoadTimeRecorder.getInstance().isEnabled() && !path_cookie.startsWith("http://127.0.0.1")) {
                    if (PlayerUACheckUtils.isStartP2PLive()) {
                        path_cookie = P2PAcceleraterUtils.p2pAccGetPCDNAddressLive(path_cookie);
                        isP2P = true;
                        LG.d(TAG, "start p2pacclive local p2pAddr : " + path_cookie);
                        LG.dd(TAG, true, "start p2pacc  live isP2P : " + isP2P);
                    }
                } else {
                    if (PlayerUACheckUtils.isStartP2PVod() && !path_cookie.startsWith("http://127.0.0.1")) {
                        path_cookie = P2PAcceleraterUtils.p2pAccGetPCDNAddressVod(path_cookie);
                        isP2P = true;
                        LG.d(TAG, "start p2paccvod local p2pAddr : " + path_cookie);
                        LG.dd(TAG, true, "start p2pacc  vod isP2P : " + isP2P);
                    }
                }
                // The global Track flag records whether this URL went through P2P.
                if (isP2P) {
                    Track.isp2p = 1;
                } else {
                    Track.isp2p = 0;
                }

                LG.saveRecord(LG.PLAYER_SYSTEMP_PLAY_REAL_URL, path_cookie);
                LG.saveRecord(LG.PLAYER_COOKIE, cookie_yktk);
                LG.saveRecord(LG.PLAYER_STOKEN, cookie_stoken);
                LG.saveRecord(LG.PLAYER_PTOKEN, cookie_ptoken);
                LG.e(TAG, "local cookie play path:::" + path);
                mMediaPlayer.setDataSource(path_cookie);

                if (!TextUtils.isEmpty(path_cookie)) {
                    if (path_cookie.contains("127.0.0.1")) {
                        Track.UPS_PLAY_M3U8_URL = path_cookie.replace("127.0.0.1", "");
                        LG.d(TAG, "Track.UPS_PLAY_M3U8_URL:::" + Track.UPS_PLAY_M3U8_URL);
                    }
                }
            } else {//not m3u8 video
                LG.d(TAG, "not m3u8 file, local path:" + path);
                mMediaPlayer.setDataSource(path);
            }
            // Reached only when MediaPlayer accepted the source. The three exceptions are logged
            // and not rethrown, so callers see success either way.
            mIsReseted = false;
            mIsDataSeted = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            LG.e(TAG, "IllegalArgumentException" + e.getMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LG.e(TAG, "IllegalStateException" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            LG.e(TAG, "IOException" + e.getMessage());
        }
        // Stored even when setting the source failed. onPrepared seeks to it, and isValidPosition
        // uses it.
        this.mStartPos = startPos;
    }

    @Override
    public void setVolume(Float left, Float right) {
        mMediaPlayer.setVolume(left, right);
    }

    @Override
    public int getVolume() {
        // The volume is not read from MediaPlayer; 0 is always returned.
        return 0;
    }

    @Override
    public void setOnScreenKeep(boolean isKeep) {
        // Stored before being applied, so startPlay can reapply it through getIsKeep.
        this.isKeep = isKeep;
        setScreenOnWhilePlaying(isKeep);

    }

    @Override
    public void switchDefintionVideo(String definition) {
        // Does not switch anything itself. It hands the current position to the listener with the
        // flag false.
        if (mOnSwitchDefitionListener != null) {
            mOnSwitchDefitionListener.switchDefition(false, getCurrentPosition());

        }

    }

    @Override
    public void play(String uri, int start, int videoType, boolean isAsync, int decoderType, ArrayList<?> segList)
            throws IllegalArgumentException,
            IllegalStateException, IOException {
        // Cached so startPlay can run later from surfaceCreated with the same arguments.
        this.mUri = uri;
        this.mStart = start;
        this.mVideoType = videoType;
        this.mDecodeType = decoderType;
        this.isAsync = isAsync;
        this.mSegList = segList;
        // Arms surfaceCreated to call startPlay, and lets the start from onPrepared go through on
        // the first call.
        needStart = true;
        // In mode 0 playback needs a surface. A new view is built and startPlay runs once its
        // surface is created.
        if (mMode == 0) {
            if (getVideoIsVr()) {
                // For VR, the old texture is stopped and the old view's surface released before a
                // new view replaces them.
                if (mVideoTexture != null) {
                    mVideoTexture.stop();
                    mVideoTexture = null;
                }
                if (mVideoView != null) {
                    mVideoView.getHolder().getSurface().release();
                }
                mVideoView = null;
            }
            SystemVideoView svv = new SystemVideoView(AppContext.getContext());
            LG.d(TAG, "surfaceview instance : " + svv.toString());
            // The callback must be added before the view is handed out, or the first
            // surfaceCreated could be missed.
            svv.getHolder().addCallback(mSHCallback);
            mVideoView = svv;
            if (mOnVideoViewBuildListener != null) {
                mOnVideoViewBuildListener.onBuild(svv);
            }
        } else {
            startPlay();
        }

    }

    /**
     * 设置数据源并开始准备播放
     */
    void startPlay() {
        // Each run starts from a reset or new MediaPlayer with fresh listeners, and clears the
        // once-only guard for onPrepared.
        init();
        boolean playSuccessful = true;
        preparedMsgHasSend = false;
        try {
            setDataSource(mUri, mStart, mVideoType, mDecodeType);
            // Only mode 0 has a view, so other modes play without a display.
            if (mMode == 0) {
                setDisplay(mVideoView.getHolder());
            }
            setAudioStreamType(AudioManager.STREAM_MUSIC);
            setScreenOnWhilePlaying(getIsKeep());
            if (isAsync) {
                prepareAsync(mStart);
            } else {
                prepare(mStart);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            LG.e(TAG, "startPlay IllegalArgumentException : " + e.getMessage());
            playSuccessful = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LG.e(TAG, "startPlay IllegalStateException : " + e.getMessage());
            playSuccessful = false;
        } catch (IOException e) {
            e.printStackTrace();
            LG.e(TAG, "startPlay IOException :  " + e.getMessage());
            playSuccessful = false;
        }
        // setDataSource and prepareAsync catch these exceptions themselves, so this path sees
        // those thrown by the other calls here, such as a synchronous prepare.
        if (!playSuccessful) {
            reset();
            if (mOnErrorListener != null) {
                LG.e(TAG, "startPlay YoukuMediaPlayerConstants.Error.ERR_OPEN_YK_PLAYER_IO. ");
                mOnErrorListener.onError(this, 2097160, -1, 0);
            }
        }
    }


    /**
     * 拖动视频角度
     *
     * @param type 拖动的方式, 左右 / 上下
     * @param amt  拖动的单位
     */
    @Override
    public void driftVrVideoOrientation(int type, float amt) {
        // All the VR view methods below do nothing, or return false, when no view has been built
        // yet.
        if (mVideoView != null)
            mVideoView.changeVideoOrientation(type, amt);
    }

    /**
     * 拖动视频角度, 以度为单位
     *
     * @param type 拖动的方式, 左右 / 上下
     * @param amt  拖动的度数
     */
    @Override
    public void driftVrVideoOrientationByDegree(int type, float amt) {
        if (mVideoView != null)
            mVideoView.changeVideoOrientationByDegree(type, amt);
    }


    /**
     * @return true if vr reset, else false.
     */
    @Override
    public boolean isVrReseted() {
        // Returns false when there is no view.
        return mVideoView != null ? mVideoView.isVrReseted() : false;
    }

    @Override
    public void resetVrVideoPositioin() {
        if (mVideoView != null)
            mVideoView.resetVrVideoPositioin();

    }

    /**
     * 设置VR视频偏差
     */
    @Override
    public void setVrVideoDrift(float drift) {
        if (mVideoView != null)
            mVideoView.setVrVideoDrift(drift);
    }


    /**
     * surface的状态
     */
    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LG.d(TAG, "surfaceDestroyed");
            // Saves the position into mStart, so a later startPlay passes it to setDataSource as
            // the resume point.
            mStart = getCurrentPosition();
            // Because needStart is cleared, a later surfaceCreated does not restart playback by
            // itself; play must be called again.
            needStart = false;
            if (surfaceHolderCallback != null) {
                surfaceHolderCallback.surfaceDestroyed(holder);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LG.d(TAG, "surfaceCreated");
            // Deferred start from play in mode 0. playback begins once the surface exists, and the
            // outer callback runs afterwards.
            if (needStart) {
                startPlay();
            }
            if (surfaceHolderCallback != null) {
                surfaceHolderCallback.surfaceCreated(holder);
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LG.d(TAG, "surfaceChanged, width:" + width + ", height:" + height);
            // For VR the texture follows the new size. Otherwise the holder is bound to the player
            // again, and any failure is only printed.
            if (getVideoIsVr() && mVideoTexture != null) {
                mVideoTexture.setSurfaceSize(width, height);
            } else {
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setDisplay(holder);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (surfaceHolderCallback != null) {
                surfaceHolderCallback.surfaceChanged(holder, format, width, height);
            }

        }
    };

}
