/*
 * Decides when the next splash ad opens and posts OpenSplashAdRunnable on the main handler with a
 * delay in milliseconds.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.util.Utility;

final class ScheduleAdRunnable implements Runnable {

    @Override
    public final void run() {
        Utility.LogD("DbHandler", "DbHandler mStartRunnable");
        try {
            // Cancelling first means each call replaces a pending ad rather than adding a second
            // one.
            Utility.getMainHandler().removeCallbacks(DbHandler.openSplashTask);
            // No ad is scheduled without a config, while stopped, when the filters reject, or when
            // the daily count resolves to 0.
            if (DbHandler.config == null || !DbHandler.running || !DbHandler.config.shouldShow() || DbHandler.config.resolveCount() <= 0)
                return;
            // The first ad of the day waits randomCloseDelay seconds and later ones wait
            // randomOpenInterval seconds; 150 s becomes 150000 ms.
            if (DbHandler.adShownCount == 0)
                Utility.postInUIThread(DbHandler.openSplashTask, DbHandler.config.randomCloseDelay() * 1000);
            else {
                // Stops once today's count reaches the limit, for example 3 shown with a limit of
                // 3.
                if (DbHandler.adShownCount >= DbHandler.config.resolveCount()) {
                    return;
                }
                Utility.postInUIThread(DbHandler.openSplashTask, DbHandler.config.randomOpenInterval() * 1000);
            }
        } catch (Throwable e) {
        }
    }

}
