/*
 * Internal callback contract in which every event carries the CIBNBasePlayer that raised it. The
 * events cover errors, state changes, preparation, position, buffering, completion, seeks, video
 * size, view creation and the SurfaceHolder lifecycle.
 */
package com.evvidor.paidsdk.player;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public interface OnPlayerEventInnerListener {

    void onPlayerError(CIBNBasePlayer player, int what, String errMsg);
    void onPlayStateChanged(CIBNBasePlayer player, int newState);
    void onPrepared(CIBNBasePlayer player);
    void onPositionChanged(CIBNBasePlayer player, int position);
    void onBuffering(CIBNBasePlayer player, int percent);
    void onCompletion(CIBNBasePlayer player);
    void onSeekComplete(CIBNBasePlayer player);
    void onVideoSizeChanged(CIBNBasePlayer player, int width, int height);
    void onSurfaceViewCreated(CIBNBasePlayer player, SurfaceView view);


    /**
     * Unlike the public listener, these surface callbacks also receive the player instance.
     */
    void onSurfaceCreated(CIBNBasePlayer player, SurfaceHolder sh);
    void onSurfaceDestroyed(CIBNBasePlayer player, SurfaceHolder sh);
    void onSurfaceChanged(CIBNBasePlayer player, SurfaceHolder sh, int format, int width, int height);
}
