package com.ixraren.epg.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixraren.epg.passport.UserInfo;

/**
 * The logged-in PPTV user, kept in the "user_info" shared preferences; listeners of those
 * preferences hear of logins and logouts.
 */
public class UserInfoFactory {
	private static final String PREF_NAME = "user_info";
	private final SharedPreferences mPrefs;

	public UserInfoFactory(Context context) {
		mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public SharedPreferences getSharedPreferences() {
		return mPrefs;
	}

	/**
	 * The stored user, or null when nobody is logged in (no user name stored).
	 */
	public UserInfo getLoginedUserInfo() {
		String username = mPrefs.getString("username", null);
		if (username == null || username.length() == 0) {
			return null;
		}
		UserInfo u = new UserInfo();
		u.username = username;
		u.userLevel = mPrefs.getString("userLevel", "0");
		u.nickname = mPrefs.getString("nickname", null);
		u.userPic = mPrefs.getString("userPic", null);
		u.userTotalPoint = mPrefs.getString("userTotalPoint", null);
		u.token = mPrefs.getString("token", null);
		u.userid = mPrefs.getString("userid", null);
		u.vipType = mPrefs.getInt("vipType", 0);
		u.isYearVip = mPrefs.getBoolean("isYearVip", false);
		u.vipValidDate = mPrefs.getString("vipValidDate", null);
		u.isVipValid = mPrefs.getBoolean("isVipValid", false);
		u.vipgrade = mPrefs.getInt("vipgrade", 0);
		return u;
	}
}
