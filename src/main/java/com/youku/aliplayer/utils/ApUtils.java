/*
 * Static Android helpers with no state kept between calls. They build a timestamp string, read and
 * write android.os.SystemProperties by reflection, look up one service package's version, test
 * event codes against fixed sets, and fetch the package name and a cache directory. The helpers
 * that touch the system guard their work with a try/catch or a null check, log through ApLog and
 * return a fallback such as 0, null or a fixed version code.
 */
package com.youku.aliplayer.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ApUtils {

    private static final String TAG = "Ap_Api_" + ApUtils.class.getSimpleName();

    public static String getCurrentSystemTime() {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; hh
        // is the 12-hour clock and the pattern has no AM/PM field, so 13:05 prints as 01:05.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss:SSS");
        String date = sDateFormat.format(new Date());
        return date;
    }

    public static void printSDKBulidTime(String bulidTime) {
        ApLog.d(TAG, "AdoPlayerImpl service-sdk jar bulid time:", bulidTime);
    }

    /**
     * SystemProperties is a hidden class, so getInt is found by reflection; invoke ignores the
     * receiver because the method is static. The passed default of 0 and the catch both yield 0,
     * so a missing key, a stored 0 and a failure look the same.
     */
    public static int getIntSystemProperties(String key) {
        int flagV = 0;
        try {
            Class<?> mClass = Class.forName("android.os.SystemProperties");
            Class<?>[] parameter = new Class[]{String.class, int.class};
            Method sMethod = mClass.getMethod("getInt", parameter[0], parameter[1]);
            Integer values = (Integer)sMethod.invoke(mClass, key, 0);
            flagV = values.intValue();
        } catch (Exception e) {
            ApLog.d(TAG, "Get system property fail :" + e.getMessage());
        }

        return flagV;
    }

    /**
     * On any reflection or invocation failure this returns null.
     */
    public static String getStringSystemProperties(String key) {
        String values = null;
        try {
            Class<?> mClass = Class.forName("android.os.SystemProperties");
            Class<?>[] parameter = new Class[]{String.class};
            Method sMethod = mClass.getMethod("get", parameter[0]);
            values = (String)sMethod.invoke(mClass, key);

        } catch (Exception e) {
            ApLog.d(TAG, "Get system property fail :" + e.getMessage());
        }
        return values;
    }

    /**
     * Write failures are only logged; the caller gets no result to check.
     */
    public static void setStringSystemProperties(String key, String value) {
        try {
            Class<?> mClass = Class.forName("android.os.SystemProperties");
            Class<?>[] parameter = new Class[]{String.class, String.class};
            Method sMethod = mClass.getMethod("set", parameter[0], parameter[1]);
            sMethod.invoke(mClass, key, value);
        } catch (Exception e) {
            ApLog.d(TAG, "Set system property fail :" + e.getMessage());
        }
    }

    /**
     * Returns the versionCode of com.yunos.adoplayer.service, or the fixed fallback when the
     * context is null, the package is not installed or any other exception occurs.
     */
    public static int judgeAdoServiceVersion(Context mContext) {
        // default version code when the service package cannot be queried
        int versionCode = 2100104600;

        if (mContext != null) {
            PackageManager packageManager = mContext.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager
                    .getPackageInfo("com.yunos.adoplayer.service",
                        PackageManager.GET_ACTIVITIES);
                versionCode = packageInfo.versionCode;
                ApLog.d(TAG, "The current adoPlayer service version code:" + versionCode);

            } catch (PackageManager.NameNotFoundException e) {
                ApLog.d(TAG, "Get AdoPlayerImpl service version code exception :" + e.getMessage());

            } catch (Exception e) {
                ApLog.d(TAG, "Get AdoPlayerImpl service version code exception :" + e.getMessage());
            }
        }

        return versionCode;

    }

    /**
     * True for exactly six event codes, false for every other value.
     */
    public static boolean judgeAdoService146SpportEvent(int event) {
        if (event == 1200
            || event == 1500
            || event == 1501
            || event == 1505
            || event == 1506
            || event == 1507) {
            return true;

        } else {
            return false;

        }
    }

    /**
     * Accepts the six codes of judgeAdoService146SpportEvent plus five more, so any event that is
     * true there is also true here.
     */
    public static boolean judgeAdoService166SpportEvent(int event) {
        if (judgeAdoService146SpportEvent(event)
            || event == 65537
            || event == 65538
            || event == 65539
            || event == 65540
            || event == 65544) {
            return true;

        } else {
            return false;

        }
    }

    public static String getAppPackageName(Context context) {
        String packageName = null;

        if (context == null) {
            ApLog.d(TAG, "getAppPackageName fail ,context == null");
        } else {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * Uses the external cache when external storage is mounted or not removable, else the internal
     * one. A null context or a null getExternalCacheDir result throws inside the try, so the
     * method logs and returns null.
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } catch (Exception e) {
            ApLog.e(TAG, "getDiskCacheDir fail");
        }

        return cachePath;
    }

}
