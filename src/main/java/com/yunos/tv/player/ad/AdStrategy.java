/*
 * Decides whether a pre-roll ad should be requested, and runs a watchdog that skips an ad whose
 * playback stalls. The video view's handler carries block message 10004. onVideoStart and
 * onAdRemainTime post it 15 seconds ahead, while ad progress, pause, stop and a non-ad start
 * cancel it. When it fires, handleMessage calls onAdBlocked, which skips the ad and reports it.
 * adRemainTime and blockStartTime are shared by these callbacks, so the callbacks must arrive in
 * playback order on the handler's thread.
 */
package com.yunos.tv.player.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.yunos.advert.sdk.core.AdSites;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.error.IMediaError;
import com.yunos.tv.player.media.IBaseVideo;
import com.yunos.tv.player.media.view.OTTVideoView;
import com.yunos.tv.player.top.PlaybackInfo;
import com.yunos.tv.player.ut.UtReporter;

/***
 * 广告策略封装
 */
public class AdStrategy {
    /**
     * Last remaining ad time reported. It starts at Integer.MAX_VALUE, so any smaller first report
     * counts as progress.
     */
    private int adRemainTime = Integer.MAX_VALUE;
    OTTVideoView videoView;
    /**
     * When the current stall began, in milliseconds; 0 means no stall is being timed.
     */
    private long blockStartTime = 0L;
    private IMediaError playError;
    private String lastFileId;
    private int lastContextHash;

    public AdStrategy(OTTVideoView videoView) {
        this.videoView = videoView;
    }

    public void setPlayError(IMediaError playError) {
        this.playError = playError;
    }

    /**
     * Reaching state 3 drops the recorded error, so a later isNeedPreAd for the same file can ask
     * for an ad again.
     */
    public void onPlayerStateChanged(IBaseVideo baseVideo, int state) {
        if (state == 3) {
            playError = null;
        }
    }

    /**
     * Returns false in three cases: the file id is empty; the app disabled ads outside thirdParty
     * mode; or setPlayError recorded an error and this call repeats the previous call's file id
     * and context hash. E.g. file "a" fails and is requested again from the same context, so its
     * ad is skipped.
     */
    public boolean isNeedPreAd(Context context, PlaybackInfo info) {
        boolean isNeed = true;
        int contextHash = context.hashCode();
        String fileId = info.getFiledId();
        if(TextUtils.isEmpty(fileId)){
            YLog.d("AdStrategy", "isNeedPreAd fileId empty");
            isNeed = false;
        }
        if(!info.isNeedAd() && !OTTPlayer.thirdParty) {
            YLog.d("AdStrategy", "isNeedPreAd app set needAd false");
            isNeed = false;
        }
        if(!TextUtils.isEmpty(fileId)&&fileId.equals(lastFileId)&&contextHash==lastContextHash&&playError!=null){
            YLog.d("AdStrategy", "isNeedPreAd has play error");
            isNeed = false;
        }
        // Records this request and clears the error on every call, so the error-based skip covers
        // one retry only.
        lastContextHash = contextHash;
        lastFileId = fileId;
        playError = null;
        return isNeed;
    }

    private Handler getHandler(){
        return videoView.getHandler();
    }

    /**
     * A smaller value than last time means the ad advanced. An equal or larger value starts the 15
     * s watchdog, or keeps a pending one. E.g. 30, 30 starts the timer; 29 within 15 s cancels it
     * and reports the stall if it lasted 5 s or more.
     */
    public void onAdRemainTime(int remain) {
        if(remain < adRemainTime) {
            getHandler().removeMessages(10004);
            // remaining time went down: the ad is playing again
            if(blockStartTime>0){
                long blockTime = System.currentTimeMillis() - blockStartTime;
                if(OTTPlayer.isDebug()) {
                    YLog.d("AdStrategy", "blockTime=" + blockTime);
                }
                if(blockTime>=5000L){
                    UtReporter.getInstance().reportAdBlockTime(blockTime);
                }
            }
            blockStartTime = 0L;
        }else{
            if (!getHandler().hasMessages(10004)) {
                if(OTTPlayer.isDebug()) {
                    YLog.d("AdStrategy", "onAdRemainTime send MESSAGE_AD_BLOCK");
                }
                getHandler().removeMessages(10004);
                getHandler().sendEmptyMessageDelayed(10004, 15000L);
                blockStartTime = System.currentTimeMillis();
            }else{
                if(OTTPlayer.isDebug()) {
                    YLog.d("AdStrategy", "already has MESSAGE_AD_BLOCK");
                }
            }
        }
        adRemainTime = remain;
    }

    /**
     * For a pre-roll the watchdog starts at once, so an ad that never reports remaining time is
     * still skipped after 15 s.
     */
    public void onVideoStart(boolean isPreAd, AdSites sites) {
        adRemainTime = Integer.MAX_VALUE;
        if(isPreAd) {
            if(OTTPlayer.isDebug()) {
                YLog.d("AdStrategy", "onVideoStart send MESSAGE_AD_BLOCK");
            }
            getHandler().removeMessages(10004);
            getHandler().sendEmptyMessageDelayed(10004, 15000L);
            blockStartTime = System.currentTimeMillis();
        }else{
            if(OTTPlayer.isDebug()) {
                YLog.d("AdStrategy", "onVideoStart remove MESSAGE_AD_BLOCK");
            }
            getHandler().removeMessages(10004);
            blockStartTime = 0L;
            //video start
        }
    }

    public void onVideoStop(boolean isPreAd, AdSites sites) {
        if(OTTPlayer.isDebug()) {
            YLog.d("AdStrategy", "onVideoStop remove MESSAGE_AD_BLOCK");
        }
        getHandler().removeMessages(10004);
        blockStartTime = 0L;
        adRemainTime = Integer.MAX_VALUE;
        //video end
    }

    /**
     * Pausing stops the watchdog but keeps adRemainTime. The first report after resume that
     * carries the unchanged value therefore restarts the timer.
     */
    public void onPause() {
        if(OTTPlayer.isDebug()) {
            YLog.d("AdStrategy", "pause remove MESSAGE_AD_BLOCK");
        }
        getHandler().removeMessages(10004);
        blockStartTime = 0L;
    }

    public void handleMessage(Message msg) {
        switch (msg.what){
            case 10004:
                onAdBlocked();
                break;
            default:
                break;
        }
    }

    private void onAdBlocked(){
        YLog.d("AdStrategy", "MESSAGE_AD_BLOCK onAdBlocked");
        if(videoView!=null){
            videoView.skipAd();
        }

        UtReporter.getInstance().reportAdBlocked();
    }
}
