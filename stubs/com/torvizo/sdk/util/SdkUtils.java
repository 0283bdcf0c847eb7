package com.torvizo.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

/**
 * Stand-in for the screen-sharing SDK's helpers: the remote service another app may host, and a
 * description of this host app.
 */
public final class SdkUtils {
    private static final String REMOTE_SERVICE_CLASS = "com.torvizo.sdk.impl.RemoteSDKService";

    private SdkUtils() {
    }

    public static String getRemoteServiceClassName() {
        return REMOTE_SERVICE_CLASS;
    }

    public static Intent createServiceIntent(Context context, String className) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), className);
        return intent;
    }

    public static boolean hasRemoteService(Context context) {
        return context.getPackageManager().resolveService(createServiceIntent(context, REMOTE_SERVICE_CLASS), 0) != null;
    }

    public static String getHostInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.packageName + "/" + info.versionName;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }
}
