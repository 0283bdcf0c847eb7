/*
 * Runs on the main thread after startDbHandler's delay and restores today's shown-ad count from
 * preferences. It then fetches a new config in the background or schedules directly with the
 * existing one.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

final class DbStartRunnable implements Runnable {

    @Override
    public final void run() {
        synchronized (DbHandler.class) {
            Utility.LogD("DbHandler", "DbHandler mStartDBRunnable");
            try {
                String nowDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
                String lastAdDate = AdDataCache.getPrefString(Utility.getContext(), "app", "key_db_ad_date");
                int lastAdCount = Utility.parseInt(AdDataCache.getPrefString(Utility.getContext(), "app", "key_db_ad_count"));
                // The stored count is tied to a yyyyMMdd date, so it resets to 0 on the first run
                // of a new day.
                if (nowDate.equals(lastAdDate))
                    DbHandler.adShownCount = lastAdCount;
                else
                    DbHandler.adShownCount = 0;

                // A missing config, or one older than two hours (7,200,000 ms), triggers a reload,
                // and the reload schedules the ad itself when it finishes.
                if (DbHandler.config == null || System.currentTimeMillis() - DbHandler.configLoadTime > 2 * 60 * 60 * 1000)
                    Utility.runInBackground(DbHandler.loadConfigTask);
                else
                    DbHandler.scheduleTask.run();
                // Clears any copy of this task still queued.
                Utility.getMainHandler().removeCallbacks(DbHandler.dbStartTask);
            } catch (Throwable e) {
            }
        }
    }

}
