/*
 * Forwards an app's player calls to one logic layer that initVideoView creates, while bandwidth
 * sampling runs from initVideoView until unInitPlayer. To start playback, startPlay clears the
 * current task and records the play type. It then hands the raw params to a ParamLoader whose
 * callback parses them into the logic layer and calls toPlay, which fetches data for the chosen
 * type. Only some methods check whether the logic layer exists and skip or return a default
 * without it. The others need initVideoView to have run first.
 */
package com.ixraren.ottplayer.module.player.logiclayer.manager;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ixraren.ottplayer.ad.cache.AdCacheMgr;
import com.ixraren.ottplayer.base.BaseLogicLayer;
import com.ixraren.ottplayer.base.IBaseView;
import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.data.bean.VideoBean;
import com.ixraren.ottplayer.external.IAdBootListener;
import com.ixraren.ottplayer.external.IAutoPlayNextListener;
import com.ixraren.ottplayer.external.ICarouselPlayerContract;
import com.ixraren.ottplayer.external.IPlayInfoChangeListener;
import com.ixraren.ottplayer.external.IPlayerManager;
import com.ixraren.ottplayer.external.IPlayerStatusCallback;
import com.ixraren.ottplayer.loader.ParamLoader;
import com.ixraren.ottplayer.loader.ParseCallback;
import com.ixraren.ottplayer.module.player.exception.PlayParameterErrorException;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.LogcatHelper;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.ixraren.wallpaperplayer.widget.videoview.InLaiedVideoView;

import java.util.HashMap;

public class OttPlayerManager implements IPlayerManager {
    private static final String TAG = OttPlayerManager.class.getSimpleName();
    /**
     * Created by initVideoView, replaced on each call to it, and used by every playback method
     * below.
     */
    private BaseLogicLayer logicLayer;
    /**
     * Holds the loader from the latest startPlay, and each startPlay replaces it.
     */
    public ParamLoader paramLoader;
    /**
     * Holds what logicLayer.init returned in the latest initVideoView.
     */
    private boolean viewReady = false;

    @Override
    public void changeFt(int ft) {
        if (logicLayer != null) {
            logicLayer.changeFt(ft);
        }
    }

    @Override
    public void changeScale(int zoomMode) {
        if (logicLayer != null) {
            logicLayer.changeScaleType(zoomMode);
        }
    }

    @Override
    public void disableLogicControll(boolean disable) {
        LogUtils.d("PLAYER--", "--------------app invoked disableLogicControll() method with OTTPlayerManager----------------");
        logicLayer.disableLogicControll(disable);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return logicLayer.dispatchKeyEvent(event);
    }

    @Override
    public ICarouselPlayerContract.IPresenter getCarouselPresenter() {
        if(logicLayer!=null)
            return logicLayer.getCarouselPresenter();
        return null;
    }

    @Override
    public int getCurrentPosition() {
        // The position comes from the logic layer's getCurrentDuration. It is 0 when initVideoView
        // has not run.
        return logicLayer != null ? logicLayer.getCurrentDuration() : 0;
    }

    @Override
    public HashMap<String, String> getPlayMap() {
        return logicLayer.getPlayMap();
    }

    @Override
    public int getTotalDuration() {
        return logicLayer != null ? logicLayer.getTotalDuration() : 0;
    }

    @Override
    public void initAdcache(Context context, String appid, String userid, String guid) {
        AdCacheMgr.getsInstance(context).init(appid, userid, guid);
    }

    @Override
    public boolean initVideoView(Context context, InLaiedVideoView videoView, ImageView iv) {
        LogUtils.d("PLAYER--", "--------------app invoked initVideoView() method with OTTPlayerManager----------------");
        // Every call builds a fresh logic layer, so listeners and callbacks set before this call
        // are not carried over to it.
        logicLayer = new LogicLayerFactory.Builder().build();
        // Sampling runs from here until unInitPlayer stops it.
        DeviceBandwidthSampler.getInstance().startSampling();
        viewReady = logicLayer.init(context, videoView, iv);
        return viewReady;
    }

