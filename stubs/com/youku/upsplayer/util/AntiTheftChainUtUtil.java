package com.youku.upsplayer.util;

import android.app.Application;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.UtAntiTheaftBean;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * Reports anti-theft chain events (a refused key, starts and ends of videos and adverts) to the
 * log of the UPS client, once ut3init has been given the application.
 */
public class AntiTheftChainUtUtil {
    private static final String TAG = "AntiTheftChainUt";
    private static Application application;

    public static void ut3init(Application app) {
        application = app;
    }

    public static void utlog(AntiTheftChainClientType clientType, AntiTheftChainUtLogType type, UtAntiTheaftBean bean) {
        if (application == null) {
            return;
        }
        Logger.d(TAG, type + " client=" + clientType + " " + (bean == null ? "" : bean.toString()));
    }
}
