/*
 * Stores and fetches parsed play URLs in a remote cache service and logs each cache access to a
 * stats server. putParseUrls turns a definition-to-URL map into a JSON list, encrypts it with
 * AesUtil and signs a set URL with the server time. When shouldSample allows, it posts that URL
 * asynchronously. parseVideoInfo reads the entry back through getCache and queryCache, decrypts it
 * and rebuilds the map. Both sides key the entry as toPalKey(page URL), so a read finds what
 * putParseUrls stored. Every get and every sampled set also calls logCacheAccess, which reuses the
 * request's query string on the stats URL and sends it on a CacheLogTask thread.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteCacheParser extends VideoParserBase{
	public static final String TAG = RemoteCacheParser.class.getSimpleName();
	/**
	 * The service domain comes from the serverdomain config, with its default chosen by
	 * DefaultVideoParser.isCIBN(), and all three service URLs share it. qosCacheUrl uses the stats
	 * host instead and ends with ?, so a query can follow directly.
	 */
	private static final String cacheUrl = "http://"
			+ BaseSetting
					.getConfig(
							"serverdomain",
							DefaultVideoParser.isCIBN() ? "service.partner.example"
									: "service.vendor.example") + "/v20/tv/RemoteCache.aspx";
	private static final String timeUrl = "http://"
			+ BaseSetting
					.getConfig(
							"serverdomain",
							DefaultVideoParser.isCIBN() ? "service.partner.example"
									: "service.vendor.example") + "/v20/tv/Time.aspx";
	private static final String qosCacheUrl =  "http://"
			+ (DefaultVideoParser.isCIBN()?"stats.partner.example:9312":"stats.vendor.example:9312") + "/cache?";
	private static final String pluginConfigUrl =  "http://"
			+ BaseSetting
			.getConfig(
					"serverdomain",
					DefaultVideoParser.isCIBN() ? "service.partner.example"
							: "service.vendor.example")
			+ "/v20/config/plugin.json";
	
	/**
	 * Always false, so URI matching never selects this parser.
	 */
	@Override
	public final boolean accepts(Uri uri) {
		return false;
	}
	
	/**
	 * putParseUrls and parseVideoInfo both key entries as pal_ plus the page URL, e.g. a page URL
	 * u is stored as pal_u.
	 */
	private static String toPalKey(String url) {
		return "pal_" + url;
	}
	
	/**
	 * Builds the m=set request: t is the server time, k the encoded key, and s the MD5 of t, the
	 * raw key and a fixed suffix joined by underscores. The signature therefore uses the unencoded
	 * key while k carries it encoded.
	 */
	private String buildSetUrl(String url, int errCode) {
		StringBuilder builder = new StringBuilder();
		long t = getServerTime();
		builder.append(cacheUrl).append("?m=set");
		builder.append("&t=").append(t);
		builder.append("&k=").append(Utility.encode(url));
		String s = MD5Util.getMD5String(t + "_" + url + "_SIGNING_SALT");
		builder.append("&s=").append(s);
		builder.append("&e=").append(errCode);
		builder.append("&pver=").append(new DefaultVideoParser().getVersion());
		return builder.toString();
	}
	
	/**
	 * Only an api with exactly one ? is logged. Its query string, including m, k and pver, is
	 * copied onto qosCacheUrl before res and the extra fields are appended. Any Throwable is
	 * swallowed, so logging never breaks a cache call.
	 */
	private void logCacheAccess(final String api, final String originUrl, boolean succeed) {
		try {
			String[] _s = api.split("\\?");
			if (_s.length == 2) {
				String queryData = _s[1];
				final StringBuilder builder = new StringBuilder(qosCacheUrl + queryData);
				Map extraInfo = DefaultVideoParser.getExtraInfo();
				final Map headers = new HashMap();
				if (succeed) {
					builder.append("&res=0");
				} else {
					builder.append("&res=1");
				}
				headers.put("M-Page-Url", originUrl);
				// Unlike ParserLogger.appendExtraParams, no pver is added here, since the copied
				// query already carries it.
				if (extraInfo != null && extraInfo.size() > 0) {
					if (extraInfo.containsKey("vid")) {
						builder.append("&vid=").append(extraInfo.get("vid"));
					}
					if (extraInfo.containsKey("cid")) {
						builder.append("&cid=").append(extraInfo.get("cid"));
					}
					if (extraInfo.containsKey("epid")) {
						builder.append("&epid=").append(extraInfo.get("epid"));
					}
					if (extraInfo.containsKey("fvid")) {
						builder.append("&fvid=").append(extraInfo.get("fvid"));
					}
					if (extraInfo.containsKey("fid")) {
						builder.append("&fid=").append(extraInfo.get("fid"));
					}
					if (extraInfo.containsKey("session")) {
						headers.put("M-Session-Id",
								extraInfo.get("session").toString());
					}
					if (extraInfo.containsKey("region")) {
						builder.append("&region=").append(extraInfo.get("region"));
					}
					if (extraInfo.containsKey("version")) {
						builder.append("&version=")
								.append(extraInfo.get("version"));
					}
					if (extraInfo.containsKey("app")) {
						builder.append("&app=").append(extraInfo.get("app"));
					}
					if (extraInfo.containsKey("uuid")) {
						builder.append("&uuid=").append(extraInfo.get("uuid"));
					}
					if (extraInfo.containsKey("os")) {
						builder.append("&os=").append(extraInfo.get("os"));
					}
					if (extraInfo.containsKey("deviceid")) {
						builder.append("&deviceid=").append(
								extraInfo.get("deviceid"));
					}
					if (extraInfo.containsKey("userid")) {
						builder.append("&userid=").append(
								extraInfo.get("userid"));
					}
					if (extraInfo.containsKey("model")) {
						builder.append("&model=").append(
								extraInfo.get("model"));
					}
					if (extraInfo.containsKey("buildboard")) {
						builder.append("&buildboard=").append(
								extraInfo.get("buildboard"));
					}
					if (extraInfo.containsKey("buildbrand")) {
						builder.append("&buildbrand=").append(
								extraInfo.get("buildbrand"));
					}
					if (extraInfo.containsKey("buildcpuabi")) {
						builder.append("&buildcpuabi=").append(
								extraInfo.get("buildcpuabi"));
					}
					if (extraInfo.containsKey("builddevice")) {
						builder.append("&builddevice=").append(
								extraInfo.get("builddevice"));
					}
					if (extraInfo.containsKey("builddisplay")) {
						builder.append("&builddisplay=").append(
								extraInfo.get("builddisplay"));
					}
					if (extraInfo.containsKey("buildfingerprint")) {
						builder.append("&buildfingerprint=").append(
								Utility.encode((String) extraInfo
										.get("buildfingerprint")));
					}
					if (extraInfo.containsKey("buildhost")) {
						builder.append("&buildhost=").append(
								extraInfo.get("buildhost"));
					}
					if (extraInfo.containsKey("buildid")) {
						builder.append("&buildid=").append(
								extraInfo.get("buildid"));
					}
					if (extraInfo.containsKey("buildmanufacturer")) {
						builder.append("&buildmanufacturer=").append(
								extraInfo.get("buildmanufacturer"));
					}
					if (extraInfo.containsKey("buildproduct")) {
						builder.append("&buildproduct=").append(
								extraInfo.get("buildproduct"));
					}
					if (extraInfo.containsKey("buildtags")) {
						builder.append("&buildtags=").append(
								extraInfo.get("buildtags"));
					}
					if (extraInfo.containsKey("buildtype")) {
						builder.append("&buildtype=").append(
								extraInfo.get("buildtype"));
					}
					if (extraInfo.containsKey("builduser")) {
						builder.append("&builduser=").append(
								extraInfo.get("builduser"));
					}
					if (extraInfo.containsKey("cpuprocessor")) {
						builder.append("&cpuprocessor=").append(
								Utility.encode((String) extraInfo
										.get("cpuprocessor")));
					}
					if (extraInfo.containsKey("cpufeature")) {
						builder.append("&cpufeature=").append(
								Utility.encode((String) extraInfo
										.get("cpufeature")));
					}
					if (extraInfo.containsKey("apptype")) {
						builder.append("&apptype=")
								.append(extraInfo.get("apptype"));
					} else {
						builder.append("&apptype=").append(Utility.getAppType().toString());
					}
				}
				java.lang.Thread thread = new java.lang.Thread(new CacheLogTask(this, builder, headers));
				thread.start();
			}
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Decides whether a set is posted. Server mode and debug always sample. Otherwise rs_set_rate
	 * from plugin.json, default 10, is compared with a random value from 0 to 99, and the entry is
	 * posted when that value is at most the rate, so rate 10 passes 11 of 100 values.
	 */
	private boolean shouldSample() {
		boolean result = true;
		int set_rate = 10;
		if(DefaultVideoParser.isServerMod())
		{
			set_rate = 1;
		}
		else if(Utility.DEBUG)
		{
			set_rate = 1;
		}
		else
		{
			try {
				String config = this.getHttpHelper().fetchUrl(RemoteCacheParser.pluginConfigUrl);
				// An empty config turns sampling off, whereas a failed fetch or bad JSON keeps the
				// default rate of 10.
				if(Utility.stringIsEmpty(config))
					return false;
				set_rate = new JSONObject(config).optInt("rs_set_rate", 10);
			} catch (ParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Throwable e) {
				e.printStackTrace();
			}
			int randValue = (new Random(System.nanoTime()).nextInt(100));
			result = randValue > set_rate ? false : true ;
		}
		return result;		
	}
	
	/**
	 * Uses the Time.aspx reply parsed as a number; if fetching or parsing throws, the device clock
	 * in milliseconds is used instead.
	 */
	private long getServerTime() {
		try {
			String t = this.getHttpHelper().fetchUrl(timeUrl);
			return Utility.parseInt(t);
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return System.currentTimeMillis();
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		// Returns an empty map when the cache has nothing or the JSON is bad; items without a url
		// are skipped, and a repeated vd keeps the last url.
		HashMap defineMap = new HashMap();
		
		String url = uri.toString();
		String key = toPalKey(url);
		
		String playUrls = getCache(key, url);
		
		if (!Utility.stringIsEmpty(playUrls)) {
			try {
				JSONObject jsonObject = new JSONObject(playUrls);
				JSONArray playUrlsArr = jsonObject.optJSONArray("list");
				if (playUrlsArr != null && playUrlsArr.length() != 0) {
					for (int i = 0; i < playUrlsArr.length(); i++) {
						JSONObject playUrlObj = playUrlsArr.optJSONObject(i);
						if (null != playUrlObj) {
							// A missing vd reads as 0 before conversion.
							VideoDefinition _def = VideoDefinition.valueOfInt(playUrlObj.optInt("vd", 0));
							String _url = playUrlObj.optString("url");
							if (!Utility.stringIsEmpty(_url)) {
								defineMap.put(_def, _url);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return defineMap;
	}
	
	/**
	 * Fetch errors are printed and treated like an empty reply. An empty result logs res=1 and
	 * returns an empty string; anything else logs res=0.
	 */
	public final String queryCache(String pageUrl, String sourceUrl) {
		StringBuilder builder = new StringBuilder();
		builder.append(cacheUrl).append("?m=get");
		builder.append("&k=").append(Utility.encode(pageUrl));
		builder.append("&pver=").append(new DefaultVideoParser().getVersion());
		final String api = builder.toString();
		String result = "";
		try {
			result = this.getHttpHelper().fetchUrl(api);
		} catch (ParserException e) {
			e.printStackTrace();
		}
		if (Utility.stringIsEmpty(result)) {
			this.logCacheAccess(api, sourceUrl, false);
			result = "";
		} else {
			this.logCacheAccess(api, sourceUrl, true);
		}
		return result;
	}
	
	/**
	 * Stores under pageUrl exactly as given, without the pal_ prefix. The post is asynchronous and
	 * is logged with res=0 straight away, so the log does not show whether the post succeeded.
	 */
	public final void putCache(String pageUrl, String cache, int errCode, String sourceUrl) {
		String api = buildSetUrl(pageUrl, errCode);
		cache = AesUtil.encryptPkcs5(cache, "REPLACE_WITH_KEY");
		HttpRequest.asyncPost(api, cache.getBytes());
		this.logCacheAccess(api, sourceUrl, true);
	}
	
	/**
	 * Decrypts only a non-empty reply, so the empty string from a failed get is returned as is.
	 */
	public final String getCache(String pageUrl, String sourceUrl) {
		String cache = queryCache(pageUrl, sourceUrl);
		if (!Utility.stringIsEmpty(cache)) {
			cache = AesUtil.decryptPkcs5(cache, "REPLACE_WITH_KEY");
		}
		return cache;
	}
	
	/**
	 * Skips null or empty maps. Otherwise it serialises each entry as {vd, url}, encrypts the
	 * whole object and signs the pal_ key, then posts only if shouldSample returns true.
	 */
	@SuppressWarnings({ "rawtypes", "deprecation" })
	public final void putParseUrls(String pageUrl, HashMap playUrls, int errCode) {
		if (playUrls == null || playUrls.size() == 0) {
			return;
		}
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try {
			for (Map.Entry entry : (Set<Map.Entry>) playUrls.entrySet()) {
				JSONObject urlObj = new JSONObject();
				try {
					urlObj.putOpt("vd", VideoDefinition.intValue((VideoDefinition) entry.getKey()));
				} catch (NoSuchMethodError err) {
					// Fallback when VideoDefinition.intValue is not available
					int vd;
					// Maps SD to 1 through 4K to 7 in the order listed, and any other definition
					// to 0.
					switch ((VideoDefinition) entry.getKey()) {
					case VideoDefinition_SD:
						vd = 1;
						break;
					case VideoDefinition_HD:
						vd = 2;
						break;
					case VideoDefinition_HD2:
						vd = 3;
						break;
					case VideoDefinition_BluRay:
						vd = 4;
						break;
					case VideoDefinition_720P:
						vd = 5;
						break;
					case VideoDefinition_1080P:
						vd = 6;
						break;
					case VideoDefinition_4K:
						vd = 7;
						break;
					default:
						vd = 0;
						break;
					}
					urlObj.putOpt("vd", vd);
				}
				urlObj.putOpt("url", entry.getValue());
				jsonArr.put(urlObj);
			}
			jsonObj.putOpt("list", jsonArr);
			String jsonString = jsonObj.toString();
			jsonString = AesUtil.encryptPkcs5(jsonString, "REPLACE_WITH_KEY");
			String key = toPalKey(pageUrl);
			// The signed key is the pal_ one, matching the key parseVideoInfo reads with.
			String api = buildSetUrl(key, errCode);
			// shouldSample may fetch plugin.json synchronously, so this method can wait on the
			// network before posting.
			if(this.shouldSample())
			{
				HttpRequest.asyncPost(api, jsonString.getBytes());
				this.logCacheAccess(api, pageUrl, true);	
			}
		} catch (JSONException e) {
		}
	}
}
