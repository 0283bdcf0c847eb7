package com.youku.player.base.solib;

/**
 * The app's answer whether an offered decoder library update may be downloaded.
 */
public interface DownloadLibComfirmListener {
    void onComfirm(boolean isOk);
}
