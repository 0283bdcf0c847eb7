/*
 * Turns a video page URL into a map from VideoDefinition to stream URLs. parse2 sends some hosts
 * to other parsers. Otherwise it gets videoId, playlistId and payFlag from the page or from cached
 * info, and rejects paid videos. It then tries loadFromOttApi, loadFromInfoApi and
 * loadFromPhoneApi in that order, stopping at the first that fills the map. A FallbackVideoParser
 * and a short-lived result cache are the last resorts. A found result may then have its first URL
 * checked as m3u8, and may trigger a device report and ad reports built from AdInfoHelper output.
 */
package com.belnovio.videoparser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ads.helper.AdInfoHelper;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public final class SohuVideoParser extends VideoParserBase {
	// Constants
    protected static final HashMap urlKeyToDefinition = new HashMap();
    /**
     * loadFromInfoApi picks one key at random on each call; the list must stay non-empty, because
     * Random.nextInt(0) throws IllegalArgumentException.
     */
    protected static final List apiKeys;
    /**
     * parse2 passes this list to DeviceFilter.matches and, when that returns true, reports
     * decodeType=2.
     */
    public static String[] blockedModels;
    
    static {
    	// Collections
        urlKeyToDefinition.put("", VideoDefinition.VideoDefinition_SD);
        urlKeyToDefinition.put("url_high", VideoDefinition.VideoDefinition_HD);
        urlKeyToDefinition.put("url_super", VideoDefinition.VideoDefinition_HD2);
        urlKeyToDefinition.put("url_original", VideoDefinition.VideoDefinition_1080P);
        apiKeys = new ArrayList();
        apiKeys.add("");
        apiKeys.add("");

        blockedModels = new String[]{
        		"Full AOSP on Tcl Amber3",
                "Full AOSP on Konka Amber3",
                "MiBOX3"
        };
    }

    // Fields
    public static final String sessionId = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
    /**
     * Replaced with a new map at the start of every parse2 call, then filled with decodeType and
     * adinfo just before each report call.
     */
    protected HashMap extraParams = new HashMap<String, String>();
    /**
     * Holds video info JSON under KEY(url), written by parse2 and read by loadCachedInfo when the
     * page gives no videoId.
     */
    private CacheStore cache = new CacheStore();
    
    /**
     * Returns "" if the lookup throws; Settings.Secure.getString can still return null when the
     * value is absent, so callers must accept null.
     */
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }
    
    /**
     * Returns "" for an empty URL or when both attempts fail or throw, since every Throwable is
     * caught here.
     */
    private String parseAdXml(String url) {
    	String adinfo = "";
    	// ---> 广告xml解析 <-----
    	if (!Utility.stringIsEmpty(url)) {
        	// 1.采用android自带的xml parse
    		try {
				// DocumentBuilder.parse(String) treats its argument as a URI and loads it itself,
				// so this first attempt does not use the plugin's HTTP client.
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.parse(url);
				if (doc != null) {
					AdInfoHelper.init();
					adinfo = AdInfoHelper.parseDocument(doc);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// 2.自定义解析方法
			if (Utility.stringIsEmpty(adinfo)) {
				try {
					String xml = getHttpClient().fetch(url);
					if (!Utility.stringIsEmpty(xml)) {
						AdInfoHelper.init();
						adinfo = AdInfoHelper.parseText(xml);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return adinfo;
	}
    
    /**
     * Throws ParserException code 10 when the response is not JSON, its status is not 200 or it
     * has no data object. Each non-empty value found under a urlKeyToDefinition key is rewritten
     * and stored under that key's definition, overwriting any entry already there.
     */
    private void loadFromInfoApi(ParseParams params, HashMap result) {
        // Seeding with nanoTime varies the key choice between calls made close together.
        Random rand = new Random(System.nanoTime());
        int keyIndex = rand.nextInt(SohuVideoParser.apiKeys.size());
        String apiKey = (String) SohuVideoParser.apiKeys.get(keyIndex);
        String api = String.format("http://s1.api.tv.itc.cn/v4/video/info/%s.json?" +
                "site=1&uid=%s&plat=0&sysver=%s&api_key=%s&poid=1&partner=1142&sver=5.9.0",
                params.videoId, params.uid, "4.4.4", apiKey);
        String response = getHttpClient().request(api, "", null, null, "utf-8", false);
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            throw new ParserException(10, "obj is null");
        }
        int status = json.optInt("status");
        if (status != 200) {
            throw new ParserException(10, "stats is not 200");
        }
        JSONObject resultData = json.optJSONObject("data");
        if (resultData != null) {
            Iterator iterator = SohuVideoParser.urlKeyToDefinition.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String value = resultData.optString(key);
                if (!Utility.stringIsEmpty(value)) {
                    String[] playlistUrl = value.split("\\?");
                    if (playlistUrl.length == 2) {
                        value = playlistUrl[0];
                    }
                    // Example: platform 3 gives "...a.m3u8?plat=3&prod=<token>&uid=<sessionId>",
                    // taking the token and uid from the ParseParams built for this request.
                    value = value + "?plat=" + params.platform + "&prod=" + params.product + "&uid=" + params.uid;
                    if (value.toLowerCase().contains("") && !value.toLowerCase().contains("ipad")) {
                    	value = value.replace("", "/ipad");
                    }
                    result.put(entry.getValue(), value);
                }
            }
        } else {
            throw new ParserException(10, "data is null");
        }
    }
    
    /**
     * Always returns a two-element array, primary URL first and backup second; a slot stays null
     * when its lookup is empty or throws, and each lookup is preceded by its own init call.
     */
    private static String[] loadAdUrls(String vid, String tvid) {
		String[] adUrls = new String[2];
        try {
			AdInfoHelper.init();
			String adUrl = AdInfoHelper.getAdUrl(vid, tvid);
			if (!Utility.stringIsEmpty(adUrl)) {
				adUrls[0] = adUrl;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
        try {
			AdInfoHelper.init();
			String adUrl = AdInfoHelper.getBackupAdUrl(vid, tvid);
			if (!Utility.stringIsEmpty(adUrl)) {
				adUrls[1] = adUrl;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
        return adUrls;
	}

    /**
     * Flag 128 is PackageManager.GET_META_DATA. The number comes from the manifest meta-data entry
     * PARTNER_NO; Bundle.getInt gives 0 when the entry is missing, and a null metaData bundle
     * raises an exception that is caught, also giving 0.
     */
    private static int getPartnerNo(Context context) {
        int n = 0;
        try {
            context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 128);
            if (appInfo != null) {
                n = appInfo.metaData.getInt("PARTNER_NO");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return n;
    }
    
    /**
     * Example: " 12 34 " becomes "1234"; null or empty input gives "".
     */
    private static String cleanDeviceId(String deviceId) {
        String deviceIdClean = "";
        if (!Utility.stringIsEmpty(deviceId)) {
            deviceIdClean = deviceId.trim().replaceAll(" ", "");
        }
        return deviceIdClean;
    }
    
    /**
     * Builds a device-derived uid, calls the video info endpoint with it in headers, and fills the
     * result from the playInfo array. A missing or empty playInfo leaves the map empty without
     * throwing, so parse2 goes on to the next source.
     */
    private void loadFromOttApi(ParseParams params, HashMap result) {
    	// 获取参数
        Context appContext = Utility.getContext();
        // -----> 生成ott总的uid <------
        // (1)采集IMEI(imeiId),WLAN MAC地址(lanMac),sysId(sysId),androidId(androidId)
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService("phone");
        // getDeviceId needs the READ_PHONE_STATE permission; without it a SecurityException
        // escapes to parse2, which records it as code 6 and tries the next source.
        String imeiId = telephonyManager.getDeviceId();
        String lanMac = Utility.getLocalMacAddress();
        // sysId is null here, so codes[1] stays '0' and cleanDeviceId(sysId) adds "" to ids.
        String sysId = null;
        String androidId = getAndroidId(appContext);
        // (2)遍历，获取有效的uid[参数素材]
        char[] codes = new char[]{'0', '0', '0', '0'};
        if (!Utility.stringIsEmpty(cleanDeviceId(imeiId))) {
            codes[0] = '1';
        }
        if (!Utility.stringIsEmpty(cleanDeviceId(sysId))) {
            codes[1] = '1';
        }
        if (!Utility.stringIsEmpty(lanMac)) {
            codes[2] = '1';
        }
        // The null check on androidId keeps a missing Android ID from adding the text "null" to
        // ids.
        String ids = (cleanDeviceId(imeiId) + cleanDeviceId(sysId) + lanMac) + (Utility.stringIsEmpty(androidId) ? "" : androidId);
        String ottUid = "";
        if (Utility.stringIsEmpty(ids)) {
            ids = UUID.randomUUID().toString();
            codes[3] = '1';
            ottUid = "" + String.valueOf(codes) + Hasher.hash(ids);
        } else {
            codes[3] = '0';
            ottUid = "" + String.valueOf(codes) + Hasher.hash(ids);
        }
        String cpu_osName = Utility.encode(Build.CPU_ABI);
        String device = Utility.encode(Build.MODEL);
        String id = Utility.encode(Build.FINGERPRINT);
        // This local IP and the ottUid built above are both sent as request headers below.
        String localIp = getLocalIpAddress();
        String partnerNo = "" + getPartnerNo(appContext);
        partnerNo = Utility.stringIsEmpty(partnerNo) ? "" : "";
        String api = String.format("http://api.ott.tv.cp45.ott.cibntv.net/ott-api-v4/v4/video/videoInfo.json?tvVerId=%s&partner=%s&cpu=%s&model=%s&version=%s&fingerprint=%s", new Object[]{
        		params.videoId, partnerNo, cpu_osName, device, "4.4.2", id});
        String response = null;
		HashMap headers = new HashMap();
		// platform api
		headers.put("plat", "15");
		headers.put("packageName", "");
		headers.put("api_key", "");
		headers.put("verify", "");
		// OTT's uid
		headers.put("", ottUid);
		headers.put("partnerNo", partnerNo);
		headers.put("app_id", "22");
		headers.put("sver", "5.4.0");
		headers.put("service_version", "1.4");
		// local ip
		headers.put("", localIp);
		headers.put("productId", "5");
		// User-Agent
		response = getHttpClient().request(api,
				"Dalvik/1.6.0 (Linux; U; Android 4.4.2; " + (Utility.stringIsEmpty(device) ? "" : device) + " Build/CADEV)", 
				headers, null, "utf-8", false);
		JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            throw new ParserException(10, "obj is null");
        }
        // This endpoint reports success as status 0, unlike the info API, which uses 200.
        int status = json.optInt("status");
        if (status != 0) {
            throw new ParserException(10, "stats is not 0");
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            throw new ParserException(10, "data is null");
        }
        JSONArray playInfoList = data.optJSONArray("playInfo");
        if (playInfoList != null && playInfoList.length() > 0) {
            for (int i = 0; i < playInfoList.length(); i++) {
                JSONObject jsonObj = playInfoList.optJSONObject(i);
                if (jsonObj != null) {
                	// 解析url, definition
                	String url = jsonObj.optString("vrUrl");
                	if (!Utility.stringIsEmpty(url)) {
                		String[] playlistUrl = url.split("\\?");
                		if (playlistUrl.length == 2) {
                			url = playlistUrl[0];
                		}
                		url = url + "?plat=" + params.platform + "&prod=" + params.product + "" + partnerNo
                                + "&cv=5.4.0&uid=" + ottUid + "&player=0&p_type=0";
                		if (url.toLowerCase().contains("") && !url.toLowerCase().contains("ipad")) {
                			url = url.replace("", "/ipad");
                		}
                		// The entry's name picks the definition key; every non-matching name falls
                		// through to SD as well.
                		String def = jsonObj.optString("name");
                		if ("".equals(def)) {
                			result.put(VideoDefinition.VideoDefinition_1080P, url);
                		} else if ("".equals(def)) {
                			result.put(VideoDefinition.VideoDefinition_HD2, url);
                		} else if ("".equals(def)) {
                			result.put(VideoDefinition.VideoDefinition_HD, url);
                		} else if ("".equals(def)) {
                			result.put(VideoDefinition.VideoDefinition_SD, url);
                		} else if (!"".equals(def)) {
                			result.put(VideoDefinition.VideoDefinition_SD, url);
                		}
                	}
                }
            }
        }
    }
    
    /**
     * Throws code 8 without a videoId. Site ids "1" and "2" are tried in turn; a status other than
     * 200 throws code 9 only on the last site. The method returns once the map holds any entry; if
     * both sites yield nothing, it returns with the map unchanged and no exception.
     */
    private void loadFromPhoneApi(ParseParams params, HashMap hashMap) {
        if (Utility.stringIsEmpty(params.videoId)) {
            throw new ParserException(8, "");
        }
        String[] siteIds = new String[]{"1", "2"};
        for (int number = 0; number < siteIds.length; number++) {
            String siteId = siteIds[number];
            String url = String.format(
                    "http://m.tv.sohu.com/phone_playinfo?callback=jsonpx1" +
                            "&vid=%s&site=%s&appid=tv&api_key=YOUR_SOHU_API_KEY&plat=17&sver=1.0&partner=1&uid=%s&muid=%s&_c=1&pt=3&qd=680&src=11060001&_=%s",
                            new Object[]{params.videoId, siteId, "1508101047000075", "1474370875184492", String.valueOf(System.currentTimeMillis())});
            String content = getHttpClient().fetch(url);
            if (!Utility.stringIsEmpty(content)) {
                // Each site's text goes through parseJsonObject; a null result or empty content
                // moves straight on to the next site.
                JSONObject root = VideoParserBase.parseJsonObject(content);
                if (root != null) {
                    int status = root.optInt("status");
                    if (status != 200) {
                        if (number >= siteIds.length - 1) {
                            throw new ParserException(9, "playinfo json error " + status);
                        }
                        continue;
                    }
                    JSONObject data = root.optJSONObject("data");
                    if (data != null) {
                        JSONObject urls = data.optJSONObject("urls");
                        if (urls != null) {
                            JSONObject playinfo = urls.optJSONObject("");
                            if (playinfo != null) {
                                JSONArray sd = playinfo.optJSONArray("");
                                String sdUrl;
                                // Only the first element of each array is used; the three arrays
                                // fill SD, HD and HD2 in that order.
                                if (sd != null && sd.length() > 0) {
                                    sdUrl = sd.optString(0);
                                    if (!Utility.stringIsEmpty(sdUrl)) {
                                        hashMap.put(VideoDefinition.VideoDefinition_SD, sdUrl);
                                    }
                                }
                                JSONArray hd = playinfo.optJSONArray("");
                                if (hd != null && hd.length() > 0) {
                                    String hdUrl = hd.optString(0);
                                    if (!Utility.stringIsEmpty(hdUrl)) {
                                        hashMap.put(VideoDefinition.VideoDefinition_HD, hdUrl);
                                    }
                                }
                                JSONArray hd2 = playinfo.optJSONArray("");
                                if (hd2 != null && hd2.length() > 0) {
                                    String hd2Url = hd2.optString(0);
                                    if (!Utility.stringIsEmpty(hd2Url)) {
                                        hashMap.put(VideoDefinition.VideoDefinition_HD2, hd2Url);
                                    }
                                }
                            }
                            // The size check counts entries already in the map; parse2 calls this
                            // only with an empty map, so it means this site produced a URL.
                            if (hashMap.size() > 0) {
                                return;
                            }
                            continue;
                        }
                        continue;
                    }
                    continue;
                }
                continue;
            }
        }
    }
    
    /**
     * Draws from 0 to 121 and appends s as the char with that code, so 65 gives 'A', 97 gives 'a'
     * and 0–9 give U+0000–U+0009. With 61 of 122 values accepted, six characters take about twelve
     * draws. The token is then hashed together with the device and model names.
     */
    protected static String createRandomToken() {
        String token = "";
        while (token.length() < 6) {
            int s = new Random().nextInt(122);
            boolean isNumber = s <= 9 & s >= 0;
            boolean isUpper = s <= 90 & s >= 65;
            boolean isLower = s <= 122 & s >= 97;
            if (isNumber || isUpper || isLower) {
                token = token + ((char) s);
            }
        }
        return VideoParserBase.md5(token + Build.DEVICE + Build.MODEL);
    }

    /**
     * Returns "" when no address is found or the interface list throws SocketException.
     */
    private static String getLocalIpAddress() {
        String hostAddress = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                for (Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Any address that is not an Inet6Address is IPv4 here, loopback included.
                    if (!(inetAddress instanceof Inet6Address)) {
                        String ip = inetAddress.getHostAddress();
                        if (!"".equals(ip)) {
                            hostAddress = ip;
                            // The break leaves only the inner loop, so a later interface with an
                            // address overwrites this one: the result is the first IPv4 address of
                            // the last interface that has one.
                            break;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return hostAddress;
    }

    @Override
    public final boolean accepts(Uri url) {
        return url.getHost().toLowerCase().indexOf("") >= 0 ? true : false;
    }

    // Cache key for the parsed video info of a page url
    private static String KEY(final String vid) {
        // parse2 and loadCachedInfo both pass the full page URL, so info is cached per page URL.
        return "msohuparser_" + MD5Util.getMD5String(vid) + "_info";
    }

    /**
     * Starts from a fresh ParseParams, so its constructor defaults remain when the cache has
     * nothing or the JSON fails to parse. optString writes "" over a default when a key is
     * missing.
     */
    private ParseParams loadCachedInfo(String url) {
        String key = KEY(url);
        String json = cache.get(key, url);
        ParseParams cachedResult = new ParseParams(this);
        if (!Utility.stringIsEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                cachedResult.uid = root.optString("uid");
                cachedResult.videoId = root.optString("");
                cachedResult.playlistId = root.optString("");
                cachedResult.payFlag = root.optString("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cachedResult;
    }

    /**
     * Any exception, such as null html, stops the remaining lookups and leaves those fields at
     * their constructor defaults.
     */
    private ParseParams parseVideoInfo(String html) {
        ParseParams result = new ParseParams(this);
        try {
            // videoId
            result.videoId = RegexMatcher.match("", html)[1];
            if (Utility.stringIsEmpty(result.videoId)) {
                result.videoId = RegexMatcher.match("", html)[1];
            }
            if (Utility.stringIsEmpty(result.videoId)) {
                result.videoId = RegexMatcher.match("", html)[1];
            }
            // playlistId
            result.playlistId = RegexMatcher.match("playlistId[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", html)[1];
            if (Utility.stringIsEmpty(result.playlistId)) {
                result.playlistId = RegexMatcher.match("playlistId[\\s]*:[\\s]*['\"]?([\\d]+)['\"]?", html)[1];
            }
            // payFlag
            result.payFlag = RegexMatcher.match("", html)[1];
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }

    @Override
	public final HashMap parse2(Uri url) {
		// Stream results are stored in this new local CacheStore, kept apart from the cache field
		// that holds video info.
		HashMap result = new HashMap();
		extraParams = new HashMap();
		CacheStore cacheStore = new CacheStore();
		String uri = url.toString();
		String host = url.getHost().toLowerCase();
		if (host.contains("")) {
			AltVideoParser altVideoParser = new AltVideoParser();
			result = altVideoParser.parse2(url);
			return result;
		} else if (host.contains("")) {
			ThirdVideoParser thirdVideoParser = new ThirdVideoParser();
			result = thirdVideoParser.parse2(url);
			return result;
		}
		// Keeps the most recent failure so the final throw can report it; each later failure
		// overwrites it.
		ParserException exception = null;
		ParseParams paramsTvPage = null;
		if (host.contains("")) {
			try {
				String html = getHttpClient().fetch(uri);
				if (!Utility.stringIsEmpty(html)) {
					paramsTvPage = new ParseParams(this);
					// Example: "videoData = {vid: 1};var x" is cut at the first "};", keeping the
					// brace, to give "videoData = {vid: 1}".
					int index = html.indexOf("videoData");
					if (index != -1) {
						String videoData = html.substring(index);
						index = videoData.indexOf("};");
						if (index != -1) {
							videoData = videoData.substring(0, index + 1);
						}
						paramsTvPage.videoId = RegexMatcher.match("", videoData)[1];
						paramsTvPage.payFlag = RegexMatcher.match("", videoData)[1];
					}
				}
				// paramsTvPage is non-null only when the page text was non-empty.
				if (paramsTvPage != null) {
					if (Utility.stringIsEmpty(paramsTvPage.videoId)) {
						String vid = RegexMatcher.match(
								"", html)[1];
						if (Utility.stringIsEmpty(vid)) {
							vid = uri;
						}
						// When no videoId was found, uri becomes the vid matched in the page, or
						// stays the page URL. Both the refetch and the fallback parser below then
						// use this value.
						uri = vid;
					}
				} else {
					uri = uri.replace("", "");
				}
			} catch (Exception ex) {
				// the page info is fetched again below
				paramsTvPage = null;
				exception = new ParserException(6, ex.getMessage());
			}
		} else if (host.contains("")) {
			// This host is rejected at once with code 17, before any page is fetched.
			throw new ParserException(17, "need to pay for video");
		}
		// videoId,playlistId,payFlag
		ParseParams params = paramsTvPage;
		// Fetches and parses the page whenever the tv-page step gave no videoId, including after
		// that step failed.
		if (params == null || Utility.stringIsEmpty(params.videoId)) {
			String html = getHttpClient().fetch(uri);
			params = parseVideoInfo(html);
		}
		// params is never null here, since parseVideoInfo always returns an object.
		if (params != null && params.payFlag.equals("1")) {// 1代表付费
			throw new ParserException(17, "need to pay for video");
		}
		if (!Utility.stringIsEmpty(params.videoId)) {
			String key = url.toString();
			JSONObject root = new JSONObject();
			// uid defaults to the sessionId, so in practice this writes the info whenever a
			// videoId exists. 24 * 3600 = 86400, the same unit as the 30*60 used for results
			// below.
			if (!Utility.stringIsEmpty(params.videoId) && !Utility.stringIsEmpty(params.uid)) {
				String info = null;
				try {
					root.putOpt("uid", params.uid);
					root.putOpt("", params.videoId);
					root.putOpt("", params.playlistId);
					root.putOpt("", params.payFlag);
					info = root.toString();
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				if (!Utility.stringIsEmpty(info)) {
					cache.put(KEY(key), info, 24 * 3600, key);
				}
			}
		} else {
			// Without a videoId from the page, the cached info for this URL is tried.
			params = loadCachedInfo(url.toString());
		}
		if (!Utility.stringIsEmpty(params.videoId)) {
			// try each source in turn until one of them yields urls
			for (int i = 0; i < 3 && result.size() == 0; i++) {
				// The loop test stops as soon as result is non-empty. ParserExceptions are kept as
				// they are, other exceptions become code 6, and either way the next source is
				// tried.
				switch (i) {
					case 0:
						try {
							loadFromOttApi(params, result);
						} catch (ParserException ex1) {
							exception = ex1;
							ex1.printStackTrace();
						} catch (Exception ex2) {
							exception = new ParserException(6, ex2.getMessage());
						}
						break;
					case 1:
						try {
							loadFromInfoApi(params, result);
						} catch (ParserException ex1) {
							exception = ex1;
							ex1.printStackTrace();
						} catch (Exception ex2) {
							exception = new ParserException(6, ex2.getMessage());
						}
						break;
					case 2:
						try {
							loadFromPhoneApi(params, result);
						} catch (ParserException ex1) {
							exception = ex1;
							ex1.printStackTrace();
						} catch (Exception ex2) {
							exception = new ParserException(6, ex2.getMessage());
						}
						break;
				}
			}
		}
		if (result.size() == 0) {
			try {
				// The fallback receives uri, which may have been replaced by a matched vid at the
				// page step.
				result = new FallbackVideoParser().parse2(Uri.parse(uri));
			} catch (ParserException ex1) {
				exception = ex1;
				ex1.printStackTrace();
			}
		}
		// A found result is cached for 30*60; an empty one is replaced by any cached result for
		// this URL, which may be null.
		if (result != null && result.size() != 0) {
			cacheStore.put(url.toString(), result, 30*60);
		} else {
			result = cacheStore.getResult(url);
		}
		if (result != null && result.size() != 0) {
    		// When the switch is not enabled, only the first entry in HashMap iteration order is
    		// checked, and its failure throws code 6 even if other entries exist.
    		boolean switch_val = (new M3u8ValidationSwitch()).isEnabled();
	    	if (switch_val == false) {
				Iterator iterator = result.entrySet().iterator();
				if (iterator.hasNext()) {
	    			Map.Entry entry = (Map.Entry) iterator.next();
	    			String video_url = (String)entry.getValue();
	    			if (!isValidM3u8(video_url)) {
	    				throw new ParserException(6, "m3u8 content error");
	    			}
				}
	    	}
		}
		// Reaching here with nothing throws the last recorded source failure, or code 6 when none
		// was recorded.
		if (result == null || result.size() == 0) {
			if (exception != null) {
				throw exception;
			} else {
				throw new ParserException(6, "result is zero");
			}
		}
		// Any Throwable from the device report is swallowed, so reporting never changes the
		// returned result.
		try {
			if (DeviceFilter.matches(blockedModels)) {
				extraParams.put("decodeType", "2");
				VideoParserBase.setCurrentUrl(url.toString());
				report(getReportUrl(), extraParams);
			}
		} catch (Throwable e2) {
			e2.printStackTrace();
		}
		// Runs only when ads are not disabled and AdInfoHelper.enabled is set. The backup ad URL
		// is parsed only when the primary gave no text, so at most one adinfo report is sent from
		// a successful parse.
		if (!isAdDisabled()) {
			if (AdInfoHelper.enabled) {
				String adinfo1 = "";
				String[] adUrls = loadAdUrls(params.videoId, params.playlistId);
				if (adUrls.length > 0) {
					try {
						if (!Utility.stringIsEmpty(adUrls[0])) {
							adinfo1 = parseAdXml(adUrls[0]);
							if (!Utility.stringIsEmpty(adinfo1)) {
								extraParams.put("adinfo", adinfo1);
								VideoParserBase.setCurrentUrl(uri);
								VideoParserBase.report(VideoParserBase.getReportUrl(), extraParams);
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
	    	        try {
	    			    if (Utility.stringIsEmpty(adinfo1) && !Utility.stringIsEmpty(adUrls[1])) {
	   					    String adinfo2 = parseAdXml(adUrls[1]);
	   					    if (!Utility.stringIsEmpty(adinfo2)) {
	   						    extraParams.put("adinfo", adinfo2);
		   					    VideoParserBase.setCurrentUrl(uri);
								VideoParserBase.report(VideoParserBase.getReportUrl(), extraParams);
	   					    }
	   					}
	    	        } catch (Throwable e) {
	    				e.printStackTrace();
	    			}
				}
			}
		}
		return result;
	}
}
