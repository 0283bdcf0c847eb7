/*
 * Pushes a loaded episode list into the activity's episode grid, then slides the grid into place
 * and moves focus on TV devices. The update is dropped when the grid is missing, does not report
 * visibility 0, or the activity reports itself gone. The play-history list, current history and
 * item go to the adapter before the items are set. An empty result moves focus to the content
 * layout instead of animating.
 */
package com.jalronor.android.activity;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.EpisodeAdapter;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoItem;

import java.util.ArrayList;
import java.util.List;

final class EpisodeGridUpdater implements Runnable {
	final WebVideoActivity activity;
	final ArrayList historyList;
	final WebPlayHistory history;
	final WebVideoItem item;
	final List items;

    EpisodeGridUpdater(WebVideoActivity activity, ArrayList historyList, 
		WebPlayHistory history, WebVideoItem item, List items) {
        this.activity = activity;
        this.historyList = historyList;
        this.history = history;
        this.item = item;
        this.items = items;
    }

	public final void run() {
	
		// The empty branch ends run with no change, so a late result for a hidden grid or a
		// finished screen touches no views.
		if (activity.episodeGrid == null || activity.isActivityGone() || 
		activity.episodeGrid.getVisibility() != 0) {
		} else {
			activity.resetViews();
			EpisodeAdapter adapter = (EpisodeAdapter)activity.episodeGrid.getAdapter();
            if (adapter == null) {
                // The adapter is created on the first update and reused afterward, sized from the
                // grid's own column and row counts.
                adapter = new EpisodeAdapter(activity.episodeGrid.getAdapterContext(), activity.episodeGrid.getColumnCount(), activity.episodeGrid.getRowCount());
                activity.episodeGrid.setAdapter(adapter);
            }
			adapter.setPlayHistory(historyList, history, item, false);
            // A copy is passed, so later changes to the caller's list do not reach the grid; null
            // stays null.
            activity.episodeGrid.setItems(items == null ? null : new ArrayList(items));
            activity.episodeGrid.setLoading(false);
            // The count is read after setItems, so a null or empty list ends up here.
            if (activity.episodeGrid.getItemCount() <= 0) {
				if (!activity.contentLayout.hasFocus()) {
					boolean flag3 = Utility.isTV();
					if (flag3) {
						activity.contentLayout.setDescendantFocusability(0x40000);
						activity.contentLayout.requestFocus();
					}
				}
			} else {
				// Direction 0 starts the grid one grid-bottom below its place (dy from getBottom()
				// to 0), and direction 1 starts it above; any other value leaves the grid without
				// an animation.
				if (activity.slideDirection == 0) {
					TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, activity.episodeGrid.getBottom(), 0.0F);
					animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

						public final void onAnimationStart(Animation animation)
						{
						}

						public final void onAnimationRepeat(Animation animation)
						{
						}

						public final void onAnimationEnd(Animation animation)
						{
							activity.episodeGrid.clearAnimation();
							if (!activity.contentLayout.hasFocus()) {
								boolean flag = Utility.isTV();
								if (flag) {
									activity.contentLayout.setDescendantFocusability(0x40000);
									activity.episodeGrid.requestFocus();
								}
							}
						}
					});
					animation.setDuration(150L);
					// Fill-after holds the end position until onAnimationEnd clears the animation.
					animation.setFillAfter(true);
					activity.episodeGrid.startAnimation(animation);
				} else {
					if (activity.slideDirection == 1) {
						final TranslateAnimation pageForwardAnimation = new TranslateAnimation(0.0F, 0.0F, -activity.episodeGrid.getBottom(), 0.0F);
						pageForwardAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

							public final void onAnimationStart(Animation animation)
							{
							}

							public final void onAnimationRepeat(Animation animation)
							{
							}

							public final void onAnimationEnd(Animation animation)
							{
								activity.episodeGrid.clearAnimation();
								if (!activity.contentLayout.hasFocus()) {
									boolean flag6 = Utility.isTV();
									if (flag6) {
										activity.contentLayout.setDescendantFocusability(0x40000);
										activity.episodeGrid.requestFocus();
									}
								}
							}
						});
						pageForwardAnimation.setDuration(150L);
						pageForwardAnimation.setFillAfter(true);
						activity.episodeGrid.startAnimation(pageForwardAnimation);
					}
				}
			}
		}
	}
}
