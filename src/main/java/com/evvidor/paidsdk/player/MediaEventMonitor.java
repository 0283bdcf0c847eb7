/*
 * Tracks playback events for one media source and reports player errors with a tag for the decode
 * type. Almost every handler does nothing until onMediaStart sets the ready flag. Handlers store
 * timestamps for pause and buffering and the current position. A repeating Timer can be switched
 * on through enableMediaPlayingMonitor, and its task body is empty. onPlayernError builds an error
 * string and sends it through ApiHelper with the source's program code.
 */
package com.evvidor.paidsdk.player;

import android.content.Context;

import com.evvidor.paidsdk.auth.ApiHelper;
import com.evvidor.paidsdk.model.VideoDecodeType;

import java.util.Timer;
import java.util.TimerTask;

public class MediaEventMonitor {

    private MediaSource _mSource = null;
    private VideoDecodeType _mDecType;
    /**
     * Stays false until onMediaStart. The timer helpers and every event handler except
     * onPlayernError return early while it is false, so events that arrive before start are
     * dropped.
     */
    private boolean  _mIsReady = false;
    private long _mTmStartBuffering = 0;
    private long _mTmPausing = 0;

    private long _mStart = 0;
    private long _mLastPlaying=0;
    private int _isPlaying = 0;
    private long _mCurrentPos = 0;

    private boolean _mUsingPlayingTimer = false;
    /**
     * Timer delay and period in milliseconds, as passed to Timer.schedule.
     */
    private int _mPlayingTimerPeriod = 300;
    private Timer _mPlayingTimer = null;
    private TimerTask _mPlayingTask = null;
    /**
     * Set to 1 once a task has been scheduled. This stops startPlayingEventTimer from scheduling a
     * second time until disabling resets it to 0.
     */
    private int _mStarted = 0;

    MediaEventMonitor(MediaSource src, VideoDecodeType type){
        _mSource=src;
        _mDecType = type;
        _mIsReady=false;
    }

    public static void initMediaEventAgent(Context context, String token, String cid){
    }

    public static void stopMediaEventAgent(Context context){
    }

    /**
     * Acts only when the requested state differs from the current one. Enabling from the defaults
     * with intv 500 schedules the timer with the stored 300, then stores 500 for the next start.
     */
    public void enableMediaPlayingMonitor(boolean enable, int intv){
        if (_mUsingPlayingTimer != enable){
            if(_mUsingPlayingTimer) {
                stopPlayingEventTimer();
                _mStarted = 0;
            }
            else {
                if(_mStarted == 0) {
                    // The timer starts only if the monitor is ready and both values exceed 60 ms.
                    // Otherwise nothing is scheduled and _mStarted stays 0.
                    startPlayingEventTimer(_mPlayingTimerPeriod, _mPlayingTimerPeriod);
                }
            }
            _mUsingPlayingTimer = enable;
            _mPlayingTimerPeriod = intv;
        }
    }

    public void onMediaStart(){
        _mStart = System.currentTimeMillis();
        _isPlaying = 1;
        _mIsReady=true;
    }

    public void onMediaEnd(int pos, boolean auto){
        if (_mIsReady) {
            //stop timer
            stopPlayingEventTimer();
            _isPlaying = 0;
        }
    }

    public void onMediaPause(int pos){
        if(_mIsReady) {
            _mTmPausing = System.currentTimeMillis();
            _isPlaying = 0;
        }
    }

    public void onMediaPlay(int pos){

        if(_mIsReady) {
            if (_mTmPausing>0){
                // Integer division truncates, so a pause of 2500 ms gives 2 seconds.
                long seconds = (System.currentTimeMillis() - _mTmPausing)/1000;
            }
            // Cleared so that a later play with no pause in between skips the elapsed-time step.
            _mTmPausing = 0;
        }
    }

    private void stopPlayingEventTimer(){
        if(_mIsReady) {
            if (null != _mPlayingTimer) {
                // A cancelled Timer or TimerTask cannot be scheduled again. Both fields are nulled
                // so the next start builds new instances instead of failing.
                _mPlayingTimer.purge();
                _mPlayingTimer.cancel();
            }

            _mPlayingTimer = null;

            if (null != _mPlayingTask) {
                _mPlayingTask.cancel();
            }
            _mPlayingTask = null;
        }
    }
    private void startPlayingEventTimer(int delay, int intv){
        if(_mIsReady) {
            if (delay > 60 && intv > 60) {
                if (_mStarted == 1) return;
                if (null == _mPlayingTimer) _mPlayingTimer = new Timer();
                if (null == _mPlayingTask) {
                    _mPlayingTask = new TimerTask() {
                        @Override
                        public void run() {
                        }
                    };
                }
                if (null != _mPlayingTimer && null != _mPlayingTask)
                    _mPlayingTimer.schedule(_mPlayingTask, delay, intv);
                _mStarted = 1;
            }
        }
    }

    public void onPositionChanged(int pos){
        if(_mIsReady) {
            _mCurrentPos = pos;
        }
    }

    public void onMediaBuffering(int pos, int per){
        if (_mIsReady) {
            // A percent of 0 marks the start of buffering. A percent of 100 or more with a start
            // recorded measures the stall in ms and clears the start, so a repeated 100 without a
            // new 0 is ignored.
            if (per == 0) {
                _mTmStartBuffering = System.currentTimeMillis();
            }
            if (per >= 100 && _mTmStartBuffering > 0) {
                long diff = System.currentTimeMillis() - _mTmStartBuffering;
                _mTmStartBuffering = 0;
            }
        }
    }

    public void onMediaSeek(int from, int to){
        if (_mIsReady) {
            // Moving to an earlier position counts as a rewind, and equal or later counts as
            // forward.
            if (from > to) {
                //rewind
                long diff = System.currentTimeMillis();
            } else {
                //forward
                long diff = System.currentTimeMillis();
            }
        }
    }

    public void onChangeDefinition(int pos, int def_from, int def_to){
        if (_mIsReady) {
            long diff = System.currentTimeMillis();
        }
    }

    public void onPlayernError(int err){
        // SystemDecode maps to "HW", NativeDecode to "SW", and anything else to "None". For
        // example, SystemDecode with err 5 gives "HW_5".
        String hwDec="None";
        if (_mDecType == VideoDecodeType.SystemDecode){
            hwDec="HW";
        }else if(_mDecType == VideoDecodeType.NativeDecode){
            hwDec="SW";
        }
        String errdetail = String.format("%s_%d",hwDec, err);
        ApiHelper.sendPlayerErrorMessage(errdetail, _mSource.programCode);
    }

}
