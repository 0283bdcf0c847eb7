/*
 * Click handler that closes the shared download dialog and clears UpgradeManager's reference to
 * it, without touching the download thread.
 */
package com.jalronor.android;

import android.view.View;
import android.view.View.OnClickListener;

final class BackgroundDownloadClickListener implements OnClickListener {
    BackgroundDownloadClickListener() {
    }

    @Override
    public final void onClick(View view) {
        if (UpgradeManager.downloadDialog != null) {
            UpgradeManager.downloadDialog.dismiss();
            UpgradeManager.downloadDialog = null;
        }
    }
}
