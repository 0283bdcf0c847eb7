/*
 * Fixed paths, file names and a URL pattern for plugin upgrades, built on the external storage
 * root.
 */
package com.ixraren.epg.plugin;

import android.os.Environment;

public class UpgradeConstants {
	public static final String ROOT_DIRECTORY = Environment.getExternalStorageDirectory() + "/pptv_launcher_plugin"; 
	public static final String APK_CACHE_DIRECTORY = ROOT_DIRECTORY + "/apks";
	/**
	 * PPTV_CLOUD_APK_NAME is a compile-time constant, so this reference is inlined and does not
	 * see null despite the later declaration.
	 */
	public static final String PPTV_CLOUD_APK_CACHE_DIRECTORY = APK_CACHE_DIRECTORY + "/" + UpgradeConstants.PPTV_CLOUD_APK_NAME;
	public static final String APK_FILE_NAME = "upgrade.apk";
	public static final String APK_MD5_FILE_NAME = "upgrade.md5";
	public static final String PPTV_CLOUD_APK_NAME = "pptv_cloud.apk";
	/**
	 * Five %s slots: the base address, then platform, channel, sv and batch. The base is joined to
	 * "update" with no separator, so it must end with one.
	 */
	public static final String URL_UPDATE_CHECKVERSION = "%supdate?platform=%s&channel=%s&sv=%s&batch=%s";
}
