/*
 * Adapts a third-party player SDK to the BasePlayer contract. The SDK is reached through
 * OTTPlayerManager, keyed by a PlayerView. Its status and ad callbacks become NOTIFY_PLAYEVENT
 * messages for the player event listener. Construction builds a layout that holds the player view
 * and an ad countdown label; a delayed UI-thread task then registers this object for both callback
 * interfaces and starts playback with a fixed parameter map. Callers work in milliseconds, while
 * the SDK seeks and reports in seconds, cached in mCurrentPos and mDuration by progress ticks.
 * Boolean flags shared by the callbacks keep the ad start/end, first-frame, seek and completion
 * events from repeating or losing their pairing. Close releases the SDK and clears _mView, which
 * the view-guarded methods check before touching the SDK.
 */
package com.belnovio.android.partnersdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.MessagePasser;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionManager;
import com.belnovio.android.util.Utility;
import com.ixraren.ottplayer.data.bean.LoadingVideoInfo;
import com.ixraren.ottplayer.external.AppAdPosition;
import com.ixraren.ottplayer.external.IPlayInfoChangeListener;
import com.ixraren.ottplayer.external.IPlayerStatusCallback;
import com.ixraren.ottplayer.external.OTTPlayerManager;
import com.ixraren.statistic.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One object implements both SDK callback interfaces, and the deferred setup registers the same
 * instance for play-info and player-status events.
 */
public class PptvPlayer extends BasePlayer implements IPlayInfoChangeListener, IPlayerStatusCallback {
    private PlayerView _mView = null;
    /**
     * Countdown label drawn over the video during ads; it is created hidden, shown by onAdStarted
     * or onAdCountDown, and hidden again by onAdFinished.
     */
    private TextView mAdCountView = null;
    private static String LOG_TAG = "PptvPlayer";
    private int playType = 0;
    /**
     * Set by onCompletion so the media-end event goes out at most once; only initPlayer resets it.
     */
    private boolean mCompleted = false;
    /**
     * Stays true until the first onPrepared or onStarted consumes it.
     */
    private boolean _bIsFirstFrame = true;
    /**
     * True between onBufferStart and onBufferEnd; onBufferingUpdate forwards percentages only
     * while it is set.
     */
    private boolean mIsBuffering = false;
    /**
     * Set by onStarted; onCompletion ignores any completion that arrives before it.
     */
    private boolean mIsStarted = false;
    /**
     * Seconds as last reported by onProgressUpdate, together with mDuration; GetPos and
     * GetDuration scale both to milliseconds.
     */
    private int mCurrentPos = 0;
    private int mDuration = 0;
    /**
     * True between a sent ad-start event and its matching ad-end; while set it also stops
     * onCompletion from reporting media end.
     */
    private boolean mIsAdPlaying = false;
    /**
     * True from a Seek call until onProgressUpdate or onSeekComplete clears it; while it is set,
     * further Seek calls are dropped.
     */
    private boolean mSeeking = false;
    /**
     * Mirrors the SDK's onPaused/onResumed callbacks, not the Pause calls made on this object.
     */
    private boolean mIsPaused = false;
    /**
     * Set by the deferred setup; Close releases the SDK only when this is true.
     */
    private boolean mIsSetUp = false;
    /**
     * Second of the last requested seek, cleared by the first progress tick after it.
     */
    private int mSeekPosByUser = 0;
    /**
     * Start offset in milliseconds, applied once by the first-frame seek and then zeroed.
     */
    private int mStartPos = 0;

    private BasePlaySource mPlaySource = null;


    /**
     * Both constructors finish the base-class setup first and then run initPlayer; startPos is in
     * milliseconds.
     */
    protected PptvPlayer(Context context, final BasePlaySource playSource, final int startPos, OnPlayerEventListener listener) {
        super(context, playSource, listener);
        Utility.LogE(LOG_TAG, "context:" + (context == null) + "/ playSources:" + "/   listener:" + (listener == null));

        initPlayer(context, playSource, startPos);
    }

