/*
 * Acts as a plugin entry point with two separate paths. Named calls go through callMethod or
 * staticCallMethod. These look up a DataHandler in a static name-to-handler table and pass the
 * parameter array to it unchanged. The table is filled once, during class initialization. Numeric
 * requests go through getData, which branches on an action code. Depending on the code, it returns
 * an app-description map, a Boolean switch, a report URL or null, mostly decided by the configured
 * market channel or by PendingRequestCache.isPartnerBuild(). Class initialization also deletes a
 * cached JSON file, before any call reaches this class.
 */
package com.belnovio.dataplugin;

import android.os.Bundle;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DataPluginDelegate implements IDataPlugin {
	/**
	 * Raw map from method name to handler, written only in the static block and only read
	 * afterwards. Keys are matched exactly, so "sessionTracker" must be passed with that casing.
	 */
	private static final Map mMethodMap;

	static {
		mMethodMap = new HashMap();
		// Each name maps to one instance created here, so the same handler object serves every
		// call for that name, and any state it keeps carries over between calls.
		mMethodMap.put("ipinfo", new IpInfoLookup());
		mMethodMap.put("shorturl", new UrlShortener());
		mMethodMap.put("sessionTracker", new SessionTracker());
		mMethodMap.put("letvplayinfo", new PlayInfoReporter());
		mMethodMap.put("apptracker", new AppTrackerHandler());
		mMethodMap.put("datahandler", new MitvLauncher());
		// Runs as part of class initialization, so the file is removed before the first call into
		// this class is served.
		File lFile = new File(Utility.combinePath(BaseSetting.getAppDataPath(), "cibnlive.json"));
		Utility.deleteFile(lFile);
	}

	private void callInit() {
		init();
	}

	@Override
	public void init() {
	}

	@Override
	public void destory() {

	}

	/**
	 * An unknown name returns null, which is also what a handler may return, so callers that need
	 * to tell the two apart should ask hasMethod first. params is forwarded as given, including
	 * null, and each handler checks its own length.
	 */
	public static Object staticCallMethod(String name, Object[] params) {
		DataHandler lHandler = (DataHandler) mMethodMap.get(name);
		if (lHandler != null) {
			return lHandler.invoke(params);
		}
		return null;
	}

	@Override
	public Object callMethod(String name, Object[] params) {
		return staticCallMethod(name, params);
	}

	@Override
	public void run(int iAction, Map oParam) {

	}

	/**
	 * Reads the same table as staticCallMethod, so true means callMethod will reach a handler,
	 * though that handler may still return null.
	 */
	@Override
	public boolean hasMethod(String name) {
		return mMethodMap.containsKey(name);
	}

	/**
	 * The encoded title and description strings in this block are never used raw; getData passes
	 * each through Utility.decode before putting it in a result map.
	 */
	private static final String HMTV = "%E5%A5%87%E7%8F%80%E5%B8%82%E5%9C%BA";
	private static final String HMTV_DESC = "%E5%A5%87%E7%8F%80%E5%B8%82%E5%9C%BA%E6%98%AF%E4%B8%80%E6%AC%BE%E4%B8%93%E4%B8%BA%E5%AE%89%E5%8D%93%E6%9C%BA%E9%A1%B6%E7%9B%92%2F%E5%AE%89%E5%8D%93%E6%99%BA%E8%83%BD%E7%94%B5%E8%A7%86%E6%89%93%E9%80%A0%E7%9A%84%E7%94%B5%E8%A7%86%E5%BA%94%E7%94%A8%E5%95%86%E5%BA%97%28App+store%29%3B%E7%94%A8%E6%88%B7%E5%8F%AF%E5%9C%A8%E5%95%86%E5%BA%97%E5%86%85%E5%85%8D%E8%B4%B9%E4%B8%8B%E8%BD%BD%E5%BD%B1%E8%A7%86%E3%80%81%E6%B8%B8%E6%88%8F%E3%80%81%E6%95%99%E8%82%B2%E3%80%81%E7%94%9F%E6%B4%BB%E3%80%81%E5%B7%A5%E5%85%B7%E7%AD%89%E8%BF%91%E4%B8%A4%E5%8D%83%E4%BD%99%E6%AC%BE%E7%94%B5%E8%A7%86%E5%BA%94%E7%94%A8%E3%80%82";
	private static final String HMTV_PACKAGE = "com.guozi.appstore";
	private static final String HMTV_ACTIVITY = "com.guozi.appstore.StartActivity";

	private static final String PLAYER_ACTIVITY = "com.belnovio.android.activity.MReliPlayerActivity";
	private static final String VIDEO_APP_TITLE = "%E9%AD%94%E5%8A%9B%E9%AB%98%E6%B8%85%E5%BD%B1%E8%A7%86";
	private static final String VIDEO_APP_DESC = "%E5%AE%89%E8%A3%85%E9%AD%94%E5%8A%9B%E9%AB%98%E6%B8%85%E5%BD%B1%E8%A7%86%EF%BC%8C%E5%8F%AF%E4%BB%A5%E5%AF%B9%E5%9C%A8%E7%BA%BF%E8%A7%86%E9%A2%91%E8%BF%9B%E8%A1%8C%E7%BC%93%E5%AD%98%E7%A6%BB%E7%BA%BF%E8%A7%82%E7%9C%8B%E3%80%82%E8%80%8C%E4%B8%94%E6%B1%87%E8%81%9A%E6%9D%A5%E8%87%AA%E4%BC%98%E9%85%B7%E3%80%81%E5%9C%9F%E8%B1%86%E3%80%81%E5%A5%87%E8%89%BA%E3%80%81+%E4%B9%90%E8%A7%86%E3%80%81%E6%90%9C%E7%8B%90%E3%80%81%E6%96%B0%E6%B5%AA%E3%80%81%E8%85%BE%E8%AE%AF%E3%80%8156%E7%BD%91%E7%AD%89%E4%BC%98%E8%B4%A8%E8%A7%86%E9%A2%91%E7%BD%91%E7%AB%99%E7%9A%84%E6%9C%80%E6%96%B0%E5%A4%A7%E7%89%87%E3%80%81%E6%AC%A7%E7%BE%8E%E5%89%A7%E3%80%81%E6%97%A5%E9%9F%A9%E5%89%A7%E3%80%81%E7%94%B5%E5%BD%B1%E3%80%81%E7%BB%BC%E8%89%BA%E3%80%81%E5%8A%A8%E6%BC%AB%E3%80%81%E7%BA%AA%E5%BD%95%E7%89%87%E7%AD%89%E9%AB%98%E6%B8%85%E5%86%85%E5%AE%B9%E3%80%82";
	private static final String PLAYER_APP_TITLE = "%E9%AD%94%E5%8A%9B%E8%A7%86%E9%A2%91%E6%92%AD%E6%94%BE%E5%99%A8MoliPlayer";
	private static final String PLAYER_APP_DESC = "%E5%AE%89%E8%A3%85%E9%AD%94%E5%8A%9B%E8%A7%86%E9%A2%91%E6%92%AD%E6%94%BE%E5%99%A8%EF%BC%8C%E5%8F%AF%E4%BB%A5%E5%AF%B9%E5%9C%A8%E7%BA%BF%E8%A7%86%E9%A2%91%E8%BF%9B%E8%A1%8C%E7%BC%93%E5%AD%98%E7%A6%BB%E7%BA%BF%E8%A7%82%E7%9C%8B%E3%80%82%E8%80%8C%E4%B8%94%E6%94%AF%E6%8C%81%E8%B6%85%E8%BF%87170%E7%A7%8D%E6%A0%BC%E5%BC%8F%E7%9A%84%E8%A7%86%E9%9F%B3%E9%A2%91%E6%A0%BC%E5%BC%8F%E6%96%87%E4%BB%B6%E3%80%81%E5%8C%85%E6%8B%AC%EF%BC%9Amkv%E3%80%81H.264%E3%80%81rmvb%E3%80%81mov%E3%80%81avi%E3%80%81mp4%E7%94%9A%E8%87%B3%E8%BF%9E%E5%8F%A4%E8%80%81%E7%9A%84VCD%E6%A0%BC%E5%BC%8F%E9%83%BD%E5%8F%AF%E4%BB%A5%E7%9B%B4%E6%8E%A5%E8%BF%9B%E8%A1%8C%E6%92%AD%E6%94%BE%2C%E5%86%8D%E4%B9%9F%E6%97%A0%E9%9C%80%E8%BD%AC%E7%A0%81%E3%80%82";

	private static final String APP_LETV_DOWNLOAD_URL = "dla.cdn.videoapp.example/download/partner/LiteApp_v1.2_Moli.apk";
	private static final String APP_LETV_PKG = "com.letv.android.client";
	private static final String APP_LETV_LAUNCHTYPE = "1";
	private static final String APP_LETV_VERSION = "1.2";
	private static final String APP_LETV_STYLE = "3";

	/**
	 * Filled by String.format with pid, vid and the host package name. For example, pid 12 and vid
	 * 345 give "aid=12&vid=345", and the package name follows "packageName=".
	 */
	private static final String APP_LETV_INTENT_FORMAT = "liteclient://mliteAction?aid=%d&vid=%d&launchMode=2&packageName=%s&form=20&ref=infinitemovies&back=true";

	private static final String APP_TITLE = "%e9%ab%98%e6%b8%85%e6%92%ad%e6%94%be%e5%99%a8%e6%8f%92%e4%bb%b6";

	/**
	 * Stored under the "id" key of each app map, so callers can tell which offer a map describes.
	 */
	private static final int APP_ID_HMTV = 101;
	private static final int APP_ID_VIDEO = 102;
	private static final int APP_ID_PLAYER = 103;
	private static final int APP_ID_LEAPP = 1001;

	/**
	 * Action codes understood by getData; any other code ends at the final return null.
	 */
	private static final int DATA_APP_INFO = 10001;
	private static final int DATA_APP_PLAYVIDEO = 10002;
	private static final int DATA_APP_VIDEO = 10003;
	private static final int DATA_APP_PLAYER = 10004;
	private static final int DATA_ENABLELIVE = 10005;
	private static final int DATA_ISONLINEPLAYCHANNEL = 10006;
	private static final int DATA_BAD_SOURCE_REPORT = 10007;
	private static final int DATA_BAD_APPAPI_REPORT = 10008;
	private static final int DATA_APP_LEAPP = 10013;
	private static final int DATA_APP_LEAPP_PLUGIN = 10014;

	private static final int PROMPT_ALLOWLEAPP_PLAYALL = 10009;
	private static final int PROMPT_ALLOWLEAPP = 10010;
	private static final int PROMPT_TVCHANNEL = 10011;
	private static final int PROMPT_ALLOWLEAPP_PLAYALL2 = 10012;

	private static final int PRELOAD_AD = 20001;
	private static final int PRELOAD_WELCOMEAD = 20002;
	private static final int PRELOAD_VIP = 20003;

	/**
	 * The result type depends on the action: a Map for app offers, a Boolean for switches and
	 * prompts, a String for report URLs, and null whenever a branch has no answer for the input.
	 * Callers must check for null before casting or unboxing.
	 */
	public Object getData(int iAction, final Map oParam) {
		if (iAction == DATA_APP_INFO) {
			final String lMarketChannel = BaseSetting.getMarketChannel();
			// Only four channels get this offer, compared case-insensitively. A null channel makes
			// every equalsIgnoreCase call false, so it falls through to null like any other
			// channel.
			if ("Market_Qipo".equalsIgnoreCase(lMarketChannel) || "Market_HDP".equalsIgnoreCase(lMarketChannel) || "Market_Normal".equalsIgnoreCase(lMarketChannel) || "Market_Default".equalsIgnoreCase(lMarketChannel)) {
				Map result = new HashMap();
				result.put("id", APP_ID_HMTV);
				result.put("title", Utility.decode(HMTV));
				result.put("desc", Utility.decode(HMTV_DESC));
				// The host comes from the "imagedomain" config key, and its default depends on the
				// build kind. The icon path is then appended after the host.
				result.put("thumbnail", "http://" + BaseSetting.getConfig("imagedomain", PendingRequestCache.isPartnerBuild() ? "img.partner-tv.example" : "img.videoapp.example") + "/other/appicon/qipo_200_200.png");
				result.put("url", "http://channel.7po.com/apk/7po_moli.apk");
				result.put("package", HMTV_PACKAGE);
				result.put("activity", HMTV_ACTIVITY);
				// The Bundle is stored under "extras", next to the package and activity names in
				// the same map.
				Bundle lBundle = new Bundle();
				lBundle.putInt("defaultpage", 0);
				result.put("extras", lBundle);
				return result;
			}
		} else if (iAction == DATA_APP_PLAYVIDEO) {
			if (oParam != null) {
				// String.valueOf turns a missing pageUrl into the text "null" instead of throwing.
				// The test is a substring match on the lower-cased URL, and a miss falls through
				// to null rather than false.
				String lUrl = String.valueOf(oParam.get("pageUrl")).toLowerCase();
				if (lUrl.contains("bilibili.com") || lUrl.contains("yunpan.360.cn") || lUrl.contains("cloud.letv.com") || lUrl.contains("pan.baidu.com"))
					return true;
			}
		} else if (iAction == DATA_APP_VIDEO) {
			// Built without any condition; both the icon host and the download host depend on the
			// build kind.
			Map result = new HashMap();
			result.put("id", APP_ID_VIDEO);
			result.put("title", Utility.decode(VIDEO_APP_TITLE));
			result.put("desc", Utility.decode(VIDEO_APP_DESC));
			result.put("thumbnail", "http://" + BaseSetting.getConfig("imagedomain", PendingRequestCache.isPartnerBuild() ? "img.partner-tv.example" : "img.videoapp.example") + "/other/appicon/molivideo_200_200.png");
			result.put("url", "http://" + (PendingRequestCache.isPartnerBuild() ? "download.partner-tv.example" : "download.videoapp.example") + "/download/molivideo/molivideo-qr.apk");
			result.put("package", "com.molivideo.android");
			// The video and player offers name the same activity class, while their package values
			// differ.
			result.put("activity", PLAYER_ACTIVITY);
			return result;
		} else if (iAction == DATA_APP_PLAYER) {
			Map result = new HashMap();
			result.put("id", APP_ID_PLAYER);
			result.put("title", Utility.decode(PLAYER_APP_TITLE));
			result.put("desc", Utility.decode(PLAYER_APP_DESC));
			result.put("thumbnail", "http://" + BaseSetting.getConfig("imagedomain", PendingRequestCache.isPartnerBuild() ? "img.partner-tv.example" : "img.videoapp.example") + "/other/appicon/belnovio_200_200.png");
			result.put("url", "http://" + (PendingRequestCache.isPartnerBuild() ? "download.partner-tv.example" : "download.videoapp.example") + "/download/belnovio/belnovio-qr.apk");
			result.put("package", "com.belnovio.android");
			result.put("activity", PLAYER_ACTIVITY);
			return result;
		} else if (iAction == DATA_ENABLELIVE) {
			// Live is off for two app types and for four market channels, and on for every other
			// combination. The channel is read again for each comparison.
			AppType lAppType = Utility.getAppType();
			if (lAppType == AppType.JalroNorBaby || lAppType == AppType.JalroNorBabyHD)
				return false;
			else {
				if ("Market_Amlogictv".equalsIgnoreCase(BaseSetting.getMarketChannel()))
					return false;
				if ("Market_Diyomate".equalsIgnoreCase(BaseSetting.getMarketChannel()))
					return false;
				if ("Market_Hwvt".equalsIgnoreCase(BaseSetting.getMarketChannel()))
					return false;
				if ("Market_Alibaba".equalsIgnoreCase(BaseSetting.getMarketChannel()))
					return false;
				return true;
			}
		} else if (iAction == DATA_ISONLINEPLAYCHANNEL) {
			if (oParam != null && oParam.containsKey("id")) {
				// Ids above 1000000 count as online-play channels. For example, 1000001 gives
				// true, while 1000000, a missing id or a null map gives null, not false.
				int id = Utility.parseInt(oParam.get("id"));
				if (id > 1000000)
					return true;
			}
		} else if (iAction == DATA_BAD_SOURCE_REPORT) {
			return String.format("http://%s/nosource", PendingRequestCache.isPartnerBuild() ? "qos.partner-tv.example:9312" : "log1.videoapp.example:9312");
		} else if (iAction == DATA_BAD_APPAPI_REPORT) {
			return String.format("http://%s/apierr", PendingRequestCache.isPartnerBuild() ? "qos.partner-tv.example:9312" : "log1.videoapp.example:9312");
		} else if (iAction == PROMPT_ALLOWLEAPP_PLAYALL) {
			if (oParam != null && oParam.containsKey("id")) {
				int id = Utility.parseInt(oParam.get("id"));
				// True only when the parsed id equals one of the listed values; to allow another
				// id, append one more comparison to this chain.
				return id == 53945 || id == 64517 || id == 65573 || id == 60318 || id == 67580 || id == 67463 || id == 59186 || id == 67330 || id == 67349 || id == 11006 || id == 28385 || id == 63877 || id == 15070 || id == 58451 || id == 15289 || id == 49351 || id == 15825 || id == 69611 || id == 68506 || id == 68253 || id == 66674 || id == 68133 || id == 65701 || id == 63059 || id == 68247 || id == 68222 || id == 56386 || id == 68247 || id == 68222 || id == 69528 || id == 52784 || id == 59193 || id == 8721 || id == 69740 || id == 52535 || id == 67931 || id == 62570 || id == 61648 || id == 53589 || id == 26989 || id == 65829 || id == 60214 || id == 26582 || id == 67612 || id == 53195 || id == 67999 || id == 63966 || id == 53983 || id == 70025 || id == 53877 || id == 59107 || id == 47408 || id == 53324 || id == 70111 || id == 70090 || id == 70103 || id == 14379 || id == 14858 || id == 69943 || id == 20601 || id == 27280 || id == 70087 || id == 70114 || id == 70223 || id == 70187 || id == 67835 || id == 10962 || id == 19714 || id == 25621 || id == 65648 || id == 49174 || id == 70648 || id == 47590 || id == 64221 || id == 70336 || id == 62630 || id == 70413 || id == 51847 || id == 70069 || id == 70213 || id == 70623 || id == 62049 || id == 70157 || id == 70507 || id == 69944 || id == 59365 || id == 70276 || id == 70502 || id == 69946 || id == 70417 || id == 38401 || id == 70226 || id == 17197 || id == 35271 || id == 70596 || id == 68758 || id == 3720 || id == 70964 || id == 70662 || id == 70663 || id == 7506 || id == 70922 || id == 55416 || id == 92290 || id == 68615 || id == 54437 || id == 14844 || id == 48289 || id == 14980 || id == 52784 || id == 63549 || id == 48037 || id == 62327 || id == 69816 || id == 78803 || id == 78369 || id == 70286 || id == 78618 || id == 70299
						|| id == 78296 || id == 51853 || id == 78801 || id == 78795 || id == 78612 || id == 77156 || id == 78289 || id == 78804 || id == 78374 || id == 56393 || id == 77901 || id == 75009 || id == 14665 || id == 75548 || id == 66841 || id == 78800 || id == 78362 || id == 78201 || id == 78108 || id == 58875 || id == 78937 || id == 68232 || id == 68617 || id == 80277 || id == 80268 || id == 80414 || id == 80341 || id == 78207 || id == 78891 || id == 80400 || id == 80377 || id == 66072 || id == 80324 || id == 61044 || id == 80352 || id == 73863 || id == 67592 || id == 22371 || id == 58172 || id == 69819 || id == 69892 || id == 15423 || id == 27236 || id == 80647 || id == 80673 || id == 80710 || id == 80576 || id == 80486 || id == 80622 || id == 80706 || id == 80837 || id == 62328 || id == 80922 || id == 80938 || id == 23135 || id == 81151 || id == 59084 || id == 80948 || id == 65119 || id == 78938 || id == 83168 || id == 80686 || id == 81153 || id == 80689 || id == 45572 || id == 50988;
			}
			// Reached when the map is null or has no "id". This branch returns false here, whereas
			// DATA_ISONLINEPLAYCHANNEL returns null for the same input.
			return false;
		} else if (iAction == PROMPT_ALLOWLEAPP) {
			// no data for this action
		} else if (iAction == PROMPT_TVCHANNEL) {
			// Always false, while the two neighbouring prompt actions return null through the
			// final return.
			return false;
		} else if (iAction == PROMPT_ALLOWLEAPP_PLAYALL2) {
			// no data for this action
		} else if (iAction == DATA_APP_LEAPP) {
			// Unlike the other offers, this map has no thumbnail, desc or activity. It carries
			// launchtype, version and style instead.
			final Map result = new HashMap();
			result.put("id", APP_ID_LEAPP);
			result.put("title", Utility.decode(APP_TITLE));
			// the same download host is used for every build
			PendingRequestCache.isPartnerBuild();
			// The scheme is added to a constant that holds only host and path.
			final String lUrl = "http://" + APP_LETV_DOWNLOAD_URL;
			result.put("url", lUrl);
			result.put("package", APP_LETV_PKG);
			result.put("launchtype", APP_LETV_LAUNCHTYPE);
			result.put("version", APP_LETV_VERSION);
			result.put("style", APP_LETV_STYLE);
			return result;
		} else if (iAction == DATA_APP_LEAPP_PLUGIN) {
			if (oParam != null) {
				// Missing or unparsable values fall back to 0, and both values must be positive.
				// For example, pid 5 with no vid gives vid 0, so the method returns null.
				final int pid = Utility.parseInt(oParam.get("pid"), 0);
				final int vid = Utility.parseInt(oParam.get("vid"), 0);
				if (pid > 0 && vid > 0) {
					final Map result = new HashMap();
					result.put("id", APP_ID_LEAPP);
					result.put("title", Utility.decode(APP_TITLE));
					// the same download host is used for every build
					PendingRequestCache.isPartnerBuild();
					final String lUrl = "http://" + APP_LETV_DOWNLOAD_URL;
					result.put("url", lUrl);
					result.put("package", APP_LETV_PKG);
					result.put("launchtype", APP_LETV_LAUNCHTYPE);
					result.put("version", APP_LETV_VERSION);
					result.put("style", APP_LETV_STYLE);
					// This is the only key that sets this map apart from the DATA_APP_LEAPP
					// result: a launch URI built from pid, vid and the host package name.
					result.put("intentdata", String.format(APP_LETV_INTENT_FORMAT, pid, vid, BaseSetting.getPackageName()));

					return result;
				}
			}
		} else if (iAction == PRELOAD_AD) {
			final String lMarketChannel = BaseSetting.getMarketChannel();
			// Ad preloading is off for the nine listed channels, compared case-insensitively, and
			// on for every other channel, including a null one.
			if ("Market_PPTV".equalsIgnoreCase(lMarketChannel) || "Market_Youku".equalsIgnoreCase(lMarketChannel) || "Market_Alibaba".equalsIgnoreCase(lMarketChannel) || "Market_Sohu".equalsIgnoreCase(lMarketChannel) || "Market_Changhong".equalsIgnoreCase(lMarketChannel) || "Market_Haier".equalsIgnoreCase(lMarketChannel) || "Market_Skyworth".equalsIgnoreCase(lMarketChannel) || "Market_TCL".equalsIgnoreCase(lMarketChannel) || "Market_Amlogictv".equalsIgnoreCase(lMarketChannel))
				return false;
			return true;
		} else if (iAction == PRELOAD_WELCOMEAD) {
			final String lMarketChannel = BaseSetting.getMarketChannel();
			// This list is kept separately from the PRELOAD_AD list, and the two lists share one
			// channel.
			if ("Market_Changhong".equalsIgnoreCase(lMarketChannel) || "Market_Xiaomi".equalsIgnoreCase(lMarketChannel)) {
				return false;
			}
			return true;
		} else if (iAction == PRELOAD_VIP) {
			// VIP preloading follows the ad-preload rule exactly. The recursive call passes a null
			// map, which the PRELOAD_AD branch never reads.
			return getData(PRELOAD_AD, null);
		}
		// Reached by unknown codes and by every branch above that does not return, such as a
		// non-matching channel for DATA_APP_INFO.
		return null;
	}

	@Override
	public int getVersion() {
		return 201607150;
	}
}
