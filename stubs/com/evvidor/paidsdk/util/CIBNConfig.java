package com.evvidor.paidsdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the paid-content SDK's configuration store: the values the config request answered,
 * by name.
 */
public final class CIBNConfig {
    private static final CIBNConfig inst = new CIBNConfig();
    private final Map<String, Object> values = new HashMap<String, Object>();

    private CIBNConfig() {
    }

    public static CIBNConfig getInst() {
        return inst;
    }

    public synchronized void SetConfig(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object GetConfig(String key) {
        return values.get(key);
    }
}
