/*
 * Starts the item's download through ApkStore unless one is already running for it, so repeated
 * clicks don't start a second download.
 */
package com.jalronor.android;

import android.view.View;

import com.jalronor.android.model.AppItem;

final class StartDownloadClickListener implements View.OnClickListener {
    final AppItem item;

    StartDownloadClickListener(AppItem item) {
        this.item = item;
    }
    @Override
    public final void onClick(View v) {
        if (!ApkStore.isDownloading(this.item)) {
            ApkStore.startDownload(this.item, true, true, null);
        }
    }
}
