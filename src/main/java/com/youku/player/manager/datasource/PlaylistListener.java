package com.youku.player.manager.datasource;

import com.youku.player.entity.PlayItemBuilder;

import java.util.ArrayList;

/**
 * Told when the play list changes or could not be loaded.
 */
public interface PlaylistListener {
    void onPlaylistUpdated(ArrayList<PlayItemBuilder> playlist, boolean requested, boolean more);

    void onLoadPlaylistFailed(int type, int code, String msg);
}
