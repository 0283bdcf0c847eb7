package com.shafa.update;

/*
 * Stand-in for the Shafa market update SDK (com.shafa.update, names as the SDK ships them), which
 * no registry serves. The update check goes through the Shafa market app; this stand-in looks for
 * that app among the installed packages and, as there is no market to ask, never finds a new
 * version: without the app it answers NO_SUCH_SHAFAMARKET, with it NO_UPDATE. There is nothing to
 * install or download.
 */

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class e {

	public enum a_2 {
		NEW_UPDATE, NO_UPDATE, NO_SUCH_SHAFAMARKET
	}

	private static final String TAG = "ShafaUpdate";
	private static final String MARKET_PACKAGE = "com.shafa.market";

	private static Context sContext;

	public static void a() {
		sContext = null;
	}

	public static void a(Context context) {
		sContext = context;
	}

	public static void a(f listener) {
		a_2 result = isMarketInstalled() ? a_2.NO_UPDATE : a_2.NO_SUCH_SHAFAMARKET;
		if (listener != null) {
			listener.a(result, new j());
		}
	}

	public static void a(Context context, j info) {
		Log.d(TAG, "no update to install");
	}

	public static void b(Context context, j info) {
		Log.d(TAG, "no market download here");
	}

	private static boolean isMarketInstalled() {
		if (sContext == null) {
			return false;
		}
		try {
			sContext.getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}
}
