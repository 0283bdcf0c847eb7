package com.ixraren.ottplayer.ad;

import android.os.Handler;
import android.os.Looper;

import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.listener.IAdPlayController;

import java.util.HashMap;

/**
 * Stand-in for the ad service's VAST ad controller (the first commit's controller, loader and
 * manager need the ad client, which isn't shipped): there is no ad service, so every paster ad
 * request is answered "no ad" on the main thread, and no ad ever shows, pauses or counts down.
 */
public class VastAdController {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IAdPlayController videoViewContoller;
    private boolean paused = false;

    public void loadVastAd(HashMap<String, String> adParams, IAdPlayController controller) {
        videoViewContoller = controller;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IAdPlayController c = videoViewContoller;
                if (c != null) {
                    c.isAdExist(false);
                }
            }
        });
    }

    /** Drops an answer still pending. */
    public void destoryAdControll() {
        videoViewContoller = null;
    }

    public int getAdMode() {
        return VastAdInfo.PlayMode.UNKNOW;
    }

    public boolean isVideoAd() {
        return false;
    }

    public boolean isAdPause() {
        return paused;
    }

    public void onAdPaused() {
        paused = true;
    }

    public void onAdStarted() {
        paused = false;
    }

    /** No ad played: nothing to report. */
    public void onAdPlayed() {
    }

    public void onAdError(int what, int extra) {
    }

    public void sendAdShowError() {
    }

    public void sendPauseCompleteDac() {
    }

    public void resetCountThread() {
    }
}
