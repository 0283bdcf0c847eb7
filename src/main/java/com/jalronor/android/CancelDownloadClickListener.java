/*
 * Handles the cancel button of the download dialog by asking for confirmation in a simple dialog,
 * which is shown on the current context or, failing that, the application context. Confirming
 * dismisses and clears UpgradeManager.downloadDialog and interrupts the download thread given at
 * construction. The second button is given no listener.
 */
package com.jalronor.android;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.belnovio.android.util.Utility;
import com.jalronor.android.view.widget.DialogBuilder;

final class CancelDownloadClickListener implements OnClickListener {

    final Thread downloadThread;

    CancelDownloadClickListener(Thread downloadThread) {
        this.downloadThread = downloadThread;
    }

    @Override
    public final void onClick(View view) {
        Context currentContext = Utility.getCurrentContext();
        if (currentContext == null) {
            currentContext = Utility.getContext();
        }
        if (currentContext != null) {
            Utility.showDialog(new DialogBuilder(currentContext, R.layout.dialog_simple_layout).setTitle(R.string.dialog_canceldownload_title).setButton(R.id.DialogButton1, R.string.ok, new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (UpgradeManager.downloadDialog != null) {
                        UpgradeManager.downloadDialog.dismiss();
                        UpgradeManager.downloadDialog = null;
                    }
                    // The shared dialog is cleared first, so DownloadCallback stops posting
                    // progress to views that are already gone.
                    CancelDownloadClickListener.this.downloadThread.interrupt();
                }
            }).setButton(R.id.DialogButton2, R.string.cancel, (OnClickListener) null).createDialog(null));
        }
    }
}
