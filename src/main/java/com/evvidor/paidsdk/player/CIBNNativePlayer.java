/*
 * Plays a MediaSource through the shared LibJNIPlayer library, which identifies the open media by
 * an int handle where 0 means none. Start in the base class calls StartAsync, and a worker thread
 * then closes any previous handle and opens the URL with cookie and HTTP headers. On success the
 * player registers with the library, builds a VoutSurfaceView on the UI thread and reports
 * onPrepared; on failure it reports error -1. Events arriving through sendEvent go to the listener
 * and the MediaEventMonitor, while onTimer polls the position, enforces the time limit and fills
 * in program info. Three locks order closing, the open-versus-Close race and worker threads.
 */
package com.evvidor.paidsdk.player;

import android.content.Context;
import android.os.Message;
import android.view.SurfaceHolder;
import android.webkit.CookieManager;

import com.evvidor.paidsdk.model.ProgramInfo;
import com.evvidor.paidsdk.model.ProgramInfoList;
import com.evvidor.paidsdk.model.VideoDecodeType;
import com.evvidor.paidsdk.util.JniLibManager;
import com.evvidor.paidsdk.util.ThreadUtility;

import java.util.HashMap;
import java.util.Map;

public class CIBNNativePlayer extends CIBNBasePlayer {

    /**
     * Shared library instance; it also owns the AudioTrack that closePlayer, Play and Pause drive.
     */
    private LibJNIPlayer _mJniLib = null;
    /**
     * Handle returned by MediaOpen3; every native call is guarded by a non-zero check.
     */
    private int _mJniPlayer = 0;
    private boolean _isPlaying = false;
    /**
     * True only while loadUri is inside MediaOpen3. While it is set, Play queues a request and
     * closePlayer aborts the pending open instead of closing.
     */
    private boolean _isPrepared = false;
    /**
     * A Play request made during opening; loadUri replays it once a valid handle exists.
     */
    private boolean _isRequestPlay = false;
    /**
     * Handle reported before MediaOpen3 returns, through EVENT_MEDIA_BEFORELOAD or
     * SetPreloadingHandle; closePlayer uses it to abort an open that is still in progress.
     */
    private int _PreJniPlayer = 0;
    /**
     * Guards closing the handle; onTimer takes the same lock so MediaGetPos never runs on a handle
     * that is being closed.
     */
    private Object _lockCloseObj = new Object();
    /**
     * Ties the _mContext check at the end of loadUri to Close clearing it, so an open that
     * finishes after Close is closed again.
     */
    private Object _lockOpenObj = new Object();
    /**
     * Lets only one worker run its close-then-open sequence at a time when Start is called
     * repeatedly.
     */
    private Object _lockWorkerObj = new Object();
    private VoutSurfaceView _mSurfaceView = null;
    /**
     * Position in milliseconds from the last onTimer tick; this is what the monitor receives with
     * seek, pause, end and buffering reports.
     */
    private int _mCurrentPos = 0;

    public CIBNNativePlayer(Context context,
                               OnPlayerEventInnerListener playerEventListener) {
        super(context, playerEventListener);
        _mJniLib = LibJNIPlayer.getInstance();
        _dec_type = VideoDecodeType.NativeDecode;
    }

