package com.belnovio.p2pplayer;

import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CopyrightChecker {

	private static Map cache =  new HashMap<>();

	private static boolean alwaysTrue() {
		return true;
	}

	public static boolean isLiveChannel(Object pi) {
		if (pi == null) return false;
		try {
			// Only an exact "live" string counts; any other value, a missing method or an
			// exception yields false.
			Object obj = pi.getClass().getMethod("getContextValue", String.class).invoke(pi, "st");
			if (obj != null && obj instanceof String && TextUtils.equals("live", (String)obj)) {
				return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	public static boolean setUrl(Object pi, String url) {
		if (pi == null) return false;
		try {
			// getField finds only public fields, so the object needs a public "url" field;
			// otherwise false is returned.
			Field field = pi.getClass().getField("url");
			field.set(pi, url);
			return true;
		} catch (Throwable e) {
		}

		return false;
	}

	public static boolean putExtraInfo(Object pi, String key, String val) {
		// Empty keys or values are refused before any reflection, so no blank message is ever
		// attached.
		if (pi == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) return false;
		try {
			pi.getClass().getMethod("putExtraInfo", String.class, String.class).invoke(pi, key, val);
			return true;
		} catch (Throwable e) {
		}
		return false;
	}

	public static boolean checkCopyright(Object pi) {
		boolean ret = false;
		boolean isLiveChan = isLiveChannel(pi);
		if (!isLiveChan) {
			return ret;
		}

		try {
			String channelId = null;
			Object chid = pi.getClass().getMethod("getContextValue", String.class).invoke(pi, "cid");
			if (chid == null || !(chid instanceof String)) {
				return ret;
			}
			channelId = (String)chid; 

			CopyrightEntry ce = (CopyrightEntry) cache.get(channelId);
			long curTime = TimeUtil.now();

			// cached results are reused for 60 time units
			if (ce == null || (curTime - ce.checkTime) >= 60) {
				String url = "http://api.tv.vendor.example/v20/tv/live/ChannelStatus.aspx?channel=" + channelId;
				String result = HttpHelper.get(url, null, false);
				JSONObject json = new JSONObject(result);
				String err = null;
				// Only status 1 means blocked; a missing status falls back to -1, so for example
				// {"status":0} or {} leaves the channel playable.
				int status = json.optInt("status", -1);

				if (status == 1) {
					err = json.optString("msg");
					if (TextUtils.isEmpty(err)) {
						// A built-in fallback message is used when the server sends no "msg".
						err = Uri.decode("%E7%94%B1%E4%BA%8E%E7%89%88%E6%9D%83%E5%8E%9F%E5%9B%A0%E8%AF%A5%E9%A2%91%E9%81%93%E6%9A%82%E6%97%B6%E4%B8%8B%E7%BA%BF%EF%BC%8C%E7%A8%8D%E5%90%8E%E5%B0%86%E8%87%AA%E5%8A%A8%E6%81%A2%E5%A4%8D%EF%BC%81");
					}
					ret = true;
					setUrl(pi, "error://MoliCopyright");
					putExtraInfo(pi, "errorMessage", err);
				} else {
					ret = false;
				}

				try {
					// Both outcomes are cached, so an open channel is also not re-queried until
					// the entry goes stale.
					cache.put(channelId, new CopyrightEntry(ret, curTime, err));
				} catch (Throwable e) {}
			} else {
				// A cache hit replays the same URL rewrite and message, so the object ends up as
				// it would after a fresh check.
				ret = ce.blocked;
				if (ret) {
					setUrl(pi, "error://MoliCopyright");
					putExtraInfo(pi, "errorMessage", ce.message);
				}
			}
		} catch (Throwable e) {
			// Network or JSON failures count as not blocked and leave the cache unchanged, so the
			// next call tries the query again.
			ret = false;
		}

		return ret;
	}

	public static String getOriginalUrl(Object pi) {
		String res = null;
		try {
			if (pi != null) {
				// Returns null when pi is null, when the field is missing, or when its value is
				// not a String.
				Field field = pi.getClass().getField("originalUrl");
				res = (String)field.get(pi);
			}
		} catch (Throwable e) {
		}
		return res;
	}
}
