package com.ixraren.ottplayer.base;

import com.ixraren.ottplayer.data.bean.LiveShelterBean;

/**
 * A view with the player's own controls on top of the video: the activate view (title and
 * progress), toasts, the settings panel and a live program's logo.
 */
public interface ILiveVideoView extends IBaseView {
    void showActivateView(boolean isActivateViewShow);

    boolean isActivateViewShow();

    void showBufferingStuckToast(boolean isShow, int duration);

    boolean isBufferingStuckToastShow();

    void setLiveShelterLogo(LiveShelterBean bean);

    void showTitleBar(boolean isShow);

    boolean isToastShow();

    void showPlaySetting(boolean isShow);

    boolean isPlaySettingViewShow();
}
