/*
 * Looks up facts about the current app and its processes through ActivityManager and
 * PackageManager: the current process name, whether a named process is running, the package name
 * and a hash of the signing certificates. Each method catches its own exceptions and returns null,
 * false or an empty string instead.
 */
package com.youku.player.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.StringUtil;

/**
 * 对手机进程的管理类包括进程的相关属性
 */
public class ProcessUtils {

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The running process list is matched against this process id; null comes back when no
            // entry matches or the lookup throws.
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isProcessAlive(Context context, String processName) {
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                // Names must match exactly; a null running list throws inside the try and yields
                // false.
                if (appProcess.processName.equals(processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @description 获取当前App的包名
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
        }
        return packageName;
    }

    /**
     * @description 获取PackageSignature
     */
    public static String getPackageSignature(Context context) {
        String packageSignature = "";
        String singature = "";
        String packageName = getPackageName(context);
        try {
            PackageManager mPackageManager = context.getPackageManager();
            PackageInfo pInfo = mPackageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Signatures are joined in array order with no separator before hashing, so the result
            // depends on that order as well as on the certificates.
            for (Signature s : pInfo.signatures) {
                if (s != null) {
                    singature += s.toCharsString();
                }
            }
            // 对签名进行md5加密
            packageSignature = StringUtil.toMD5(singature);
            LG.d("ProcessUtils", "result : " + packageSignature + " ,singature : " + singature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty package name or any lookup failure leaves this as "".
        return packageSignature;
    }

}
