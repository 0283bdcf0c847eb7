/*
 * Fills the related-album grid with a copy of a loaded list and slides it up from below into
 * place. The update is skipped while the grid is missing, does not report visibility 0, or the
 * activity is gone. An empty list instead shifts focus to the content layout on TV devices.
 */
package com.jalronor.android.activity;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.WebVideoRelatedAlbumAdapter;

import java.util.ArrayList;
import java.util.List;

final class RelatedAlbumGridUpdater implements Runnable {
	final WebVideoActivity activity;
	final List items;

    RelatedAlbumGridUpdater(WebVideoActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }
    public final void run() {
        if (activity.relatedAlbumGrid == null || activity.relatedAlbumGrid.getVisibility() != 0 || activity.isActivityGone()) {
        } else {
            activity.resetViews();
            // The adapter is built only once, from the grid's column and row counts, and kept for
            // later updates.
            if (activity.relatedAlbumGrid.getAdapter() == null)
                activity.relatedAlbumGrid.setAdapter(new WebVideoRelatedAlbumAdapter(activity.relatedAlbumGrid.getAdapterContext(), activity.relatedAlbumGrid.getColumnCount(), activity.relatedAlbumGrid.getRowCount()));
            activity.relatedAlbumGrid.setItems(items == null ? null : new ArrayList(items));
            activity.relatedAlbumGrid.setLoading(false);
            // The count is read after setItems, so null input is treated as empty.
            if (activity.relatedAlbumGrid.getItemCount() <= 0) {
				if (!activity.contentLayout.hasFocus()) {
					boolean flag3 = Utility.isTV();
					if (flag3) {
						activity.contentLayout.setDescendantFocusability(0x40000);
						activity.contentLayout.requestFocus();
					}
				}
			} else {
                // The slide starts one grid-bottom below: with getBottom() of 480, y moves from
                // 480 to 0 over 150 ms.
                TranslateAnimation translateanimation = new TranslateAnimation(0.0F, 0.0F, activity.relatedAlbumGrid.getBottom(), 0.0F);
                translateanimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

                    public final void onAnimationStart(Animation animation)
                    {
                    }

                    public final void onAnimationRepeat(Animation animation)
                    {
                    }

                    public final void onAnimationEnd(Animation animation)
                    {
                        activity.relatedAlbumGrid.clearAnimation();
						// On TV, the animation end only changes the content layout's focusability
						// when it lacks focus; no view is asked to take focus here.
						if (!activity.contentLayout.hasFocus()) {
							boolean flag = Utility.isTV();
							if (flag) {
								activity.contentLayout.setDescendantFocusability(0x40000);
							}
						}
                    }
                });
                translateanimation.setDuration(150L);
                translateanimation.setFillAfter(true);
                activity.relatedAlbumGrid.startAnimation(translateanimation);
            }
        }
    }
}
