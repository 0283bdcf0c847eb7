package com.ixraren.ottplayer.external;

import com.ixraren.ottplayer.base.ILiveVideoView;

/**
 * On-demand play: what the player view shows of a vod (seek indicator, collection list, pause
 * ad, last-watch toast) and what the view asks of the player.
 */
public interface IVodPlayerContract {

    interface View extends ILiveVideoView {
        void onPreUserSeek(boolean isForward);

        void onAfterUserSeek(boolean isError, boolean isLastStatusPlaying);

        void showCollectionView();

        void removeCollectionView(int visibility);

        boolean isCollectionViewShow();

        void showPauseAd(boolean isShow);

        boolean isPauseAdImageViewShow();

        void onGetPauseAdImgUrl(String imgUrl);

        void showLastWatchTimeToastView(boolean isShow);

        boolean isLastWatchTimeToastViewShow();
    }

    interface IPresenter {
        void start();

        void stop();

        void pause();

        void resume();

        void play(String url);

        /** Position in seconds. */
        void seekTo(int position);

        /** true resumes, false pauses. */
        void pauseOrResume(boolean autoPlay);

        void changeFt(int ftIndex);

        void changeScaleType(int screenType);

        void showftList();

        void showScaleType();

        /** Saves the user's skip-head-and-tail choice. */
        void autoSkip(boolean isAutoSkip);

        /** Saves the user's play order (in order, loop one). */
        void orderSetting(int orderSelect);

        void changeToNext();

        /** Moves the progress bar back (keyCount + 1) * 30 seconds from seekPos. */
        void onUserSeekBackwardTo(int seekPos, int keyCount);

        /** Moves the progress bar on (keyCount + 1) * 30 seconds from seekPos. */
        void onUserSeekForawardTo(int seekPos, int keyCount);

        /** Leaves a vod started from a carousel and goes back to the carousel. */
        void backToCarouse();
    }
}
