/*
 * Wraps the shared native YoukuMediaPlayer as a BasePlayer whose state changes come back through
 * mListenerHandler. play() saves the request, builds a YoukuVideoView when mMode is 0 and calls
 * startPlay(). startPlay() clears queued messages, sets the source and display, then prepares
 * synchronously or asynchronously. The native listener turns most callbacks into Messages, and
 * handleMessage() runs them on the Handler's thread, moving the play state through 1 (preparing),
 * 2 (prepared), 4 (playing), 3 (paused), 5 (complete) and 0 (stopped or released). The static
 * duration cache and the native singleton are shared by every instance.
 */
package com.youku.player.player;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.youku.jni.YoukuMediaPlayer;
import com.youku.jni.YoukuMediaPlayerListener;
import com.youku.jni.YoukuPlayerSetting;
import com.youku.player.base.logger.LG;
import com.youku.player.common.DeviceConstants;
import com.youku.player.manager.AppContext;
import com.youku.player.widget.YoukuVideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class YoukuPlayer extends BasePlayer implements Handler.Callback{

    private static final String TAG = "YoukuPlayer";
    /**
     * Clamped duration cached by getDuration() when the play video type is 0. It is static, so all
     * instances share it; getVideoDuration() reads it and release() sets it back to 0.
     */
    public static int SYSTEM_DURATION_BACKUP=0;
    /**
     * Set in init() from YoukuMediaPlayer.getInstance(), so every YoukuPlayer drives the same
     * native object. Set to null by release(), after which most methods quietly do nothing.
     */
    private YoukuMediaPlayer mYoukuMediaPlayer = null;

    // 播放信息条件
    private String mUri;
    /**
     * Saved by play() so that startPlay() can reuse the same request from these fields.
     */
    private int mStart;
    private int mVideoType;
    private int mDecodeType;

    /**
     * Chooses prepareAsync() over prepare() in startPlay().
     */
    private boolean isAsync;

    private YoukuVideoView mVideoView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Keep-screen-on flag applied to mSurfaceHolder; it follows getIsKeep() through
     * setScreenOnWhilePlaying().
     */
    private boolean mScreenOnWhilePlaying;

    /**
     * Library file name that getPackageRoot() looks for under the data directory's lib folder.
     */
    private static final String LIB_YOUKU_PLAYER_JNI_NAME = "libyoukuplayer_jni.so";
    //使用Handler, 将JNI内的回调转到Handler所在线程执行
    private Handler mListenerHandler = new Handler(this);

    /**
     * Receives native callbacks. Those that change state or report errors, buffering, size, stalls
     * or decode type are posted to mListenerHandler. Frame rendering, position, range, segment,
     * definition-switch and mid-advert callbacks call their listeners directly on the calling
     * thread.
     */
    private YoukuMediaPlayerListener mYoukuMediaPlayerListener = new YoukuMediaPlayerListener() {
        // Last seek flag seen by onBufferingStart; onBufferingUpdate attaches it to each progress
        // message so the listener knows whether the buffering was caused by a seek.
        boolean isSeek;
        @Override
        public void onErrorReport(int type, int arg1, int arg2) {
            LG.d(TAG, "onErrorReport, type : " + type + ", arg1 : " + arg1 + " ,arg2 : " + arg2);

            Message msg = Message.obtain(mListenerHandler);
            msg.what = MSG_ERROR_REPORT;
            msg.obj = type;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            mListenerHandler.sendMessage(msg);
        }

        @Override
        public void onPrepared() {
            LG.d(TAG, "onPrepared()");
            mListenerHandler.sendEmptyMessage(MSG_PREPARED);
        }

        @Override
        public void onComplete() {
            LG.d(TAG, "onComplete()");
            mListenerHandler.sendEmptyMessage(MSG_COMPLETE);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            LG.d(TAG, "onVideoSizeChanged, width:" + width + ", height:" + height);
            mListenerHandler.sendMessage(mListenerHandler.obtainMessage(MSG_VIDEO_SIZE_CHANGED, width, height));
        }

        // Forwards each frame to the view and the listener on the caller's thread, with no Handler
        // hop. The first argument is cast to Bitmap and the second to Rect.
        public void onRenderVideoFrame(Object type, Object obj) {
            if(mVideoView != null){
                mVideoView.onRenderVideoFrame((Bitmap)type,(Rect)obj);
            }
            if(mOnRenderVideoFrameLisener != null){
                mOnRenderVideoFrameLisener.onRenderVideoFrame((Bitmap)type,(Rect)obj);
            }
        }

        @Override
        public void onCatonAnalysis(String info) {
            LG.d(TAG, "onCatonAnalysis, info:" + info);
            mListenerHandler.sendMessage(mListenerHandler.obtainMessage(MSG_CATON_ANALYSIS, info));
        }

        @Override
        public void onBufferingUpdate(int percent) {
            LG.d(TAG, "onBufferingUpdate, percent:" + percent);
            // arg2 encodes the buffering phase: 0 means start, 1 means progress and 2 means end.
            // handleMessage passes arg2 to onBuffered as the type and arg1 as the percent.
            Message msg = mListenerHandler.obtainMessage(MSG_BUFFERING_UPDATE, percent, 1);
            msg.obj=isSeek;
            mListenerHandler.sendMessage(msg);
        }

        @Override
        public void onBufferingSize(int size) {
            mListenerHandler.sendMessage(mListenerHandler.obtainMessage(MSG_BUFFERING_SIZE, size, 1));
        }

        @Override
        public void onDecodeTypeChange(int currentDecodeType) {
            LG.d(TAG, "onDecodeTypeChange, type:" + currentDecodeType);
            mListenerHandler.sendMessage(mListenerHandler.obtainMessage(MSG_DECODE_TYPE_CHANGE, currentDecodeType, 0));
        }

        // Reports the size to videoRangeListener right away, using the native player's current
        // width and height.
        @Override
        public void onOpenSucess() {
            LG.v(TAG, "onOpenSucess ");
            if (videoRangeListener != null)
                videoRangeListener.onRange(YoukuPlayer.this, mVideoView, getVideoWidth(), getVideoHeight());
        }

        @Override
        public void onBufferingStart(boolean isSeek) {
            LG.d(TAG, "onBufferingStart");
            // The start phase reports 0 percent with type 0.
            Message msg = mListenerHandler.obtainMessage(MSG_BUFFERING_UPDATE, 0, 0);
            msg.obj=isSeek;
            // Remembered so that later onBufferingUpdate messages carry the same seek flag.
            this.isSeek=isSeek;
            mListenerHandler.sendMessage(msg);
        }

        @Override
        public void onBufferingEnd(boolean isDragBuffering) {
            LG.d(TAG, "onBufferingEnd");
            // The end phase reports 100 percent with type 2; obj carries the drag flag instead of
            // the stored seek flag.
            Message msg = mListenerHandler.obtainMessage(MSG_BUFFERING_UPDATE, 100, 2);
            msg.obj=isDragBuffering;
            mListenerHandler.sendMessage(msg);
        }

        @Override
        public void onWillPlay(){
            mListenerHandler.sendEmptyMessage(MSG_VIDEO_WILL_PLAY);
        }
        // Called directly rather than through the Handler, so updataPositionListener runs on the
        // native caller's thread.
        @Override
        public void onUpdatePlayPosition(int pos){
        	if(updataPositionListener != null){
        		updataPositionListener.onUpdataPosition(pos);
        	}
        }

        @Override
        public void onUpdateDuration(int duration) {
            LG.v(TAG, "onUpdateDuration:" + duration);
        }

        @Override
        public void onUpdateSegments(int currentSegment, int totalSegment) {
            if (mOnUpdateSegmentsInfoListener != null)
                mOnUpdateSegmentsInfoListener.onSegChanged(currentSegment, totalSegment);
        }

        @Override
        public void onUpdateSegmentInfo(int currentSeg, String fileSize ,String videoUrl, String m3u8) {
        	if (mOnUpdateSegmentsInfoListener != null) 
                mOnUpdateSegmentsInfoListener.onUpdateSegmentInfo(currentSeg, fileSize,videoUrl,m3u8);
        }
        
        @Override
        public void onSwitchDefintion(boolean start, int vid) {
            if (mOnSwitchDefitionListener != null)
                mOnSwitchDefitionListener.switchDefition(start, vid);
        }

        @Override
        public void onPlayMidAdvert(int action, int time) {
            if (mOnPlayMidAdvertListener != null) {
                mOnPlayMidAdvertListener.onPlayAdvert(action, time);
            }
        }
    };

    /**
     * Passes 1 to setType and then configures the native singleton.
     */
    public YoukuPlayer() {
    	 setType(1);
         init();
	}

	private void init(){
    	// The native player is a singleton, so this listener and its settings replace those of any
    	// earlier instance.
    	mYoukuMediaPlayer = YoukuMediaPlayer.getInstance();
        String path = AppContext.getInstance().getDataDir() + File.separator;
        mYoukuMediaPlayer.setTempPath(path);
        // The listener is registered before init() so that callbacks raised during setup reach
        // this instance.
        mYoukuMediaPlayer.setPlayListener(mYoukuMediaPlayerListener);
        mYoukuMediaPlayer.setPacketRoot(getPackageRoot(), Build.VERSION.SDK_INT, YoukuPlayerSetting.getRenderType());
        // The native layer is sized to the device screen from DeviceConstants, not to the video.
        mYoukuMediaPlayer.init(DeviceConstants.getInstance().mScreenWidth, DeviceConstants.getInstance().mScreenHeight);
    }
    
    /**
     * Returns the directory the native library is loaded from: the app data directory if
     * dataDir/lib/libyoukuplayer_jni.so exists, otherwise "/system/".
     */
    private String getPackageRoot(){
    	String packageRoot = "";
        String dataPath = AppContext.getInstance().getDataDir() + File.separator;
        if (!TextUtils.isEmpty(packageRoot)) {
            // 获取插件包的包安装路径
            File pluginLib = new File(File.separator + LIB_YOUKU_PLAYER_JNI_NAME);
            if (pluginLib.exists()) {
                packageRoot = pluginLib.getParent();
                LG.d(TAG, "getPackageRoot:" + packageRoot);
                return packageRoot;
            }
        }
        // Builds dataDir + "/lib/" + the library name, which is the location checked for the
        // bundled .so file.
        StringBuilder sb = new StringBuilder();
        sb.append(dataPath);
        sb.append("lib");
        sb.append(File.separator);
        sb.append(LIB_YOUKU_PLAYER_JNI_NAME);
        String pluginPath = sb.toString();
        File file = new File(pluginPath);

        if (file.exists()) {
            packageRoot = dataPath;
            LG.d(TAG, "so file exist in dataDir's lib, so package root:" + dataPath);
        } else {
            packageRoot = "/system/";
        }
        return packageRoot;
    }

   public static boolean isSupported(){
	   return true;
   }

    public void setDebugInfo(boolean debug){
        LG.d(TAG, "setDebugInfo:" + debug);
        if(mYoukuMediaPlayer!=null){
            mYoukuMediaPlayer.setDebugInfo(debug);
        }
    }

    /**
     * movieType is only logged. The native call always receives 3 in that slot, along with the id,
     * start position and decode type.
     */
    public void setDataSource(String movieId, int currentSeekPosition, int movieType, int decodeType) {
        LG.d(TAG, "setDataSource, path:" + movieId + ", startPos:" + currentSeekPosition
                + ", videoType:" + movieType);
        if(mYoukuMediaPlayer!=null){
            int ottParam = 3;
            mYoukuMediaPlayer.setDataSource(movieId, currentSeekPosition, ottParam, decodeType);
        }
    }

    /**
     * The holder is kept only for keep-screen-on. The native player renders to mVideoView, so
     * nothing is attached when mVideoView is null.
     */
    public void setDisplay(SurfaceHolder sh){
        LG.d(TAG, "setDisplay");
        mSurfaceHolder = sh;
        if (mYoukuMediaPlayer != null && mVideoView != null)
            mYoukuMediaPlayer.setDisplay(mVideoView);
        updateSurfaceScreenOn();
    }

    /**
     * Sets state 1 before the blocking prepare. The move to state 2 happens only when the native
     * onPrepared posts MSG_PREPARED.
     */
    public void prepare(int startSecond) {
        LG.d(TAG, "prepare, sec:" + startSecond);
        if(mYoukuMediaPlayer!=null){
            setPlayState(1);
            mYoukuMediaPlayer.prepare(startSecond, mDecodeType);
        }
    }

    /**
     * Same as prepare(), but returns at once. The state stays at 1 until MSG_PREPARED is handled.
     */
    public void prepareAsync(int startSecond) {
        LG.d(TAG, "prepareAsync, sec : " + startSecond);
        if (mYoukuMediaPlayer != null) {
            setPlayState(1);
            mYoukuMediaPlayer.prepareAsync(startSecond, mDecodeType);
        }
    }

    /**
     * Does nothing if already playing. The state becomes 4 only when the native play() returns
     * true.
     */
    public void start() {
        LG.d(TAG, "start()");
        if (isPlaying()) {
            LG.d(TAG, " start isPlaying is true.");
            return;
        }
        stayAwake(true);
        if(mYoukuMediaPlayer!=null && mYoukuMediaPlayer.play()){
            setPlayState(4);
        }
    }

    /**
     * The state becomes 0 only when the native stop() reports success.
     */
    public void stop() {
        LG.d(TAG, "stop()");
        stayAwake(false);
        if(mYoukuMediaPlayer!=null && mYoukuMediaPlayer.stop()){
            setPlayState(0);
        }
    }

    /**
     * Returns at once if not playing; the log text says "true", but this branch runs when
     * isPlaying() is false.
     */
    public void pause() {
        LG.d(TAG, "pause()");
        if (!isPlaying()) {
            LG.d(TAG, " pause isPlaying is true.");
            return;
        }
        stayAwake(false);
        boolean ret = false;
        if (mYoukuMediaPlayer != null) {
            ret = mYoukuMediaPlayer.pause();
        }
        // If the native pause fails, autoPlay is cleared so that the next MSG_VIDEO_WILL_PLAY sets
        // state 3 instead of starting playback.
        if(ret){
            setPlayState(3);
        }else{
            LG.d(TAG, "pause failed, set AutoPlay false.");
            setAutoPlay(false);
        }
    }
    /**
     * Acts only when the value changes. The flag is still stored with no holder and takes effect
     * when setDisplay() later supplies one.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        LG.d(TAG, "setScreenOnWhilePlaying, screenOn:" + screenOn);
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                LG.w("setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }
    /**
     * Keep-screen-on depends only on mScreenOnWhilePlaying. The awake argument is only logged, so
     * start, pause and stop just re-apply the current flag.
     */
    private void stayAwake(boolean awake) {
        LG.d(TAG, "stayAwake, awake:" + awake);
        updateSurfaceScreenOn();
    }
    private void updateSurfaceScreenOn() {
        LG.d(TAG, "updateSurfaceScreenOn mScreenOnWhilePlaying : " + mScreenOnWhilePlaying);
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying);
        }
    }
    /**
     * Returns 0 after release(), when no native player is left.
     */
    public int getVideoWidth() {
        int ret = 0;
        if (mYoukuMediaPlayer == null) {
            ret = 0;
        } else {
            ret = mYoukuMediaPlayer.getVideoWidth();
        }
        LG.d(TAG, "getVideoWidth:" + ret);
        return ret;
    }
    public int getVideoHeight() {
        int ret = 0;
        if (mYoukuMediaPlayer == null) {
            ret = 0;
        } else {
            ret = mYoukuMediaPlayer.getVideoHeight();
        }
        LG.d(TAG, "getVideoHeight:" + ret);
        return ret;
    }
    /**
     * Seeks are accepted only in states 1 to 4. For example, state 0 (stopped) and state 5
     * (complete) drop the request.
     */
    public void seekTo(int msec) {
        int state = getPlayState();

        LG.d(TAG, "YoukuPlayer seekTo, msec:" + msec + " ,state : " + state);
        if (state <= 0 || state >= 5) {
            LG.d(TAG, "YoukuPlayer state error, drop seekTo");
            return;
        }
        if (mYoukuMediaPlayer != null){
            mYoukuMediaPlayer.seekTo(msec);
           // Turns autoPlay back on, so playback resumes when the native onWillPlay posts
           // MSG_VIDEO_WILL_PLAY after the seek.
           setAutoPlay(true);
        }
    }

    /**
     * Negative native positions are reported as 0; for example, -1 becomes 0.
     */
    public int getCurrentPosition(){
        int ret = 0;
        if(mYoukuMediaPlayer == null){
            ret = 0;
        }else{
            ret = mYoukuMediaPlayer.getPlayPostion();
        }
        return ret<0? 0 : ret;
    }
    /**
     * Clamps negative durations to 0. When the video type is 0, it also stores the clamped value
     * in SYSTEM_DURATION_BACKUP for getVideoDuration().
     */
    public int getDuration(){
        int ret = 0;
        int videoType=getPlayVideoType();
        if(mYoukuMediaPlayer == null){
            ret = 0;
        }else{
            ret = mYoukuMediaPlayer.getDuration();
        }

        if(videoType==0){
            SYSTEM_DURATION_BACKUP=ret<0? 0 : ret;
        }

        return ret<0? 0 : ret;
    }
    /**
     * Returns the last cached duration rather than asking the native player; it is 0 until
     * getDuration() has run with video type 0.
     */
    public int getVideoDuration() {
        return SYSTEM_DURATION_BACKUP;
    }
    /**
     * The volume and stream-type calls do nothing here, and getVolume always reports 0.
     */
    public void setVolume(Float leftVolume, Float rightVolume){
    }

    public int getVolume() {
        return 0;
    }
    public void setAudioStreamType(int streamtype){
    }

    /**
     * Tears down in order: drop keep-screen-on, unregister the BasePlayer listeners, release the
     * native player, and then clear the view, holder, duration cache and state.
     */
    public void release() {
        LG.d(TAG, "release");
        stayAwake(false);
        // Runs before mSurfaceHolder is set to null, while the holder can still receive the
        // keep-screen-on flag.
        updateSurfaceScreenOn();
        unRegisterListeners();
        if (mYoukuMediaPlayer != null) {
            mYoukuMediaPlayer.release();
            // Set to null after release so that later calls hit the null checks instead of the
            // released native player.
            mYoukuMediaPlayer=null;
        }
        mVideoView = null;
        mSurfaceHolder = null;
        SYSTEM_DURATION_BACKUP=0;
        setPlayState(0,false);
    }

    /**
     * Restores autoPlay and removes every queued message. Stale prepared, complete or will-play
     * messages from an earlier source then cannot act on the new one.
     */
    public void reset() {
        LG.d(TAG, "reset()");
        setAutoPlay(true);
        mListenerHandler.removeCallbacksAndMessages(null);
    }
    
    /**
     * Message codes for mListenerHandler. Each native callback that is posted uses one of them,
     * and handleMessage switches on them.
     */
    private final static int MSG_BUFFERING_UPDATE = 0xff0001;
    private final static int MSG_PREPARED = 0xff0002;
    private final static int MSG_ERROR_REPORT = 0xff0003;
    private final static int MSG_COMPLETE = 0xff0004;
    private final static int MSG_VIDEO_SIZE_CHANGED = 0xff0005;
    private final static int MSG_RENDER_VIDEO_FRAME = 0xff0006;
    private final static int MSG_CATON_ANALYSIS = 0xff0007;
    private final static int MSG_DECODE_TYPE_CHANGE = 0xff0008;
    private final static int MSG_BUFFERING_SIZE = 0xff0009;
    private final static int MSG_VIDEO_WILL_PLAY = 0xff0010;
    /**
     * Runs on the thread that created mListenerHandler. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    public boolean handleMessage(Message msg) {
        LG.d(TAG, "mListenerHandler,msg:" + msg.what);

        switch (msg.what) {
            // Sets state 2 before onPrepared, so the listener already sees the prepared state.
            case MSG_PREPARED:
                setPlayState(2);
                if (mOnPreparedListener != null)
                    mOnPreparedListener.onPrepared(this);
                LG.d(TAG, "MSG_PREPARED, mAutoPlay:" + isAutoPlay());
                break;
                
            // The completion listener runs while the state is still the previous one; state 5 is
            // set afterwards.
            case MSG_COMPLETE:
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(this);
                setPlayState(5);
                break;
                
            case MSG_VIDEO_SIZE_CHANGED:
                if(mVideoView != null)
                    mVideoView.onVideoSizeChanged(this, msg.arg1, msg.arg2);
                if (mOnVideoSizeChangedListener != null)
                    mOnVideoSizeChangedListener.onVideoSizeChanged(this, msg.arg1, msg.arg2);
                break;
                
            // The seek or drag flag in obj defaults to false if it was not attached.
            case MSG_BUFFERING_UPDATE:
                if(mOnBufferedListener != null){
                    LG.v(TAG, "MSG_BUFFERING_UPDATE type:" + msg.arg2 + " persent:" + msg.arg1);
                    boolean seek=false;
                    if(msg.obj!=null){
                        seek=(Boolean)msg.obj;
                    }
                    mOnBufferedListener.onBuffered(this, msg.arg2, msg.arg1,seek);
                }
                break;
            case MSG_BUFFERING_SIZE:
                if(mOnBufferedListener != null){
                    mOnBufferedListener.onBufferingSize(this, msg.arg1);
                }
                break;
            // The native player is stopped before onError, and obj holds the boxed error type from
            // onErrorReport.
            case MSG_ERROR_REPORT:
                if(mYoukuMediaPlayer!=null){
                    mYoukuMediaPlayer.stop();
                }
                if (mOnErrorListener != null)

                    mOnErrorListener.onError(this, (Integer) msg.obj, msg.arg1, msg.arg2);
                break;
            case MSG_CATON_ANALYSIS:
                if (mOnCatonAnalysisListener != null)
                    mOnCatonAnalysisListener.onReportCatonInfo((String)msg.obj);
                break;
            case MSG_DECODE_TYPE_CHANGE:
                if (mDecodeTypeChangeListener != null)
                    mDecodeTypeChangeListener.onDecodeTypeChange(msg.arg1);
                break;
            // Reports a finished seek and then resolves autoPlay. If it is set, playback starts
            // and the state becomes 4 when the native play() succeeds.
            case MSG_VIDEO_WILL_PLAY:
                 if(mOnSeekCompleteListener != null)
                     mOnSeekCompleteListener.onSeekComplete(this);
                LG.d(TAG, "MSG_VIDEO_WILL_PLAY, mAutoPlay:" + isAutoPlay());

                if(isAutoPlay()){
                    stayAwake(true);
                    if (mYoukuMediaPlayer != null && mYoukuMediaPlayer.play()) {
                        setPlayState(4);
                    }
                }else{
                    // With autoPlay off, for example after a failed pause(), the player stays
                    // paused in state 3.
                    setPlayState(3);
                }
                
                break;
        }
        return false;
    }

    /**
     * Returns the native buffered progress, or 0 after release().
     */
    public int getSecondProgress() {
        if (mYoukuMediaPlayer != null) {
            return mYoukuMediaPlayer.getSecondProgress();
        }
        return 0;
    }

    /**
     * Works only when the native player exists. Saves the request, and in mode 0 builds a new
     * YoukuVideoView and hands it to the build listener before startPlay(), so the view can be
     * attached first.
     */
    public void play(String uri, int start, int videoType, boolean isAsync, int decodeMethod, ArrayList<?> urlList) throws IllegalArgumentException, IllegalStateException, IOException {
        if (mYoukuMediaPlayer != null) {
            LG.d(TAG, "play start.");
            mUri = uri;
            mStart = start;
            mVideoType = videoType;
            this.isAsync = isAsync;
            mDecodeType = decodeMethod;
            if (mMode == 0) {
                mVideoView = new YoukuVideoView(AppContext.getContext());
                if (mOnVideoViewBuildListener != null) {
                    mOnVideoViewBuildListener.onBuild(mVideoView);
                }
                startPlay();
            }
        }
    }
    
    /**
     * Runs the setup steps in order: reset, data source, display, keep-screen-on, prepare.
     * Preparing comes last because it depends on the source and display already being set.
     */
    void startPlay(){
        // Clears messages queued for the previous source before the new one is set.
        reset();
        try {
            setDataSource(mUri, mStart, mVideoType, mDecodeType);
            if (mMode == 0) {
                if (mVideoView != null) {
                    setDisplay(mVideoView.getHolder());
                } else {
                    LG.e(TAG, "mVideoView is null.");
                }
            }
            setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Applies the keep-screen-on value stored by setOnScreenKeep(), now that the holder is
            // set.
            setScreenOnWhilePlaying(getIsKeep());
            LG.d(TAG, "************isAsync:" + isAsync);
            // On either path the state stays at 1 until MSG_PREPARED arrives.
            if (isAsync) {
                prepareAsync(mStart);
            } else {
                prepare(mStart);
            }
            LG.d(TAG, "************after prepare:" + isAsync);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        
        
    }
    /**
     * This and the static methods below forward preload and mid-advert settings straight to the
     * native class without needing an instance.
     */
    public static void preLoadSetCurrentMovieEndPos(boolean isDM, int duration){
        YoukuMediaPlayer.preLoadSetCurrentMediaEndPos(isDM, duration);
    }
    public static void preloadMoviePos(String uri, int start, int duration){
        YoukuMediaPlayer.preloadMediaPos(uri, start, duration);
    }
    public static void setMidAdvertPreLoadPath(String uri, int windows, float startPos){
        LG.d(TAG, "setMidAdvertPreLoadPath : " + uri + " ,adStartTime : " + windows + " ,midPoint : " + startPos);
        YoukuMediaPlayer.setMidAdvertPreLoadPath(uri, windows, startPos);
    }
    public static void setMidAdvertPlayAction(String uri, int windows, float startPos, boolean isHit){
        LG.d(TAG, "setMidAdvertPlayAction : " + uri + " ,adStartTime : " + windows + " ,midPoint : " + startPos
                + " ,enabel : " + isHit);
        YoukuMediaPlayer.setMidAdvertPlayAction(uri, windows, startPos, isHit);
    }

    /**
     * Stores the flag in isKeep, which startPlay() reads through getIsKeep(), and applies it to
     * the current holder.
     */
    @Override
    public void setOnScreenKeep(boolean on) {
        isKeep=on;
        setScreenOnWhilePlaying(isKeep);
    }

    /**
     * Passes the new definition URL straight to the native player.
     */
    @Override
    public void switchDefintionVideo(String url) {
        mYoukuMediaPlayer.switchChangedVideo(url);
    }


    /** vr视频相关接口*/
	@Override
	public void setVrVideoDrift(float drift) {
	}

	/**
	 * The VR methods have no effect here, and isVrReseted always returns false.
	 */
	@Override
	public void resetVrVideoPositioin() {

	}

	@Override
	public boolean isVrReseted() {
		return false;
	}
	
	@Override
	public void driftVrVideoOrientation(int width, float dx){
		
	}
	
	@Override
	public void driftVrVideoOrientationByDegree(int width, float degree){
		
	}

}
