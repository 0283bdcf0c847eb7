/*
 * Static helpers that query Android connectivity and the preferred APN, plus a process-wide flag
 * saying whether video may play over mobile data. convert2ApnUrl builds on queryPreferedApn to
 * swap a URL's host for the APN proxy. The class holds no instance state and cannot be
 * instantiated.
 */
package com.youku.player.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.youku.player.base.logger.LG;

public class NetworkHelpers {
	private static final String TAG = "NetworkHelpers";

	/**
	 * Defaults to false and is changed only through setUseMobile; every caller in the process
	 * shares it.
	 */
	private static boolean sUseMobile = false;
	private static Uri uri = Uri
			.parse("content://telephony/carriers/preferapn");

	private NetworkHelpers() {
	}

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			LG.w(TAG, "Couldn't get connectivity manager");
		} else {
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

			if (networkInfo != null) {
				for (int i = 0; i < networkInfo.length; i++) {
					// True as soon as any network of any type is connected; a missing manager or
					// null list gives false.
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public static APN queryPreferedApn(Context context) {
		String proxy = null;
		String port = null;
		String apn = null;
		ContentResolver resolver = null;
		Cursor cursor = null;
		resolver = context.getContentResolver();
		cursor = resolver.query(uri, null, null, null, null);
		APN pg1 = new APN();
		// With several rows, later rows overwrite earlier ones, so the values come from the last
		// row; with no rows or a null cursor the APN is returned without any setter having been
		// called.
		while (cursor != null && cursor.moveToNext()) {
			proxy = cursor.getString(cursor.getColumnIndex("proxy"));
			port = cursor.getString(cursor.getColumnIndex("port"));
			apn = cursor.getString(cursor.getColumnIndex("apn"));
			pg1.setProxy(proxy);
			pg1.setPort(port);
			pg1.setApn(apn);
		}
		if (cursor != null) {
			cursor.close();
		}
		return pg1;

	}

	public static int queryPreferedNetworkType(Context context) {
		int networkType = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi is checked first so it wins when several networks are up; otherwise the type
			// of the first connected entry is returned, or -1 when none is connected.
			if (networkInfo != null
					&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				return ConnectivityManager.TYPE_WIFI;
			}
			NetworkInfo[] networkInfos = connectivityManager
					.getAllNetworkInfo();
			for (int i = 0; i < networkInfos.length; i++) {
				if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
					networkType = networkInfos[i].getType();
					break;
				}
			}
		}

		return networkType;
	}

	public static String convert2ApnUrl(Context context, String oldUrl) {
		Uri uri = Uri.parse(oldUrl);
		String oldHost = uri.getHost();
		APN apn = queryPreferedApn(context);
		String proxyHost = apn.getProxy();
		// Without a proxy the URL is returned unchanged.
		if (proxyHost == null) {
			return oldUrl;
		}

		return oldUrl.replaceAll(oldHost, proxyHost);
	}

	/**
	 * @param use
	 *            是否可以使用手机网络播放视频
	 */
	public static void setUseMobile(boolean use) {
		sUseMobile = use;
	}

	/**
	 * @return 是否可以使用手机网络播放视频
	 */
	public static boolean useMobile() {
		return sUseMobile;
	}
}
