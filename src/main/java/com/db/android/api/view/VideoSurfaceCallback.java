package com.db.android.api.view;

import android.view.SurfaceHolder;

/**
 * The Class VideoSurfaceCallback implements the SurfaceHolder.Callback interface to get notifications
 * about changes to the video's surface including creation, change and destruction of the surface.
 * <p>
 * This class is only used from DBVideoView (in the package com.db.android.api.view).
 * <p>
 * The SurfaceHolder is used by most media player classes to set the view's surface to play to.
 * These classes need the information whether a surface exists and the size of that surface.
 * </p>
 * 
 * @see DBVideoView
 * @see SurfaceHolder
 */
final class VideoSurfaceCallback implements SurfaceHolder.Callback {

    private DBVideoView videoView;

    /**
     * Instantiates a new VideoSurfaceCallback. Only invoked within the DBVideoView.
     * 
     * @param view the DBVideoView with the video to supply the new SurfaceHolder to.
     */
    VideoSurfaceCallback(final DBVideoView view) {
        videoView = view;
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
        videoView.surfaceWidth = w;
        videoView.surfaceHeight = h;

        // target state 3 means playback was requested
        final boolean isValidState =  (videoView.targetState == 3);
        final boolean hasValidSize = (videoView.videoWidth == w && videoView.videoHeight == h);
        if (videoView.mediaPlayer != null && isValidState && hasValidSize) {
            // Zero means no pending seek, so the position is restored only when a saved position
            // was set.
            if (videoView.seekWhenPrepared != 0) {
                videoView.seekTo(videoView.seekWhenPrepared);
            }
            videoView.start();
            if (videoView.mediaController != null) {
                videoView.mediaController.show();
            }
        }
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        // The holder must be stored before openVideo, which needs a surface to attach the player
        // to.
        videoView.surfaceHolder = holder;
        videoView.openVideo();
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
        /* after we return from this
         * we can't use the surface any more */
        videoView.surfaceHolder = null;
        // remove media controller
        if (videoView.mediaController != null) {
            videoView.mediaController.hide();
        }
        // The position is read before release, because after release the player is gone and the
        // position is lost.
        videoView.savedPosition = videoView.getCurrentPosition();
        videoView.release(true);
    }

}
