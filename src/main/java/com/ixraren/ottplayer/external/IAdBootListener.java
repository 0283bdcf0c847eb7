package com.ixraren.ottplayer.external;

/**
 * Events of the boot (start-up) ad that OTTPlayerManager.playBootAd plays.
 */
public interface IAdBootListener {
    void bootAdError();

    void bootAdFinished();

    void bootAdStarted();

    /** present: seconds left; total: the ad's length. */
    void bootAdcountDown(int present, int total);

    void bootAdPause();

    void bootAdSkip();

    /** false when the ad service has no boot ad, so the app needn't wait for one. */
    void isBootAdExist(boolean exist);
}
