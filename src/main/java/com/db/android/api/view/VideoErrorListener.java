package com.db.android.api.view;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * The Class VideoErrorListener implements the MediaPlayer.OnErrorListener interface to get notifications
 * about errors occurring while media is playing.
 * <p>
 * This class is only used from DBVideoView (in the package com.db.android.api.view).
 * <p>
 * On an error both the current and the target state of the DBVideoView are set to the error state and
 * the media controller is hidden. If a user has set an error listener on the DBVideoView, the call is
 * forwarded to it. The error is always reported as handled ('<code>true</code>').
 * </p>
 * 
 * @see DBVideoView
 * @see MediaPlayer
 */
final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    private DBVideoView videoView;

    /**
     * Instantiates a new VideoErrorListener. Only invoked within the DBVideoView.
     *
     * @param view the DBVideoView in which the error occurred.
     */
    VideoErrorListener(final DBVideoView view) {
        videoView = view;
    }

    @Override
    public final boolean onError(final MediaPlayer player, final int what, final int extra) {
        // -1 is the error state; setting both current and target state to it means no later
        // surface or prepare callback resumes playback on its own.
        Log.d(videoView.TAG, "Error: " + what + "," + extra);
        videoView.currentState = -1;
        videoView.targetState = -1;
        // hide the media controller
        if (videoView.mediaController != null) {
            videoView.mediaController.hide();
        }

        /* If an error handler has been supplied, use it and finish. */
        if (videoView.mOnErrorListener != null) {
            // The user listener's result is ignored, since both branches return true; the error is
            // always reported as handled, so the player never raises a completion callback for it.
            if (videoView.mOnErrorListener.onError(videoView.mediaPlayer, what, extra)) {
                return true;
            }
        }
        return true;
    }
}
