/*
 * Public callback contract keyed to CIBNPlayer, covering the same kinds of playback events. Its
 * three SurfaceHolder callbacks carry no player argument, so a listener shared across players
 * cannot tell which one raised them.
 */
package com.evvidor.paidsdk.player;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public interface OnPlayerEventListener {

    void onPlayerError(CIBNPlayer player, int what, String errMsg);
    void onPlayStateChanged(CIBNPlayer player, int newState);
    void onVideoSizeChanged(CIBNPlayer player, int width, int height);
    void onPrepared(CIBNPlayer player);
    void onCompletion(CIBNPlayer player);
    void onBuffering(CIBNPlayer player, int percent);

    void onSeekComplete(CIBNPlayer player);
    void onPositionChanged(CIBNPlayer player, int position);



    void onSurfaceCreated(SurfaceHolder sh);
    void onSurfaceDestroyed(SurfaceHolder sh);
    void onSurfaceChanged(SurfaceHolder sh, int format, int width, int height);

    void onSurfaceViewCreated(CIBNPlayer player, SurfaceView view);
}
