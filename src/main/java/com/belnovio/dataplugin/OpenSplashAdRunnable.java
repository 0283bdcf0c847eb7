/*
 * Shows one splash ad over the current activity and records it, then relies on the DbCallback
 * events to reschedule.
 */
package com.belnovio.dataplugin;

import android.app.Activity;
import android.content.Context;

import com.db.android.api.DalsariaPlugin;
import com.belnovio.android.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

final class OpenSplashAdRunnable implements Runnable {

    @Override
    public final void run() {
        Utility.LogD("DbHandler", "DbHandler mOpenSAdRunnable");
        try {
            // stopDbHandler may have run after this task was posted.
            if (!DbHandler.running)
                return;
            Context context = Utility.getCurrentContext();
            // The ad needs an Activity; any other context stops the handler instead of retrying.
            if(context instanceof Activity){
            	DalsariaPlugin.openSplashAd((Activity) context, new DbCallback());
            	// The count and today's date are stored together, so DbStartRunnable restores the
            	// count only on the same day.
            	DbHandler.adShownCount += 1;
            	String nowDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
            	AdDataCache.putPrefString(Utility.getContext(), "app", "key_db_ad_date", nowDate);
            	AdDataCache.putPrefString(Utility.getContext(), "app", "key_db_ad_count", String.valueOf(DbHandler.adShownCount));
            }else
            	DbHandler.running = false;
        } catch (Throwable e) {
        }
    }

}
