/*
 * Collects per-user usage counters from a local preference store, uploads them to a server and
 * downloads settings back, on a background thread started by doWayStart. WayThread first posts the
 * stored counters, clearing the store when the post call returns. It then requests the settings,
 * caches them under GET_PREFIX keys and registers a listener that refetches when the login state
 * changes. doWayEnd saves the time elapsed since that request as an offset, flushes the follow
 * counter and removes the listener. Both directions 3DES-encode their payload with a random key
 * index sent alongside, plus an MD5 check value.
 */
package com.ixraren.epg.way;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixraren.epg.passport.UserInfo;
import com.ixraren.epg.sp.UserInfoFactory;
import com.ixraren.epg.utils.AtvUtils;
import com.ixraren.epg.utils.Hex;
import com.ixraren.epg.utils.HttpUtils;
import com.ixraren.epg.utils.LogUtils;
import com.ixraren.epg.utils.MD5Utils;
import com.ixraren.epg.utils.Notification;
import com.ixraren.epg.utils.NotificationCenter;
import com.ixraren.epg.utils.ThreeDESUtil;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.way.model.NamePostObj;
import com.ixraren.epg.way.model.UuidPostObj;
import com.ixraren.epg.way.model.WayGetObj;
import com.ixraren.epg.way.model.WayPostObj;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class WayHepler {
	private static final String CHARSET = "UTF-8";

	public static final String TIME = "time";
	public static final String DATA = "data";
	public static final String USTR = "ustr";
	public static final String DSTR = "dstr";
	public static final String MD5 = "md5";
	public static final String INDEX = "index";

	private static final String SERVER_URL = UriUtils.WayServerUrl;

	private static final String URL_GET = SERVER_URL + "get/atv";
	private static final String URL_POST = SERVER_URL + "post/atv";

	private static final String MD5_KEY = "YOUR_MD5_KEY";

	private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	/**
	 * Set when the class loads and again after each settings request, so the offset saved by
	 * doWayEnd counts from class load if no request has finished.
	 */
	private static long getReqTime = System.currentTimeMillis();

	public static void doWayStart(Context context) {
		LogUtils.i("", "jordan-->doWayGet");
		new WayThread(context).start();
	}

	/**
	 * None of these steps waits for the thread started by doWayStart, so they run whether or not
	 * it has finished.
	 */
	public static void doWayEnd(Context context) {
		recordTimeOffset(context);
		recordFollowSeries(context);
		unObserveUserAccountInfo(context);
	}

	/**
	 * Counts calls to followSeriesOnce since the last doWayEnd; recordFollowSeries adds it to the
	 * stored count and then resets it.
	 */
	private static int followSeriesTime = 0;

	public static void followSeriesOnce() {
		followSeriesTime++;
	}

	private static void unObserveUserAccountInfo(Context context) {
		if (preferenceListener != null) {
			new UserInfoFactory(context).getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
		}
		preferenceListener = null;
	}

	/**
	 * The offset is wall time since the last settings request, and doPost adds it to the cached
	 * server time: a request at 1000 ms and doWayEnd at 61000 ms store 60000.
	 */
	private static void recordTimeOffset(Context context) {
		if (getReqTime > 0) {
			long timeOff = System.currentTimeMillis() - getReqTime;
			Editor editor = WayPreference.getEditor(context);
			editor.putLong(WayPreference.TIME_OFFSET, timeOff);
			editor.commit();
		}
	}

	/**
	 * The count goes under the current user's key, such as bobseeknum for user bob, and
	 * getCurUserName adds that user to the stored list so the next doPost uploads it; a stored 4
	 * plus 3 follows gives 7.
	 */
	private static void recordFollowSeries(Context context) {
		if (followSeriesTime > 0) {
			Editor editor = WayPreference.getEditor(context);
			String prefix = WayPreference.getCurUserName(context);
			String key = prefix + "seeknum";
			int old = WayPreference.getPreference(context).getInt(key, 0);
			int cur = old + followSeriesTime;
			editor.putInt(key, cur);
			editor.commit();
		}
		followSeriesTime = 0;
	}

	private static class WayThread extends Thread {

		private Context context;

		public WayThread(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			super.run();
			// Any exception stops the rest of the sequence: a failed post skips the request, and a
			// failed request or parse skips caching and listener registration.
			try {
				// The post must run first because it reads the server time cached by the previous
				// run's cacheWayData, which the request below overwrites.
				boolean isPostSuccess = doPost();
				if (isPostSuccess) {
					// Clearing wipes the whole store, including the user list, cached settings and
					// time offset, so all counters start again from zero.
					WayPreference.clear(context);
				}
				LogUtils.i("", "jordan isPostSuccess-->" + isPostSuccess);
				WayGetObj getObj = doGet();
				getReqTime = System.currentTimeMillis();
				if (getObj != null) {
					String ppi = getObj.getPpi();
					if (ppi != null && ppi.length() > 0) {
						// Only the first character of the decoded ppi is kept, lower-cased: a ppi
						// of "ABC" sets the level to "a".
						UriUtils.UserLevel = ppi.toLowerCase().substring(0, 1);
					}
				}
				cacheWayData(getObj);
				observeUserAccountInfo();
			} catch (Exception e) {
				LogUtils.e("", "jordan WayHepler Exception");
				e.printStackTrace();
			}
		}

		private WayGetObj doGet() throws Exception {
			WayGetObj getObj = null;
			/**
			 * 一.获取参数信息 二.加密 1.index 利用随机生成 2.ustr/dstr 用户名/uuid 3.md5
			 * md5（"$ustr$dstr" + $key） $key为服务器与之商定的key串
			 */
			Bundle params = new Bundle();
			Random random = new Random();
			// The index is 1 to 10; the same value encodes the query, decodes the response and is
			// sent as the index parameter.
			int keyIndex = random.nextInt(10) + 1;

			UserInfoFactory userInfoFac = new UserInfoFactory(context);
			UserInfo userInfo = userInfoFac.getLoginedUserInfo();
			String name = "";
			if (userInfo != null) {
				name = userInfo.username;
			}

			String uuid = AtvUtils.generateUUID();
			LogUtils.i("", "jordan name-->" + name + " uuid-->" + uuid);
			String ustr = "", dstr = "";
			// A missing username or UUID leaves its parameter out and adds an empty string to the
			// MD5 input, so with no login the hash covers only dstr plus the key.
			if (!TextUtils.isEmpty(name)) {
				name = URLEncoder.encode(name, CHARSET);
				ustr = ThreeDESUtil.Encode(name, keyIndex);
				params.putString(USTR, ustr);
			}

			if (!TextUtils.isEmpty(uuid)) {
				uuid = URLEncoder.encode(uuid, CHARSET);
				dstr = ThreeDESUtil.Encode(uuid, keyIndex);
				params.putString(DSTR, dstr);
			}

			// md5（"$ustr$dstr" +$key）
			params.putString(MD5, MD5Utils.MD5_32(ustr + dstr + MD5_KEY));
			params.putString(INDEX, keyIndex + "");

			// An empty response or an empty decoded body leaves getObj null, and the callers then
			// skip caching and level updates.
			String respone = HttpUtils.httpGets(URL_GET, params);
			if (!TextUtils.isEmpty(respone)) {
				respone = ThreeDESUtil.Decode(respone, keyIndex);
				LogUtils.i("", "jordan respone-->" + respone);
				if (!TextUtils.isEmpty(respone)) {
					// parse respone to WayGetObj
					JSONObject jsonObject = new JSONObject(respone);
					getObj = new WayGetObj();
					// iscool, time, daytype, nightbeg, nightend, dctime and ppi are required,
					// because the JSONObject getters throw when a key is absent; localcode and
					// usertype fall back to an empty string and 1.
					getObj.setIscool(jsonObject.getInt("iscool"));
					if(jsonObject.has("localcode")){
						getObj.setLocalcode(jsonObject.getString("localcode"));
					}else{
						getObj.setLocalcode("");
					}
					getObj.setTime(jsonObject.getLong("time"));
					getObj.setDaytype(jsonObject.getInt("daytype"));
					getObj.setNightbeg(jsonObject.getInt("nightbeg"));
					getObj.setNightend(jsonObject.getInt("nightend"));
					getObj.setDctime(jsonObject.getLong("dctime"));
					if(jsonObject.has("usertype")){
						getObj.setUsertype(jsonObject.getInt("usertype"));
					}else{
						getObj.setUsertype(1);
					}
					getObj.setPpi(Hex.hexToString(jsonObject.getString("ppi")));
					LogUtils.i("", "jordan getObj-->" + getObj.toString());
				}
			}
			return getObj;
		}

		/**
		 * 一.获取参数信息 二.加密 1.time 缓存的服务器时间加上时间偏移 2.data 将所有用户数据转换成JSON数组字符串
		 * 3.md5 md5（"$data$time" + $key） $key为服务器与之商定的key串
		 */
		private boolean doPost() throws Exception {
			boolean isPostSuccess = false;
			List<WayPostObj> userDatas = getAllUserData(context);
			LogUtils.i("", "jordan doPost userDatas-->" + userDatas);
			// With no stored users nothing is sent and false is returned, so the store is not
			// cleared.
			if (userDatas != null && userDatas.size() > 0) {
				Bundle params = new Bundle();
				Random random = new Random();
				int keyIndex = random.nextInt(10) + 1;
				int dataSize = userDatas.size();

				// 添加post参数 data
				String allDatas = "[";
				WayPostObj postObj;
				// Joins the objects into a JSON array by hand, so two objects a and b give [a,b];
				// the list is never empty here, so the closing bracket is always added.
				for (int i = 0; i < dataSize; i++) {
					postObj = userDatas.get(i);
					if (i == dataSize - 1) {
						allDatas = allDatas + postObj.toJSON() + "]";
					} else {
						allDatas = allDatas + postObj.toJSON() + ",";
					}
				}

				LogUtils.i("", "jordan doPost data-->" + allDatas);
				allDatas = ThreeDESUtil.Encode(allDatas, keyIndex);
				params.putString(DATA, allDatas);

				// 添加post参数 time
				SharedPreferences pre = WayPreference.getPreference(context);
				// This key is GET_PREFIX plus time, the server time written by cacheWayData; it
				// and the offset read 0 when absent.
				long getTime = pre.getLong("Key_get_prefixtime", 0);
				LogUtils.i("", "jordan doPost gettime:" + getTime);
				long timeOffset = pre.getLong(WayPreference.TIME_OFFSET, 0);
				LogUtils.i("", "jordan doPost timeOffset:" + timeOffset);
				long time = getTime + timeOffset;

				params.putString(TIME, time + "");

				// 添加post参数 md5
				// md5（"$data$time" + $key）
				params.putString(MD5, MD5Utils.MD5_32(allDatas + time + MD5_KEY));
				params.putString(INDEX, keyIndex + "");
				// Success means only that httpPost returned without throwing; its result is not
				// checked.
				HttpUtils.httpPost(URL_POST, params);
				isPostSuccess = true;
			}
			return isPostSuccess;
		}

		private void cacheWayData(WayGetObj getObj) {
			if (getObj != null) {
				// Each name gets GET_PREFIX in front, giving keys such as Key_get_prefixtime;
				// iscool, localcode, dctime and usertype are not stored.
				String[] keys = { "time", "daytype", "nightbeg", "nightend", "ppi" };

				String prefix = WayPreference.GET_PREFIX;
				int lenth = keys.length;
				for (int i = 0; i < lenth; i++) {
					keys[i] = prefix + keys[i];
				}
				Editor editor = WayPreference.getEditor(context);
				editor.putLong(keys[0], getObj.getTime());
				LogUtils.i("", "jordan cacheWayData time:" + getObj.getTime());
				editor.putInt(keys[1], getObj.getDaytype());
				editor.putInt(keys[2], getObj.getNightbeg());
				editor.putInt(keys[3], getObj.getNightend());
				editor.putString(keys[4], getObj.getPpi());
				editor.commit();
			}
		}

		private List<WayPostObj> getAllUserData(Context context) {
			// Each counter is stored as the user name followed by one of these suffixes, and the
			// setters below read them by index, so the order here must match.
			String[] keys = { "stime", "feedbacknum", "dtime", "mvv", "mtime", "nightvv", "ctime", "matime", "svv", "dvv", "catime", "datime", "cvv", "satime",
					"holidayvv", "sharenum", "maxlivetime", "livebacknum", "seeknum", "downloadnum", "viewdownloadnum" };

			List<WayPostObj> userDatas = new ArrayList<WayPostObj>();
			WayPostObj postObj;
			String uuid = AtvUtils.generateUUID();

			Set<String> users = WayPreference.getUserList(context);
			SharedPreferences pre = WayPreference.getPreference(context);
			if (users != null && users.size() > 0) {
				for (String user : users) {
					// An entry equal to this device's UUID is sent as a device code; any other
					// entry is sent as a username.
					if (uuid.equals(user)) {
						postObj = new UuidPostObj();
						((UuidPostObj) postObj).setDevicecode(user);
					} else {
						postObj = new NamePostObj();
						((NamePostObj) postObj).setUsername(user);
					}

					userDatas.add(postObj);

					postObj.setStime(pre.getInt(user + keys[0], 0));
					postObj.setFeedbacknum(pre.getInt(user + keys[1], 0));
					postObj.setDtime(pre.getInt(user + keys[2], 0));
					postObj.setMvv(pre.getInt(user + keys[3], 0));
					postObj.setMtime(pre.getInt(user + keys[4], 0));
					postObj.setNightvv(pre.getInt(user + keys[5], 0));
					postObj.setCtime(pre.getInt(user + keys[6], 0));
					postObj.setMatime(pre.getInt(user + keys[7], 0));
					postObj.setSvv(pre.getInt(user + keys[8], 0));
					postObj.setDvv(pre.getInt(user + keys[9], 0));
					postObj.setCatime(pre.getInt(user + keys[10], 0));
					postObj.setDatime(pre.getInt(user + keys[11], 0));
					postObj.setCvv(pre.getInt(user + keys[12], 0));
					postObj.setSatime(pre.getInt(user + keys[13], 0));
					postObj.setHolidayvv(pre.getInt(user + keys[14], 0));
					postObj.setSharenum(pre.getInt(user + keys[15], 0));
					postObj.setMaxlivetime(pre.getInt(user + keys[16], 0));
					postObj.setLivebacknum(pre.getInt(user + keys[17], 0));
					postObj.setSeeknum(pre.getInt(user + keys[18], 0));
					postObj.setDownloadnum(pre.getInt(user + keys[19], 0));
					postObj.setViewdownloadnum(pre.getInt(user + keys[20], 0));
				}
			}
			return userDatas;
		}

		private void observeUserAccountInfo() {
			// The static field keeps one listener reachable across runs, which matters because
			// SharedPreferences holds its listeners only weakly.
			if (preferenceListener == null) {
				preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
					public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
						// Only a change to isLogouted triggers a refetch, done on a new thread
						// because this callback runs on the main thread.
						if ("isLogouted".equals(key)) {
							Thread thread = new Thread() {

								@Override
								public void run() {
									try {
										WayGetObj getObj = doGet();
										if (getObj != null) {
											String ppi = getObj.getPpi();
											if (ppi != null && ppi.length() > 0) {
												String newUserLevel = ppi.toLowerCase().substring(0, 1);
												// This path does not cache the new settings; it only
												// updates the level and posts HOME when the first
												// character changed.
												if (newUserLevel != null && !newUserLevel.equals(UriUtils.UserLevel)) {
													UriUtils.UserLevel = newUserLevel;
													NotificationCenter.getInstance().postNotification(new Notification("HOME"));
												}
											}
										}
									} catch (Exception e) {
										LogUtils.i("", "jordan onSharedPreferenceChanged exception");
										e.printStackTrace();
									}
								}

							};
							thread.start();
						}
					}
				};
			}
			// The listener goes on the user-info preferences rather than on this class's own
			// store.
			new UserInfoFactory(context).getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
		}

	}

}
