package com.ixraren.ottplayer.external;

import com.ixraren.ottplayer.data.bean.EpgVideoBean;

/**
 * Told the episode the player goes on with after one ends; null when there is no next episode.
 */
public interface IAutoPlayNextListener {
    void onPlayNextVideo(EpgVideoBean.VBean.VideoListBean.Playlink2Bean nextVideo);
}
