/*
 * Asks the user to confirm cancelling the upgrade download. On confirmation it closes the download
 * dialog that UpgradeHelper shares and interrupts the thread running the download; choosing cancel
 * in the confirmation leaves both untouched.
 */
package com.jalronor.android;

import android.content.Context;
import android.view.View;

import com.belnovio.android.util.Utility;
import com.jalronor.android.view.widget.DialogBuilder;

final class CancelDownloadListener implements View.OnClickListener {

    CancelDownloadListener(Thread downloadThread) {
        this.downloadThread = downloadThread;
    }

    /**
     * Thread returned by HttpRequest.downloadFile; it is interrupted only when the user confirms
     * in the dialog built by onClick.
     */
    final Thread downloadThread;

    @Override
    public void onClick(View view) {
        // Prefers the foreground context and falls back to the application context. With neither,
        // no confirmation appears and the download keeps running.
        Context context = Utility.getCurrentContext();
        if (context == null) {
            context = Utility.getContext();
        }
        if (context == null)
            return;
        Utility.showDialog(new DialogBuilder(context,
                R.layout.dialog_simple_layout).setTitle(
                R.string.dialog_canceldownload_title).setButton(
                R.id.DialogButton1, R.string.ok, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Clearing the shared field makes UpgradeDownloadCallback's UI-thread
                        // tasks skip the progress views, because they test it for null before
                        // touching them.
                        if (UpgradeHelper.downloadDialog != null) {
                            UpgradeHelper.downloadDialog.dismiss();
                            UpgradeHelper.downloadDialog = null;
                        }

                        downloadThread.interrupt();
                    }
                }).setButton(R.id.DialogButton2, R.string.cancel, null)
                .createDialog((View.OnClickListener) null));
    }

}
