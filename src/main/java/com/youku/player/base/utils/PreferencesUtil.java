package com.youku.player.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 小型数据存取工具，可用于项目中代码中少量数据的存取
 */
public class PreferencesUtil {
    public static final String SP_NAME = "youku_player2.2.0.150";
    /**
     * Shared by every caller and created once; after that, custom_key changes no longer affect
     * which file is used.
     */
    public static SharedPreferences sp = null;

    public static String custom_key = "";

	/**
	 * 设置自定义key，拼接在存储文件名之后，用于给每个播放器的缓存区分开来
	 * @param custom_key
	 */
	public static void setCustom(String custom_key) {
		// Takes effect only if called before the first load or save, because the file name is
		// fixed on first creation.
		PreferencesUtil.custom_key = custom_key;
	}

	/**
	 * 同步创建 SharedPreferences
	 *
	 * @param context
	 */
	private synchronized static void ensureSharedPreferences(final Context context) {
		// A null context leaves sp unset; if no earlier call created it, the following sp access
		// throws.
		if (null != context && null == sp) {
			sp = context.getSharedPreferences(SP_NAME + custom_key, Context.MODE_PRIVATE);
		}
	}

	/**
	 * 读（布尔值）
	 *
	 * @param context
	 * @param key
	 * @param defValue
	 * @return boolean
	 */
	public static boolean load(final Context context, final String key, final boolean defValue) {

		ensureSharedPreferences(context);

		return sp.getBoolean(key, defValue);
	}

	/**
	 * 读（整型值）
	 *
	 * @param context
	 * @param key
	 * @param defValue
	 * @return int
	 */
	public static int load(final Context context, final String key, final int defValue) {

		ensureSharedPreferences(context);

		return sp.getInt(key, defValue);
	}

	/**
	 * 读（长整型值）
	 *
	 * @param context
	 * @param key
	 * @param defValue
	 * @return long
	 */
	public static long load(final Context context, final String key, final long defValue) {

		ensureSharedPreferences(context);

		return sp.getLong(key, defValue);
	}

	/**
	 * 读（字符串）
	 *
	 * @param context
	 * @param key
	 * @param defValue
	 * @return String
	 */
	public static String load(final Context context, final String key, final String defValue) {

		ensureSharedPreferences(context);

		return sp.getString(key, defValue);
	}

	/**
	 * 写（布尔值）
	 *
	 * @param context
	 * @param key
	 * @param value
	 * @return boolean - true 操作成功 / false 操作失败
	 */
	public static boolean save(final Context context, final String key, final boolean value) {

		ensureSharedPreferences(context);

		final SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(key, value);

		// commit() writes synchronously and returns false if the write fails.
		return editor.commit();
	}

	/**
	 * 写（整型值）
	 *
	 * @param context
	 * @param key
	 * @param value
	 * @return boolean - true 操作成功 / false 操作失败
	 */
	public static boolean save(final Context context, final String key, final int value) {

		ensureSharedPreferences(context);

		final SharedPreferences.Editor editor = sp.edit();

		editor.putInt(key, value);

		return editor.commit();
	}

	/**
	 * 写（长整型值）
	 *
	 * @param context
	 * @param key
	 * @param value
	 * @return boolean - true 操作成功 / false 操作失败
	 */
	public static boolean save(final Context context, final String key, final long value) {

		ensureSharedPreferences(context);

		final SharedPreferences.Editor editor = sp.edit();

		editor.putLong(key, value);

		return editor.commit();
	}

	/**
	 * 写（字符串）
	 *
	 * @param context
	 * @param key
	 * @param value
	 * @return boolean - true 操作成功 / false 操作失败
	 */
	public static boolean save(final Context context, final String key, final String value) {

		ensureSharedPreferences(context);

		final SharedPreferences.Editor editor = sp.edit();

		editor.putString(key, value);

		return editor.commit();
	}

	/**
	 * 清空全部数据
	 *
	 * @param context
	 * @return boolean - true 操作成功 / false 操作失败
	 */
	public static boolean clear(final Context context) {

		ensureSharedPreferences(context);

		final SharedPreferences.Editor editor = sp.edit();

		editor.clear();

		return editor.commit();
	}

	public static class HardwarePreferences {
		public static final String CURRENT_HARDWARE_SETTING = "current_hardware_setting";
		public static final String CURRENT_HARDWARE_GUIDE = "current_hardware_guide";
		public static final String LAST_HARDWARESETTING_TIME = "hardware_setting_time";

		public static long getHardwareSettingTime(Context context) {
			// -1 means no time has ever been saved.
			return load(context, LAST_HARDWARESETTING_TIME, -1L);
		}

		public static int getHardwareSetting(Context context) {
			// -2 is the default when no value has been stored.
			return load(context, CURRENT_HARDWARE_SETTING, -2);
		}

		public static void setHardwareSettingValue(Context context, int value, boolean needSaveTime) {
			save(context, CURRENT_HARDWARE_SETTING, value);
			if (needSaveTime) {
				save(context, LAST_HARDWARESETTING_TIME, System.currentTimeMillis());
			}
		}
	}

}
