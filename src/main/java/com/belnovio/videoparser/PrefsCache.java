/*
 * Keeps a private SharedPreferences file as a string cache: putValue stores each value with
 * today's date prefixed, and getValue reads it back, giving an empty string when the key is absent
 * or empty.
 */
package com.belnovio.videoparser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.belnovio.android.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

//内部缓存类
public final class PrefsCache {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Context context = null;

    public PrefsCache(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("SharedPreManager", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor editor() {
        return prefs().edit();
    }

    /**
     * Returns the stored string unchanged, so callers get the date-and-underscore prefix that
     * putValue added, not the bare value.
     */
    public final String getValue(String key) {
        if (prefs().contains(key)) {
            String value = prefs().getString(key, "");
            if (!Utility.stringIsEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    public final void putValue(String key, String value) {
        // Empty values are ignored, so any earlier entry under the key stays as it was.
        if (!Utility.stringIsEmpty(value)) {
            String currentValue = dateFormat.format(new Date()) + "_" + value;
            // apply writes asynchronously and exists from API level 9; older devices use the
            // blocking commit instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor().putString(key, currentValue).apply();
            } else {
                editor().putString(key, currentValue).commit();
            }
        }
    }
}
