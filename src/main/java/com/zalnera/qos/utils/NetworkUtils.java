package com.zalnera.qos.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type of the QoS reports (nt): "1" ethernet, "2" WiFi, "3" mobile, "0" other or offline.
 */
public class NetworkUtils {

	@SuppressWarnings("deprecation")
	public static String getNT(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "0";
			}
			switch (info.getType()) {
			case ConnectivityManager.TYPE_ETHERNET:
				return "1";
			case ConnectivityManager.TYPE_WIFI:
				return "2";
			case ConnectivityManager.TYPE_MOBILE:
				return "3";
			default:
				return "0";
			}
		} catch (Exception e) {
			return "0";
		}
	}
}
