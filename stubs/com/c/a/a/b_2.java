package com.c.a.a;

/*
 * Stand-in for the YunOS cloud UUID SDK (com.c.a.a, names as the SDK ships them), which no registry
 * serves. There is no cloud here: the UUID is a random one generated on this device and kept in the
 * app's preferences, so it is found again as a LOCAL one.
 */

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

public class b_2 {

	/** Where an existing UUID was found. */
	public enum Source {
		NONE, LOCAL, NEIGHBOR, SYSTEM
	}

	private static final String PREFS = "yunos_cloud_uuid";
	private static final String KEY = "uuid";

	private static SharedPreferences sPrefs;

	public static synchronized void a(Context context) {
		sPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized Source a() {
		return b().length() == 0 ? Source.NONE : Source.LOCAL;
	}

	public static void a(final a_2 callback, final String productName, final String pid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				String uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
				int status;
				synchronized (b_2.class) {
					status = sPrefs != null && sPrefs.edit().putString(KEY, uuid).commit() ? 0 : 1;
				}
				if (callback != null) {
					callback.onCompleted(status, (System.currentTimeMillis() - start) / 1000f);
				}
			}
		}, "uuid-generate").start();
	}

	public static synchronized String b() {
		return sPrefs != null ? sPrefs.getString(KEY, "") : "";
	}
}
