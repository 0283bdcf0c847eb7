package com.ixraren.medialib.util;

import com.ixraren.epg.utils.UriUtils;

import java.util.List;

/**
 * Query parameters ("key=value" strings) of the PPTV play requests.
 */
public class UriHelper {
	public static final String PLAY_TYPE_VOD = "vod";
	public static final String PLAY_TYPE_LIVE = "live";

	/** Play type of a detail's vt: 4 and 5 are live, anything else plays as VOD. */
	public static String getPlayType(String vt) {
		return "4".equals(vt) || "5".equals(vt) ? PLAY_TYPE_LIVE : PLAY_TYPE_VOD;
	}

	public static boolean isLive(String playType) {
		return PLAY_TYPE_LIVE.equals(playType);
	}

	/** Adds key=value unless the key is present; a null value adds nothing. */
	public static void addMissing(List<String> params, String key, String value) {
		if (value != null) {
			UriUtils.addMissing(params, key, value);
		}
	}

	/**
	 * The request's "type" (e.g. ppbox.launcher): the type parameter, else the current play type;
	 * with add set, a missing type parameter is added.
	 */
	public static String dealWithType(List<String> params, boolean add) {
		for (String p : params) {
			if (p.startsWith("type=")) {
				return p.substring(5);
			}
		}
		String type = UriUtils.Play_Type != null ? UriUtils.Play_Type : "ppbox.launcher";
		if (add) {
			params.add("type=" + type);
		}
		return type;
	}

	/** The parameters joined with "&". */
	public static String join(List<String> params) {
		StringBuilder sb = new StringBuilder();
		for (String p : params) {
			if (p == null || p.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(p);
		}
		return sb.toString();
	}
}
