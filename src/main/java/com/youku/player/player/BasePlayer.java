/*
 * Defines the abstract player that concrete players extend. It holds a small state machine for
 * playback, shared flags (auto-play, VR mode, ad type, total length, keep-screen) and one slot per
 * event listener. Subclasses implement the abstract control methods such as prepare, play, start,
 * pause, seekTo and release, and report progress by calling setPlayState and by invoking the
 * listener fields. Callers register listeners through the setters before playback starts. Only the
 * play state is guarded by a lock; every other field is a plain read and write.
 */
package com.youku.player.player;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.youku.player.base.logger.LG;
import com.youku.player.widget.VideoView;

import java.io.IOException;
import java.util.ArrayList;

public abstract class BasePlayer {
    private static final String TAG = "BasePlayer";

    public static final String SCENE_CURRENT_POSITION = "current_position";

    public interface OnVideoRangeListener {
        void onRange(BasePlayer basePlayer, VideoView videoView, int begin, int end);
    }

    /**
     * The TYPE_ constants number buffering phases as 0 for start, 1 for in progress and 2 for end.
     * Nothing in this class passes them, so which onBuffered argument carries the phase is up to
     * each subclass.
     */
    public interface OnBufferedListener {
        int TYPE_BUFFERING = 1;
        int TYPE_BUFFER_END = 2;
        int TYPE_BUFFER_START = 0;

        void onBuffered(BasePlayer player, int i, int j, boolean updateUi);

        void onBufferingSize(BasePlayer player, int bufferingSize);
    }

    public interface OnCompletionListener {
        void onCompletion(BasePlayer basePlayer);
    }

    public interface OnErrorListener {
        boolean onError(BasePlayer basePlayer, int i, int j, int k);
    }

    public interface OnPreparedListener {
        void onPrepared(BasePlayer basePlayer);
    }

    public interface OnRenderVideoFrameLisener {
        void onRenderVideoFrame(Bitmap bitmap, Rect vr_rect);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(BasePlayer mp);
    }

    public interface OnUpdataPositionListener {
        void onUpdataPosition(int position);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(BasePlayer basePlayer, int width, int height);
    }

    public interface OnStateChangedListener {
        void onStateChanged(BasePlayer basePlayer, int state);
    }

    /**
     * 卡顿分析
     */
    public interface OnCatonAnalysisListener {
        void onReportCatonInfo(String monitorCodes);

    }

    /**
     * 解码类型切换监听
     */
    public interface OnDecodeTypeChangeListener {
        void onDecodeTypeChange(int decodeType);
    }

    public interface OnSegmentsChangeInfoListener {

        void onSegChanged(int i, int j);

        void onUpdateSegmentInfo(int count, String time, String size, String bitrate);

    }


    public interface OnSwitchDefitionListener {

        void switchDefition(boolean state, int time);
    }

    public interface OnPlayMidAdvertListener {

        void onPlayAdvert(int timePos, int status);
    }

    public interface OnVideoViewBuildListener {

        void onBuild(VideoView videoView);
    }
    /**
     * Static, so there is one callback per class loader rather than one per player, and assigning
     * it affects every instance; it starts as null.
     */
    public static SurfaceHolder.Callback surfaceHolderCallback = null;

    /**
     * setMode stores one of these MODE_ values in mMode for subclasses to read. Video is the
     * default, and setMode does no range check.
     */
    public static final int MODE_VIDEO = 0; // mode video with image, such as
    // mp4, 3gp...

    public static final int MODE_AUDIO = 1; // mode audio only, such as mp3,
    // ogg, wma...

    public static final int STATE_STOPPED = 0; // not do prepare

    public static final int STATE_PREPARING = 1;

    public static final int STATE_PREPARED = 2;

    public static final int STATE_PAUSED = 3;

    public static final int STATE_PLAYING = 4;

    public static final int STATE_COMPLETED = 5;

    /**
     * Identifies which kind of backend a subclass is. setType is protected, so only subclasses or
     * classes in this package can change it, and getType returns 0 until one does.
     */
    public static final int TYPE_SYSTEM = 0; // media player

    public static final int TYPE_YOUKU = 1; // youku media player

    public static final int TYPE_DLNA = 2; // dlna

    /**
     * Values meant for play_video_type, which starts as normal playback. setPlayVideoType accepts
     * any int, and the field is public, so it can also be written directly.
     */
    public static final int VIDEO_NORMAL = 0;

    public static final int VIDEO_AD_PRE = 1;

    public static final int VIDEO_AD_MID = 2;

