/*
 * Player operations that touch handling calls: GestureController reads position, duration and lock
 * state, seeks, and passes brightness and volume as changes from the last applied step rather than
 * absolute levels.
 */
package com.jalronor.android.view.player;

import android.graphics.Point;
import android.os.Message;

import com.jalronor.android.model.PlayItem;

public interface PlayerControl {

    void setBrightness(int delta);

    void setVolume(int delta);

    void seekTo(int position);

    void onSingleTap(Point point);

    void togglePlayPause();

    int getCurrentPosition();

    int getPosition();

    int getDuration();

    PlayItem getPlayItem();

    boolean isTouchLocked();

    boolean isPaused();

    boolean isLocked();

    boolean isDragAllowed();

    boolean isFullScreen();

    void handleMessage(Message message);

    void sendCommand(int commandType, Object params);

}
