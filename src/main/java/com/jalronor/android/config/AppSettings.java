/*
 * Holds the app's static settings: file paths, values read from and written to the inherited
 * config store (getConfig/setConfig) with defaults, server domains that depend on app type, and
 * builders for every server request URL. Most builders pick a domain, append getArguments(), and
 * many pass the URL through DataPluginHelper.handleStringData with code 10000 so a data plugin can
 * rewrite it. Region data flows from loadIpInfo into parseIpInfo and the config_ipinfo key, which
 * getIpInfoEncoded, getRegionParams and getProvince read back. Server settings arrive through
 * refreshSettings and parseSettingsJson, which store keys that the getters read later. Static
 * caches (clientIp, province, isp, duokanCache, liteMode, settingsPending) are shared by all
 * callers.
 */
package com.jalronor.android.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.common.LibType;
import com.belnovio.android.extend.ad.AdImageResource;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.IPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.PrefsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ad.SplashAdCache;
import com.jalronor.android.ApkStore;
import com.jalronor.android.AppHelper;
import com.jalronor.android.AppLogger;
import com.jalronor.android.R;
import com.jalronor.android.StatHelper;
import com.jalronor.android.StatReporter;
import com.jalronor.android.UpgradeManager;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.database.VideoFileCache;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.FileItem;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.UserDataType;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoSourceOrder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members. Getters without a static cache read the stored string again on each
 * call, so a value written by parseSettingsJson takes effect on the next call.
 */
public final class AppSettings extends BaseSetting {
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Delegates to the inherited getAppFilePath(), so the two always agree.
	 */
	public static String getAppFileRoot() {
        return getAppFilePath();
	}

	/**
	 * The four index paths are siblings under getAppDataPath() (index, index_new, index_tmp,
	 * index_bak). None of these getters creates anything on disk.
	 */
	public static String getIndexFilePath() {
		return Utility.combinePath(getAppDataPath(), "index");
	}

	public static String getIndexNewFilePath() {
		return Utility.combinePath(getAppDataPath(), "index_new");
	}

	public static String getIndexTempFilePath() {
		return Utility.combinePath(getAppDataPath(), "index_tmp");
	}

	public static String getIndexBackupFilePath() {
		return Utility.combinePath(getAppDataPath(), "index_bak");
	}

	/**
	 * Creates the libs directory on demand. The mkdirs() result is ignored, so the path is
	 * returned even if creation failed.
	 */
	public static String getLibsDir() {
		File dir = new File(Utility.combinePath(getAppDataPath(), "libs"));
		if (!dir.exists()) dir.mkdirs();
		return dir.getAbsolutePath();
	}

    /**
     * Nulls the stored position on every VideoFile row in one statement and returns whatever
     * executeSql reports.
     */
    public static Boolean clearPlayPositions() {
        return LocalDatabase.executeSql("update VideoFile set PlayPosition=NULL", null);
    }

    /**
     * Steps run in a fixed order: empty RecentVideoFile, delete the VideoFile rows whose FileName
     * matches each top-level item's FilePath, null the positions on the rows left, then drop the
     * in-memory file cache. The returned value reflects only the first delete.
     */
    public static boolean clearRecentAndPlayPositions() {
        Boolean result = LocalDatabase.executeSql("delete from RecentVideoFile", null);
        ArrayList<FileItem> rootItems = VideoFileCache.getTopLevelFiles();
        if (rootItems.size() > 0) {
            for (FileItem item: rootItems) {
                LocalDatabase.executeSql("delete from VideoFile where FileName=?", new Object[]{item.FilePath});
            }
        }
        LocalDatabase.executeSql("update VideoFile set PlayPosition=NULL", null);
        // Cleared after the table changes so the cache does not keep entries for rows just
        // removed.
        VideoFileCache.clearFiles();
        return result;
	}

	/**
	 * Defaults to 2 when the key is unset.
	 */
	public static int getPlayInterval() {
		return getConfigInt("config_play_interval", 2);
	}

	/**
	 * Any value that is unset, non-numeric or not positive becomes 21. For example "abc" fails to
	 * parse and the exception is swallowed, leaving 0, and both "0" and "-3" give 21, while "18"
	 * gives 18.
	 */
	public static int getPlayerFontSize() {
		String fontSize = getConfig("PlayerFontSize");
		int nFontSize = 0;
		if (fontSize != null && fontSize != "") {
			try {
				nFontSize = Integer.valueOf(fontSize);
			} catch (Exception e) {

			}
		}
		if (nFontSize <= 0) nFontSize = 21;
		return nFontSize;
	}
	
	/**
	 * Stored as the text "true" or "false". The argument must not be null, because toString() is
	 * called on it.
	 */
	public static void setHasException(Boolean bHas) {
		setConfig("IsHasException", bHas.toString());
	}
	
	/**
	 * Reads back the flag that setHasException stores under the same key.
	 */
	public static Boolean hasException() {
		Boolean bHas = getConfigBoolean("IsHasException");
		return bHas;
	}
	
	/**
	 * Any exception from storing is swallowed, so a failure leaves the previous text in place.
	 */
	public static void setExceptionString(String strException) {
		try {
			setConfig("config_exception_string", strException);
		} catch (Exception e) {
			
		}
	}
	
	public static String getExceptionString() {
		String strException = null;
		try {
			strException = getConfig("config_exception_string");
		} catch (Exception e) {
			
		}
		// An empty stored string is turned into null, so callers only need to test for null.
		if (strException == null || strException.length() == 0)
			return null;
		return strException;
	}
	
	/**
	 * Stored as decimal text. getDecodeMode reads it back and parses it.
	 */
	public static void setDecodeMode(int iDecode) {
		setConfig("config_play_decode", String.valueOf(iDecode));
	}

    /**
     * Falls back to getDefaultDecode() only when the key is unset or empty. A non-numeric value
     * makes Integer.valueOf throw NumberFormatException, which is not caught here.
     */
    public static int getDecodeMode() {
        String strDecodeMode = getConfig("config_play_decode");
        if (strDecodeMode == null || strDecodeMode.length() == 0)
            return getDefaultDecode();
        return Integer.valueOf(strDecodeMode);
    }

	// a configured value of 0 or 1 wins; otherwise TVs default to 0 and other devices to 1
	public static int getDefaultDecode() {
		String strDecodeType = getConfig("defaultdecode");
		int iDecode = -1;
		if (strDecodeType != null && strDecodeType.length() > 0)
			iDecode = Utility.parseInt(strDecodeType);
		if ((iDecode == 0) || (iDecode == 1))
			return iDecode;

		if (Utility.isTV()) return 0;
		return 1;
	}

	/**
	 * Follows the same rule as getDefaultDecode but reads the defaultdecode_live key. For example
	 * a stored "2" is ignored, so a TV gets 0 and other devices get 1.
	 */
	public static int getDefaultLiveDecode() {
		String strDecodeType = getConfig("defaultdecode_live");
		int iDecode = -1;
		if (strDecodeType != null && strDecodeType.length() > 0)
			iDecode = Utility.parseInt(strDecodeType);
		if ((iDecode == 0) || (iDecode == 1))
			return iDecode;

		if (Utility.isTV()) return 0;
		return 1;
	}

	/**
	 * Returns the stored long, or 0 when the key is missing or unparsable, so a first run compares
	 * against zero.
	 */
	public static long getUpgradeLastTime() {
		String strLastTime = getConfig("config_upgrade_lasttime");
		long lastTime = 0;
		if (!Utility.stringIsEmpty(strLastTime)) {
			try {
				lastTime = Long.valueOf(strLastTime);
			} catch (Exception e) {
			}
		}
		return lastTime;
	}
	
