/*
 * Wraps one private preference file holding per-user usage counters keyed by user name plus
 * counter name, the set of users those counters belong to, cached server settings under GET_PREFIX
 * keys, and a time offset; getCurUserName keeps the user set in step with the counters being
 * written.
 */
package com.ixraren.epg.way;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixraren.epg.passport.UserInfo;
import com.ixraren.epg.sp.UserInfoFactory;
import com.ixraren.epg.utils.AtvUtils;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class WayPreference {
	private static final String WAY_PRE_NAME = "way_preference";
	private static final String WAY_USERS = "way_users";
	public static final String GET_PREFIX = "Key_get_prefix";

	public static final String TIME_OFFSET = "time_offset";

	public static final String USER_NAME = "username";
	
	public static final String DEFAULT_LOCAL_CODE = "2";
	
	public static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences(WAY_PRE_NAME, Context.MODE_PRIVATE);
	}

	public static Editor getEditor(Context context) {
		return getPreference(context).edit();
	}

	/**
	 * Returns the logged-in username, or the device UUID when nobody is logged in, and adds it to
	 * the user set so its counters are uploaded later.
	 */
	public static String getCurUserName(Context context) {
		UserInfoFactory userInfoFac = new UserInfoFactory(context);
		UserInfo userInfo = userInfoFac.getLoginedUserInfo();
		String UserDataPrefix;
		if (userInfo != null) {
			UserDataPrefix = userInfo.username;
		} else {
			UserDataPrefix = AtvUtils.generateUUID();
		}
		addUser(context, UserDataPrefix);
		return UserDataPrefix;
	}

	/**
	 * Null when no user was ever added or after clear.
	 */
	public static Set<String> getUserList(Context context) {
		return getPreference(context).getStringSet(WAY_USERS, null);
	}

	/**
	 * Adds each delta to the stored value rather than replacing it: a stored 5 and a delta of 3
	 * give 8. An empty map commits nothing.
	 */
	public static void putMap(Context context, Map<String, Integer> maps) {
		SharedPreferences pre = getPreference(context);
		Editor editor = pre.edit();

		Set<String> keys = maps.keySet();

		int old;
		if (keys != null && keys.size() > 0) {
			for (String key : keys) {
				old = pre.getInt(key, 0);
				int cur = old + maps.get(key);
				editor.putInt(key, cur);
			}

			editor.commit();
		}
	}
	
	/**
	 * Removes every key, the user list and time offset included.
	 */
	public static void clear(Context context){
		getEditor(context).clear().commit();
	}

	private static void addUser(Context context, String user) {

		SharedPreferences pre = getPreference(context);
		Set<String> users = pre.getStringSet(WAY_USERS, null);
		boolean isExist = false;

		// A linear scan for the name; a null or empty set is replaced by a new empty one.
		if (users != null && users.size() > 0) {
			for (String item : users) {
				if (item.equals(user)) {
					isExist = true;
					break;
				}
			}
		} else {
			users = new TreeSet<String>();
		}

		if (!isExist) {
			// the set returned by getStringSet must not be modified, so store a copy
			users = new TreeSet<String>(users);
			users.add(user);
			Editor editor = pre.edit();
			editor.putStringSet(WAY_USERS, users);
			editor.commit();
		}
	}
	
	/**
	 * Returns -1 when nothing is stored under Key_get_prefixusertype; the string getters below
	 * return an empty string in the same case.
	 */
	public static int getUserType(Context context){
		SharedPreferences pre = getPreference(context);
		return pre.getInt(GET_PREFIX + "usertype", -1);
	}
	
	public static String getUserName(Context context){
		SharedPreferences pre = getPreference(context);
		return pre.getString(GET_PREFIX + "username", "");
	}
	
	public static String getLocalCode(Context context){
		SharedPreferences pre = getPreference(context);
		return pre.getString(GET_PREFIX + "localcode", "");
	}
	
	public static String getPpi(Context context){
		SharedPreferences pre = getPreference(context);
		return pre.getString(GET_PREFIX + "ppi", "");
	}

}
