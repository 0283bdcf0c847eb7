package com.ixraren.epg.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Server addresses and common query parameters of the EPG, CMS, play and passport requests. The
 * hosts are settings: each ends with "/" and is read when a request is built, so a run can point
 * them at another server (e.g. a local test server) before it plays. Request parameters are kept
 * as "key=value" strings.
 */
public class UriUtils {
	public static String EpgHost = "http://epg.api.example/";
	public static String PlayHost = "http://play.api.example/";
	public static String CDNHost = "http://cdn-play.api.example/";
	public static String MarketHost = "http://market.api.example/";
	public static String RecommendHost = "http://recommend.api.example/";
	public static String LoginUrl = "http://passport.api.example/";
	public static String LOGIN_URL_FOR_TOKEN = LoginUrl
			+ "v3/login/login_token.do?username=%s&token=%s&deviceid=%s&channel=%s&plt=%s&appplt=%s&appid=%s&appver=%s&format=json";
	public static String QR_LOGIN = "http://passport.api.example/qrlogin";
	public static String UserGrowthUrl = "http://growth.api.example/";
	public static String WayServerUrl = "http://way.api.example/";
	public static String VideoUpdateUrl = "http://update.api.example/";
	public static String IosSynacastUrl = "http://synacast.api.example/";
	public static String Img24Url = "http://img.api.example/";
	public static String MengkanIp = "http://mengkan.api.example/";

	public static String CmsHost = "http://cms.api.example/";
	public static String CmsInternalHost = "http://cms-internal.api.example/";
	public static String ConfigHost = "http://config.api.example/";
	private static String sCmsToken = "";
	private static boolean sIsInternal = false;

	/** Client version sent as appver/version. */
	public static String Version = "4.1.0";
	/** Distribution channel sent as canal/channel. */
	public static String Channel = "150138";
	/** "0" normal user, "1" VIP. */
	public static String UserLevel = "0";
	/** Whether virtual (third-party site) programs are listed: "0" or "1". */
	public static String Virtual = "0";
	/** Play type sent to the play server; set by the first play request. */
	public static String Play_Type = null;

	public static String getCmsHost() {
		return sIsInternal ? CmsInternalHost : CmsHost;
	}

	public static String getConfigHost() {
		return ConfigHost;
	}

	public static String getCmsToken() {
		return sCmsToken;
	}

	/** Internal mode reads the CMS from the internal host. */
	public static void setIsInternal(boolean internal) {
		sIsInternal = internal;
	}

	/**
	 * Adds the parameters every EPG request carries, where the caller hasn't set them.
	 */
	public static void addMissing(List<String> params) {
		addMissing(params, "platform", "launcher");
		addMissing(params, "auth", "1");
		addMissing(params, "appver", Version);
		addMissing(params, "canal", Channel);
		addMissing(params, "userLevel", UserLevel);
		addMissing(params, "virtual", Virtual);
	}

	/**
	 * Adds key=value unless a parameter with that key is already in the list.
	 */
	public static void addMissing(List<String> params, String key, String value) {
		if (indexOf(params, key) < 0) {
			params.add(key + "=" + (value == null ? "" : value));
		}
	}

	/**
	 * Sets key=value, replacing the first parameter with that key or adding it.
	 */
	public static void replace(List<String> params, String key, String value) {
		int i = indexOf(params, key);
		String p = key + "=" + (value == null ? "" : value);
		if (i < 0) {
			params.add(p);
		} else {
			params.set(i, p);
		}
	}

	private static int indexOf(List<String> params, String key) {
		String prefix = key + "=";
		for (int i = 0; i < params.size(); i++) {
			String p = params.get(i);
			if (p != null && (p.startsWith(prefix) || p.equals(key))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * host + path + "?" + the parameters joined by "&", each value URL-encoded.
	 */
	public static String createUri(String host, String path, List<String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append(host).append(path);
		char sep = path.indexOf('?') < 0 ? '?' : '&';
		for (String p : params) {
			if (p == null || p.length() == 0) {
				continue;
			}
			int eq = p.indexOf('=');
			sb.append(sep);
			sep = '&';
			if (eq < 0) {
				sb.append(p);
			} else {
				sb.append(p, 0, eq + 1).append(encode(p.substring(eq + 1)));
			}
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
