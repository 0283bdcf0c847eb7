/*
 * Holds player settings as a singleton string-to-string map. The IConfigListener methods fill it,
 * and typed getters read it, falling back to a caller's default. Writes go through a lock.
 */
package com.yunos.tv.player.config;

import android.text.TextUtils;

import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.listener.IConfigListener;

import java.util.HashMap;
import java.util.Map;

public class CloudPlayerConfig implements IConfigListener {

    private HashMap<String, String> properties = null;
    private byte[] lock = new byte[0];


    private CloudPlayerConfig() {
        properties = new HashMap<String, String>();
    }

    @Override
    public void addProperty(String key, Object value) {
        // A non-String value fails the cast with ClassCastException.
        putProperty(key, (String) value);
    }

    @Override
    public Object getConfigValue(String key, Object defaultValue) {
        return getStringValue(key, (String) defaultValue);
    }

    public void putProperty(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (lock) {
            properties.put(key, value);
        }
    }

    /**
     * Replaces all settings: the map is cleared first and then filled, in two separate locked
     * steps.
     */
    @Override
    public void addPropertys(Map map) {
        clearPropertys();
        synchronized (lock) {
            properties.putAll(map);
        }
    }

    @Override
    public void clearPropertys() {
        synchronized (lock) {
            properties.clear();
        }
    }

    public String getStringValue(String key, String defaultValue) {
        YLog.d("CloudPlayerConfig", "getConfigValue() called with: key = [" + key + "], defaultValue = [" + defaultValue + "]");
        // A key stored with a null value returns null, not the default.
        return (properties.containsKey(key)) ? properties.get(key) : defaultValue;
    }

    /**
     * Unparsable or null values give the default; e.g. "abc" throws NumberFormatException and the
     * default is returned.
     */
    public int getIntValue(String key, int defaultValue) {
        int value = defaultValue;
        try {
            value = Integer.parseInt(getStringValue(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            YLog.w("CloudPlayerConfig", "getConfigIntValue() called with: key = [" + key + "], defaultValue = [" + defaultValue + "]", e);
        }
        return value;
    }

    /**
     * Only "true", in any case, yields true. A stored value such as "yes" gives false even when
     * the default is true, while a missing key yields the default.
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            value = "true".equalsIgnoreCase(getStringValue(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            YLog.w("CloudPlayerConfig", "getConfigIntValue() called with: key = [" + key + "], defaultValue = [" + defaultValue + "]", e);
        }
        return value;
    }

    private static class InstanceHolder {
        private static final CloudPlayerConfig INSTANCE = new CloudPlayerConfig();
    }

    /**
     * 获取单例
     */
    public static CloudPlayerConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

}
