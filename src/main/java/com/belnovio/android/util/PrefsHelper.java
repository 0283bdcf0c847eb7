/*
 * Small wrappers over private SharedPreferences files named by the caller, storing string values
 * only; a null context makes each call do nothing.
 */
package com.belnovio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
	
	public static void savePreference(Context context, String name, String key, String value)
	{
		if (context == null)
			return;
        SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, value);
		// commit writes synchronously, so the value is on disk when this returns.
		edit.commit();
	}
	
	public static String loadPreference(Context context, String name, String key)
	{
		// Returns an empty string for both a null context and an absent key.
		if (context == null)
			return "";
        SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	public static void clearPreferences(Context context, String name)
	{
		if (context == null)
			return;
        SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		edit.commit();		
	}
}