	/**
	 * Written as decimal text so getUpgradeLastTime can parse it back with Long.valueOf.
	 */
	public static void setUpgradeLastTime(long lastTime) {
		setConfig("config_upgrade_lasttime", String.valueOf(lastTime));
	}

	/**
	 * Uses the configured download_folder if it exists or can be created. If mkdirs() returns
	 * false or throws SecurityException, or nothing is configured, it falls back to a fixed
	 * Download folder under /mnt/sdcard. That folder is created when missing, and the result of
	 * creating it is not checked.
	 */
	public static String getDownloadFolder() {
		String folder = getConfig("download_folder");
		if (folder != null && folder.length() > 0) {
			File file = new File(folder);
			if (!file.exists()) {
				try {
					if (!file.mkdirs())
						folder = null;
				} catch (SecurityException e) {
					e.printStackTrace();
					folder = null;
				}
			}
		} else {
			folder = null;
		}
		if (folder == null) {
            folder = Utility.combinePath("/mnt/sdcard/JalroNor/", "Download");
			File file = new File(folder);
			if (!file.exists())
				file.mkdirs();
		}
		return folder;
	}

	/**
	 * The key is URI-component encoded. page and size are written as given, and the shared
	 * arguments go last.
	 */
	public static String buildSearchUrl(String key, int page, int size) {
		return String.format("http://%s/moli20/moli-tv/search?page=%d&size=%d&key=%s&%s", getServerDomain2(), page, size, Utility.encodeURIComponent(key), getArguments());
	}

	/**
	 * Same as buildSearchUrl but also adds type, which is inserted without encoding, so callers
	 * must pass URL-safe text.
	 */
	public static String buildTypedSearchUrl(String key, String type, int page, int size) {
		return String.format("http://%s/moli20/moli-tv/search?page=%d&size=%d&key=%s&type=%s&%s", getServerDomain2(), page, size, Utility.encodeURIComponent(key), type, getArguments());
	}

	public static String buildTopUrl(int page, int size) {
		return String.format("http://%s/moli20/moli-tv/top?page=%d&size=%d&%s", getServerDomain2(), page, size, getArguments());
	}

	/**
	 * Built from the external storage root rather than from the app path. The directory is not
	 * created here.
	 */
	public static String getGameCacheDir() {
		return Utility.combinePath(Utility.combinePath(Environment.getExternalStorageDirectory().getAbsolutePath(), "JalroNor"), "GameCache");
	}

    /**
     * In lite mode the size is fixed at 30 and the pagesize key is ignored. Otherwise the key
     * applies, with 40 as the default.
     */
    public static int getPageSize() {
        return liteMode ? 30 : getConfigInt("pagesize", 40);
    }

	public static int getSearchPageSize() {
		return getConfigInt("searchpagesize", 30);
	}

    public static int getTopicPageSize() {
        return getConfigInt("topicpagesize", 24);
    }

	/**
	 * A non-empty serverdomain_set overrides everything. Otherwise the serverdomain key applies,
	 * with a default chosen by app type: one for the two Baby variants, one for MoliTVCIBN, one
	 * for all others. The live domain and most builders depend on this value.
	 */
	public static String getServerDomain2() {
		String domainSet = getConfig("serverdomain_set");
		String domain = null;
		if (Utility.stringIsEmpty(domainSet)) {
            if (Utility.getAppType() == AppType.JalroNorBaby || Utility.getAppType() == AppType.JalroNorBabyHD) {
                domain = getConfig("serverdomain", "baby.api.vendor.example");
            } else if (Utility.getAppType() == AppType.MoliTVCIBN) {
                domain = getConfig("serverdomain", "api.partner.example");
            } else {
                domain = getConfig("serverdomain", "api2.vendor.example");
            }
		} else {
			domain = domainSet;
		}
		return domain;
	}

    /**
     * Only the JalroNor and MoliTVHD app types get a non-empty default: three comma-separated
     * host:port entries. Every other type defaults to an empty list unless serverdomainproxy_3 is
     * configured.
     */
    public static String getServerProxyList() {
        if (Utility.getAppType() != AppType.JalroNor && Utility.getAppType() != AppType.MoliTVHD) {
            return getConfig("serverdomainproxy_3", "");
        } else {
            return getConfig("serverdomainproxy_3", "203.0.113.1:8889,203.0.113.2:8889,203.0.113.3:8889");
        }
    }

	/**
	 * Empty when unconfigured, so callers must handle "" as "no CDN".
	 */
	public static String getCdnDomain() {
		String domain = getConfig("cdndomain", "");
		return domain;
	}

	/**
	 * The default differs only for MoliTVCIBN. The mobile, ad, bind and image domains below use
	 * the same two-way choice.
	 */
	public static String getUserDomain() {
        return getConfig("userdomain", Utility.getAppType() == AppType.MoliTVCIBN ? "my.partner.example" : "my.vendor.example");
	}

    public static String getMobileDomain() {
        return getConfig("mobiledomain", Utility.getAppType() == AppType.MoliTVCIBN ? "m.partner.example" : "m.vendor.example");
    }

	/**
	 * Three-way default, like getServerDomain2: Baby variants, MoliTVCIBN, then everything else.
	 */
	public static String getLogDomain() {
        if (Utility.getAppType() == AppType.JalroNorBaby || Utility.getAppType() == AppType.JalroNorBabyHD) {
            return getConfig("logdomain", "baby.log.vendor.example");
        } else {
            return getConfig("logdomain", Utility.getAppType() == AppType.MoliTVCIBN ? "log.partner.example" : "log.vendor.example");
        }
	}

	/**
	 * When serverdomain_set is present the live domain is always the server domain. Otherwise
	 * livedomain applies, and an empty value or one equal to the server domain resolves to
	 * getServerDomain2(). For example, with no override and livedomain unset, the result is the
	 * server domain.
	 */
	private static String getLiveDomain() {
		String domainSet = getConfig("serverdomain_set");
		String domain = null;
		if (Utility.stringIsEmpty(domainSet)) {
			domain = getConfig("livedomain", getServerDomain2());
			if (Utility.stringIsEmpty(domain) || domain.equals(getServerDomain2()))
				domain = getServerDomain2();
		} else {
			domain = getServerDomain2();
		}
		return domain;
	}

    public static String getAdDomain() {
        return getConfig("addomain", Utility.getAppType() == AppType.MoliTVCIBN ? "ad.partner.example" : "ad.vendor.example");
    }

	/**
	 * Used by all the https builders (login, status, play, fav, data and so on).
	 */
	private static String getBindDomain() {
        return getConfig("binddomain", Utility.getAppType() == AppType.MoliTVCIBN ? "user.partner.example" : "u1.vendor.example");
	}

	/**
	 * Returns null when the configured list is empty, otherwise the comma split. Entries are not
	 * trimmed, so "a, b" yields " b" as the second domain.
	 */
	public static String[] getBackupDomains() {
		String domains = getConfig("backupdomain", "api.player.example,tv.player.example");
		if (Utility.stringIsEmpty(domains))
			return null;
		return domains.split(",");
	}

