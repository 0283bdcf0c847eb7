package com.drarito.android.cpush.core.logging;

import java.util.logging.Logger;

/**
 * Stand-in for the push SDK's logger factory: a java.util.logging logger named by the class.
 */
public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(String messageCatalogName, String loggerID) {
        return Logger.getLogger(loggerID);
    }
}
