package com.ixraren.ottplayer.external;

import com.ixraren.ottplayer.data.bean.LoadingVideoInfo;

/**
 * Told the title, subtitle and vid of each program the player starts to load.
 */
public interface IPlayInfoChangeListener {
    void onPlayInfoChange(LoadingVideoInfo info);
}
