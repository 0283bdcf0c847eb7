/*
 * Receives progress, completion and error events from the upgrade package download and mirrors
 * them in the download dialog. Every UI change is posted to the UI thread and only made while
 * UpgradeManager.downloadDialog is non-null, so progress stops drawing once the user backgrounds
 * or cancels the download. On completion, a file of at least 1 MiB at the temporary path is
 * renamed to its .apk name, recorded in settings and handed to the installer; anything smaller is
 * treated as a failed download. The temporary path is deleted afterwards unless no application
 * context is available.
 */
package com.jalronor.android;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.view.widget.DialogBuilder;

import java.io.File;

final class DownloadCallback extends HttpRequest.OnDownloadProgress {

    final ProgressBar progressBar;

    final TextView speedText;

    /**
     * Temporary download path ending in .apk.tmp; the final package name is this path without its
     * last four characters.
     */
    final String tempPath;

    /**
     * Time the download started, used to report how long it took.
     */
    final long startTime;

    DownloadCallback(ProgressBar progressBar, TextView speedText, String tempPath, long startTime) {
        this.progressBar = progressBar;
        this.speedText = speedText;
        this.tempPath = tempPath;
        this.startTime = startTime;
    }

    @Override
    public final void onProgressChanged(final int progress, final float speed) {
        if (UpgradeManager.downloadDialog != null) {
            Utility.runInUIThread(new Runnable() {
                @Override
                public final void run() {
                    // Checked again on the UI thread, because the dialog may have been cleared
                    // between the post and the run.
                    if (UpgradeManager.downloadDialog != null) {
                        DownloadCallback.this.progressBar.setProgress(progress);
                        // Speed is shown with one decimal, so 153.27 becomes "153.3 KB/s".
                        DownloadCallback.this.speedText.setText(String.format("%.1f KB/s", new Object[]{Float.valueOf(speed)}));
                    }
                }
            });
        }
    }

    @Override
    public final void onCompleted(long size, String filePath) {
        if (UpgradeManager.downloadDialog != null) {
            Utility.runInUIThread(new Runnable() {
                @Override
                public final void run() {
                    if (UpgradeManager.downloadDialog != null) {
                        UpgradeManager.downloadDialog.dismiss();
                        UpgradeManager.downloadDialog = null;
                    }
                }
            });
        }
        File file = new File(this.tempPath);
        // A missing file, or one below 1048576 bytes (1 MiB), takes the error-dialog branch
        // instead of installing.
        if (file.exists() && file.length() >= 1048576) {
            Context context = Utility.getContext();
            if (context != null) {
                AnalyticsHelper.onEventDuration(context, "Upgrade_Download_Duration", System.currentTimeMillis() - this.startTime);
                // Strip the ".tmp" suffix
                File apkFile = new File(this.tempPath.substring(0, this.tempPath.length() - 4));
                // For example, /data/pkg_120.apk.tmp becomes /data/pkg_120.apk, a name that
                // UpgradeManager's version check matches for version 120.
                file.renameTo(apkFile);
                ApkStore.saveApkPath(AppSettings.getPackageName(), apkFile.getAbsolutePath());
                // Storing the final path lets a later upgrade prompt install this file instead of
                // downloading it again.
                AppSettings.setConfig("config_upgrade_apkpath", apkFile.getAbsolutePath());
                AnalyticsHelper.onEvent(context, "Upgrade_Install", String.valueOf(Utility.getVersionCode()));
                Utility.installApk(apkFile, context);
            } else {
                // Returns before the deleteFile below, so the temporary file is left in place.
                return;
            }
        } else {
            Utility.runInUIThread(new Runnable() {
                @Override
                public final void run() {
                    Context currentContext = Utility.getCurrentContext();
                    if (currentContext == null) {
                        currentContext = Utility.getContext();
                    }
                    if (currentContext != null) {
                        Utility.showDialog(new DialogBuilder(currentContext, R.layout.dialog_simple_layout).setTitle(R.string.dialog_downloaderror_title).setPositiveButton(R.string.ok, null).createDialog(null));
                    }
                }
            });
        }
        // This also runs after a successful rename, when nothing remains at the temporary path.
        Utility.deleteFile(file);
    }

    @Override
    public final void onError(Throwable error) {
        // The partial file is removed before the UI is updated.
        Utility.deleteFile(new File(this.tempPath));
        Utility.runInUIThread(new Runnable() {
            @Override
            public final void run() {
                if (UpgradeManager.downloadDialog != null) {
                    UpgradeManager.downloadDialog.dismiss();
                    UpgradeManager.downloadDialog = null;
                }
                Context currentContext = Utility.getCurrentContext();
                if (currentContext == null) {
                    currentContext = Utility.getContext();
                }
                if (currentContext != null) {
                    Utility.showDialog(new DialogBuilder(currentContext, R.layout.dialog_simple_layout).setTitle(R.string.dialog_downloaderror_title).setPositiveButton(R.string.ok, null).createDialog(null));
                }
            }
        });
    }
}
