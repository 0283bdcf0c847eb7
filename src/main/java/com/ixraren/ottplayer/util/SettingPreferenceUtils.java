/*
 * Stores and reads player settings (picture quality code, play order, head/tail skipping, last
 * channel id) in a shared SharedPreferences, and converts quality codes between bit masks, integer
 * lists and display labels. Every preference method needs the static preferences field set first;
 * while it is null, getters log an error and return a fallback, and savers write nothing.
 * getDefaultFt links both sides by checking the stored quality against the codes a stream offers.
 */
package com.ixraren.ottplayer.util;

import android.content.SharedPreferences;

import com.ixraren.ottplayer.app.AppConfig;
import com.ixraren.player.core.PlayPackage;

import java.util.ArrayList;
import java.util.List;

public class SettingPreferenceUtils {

	private static final String TAG = SettingPreferenceUtils.class
			.getSimpleName();
	/**
	 * Assigned from outside; each read and write below checks it for null instead of failing.
	 */
	public static SharedPreferences preferences = null;

	/**
	 * Keeps the stored quality if ftList holds it or is null or empty; otherwise takes the first
	 * of 21, 13, 4, 3, 2, 1 present, e.g. stored 2 with list [1, 13] gives 13.
	 */
	public static Integer getDefaultFt(List<Integer> ftList) {
		Integer ft = getftReference();
		if (ftList != null && ftList.size() > 0) {
			if (!ftList.contains(ft)) {
				// 当前清晰度不可用时按优先级选择可用清晰度
				if (ftList.contains(21)) {
					ft = 21;
				} else if (ftList.contains(13)) {
					ft = 13;
				} else if (ftList.contains(4)) {
					ft = 4;
				} else if (ftList.contains(3)) {
					ft = 3;
				} else if (ftList.contains(2)) {
					ft = 2;
				} else if (ftList.contains(1)) {
					ft = 1;
				} else {
					ft = ftList.get(ftList.size() - 1);// 都不可用则选择列表最后一项
				}
			}
		}
		return ft;
	}

	/**
	 * Codes not listed give the empty string; 0, 5 and 6 share one label.
	 */
	public static String getFormatResolutionString(int type) {

		String str = "";

		switch (type) {
		case -1:
        	str = "未知码率";
            break;
		case 0:
			str = "流畅";
			break;
		case 1:
			str = "高清";
			break;
		case 2:
			str = "超清";
			break;
		case 3:
			str = "蓝光";
			break;
		case 4:
			str = "原画";
			break;
		case 5:
			str = "流畅";
			break;
		case 6:
			str = "流畅";
			break;
		case 14:
			str = "4k";
			break;
		case 22:
			str = "杜比高清";
			break;

		}
		return str;
	}

	/**
	 * Java picks this overload over the int one whenever an Integer is passed, as in
	 * getFtStringList, so there the value is matched against Quality ordinals, not the codes
	 * above; a null argument throws on unboxing.
	 */
	public static String getFormatResolutionString(Integer type) {

		String str = "";
		if (type == PlayPackage.Quality.BD.ordinal()) {
			str = "蓝光";
		}
		if (type == PlayPackage.Quality.SMOOTH.ordinal()) {
			str = "流畅";
		}
		if (type == PlayPackage.Quality.SD.ordinal()) {
			str = "高清";
		}
		if (type == PlayPackage.Quality.HD.ordinal()) {
			str = "超清";
		}
		if (type == PlayPackage.Quality.ORIGINAL.ordinal()) {
			str = "原画";
		}

		return str;
	}

	/**
	 * Other values yield an empty string.
	 */
	public static String getFormatScaletypeString(int type) {
		String str = "";
		switch (type) {
		case 0:
			str = "全屏拉伸";
			break;
		case 1:
			str = "等比缩放";
		}
		return str;
	}

	/**
	 * Reads a decimal bit mask into codes in ascending order: bits 0 to 4 give 0 to 4, bit 13
	 * gives 14 and bit 21 gives 22, so "11" (1+2+8) gives [0, 1, 3]. A non-numeric string makes
	 * parseInt throw NumberFormatException.
	 */
	public static List<Integer> getFtIntegerList(String ft) {
		List<Integer> integers = new ArrayList<Integer>();

		Integer type = Integer.parseInt(ft);

		// 按位解析可用清晰度
		if ((type & 1) > 0) {
			integers.add(0);
		}
		if ((type & 2) > 0) {
			integers.add(1);
		}
		if ((type & 4) > 0) {
			integers.add(2);
		}
		if ((type & 8) > 0) {
			integers.add(3);
		}
		if ((type & 16) > 0) {
			integers.add(4);
		}
		if ((type & 8192) > 0) {
			integers.add(14);
		}
		if ((type & 0x200000) > 0) {
			integers.add(22);
		}

		return integers;
	}

