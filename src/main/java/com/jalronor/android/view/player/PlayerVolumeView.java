/*
 * Shows a transient volume indicator made of an icon and a vertical bar whose filled height tracks
 * a 0 to 100 volume value. A caller invokes showVolume each time the volume changes: it slides the
 * view in from the right if hidden, updates the icon and bar, and schedules the shared
 * hideRunnable to slide it back out after 8 seconds. The hide task exists only while the view is
 * attached, since it is built in onAttachedToWindow and dropped in onDetachedFromWindow. Child
 * views are resolved once at inflation; until then showVolume does nothing.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalronor.android.R;

/**
 * 播放器音量提示
 *
 */
public class PlayerVolumeView extends LinearLayout {
    private ImageView volumeImage;
    private View volumeBarBackground;
    private View volumeBarProgress;
    /**
     * Slide-out task shared by every showVolume call so that one removeCallbacks can cancel
     * whichever hide is pending.
     */
    private Runnable hideRunnable = null;

    public PlayerVolumeView(Context context) {
        super(context);
    }

    public PlayerVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerVolumeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // In the layout editor the lookups are skipped, leaving the fields null so showVolume
        // stays inert in previews.
        if (!isInEditMode()) {
            volumeBarBackground = findViewById(R.id.VolumeBarBackground);
            volumeBarProgress = findViewById(R.id.VolumeBarProgress);
            volumeImage = (ImageView)findViewById(R.id.VolumeImageView);
        }
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (getVisibility() != View.GONE) {
                    // Moves the view from its own position to one full width to the right over 100
                    // ms, i.e. off its right edge, and only then marks it GONE.
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, getWidth(),
                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                    animation.setDuration(100);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setVisibility(View.GONE);
                        }

                    });
                    startAnimation(animation);
                }
            }
        };
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        hideRunnable = null;
        super.onDetachedFromWindow();
    }

    public final void showVolume(final int activeImageRes, final int mutedImageRes, final int volume) {
        if (volumeBarBackground != null && volumeBarProgress != null && volumeImage != null) {
            // Cancels any pending hide so each call restarts the 8-second countdown instead of
            // letting an earlier one fire mid-adjustment.
            removeCallbacks(hideRunnable);
            if (getVisibility() == View.GONE) {
                setVisibility(View.VISIBLE);
                // Mirror of the hide animation: starts one width to the right and slides into
                // place over 100 ms.
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.ABSOLUTE, getWidth(), Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                animation.setDuration(100);
                startAnimation(animation);
            }
            int barHeight = volumeBarBackground.getHeight();
            // A zero height means the bar has not been laid out yet, so the update is posted to
            // run after the pending layout pass and re-reads the height there.
            if (barHeight <= 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        int barHeight2 = volumeBarBackground.getHeight();
                        if (barHeight2 > 0) {
                            // Zero or negative volume hides the fill entirely and switches to the
                            // muted icon rather than drawing a zero-height bar.
                            if (volume <= 0) {
                                volumeBarProgress.setVisibility(GONE);
                                volumeImage.setImageResource(mutedImageRes);
                            } else {
                                volumeImage.setImageResource(activeImageRes);
                                volumeBarProgress.setVisibility(VISIBLE);
                                // The cast requires the progress bar's parent to be a
                                // RelativeLayout.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)volumeBarProgress.getLayoutParams();
                                if (params == null) {
                                    return;
                                }
                                // Volume is read as a percentage of the background height; for
                                // example a 200 px bar at volume 35 gives 200 * 35 / 100 = 70 px
                                // of fill.
                                params.height = barHeight2 * volume / 100;
                                volumeBarProgress.setLayoutParams(params);
                            }
                        }
                        // In the deferred path the hide is scheduled even when the height is still
                        // zero, so the view still slides away after 8 seconds.
                        postDelayed(hideRunnable, 8000);
                    }
                });
            } else {
                if (volume <= 0) {
                    volumeBarProgress.setVisibility(GONE);
                    volumeImage.setImageResource(mutedImageRes);
                } else {
                    volumeImage.setImageResource(activeImageRes);
                    volumeBarProgress.setVisibility(VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)volumeBarProgress.getLayoutParams();
                    if (params == null) {
                        return;
                    }
                    // Same percentage rule as the deferred path, using the height already
                    // measured.
                    params.height = barHeight * volume / 100;
                    volumeBarProgress.setLayoutParams(params);
                }
                postDelayed(hideRunnable, 8000);
            }
        }
    }
}