	/**
	 * A non-empty value from the data plugin wins. Otherwise the URL is built from an app-type
	 * host on port 9312 with the /nosource path.
	 */
	public static String getDefaultNoSourceUrl() {
		String noSourceUrl = null;
		IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
        if (dataPlugin != null) {
            noSourceUrl = (String)dataPlugin.getData(DataPluginHelper.TYPE_DATA_NOSOURCELOG, null);
			if (noSourceUrl != null && noSourceUrl instanceof String) {

            } else {
				noSourceUrl = null;
			}
        }
		if (Utility.stringIsEmpty(noSourceUrl)) {
			noSourceUrl = "http://" + (Utility.getAppType() == AppType.MoliTVCIBN ? "qos.partner.example:9312" : "log1.vendor.example:9312") + "/nosource";
		}
		return noSourceUrl;
	}

	/**
	 * Action is fixed at 0 here. The user id and device model are encoded, but the device id is
	 * inserted as is.
	 */
	public static String buildBindingUrl() {
		return String.format("http://%s/api/binding.aspx?deviceid=%s&userid=%s&devicename=%s&action=%d&%s", getUserDomain(), getDeviceID(), Utility.encode(getUserID()),  Utility.encode(Build.MODEL), 0, getArguments());
	}

	/**
	 * The code is inserted without encoding, so callers must pass URL-safe text.
	 */
	public static String buildBindCodeUrl(String code, int action) {
		return String.format("http://%s/api/binding.aspx?deviceid=%s&userid=%s&code=%s&action=%d&%s", getUserDomain(), getDeviceID(), Utility.encode(getUserID()), code, action, getArguments());
	}

	/**
	 * The code parameter is included only when userCode is non-empty. Both variants encode the
	 * user id.
	 */
	public static String buildSyncChannelUrl(String userId, String userCode, int action) {
        if (Utility.stringIsEmpty(userCode))
            return String.format("http://%s/api/syncchannel.aspx?userid=%s&deviceid=%s&action=%d&%s", getUserDomain(), Utility.encode(userId), getDeviceID(), action, getArguments());
        else
		    return String.format("http://%s/api/syncchannel.aspx?userid=%s&deviceid=%s&code=%s&action=%d&%s", getUserDomain(), Utility.encode(userId), getDeviceID(), userCode, action, getArguments());
	}

	/**
	 * msg is inserted without encoding, so callers must pass an already-encoded query value. The
	 * same holds for buildLogUrl.
	 */
	public static String buildLog2Url(String msg) {
		return String.format("http://%s/log2.aspx?f=%s&%s", getLogDomain(), msg, getArguments());
	}

	public static String buildLogUrl(String msg) {
		return String.format("http://%s/log.aspx?f=%s&%s", getLogDomain(), msg, getArguments());
	}

	/**
	 * A null fv becomes "". def is the screen height, capped at 720 unless the screen is large.
	 * For example, a non-large 1920x1080 screen sends def=720&defw=1920. An empty domain falls
	 * back to getServerDomain2().
	 */
	public static String buildHomeUrl(String fv, String domain) {
        if (fv == null)
            fv = "";
		int screenWidth = AppHelper.getScreenWidth();
        int screenHeight = AppHelper.getScreenHeight();
		int defHeight = screenHeight;
		if (!AppHelper.isLargeScreen() && screenHeight > 720) {
			defHeight = 720;
		}

		String url = String.format("http://%s/moli20/moli-tv/tvhome?fv=%s&def=%d&defw=%d&%s", Utility.stringIsEmpty(domain) ? getServerDomain2() : domain, fv, defHeight, screenWidth, getArguments());
		return DataPluginHelper.handleStringData(10000, url);
	}

	/**
	 * Produces encoded "country,province,city,isp" text, or "" when nothing is known. In DEBUG
	 * with a non-empty province, the value comes from getProvince/getIsp: a province found in
	 * R.array.province gets the R.string.china text as country, and any other province is put in
	 * the country slot. Outside DEBUG, or when the province is empty, the stored config_ipinfo is
	 * encoded instead.
	 */
	public static String getIpInfoEncoded() {
		String result = "";
		if (Utility.DEBUG) {
			String province = getProvince();
			String isp = getIsp();
			if (!Utility.stringIsEmpty(province)) {
				Context context = Utility.getContext();
				String[] provinces = context.getResources().getStringArray(R.array.province);
				boolean hasProvince = false;
				for (String item : provinces) {
					if (province.equalsIgnoreCase(item)) {
						hasProvince = true;
						break;
					}
				}
				if (hasProvince) {
					String ipinfo = String.format("%s,%s,%s,%s", 
							Utility.getContext().getString(R.string.china),
							province,
							"",
							isp);
					result = Utility.encode(ipinfo);
				} else {
					String ipinfo = String.format("%s,%s,%s,%s", 
							province,
							"",
							"",
							isp);
					result = Utility.encode(ipinfo);
				}
				return result;
			}
		}
		String ipinfo = getConfig("config_ipinfo");
		if (!Utility.stringIsEmpty(ipinfo))
			result = Utility.encode(ipinfo);
		return result;
	}

	/**
	 * Returns "Region=...&ISP=..." or "" when no ipinfo is stored. It uses fields 0, 1 and 3 of
	 * config_ipinfo (city is skipped), and an empty province falls back to the country. For
	 * example "X,,,Y" gives Region=X&ISP=Y. In DEBUG it uses the values from getProvince/getIsp,
	 * which setProvince/setIsp can override.
	 */
	private static String getRegionParams() {
        String ipInfo = null;
        if (Utility.DEBUG) {
            String province = AppSettings.getProvince();
            String isp = AppSettings.getIsp();
            ipInfo = "Region=" + Utility.encodeURI(province) + "&ISP=" + Utility.encodeURI(isp);
        } else {
            String ipinfo = AppSettings.getConfig("config_ipinfo");
            if (!Utility.stringIsEmpty(ipinfo)) {
                String[] infos = ipinfo.split(",");
                String country = infos.length > 0 ? infos[0] : "";
                String province = infos.length > 1 ? infos[1] : "";
                String isp = infos.length > 3 ? infos[3] : "";
                country = Utility.correctNullString(country);
                province = Utility.correctNullString(province);
                if (Utility.stringIsEmpty(province) && !Utility.stringIsEmpty(country))
                    province = country;
                isp = Utility.correctNullString(isp);
                ipInfo = "Region=" + Utility.encodeURI(province) + "&ISP=" + Utility.encodeURI(isp);
            }
        }
        return ipInfo == null ? "": ipInfo;
	}

	public static String buildLiveChannelsUrl(String liveChannelTime) {
        String url = null;
        if (Utility.DEBUG) {
            // In DEBUG the region part comes from getRegionParams, which is appended to
            // getArgumentsWithoutRegion(), so the DEBUG province and ISP drive the live list. A
            // null time sends an empty value, and any other time is encoded.
            url = String.format("http://%s/moli20/moli-tv/videolive?time=%s&%s&%s", getLiveDomain(), (liveChannelTime == null ? "" : Utility.encode(liveChannelTime)), getArgumentsWithoutRegion(), getRegionParams());
        } else {
            url = String.format("http://%s/moli20/moli-tv/videolive?time=%s&%s", getLiveDomain(), (liveChannelTime == null ? "" : Utility.encode(liveChannelTime)), getArguments());
        }
        return DataPluginHelper.handleStringData(10000, url);
	}

	/**
	 * Same branching as buildLiveChannelsUrl, against the videolive-light endpoint.
	 */
	public static String buildLiveChannelsLightUrl(String liveChannelTime) {
        String url = null;
        if (Utility.DEBUG) {
            url = String.format("http://%s/moli20/moli-tv/videolive-light?time=%s&%s&%s", getLiveDomain(), (liveChannelTime == null ? "" : Utility.encode(liveChannelTime)), getArgumentsWithoutRegion(), getRegionParams());
        } else {
            url = String.format("http://%s/moli20/moli-tv/videolive-light?time=%s&%s", getLiveDomain(), (liveChannelTime == null ? "" : Utility.encode(liveChannelTime)), getArguments());
        }
        return DataPluginHelper.handleStringData(10000, url);
	}

