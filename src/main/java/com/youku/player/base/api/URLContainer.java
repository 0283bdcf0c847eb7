package com.youku.player.base.api;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.Util;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.utils.DeviceInfo;

/**
 * The player's server addresses and the URLs built on them. initServer chooses the domains: the
 * ones the app set with a valid custom domain list (CUST_*), else the built-in official or test
 * domains of the host partner (1 default, 2 CIBN). Every domain is a base URL ending in "/", so
 * a run can point the player at a server of its own by setting the custom domains.
 */
public class URLContainer {
	private static final String TAG = "URLContainer";

	private static final String OFFICIAL_PLAY_DOMAIN = "http://play.ott.example/";
	private static final String OFFICIAL_TV_DOMAIN = "http://tv.ott.example/";
	private static final String OFFICIAL_STATIS_DOMAIN = "http://statis.ott.example/openapi-wireless/";
	private static final String OFFICIAL_STORE_STATIS_DOMAIN = "http://store.ott.example/tv/v1/app/statis/player_apps?";
	private static final String OFFICIAL_AD_SDKCONFIG_URL = "http://ad.ott.example/sdkconfig.xml";
	private static final String TEST_PLAY_DOMAIN = "http://test-play.ott.example/";
	private static final String TEST_TV_DOMAIN = "http://test-tv.ott.example/";
	private static final String TEST_STATIS_DOMAIN = "http://test-statis.ott.example/openapi-wireless/";
	private static final String CIBN_PLAY_DOMAIN = "http://play.cibn.ott.example/";
	private static final String CIBN_TV_DOMAIN = "http://tv.cibn.ott.example/";
	private static final String CIBN_STATIS_DOMAIN = "http://statis.cibn.ott.example/openapi-wireless/";

	/** 1: the app set a valid domain list, 0: an invalid one, -1: none. */
	public static int CUST_SET_DOMAIN_LIST_VALID = -1;
	public static String CUST_YOUKU_OTT_TV_DOMAIN = "";
	public static String CUST_YOUKU_OTT_LAYOUT_DOMAIN = "";
	public static String CUST_YOUKU_OTT_PLAY_DOMAIN = "";
	public static String CUST_YOUKU_OTT_STATIS_DOMAIN = "";
	public static String CUST_YOUKU_OTT_STORE_STATIS_DOMAIN = "";
	public static String CUST_YOUKU_OTT_AD_SDKCONFIG_URL = "";
	public static String CUST_LICENSE_TYPE_VALUE = "";
	public static String CUST_P2P_TYPE_VALUE = "";

	public static String YOUKU_OTT_PLAY_DOMAIN = OFFICIAL_PLAY_DOMAIN;
	public static String YOUKU_OTT_TV_DOMAIN = OFFICIAL_TV_DOMAIN;
	public static String YOUKU_OTT_LAYOUT_DOMAIN = OFFICIAL_TV_DOMAIN + "layout/";
	public static String YOUKU_OTT_STATIS_DOMAIN = OFFICIAL_STATIS_DOMAIN;
	public static String YOUKU_OTT_STORE_STATIS_DOMAIN = OFFICIAL_STORE_STATIS_DOMAIN;
	public static String YOUKU_OTT_AD_SDKCONFIG_URL = OFFICIAL_AD_SDKCONFIG_URL;
	public static String LICENSE_TYPE_VALUE = "1";
	public static String P2P_TYPE_VALUE = "1";
	public static String AD_DOMAIN_BCP = "1";

	/** The device and app parameters every API and statistics URL carries, "k=v&k=v". */
	private static String commonParams = "";

	/**
	 * Forgets the custom domains, so initServer falls back to the built-in ones.
	 */
	public static void domainReset() {
		CUST_YOUKU_OTT_TV_DOMAIN = "";
		CUST_YOUKU_OTT_LAYOUT_DOMAIN = "";
		CUST_YOUKU_OTT_PLAY_DOMAIN = "";
		CUST_YOUKU_OTT_STATIS_DOMAIN = "";
		CUST_YOUKU_OTT_STORE_STATIS_DOMAIN = "";
		CUST_YOUKU_OTT_AD_SDKCONFIG_URL = "";
		CUST_LICENSE_TYPE_VALUE = "";
		CUST_P2P_TYPE_VALUE = "";
	}