    public static final int VIDEO_AD_BACK = 3;

    public int play_video_type = VIDEO_NORMAL;

    public void setPlayVideoType(int type) {
        play_video_type = type;
    }

    public int getPlayVideoType() {
        return play_video_type;
    }

    /**
     * Guards only mPlayState. getPlayState and the swap in setPlayState both take it, so a read
     * never sees a partially written value while other threads change the state.
     */
    private final Object mPlayStateLock = new Object();

    private int mPlayState = STATE_STOPPED;

    protected int mMode = MODE_VIDEO;

    protected boolean mAutoPlay = true;

    /**
     * Public and initialised to true. Nothing in this class changes it, so any other value comes
     * from a direct write to the field.
     */
    public boolean isKeep = true;

    public boolean getIsKeep() {
        return isKeep;
    }

    private int mType;

    public int video_total_length = 0; // 视频总时长

    public boolean video_is_vr = false;

    // 设置视频是否是vr模式
    public void setVideoIsVr(boolean isVr) {

        video_is_vr = isVr;
    }

    // 获取video是否是vr模式
    public boolean getVideoIsVr() {

        return video_is_vr;
    }

    public int getType() {
        return mType;
    }

    protected void setType(int type) {
        mType = type;
    }

    public int getPlayState() {
        synchronized (mPlayStateLock) {
            return mPlayState;
        }
    }

    public void setPlayState(int state) {
        setPlayState(state, true);
    }

    /**
     * Swaps in the new state under the lock and keeps the old one, then logs and notifies outside
     * the lock, so the listener runs without holding it. Moving from PAUSED (3) to PLAYING (4)
     * fires onStateChanged with 4, while setting PLAYING (4) again finds oriState equal to state
     * and fires nothing.
     */
    public void setPlayState(int state, boolean notify) {
        int oriState = 0;

        synchronized (mPlayStateLock) {
            oriState = mPlayState;
            mPlayState = state;
        }
        LG.d(TAG, "mPlayState will set state: " + mPlayState
                + " ,current save state  : " + oriState);

        // With notify false the state still changes, but no callback runs. A missing listener is
        // skipped rather than failing.
        if (notify && oriState != state && mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(this, mPlayState);
        }
    }

    public boolean isPlaying() {
        return getPlayState() == STATE_PLAYING;
    }

    public boolean isPreparing() {
        return getPlayState() == STATE_PREPARING;
    }

    public boolean isPrepared() {
        return getPlayState() == STATE_PREPARED;
    }

    public boolean isPaused() {
        return getPlayState() == STATE_PAUSED;
    }

    /**
     * Reads the state twice through two separate lock acquisitions. The result is true when either
     * read matches one of the two end states.
     */
    public boolean isStopped() {
        return getPlayState() == STATE_STOPPED
                || getPlayState() == STATE_COMPLETED;
    }

    public boolean isComplete() {
        return getPlayState() == STATE_COMPLETED;
    }

    /**
     * Both the setter and the getter log on each call. isAutoPlay therefore writes a log line
     * every time it is polled.
     */
    public void setAutoPlay(boolean autoPlay) {
        LG.d(TAG, "setAutoPlay autoPlay :" + autoPlay);
        mAutoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        LG.d(TAG, "isAutoPlay :" + mAutoPlay);
        return mAutoPlay;
    }

    /**
     * Stores the argument unchanged. No conversion or validation happens here, and 0 is the
     * starting value.
     */
    public void setVideoTotalLength(int second) {
        video_total_length = second;
    }