	/**
	 * The channel id is inserted without encoding. DEBUG builds swap in the region parameters as
	 * in the other live builders.
	 */
	public static String buildLiveSourceUrl(String liveChannelId) {
        String url = null;
        if (Utility.DEBUG) {
            url = String.format("http://%s/moli20/moli-tv/videolive-source?channel=%s&%s&%s", getLiveDomain(), liveChannelId, getArgumentsWithoutRegion(), getRegionParams());
        } else {
            url = String.format("http://%s/moli20/moli-tv/videolive-source?channel=%s&%s", getLiveDomain(), liveChannelId, getArguments());
        }
        return DataPluginHelper.handleStringData(10000, url);
	}

	/**
	 * url is a ready query fragment placed directly after the _channel value, so it must start
	 * with "&". times fills _channel and cid fills _tag.
	 */
	public static String buildVideoListUrl(int page, int size, String url, int times, int cid) {
        String realUrl = String.format("http://%s/moli20/moli-tv/getvideo?page=%d&size=%d&_channel=%d%s&_tag=%d&%s", getServerDomain2(), page, size, times, url, cid, getArguments());
		return DataPluginHelper.handleStringData(10000, realUrl);
	}

	public static String buildTopicUrl(int size, int type, String url) {
		// The url fragment is appended without encoding right after size, and iv=2 is added.
		// buildTopicUrlNoIv builds the same URL without iv.
		String _url = String.format("http://%s/moli20/moli-tv/gettopic?iv=2&page=%d&size=%d%s&%s", getServerDomain2(), size, type, url, getArguments());
		return DataPluginHelper.handleStringData(10000, _url);
	}

    public static String buildTopicUrlNoIv(int size, int type, String url) {
        String _url = String.format("http://%s/moli20/moli-tv/gettopic?page=%d&size=%d%s&%s", getServerDomain2(), size, type, url, getArguments());
        return DataPluginHelper.handleStringData(10000, _url);
    }

	public static String buildTopicVideoUrl(int id) {
		String _url = String.format("http://%s/moli20/moli-tv/topicvideo?topic=%d&%s", getServerDomain2(), id, getArguments());
		return DataPluginHelper.handleStringData(10000, _url);
	}
	
	/**
	 * code fills _tag and version fills type.
	 */
	public static String buildTvTopicNavUrl(int code, int version) {
		String urlString = String.format("http://%s/moli20/moli-tv/tvtopicnav?_tag=%d&type=%d&%s", getServerDomain2(), code, version, getArguments());
		return DataPluginHelper.handleStringData(10000, urlString);
	}
	
	/**
	 * Returns "" for keys of zero or below. The directory is the integer quotient key/1000, so key
	 * 123456 maps to /123/123456.jpg on the image domain.
	 */
	public static String buildImageUrl(int imagekey) {
        if (imagekey <= 0)
            return "";
		int base = imagekey / 1000;
		String imgDomain = BaseSetting.getConfig("imagedomain", Utility.getAppType() == AppType.MoliTVCIBN ? "img.partner.example" : "img.vendor.example");
		String imageUrl = String.format("http://%s/%d/%d.jpg", imgDomain, base, imagekey);
		return imageUrl;
	}

	public static String buildTvFilterUrl(int cid) {
        String url = String.format("http://%s/moli20/moli-tv/tvfilter?_channel=%d&%s", getServerDomain2(), cid, getArguments());
		return DataPluginHelper.handleStringData(10000, url);
	}

	public static String buildTvNavUrl(int version) {
		String url = String.format("http://%s/moli20/moli-tv/tvnav?_tag=%d&%s", getServerDomain2(), version, getArguments());
		return DataPluginHelper.handleStringData(10000, url);
	}

	public static String buildVideoIntroUrl(int videoid) {
		String url = String.format("http://%s/moli20/moli-tv/videointro-2?vid=%d&%s", getServerDomain2(), videoid, getArguments());
		return DataPluginHelper.handleStringData(10000, url);
	}

	public static String buildSourceListUrl(int videoid) {
		String url = String.format("http://%s/moli20/moli-tv/sourcelist-2?cid=%d&%s", getServerDomain2(), videoid, getArguments());
		return DataPluginHelper.handleStringData(10000, url);
	}

	/**
	 * A positive poid selects sourceinfo-3 and is sent as eid. Otherwise sourceinfo-2 is used with
	 * no eid.
	 */
	public static String buildSourceInfoUrl(int videoid, int categryid, int poid, int episodeid) {
        String url = null;
        if (poid > 0) {
            url = String.format("http://%s/moli20/moli-tv/sourceinfo-3?vid=%d&cid=%d&eid=%d&episode=%d&%s", getServerDomain2(), videoid, categryid, poid, episodeid, getArguments());
        } else {
            url = String.format("http://%s/moli20/moli-tv/sourceinfo-2?vid=%d&cid=%d&episode=%d&%s", getServerDomain2(), videoid, categryid, episodeid, getArguments());
        }
        return DataPluginHelper.handleStringData(10000, url);
	}

	public static String buildMoreVideoUrl(int videoid) {
		// Fixed size of 7 related videos.
		int size = 7;
		return buildMoreVideoUrlWithSize(videoid, size);
	}

	public static String buildMoreVideoUrlWithSize(int videoid, int size) {
		
		String url = String.format("http://%s/moli20/moli-tv/morevideo?vid=%d&size=%d&%s", getServerDomain2(), videoid, size, getArguments());
		return DataPluginHelper.handleStringData(10000, url);
	}
	
	public static String buildPlaylistMoreUrl(int videoId) {
		// Playlist variant: type=pl with a fixed size of 100.
		int size = 100;
        String url = String.format("http://%s/moli20/moli-tv/morevideo?type=pl&vid=%d&size=%d&%s", getServerDomain2(), videoId, size, getArguments());
		return DataPluginHelper.handleStringData(10000, url);
	}

    /**
     * The bind-domain endpoints use https, unlike the http content builders, and none of them goes
     * through handleStringData.
     */
    public static String buildBindStatusUrl() {
        String urlString = String.format("https://%s/qrcode.do?method=bind_status&%s", getBindDomain(), getArguments());
        return urlString;
    }

    public static String buildQrCodeUrl() {
        String urlString = String.format("https://%s/qrcode.do?%s", getBindDomain(), getArguments());
        return urlString;
    }

    public static String buildStatusUrl(String sessionId) {
        String urlString = String.format("https://%s/status.do?sessionid=%s&%s", getBindDomain(), sessionId, getArguments());
        return urlString;
    }

    /**
     * Builds the token-exchange request for the external OAuth service. appid, secret and code go
     * in unencoded, and the app's shared arguments are appended even though the host is not the
     * app server.
     */
    public static String buildWeixinTokenUrl(String weixinAppid, String weiXinAppSecret, String respCode) {
		String urlString = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code&%s", weixinAppid, weiXinAppSecret, respCode, getArguments());
		return urlString;
	}

	public static String buildWeixinAuthUrl(String weixinAccessToken, String weixinOpenID) {
		String urlString = String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s&%s", weixinAccessToken, weixinOpenID, getArguments());
		return urlString;
	}

	public static String buildWeixinRefreshUrl(String weixinAppid, String weixinRefreshToken) {
		String urlString = String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s&%s", weixinAppid, weixinRefreshToken, getArguments());
		return urlString;
	}