	/**
	 * With a valid custom domain list its domains, else the official (or test) built-in domains.
	 */
	public static void initServer(boolean official) {
		if (CUST_SET_DOMAIN_LIST_VALID == 1) {
			YOUKU_OTT_PLAY_DOMAIN = CUST_YOUKU_OTT_PLAY_DOMAIN;
			YOUKU_OTT_TV_DOMAIN = CUST_YOUKU_OTT_TV_DOMAIN;
			YOUKU_OTT_LAYOUT_DOMAIN = CUST_YOUKU_OTT_LAYOUT_DOMAIN;
			YOUKU_OTT_STATIS_DOMAIN = CUST_YOUKU_OTT_STATIS_DOMAIN;
			YOUKU_OTT_STORE_STATIS_DOMAIN = CUST_YOUKU_OTT_STORE_STATIS_DOMAIN;
			YOUKU_OTT_AD_SDKCONFIG_URL = CUST_YOUKU_OTT_AD_SDKCONFIG_URL;
			LICENSE_TYPE_VALUE = CUST_LICENSE_TYPE_VALUE;
			P2P_TYPE_VALUE = CUST_P2P_TYPE_VALUE;
		} else {
			initServer(official, 1);
		}
		LG.d(TAG, "initServer play domain : " + YOUKU_OTT_PLAY_DOMAIN);
	}

	/**
	 * The built-in domains: official or test, of host partner 1 (default) or 2 (CIBN).
	 */
	public static void initServer(boolean official, int hostPartner) {
		if (!official) {
			YOUKU_OTT_PLAY_DOMAIN = TEST_PLAY_DOMAIN;
			YOUKU_OTT_TV_DOMAIN = TEST_TV_DOMAIN;
			YOUKU_OTT_STATIS_DOMAIN = TEST_STATIS_DOMAIN;
		} else if (hostPartner == 2) {
			YOUKU_OTT_PLAY_DOMAIN = CIBN_PLAY_DOMAIN;
			YOUKU_OTT_TV_DOMAIN = CIBN_TV_DOMAIN;
			YOUKU_OTT_STATIS_DOMAIN = CIBN_STATIS_DOMAIN;
		} else {
			YOUKU_OTT_PLAY_DOMAIN = OFFICIAL_PLAY_DOMAIN;
			YOUKU_OTT_TV_DOMAIN = OFFICIAL_TV_DOMAIN;
			YOUKU_OTT_STATIS_DOMAIN = OFFICIAL_STATIS_DOMAIN;
		}
		YOUKU_OTT_LAYOUT_DOMAIN = YOUKU_OTT_TV_DOMAIN + "layout/";
		YOUKU_OTT_STORE_STATIS_DOMAIN = OFFICIAL_STORE_STATIS_DOMAIN;
		YOUKU_OTT_AD_SDKCONFIG_URL = OFFICIAL_AD_SDKCONFIG_URL;
		LICENSE_TYPE_VALUE = String.valueOf(hostPartner);
		P2P_TYPE_VALUE = String.valueOf(hostPartner);
		LG.d(TAG, "initServer official : " + official + " ,hostPartner : " + hostPartner);
	}

	/**
	 * Builds the common parameters from the play params and device info.
	 */
	public static void initCommonParams(String appVersion) {
		PlayDataParams params = AppContext.getInstance().playParams;
		StringBuilder sb = new StringBuilder();
		sb.append("pid=").append(Util.URLEncoder(PlayDataParams.pid));
		sb.append("&guid=").append(Util.URLEncoder(params.GUID));
		sb.append("&ctype=").append(Util.URLEncoder(params.cType));
		sb.append("&site=").append(Util.URLEncoder(params.site));
		sb.append("&ver=").append(Util.URLEncoder(appVersion));
		sb.append("&network=").append(Util.URLEncoder(DeviceInfo.NETWORKTYPE));
		sb.append("&mac=").append(Util.URLEncoder(DeviceInfo.MAC));
		sb.append("&brand=").append(Util.URLEncoder(DeviceInfo.BRAND));
		sb.append("&os=").append(Util.URLEncoder(DeviceInfo.OS));
		sb.append("&os_ver=").append(Util.URLEncoder(android.os.Build.VERSION.RELEASE));
		sb.append("&license=").append(Util.URLEncoder(LICENSE_TYPE_VALUE));
		commonParams = sb.toString();
	}

