/*
 * Callback that is told the category index when the current web video changes.
 */
package com.jalronor.android.model;

public interface CurrentWebVideoObserver {
    void onCurrentWebVideoChanged(int categoryIndex);
}