	public static String buildLoginUrl() {
        String urlString = String.format("https://%s/login.do?%s", getBindDomain(), getArguments());
        return urlString;
    }

	/**
	 * uid is sent as the unionid parameter, and from=weixin marks the login source.
	 */
	public static String buildWeixinLoginUrl(String accessToken, String openId, String uid) {
        String urlString = String.format("https://%s/login.do?access_token=%s&openid=%s&unionid=%s&from=weixin&%s", getBindDomain(), accessToken, openId, uid, getArguments());
        return urlString;
	}

    public static String buildLogoutUrl(String sessionId, String userId) {
        String urlString = String.format("https://%s/logout.do?sessionid=%s&userid=%s&%s", getBindDomain(), sessionId, userId, getArguments());
        return urlString;
    }

	/**
	 * Unlike most content builders, this one and buildSingleSourceUrl return the raw URL without
	 * calling DataPluginHelper.handleStringData.
	 */
	public static String buildVideoItemUrl(int eid) {
		String url = String.format("http://%s/moli20/moli-tv/videoitem-3?eid=%d&%s", getServerDomain2(), eid, getArguments());
		return url;	
	}

	public static String buildSingleSourceUrl(int mid) {
		String url = String.format("http://%s/moli20/moli-tv/singlesource-3?mid=%d&%s", getServerDomain2(), mid, getArguments());
		return url;	
	}