    @Override
    public void innerPlay(EpgVideoBean.VBean.VideoListBean.Playlink2Bean playlink2Bean, int frameType, VideoBean videoBean) {
        LogUtils.d("PLAYER--", "--------------app invoked innerPlay() method with OTTPlayerManager----------------");
        try {
            // A PlayParameterErrorException is logged and swallowed, so a bad parameter leaves
            // nothing playing and the caller is not told.
            logicLayer.initPlayingData(videoBean, frameType, playlink2Bean, null);
        } catch (PlayParameterErrorException e) {
            LogUtils.d(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDisableControll() {
        return logicLayer.isLogicControllDisable();
    }

    @Override
    public void onPause() {
        LogUtils.d("PLAYER--", "--------------app invoked onPause() method with OTTPlayerManager----------------");
        // A lifecycle pause stops the logic layer, unlike pause(), which calls
        // pauseOrResume(false).
        logicLayer.stop();
    }

    @Override
    public void onResume() {
        LogUtils.d("PLAYER--", "--------------app invoked onResume() method with OTTPlayerManager----------------");
        logicLayer.resumePlay();
    }

    @Override
    public void pause() {
        LogUtils.d("PLAYER--", "--------------app invoked pause() method with OTTPlayerManager----------------");
        logicLayer.pauseOrResume(false);
    }

    @Override
    public boolean playBootAd(HashMap<String, String> params, IBaseView baseView, IAdBootListener baonListener) {
        if (logicLayer != null && params != null) {
            logicLayer.setView(baseView);
            logicLayer.setPlayType(4);
            logicLayer.playBootAd(params, baonListener);
            return true;
        }
        return false;
    }

    @Override
    public void removeCurrentTask() {
        logicLayer.removeCurrentTask();
    }

    @Override
    public void resume() {
        LogUtils.d("PLAYER--", "--------------app invoked resume() method with OTTPlayerManager----------------");
        logicLayer.pauseOrResume(true);
    }

    @Override
    public void seekTo(int position) {
        if (logicLayer != null)
            logicLayer.seekTo(position);
    }

    @Override
    public void setAutoPlayNextListener(IAutoPlayNextListener autoPlayNextListener) {
        if (logicLayer != null)
            logicLayer.autoPlayNextListener = autoPlayNextListener;
    }

    @Override
    public void setAutoSkip(boolean auto) {
        logicLayer.setAutoSkip(auto);
    }

    @Override
    public void setCarouseToVod(boolean toVod) {
        if (logicLayer != null)
            logicLayer.setCarouseToVod(toVod);
    }

    @Override
    public void setPlayInfoChangeListener(IPlayInfoChangeListener listener) {
        if (logicLayer != null)
            logicLayer.playInfoChangeListener = listener;
    }

    @Override
    public void setPlayerStatusCallback(IPlayerStatusCallback statusCallback) {
        if (logicLayer != null)
            logicLayer.setPlayerStatusCallback(statusCallback);
    }

    @Override
    public void startPlay(final HashMap<String, String> params, final int playType, final IBaseView view) {
        LogUtils.d("PLAYER--", "--------------app invoked startPlay() method with" + playType + "via OTTPlayerManager----------------");
        // A null params, or no logic layer, makes the call a silent no-op. The view is used
        // without a null check.
        if (logicLayer != null && params != null) {
            // Clears the current task before the new play type is set, so the earlier request is
            // removed first.
            removeCurrentTask();
            logicLayer.setPlayType(playType);
            view.setPlayType(playType);
            // Playback starts from the callback, not from this method, and uses the params as the
            // loader hands them back. If parseUrl throws, toPlay is never reached.
            paramLoader = new ParamLoader(params, new ParseCallback() {
                @Override
                public void onParsed(HashMap<String, String> handledParams) {
                    try {
                        logicLayer.parseUrl(handledParams);
                        toPlay(playType, view);
                    } catch (PlayParameterErrorException e) {
                        e.printStackTrace();
                    }
                }
            });
            paramLoader.load(params);
        }
    }

    @Override
    public void toPlay(int playType, IBaseView view) {
        LogUtils.d("PLAYER--", "--------------app invoked toPlay() method with OTTPlayerManager----------------");
        logicLayer.setView(view);
        // Type 0 fetches EPG video info, 1 carousel info and 2 live-shelter info. Any other type
        // only attaches the view.
        switch (playType) {
            case 0:
                logicLayer.getEpgVideoInfo();
                break;
            case 1:
                logicLayer.getCarouseInfo();
                break;
            case 2:
                logicLayer.getLiveShelterInfo();
                break;
        }
    }

    @Override
    public void unInitPlayer(IBaseView baseView) {
        LogUtils.d("PLAYER--", "--------------app invoked unInitPlayer() method with OTTPlayerManager----------------");
        // Destroys the logic layer, then stops the sampling that initVideoView started and the
        // LogcatHelper instance. The baseView argument is not read.
        logicLayer.onDestroy();
        DeviceBandwidthSampler.getInstance().stopSampling();
        LogcatHelper.getInstance().stop();
    }
}
