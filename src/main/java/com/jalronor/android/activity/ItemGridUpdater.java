/*
 * Fills the activity's item grid with a copy of a loaded list and slides it in, using the pending
 * slide direction once and then clearing it. It runs only while the grid exists, reports
 * visibility 0 and the activity is not gone. An empty result instead moves focus to the content
 * layout on TV devices.
 */
package com.jalronor.android.activity;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.WebVideoItemAdapter;

import java.util.ArrayList;
import java.util.List;

final class ItemGridUpdater implements Runnable {
	final WebVideoActivity activity;
	final List items;

    ItemGridUpdater(WebVideoActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }
    public final void run() {
        if (activity.itemGrid == null || activity.isActivityGone() || 
		activity.itemGrid.getVisibility() != 0) {
        } else {
            activity.resetViews();
            if (activity.itemGrid.getAdapter() == null)
                activity.itemGrid.setAdapter(new WebVideoItemAdapter(activity.itemGrid.getAdapterContext(), activity.itemGrid.getColumnCount(), activity.itemGrid.getRowCount()));
            activity.itemGrid.setItems(items == null ? null : new ArrayList(items));
            activity.itemGrid.setLoading(false);
            if (activity.itemGrid.getItemCount() <= 0) {
				if (!activity.contentLayout.hasFocus()) {
					boolean flag3 = Utility.isTV();
					if (flag3) {
						activity.contentLayout.setDescendantFocusability(0x40000);
						activity.contentLayout.requestFocus();
					}
				}
			} else {
				// Start offset: pending 0 begins one grid-bottom below, pending 1 one grid-bottom
				// above, and anything else at 0, so the animation runs without moving. For
				// example, getBottom() of 600 with pending 1 gives dy from -600 to 0.
				float f;
				if (activity.slideDirectionPending == 0)
					f = activity.itemGrid.getBottom();
				else if (activity.slideDirectionPending == 1)
					f = -activity.itemGrid.getBottom();
				else 
					f = 0;
				// Reset to -1 so the next update without a new direction gets offset 0.
				activity.slideDirectionPending = -1;
                TranslateAnimation translateanimation = new TranslateAnimation(0.0F, 0.0F, f, 0.0F);
                translateanimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

                    public final void onAnimationStart(Animation animation)
                    {
                    }

                    public final void onAnimationRepeat(Animation animation)
                    {
                    }

                    public final void onAnimationEnd(Animation animation)
                    {
                        activity.itemGrid.clearAnimation();
						if (!activity.contentLayout.hasFocus()) {
							boolean flag = Utility.isTV();
							if (flag) {
								activity.contentLayout.setDescendantFocusability(0x40000);
								// After the animation ends, focus moves to the grid only on TV and
								// only if the content layout does not already hold it.
								activity.itemGrid.requestFocus();
							}
						}
                    }
                });
                translateanimation.setDuration(150L);
                translateanimation.setFillAfter(true);
                activity.itemGrid.startAnimation(translateanimation);
            }
        }
    }
}
