package com.youku.player.manager.datasource;

import com.youku.player.entity.PlayItemBuilder;

/**
 * Told when the played item changes, with its index in the play list.
 */
public interface PlayItemListener {
    void onPlayItemChanged(PlayItemBuilder item, int index);
}