    protected PptvPlayer(Context context, final BasePlaySource playSource, final int startPos, OnPlayerEventListener listener, MessagePasser messagePasser){
        super(context, playSource,listener, messagePasser);
        initPlayer(context, playSource, startPos);
    }

    /**
     * Resets the per-playback flags and builds the views synchronously, then defers the SDK work
     * by 1000 ms on the UI thread. The listener receives the layout only from inside that deferred
     * task.
     */
    private void initPlayer(Context context, final BasePlaySource playSource,final int startPos) {
        _mView = new PlayerView(context);
        mCompleted = false;
        _bIsFirstFrame = true;
        mIsAdPlaying = false;
        mSeeking = false;
        mSeekPosByUser = 0;
        mIsStarted = false;
        mStartPos = startPos;
        mPlaySource = playSource;
        mIsPaused = false;
        // This layout is what the listener receives; the player view is added first so that the
        // countdown label stacks above it.
        final RelativeLayout parentView = new RelativeLayout(context);
        parentView.addView(_mView);
        mAdCountView = new TextView(context);

        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the label to the top-right corner, 20 px in from the top and right edges.
        textLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textLP.setMargins(0,20,20, 0);

        mAdCountView.setTextSize(Utility.getSize(20));
        mAdCountView.setPadding(8, 8, 8, 8);
        mAdCountView.setTextColor(Color.parseColor("#ffffff"));
        mAdCountView.setBackgroundColor(Color.parseColor("#B2000000"));
        parentView.addView(mAdCountView, textLP);
        mAdCountView.setVisibility(View.GONE);
        Utility.postInUIThread(new Runnable() {
            @Override
            public void run() {
                if (_mView == null) return;
                // Setting the flag before startPlay means Close still releases the SDK even if
                // startPlay throws.
                mIsSetUp = true;
                 playType = 0;
                StatisticsManager.setSource("source_1");
                // Both ids come from the play source's extra values; aid travels to the SDK under
                // the key cid.
                String vid = playSource.getExtraValue("vid");
                String aid = playSource.getExtraValue("aid");
                Log.e(LOG_TAG, "initPlayer->vid:" + vid + "/aid:" + aid);

                HashMap<String, String> map = new HashMap<>();
                map.put("vid", vid);
                map.put("cid", aid);
                map.put("channel_id", "pptv.atv.sports");
                map.put("position", AppAdPosition.VAST_PREROLL_AD); // 广告位置： 前贴片
                map.put("platform", "atv");
                map.put("appid", "sdk.atv.150138");
                map.put("type", "tv.sdk");
                map.put("ad_platform", "524288");

                map.put("channel", "150138");

                // Both listeners are registered before startPlay, so callbacks raised while
                // starting already reach this object.
                OTTPlayerManager.getInstance(_mView).setPlayInfoChangeListener(PptvPlayer.this);
                OTTPlayerManager.getInstance(_mView).setPlayerStatusCallback(PptvPlayer.this);
                // Only the layout reaches the listener's onCreatePlayView; the manager passed as
                // the surface argument is not used.
                onSurfaceViewCreated(OTTPlayerManager.getInstance(_mView), parentView);
                try {
                    // Exceptions are printed and swallowed, so no error event is sent for them;
                    // failures reported by the SDK later arrive through onError or
                    // onLoadingdataError.
                    OTTPlayerManager.getInstance(_mView).startPlay(map, playType, _mView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The before-load event follows startPlay by 100 ms and is sent even when
                // startPlay threw.
                Utility.postInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.arg1 = PlayerConst.EVENT_MEDIA_BEFORELOAD;
                        msg.arg2 = 0;
                        sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
                    }
                }, 100);

            }
        }, 1000);


    }


    /**
     * Does nothing when no listener is attached; the surface argument is ignored.
     */
    protected void onSurfaceViewCreated(Object surface, View view) {
        if (_playerEventListener != null && _playerEventListener instanceof OnPlayerEventListener)
            _playerEventListener.onCreatePlayView(view);
    }

    /**
     * Synchronized, so concurrent callers cannot both pass the mSeeking check. Example:
     * Seek(45500) calls seekTo(45) and records 45; a Seek(60000) made before that seek completes
     * is dropped without notice. Seek(-1500) divides to -1 and is clamped to 0.
     */
    public synchronized void Seek(int pos) {
        Utility.LogE(LOG_TAG, "seek:" + pos);
        try {
            if (!mSeeking) {
                // Converts milliseconds to seconds for the SDK; a negative target becomes a seek
                // to second 0.
                int seekpos = pos / 1000;
                if (seekpos < 0) seekpos = 0;
                Log.d("debug", "%% -->seekpos:" + seekpos + "  duration:" + mDuration);
                OTTPlayerManager.getInstance(_mView).seekTo(seekpos);
                mSeekPosByUser = seekpos;
                mSeeking = true;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts the cached second to milliseconds, e.g. 37 becomes 37000. It returns 0 before the
     * first progress tick and after Close.
     */
    public int GetPos() {
        if (_mView != null) {
            Utility.LogE(LOG_TAG, "GetPos");
            try {
                int pos = mCurrentPos * 1000;
                Utility.LogE(LOG_TAG, "GetPos: " + pos);
                return pos;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Uses the cached duration once a progress tick has given a positive value, and otherwise asks
     * the SDK directly; either way 125 seconds becomes 125000. It returns 0 after Close or if the
     * call throws.
     */
    public int GetDuration() {
        if (_mView != null) {
            Utility.LogE(LOG_TAG, "GetDuration");
            try {
                int value = 0;
                if(mDuration <= 0){
                    value = OTTPlayerManager.getInstance(_mView).getTotalDuration() * 1000;
                }else{
                    value = mDuration * 1000;
                }

                Utility.LogE(LOG_TAG, "GetDuration: " + value);
                return value;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int GetPlayerType() {
        return PlayerConst.TYPE_PPTV_PLAYER;
    }

    public int GetPlayerState() {
        return 0;
    }

    public boolean isMusic() {
        return false;
    }

    public String getMInfo() {
        return null;
    }

    public String getMState() {
        return null;
    }

    @Override
    public void onPlayInfoChange(LoadingVideoInfo info) {
        Log.d("demo--", "CURREMT:" + info.currentTitle + " subtitle:" + info.subTitle + "--id:" + info.currentVid);
    }

    @Override
    public void onLoadingdataError(int what, String extra) {
        Utility.LogE(LOG_TAG, "-------onLoadingdataError-----code:" + what + "  msg:" + extra);
        String errortype = "LoadError";
        String errormsg = String.format("%d", what);
        if(extra != null) {
            errormsg = errormsg + ": ";
            errormsg = errormsg + extra;
        }

        Message message = new Message();
        message.arg1 = PlayerConst.EVENT_MEDIA_ERROR;
        message.arg2 = -1;
        message.obj = new String[]{errortype, errormsg};

        sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, message);
    }

    @Override
    public void onAdCountDown(int baseTime) {
        Utility.LogE(LOG_TAG, "-----onAdCountDown-------remain:" + baseTime);
        // The countdown can come before or without onAdStarted, so the first positive tick also
        // marks the ad as playing and sends the ad start once.
        if(!mIsAdPlaying && baseTime > 0) {
            mIsAdPlaying = true;
            Message adMsg = new Message();
            adMsg.arg1 = PlayerConst.EVENT_AD_SHOW_START;
            adMsg.arg2 = 0;
            sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, adMsg);

            sendAdLog();

        }
        final int remain = baseTime;
        Utility.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (mAdCountView != null) {
                    mAdCountView.setVisibility(View.VISIBLE);
                    mAdCountView.setText(getStringByName(mAdCountView, "ad") + remain + getStringByName(mAdCountView, "ad_video_remian_unit"));
                    mAdCountView.bringToFront();
                }
            }
        });
    }

    @Override
    public void onAdError(int what, int extra) {
        Utility.LogE(LOG_TAG, "-------onAdError-----what:" + what + "  extra:" + extra);
        // The ad end is only sent to balance an earlier ad start, so listeners never see an ad
        // end without an ad start.
        if(mIsAdPlaying) {
            mIsAdPlaying = false;
            Message adMsg = new Message();
            adMsg.arg1 = PlayerConst.EVENT_AD_SHOW_END;
            adMsg.arg2 = 0;
            sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, adMsg);
        }
    }

    @Override
    public void onAdFinished() {
        Utility.LogE(LOG_TAG, "------onAdFinished------");
        if (mAdCountView != null) {
            mAdCountView.setVisibility(View.GONE);
        }
        if(mIsAdPlaying) {
            mIsAdPlaying = false;
            Message adMsg = new Message();
            adMsg.arg1 = PlayerConst.EVENT_AD_SHOW_END;
            adMsg.arg2 = 0;
            sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, adMsg);
        }
    }

    @Override
    public void onAdLoading() {
        Utility.LogE(LOG_TAG, "----------onAdLoading--");

    }

    @Override
    public void onAdStarted() {
        Utility.LogE(LOG_TAG, "---------onAdStarted---");
        if (mAdCountView != null) {
            mAdCountView.setVisibility(View.VISIBLE);
            mAdCountView.bringToFront();
        }
        if(!mIsAdPlaying) {
            mIsAdPlaying = true;
            Message adMsg = new Message();
            adMsg.arg1 = PlayerConst.EVENT_AD_SHOW_START;
            adMsg.arg2 = 0;
            sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, adMsg);

        }
        sendAdLog();

    }

    @Override
    public void onAdSizeChanged(int width, int height) {
        Utility.LogE(LOG_TAG, "----onAdSizeChanged--------width:" + width + "  height;" + height);
    }

    @Override
    public void onAdWebViewVisibleChanged(int visible) {
        Utility.LogE(LOG_TAG, "---------onAdWebViewVisibleChanged---show:" + visible);

    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (mIsBuffering) {
            Message msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED;
            if (percent == 0)
                msg.arg2 = -1;
            else
                msg.arg2 = percent;
            sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
        }
    }

    @Override
    public void onBufferStart() {
        Utility.LogE(LOG_TAG, "-----onBufferStart-------");
        Message msg = new Message();
        msg.arg1 = PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED;
        msg.arg2 = -1;
        sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
        mIsBuffering = true;
    }

    @Override
    public void onBufferEnd() {
        Utility.LogE(LOG_TAG, "---onBufferEnd---------");
        Message msg = new Message();
        msg.arg1 = PlayerConst.EVENT_MEDIA_BUFFERINGCHANGED;
        msg.arg2 = 100;
        sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
        mIsBuffering = false;
    }

    @Override
    public void onCompletion() {
        Utility.LogE(LOG_TAG, "-----onCompletion-------");
        if(!mIsAdPlaying && !mCompleted && mIsStarted) {
            mCompleted = true;
            int duration = mDuration * 1000;
            Message msg = new Message();
            msg.arg1 = PlayerConst.EVENT_MEDIA_END;
            msg.arg2 = duration;
            sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, msg);
        }
    }

    @Override
    public void onError(String errorString) {
        Utility.LogD(LOG_TAG, "onError");
        Message message = new Message();
        message.arg1 = PlayerConst.EVENT_MEDIA_ERROR;
        message.arg2 = -1;
        // The error event carries a {type, message} pair; here the second slot is the literal
        // string "null".
        message.obj = new String[]{errorString.toString(),"null"};

        sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, message);

    }

    @Override
    public void onLoading(boolean loading) {
        Utility.LogE(LOG_TAG, "------onLoading------show:" + loading);
    }


    @Override
    public void onPrepared() {
        Utility.LogE(LOG_TAG, "------onPrepared------");
        if (_mView != null && _playerEventListener != null && _playSource != null) {
            _playerEventListener.onPlayerPlay(this, _playSource.url);
        }
        if (_bIsFirstFrame) {
            Message p_msg = new Message();
            p_msg.arg1 = PlayerConst.EVENT_MEDIA_FIRSTFRAME;
            p_msg.arg2 = 0;

            sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, p_msg);

            _bIsFirstFrame = false;

            if(mStartPos < 0){
                mStartPos = 0;
            }
            // onPrepared and onStarted both run this first-frame block, and _bIsFirstFrame makes
            // sure only the first of them sends the first-frame event and applies the start
            // seek.
            Seek(mStartPos);
            mStartPos = 0;
        }
    }

    @Override
    public void onProgressUpdate(int curSec, int durSec) {
        mDuration = durSec;
        mCurrentPos = curSec;
        // The first progress tick after a seek counts as the seek finishing; the seek event is
        // sent here as well as in onSeekComplete, so listeners may get it twice.
        if (mSeeking) {
            mSeeking = false;
            mSeekPosByUser = 0;
            Message message = new Message();
            message.arg1 = PlayerConst.EVENT_MEDIA_SEEKCHANGE;
            message.arg2 = 0;
            sendEvent(PlayerConst.NOTIFY_PLAYEVENT, this, message);
        }
    }

    @Override
    public void onPaused() {
        Utility.LogE(LOG_TAG, "---onPaused----");
        mIsPaused = true;
    }

    @Override
    public void onResumed() {
        Utility.LogE(LOG_TAG, "-----onResumed--");
        mIsPaused = false;
    }

    @Override
    public void onResolutionChanged(int resolution) {
        Utility.LogE(LOG_TAG, "---onResolutionChanged----:" + resolution);
    }

    @Override
    public void onStarted() {
        Utility.LogE(LOG_TAG, "---onStarted----");
        if (_mView != null && _playerEventListener != null && _playSource != null) {
            _playerEventListener.onPlayerPlay(this, _playSource.url);
        }
        if (_bIsFirstFrame) {
            Message p_msg = new Message();
            p_msg.arg1 = PlayerConst.EVENT_MEDIA_FIRSTFRAME;
            p_msg.arg2 = 0;
            sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, p_msg);

            _bIsFirstFrame = false;

            if(mStartPos < 0){
                mStartPos = 0;
            }
            Seek(mStartPos);
            mStartPos = 0;
        }
        mIsStarted = true;

    }

    @Override
    public void onStoped() {
        Utility.LogE(LOG_TAG, "----onStoped---");
    }

    @Override
    public void onSeekStartFromUser() {

    }

    @Override
    public void onSeekComplete(int value, int all) {
        Utility.LogE(LOG_TAG, "---onSeekComplete----current:"+ value + "/duration:" + all);
        Message message = new Message();
        message.arg1 = PlayerConst.EVENT_MEDIA_SEEKCHANGE;
        message.arg2 = 0;
        sendEvent(PlayerConst.NOTIFY_PLAYEVENT, this, message);
        mSeeking = false;
    }

    @Override
    public void onStatus(int code) {
        Utility.LogE(LOG_TAG, "----------onStatus-------status:" + code);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        Utility.LogE(LOG_TAG, "--------onSizeChanged-----width:" + width + "  height;" + height);
    }

    /**
     * Resumes only after the SDK has reported a pause; before any onPaused callback it does
     * nothing.
     */
    public void Play() {
        Utility.LogE(LOG_TAG, "Play()");

        if (_mView != null && mIsPaused) {
            Utility.LogE(LOG_TAG, "inPlay()");
            OTTPlayerManager.getInstance(_mView).resume();
        }
    }

    /**
     * Only asks the SDK to pause; mIsPaused turns true when the SDK's onPaused callback arrives.
     */
    public void Pause() {
        Log.e(LOG_TAG, "Pause()");

        if (_mView != null) {
            Log.e(LOG_TAG, "inPause()");
            OTTPlayerManager.getInstance(_mView).pause();
        }
    }
    @Override
    public void Close() {
        super.Close();
        Message message = new Message();
        message.arg1 = PlayerConst.EVENT_MEDIA_STOP;
        sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null, message);
        Utility.LogE(LOG_TAG, "Close()");
        if (_mView != null && mIsSetUp) {
            Utility.LogE(LOG_TAG, "inClose()");
            OTTPlayerManager.getInstance(_mView).pause();
            OTTPlayerManager.getInstance(_mView).onPause();
            OTTPlayerManager.getInstance(_mView).unInitPlayer(_mView);
        }
        // Before the deferred setup ran nothing plays and nothing is released; the setup then
        // does nothing.
        _mView = null;
        // Once this is cleared, a late onAdFinished or onAdError sends no ad end.
        mIsAdPlaying = false;

    }

    public boolean handleKeyEvent(KeyEvent e) {
        return false;
    }

    /**
     * Aspect 3 maps to SDK scale 0 and every other value to 1; for example 3 gives 0 and 1 gives
     * 1.
     */
    public void changeFrame(int videoaspect) {
        int scale = videoaspect == 3 ? 0: 1;
        if (_mView != null) {
            OTTPlayerManager.getInstance(_mView).changeScale(scale);

        }

    }

    /**
     * vd goes to the SDK unchanged as its definition code; after Close the call does nothing.
     */
    public void changeDefinition(int vd) {
        if (_mView != null) {
            OTTPlayerManager.getInstance(_mView).changeFt(vd);
        }
    }

    /**
     * Both the current definition and the list are read from the view, giving 0 and null after
     * Close.
     */
    public int getCurrentDefinition() {
        return _mView != null ? _mView.getCurrentFt() : 0;
    }

    public ArrayList<Integer> getVideoDefinition() {
        return _mView != null ? _mView.getFtlist() : null;
    }
    /**
     * Unlike Play, this resumes without checking mIsPaused.
     */
    public void Resume(){
        Log.e(LOG_TAG, "Resume()");

        if (_mView != null) {
            Log.e(LOG_TAG, "inResume()");
            OTTPlayerManager.getInstance(_mView).resume();
        }
    }
    /**
     * Forwards the host's lifecycle to the SDK; Close also calls the SDK's onPause during release.
     */
    public void onPause(){
        Log.e(LOG_TAG, "onPause()");

        if (_mView != null) {
            Log.e(LOG_TAG, "in onPause()");
            OTTPlayerManager.getInstance(_mView).onPause();
        }
    }
    public void onResume(){
        Log.e(LOG_TAG, "onResume()");

        if (_mView != null) {
            Log.e(LOG_TAG, "ino nResume()");

            OTTPlayerManager.getInstance(_mView).onResume();
        }
    }


    /**
     * Returns an empty string when the view or its context is missing, when getIdentifier finds no
     * such name and returns 0, or when the lookup throws.
     */
    private String getStringByName(View view, String name) { // 通过资源名获得相应id的String
        String stringValue = "";
        try {
            if (view != null) {
                final Context context = view.getContext();
                if (context != null) {
                    final Resources resources = context.getResources();
                    final int stringId = resources.getIdentifier(name, "string", context.getPackageName());
                    if(stringId > 0) {
                        stringValue = resources.getString(stringId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringValue;
    }


    /**
     * vid and aid come from the play source's context values, not the extra values used at setup,
     * and stay empty without a source. The time field is wall-clock milliseconds and the action is
     * encoded. The query adds region=default to the base arguments, and the map goes to
     * SessionManager as an action event.
     */
    private void sendAdLog() {
        String vid = "";
        String aid = "";
        if (mPlaySource != null) {
            vid = String.valueOf(mPlaySource.getContextValue("vid"));
            aid = String.valueOf(mPlaySource.getContextValue("aid"));
        }
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("vid", vid);
        map.put("aid", aid);
        map.put("adtype", "pptv_pre_ad");
        map.put("time", String.valueOf(System.currentTimeMillis()));
        map.put("action", Utility.encode("pptv_ad"));
        String query = BaseSetting.getArgumentsWithoutRegion() + "&region=" + "default";
        SessionManager.single().onEvent(1, Utility.SESSIONID_APP, SessionEvent.Action, null, map,query);
    }

    private void sendPlayerLog() {
    }
}
