package com.dalsaria.update.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the market update SDK's download error reporter; the SDK's report server is not part
 * of this build, so the failure is only logged.
 */
public final class DownloadErrorReporter {
    private DownloadErrorReporter() {
    }

    public static void report(Context context, String url, int responseCode, String responseMessage) {
        Log.w("DalsariaUpdate", "download failed: " + url + " " + responseCode + " " + responseMessage);
    }
}
