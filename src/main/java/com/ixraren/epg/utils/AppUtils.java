/*
 * Static helpers over PackageManager: querying installed apps and APK files, reading version
 * names, codes and CHANNEL meta-data, comparing version strings, launching or uninstalling an app,
 * and copying a bundled APK out of assets. Most lookups return null, "", -1 or 0 instead of
 * throwing when a package or file is missing. getPackageInfo and getPackageInfoByFilePath sit
 * under the version, channel and install checks.
 */
package com.ixraren.epg.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AppUtils {
	public static int sVersionCode;
	public static String sVersionName;
	public static String sChannel;

	/**
	 * Lists every activity with the MAIN action and LAUNCHER category, so a package with two
	 * launcher entries appears twice.
	 */
	public static ArrayList<ResolveInfo> getAllApps(Context context) {
		ArrayList<ResolveInfo> appInfos = new ArrayList<ResolveInfo>();
		PackageManager pm = context.getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		appInfos.addAll(pm.queryIntentActivities(mainIntent, 0));

		return appInfos;
	}

	/**
	 * Looks up this app's own package, returning null if the lookup fails.
	 */
	private static PackageInfo initPackInfo(Context context) {

		PackageInfo packInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				packInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo;
	}

	/**
	 * 获得包管理器的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		PackageInfo packInfo = initPackInfo(context);
		if (packInfo != null) {
			return packInfo.versionName;
		}
		return null;
	}

	/**
	 * 获得包管理器的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getPPOSVersionName(Context context) {

		// Reads the package com.ixraren.launcher rather than this app. It returns "" when that
		// package is absent and otherwise the name prefixed with "PPOS ".
		PackageInfo packInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				packInfo = packageManager.getPackageInfo("com.ixraren.launcher",
						0);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packInfo == null) {
			return "";
		}
		return "PPOS " + packInfo.versionName;
	}

	/**
	 * 获得包管理器的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
		PackageInfo packInfo = initPackInfo(context);
		if (packInfo != null) {
			return packInfo.versionCode;
		}
		// Gives -1 on failure, while the overload taking a package name gives 0.
		return -1;
	}

	/**
	 * 获得渠道码
	 * 
	 * @param context
	 * @return
	 */
	public static String getChannelCode(Context context, String pkgName) {
		String channelCode = getMetaData(context, pkgName, "CHANNEL");
		if (channelCode == null) {
			return null;
		}
		return channelCode;
	}

	/**
	 * 按key取value，appInfo.metaData.get(key)
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getMetaData(Context context, String pkgName, String key) {

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			// metaData is null when the package declares no meta-data. The resulting exception is
			// caught below, as is a missing package, and both give null.
			Object value = appInfo.metaData.get(key);
			if (value != null) {
				return value.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 通过apk文件路径获取packageinfo
	 * 
	 * @param context
	 * @param apkFilepath
	 * @return
	 */
	public static PackageInfo getPackageInfoByFilePath(Context context, String apkFilepath) {
		PackageInfo pkgInfo = null;
		PackageManager pm = context.getPackageManager();

		try {
			// Parses an APK file that need not be installed; a missing or unreadable file gives
			// null.
			pkgInfo = pm.getPackageArchiveInfo(apkFilepath, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pkgInfo;
	}

	/**
	 * 通过packageinfo 路径获取版本名
	 * 
	 * @param context
	 * @param apkFilepath
	 * @return
	 */
	public static String getPluginAppVersionName(Context context, String apkFilepath) {

		PackageInfo pkgInfo = getPackageInfoByFilePath(context, apkFilepath);

		if (pkgInfo != null) {
			return pkgInfo.versionName;
		}
		return "";
	}

	/**
	 * 获得包管理器的版本号
	 * 
	 * @param context
	 * @param apkFilepath
	 * @return
	 */
	public static int getPluginAppVersionCode(Context context, String apkFilepath) {
		PackageInfo pkgInfo = getPackageInfoByFilePath(context, apkFilepath);

		if (pkgInfo != null) {
			return pkgInfo.versionCode;
		}
		return -1;
	}

	/**
	 * 获取渠道码
	 * 
	 * @param context
	 * @param apkFilepath
	 * @return
	 */
	public static String getPluginChannelCode(Context context, String apkFilepath) {
		PackageInfo pkgInfo = getPackageInfoByFilePath(context, apkFilepath);
		if (pkgInfo == null) {
			return null;
		}

		// The CHANNEL value comes from the installed package with the archive's package name, not
		// from the archive itself, so this gives null when that package is not installed.
		String channelCode = getMetaData(context, pkgInfo.packageName, "CHANNEL");

		if (channelCode == null) {
			return null;
		}
		return channelCode;
	}

	/**
	 * 获取包管理器的packageInfo
	 * 
	 * @param ctx
	 * @param packageName
	 * @return
	 */
	public static PackageInfo getPackageInfo(Context ctx, String packageName) {
		// Every exception is swallowed, so a null ctx, an unknown package or a failed lookup all
		// give null.
		PackageInfo packageInfo = null;
		try {
			if (ctx != null) {
				packageInfo = ctx.getPackageManager().getPackageInfo(
						packageName, PackageManager.GET_ACTIVITIES);
			}
		} catch (Exception e) {
		}
		return packageInfo;
	}

	/**
	 * 获得包管理器的版本号
	 * 
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static String getAppVersionName(Context context, String pkgName) {
		PackageInfo packInfo = getPackageInfo(context, pkgName);
		if (packInfo != null) {
			return packInfo.versionName;
		}
		return null;
	}

	/**
	 * 获得包管理器的版本号
	 * 
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static int getAppVersionCode(Context context, String pkgName) {
		PackageInfo packInfo = getPackageInfo(context, pkgName);
		if (packInfo != null) {
			return packInfo.versionCode;
		}
		return 0;
	}

	/**
	 * 判断当前是否存在 该包
	 * 
	 * @param ctx
	 *            上下文
	 * @param packName
	 *            包名
	 * @return
	 */
	public static boolean isPackageInstalled(Context ctx, String packName) {

		return getPackageInfo(ctx, packName) != null;
	}

	/**
	 * 判断当前是否存在 该包
	 * 
	 * @param ctx
	 *            上下文
	 * @param packName
	 *            包名
	 * @param verName
	 *            版本号
	 * @return
	 */
	public static boolean isPackageInstalled(Context ctx, String packName,
			String verName) {

		PackageInfo packInfo = getPackageInfo(ctx, packName);
		if (packInfo == null) {
			return false;
		} else {
			// Requires an exact match of the installed version name.
			return packInfo.versionName.equals(verName);
		}

	}

	/**
	 * 判断当前是否能够进行升级
	 * 
	 * @param ctx
	 *            上下文
	 * @param packName
	 *            包名
	 * @param versionName
	 *            新版本号
	 * @return
	 */
	public static boolean isAppUpdateable(Context ctx, String packName,
			String versionName) {
		// Compares dot-separated parts from the left. All-digit parts are compared as numbers and
		// others case-insensitively as text, and the first difference decides. An empty new name
		// gives false; no installed package or an empty installed name gives true. For example,
		// "1.2.10" against new "1.10" gives true because 10 > 2.
		boolean f = false;
		if (TextUtils.isEmpty(versionName)) {
			return false;

		}
		PackageInfo packInfo = getPackageInfo(ctx, packName);
		if (packInfo == null) {
			// 未安装时可以升级
			return true;
		} else {
			String oldVersionName = packInfo.versionName;

			if (TextUtils.isEmpty(oldVersionName)) {
				return true;
			}
			String[] oldVNs = oldVersionName.split("\\.");
			String[] newVNs = versionName.split("\\.");
			int minLen = oldVNs.length;
			if (minLen > newVNs.length) {
				minLen = newVNs.length;
			}
			int oldTemp, newTemp;
			for (int i = 0; i < minLen; i++) {
				if (TextUtils.isDigitsOnly(oldVNs[i])
						&& TextUtils.isDigitsOnly(newVNs[i])) {
					oldTemp = Integer.parseInt(oldVNs[i]);
					newTemp = Integer.parseInt(newVNs[i]);
					if (newTemp != oldTemp) {
						if (newTemp > oldTemp) {
							f = true;
						}
						break;
					}
				} else {
					if (newVNs[i].compareToIgnoreCase(oldVNs[i]) != 0) {
						if (newVNs[i].compareToIgnoreCase(oldVNs[i]) > 0) {
							f = true;
						}
						break;
					}
				}
				// When all shared parts are equal, a longer new name counts as newer: "1.2" to
				// "1.2.1" gives true, but "1.2.1" to "1.2" gives false.
				if (i == minLen - 1 && newVNs.length > oldVNs.length) {
					f = true;
				}
			}

		}
		return f;
	}

	/**
	 * 第三方应用
	 * 
	 * @param context
	 * @param info
	 * @return
	 */
	public static boolean isThirdApp(Context context, ApplicationInfo info) {
		// Counts an app as third-party only if it lacks the system flag and is not this app
		// itself.
		if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			if (!info.packageName.equals(context.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	public static boolean isThirdApp(Context context, String packageName) {
		boolean isThird = false;
		// An unknown package is treated as not third-party.
		try {
			ApplicationInfo info = context
					.getPackageManager()
					.getApplicationInfo(packageName, 0);
			isThird = isThirdApp(context, info);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return isThird;
	}

	/**
	 * Keeps the launcher entries from getAllApps whose package passes isThirdApp, in the same
	 * order.
	 */
	public static ArrayList<ResolveInfo> getThirdPartyApps(Context context) {
		ArrayList<ResolveInfo> appInfos = new ArrayList<ResolveInfo>();
		ArrayList<ResolveInfo> allAppInfos = getAllApps(context);

		for (ResolveInfo info : allAppInfos) {
			String packageName = info.activityInfo.applicationInfo.packageName;
			if (isThirdApp(context, packageName)) {
				appInfos.add(info);
			}
		}

		return appInfos;
	}

	public static void launchApp(Context context, String packageName) {

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		// Packages with no launchable activity are ignored silently.
		if (intent == null) {
			return;
		}
		// NEW_TASK is needed to start an activity from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void uninstallApp(Context context, String packageName) {
		// ACTION_DELETE with a package: URI opens the system uninstall prompt; the removal itself
		// is left to the user.
		Intent intent = new Intent(
				Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int getFileSize(Context ctx, String packName) {
		PackageInfo packInfo = getPackageInfo(ctx, packName);
		// An uninstalled package reports size 0.
		if (packInfo == null) {
			return 0;
		} else {
			return getFileSize(packInfo);
		}

	}

	public static int getFileSize(PackageInfo packInfo) {

		// Measures the installed APK file at publicSourceDir, narrowed from long to int.
		String apkDir = packInfo.applicationInfo.publicSourceDir;
		File f = new File(apkDir);
		return (int) f.length();
	}

	/**
	 * The method is synchronized, so concurrent calls copy one at a time. The asset is opened
	 * before the existence check, so a missing asset returns false even when the target file
	 * already exists.
	 */
	public static synchronized boolean copyApkFromAssets(Context context, String fileName, String path) {
        InputStream is = null;
        FileOutputStream fos = null;
        File outputFile = null;
        try {
            is = context.getAssets().open(fileName);
            outputFile = new File(path);
            // An existing target counts as success without comparing its contents, so a bundled
            // APK is copied only once.
            if (outputFile.exists()) {
                return true;
            }

            outputFile.getParentFile().mkdirs();
            outputFile.createNewFile();

            fos = new FileOutputStream(outputFile);

            byte[] temp = new byte[1024];
            int i = 0;

            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }

            return true;
        } catch (IOException e) {
            Log.e("AppUtils", "---copy apk error---");
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
