package com.youku.player;

import java.util.HashMap;

/**
 * Statistics parameters the app adds to each view: where it started from, its number, the session
 * and user, and any extra values.
 */
public interface ExtraParamsListener {
    String getSessionId();

    String getUserId();

    String getFrom();

    int getFromNo();

    HashMap<String, String> getExtraParams();
}
