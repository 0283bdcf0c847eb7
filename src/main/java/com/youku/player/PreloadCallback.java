package com.youku.player;

import com.youku.player.entity.VideoInfoUPS;

/**
 * Asked near the end of a video for the play info of the next one, so it can be played without a
 * new request.
 */
public interface PreloadCallback {
    void onPreload(VideoInfoUPS current);
}
