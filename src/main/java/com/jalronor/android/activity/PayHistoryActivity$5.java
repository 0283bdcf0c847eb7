/*
 * Applies a loaded order list on the UI thread. A null or empty list shows only the empty view;
 * otherwise the renew button, title and list are shown. Focus then moves to the temp focus target
 * and loading is dismissed.
 */
package com.jalronor.android.activity;

import android.view.View;

import java.util.ArrayList;

final class PayHistoryActivity$5 implements Runnable {
    final PayHistoryActivity activity;

    final ArrayList items;
    
    PayHistoryActivity$5(PayHistoryActivity activity, ArrayList list) {
        this.activity = activity;
        this.items = list;
    }

    public final void run() {
        if (!activity.isActivityDestroyed()) {
            boolean empty = false;
            if (items == null || items.size() == 0)
                empty = true;
            if (activity.emptyView != null)
                activity.emptyView.setVisibility(!empty ? View.GONE : View.VISIBLE);
            if (activity.renewButton != null)
                activity.renewButton.setVisibility(!empty ? View.VISIBLE : View.GONE);
            if (activity.titleView != null)
                activity.titleView.setVisibility(!empty ? View.VISIBLE : View.GONE);
            if (activity.historyList != null) {
                activity.historyList.setHistory(items);
                activity.historyList.setItemLayout();
            }
            if (activity.tempFocusView != null)
                activity.tempFocusView.focusTarget();
            // Loading is dismissed on every run that finds the activity alive, whether the list is
            // empty or not.
            activity.dismissLoadingDelayed();
        }
    }
}
