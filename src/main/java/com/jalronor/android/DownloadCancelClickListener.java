/*
 * Handles the click that leaves an item's download dialog. While ApkStore.downloadTasks holds a
 * download for the item's package, it asks for confirmation, then interrupts and removes that
 * task. Otherwise it closes the dialog at once. Both paths end by opening the item's transferData
 * through TileNavigator when it is set.
 */
package com.jalronor.android;

import android.content.Context;
import android.view.View;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.view.widget.DialogBuilder;

final class DownloadCancelClickListener implements View.OnClickListener {
    final AppItem item;
    final Context context;
    final DialogBuilder dialog;

    DownloadCancelClickListener(AppItem item, Context context, DialogBuilder dialog) {
        this.item = item;
        this.context = context;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        // The map is keyed by package name, so any running download of the same package counts.
        if (ApkStore.downloadTasks.containsKey(this.item.packageName)) {
            // a download is still running: ask before cancelling it
            Utility.showDialog(new DialogBuilder(this.context, R.layout.dialog_simple_layout).setTitle(R.string.dialog_canceldownload_title).setButton(R.id.DialogButton1, R.string.ok, new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The outer dialog closes only after confirmation. The second button has no
                    // listener, so choosing cancel leaves the download and the outer dialog as
                    // they are.
                    if (DownloadCancelClickListener.this.dialog != null) {
                        DownloadCancelClickListener.this.dialog.dismiss();
                    }
                    ApkStore.DownloadTask task = ApkStore.downloadTasks.get(DownloadCancelClickListener.this.item.packageName);
                    if (task != null && task.thread != null) {
                        // The thread is interrupted only when one exists. The map entry is removed
                        // either way, so the package no longer counts as downloading.
                        task.thread.interrupt();
                    }
                    ApkStore.downloadTasks.remove(DownloadCancelClickListener.this.item.packageName);
                    if (DownloadCancelClickListener.this.item.transferData != null) {
                        TileNavigator.open(DownloadCancelClickListener.this.context, DownloadCancelClickListener.this.item.transferData);
                    }
                }
            }).setButton(R.id.DialogButton2, R.string.cancel, null).createDialog((View.OnClickListener) null));
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (this.item.transferData != null) {
                TileNavigator.open(this.context, this.item.transferData);
            }
        }
    }
}
