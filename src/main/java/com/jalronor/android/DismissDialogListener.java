/*
 * Hides the download dialog while the download continues ("download in background"); clearing the
 * shared field stops later progress updates from touching its views.
 */
package com.jalronor.android;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (UpgradeHelper.downloadDialog != null) {
            UpgradeHelper.downloadDialog.dismiss();
            UpgradeHelper.downloadDialog = null;
        }
    }
}
