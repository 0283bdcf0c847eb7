package com.ixraren.ottplayer.external;

import com.ixraren.ottplayer.data.bean.VideoBean;

/**
 * Carousel play: channels of programs on a schedule; the view offers a channel list on top of
 * the vod view.
 */
public interface ICarouselPlayerContract {

    interface View extends IVodPlayerContract.View {
        void initSelectChannel(VideoBean bean);

        void showSelectChannel(boolean isSelect);

        boolean isChannelViewShow();
    }

    interface IPresenter extends IVodPlayerContract.IPresenter {
        /** Plays the channel favid from its program vid. */
        void onSelectChannel(VideoBean videoBean, String vid, String favid);

        void getCarouseInfo();
    }
}
