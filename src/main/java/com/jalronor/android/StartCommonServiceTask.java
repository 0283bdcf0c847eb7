/*
 * Posted to the UI thread by CheckRefreshThread to start CommonService from the global context. It
 * does nothing without a context and swallows any failure to start.
 */
package com.jalronor.android;

import android.content.Context;
import android.content.Intent;

import com.belnovio.android.util.Utility;

final class StartCommonServiceTask implements Runnable {
    StartCommonServiceTask() {
    }

    @Override
    public final void run() {
        Context context = Utility.getContext();
        if (context != null) {
            try {
                context.startService(new Intent(context, CommonService.class));
            } catch (Throwable e) {}
        }
    }
}
