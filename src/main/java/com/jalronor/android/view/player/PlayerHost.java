/*
 * Contract for a player view: it is fed status updates and errors, reports readiness, loading,
 * playback and position, takes a play item and full-screen mode, and is released when done.
 */
package com.jalronor.android.view.player;

import android.os.Message;

import com.belnovio.android.player.PlayerStatus;
import com.jalronor.android.model.PlayItem;

public interface PlayerHost {

    void onStatusUpdated(PlayerStatus playerStatus, String videoPath);

    void onStatusChanged(PlayerStatus playerStatus);

    void onStatusError(PlayerStatus playerStatus, String error);

    boolean isReady();

    boolean isLoading();

    boolean isPlaying();

    int getCurrentPosition();

    void setProgress(int progress);

    PlayerStatus getStatus();

    void setPlayItem(PlayItem playItem);

    void setFullScreen(boolean fullScreen);

    void release();

    void handleMessage(Message message);

}
