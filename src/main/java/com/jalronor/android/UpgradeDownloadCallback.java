/*
 * Handles progress, completion and error events for an upgrade APK download. Each UI change is
 * posted to the UI thread and guarded by UpgradeHelper.downloadDialog, so once that field is
 * cleared, progress updates stop touching the views. On completion, a temp file of at least 1 MiB
 * is renamed by dropping its last four characters, recorded as the upgrade APK path and handed to
 * the installer. A smaller or missing file instead shows an error dialog, and an error deletes the
 * partial file and shows the same dialog.
 */
package com.jalronor.android;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.view.widget.DialogBuilder;

import java.io.File;

final class UpgradeDownloadCallback extends HttpRequest.OnDownloadProgress {

    UpgradeDownloadCallback(ProgressBar progressBar, TextView contentText,
                            String apkTempPath, long startTime) {
        super();
        this.progressBar = progressBar;
        this.contentText = contentText;
        this.apkTempPath = apkTempPath;
        this.startTime = startTime;
    }
    final ProgressBar progressBar;
    final TextView contentText;
    final String apkTempPath;
    /**
     * Epoch milliseconds when the download began; the analytics duration is measured from it
     * rather than from the duration passed to onCompleted.
     */
    final long startTime;

    @Override
    public void onProgressChanged(final int progress, final float speed) {
        // Checked twice: here to avoid posting a task when no dialog is shown, and again on the UI
        // thread because the dialog may be dismissed between posting and running.
        if (UpgradeHelper.downloadDialog != null) {
            Utility.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    if (UpgradeHelper.downloadDialog != null) {
                        progressBar.setProgress(progress);
                        // Speed is shown with one decimal, e.g. 153.27 becomes "153.3 KB/s".
                        contentText.setText(String.format("%.1f KB/s", speed));
                    }
                }
            });
        }
    }

    @Override
    public void onCompleted(long duration, String apkPath) {
        if (UpgradeHelper.downloadDialog != null) {
            Utility.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    if (UpgradeHelper.downloadDialog != null) {
                        UpgradeHelper.downloadDialog.dismiss();
                        UpgradeHelper.downloadDialog = null;
                    }
                }
            });
        }

        File tempApk = new File(apkTempPath);
        // Anything under 1,048,576 bytes counts as a failed download. For example, a 300,000-byte
        // file goes to the error dialog instead of the installer.
        if (tempApk.exists() && (tempApk.length() >= 1024 * 1024)) {
            // Returning here without an application context skips the install and also the
            // deleteFile call at the end.
            Context context = Utility.getContext();
            if (context == null)
                return;
            AnalyticsHelper.onEventDuration(context, "Upgrade_Download_Duration", System.currentTimeMillis() - startTime);
            // Drops the last four characters, e.g. "pkg_120.apk.tmp" becomes "pkg_120.apk". The
            // "_<version>.apk" ending is what UpgradeHelper matches before reusing a saved
            // download.
            File targetApk = new File(apkTempPath.substring(0, apkTempPath.length() - 4));
            tempApk.renameTo(targetApk);

            ApkStore.saveApkPath(AppSettings.getPackageName(), targetApk.getAbsolutePath());
            // Saved so a later click on the upgrade button installs this file directly instead of
            // downloading again.
            AppSettings.setConfig("config_upgrade_apkpath", targetApk.getAbsolutePath());
            AnalyticsHelper.onEvent(context, "Upgrade_Install", String.valueOf(Utility.getVersionCode()));
            Utility.installApk(targetApk, context);
        } else {
            Utility.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    Context context = Utility.getCurrentContext();
                    if (context == null) {
                        context = Utility.getContext();
                    }
                    if (context == null)
                        return;
                    Utility.showDialog(new DialogBuilder(context,
                            R.layout.dialog_simple_layout).setTitle(
                            R.string.dialog_downloaderror_title).setPositiveButton(R.string.ok, null).createDialog(
                            (View.OnClickListener) null));
                }
            });
        }
        // Reached after both the install branch and the error-dialog branch.
        Utility.deleteFile(tempApk);
    }

    @Override
    public void onError(Throwable error) {
        // The partial file is removed first; the dialog dismissal and the error dialog then run
        // together in one UI-thread task.
        File tempApk = new File(apkTempPath);
        Utility.deleteFile(tempApk);
        Utility.runInUIThread(new Runnable() {

            @Override
            public void run() {
                if (UpgradeHelper.downloadDialog != null) {
                    UpgradeHelper.downloadDialog.dismiss();
                    UpgradeHelper.downloadDialog = null;
                }

                Context context = Utility.getCurrentContext();
                if (context == null) {
                    context = Utility.getContext();
                }
                if (context != null) {
                    Utility.showDialog((new DialogBuilder(context,
                            R.layout.dialog_simple_layout)).setTitle(
                            R.string.dialog_downloaderror_title).setPositiveButton(R.string.ok, null).createDialog(
                            (View.OnClickListener) null));

                }
            }
        });
    }
}
