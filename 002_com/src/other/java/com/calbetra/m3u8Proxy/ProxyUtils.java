/*
 * Static helpers for the proxy: a scratch directory under the app cache, a tracking id built from
 * the app version, a memoised version lookup, and reading an input stream fully into bytes.
 */
package com.calbetra.m3u8Proxy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ProxyUtils {
	
	public static String getTmpDir(Context context) {
		String tmpDir = null;
		try {
			// Returns the path even if mkdirs fails; it is null only when building the path
			// throws.
			tmpDir = context.getCacheDir().getAbsoluteFile() + File.separator + "m3u8_proxy_tmp";
			File file = new File(tmpDir);
			if(!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmpDir;
	}
	
	public static String getTtid(Context context) {
		String ttid = "";
		if(!TextUtils.isEmpty(EventPasser.ttid)) {
			ttid = EventPasser.ttid;
		} else {
			// Used only when EventPasser.ttid is empty, so a ttid set there beforehand takes
			// priority.
			ttid = "10012761@ott_m3u8_proxy_" + getAppVersion(context);
		}
		return ttid;
	}
	
	private static String cachedVersionName = "";
	public static String getAppVersion(Context ctx) {
		String appVersion = "";
		if (!TextUtils.isEmpty(cachedVersionName)) {
			appVersion = cachedVersionName;
		} else {
			try {
				PackageManager pm = ctx.getPackageManager();
				PackageInfo piInfo = null;
				piInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
				// A failed or null lookup leaves the cache empty, so the next call tries the
				// package manager again.
				cachedVersionName = piInfo.versionName;
				appVersion = piInfo.versionName;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return appVersion;
	}
	
	public static byte[] readStreamFully(InputStream inStream) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		byte[] data = null;
		try {
			// Returns null on an IOException; the caller's stream is never closed here.
			while ((len = inStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			data = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
