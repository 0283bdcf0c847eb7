package com.youku.player;

import com.youku.player.manager.datasource.PlayItem;

/**
 * State changes of the played item: play, pause, stop, error, its end, and the end of the list.
 */
public interface VideoStateListener {
    void onPlay(PlayItem item);

    void onPause(PlayItem item);

    void onStop(PlayItem item);

    void onError(PlayItem item);

    void onOver(PlayItem item);

    void onListPlayOver(PlayItem item);
}
