/*
 * Reads package metadata for the running app from PackageManager and caches the SDK build time
 * text. The no-argument methods resolve the package through AppContext, while the Context
 * overloads use the given context. Build time flows in two steps: setSdkBuildTime reads the
 * build_info asset on a background thread and stores it in PlayerSettings, and getSdkBuildTime
 * loads it from PlayerSettings into the static sBuild_time. Failures are printed and turned into
 * empty or default values rather than thrown.
 */
package com.youku.player.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class PackageUtils {
    private static final String TAG = PackageUtils.class.getSimpleName();
    /**
     * Empty means not yet cached; once non-empty it is returned without consulting PlayerSettings
     * again.
     */
    public static String sBuild_time = "";

    /**
     * 获取packageinfo
     */
	public static PackageInfo getPackageInfo() {
		PackageManager packageManager = AppContext.getContext()
				.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Flag 0 requests no optional fields; any failure, including an unknown package,
			// leaves the result null.
			packageInfo = packageManager.getPackageInfo(AppContext.getContext()
					.getPackageName(), 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return packageInfo;
    }

    /**
     * 获取整数类型版本号
     */
	public static String getAppVersion() {
		PackageInfo packageInfo = getPackageInfo();
		if (packageInfo == null) {
			return "";
		} else {
			// versionCode is an int turned into text, e.g. 42 becomes "42"; a missing PackageInfo
			// gives "".
			return String.valueOf(packageInfo.versionCode);
		}
	}

	public static String getAppVersionName() {
		PackageInfo packageInfo = getPackageInfo();
		if (packageInfo == null) {
			return "";
		} else {
			// String.valueOf turns a null versionName into the text "null", whereas
			// getAppVersionName(Context) returns the field as it is.
			return String.valueOf(packageInfo.versionName);
		}
    }

    /**
     * 获取versionName
     */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getAppVersionCode(Context context) {
		String versionCode = "";
		try {
			// Concatenating with "" converts the int code to text; on failure the empty default
			// stays.
			versionCode = "" + context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return versionCode;
	}

    public static String getPackageName(Context context) {
        // "default" is used for a null context or an empty package name, so the result is never
        // empty.
        String packageName = "default";
        if (context != null) {
            packageName = context.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                packageName = "default";
            }
        }

        return packageName;
    }

    public static String getApplicationName(Context context) {
        String applicationName = "";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(context), 0);
            // The label is cast to String, so a label of another CharSequence type throws and
            // leaves the name empty.
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return applicationName;
    }

    /**
     * 获取sdk 编译时间
     */
    public static String getSdkBuildTime(Context context) {
        // The log line is written whether or not the value came from the cache.
        if (!TextUtils.isEmpty(sBuild_time)) {
            LG.dd(TAG, true, "sdk_info : " + sBuild_time);
            return sBuild_time;
        }
        // If PlayerSettings still has nothing, the field stays empty and the next call reads
        // PlayerSettings again.
        sBuild_time = PlayerSettings.getPlayerSDKBuildTime(context);
        LG.dd(TAG, true, "sdk_info : " + sBuild_time);
        return sBuild_time;
    }

    public static void setSdkBuildTime(final Context context){
        // The asset is read off the calling thread, so a getSdkBuildTime call made right after
        // this may not yet see the new value.
        new Thread(new Runnable(){
            @Override
            public void run() {
                InputStream in = null;
                byte[] buffer = new byte[0];
                try {
                    in = context.getResources().getAssets().open("build_info");
                    // available() is taken as the full asset size and read in one call; if opening
                    // fails the buffer stays zero length and an empty string is stored.
                    int lenght = in.available();
                    buffer = new byte[lenght];
                    in.read(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String building = null;
                try {
                    building = new String(buffer, "UTF-8");
                    LG.dd(TAG, true, "sdk_info : " + building);
                    // Only PlayerSettings is updated; an already cached sBuild_time keeps its old
                    // value.
                    PlayerSettings.setPlayerSDKBuildTime(context, building);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
