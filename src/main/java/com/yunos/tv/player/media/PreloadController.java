/*
 * Schedules preloading of the next episode on an OTTVideoView. When the view reports state 3 with
 * no ad playing, or a seek completes, the controller computes how long until the remaining
 * playback equals the preload ahead time and posts a delayed message. Any other state, or a stop,
 * cancels that message. When the message fires, the preload info's token is refreshed,
 * default_preload is set to false, and the info is handed to the view.
 */
package com.yunos.tv.player.media;

import android.os.Handler;
import android.os.Message;

import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.media.view.OTTVideoView;
import com.yunos.tv.player.top.PlaybackInfo;

import java.lang.ref.WeakReference;

/**
 * 分集预加载管理，包括预加载时机等。
 *
 */
public class PreloadController implements IVideoNotifyListerner {
    /**
     * The only message this handler acts on; it is removed before every reschedule, so at most one
     * is pending.
     */
    private static final int MSG_PRELOAD_AHEAD = 589826; //0x90002

    private OTTVideoView videoView;
    private PreloadHandler handler = new PreloadHandler(this);
    private PlaybackInfo preloadInfo;

    public PreloadController(OTTVideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * 设置预加载播放信息。
     *
     * @param preloadInfo 预加载播放信息。为null表示不需要预加载。
     */
    public void setPreloadInfo(PlaybackInfo preloadInfo) {
        this.preloadInfo = preloadInfo;
    }

    private void dispatchMessage(Message msg) {
        if (msg == null) {
            YLog.w("PreloadManager", "msg=null.");
            return;
        }

        switch (msg.what) {
            case MSG_PRELOAD_AHEAD: {
                YLog.d("PreloadManager", "MSG_PRELOAD_AHEAD mVideo=" + videoView + ",mPreloadVideoInfo=" + preloadInfo);
                if (videoView != null && preloadInfo != null) {
                    // preloadInfo is read when the message fires, not when it was posted, so a
                    // setPreloadInfo(null) in between skips the preload.
                    preloadInfo.updateTokenInfo();
                    preloadInfo.putValue("default_preload", false);
                    videoView.setPreLoadVideoInfo(preloadInfo);
                }
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onVideoStateChange(int state) {
        // Any state other than 3, or state 3 while an ad plays, cancels a pending preload;
        // videoView must be non-null here.
        if (state == 3 && !videoView.isAdPlaying()) {
            sendPreloadMsg();
        } else {
            removePreloadMsg();
        }
    }

    private void sendPreloadMsg() {
        YLog.d("PreloadManager", "sendPreloadMsg");
        if (preloadInfo == null) {
            YLog.d("PreloadManager", "preloadInfo is null.");
            return;
        }

        if (handler != null) {
            int duration = videoView.getDuration();
            int currentPos = videoView.getCurrentPosition();
            int delay = computePreloadDelay(currentPos, duration);
            // A negative delay means preloading is off for this info; the pending message is
            // removed in both branches before any new one is posted.
            if (delay < 0) {
                removePreloadMsg();
                YLog.d("PreloadManager", "sendPreloadMsg donot preload, return.");
            } else {
                removePreloadMsg();
                YLog.d("PreloadManager", "sendPreloadMsg delay=" + delay);
                handler.sendEmptyMessageDelayed(MSG_PRELOAD_AHEAD, delay);
            }
        }
    }

    private void removePreloadMsg() {
        YLog.d("PreloadManager", "removePreloadMsg");
        if (handler != null) {
            handler.removeMessages(MSG_PRELOAD_AHEAD);
        }
    }

    /**
     * -1: donot start preload.
     * 0:  start cache immediately.
     * larger than 0: delay how many ms to cache the next video.
     *
     * @param position
     * @param duration
     * @return delay time to start preload. -1 for donot preload, then caller should stop preload.
     */
    private int computePreloadDelay(int position, int duration) {

        // Example: duration 600000, ahead time 60000, position 100000 give start 540000 and delay
        // 440000. At position 550000 the start is already past, so delay stays 0 and preloading
        // begins at once.
        int delay = 0;
        int preloadLen = 0;
        int startPos = 0;
        if (preloadInfo != null) {
            preloadLen = preloadInfo.getPreloadAheadTime();
        }
        // A null preloadInfo or an ahead time of zero or less means no preload.
        if (preloadLen <= 0) {
            delay = -1;
        } else if (preloadLen >= duration) {
            // do nothing, just cache immediatly.
        } else {
            if (duration - preloadLen > position) {
                startPos = duration - preloadLen;
                delay = startPos - position;
            }
        }
        return delay;
    }

    @Override
    public void onSeekComplete() {
        sendPreloadMsg();
    }

    @Override
    public void onVideoStop() {
        removePreloadMsg();
    }

    @Override
    public void onDefinitionChange(boolean changed, int definition) {
        YLog.d("PreloadManager", "onDefinitionChange() called with: changed = [" + changed + "], definition = [" + definition + "]");
        // Acts only when the preload info carries a definition that differs from the new one. It
        // then stores the new definition and reschedules through onVideoStateChange(3), so an ad
        // in progress cancels the preload instead.
        if (changed && preloadInfo != null && preloadInfo.hasValue("definition") &&
                preloadInfo.getDefinition() != definition) {
            YLog.d("PreloadManager", "definition change from " + preloadInfo.getDefinition() + " to " + definition);
            preloadInfo.putValue("definition", definition);
            onVideoStateChange(3);
        }
    }

    protected static class PreloadHandler extends Handler {
        protected WeakReference<PreloadController> ownerRef;

        public PreloadHandler(PreloadController r) {
            // A weak reference keeps a queued message from holding the controller in memory; once
            // the controller is collected, messages are dropped.
            ownerRef = new WeakReference<PreloadController>(r);
        }

        @Override
        public void handleMessage(Message msg) {
            PreloadController m = ownerRef.get();
            if (m != null) {
                m.dispatchMessage(msg);
            }
        }
    }
}
