/*
 * Reports how long the last ad stayed open; onClose runs it in the background.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.log.LogUtil;
import com.belnovio.android.util.Utility;

final class SendAdLogRunnable implements Runnable {

    @Override
    public final void run() {
        Utility.LogD("DbHandler", "DbHandler mSendAdLogRunnable");
        if (!Utility.stringIsEmpty(DbHandler.logUrl) && DbHandler.config != null) {
            // Milliseconds between onOpen and onClose, so an open at 1000 and a close at 16000
            // gives 15000.
            long duration = DbHandler.closeTime - DbHandler.openTime;
            // mode is always 3 here, the only mode LoadConfigRunnable accepts; ex carries the
            // display mode, which may be the text "null".
            LogUtil.sendAdLog(Utility.appendUrlQuery(DbHandler.logUrl,
                    String.format("duration=%d&type=externalview&mode=%d&ex=%s", duration, 3, DbHandler.config.getDisplayMode())));
        }
    }

}
