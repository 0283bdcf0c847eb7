/*
 * Base callback that by default saves MemTotal plus "MB" into SystemInfo.memoryInfo and skips a
 * null map; only this package can construct it.
 */
package com.db.android.api.utils;

import java.util.Map;

public class MemInfoCallback {
    MemInfoCallback() {
    }

    public void onMemInfo(Map<String, String> meminfo) {
        if (meminfo != null) {
            try {
                SystemInfo.memoryInfo = meminfo.get("MemTotal") + "MB";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
