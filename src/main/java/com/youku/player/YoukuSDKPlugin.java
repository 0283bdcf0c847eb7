package com.youku.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.youku.player.base.logger.LG;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.AdvertShow;
import com.youku.player.manager.AdvertType;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.Site;
import com.youku.player.manager.VideoPlayType;
import com.youku.player.widget.YoukuScreenView;

import java.util.Map;

/**
 * The Youku SDK plug-in (yk.zip) that the app's YKService loads through PluginManager2 and calls by
 * reflection: initSDK once, then initPlayer with a Youku video id, play, pause, stop and close. The
 * video plays in a YoukuVideoPlayer whose screen lies over the screen in a window of its own; the
 * first prepared video and any failure go back to YKService as its "qos" broadcast.
 */
public class YoukuSDKPlugin {
    private static final String TAG = "YoukuSDKPlugin";
    private static YoukuSDKPlugin instance = null;

    private Context mContext;
    private YoukuVideoPlayer mPlayer;
    private YoukuScreenView mScreenView;

    public static synchronized YoukuSDKPlugin getInstance() {
        if (instance == null) {
            instance = new YoukuSDKPlugin();
        }
        return instance;
    }

    /**
     * Sets the SDK up for the app unless it already is (the partner plug-in shares it); the context
     * (YKService) is where the player is shown and the qos broadcasts are sent from.
     */
    public void initSDK(Application app, Context context) {
        LG.d(TAG, "initSDK");
        mContext = context;
        if (AppContext.getInstance() == null) {
            PlayDataParams params = new PlayDataParams(app, Site.YOUKU, null, app.getPackageName());
            YoukuVideoPlayer.initialization(app, params, false, false, false, 1);
        }
    }

    /**
     * Gives the player the video to play from startPosition (ms); the player and its window are
     * made on the first call.
     */
    public void initPlayer(String vid, int startPosition) {
        LG.d(TAG, "initPlayer vid : " + vid);
        if (mPlayer == null) {
            mPlayer = new YoukuVideoPlayer(mContext);
            mScreenView = new YoukuScreenView(mContext);
            mPlayer.setScreenView(mScreenView);
            mPlayer.setPlayerMonitor(new QosMonitor());
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).addView(mScreenView, lp);
        }
        PlayItemBuilder item = new PlayItemBuilder(vid);
        item.setStartPosition(startPosition);
        mPlayer.setDataSource(item);
    }

    public void play() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * Releases the player and takes its window away; a later initPlayer makes new ones.
     */
    public void close() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(mScreenView);
            mScreenView = null;
        }
    }

    private void sendQos(String action) {
        if (mContext != null) {
            Intent intent = new Intent(mContext.getPackageName() + ".intent.action.YKPlugin");
            intent.putExtra("act", "qos");
            intent.putExtra("action", action);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Reports the prepared video (not an advert) as "onPrepared", a load or play failure as
     * "onError".
     */
    private final class QosMonitor implements PlayerMonitor {
        private boolean advertPlaying = false;

        @Override
        public void onPrepared() {
            if (!advertPlaying) {
                sendQos("onPrepared");
            }
        }

        @Override
        public void onLoadFail(LoadFailure failure, Map<?, ?> errorMap) {
            sendQos("onError");
        }

        @Override
        public void onError(PlayerError error, PlayerErrorInfo info, int code) {
            sendQos("onError");
        }

        @Override
        public void onAdvertPlay(AdvertType type, AdvertShow show) {
            advertPlaying = show == AdvertShow.AD_SHOW_START;
        }

        @Override
        public void onStartLoading() {
        }

        @Override
        public void onLoadSuccess() {
        }

        @Override
        public void onPlayItemChanged(PlayItemBuilder item, int index) {
        }

        @Override
        public void onPreviousNextStateChange(boolean hasPrevious, boolean hasNext) {
        }

        @Override
        public void onPreparing() {
        }

        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onPlayOver(PlayItemBuilder item) {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onProgressUpdated(int position, int bufferPercentage, int duration) {
        }

        @Override
        public void onBuffering(int percentage, boolean needUpdate, int bufferCount) {
        }

        @Override
        public void onBufferingSize(int size) {
        }

        @Override
        public void onDecodeChanged(boolean isSystemDecode, int decodeTime, int needUpdate) {
        }

        @Override
        public void onDefinitionChanged(int result) {
        }

        @Override
        public void onLanguageChanged(int result) {
        }

        @Override
        public void onVideoType(VideoPlayType type) {
        }

        @Override
        public void onSkipHeader(int time) {
        }

        @Override
        public void onSkipTail(int time) {
        }

        @Override
        public void onMidAdvertWillPlay() {
        }

        @Override
        public void onShowPauseAdvert() {
        }

        @Override
        public void onDismissPauseAdvert() {
        }

        @Override
        public void onVideoClick() {
        }
    }
}
