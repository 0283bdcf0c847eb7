package com.ixraren.epg.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's play settings (e.g. "bitrate"), kept in the "play_setting" shared preferences.
 */
public class PlaySettingFactory {
	private final SharedPreferences mPrefs;

	public PlaySettingFactory(Context context) {
		mPrefs = context.getSharedPreferences("play_setting", Context.MODE_PRIVATE);
	}

	public int getInt(String key, int dflt) {
		return mPrefs.getInt(key, dflt);
	}
}