	public static List<String> getFtStringList(List<Integer> ftList) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < ftList.size(); i++) {
			items.add(getFormatResolutionString(ftList.get(i)));
		}
		return items;
	}

	/**
	 * Returns 1 when nothing is stored and -1 when preferences is unset.
	 */
	public static int getOrderReference() {
		int result = -1;
		if (preferences == null) {
			LogUtils.e("PLAYER--",
					"Exception happend,This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
		} else {
			result = preferences.getInt("order_reference", 1);
		}
		return result;
	}

	public static List<String> getScaleList(List<Integer> scaleList) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < scaleList.size(); i++) {
			items.add(getFormatScaletypeString(scaleList.get(i)));
		}
		return items;
	}

	/**
	 * Returns true when nothing is stored and false when preferences is unset.
	 */
	public static boolean getSkipReference() {
		boolean result = false;
		if (preferences == null) {
			LogUtils.e("PLAYER--",
					"Exception happend,This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
		} else {
			result = preferences.getBoolean("head_tail_reference", true);
		}
		return result;
	}

	/**
	 * Unlike the other getters, falls back to AppConfig.config.defaultFt both when preferences is
	 * unset and when no value is stored.
	 */
	public static int getftReference() {
		int result = -1;
		if (preferences == null) {
			LogUtils.e("PLAYER--",
					"Exception happend,This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
			result = AppConfig.config.defaultFt;
		} else {
			result = preferences.getInt("picture_reference",
					AppConfig.config.defaultFt);
			LogUtils.v("PLAYER--", "playSetting" + result);
		}

		return result; 
	}
	
	/**
	 * Null means either no channel saved yet or preferences unset.
	 */
	public static String getChannelReference() {
		String channelId = null;
		if (preferences == null) {
			LogUtils.e("PLAYER--",
					"Exception happend,This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
		} else {
			channelId = preferences.getString("channel_id", null);
		}
		return channelId;
	}

	/**
	 * commit writes synchronously on the calling thread; calling this while preferences is unset
	 * drops the value.
	 */
	public static void saveOrderReference(int order) {
		if (preferences == null) {
			LogUtils.e("PLAYER--",
					"Exception happend,This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("order_reference", order);
			editor.commit();
		}

	}

	public static void saveSkipReference(boolean reference) {
		if (preferences == null) {
			LogUtils.e("PLAYER--",
					"Exception happend,This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("head_tail_reference", reference);
			editor.commit();
		}
	}

	public static void saveFtReference(int ft) {

		if (preferences == null) {
			LogUtils.e("PLAYER--",
					"Exception happend,This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("picture_reference", ft);
			editor.commit();
		}

	}
	
	public static void saveChannelId( String channelId) {
		if (preferences == null) {
			LogUtils.e("PLAYER--",
					"Exception happend,This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			LogUtils.d(TAG, "[saveChannelId]" + channelId);
			editor.putString("channel_id", channelId);
			editor.commit();
		}
	}

	/**
	 * Each Quality becomes its ordinal before SortUtils sorts the list.
	 */
	public static List<Integer> qulityToIntegerList(List<PlayPackage.Quality> list) {
		List<Integer> qulities = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			qulities.add(list.get(i).ordinal());
		}
		qulities = SortUtils.sort(qulities);
		return qulities;
	}

	/**
	 * Edits the given list in place so codes 0, 5 and 6, which share a label, don't repeat: 0
	 * removes 5 and 6, otherwise 5 removes 6, e.g. [5, 6, 2] becomes [5, 2]. remove gets an index
	 * from indexOf, so only the first copy goes.
	 */
	public static List<Integer> rejectFtList(List<Integer> ftList) {
		if (ftList != null) {
			if (ftList.contains(0)) {
				if (ftList.contains(5)) {
					ftList.remove(ftList.indexOf(5));
				}
				if (ftList.contains(6)) {
					ftList.remove(ftList.indexOf(6));
				}
			}
			if (ftList.contains(5)) {
				if (ftList.contains(0)) {
					ftList.remove(ftList.indexOf(0));
				}
				if (ftList.contains(6)) {
					ftList.remove(ftList.indexOf(6));
				}
			}
		}

		return ftList;
	}
}
