package com.db.android.api.view;

import android.media.MediaPlayer;

/**
 * The Class VideoBufferingListener implements the MediaPlayer.OnBufferingUpdateListener
 * interface to get notifications about changes in the streaming buffer while playing
 * a video.
 * <p>
 * This class is only used from DBVideoView (in the package com.db.android.api.view).
 * <p>
 * Buffering means loading media input in small chunks from a stream without reading
 * the input entirely into local storage.
 * </p>
 * 
 * @see DBVideoView
 */
final class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    private DBVideoView videoView;

    /**
     * Instantiates a new VideoBufferingListener. Only invoked within the DBVideoView.
     *
     * @param view the DBVideoView playing the media.
     */
    VideoBufferingListener(final DBVideoView view) {
        videoView = view;
    }

    /**
     * Called to update the buffering status of a media stream.
     * <p>
     * Stores the received percentage in the DBVideoView.
     * </p>
     *
     * @param mp the MediaPlayer the update pertains to
     * @param percent the percentage of the content that has been buffered or played thus far
     */
    @Override
    public final void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        // The value is stored as given, with no clamping or smoothing, so readers of
        // currentBufferPercentage see exactly the player's last report.
        videoView.currentBufferPercentage = percent;
    }
}
