/*
 * Receives report requests through invoke and turns them into background tasks: type 1 builds a
 * PlayInfoTask for a playback event, and type 2 builds an EnvInfoTask for a caller-supplied ip. It
 * also holds the static helpers that both tasks call to read device, OS, network and app details
 * and to normalise query values. Two static fields carry state across calls: sessionId, replaced
 * on each "init" action and reused by later playback events, and deviceKey, computed once per
 * process. Device identity is reported as an MD5 hex digest of telephony, build and Wi-Fi values.
 */
package com.belnovio.dataplugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public final class PlayInfoReporter implements DataHandler {

	/**
	 * Starts empty, so a playback event sent before any "init" action carries uuid "-" after
	 * replaceSpacesOrDash.
	 */
	private static String sessionId = "";
	/**
	 * Stays null until getDeviceKey is first called with a non-null context, then stays fixed for
	 * the process.
	 */
	private static String deviceKey = null;

	/**
	 * Returns "" for a null context or a null or empty id, and strips spaces otherwise; if the
	 * lookup throws, for example without phone permission, the initial "" is returned.
	 */
	private static String getImei(Context context) {
		if (context == null) {
			return "";
		}
		String ret = "";
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ret = manager.getDeviceId();
			if (ret != null && ret.length() > 0) {
				ret = ret.replace(" ", "");
			} else
				ret = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same pattern as getImei: "" on null context, missing address or any exception.
	 */
	private static String getMacAddress2(Context context) {
		if (context == null) {
			return "";
		}
		String ret = "";
		try {
			WifiManager wifiMng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfor = wifiMng.getConnectionInfo();
			ret = wifiInfor.getMacAddress();
			if (ret == null || ret.length() <= 0) {
				ret = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The order and set of concatenated values define the hash, so changing either changes every
	 * reported id. getImsi may itself return a digest when no IMSI is available, so the input can
	 * contain a nested hash.
	 */
	public static String getDeviceHash(Context context) {
		return md5Hex(getImei(context) + getImsi(context) + getModel() + getBrand() + getMacAddress2(context));
	}

	/**
	 * Leaves out the IMSI so that getImsi can call it when the IMSI is missing without calling
	 * itself again.
	 */
	private static String getFallbackDeviceHash(Context context) {
		return md5Hex(getImei(context) + getModel() + getBrand() + getMacAddress2(context));

	}

	/**
	 * Key is the device hash plus "_" and the current milliseconds; with a null context and no
	 * cached key it returns null.
	 */
	public static String getDeviceKey(Context context) {
		if (TextUtils.isEmpty(deviceKey)) {
			if (context != null)
				deviceKey = getDeviceHash(context) + "_" + System.currentTimeMillis();
		}

		return deviceKey;
	}

	/**
	 * An active network of TYPE_MOBILE reports "3G" and any other active type reports "wifi"; no
	 * active network gives null.
	 */
	public static String getNetworkType(Context context) {
		String ret = null;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {

			NetworkInfo info = connectivity.getActiveNetworkInfo();

			if (info != null) {

				if (ConnectivityManager.TYPE_WIFI != info.getType() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
					ret = "3G";
				} else {
					ret = "wifi";
				}

			}

		}
		return ret;
	}

	public static String getOsName() {
		return "android";
	}

	public static String getOsVersion() {

		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		String ret = Build.MODEL;
		if (ret == null || ret.length() <= 0)
			ret = "";
		return ret;
	}

	public static String getBrand() {
		String ret = Build.BRAND;
		if (ret == null || ret.length() <= 0)
			ret = "";
		return ret;
	}

	/**
	 * Pixel width and height joined by "_", such as "1080_1920".
	 */
	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "_" + dm.heightPixels;
	}

	/**
	 * Returns "" when the context is null or the package lookup throws NameNotFoundException.
	 */
	public static String getAppVersion(Context context) {
		String ret = "";
		try {
			if (context == null)
				ret = "";
			else
				ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Hashes any string to 32 lowercase hex characters. Each byte is masked with 0xFF to read it
	 * as unsigned, and single-digit results are padded: byte 0x0a gives "a", which becomes "0a".
	 * If MD5 or UTF-8 is unavailable it throws RuntimeException rather than returning.
	 */
	private static String md5Hex(String imei) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(imei.getBytes("UTF-8"));
			byte[] digest = md.digest();

			StringBuilder md5Code = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				if (Integer.toHexString(0xFF & digest[i]).length() == 1)
					md5Code.append("0").append(Integer.toHexString(0xFF & digest[i]));
				else
					md5Code.append(Integer.toHexString(0xFF & digest[i]));
			}
			return md5Code.toString();

		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		throw new RuntimeException("no device Id");
	}

	/**
	 * Returns the IMSI, or the fallback hash when it is null or empty; unlike getImei, it returns
	 * null if the lookup throws.
	 */
	private static String getImsi(Context context) {
		if (context == null)
			return "";
		String ret = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// 取出IMSI
			ret = tm.getSubscriberId();
			if (ret != null && ret.length() > 0) {
				ret.replace(" ", "");
				if (TextUtils.isEmpty(ret))
					ret = getFallbackDeviceHash(context);
			} else
				ret = getFallbackDeviceHash(context);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return ret;
	}

	@Override
	public Object invoke(Object[] params) {
		try {
			if (params != null && params.length > 1 && params[1] != null && params[1] instanceof Map) {
				Map skv = (Map) params[1];
				int type = Utility.parseInt(params[0]);

				// 1: playback report, 2: environment report
				switch (type) {
				case 1:
					final String action = (String) skv.get("action");
					final long pt = Utility.parseLong(skv.get("pt"));
					final long vid = Utility.parseLong(skv.get("vid"));
					final long cid = Utility.parseLong(skv.get("cid"));
					final long pid = Utility.parseLong(skv.get("pid"));
					final long duration = Utility.parseLong(skv.get("duration"));
					final VideoDefinition vt = (VideoDefinition) skv.get("vd");
					final String url = (String) skv.get("url");
					try {
						Context ctx = Utility.getContext();
						if (ctx != null) {
							// An "init" action replaces sessionId before the task is built, so
							// that event and every later one until the next "init" share it.
							if ("init".equals(action))
								sessionId = getDeviceHash(ctx) + "_" + System.currentTimeMillis();

							long playTime = pt;
							// Negative play times are sent as 0.
							if (pt <= 0) {
								playTime = 0;
							}
							// Arguments are positional strings matching the PlayInfoTask
							// constructor order. The definition maps SD to "21", HD2 to "24", 720P
							// to "25", 1080P to "26", and anything else, including null, to "13".
							PlayInfoTask task = new PlayInfoTask(PlayInfoReporter.this, "0", action, "0", String.valueOf(playTime), "-", "", ctx, sessionId,
									String.valueOf(cid), String.valueOf(pid), String.valueOf(vid), String.valueOf(duration), "0", "0", (vt == VideoDefinition.VideoDefinition_SD
											? "21" : vt == VideoDefinition.VideoDefinition_HD2 ? "24" : vt == VideoDefinition.VideoDefinition_720P ? "25"
											: vt == VideoDefinition.VideoDefinition_1080P ? "26" : "13"), url, "YOUR_PCODE");
							Utility.runInBackgroundAsync(task);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
					case 2:
					{

						// The task is queued only when a context is available; a missing ip is
						// later sent as "-".
						Context context = Utility.getContext();

						final String ip = (String) skv.get("ip");
						if (context != null) {
							EnvInfoTask envTask = new EnvInfoTask(PlayInfoReporter.this, context, ip);
							Utility.runInBackgroundAsync(envTask);
						}

					}
					break;
				}
			}

		} catch (Exception ex) {

		}

		return null;
	}

	/**
	 * Spaces become underscores and null or empty input becomes "-"; "a b" gives "a_b".
	 */
	public static String replaceSpacesOrDash(String str) {
		if (str != null && str.length() > 0)
			str = str.replace(" ", "_");
		else
			str = "-";
		return str;
	}

	/**
	 * Same as replaceSpacesOrDash, except that null or empty input becomes "".
	 */
	public static String replaceSpaces(String str) {
		if (str != null && str.length() > 0)
			str = str.replace(" ", "_");
		else
			str = "";
		return str;
	}

	/**
	 * Only trims, so a whitespace-only string becomes "". Callers pass that to
	 * replaceSpacesOrDash, which turns it into "-".
	 */
	public static String trimOrDash(String str) {
		if (str != null && str.length() > 0)
			str = str.trim();
		else
			str = "-";
		return str;
	}
}
