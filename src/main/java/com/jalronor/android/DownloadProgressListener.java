/*
 * Ignores progress. On completion or error, it refreshes ApkStore's download list.
 */
package com.jalronor.android;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

final class DownloadProgressListener extends HttpRequest.OnDownloadProgress {
    DownloadProgressListener() {
    }

    @Override
    public final void onProgressChanged(int progress, float speed) {
    }

    @Override
    public final void onCompleted(long size, String filePath) {
        // Both outcomes post the same refresh to the UI thread, keeping the list update off the
        // thread that delivers this callback.
        Utility.runInUIThread(new Runnable() {
            @Override
            public final void run() {
                ApkStore.refreshDownloadList();
            }
        });
    }

    @Override
    public final void onError(Throwable error) {
        Utility.runInUIThread(new Runnable() {
            @Override
            public final void run() {
                ApkStore.refreshDownloadList();
            }
        });
    }
}
