package com.youku.player.manager.datasource;

import com.youku.player.entity.AdInfo;

/**
 * Receives the pause advert of the current item (null when there is none).
 */
public interface PlayAdInfoListener {
    void onComplete(AdInfo adInfo);
}
