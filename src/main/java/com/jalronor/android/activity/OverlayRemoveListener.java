/*
 * Removes the overlay view from the root frame once its animation ends, after moving focus back to
 * a visible view.
 */
package com.jalronor.android.activity;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class OverlayRemoveListener implements android.view.animation.Animation.AnimationListener
{

	final WebVideoActivity activity;
    OverlayRemoveListener(WebVideoActivity activity)
    {
        this.activity = activity;
    }

    public final void onAnimationStart(Animation animation)
    {
    }

    public final void onAnimationEnd(Animation animation)
    {
        if (activity.overlayView != null)
        {
            activity.overlayView.clearAnimation();
            // Without this frame, the overlay stays attached and onOverlayRemoved is not called.
            FrameLayout framelayout = (FrameLayout)activity.findViewById(0x1020002);
            if (framelayout != null)
            {
				// Focus goes to focusView if it is shown, otherwise to the nav bar's focus view if
				// the bar is shown. With a null focusView, neither focus nor updateOverlayFocus is
				// touched.
				if (activity.focusView != null) {
					if (activity.focusView.isShown())
						activity.focusView.requestFocus();
					else if (activity.navBar != null && activity.navBar.isShown())
						activity.navBar.getFocusView().requestFocus();
					WebVideoActivity.updateOverlayFocus(activity);
				}
                framelayout.removeView(activity.overlayView);
                WebVideoActivity.onOverlayRemoved(activity);
            }
        }
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }
}
