package com.ixraren.ottplayer.external;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ixraren.ottplayer.base.IBaseView;
import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.data.bean.VideoBean;
import com.ixraren.wallpaperplayer.widget.videoview.InLaiedVideoView;

import java.util.HashMap;

/**
 * The player behind one view (OTTPlayerManager): initVideoView first, then startPlay; positions
 * in seconds.
 */
public interface IPlayerManager {
    void changeFt(int ft);

    void changeScale(int zoomMode);

    void disableLogicControll(boolean disable);

    boolean dispatchKeyEvent(KeyEvent event);

    ICarouselPlayerContract.IPresenter getCarouselPresenter();

    int getCurrentPosition();

    HashMap<String, String> getPlayMap();

    int getTotalDuration();

    void initAdcache(Context context, String appid, String userid, String guid);

    boolean initVideoView(Context context, InLaiedVideoView videoView, ImageView iv);

    void innerPlay(EpgVideoBean.VBean.VideoListBean.Playlink2Bean playlink2Bean, int frameType, VideoBean videoBean);

    boolean isDisableControll();

    void onPause();

    void onResume();

    void pause();

    boolean playBootAd(HashMap<String, String> params, IBaseView baseView, IAdBootListener listener);

    void removeCurrentTask();

    void resume();

    void seekTo(int position);

    void setAutoPlayNextListener(IAutoPlayNextListener autoPlayNextListener);

    void setAutoSkip(boolean auto);

    void setCarouseToVod(boolean toVod);

    void setPlayInfoChangeListener(IPlayInfoChangeListener listener);

    void setPlayerStatusCallback(IPlayerStatusCallback statusCallback);

    /** playType: 0 vod, 1 carousel, 2 live. */
    void startPlay(HashMap<String, String> params, int playType, IBaseView view);

    void toPlay(int playType, IBaseView view);

    void unInitPlayer(IBaseView baseView);
}