    /**
     * There are three cases. An open handle is closed with MediaClose. An open still in progress
     * is aborted through the preload handle. With neither, nothing native happens. In every case
     * the AudioTrack is then stopped, flushed, released and cleared, and an IllegalStateException
     * from a track in the wrong state is ignored.
     */
    private void closePlayer() {
        synchronized (_lockCloseObj)
        {
            if (_mJniLib != null) {
                if (_mJniPlayer != 0) {
                    _mJniLib.MediaClose(_mJniPlayer);
                    _isPrepared = false;
                    _mJniPlayer = 0;
                    _PreJniPlayer = 0;
                } else {
                    if (_isPrepared == true) {
                        int retry = 0;
                        // Waits for sendEvent to record the preload handle; if none arrives in
                        // time, nothing is aborted and only _isPrepared is cleared.
                        while (_PreJniPlayer == 0) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();

                            }
                            retry ++;
                            if (retry >= 100) { //等待线程数据,最多约1秒
                                break;
                            }
                        }
                        if (_PreJniPlayer != 0) {
                            _mJniLib.MediaAbort(_PreJniPlayer);
                            _PreJniPlayer = 0;
                        }
                        _isPrepared = false;
                    }
                }
                if (_mJniLib.mAudioTrack != null) {
                    try {
                        _mJniLib.mAudioTrack.stop();
                        _mJniLib.mAudioTrack.flush();
                        _mJniLib.mAudioTrack.release();
                    }catch (IllegalStateException ignored){

                    }
                    _mJniLib.mAudioTrack = null;

                }
            }
        }
    }

    /**
     * Runs on the worker thread. If the context, source, library or URL is null it returns without
     * firing any event.
     */
    public void loadUri() {
        if (_mContext != null && _mSource != null && _mJniLib != null && _mSource.Url() != null) {
            _isPrepared = true;
            _duration = 0;
            String uri = _mSource.Url();

            // The offset is converted from milliseconds to seconds for the native open, e.g. 90500
            // becomes 90.5.
            double current_second = (double) _mSource.Offset() / (double) 1000.0;

            String cookie = null;
            String ca = "";
            String keys = "";
            String header = "";
            try {
            	// A failing cookie lookup is swallowed and treated as no cookie.
            	cookie = CookieManager.getInstance().getCookie(uri);
            }catch (Exception ignored) {

            }

            // The header block is one "Name: value\r\n" line per entry, with the cookie first,
            // e.g. a Referer entry of x adds "Referer: x\r\n". An empty or null header map adds
            // nothing.
            if (cookie != null && cookie.length() > 0)
            {
        		cookie = "Cookie: " + cookie + "\r\n";
            }
            else
            {
        		cookie = "";
            }
            header = cookie;

            HashMap<String, String> http_headers = _mSource.HttpHeaders();

    		if (http_headers != null && http_headers.size() > 0)
    		{
    			String httpheaders = "";
        		for (Map.Entry<String, String> entry : http_headers.entrySet()) {
        			httpheaders = httpheaders + (String.format("%s: %s\r\n", entry.getKey(), entry.getValue()));
                }
        		header = header + httpheaders;
    		}


            _mCurrentPos = 0;

            try {
                // A link error triggers one reload of the native library and a single retry. Any
                // other throwable is swallowed, and the handle stays 0 (closePlayer cleared it
                // just before), so the error branch runs.
                _mJniPlayer = _mJniLib.MediaOpen3(uri, current_second, ca, keys, header, 0, _mJniLib.SDKVersion, "");
            }catch (Throwable e) {
                if (e instanceof UnsatisfiedLinkError) {
                    JniLibManager.getInstance().reloadJniLib();
                    _mJniPlayer = _mJniLib.MediaOpen3(uri, current_second, ca, keys, header, 0, _mJniLib.SDKVersion, "");
                }
            }

            // Opening is finished, so from here Play calls the native player directly instead of
            // queuing.
            _isPrepared = false;
            // If Close ran during the open, the context is now null; the new handle is closed and
            // no events fire.
            synchronized (_lockOpenObj) {
                if (_mContext == null) {
                    closePlayer();
                    return;
                }
            }
            if (_mJniPlayer != 0)
            {
                _mJniLib.addPlayer(this);
                // Replays a Play that came in while MediaOpen3 was running.
                if (_isRequestPlay)
                {
                    this.Play();
                    _isRequestPlay = false;
                }
                _videoWidth = _mJniLib.MediaGetVideoWidth(_mJniPlayer);
                _videoHeight = _mJniLib.MediaGetVideoHeight(_mJniPlayer);
                _videoSAR = _mJniLib.MediaGetVideoSAR(_mJniPlayer);
                // The view must be created on the UI thread. The context is checked again because
                // Close may run before this runnable, and the fixed size is the video's reported
                // width and height.
                ThreadUtility.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_mContext == null) {
                            return;
                        }
                        _mSurfaceView = new VoutSurfaceView(_mContext, CIBNNativePlayer.this);
                        _mSurfaceView.holder.setFixedSize(_videoWidth, _videoHeight);
                        //通知当前视图
                        if (_mPlayerEventListener != null)
                        {
                            _mPlayerEventListener.onSurfaceViewCreated(CIBNNativePlayer.this, _mSurfaceView);
                            _mPlayerEventListener.onPrepared(CIBNNativePlayer.this);
                        }
                    }
                });
            } else {
                // On failure any old view is destroyed, and both the monitor and the listener get
                // error -1. The listener receives a null view before the error.
                ThreadUtility.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_mSurfaceView != null) {
                            _mSurfaceView.destory();
                        }
                        _mSurfaceView = null;

                        if (_mMediaEventMonitor != null) {
                            _mMediaEventMonitor.onPlayernError(-1);
                        }

                        if (_mPlayerEventListener != null)
                        {
                            _mPlayerEventListener.onSurfaceViewCreated(CIBNNativePlayer.this, _mSurfaceView);
                            _mPlayerEventListener.onPlayerError(CIBNNativePlayer.this, -1, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Lets a caller supply the pending handle, with the same effect as EVENT_MEDIA_BEFORELOAD.
     */
    public void SetPreloadingHandle(int handle) {
        _PreJniPlayer = handle;
    }

    @Override
    public boolean checkPlayHandle(int mJniPlayer) {
        if (_PreJniPlayer != 0) {
            if (_PreJniPlayer == mJniPlayer) {
                return true;
            } else {
                return false;
            }
        } else if (_mJniPlayer != 0) {
            if (_mJniPlayer == mJniPlayer) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void StartAsync() {
        // The open lock is held only while the thread is started; the close and open run on it
        // afterwards, in that order, one worker at a time.
        synchronized (_lockOpenObj) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (_lockWorkerObj) {
                        closePlayer();
                        loadUri();
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    public void Start(MediaSource source) {
        super.Start(source);
    }

    /**
     * The timer is stopped first so onTimer stops polling. After the first close, the view is
     * destroyed and the context cleared under the open lock. closePlayer runs again there to catch
     * an open that finished in the meantime, and finally the player unregisters from the library.
     */
    @Override
    public void Close()
    {
        super.Close();
        closePlayer();
        _isPlaying = false;

        synchronized (_lockOpenObj)
        {
            if (_mSurfaceView != null) {
                _mSurfaceView.destory();
                _mSurfaceView = null;
            }
            _mContext = null;
            closePlayer();
        }

        if (_mJniLib != null)
        {
            _mJniLib.removePlayer(this);
        }
    }

    /**
     * Position in milliseconds is converted to seconds, e.g. 30000 becomes 30.0. The monitor gets
     * the old and new positions even when no handle is open.
     */
    @Override
    public void Seek(int position)
    {
        if (_mJniLib != null)
        {
            if (_mJniPlayer != 0) {
                _mJniLib.MediaSeek(_mJniPlayer, (double) position / 1000.0);
            }
            if (_mMediaEventMonitor != null) {
                _mMediaEventMonitor.onMediaSeek(this._mCurrentPos, position);
            }
        }
    }

    /**
     * _isPlaying becomes true even when no handle exists yet; during an open the request is stored
     * so loadUri can replay it.
     */
    @Override
    public void Play()
    {
        if (_mJniLib != null)
        {
            if (_isPrepared == true) {
                _isRequestPlay = true;
            }
            if (_mJniPlayer != 0) {
                _mJniLib.MediaPlay(_mJniPlayer);
            }
            if (_mJniLib.mAudioTrack != null) {
                try {
                    _mJniLib.mAudioTrack.play();
                }catch (IllegalStateException ignored)
                {

                }
            }
            _isPlaying = true;
        }
    }

    @Override
    public void Pause()
    {
        if (_mJniLib != null)
        {
            if (_mJniPlayer != 0) {
                _mJniLib.MediaPause(_mJniPlayer);
            }
            if (_mJniLib.mAudioTrack != null) {
                try {
                    _mJniLib.mAudioTrack.pause();
                }catch (IllegalStateException ignored){

                }
            }
            _isPlaying = false;
        }
    }

    /**
     * Stop closes the handle rather than pausing it, so a later Play has no native effect until
     * Start opens the source again. The monitor records this as a pause at the last polled
     * position.
     */
    @Override
    public void Stop()
    {
        if (_mJniLib != null)
        {
            if (_mJniPlayer != 0) {
                closePlayer();
            }
            if (_mMediaEventMonitor != null) {
                _mMediaEventMonitor.onMediaPause(_mCurrentPos);
            }
            _isPlaying = false;
        }
    }

    @Override
    public boolean isPlaying()
    {

        return this._isPlaying;
    }
    /**
     * The native player reports seconds, and the value is cached in milliseconds after the first
     * non-zero read, e.g. 125.4 s becomes 125400. A time-limited source with a positive limit
     * returns the limit instead.
     */
    @Override
    public int GetDuration()
    {
        if (_duration == 0) {
            if (_mJniLib != null) {
                _duration = (int) ((_mJniPlayer != 0) ? (_mJniLib.MediaGetDuration(_mJniPlayer) * 1000) : (0));
            }
        }
        if (_mSource != null && _mSource.GetTimeLimitLength() > 0) {
            if (_mSource.IsTimeLimit())
            {
                return (int) _mSource.GetTimeLimitLength();
            }
        }

        return (int) _duration;
    }
    /**
     * Reads the native position directly on each call, in seconds converted to milliseconds; it
     * returns 0 without a handle.
     */
    @Override
    public int GetPos()
    {
        if (_mJniLib != null) {
            return (int) ((_mJniPlayer != 0)?(_mJniLib.MediaGetPos(_mJniPlayer) * 1000):(0)) ;
        } else {
            return 0;
        }
    }

    /**
     * Hands the new surface and size to the native player before telling the listener.
     */
    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (_mJniLib != null && _mJniPlayer != 0)
        {
            _mJniLib.SetSurface(_mJniPlayer, holder.getSurface(), width, height);
        }
        if (_mPlayerEventListener != null)
        {
            _mPlayerEventListener.onSurfaceChanged(this, holder, format, width, height);
        }
    }

    /**
     * The size is passed as 0 by 0 here; the real size arrives with onSurfaceChanged.
     */
    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        if (_mJniLib != null && _mJniPlayer != 0) {
            _mJniLib.SetSurface(_mJniPlayer, holder.getSurface(), 0, 0);
        }
        if (_mPlayerEventListener != null) {
            _mPlayerEventListener.onSurfaceCreated(this, holder);
        }
    }

    /**
     * The native player is detached from the surface with null before the surface goes away.
     */
    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        if (_mJniLib != null && _mJniPlayer != 0) {
            _mJniLib.SetSurface(_mJniPlayer, null, 0, 0);
        }
        if (_mPlayerEventListener != null) {
            _mPlayerEventListener.onSurfaceDestroyed(this, holder);
        }
    }

    /**
     * Runs on the Timer thread each second. The handle is checked again under the close lock
     * because closePlayer can clear it between the outer check and the read.
     */
    @Override
    public void onTimer()
    {
        if (_mJniLib != null && _mJniPlayer != 0)
        {
            synchronized (_lockCloseObj) {
                if (_mJniPlayer == 0) {
                    return;
                }
                _mCurrentPos = (int) (_mJniLib.MediaGetPos(_mJniPlayer) * 1000) ;
            }
            if (_mMediaEventMonitor != null) {
                _mMediaEventMonitor.onPositionChanged(_mCurrentPos);
            }
            if (_mSource != null && _mSource.IsTimeLimit()) {
                // For example, with a limit of 60000 and a position of 60200, playback is closed
                // and onCompletion fires. Stopping the timer keeps it from firing again.
                if (_mSource.GetTimeLimitLength() > 0 && (_mSource.GetTimeLimitLength() <= _mCurrentPos)) {
                    closePlayer();
                    _isPlaying = false;
                    if (_mPlayerEventListener != null) {
                        _mPlayerEventListener.onCompletion(CIBNNativePlayer.this);

                    }
                    stopTimer();
                }
            }

            // While program info is pending, each tick looks up ProgramInfoList. Once info is
            // found it is copied into the source, the status is set to 1 and the deferred
            // onMediaStart is sent once.
            if ( _mNeedCheckMediaInfo == true && _mSource != null && _mSource.videoId != null && _mSource.videoId.length() > 0){
                ProgramInfo programInfo = ProgramInfoList.getInst().GetProgramInfo(_mSource.videoId);
                if (programInfo != null) {
                    _mSource.videoDuration = programInfo.getVideoDuration();
                    _mSource.videoUploadingTm = programInfo.getUploadTime();
                    _mSource.videoName = programInfo.getName();
                    _mSource.videoInfoStatus = 1;
                    if (this._mMediaEventMonitor != null) {
                        this._mMediaEventMonitor.onMediaStart();
                    }
                    _mNeedCheckMediaInfo = false;
                }
            }
        }
    }

    /**
     * Only NOTIFY_PLAYEVENT with a Message is handled, and only while a listener is set, so
     * without a listener the monitor receives nothing either. arg1 carries the event code and arg2
     * its value: the buffering amount, the error code or the preload handle.
     */
    @Override
    public void sendEvent(String event_name, Object event_obj1, Object event_obj2) {
        if (event_name != null)
        {
            if (CIBNPlayerConst.NOTIFY_PLAYEVENT.equals(event_name))
            {
                if ( _mPlayerEventListener != null && event_obj2 != null && event_obj2 instanceof Message)
                {
                	Message msg = (Message) event_obj2;
                	if (msg.arg1 == CIBNPlayerConst.EVENT_MEDIA_END)
                    {
                        _mPlayerEventListener.onCompletion(CIBNNativePlayer.this);
                        if (this._mMediaEventMonitor != null) {
                            // A natural end is reported to the monitor with true; EVENT_MEDIA_STOP
                            // below reports false.
                            this._mMediaEventMonitor.onMediaEnd(this._mCurrentPos, true);
                        }
                    }
                	else if (msg.arg1 == CIBNPlayerConst.EVENT_MEDIA_BUFFERINGCHANGED)
                    {
                    	_mPlayerEventListener.onBuffering(this, msg.arg2);
                        if (this._mMediaEventMonitor != null) {
                            this._mMediaEventMonitor.onMediaBuffering(_mCurrentPos, msg.arg2);
                        }
                    }
                    else if (CIBNPlayerConst.EVENT_MEDIA_PLAY == msg.arg1)
                    {
                        if (this._mMediaEventMonitor != null) {
                            this._mMediaEventMonitor.onMediaPlay(_mCurrentPos);
                        }
                    }
                    else if (CIBNPlayerConst.EVENT_MEDIA_BEFORELOAD == msg.arg1) {
                        // Records the pending handle so closePlayer can abort an open that is
                        // still running.
                        this._PreJniPlayer = msg.arg2;
                    }
                    else if (CIBNPlayerConst.EVENT_MEDIA_FIRSTFRAME == msg.arg1)
                    {

                    }
                    else if (CIBNPlayerConst.EVENT_MEDIA_ERROR == msg.arg1)
                    {
                        if (this._mMediaEventMonitor != null) {
                            this._mMediaEventMonitor.onPlayernError(msg.arg2);
                        }
                        if ( _mPlayerEventListener != null)
                        {
                            _mPlayerEventListener.onPlayerError(CIBNNativePlayer.this, msg.arg2, "");
                        }
                    } else if (CIBNPlayerConst.EVENT_MEDIA_STOP == msg.arg1) {
                        if (this._mMediaEventMonitor != null) {
                            this._mMediaEventMonitor.onMediaEnd(this._mCurrentPos, false);
                        }
                    }
                    else if (CIBNPlayerConst.EVENT_MEDIA_OPEN == msg.arg1) {
                    }
                    else if (CIBNPlayerConst.EVENT_MEDIA_SEEKCHANGE == msg.arg1) {
                        if ( _mPlayerEventListener != null)
                        {
                            _mPlayerEventListener.onSeekComplete(CIBNNativePlayer.this);
                        }
                    }
                }
            }
        }
    }

}