	/**
	 * Joins the ids with commas, for example {3,7,9} gives vids=3,7,9. A null or empty array sends
	 * an empty vids value. Every element must be non-null, because intValue() is called on each
	 * one.
	 */
	public static String buildVideoIdsUrl(Integer[] ids) {
		StringBuilder taiString = new StringBuilder("");
        if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				taiString.append(ids[i].intValue());
				if (i != ids.length - 1)
					taiString.append(",");
			}
		}
		String url = String.format("http://%s/moli20/moli-tv/getvideo?vids=%s&%s", getServerDomain2(), taiString.toString(), getArguments());
		return url;
	}

	/**
	 * Requests the settings without the service flag.
	 */
	public static String buildSettingUrl(int version) {
		return buildSettingUrlWithService(version, false);
	}

	public static String buildSettingUrlWithService(int version, boolean service) {
		// version is sent as sv, and service=1 is appended only when service is true.
		// refreshSettings sets that flag when there is no current context.
		String  urlString = String.format("http://%s/moli20/moli-tv/setting?sv=%d&%s%s", getServerDomain2(), version, getArguments(), service ? "&service=1" : "");
		return urlString;
	}

    public static String buildLibUpgradeUrl() {
        // The library type is sent by its enum constant name.
        String  urlString = String.format("http://%s/moli20/moli-tv/libupgrade?type=%s&%s", getServerDomain2(), Utility.getLibType().name(), getArguments());
        return urlString;
    }

	public static String buildEpgUrl(String channelId) {
		// EPG comes from the live domain, so it follows the same serverdomain_set override as the
		// channel lists.
		String urlString = String.format("http://%s/moli20/moli-tv/epg?channel=%s&%s", getLiveDomain(), channelId, getArguments());
		return urlString;
	}

	public static String buildStarVideoUrl(int page, int size, int sid) {
		String urlString = String.format("http://%s/moli20/moli-tv/starvideo?page=%d&size=%d&sid=%d&%s", getServerDomain2(), page, size, sid, getArguments());
		return urlString;
	}

	public static String buildStarInfoUrl(int sid) {
		String urlString = String.format("http://%s/moli20/moli-tv/starinfo?sid=%d&%s", getServerDomain2(), sid, getArguments());
		return urlString;
	}

    public static String buildPlayUrl(UserDataType type, String sessionid, String userid) {
        // The method parameter is the UserDataType constant name in lower case. buildFavUrl and
        // buildDataUrl do the same against their own endpoints.
        String urlString = String.format("https://%s/play.do?sessionid=%s&userid=%s&method=%s&%s", getBindDomain(), sessionid, userid, type.name().toLowerCase(), getArguments());
        return urlString;
    }

    public static String buildFavUrl(UserDataType type, String sessionid, String userid) {
        String urlString = String.format("https://%s/fav.do?sessionid=%s&userid=%s&method=%s&%s", getBindDomain(), sessionid, userid, type.name().toLowerCase(), getArguments());
        return urlString;
    }

    public static String buildDataUrl(UserDataType type, String sessionid, String userid) {
        String urlString = String.format("https://%s/data.do?sessionid=%s&userid=%s&method=%s&%s", getBindDomain(), sessionid, userid, type.name().toLowerCase(), getArguments());
        return urlString;
    }

    public static String buildSportsUrl(String sessionid, String userid) {
        String urlString = String.format("https://%s/sports.do?sessionid=%s&userid=%s&%s", getBindDomain(), sessionid, userid, getArguments());
        return urlString;
    }

	public static String buildUserQueryUrl() {
		// queryType is fixed at 2.
		String urlString = String.format("https://%s/moli20/moli-tv/user.aspx?method=query&queryType=%d&%s", getBindDomain(), 2, getArguments());
		return urlString;
	}

	/**
	 * Joins the ids exactly as buildVideoIdsUrl does, against the playlist endpoint.
	 */
	public static String buildPlaylistIdsUrl(Integer[] ids) {
		StringBuilder idsStr = new StringBuilder("");
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				idsStr.append(ids[i].intValue());
				if (i != ids.length - 1)
					idsStr.append(",");
			}
		}
		
		String urlString = String.format("http://%s/moli20/moli-tv/tvplaylist.aspx?ids=%s&%s", getServerDomain2(), idsStr.toString(), getArguments());
		return urlString;
	}

	/**
	 * Returns "" for a null item, for items that are neither LiveChannel nor WebVideoPlayItem, and
	 * for web videos whose id is not positive. A live channel sends its channelId with sourceType
	 * 0, and a web video sends its numeric id with sourceType 1.
	 */
	public static String buildDanmakuUrl(PlayItem playItem) {
		String danmakuUrl = "";
		if (playItem == null) {
			return danmakuUrl;
		}
		String id = "";
		int sourceType = 0;
		if (playItem instanceof LiveChannel) {
			id = ((LiveChannel)playItem).channelId;
			sourceType = 0;
		} else if (playItem instanceof WebVideoPlayItem) {
			if (((WebVideoPlayItem)playItem).getWebVideoId() > 0) {
				id = String.valueOf(((WebVideoPlayItem)playItem).getWebVideoId());
				sourceType = 1;
			}
		}
		// Also catches a LiveChannel whose channelId is empty.
		if (Utility.stringIsEmpty(id))
			return danmakuUrl;
		
		// The device's local time at call time, formatted and then encoded because it contains a
		// space and colons. A new formatter is created on each call.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate	=	new Date(System.currentTimeMillis());
		String datetime = formatter.format(curDate);
	
		danmakuUrl = String.format("http://%s/moli20/moli-tv/danmaku?id=%s&sourceType=%d&datetime=%s&%s", getServerDomain2(), id, sourceType, Utility.encode(datetime), getArguments());
		return danmakuUrl;
	}

    public static String getIpInfoUrl() {
        // A configured ipinfo_url overrides the default, which is built from the server domain.
        // parseSettingsJson watches this key for changes.
        return getConfig("ipinfo_url", String.format("http://%s/moli20/moli-tv/ipinfo.aspx", AppSettings.getServerDomain2()));
    }

    public static String buildPlTagSearchUrl(String key, int page, int pageSize) {
        // key is encoded with Utility.encode here, unlike buildSearchUrl, which uses
        // encodeURIComponent.
        String url = String.format("http://%s/moli20/moli-tv/search?type=pltag&key=%s&page=%d&size=%d&%s", getServerDomain2(), Utility.encode(key), page, pageSize, getArguments());
        return url;
    }

    public static String buildPlAuthorSearchUrl(String key, int page, int pageSize) {
        String url = String.format("http://%s/moli20/moli-tv/search?type=plauthor&key=%s&page=%d&size=%d&%s", getServerDomain2(), Utility.encode(key), page, pageSize, getArguments());
        return url;
    }

    public static String getChecklistUrl() {
        return String.format("http://%s/checklist.txt", getServerDomain2());
    }

    /**
     * Set only by parseIpInfo. It stays null until an ipinfo response carrying an ip field has
     * been parsed.
     */
    private static String clientIp = null;
    /**
     * Lazy caches for getProvince and getIsp, replaced by setProvince and setIsp. parseIpInfo
     * declares locals with the same names, which shadow these and leave them untouched.
     */
    private static String province = null;
    private static String isp = null;
    /**
     * Null until the first isDuokanDevice call, then holds that result for the rest of the
     * process.
     */
    private static Boolean duokanCache = null;
    public static String getClientIp() { return clientIp; }
    // merges the fetched ip info into the stored one; live channels are reloaded when it changed
    private static void parseIpInfo(JSONObject ipInfoJson) throws JSONException {
        // clientIp is updated before the marker check below, so it changes even when the rest of
        // the response is ignored.
        if (ipInfoJson.has("ip")) clientIp = ipInfoJson.getString("ip");
        String country = "";
        String province = "";
        String city = "";
        String isp = "";
        if (ipInfoJson.has("country")) country = ipInfoJson.getString("country");
        // When the country equals a fixed decoded marker string, the response is dropped: nothing
        // is stored, no reload happens and no report is sent.
        if (Utility.decode("%e6%9c%aa%e5%88%86%e9%85%8d%e6%88%96%e8%80%85%e5%86%85%e7%bd%91IP").equalsIgnoreCase(country))
            return;
        // A literal "null" text from the server is treated as empty in every field.
        country = country == null || country.equalsIgnoreCase("null") ? "" : country;
        if (ipInfoJson.has("province")) province = ipInfoJson.getString("province");
        province = province == null || province.equalsIgnoreCase("null") ? "" : province;
        if (ipInfoJson.has("city")) city = ipInfoJson.getString("city");
        city = city == null || city.equalsIgnoreCase("null") ? "" : city;
        if (ipInfoJson.has("isp")) isp = ipInfoJson.getString("isp");
        isp = isp == null || isp.equalsIgnoreCase("null") ? "" : isp;
        String curCountry = "";
        String curProvince = "";
        String curCity = "";
        String curIsp = "";
        boolean settingChanged = false;
        String ipinfo = getConfig("config_ipinfo");
        // The previous values come from the stored comma-separated string. Missing trailing fields
        // stay "".
        if (!Utility.stringIsEmpty(ipinfo)) {
            String[] infos = ipinfo.split(",");
            if (infos != null && infos.length > 0) {
                curCountry = infos.length > 0 ? infos[0] : "";
                curProvince = infos.length > 1 ? infos[1] : "";
                curCity = infos.length > 2 ? infos[2] : "";
                curIsp = infos.length > 3 ? infos[3] : "";
            }
        }
        // The merge keeps a stored field only while no earlier field has changed. An empty
        // incoming country always keeps the stored one. Once a field differs, later empty fields
        // are compared as "" and stored empty. For example, stored "A,P,C,I" plus incoming country
        // B with the rest empty gives "B,,,".
        if (Utility.stringIsEmpty(country)) {
            country = curCountry;
        } else {
            if (!country.equalsIgnoreCase(curCountry))
                settingChanged = true;
        }
        if (Utility.stringIsEmpty(province) && !settingChanged) {
            province = curProvince;
        } else {
            if (!province.equalsIgnoreCase(curProvince))
                settingChanged = true;
        }
        if (Utility.stringIsEmpty(city) && !settingChanged) {
            city = curCity;
        } else {
            if (!city.equalsIgnoreCase(curCity))
                settingChanged = true;
        }
        if (Utility.stringIsEmpty(isp) && !settingChanged) {
            isp = curIsp;
        } else {
            if (!isp.equalsIgnoreCase(curIsp))
                settingChanged = true;
        }
        // Guards against nulls from getString so the format below never writes "null".
        country = country == null ? "" : country;
        province = province == null ? "" : province;
        city = city == null ? "" : city;
        isp = isp == null ? "" : isp;
        ipinfo = String.format("%s,%s,%s,%s", country, province, city, isp);
        // Written on every successful parse, even when nothing changed.
        setConfig("config_ipinfo", ipinfo);
        AppLogger.info("ipinfo: " + ipinfo);
        // On a change, live channels reload immediately if the manager exists, or a forced load is
        // flagged for when it is created. Device info is reported after that.
        if (settingChanged) {
            if (LiveChannelManager.hasInstance())
                LiveChannelManager.getInstance().downloadLiveChannel(true);
            else
                LiveChannelManager.setNeedForced();
            StatReporter.reportDeviceInfo();
        }
    }

    /**
     * Fetches getIpInfoUrl asynchronously. Results that are not a String or not a JSONObject are
     * ignored, parse errors are swallowed and request errors do nothing, so a failure leaves the
     * stored ipinfo unchanged.
     */
    private static void requestIpInfoOnline() {
        WebDataApi.requestString(getIpInfoUrl(),
                new AsyncRequest() {
                    @Override
                    public void RequestComplete(Object param, Object result) {
                        if (result == null || !(result instanceof String))
                            return;

                        try {
                            Object retObj = Utility.parseJSONObject((String)result);
                            if (retObj == null || !(retObj instanceof JSONObject))
                                return;
                            JSONObject resJson = (JSONObject)retObj;
                            parseIpInfo(resJson);
                        } catch (Exception e) {}
                    }

                    @Override
                    public void RequestError(Object object, int code, String msg) {

					}
                }, 0);
    }

    /**
     * Prefers the data plugin's "ipinfo" method. It falls back to the online request when there is
     * no plugin, the plugin lacks the method, the call returns null, or anything throws, including
     * a cast failure when the result is not a JSONObject. Errors while parsing the plugin result
     * are swallowed and do not trigger the fallback.
     */
    public static void loadIpInfo() {
        JSONObject ipInfoJson = null;
        try {
            IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
            if (dataPlugin == null || !dataPlugin.hasMethod("ipinfo")) {
				requestIpInfoOnline();
				return;
			}
            Object resJson = dataPlugin.callMethod("ipinfo", new Object[]{getIpInfoUrl()});
            if (resJson == null) {
                requestIpInfoOnline();
                return;
            }
            ipInfoJson = (JSONObject)resJson;
        } catch (Throwable error) {
            requestIpInfoOnline();
            return;
        }

        try {
            parseIpInfo(ipInfoJson);
        } catch (Throwable error) {

        }
    }

    /**
     * Computed once and cached. A non-empty config_province is used as is. Otherwise the second
     * field of config_ipinfo is checked against R.array.province, and an empty or unknown value
     * becomes the first entry. Without a context, the unchecked value, possibly "", is cached and
     * never recomputed.
     */
    public static String getProvince() {
        if (province == null) {
            province = getConfig("config_province", "");
            if (Utility.stringIsEmpty(province)) {
                String ipinfo = getConfig("config_ipinfo");
                if (!Utility.stringIsEmpty(ipinfo)) {
                    String[] infos = ipinfo.split(",");
                    if (infos.length > 1) {
                        province = infos[1];
                    }
                }


                Context context = Utility.getContext();
				if (context != null) {
					String[] provinces = context.getResources().getStringArray(R.array.province);

					boolean find = false;
					if (!Utility.stringIsEmpty(province)) {
						for (String item: provinces) {
							if (item.equalsIgnoreCase(province)) {
								find = true;
								break;
							}
						}
					}
					
					if (!find) {
						province = provinces[0];
					}
				}
            }
        }
        return province;
	}

    /**
     * Cached after the first call. With no config_isp, the first entry of R.array.isp is used.
     * Without a context, "" is cached for the rest of the process.
     */
    public static String getIsp() {
        if (isp == null) {
            isp = getConfig("config_isp", "");
            if (Utility.stringIsEmpty(isp)) {
                Context context = Utility.getContext();
				if (context != null) {
					isp = context.getResources().getStringArray(R.array.isp)[0];
				}
            }
        }
        return isp;
	}

    /**
     * Updates the cache and the stored key together so getProvince sees the new value without
     * reloading. setIsp does the same for the ISP.
     */
    public static void setProvince(String curProvince) {
        province = curProvince;
        setConfig("config_province", curProvince);
	}

    public static void setIsp(String curIsp) {
        isp = curIsp;
        setConfig("config_isp", curIsp);
	}

    /**
     * False for the two Baby app types, for devices where isDuokanDevice is true, and for the
     * Market_Heijing and Market_TCL_HD channels.
     */
    public static boolean isRegularMarket() {
        return (Utility.getAppType() != AppType.JalroNorBaby && Utility.getAppType() != AppType.JalroNorBabyHD) && !isDuokanDevice() && !"Market_Heijing".equals(getMarketChannel()) && !"Market_TCL_HD".equals(getMarketChannel());
    }

    /**
     * True when the key_duokanplayer preference parses to 1, or else when the lower-cased device
     * model contains "mibox" or "mitv". The first answer is cached, so a later change to the
     * preference is not seen until the process restarts.
     */
    public static boolean isDuokanDevice() {
        if (duokanCache == null) {
            Context context = Utility.getContext();
			if (context != null) {
            	duokanCache = Utility.parseInt(PrefsHelper.loadPreference(context, "shared_jalronor", "key_duokanplayer")) == 1;
            }
            if (duokanCache == null || !duokanCache) {
                String model = Build.MODEL.toLowerCase();
                duokanCache = model.contains("mibox") || model.contains("mitv");
            }
        }
        return duokanCache != null ? duokanCache : false;
	}

    /**
     * Always false on the two Xunma channels. Elsewhere it follows upgrade_withoutlaunch (default
     * true), and devices where isDuokanDevice is true also need upgrade_withoutlaunch_mibox
     * (default true).
     */
    public static boolean isUpgradeWithoutLaunch() {
		return !"Market_Xunma".equals(getMarketChannel()) && ! "Market_Xunma_HD".equals(getMarketChannel()) && getConfigBoolean("upgrade_withoutlaunch", true)
				&& (!isDuokanDevice() || getConfigBoolean("upgrade_withoutlaunch_mibox", true));
    }

    /**
     * Lite mode always gives false and non-official builds always give true. An official build
     * gives true on the Huapu channels or when videoinfo_cocos2d is anything other than 1, so only
     * an official non-Huapu build with that key set to 1 gets false.
     */
    public static boolean isVideoInfoEnabled() {
        if (!liteMode) {
            if (getBuildType() != BuildType.Official) {
                return true;
            } else if (("Market_Huapu".equals(getMarketChannel()) || "Market_Huapu_YunOS".equals(getMarketChannel())) || (getConfigInt("videoinfo_cocos2d", 0) != 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No ads in lite mode or with the x86 library. Otherwise config_showad decides, defaulting to
     * true.
     */
    public static boolean shouldShowAd() {
        if (liteMode)
            return false;
        boolean isX86 = Utility.getLibType() == LibType.Libx86;
        if (isX86)
            return false;
        boolean showAd = getConfigBoolean("config_showad", true);
        return showAd;
    }

    /**
     * Set by refreshSettings(true) and consumed once by runPendingSettingsRefresh.
     */
    private static boolean settingsPending = false;
    /**
     * setting_rt holds the seconds timestamp of the last successful parse, default 0. When it is
     * at or before now, settings are requested with the stored version. A timestamp in the future
     * instead replays the saved upgrade JSON in the background. The service flag is sent when
     * there is no current context.
     */
    public static void refreshSettings(boolean wait) {
        if (wait)
            settingsPending = true;
        boolean serviceOnly = Utility.getCurrentContext() == null;
        int pendingVersion = getConfigInt("setting_version", 0);
        int lastRequestTime = 0 + getConfigInt("setting_rt", 0);
        if (lastRequestTime <= (System.currentTimeMillis() / 1000)) {
            WebDataApi.requestSetting(AppSettings.buildSettingUrlWithService(pendingVersion, serviceOnly));
        } else {
            Utility.runInBackgroundAsync(new Runnable() {
                @Override
                public void run() {
                    String upgradeJson = AppSettings.getConfig("config_upgrade_json");
                    Object obj = Utility.parseJSONObject(upgradeJson);
                    if (obj != null && obj instanceof JSONObject) {
                        UpgradeManager.checkUpgradeResponse((JSONObject)obj, false);
                    }
                }
            });
        }
    }

    /**
     * The flag is cleared before scheduling, so a second call schedules nothing until
     * refreshSettings(true) sets it again.
     */
    public static void runPendingSettingsRefresh() {
        if (settingsPending) {
            settingsPending = false;
            Utility.runInBackgroundAsync(new ConfigSyncTask());
        }
    }

    /**
     * Despite its name, the parameter is the settings JSON text. An empty value is ignored, and
     * all parsing runs on a background thread.
     */
    public static void parseSettingsJson(String url) {
        if (Utility.stringIsEmpty(url))
            return;
        final String json = url;
        Utility.runInBackgroundAsync(new Runnable() {
            @Override
            public void run() {
                boolean ipUrlChanged = false;
                boolean isSetting = Utility.DEBUG;
                Object obj = JsonParser.parseJSONObject(json);
                if (obj != null && obj instanceof JSONObject) {
                    try {
                        JSONObject jsonObj = (JSONObject)obj;
                        boolean success = false;
                        if (jsonObj.has("setting")) {
                            JSONObject setting = jsonObj.getJSONObject("setting");
                            success = false;
                            // Settings apply only when the payload has no setting_version or one
                            // greater than the stored value. For example, stored 5 with incoming 5
                            // is skipped, while 6 is applied, and the loop also stores the new
                            // version.
                            if ((setting.has("setting_version") == false)
                                    || Utility.parseInt(setting.get("setting_version")) > Utility.parseInt(getConfig("setting_version", "0"))) {
                                success = true;
                                if (success) {
                                    Iterator<String> keys = setting.keys();
                                    while(keys.hasNext()) {
                                        String key = keys.next();
                                        String value = setting.getString(key);
                                        // Empty keys and empty values are skipped, so the server
                                        // cannot clear a stored key by sending "".
                                        if (Utility.stringIsEmpty(key)
                                                || Utility.stringIsEmpty(value))
                                            continue;

                                        // Compared before setConfig because getIpInfoUrl reads the
                                        // same key. After storing, loadIpInfo uses the new URL.
                                        if (key.equals("ipinfo_url") && !value.equals(getIpInfoUrl()))
                                            ipUrlChanged = true;
                                        setConfig(key, value);
                                    }
                                    if (ipUrlChanged)
                                        loadIpInfo();
                                    // Re-initialised after the new keys are stored so the source
                                    // order reflects them.
                                    WebVideoSourceOrder.initData(false);
                                }
                            }
                        }

                        if (jsonObj.has("upgrade")) {
                            JSONObject upgradeJson = jsonObj.getJSONObject("upgrade");
                            // Checked immediately, then saved so refreshSettings can replay it
                            // without a request.
                            UpgradeManager.checkUpgradeResponse(upgradeJson, false);
                            setConfig("config_upgrade_json", upgradeJson.toString());
                        }
                        if (jsonObj.has("plugin")) {
                            JSONArray pluginJsonArray = jsonObj.getJSONArray("plugin");
                            if (pluginJsonArray != null && pluginJsonArray.length() > 0) {
                                for (int i = 0; i < pluginJsonArray.length(); i++) {
                                    JSONObject pluginJson = pluginJsonArray.getJSONObject(i);
                                    // Entries missing version, name or url are skipped. The app
                                    // version range is inclusive and defaults to
                                    // 0..Integer.MAX_VALUE. For example, version code 120 with
                                    // minAppVersion 130 skips the entry.
                                    if (pluginJson.has("version") && pluginJson.has("name") && pluginJson.has("url")) {
                                        long version = Utility.parseLong(pluginJson.get("version"));
                                        int minAppVersion = 0;
                                        int maxAppVersion = Integer.MAX_VALUE;
                                        if (pluginJson.has("minAppVersion")) {
                                            minAppVersion = Utility.parseInt(pluginJson.get("minAppVersion"));
                                        }
                                        if (pluginJson.has("maxAppVersion")) {
                                            maxAppVersion = Utility.parseInt(pluginJson.get("maxAppVersion"));
                                        }
                                        int verCode = Utility.getVersionCode();
                                        if (verCode < minAppVersion || verCode > maxAppVersion)
                                            continue;

                                        String name = pluginJson.getString("name");
                                        String url = pluginJson.getString("url");
                                        // Plugins unknown to the factory are skipped. Others are
                                        // reloaded if not loaded, and their version and url are
                                        // stored under per-name keys before sync is called.
                                        IPlugin plugin = PluginFactory.single().create(name);
                                        if (plugin != null) {
                                            if (!plugin.isLoaded())
                                                plugin.reload();
                                            setConfig("plugin_version_" + name, String.valueOf(version));
                                            setConfig("plugin_url_" + name, url);
                                            plugin.sync(version, url);
                                        }
                                    }
                                }
                            }
                        }

                        if (jsonObj.has("applist")) {
                            JSONArray jsonArray = JsonUtil.getJsonArray(jsonObj, "applist");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                ArrayList<AppItem> appItems = AppItem.parseAppItems(jsonArray);
                                ApkStore.setAppItems(appItems);
                            }
                        }

                        // A new, different start image is handled 20000 ms later on the UI thread.
                        // It is copied from the saved startup ad when that ad has the same URL and
                        // its file exists, otherwise it is downloaded to start.jpg under the index
                        // path. start_image is recorded only on a copy or a successful download,
                        // and a failed download restores the bundled asset.
                        final String start_image = jsonObj.has("start_img") ? jsonObj.getString("start_img") : null;
                        success = false;
                        if (!Utility.stringIsEmpty(start_image)) {
                            String currentImage = getConfig("start_image");
                            if (currentImage == null || !currentImage.equalsIgnoreCase(start_image)) {
                                Utility.postInUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String saveFile = Utility.combinePath(getIndexFilePath(), "start.jpg");
                                        AdImageResource imageAd = SplashAdCache.loadSavedAd(AdPosition.Startup);
                                        if (imageAd != null && start_image.equalsIgnoreCase(imageAd.imageUrl) && Utility.isFileExists(imageAd.localPath)) {
                                            Utility.copyFile(imageAd.localPath, saveFile, true);
                                            setConfig("start_image", start_image);
                                            return;
                                        }
                                        WebDataApi.requestDownload(start_image, saveFile,
                                                new AsyncRequest() {
                                                    @Override
                                                    public void RequestComplete(Object param, Object result) {
                                                        setConfig("start_image", start_image);
                                                    }

                                                    @Override
                                                    public void RequestError(Object object, int code, String msg) {
                                                        Utility.copyAssets("start.jpg", Utility.combinePath(getIndexFilePath(), "start.jpg"), true);
                                                    }
                                                }, 0);
                                    }
                                }, 20000);
                            }
                            // Set whenever start_img is non-empty, even if unchanged, so the reset
                            // branch below does not run.
                            success = true;
                        }
                        // With no start_img in the payload, the key is cleared and the bundled
                        // start.jpg is restored after the same 20000 ms delay.
                        if (!success) {
                            Utility.postInUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    setConfig("start_image", "");
                                    Utility.copyAssets("start.jpg", Utility.combinePath(getIndexFilePath(), "start.jpg"), true);
                                }
                            }, 20000);
                        }
                        // Recorded only when every section above completed. refreshSettings
                        // compares it with the current time.
                        setConfig("setting_rt", String.valueOf(System.currentTimeMillis() / 1000));
                    } catch (Exception ex) {
                        // Any JSON error stops the remaining sections and skips the setting_rt
                        // update.
                        AppLogger.error("Setting json error: " + ex.getMessage(), AppLogger.LogModule.data);
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /** The user's answer to the boot start-up question, stored by BootStartupPrompt; 1 is yes. */
    public static boolean isBootStartupEnabled() {
        Context context = Utility.getContext();
        // A missing preference parses to -1, so an unanswered question counts as not enabled.
        return context != null && Utility.parseInt(PrefsHelper.loadPreference(context, "shared_jalronor", "key_bootstartup"), -1) == 1;
    }

    /** Where a failed parse of every source of an episode is reported (with its details as query). */
    public static String getParseFailedReportUrl() {
        // No query is added here.
        return String.format("http://%s/log.aspx", getLogDomain());
    }

    public static boolean isVrMode() {
        // config_vr decides, and its default is true only on the Market_VR channel.
        return getConfigBoolean("config_vr", "Market_VR".equals(getMarketChannel()));
    }

    /**
     * Process-only and never stored. It changes getPageSize, isVideoInfoEnabled and shouldShowAd.
     */
    private static boolean liteMode = false;
    public static boolean isLiteMode() {
        return liteMode;
    }

    public static void setLiteMode(boolean lite) {
        liteMode = lite;
    }

    public static boolean isNotHeijingMarket() {
        return !"Market_Heijing".equals(getMarketChannel());
    }

    /**
     * On the Changhong, TCL_HD and Heijing channels upgrades need upgrade_enabled, which defaults
     * to false. Every other channel always allows them.
     */
    public static boolean isUpgradeEnabled2() {
        String marketChannel = getMarketChannel();
        if ("Market_Changhong".equals(marketChannel) || "Market_TCL_HD".equals(marketChannel) || "Market_Heijing".equals(marketChannel))
            return getConfigBoolean("upgrade_enabled", false);
        return true;
    }

    /**
     * Market_Heijing gets VideoDefinition_HD and every other channel gets VideoDefinition_HD2.
     */
    public static VideoDefinition getVideoDefinition() {
        String marketChannel = getMarketChannel();
        if ("Market_Heijing".equals(marketChannel))
            return VideoDefinition.VideoDefinition_HD;
        return VideoDefinition.VideoDefinition_HD2;
    }
}
