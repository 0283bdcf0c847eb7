package com.ta.utdid2.device;

/*
 * Stand-in for Alibaba's device id SDK (com.ta.utdid2), which no registry serves: a random
 * 24-character id made once and kept in the app's preferences.
 */

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTDevice {

	private static final String PREFS = "utdid";
	private static final String KEY = "utdid";

	public static synchronized String getUtdid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String utdid = prefs.getString(KEY, null);
		if (utdid == null) {
			byte[] bytes = new byte[18];
			new SecureRandom().nextBytes(bytes);
			utdid = Base64.encodeToString(bytes, Base64.NO_WRAP);
			prefs.edit().putString(KEY, utdid).commit();
		}
		return utdid;
	}
}
