/*
 * Handles the shutdown and screen broadcasts registered by WallpaperPlayerManagerService. Shutdown
 * saves TaskPlayer state and screen off pauses all play tasks. Screen on resumes them only after a
 * pause made by this receiver.
 */
package com.ixraren.wallpaperplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixraren.player.debug.Log;
import com.ixraren.wallpaperplayer.player.PlayTaskManager;
import com.ixraren.wallpaperplayer.player.TaskPlayer;

public class WallpaperPlayerReceive extends BroadcastReceiver {

    private static final String TAG = WallpaperPlayerReceive.class.getSimpleName();

    /**
     * Stops a screen-on that had no prior screen-off from calling resume.
     */
    private boolean mIsPausedByScreenOff = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (Intent.ACTION_SHUTDOWN.equals(action)) {
            Log.v(TAG, "ShutDown...");
            TaskPlayer.save();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            PlayTaskManager.getInstance().pause();
            mIsPausedByScreenOff = true;
        } else if (Intent.ACTION_SCREEN_ON.equals(action) && mIsPausedByScreenOff) {
            PlayTaskManager.getInstance().resume();
            mIsPausedByScreenOff = false;
        }
    }
}
