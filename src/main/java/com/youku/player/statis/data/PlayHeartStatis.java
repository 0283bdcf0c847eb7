/*
 * Sends a playback heartbeat every 60 seconds through one shared instance. startPlayHeart posts
 * one message. Handling that message schedules the next one 60 seconds later and then reports the
 * attached player's position, so the loop runs until stopPlayHeart removes the pending message. A
 * position is reported only after setPlayerControl has been called. stopPlayHeart clears the
 * player, so it must be set again after a restart.
 */
package com.youku.player.statis.data;

import android.os.Handler;
import android.os.Message;

import com.youku.player.base.logger.LG;
import com.youku.player.manager.PlayerControl;

import java.lang.ref.WeakReference;

public class PlayHeartStatis {
    private static final String TAG = "PlayHeartStatis";
    private static PlayHeartStatis playHeartStatis = new PlayHeartStatis();
    private PlayerControl mPlayerControl = null;
    private boolean hasStarted = false;
    private Handler mHandler;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this instance, which
     * is the thread that first loads the class, and that thread must have a Looper.
     */
    private PlayHeartStatis(){
        mHandler = new EventHandler(this);
    }

    public static PlayHeartStatis getInstance(){

        return playHeartStatis;

    }

    public void setPlayerControl(PlayerControl mPlayerControl){

        this.mPlayerControl = mPlayerControl;

    }

    private static final int MSG_SEND_PLAY_HEART = 1001;

    public void startPlayHeart(){
        LG.d(TAG, "startPlayHeart hasStarted : " + hasStarted);
        // The flag stops a second call from starting a second message chain that would run
        // alongside the first.
        if(!hasStarted){
            hasStarted = true;
            try {
                mHandler.obtainMessage(MSG_SEND_PLAY_HEART).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPlayHeart(){
        LG.d(TAG, "stopPlayHeart");
        try {
            mHandler.removeMessages(MSG_SEND_PLAY_HEART);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPlayerControl = null;
        hasStarted = false;
    }

    public void EventHandleMessageg(Message msg){
        try {
            // The next message is scheduled before the send, so an exception in sendPlayHeart does
            // not end the chain.
            mHandler.sendEmptyMessageDelayed(MSG_SEND_PLAY_HEART, 60 * 1000);
            sendPlayHeart();
        } catch (Exception e) {
        }

    }

    private void sendPlayHeart(){
        long playPostion = -1;
        if(mPlayerControl!=null){
            // Converts milliseconds to whole seconds, so 93500 becomes 93. With no player attached
            // the value stays -1 and nothing is reported.
            playPostion = mPlayerControl.getCurrentPosition() / 1000;
            if (TrackYoukuStatis.canDataStatis()) {
                TrackYoukuStatis.playHeart(playPostion);
            }
        }
        LG.d(TAG, "sendPlayHeart : playPostion " + playPostion);
    }

    static class EventHandler extends Handler {
        private WeakReference<PlayHeartStatis> ref;

        public EventHandler(PlayHeartStatis playHeartStatis) {
            ref = new WeakReference<PlayHeartStatis>(playHeartStatis);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler reaches the instance through a weak reference and drops the message if
            // the reference has been cleared.
            PlayHeartStatis playHeartStatis = ref.get();
            if (playHeartStatis != null){
                playHeartStatis.EventHandleMessageg(msg);
            }
        }

    }

}
