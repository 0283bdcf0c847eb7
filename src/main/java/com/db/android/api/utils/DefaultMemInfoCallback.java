/*
 * Callback that stores the MemTotal value with an "MB" suffix in SystemInfo.memoryInfo and ignores
 * a null map.
 */
package com.db.android.api.utils;

import java.util.Map;

final class DefaultMemInfoCallback extends MemInfoCallback {

    @Override
    public final void onMemInfo(Map<String, String> meminfo) {
        if (meminfo != null) {
            try {
                SystemInfo.memoryInfo = meminfo.get("MemTotal") + "MB";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
