package com.belnovio.android.util;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.common.BaseSetting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Decides whether content with a "cd" (condition) block applies to this install, by the same
 * keys the data plug-in filters index data with: dt (data type), tv, v (version code or range
 * "100-200"), mc (market channel), bus, bt (build type ordinal), time ("yyyy-MM-dd HH:mm:ss~..."),
 * timeinday ("HH:mm:ss~HH:mm:ss") and region. A key ending in "_" is the negated form. Every key
 * must pass; a missing key or empty array passes. An entry holding "!" ("!a!b") matches when none
 * of its parts does.
 */
public final class ResponseChecker {

	private static abstract class Matcher {
		abstract boolean matches(String entry);
	}

	/** A "cd" attribute of a layout: JSON text of a condition block; empty passes. */
	public static boolean check(String cd) {
		if (Utility.stringIsEmpty(cd))
			return true;
		return check(JsonUtil.getJsonObject(cd));
	}

	public static boolean check(JSONObject cd) {
		return isValid(cd, null);
	}

	/**
	 * dataType is matched by dt/dt_; an empty dataType skips those two keys.
	 */
	public static boolean isValid(JSONObject cd, final String dataType) {
		if (cd == null)
			return true;
		final long now = System.currentTimeMillis();
		Matcher dt = new Matcher() {
			boolean matches(String entry) {
				return dataType.equalsIgnoreCase(entry);
			}
		};
		Matcher version = new Matcher() {
			boolean matches(String entry) {
				int local = Utility.getVersionCode();
				int index = entry.indexOf("-");
				if (index < 0)
					return local == Utility.parseInt(entry);
				return local >= Utility.parseInt(entry.substring(0, index), 0)
						&& local <= Utility.parseInt(entry.substring(index + 1), Integer.MAX_VALUE);
			}
		};
		Matcher market = new Matcher() {
			boolean matches(String entry) {
				return Utility.checkNullString(BaseSetting.getMarketChannel()).equalsIgnoreCase(entry);
			}
		};
		Matcher bus = new Matcher() {
			boolean matches(String entry) {
				return Utility.checkNullString(BaseSetting.getBus()).equalsIgnoreCase(entry);
			}
		};
		Matcher buildType = new Matcher() {
			boolean matches(String entry) {
				return BaseSetting.getBuildType().ordinal() == Utility.parseInt(entry);
			}
		};
		Matcher time = new Matcher() {
			boolean matches(String entry) {
				return isInRange(entry, now, false);
			}
		};
		Matcher timeInDay = new Matcher() {
			boolean matches(String entry) {
				return isInRange(entry, now, true);
			}
		};
		Matcher region = new Matcher() {
			boolean matches(String entry) {
				return getRegion().contains(entry);
			}
		};
		boolean checkDataType = !Utility.stringIsEmpty(dataType);
		return (!checkDataType || match(JsonUtil.getJsonArray(cd, "dt"), true, dt))
				&& (!checkDataType || match(JsonUtil.getJsonArray(cd, "dt_"), false, dt))
				&& matchTV(JsonUtil.getJsonString(cd, "tv"), true)
				&& matchTV(JsonUtil.getJsonString(cd, "tv_"), false)
				&& match(JsonUtil.getJsonArray(cd, "v"), true, version)
				&& match(JsonUtil.getJsonArray(cd, "v_"), false, version)
				&& match(JsonUtil.getJsonArray(cd, "mc"), true, market)
				&& match(JsonUtil.getJsonArray(cd, "mc_"), false, market)
				&& match(JsonUtil.getJsonArray(cd, "bus"), true, bus)
				&& match(JsonUtil.getJsonArray(cd, "bus_"), false, bus)
				&& match(JsonUtil.getJsonArray(cd, "bt"), true, buildType)
				&& match(JsonUtil.getJsonArray(cd, "bt_"), false, buildType)
				&& match(JsonUtil.getJsonArray(cd, "time"), true, time)
				&& match(JsonUtil.getJsonArray(cd, "time_"), false, time)
				&& match(JsonUtil.getJsonArray(cd, "timeinday"), true, timeInDay)
				&& match(JsonUtil.getJsonArray(cd, "timeinday_"), false, timeInDay)
				&& match(JsonUtil.getJsonArray(cd, "region"), true, region)
				&& match(JsonUtil.getJsonArray(cd, "region_"), false, region);
	}

	/**
	 * positive: passes when an entry matches; negated: passes when none does.
	 */
	private static boolean match(JSONArray array, boolean positive, Matcher matcher) {
		if (array == null || array.length() == 0)
			return true;
		boolean any = false;
		boolean hit = false;
		for (int i = 0; i < array.length() && !hit; i++) {
			String entry = JsonUtil.getJsonString(array, i);
			if (Utility.stringIsEmpty(entry))
				continue;
			entry = entry.toLowerCase();
			any = true;
			if (!entry.contains("!")) {
				hit = matcher.matches(entry);
			} else {
				boolean banned = false;
				for (String part : entry.split("!")) {
					if (!Utility.stringIsEmpty(part) && matcher.matches(part)) {
						banned = true;
						break;
					}
				}
				hit = !banned;
			}
		}
		return !any || hit == positive;
	}

	/** "1" wants a TV device, "0" any other; other values pass. */
	private static boolean matchTV(String value, boolean positive) {
		int tv = Utility.parseInt(value, -1);
		if (tv < 0)
			return true;
		return (Utility.isTV() == (tv == 1)) == positive;
	}

	/**
	 * A malformed range counts as in range. A range within the day runs into the next day when its
	 * end is not after its start.
	 */
	private static boolean isInRange(String range, long now, boolean inDay) {
		try {
			String[] bounds = range.split("~");
			if (bounds.length == 2) {
				String prefix = inDay ? new SimpleDateFormat("yyyy-MM-dd ").format(new Date(now)) : "";
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long begin = format.parse(prefix + bounds[0]).getTime();
				long end = format.parse(prefix + bounds[1]).getTime();
				if (inDay && end <= begin) {
					if (now <= end)
						begin -= 86400000L;
					else
						end += 86400000L;
				}
				return now >= begin && now <= end;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * The install's region (key 101 of the content provider, encoded); without one, the cities
	 * the data plug-in assumes too.
	 */
	private static String getRegion() {
		String local = BaseContentProvider.Default == null ? null : (String) BaseContentProvider.Default.getData(101, null);
		if (!Utility.stringIsEmpty(local))
			local = Utility.decode(local);
		if (Utility.stringIsEmpty(local))
			local = "\u5317\u4eac,\u4e0a\u6d77,\u5e7f\u5dde,\u6df1\u5733";
		return local;
	}
}