	/**
	 * Statistics of a view (begin and end); the parameters start with "&".
	 */
	public static String getVVUrl(String statisticsUrlParams) {
		return YOUKU_OTT_STATIS_DOMAIN + "statis/vv?" + commonParams + statisticsUrlParams;
	}

	/**
	 * Other statistics of the app; the parameters start with "&".
	 */
	public static String getAPPUrl(String statisticsUrlParams) {
		return YOUKU_OTT_STATIS_DOMAIN + "statis/app?" + commonParams + statisticsUrlParams;
	}

	/**
	 * The player decode configuration of a video.
	 */
	public static String getPlayerDecodeConfig(String videoid) {
		return YOUKU_OTT_TV_DOMAIN + "player/decode_config?" + commonParams + "&vid=" + Util.URLEncoder(videoid);
	}

	/**
	 * The decoder library update offered for the installed library version.
	 */
	public static String getLibVersion(String version) {
		return YOUKU_OTT_TV_DOMAIN + "player/lib_version?" + commonParams + "&version=" + Util.URLEncoder(version)
				+ "&model=" + Util.URLEncoder(android.os.Build.MODEL);
	}

	/**
	 * The live stream of an encrypted live id.
	 */
	public static String getLiveUrl(String encrid, String sessionid) {
		return YOUKU_OTT_TV_DOMAIN + "live/play_info?" + commonParams + "&id=" + Util.URLEncoder(encrid)
				+ "&sessionid=" + Util.URLEncoder(sessionid);
	}

	private static String adParams(String vid, VideoInfoUPS videoInfoUPS) {
		return commonParams + "&vid=" + Util.URLEncoder(vid)
				+ "&sid=" + Util.URLEncoder(VideoInfoUPS.getShowId(videoInfoUPS))
				+ "&cs=" + Util.URLEncoder(VideoInfoUPS.getAdvertCS(videoInfoUPS))
				+ "&ct=" + Util.URLEncoder(VideoInfoUPS.getAdvertCT(videoInfoUPS))
				+ "&tags=" + Util.URLEncoder(VideoInfoUPS.getAdvertTags(videoInfoUPS))
				+ "&paid=" + Util.URLEncoder(VideoInfoUPS.getPaid(videoInfoUPS))
				+ "&vip=" + VideoInfoUPS.getVip(videoInfoUPS)
				+ "&bcp=" + Util.URLEncoder(AD_DOMAIN_BCP);
	}

	/**
	 * The pre-roll advert of a video (p 7).
	 */
	public static String getAdPreData(String vid, String previewId, VideoInfoUPS videoInfoUPS) {
		return YOUKU_OTT_PLAY_DOMAIN + "adv/get?p=7&" + adParams(vid, videoInfoUPS)
				+ "&preview_id=" + Util.URLEncoder(previewId);
	}

	/**
	 * The pause advert of a video (p 10); pvid is the playing video's id.
	 */
	public static String getAdPauseData(String pvid, String vid, VideoInfoUPS videoInfoUPS) {
		return YOUKU_OTT_PLAY_DOMAIN + "adv/get?p=10&" + adParams(vid, videoInfoUPS)
				+ "&pvid=" + Util.URLEncoder(pvid);
	}

	/**
	 * The mid-roll advert (p 8) at a point of the video: time is the point, playTime the time
	 * played so far, both in seconds.
	 */
	public static String getAdMidData(String videoId, String totalId, int time, int playTime, VideoInfoUPS videoInfoUPS) {
		return YOUKU_OTT_PLAY_DOMAIN + "adv/get?p=8&" + adParams(videoId, videoInfoUPS)
				+ "&tid=" + Util.URLEncoder(totalId) + "&ps=" + time + "&pt=" + playTime;
	}
}