    public int getVideoTotalLength() {
        return video_total_length;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    // ---------------------------------------------------------------------------------
    //
    // Player Interface
    //
    // ---------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------
    // General
    // ---------------------------------------------------------------------------------
    public abstract void prepareAsync(int mSaveType) throws IllegalStateException;


    public abstract void prepare(int mSaveType) throws IOException,
            IllegalStateException;


    public abstract void play(String videoId, int videoType, int SaveType,
                              boolean isDownload, int fromScene, ArrayList<?> segmentArr)
            throws IllegalArgumentException, IllegalStateException, IOException;


    public abstract void start() throws IllegalStateException;


    public abstract void pause() throws IllegalStateException;


    public abstract void stop() throws IllegalStateException;


    public abstract void seekTo(int msec) throws IllegalStateException;


    public abstract void reset();


    public abstract void release();


    public abstract int getVideoWidth();


    public abstract int getVideoHeight();


    public abstract int getCurrentPosition();


    public abstract int getDuration();


    public abstract int getVideoDuration();


    public abstract void setDataSource(String path, int streamType,
                                       int savePosition, int mode)
            throws IOException, IllegalArgumentException, IllegalStateException;


    public abstract void setScreenOnWhilePlaying(boolean OnScreen);


    public abstract void setDisplay(SurfaceHolder sh);


    public abstract void setAudioStreamType(int streamtype);


    /**
     * The protected listener fields are read by subclasses when they fire events, and each is null
     * until its setter runs. updataPositionListener and mOnUpdateSegmentsInfoListener are public,
     * so other classes can also read or replace them without the setters.
     */
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    protected OnVideoRangeListener videoRangeListener;

    public OnUpdataPositionListener updataPositionListener;

    protected OnPreparedListener mOnPreparedListener;

    protected OnBufferedListener mOnBufferedListener;

    protected OnCompletionListener mOnCompletionListener;

    protected OnErrorListener mOnErrorListener;

    protected OnSeekCompleteListener mOnSeekCompleteListener;

    protected OnRenderVideoFrameLisener mOnRenderVideoFrameLisener;

    protected OnStateChangedListener mOnStateChangedListener;

    protected OnSwitchDefitionListener mOnSwitchDefitionListener;

    protected OnPlayMidAdvertListener mOnPlayMidAdvertListener;

    protected OnVideoViewBuildListener mOnVideoViewBuildListener;

    protected OnCatonAnalysisListener mOnCatonAnalysisListener;

    protected OnDecodeTypeChangeListener mDecodeTypeChangeListener;

    public OnSegmentsChangeInfoListener mOnUpdateSegmentsInfoListener;

    /**
     * Each setter replaces the single listener held for its event, so registering a second one
     * drops the first. Passing null turns that event off.
     */
    public void setOnSegmentsChangeInfoListener(
            OnSegmentsChangeInfoListener listener) {
        mOnUpdateSegmentsInfoListener = listener;
    }

    public void setOnVideoRangeListener(OnVideoRangeListener listener) {
        videoRangeListener = listener;
    }

    public void setOnUpdataPositionListener(OnUpdataPositionListener listener) {
        updataPositionListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnBufferedListener(OnBufferedListener listener) {
        mOnBufferedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnRenderVideoFrameLisener(
            OnRenderVideoFrameLisener listener) {
        mOnRenderVideoFrameLisener = listener;
    }

    // 视频卡帧信息分析
    public void setOnCatonAnalysisListener(OnCatonAnalysisListener listener) {
        mOnCatonAnalysisListener = listener;
    }

    public void setOnDecodeTypeChangeListener(
            OnDecodeTypeChangeListener listener) {
        mDecodeTypeChangeListener = listener;
    }

    public void setOnVideoViewBuildListener(OnVideoViewBuildListener listener) {
        mOnVideoViewBuildListener = listener;
    }
    public void setOnSwitchDefitionListener(OnSwitchDefitionListener listener) {
        mOnSwitchDefitionListener = listener;
    }

    public void setOnPlayMidAdvertListener(OnPlayMidAdvertListener listener) {
        mOnPlayMidAdvertListener = listener;
    }

    /**
     * Nulls ten of the sixteen listener fields. The state-changed, video-range, position-update,
     * video-view-build, decode-type and segments listeners stay registered, so they still receive
     * callbacks and keep their references after this call.
     */
    protected void unRegisterListeners() {
        mOnVideoSizeChangedListener = null;
        mOnBufferedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnPreparedListener = null;
        mOnSeekCompleteListener = null;
        mOnRenderVideoFrameLisener = null;
        mOnSwitchDefitionListener = null;
        mOnPlayMidAdvertListener = null;
        mOnCatonAnalysisListener = null;
    }

    /**
     * The abstract methods from here on are left entirely to subclasses. This class keeps no
     * volume, progress or VR orientation state of its own.
     */
    public abstract void switchDefintionVideo(String videoFullPath);

    public abstract int getSecondProgress();

    // 是否保持屏幕常亮
    public abstract void setOnScreenKeep(boolean screenKeep);

    public abstract void setVolume(Float left_gain, Float right_gain);

    public abstract int getVolume();

    public abstract void setVrVideoDrift(float threshold);


    /**
     * A final modifier on a parameter of an abstract method does not bind overriding methods, so
     * implementations may still reassign direction or angle_mode locally.
     */
    public abstract void driftVrVideoOrientation(
            final int direction, float value);

    public abstract void
    driftVrVideoOrientationByDegree(final int angle_mode, float degree);

    public abstract void resetVrVideoPositioin();


    public abstract boolean isVrReseted();
}
