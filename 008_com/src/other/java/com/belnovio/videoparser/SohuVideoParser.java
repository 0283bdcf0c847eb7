/*
 * Resolves a video page URI into a map from VideoDefinition to play URL by trying several remote
 * JSON APIs in turn. parseVideoUrls drives the flow: optional redirect resolution, hand-off to two
 * other parsers by URL content, page scraping into a VideoParams, then fetchOttInfo, fetchInfoV5,
 * fetchInfoV4 and fetchSohuPlayInfo, each run only while the shared result map is still empty,
 * then ExtraParser and a URL cache. Each fetch method fills the caller's map, and checkM3u8 may
 * empty it and throw so the next source is tried. The instance field extraParams gathers
 * decodeType and adinfo flags, which are attached with setVideoKey followed by putVideoAttributes,
 * so one instance should not run overlapping parses.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.os.Build;

import com.jalronor.android.ads.parser.AdInfoParser;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public final class SohuVideoParser extends BaseParser {
    /**
     * Holds page info JSON under cacheKey keys; it is written in parseVideoUrls and read back by
     * loadCachedInfo when scraping yields no vid.
     */
    private ParseCache cache = new ParseCache();
    // Extra params (decodeType, adinfo) attached to the parsed video; a new map for each parse
    protected HashMap extraParams = new HashMap();
    /**
     * Translates the "name" field of each OTT playInfo entry into a definition; fetchOttInfo uses
     * SD for any name not found here.
     */
    protected static final HashMap definitionByName = new HashMap();
    static {
        definitionByName.put("", VideoDefinition.VideoDefinition_SD);
        definitionByName.put("", VideoDefinition.VideoDefinition_HD);
        definitionByName.put("", VideoDefinition.VideoDefinition_HD2);
        definitionByName.put("", VideoDefinition.VideoDefinition_720P);
        definitionByName.put("", VideoDefinition.VideoDefinition_1080P);
    }
    /**
     * Candidate api_key values; randomId picks one of them at random for each v4 info request.
     */
    protected static final List randomIds = new ArrayList();
    /**
     * Maps a field of the v4 info "data" object to the definition its URL is stored under. HashMap
     * iteration order is unspecified, so URLs may be added in any order.
     */
    protected static final HashMap definitionByUrlKey;
    static {
        definitionByUrlKey = new HashMap();
        definitionByUrlKey.put("", VideoDefinition.VideoDefinition_SD);
        definitionByUrlKey.put("url_high", VideoDefinition.VideoDefinition_HD);
        definitionByUrlKey.put("url_super", VideoDefinition.VideoDefinition_HD2);
        definitionByUrlKey.put("url_original", VideoDefinition.VideoDefinition_1080P);
        randomIds.add("");
        randomIds.add("");
    }
    /**
     * A new Random seeded from nanoTime on every call; nextInt(size) gives an index in [0, size),
     * so with two entries either one may be chosen.
     */
    private static String randomId() {
        Random rand = new Random(System.nanoTime());
        return (String) randomIds.get(rand.nextInt(randomIds.size()));
    }
    /**
     * Always returns three digits: nextInt(999) gives 0..998, %900 folds that to 0..899 (950
     * becomes 50), and adding 100 gives 100..999. It is appended to a millisecond timestamp to
     * build uid and muid values.
     */
    private static String randomSuffix() {
        Random rand = new Random(System.currentTimeMillis());
        int num = 100 + rand.nextInt(999) % 900;
        return String.valueOf(num);
    }
    /**
     * Hashing the page URL gives a fixed-length key however long the URL is; the prefix and suffix
     * keep these entries apart from other keys in the cache.
     */
    private static String cacheKey(String pageUrl) {
        return "msohuparser_" + MD5Util.getMD5String(pageUrl) + "_info";
    }
    /**
     * Requests a URL built from timestamp plus suffix and the page URL, then takes the first
     * capture group of the response. It never throws: an empty page, an empty match or any
     * Throwable leaves the result as "".
     */
    private String fetchUid(VideoParams vinfo) {
        String uid = "";
        try {
            String url = String.format("",
                    String.valueOf(System.currentTimeMillis()) + randomSuffix() + "",
                    vinfo.pageUrl);
            HttpContext context = getHttpContext();
            String page = context.getString(url);
            if (!Utility.stringIsEmpty(page)) {
                uid = RegexUtil.matchGroups("", page)[1];
                if (Utility.stringIsEmpty(uid))
                    uid = "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return uid;
    }
    /**
     * Rebuilds a VideoParams from the cached JSON. optString turns missing fields into "", so
     * needPay becomes "" rather than its "0" default and does not match "1". An empty cache entry
     * or bad JSON returns a fresh VideoParams whose vid is still "".
     */
    private VideoParams loadCachedInfo(String pageUrl) {
        String json = cache.getString(cacheKey(pageUrl), pageUrl);
        VideoParams vinfo = new VideoParams(this);
        if (!Utility.stringIsEmpty(json)) {
            try {
                JSONObject cachedObj = null;
                cachedObj = new JSONObject(json);
                vinfo.uid = cachedObj.optString("uid");
                vinfo.vid = cachedObj.optString("");
                vinfo.albumId = cachedObj.optString("playlistId");
                vinfo.needPay = cachedObj.optString("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vinfo;
    }
    /**
     * Downloads the page and regex-extracts vid, albumId, cateCode and needPay, in that order. An
     * exception stops at the failing field: earlier fields keep their values and later ones keep
     * their defaults, so a caller must check vid instead of assuming all or nothing.
     */
    private VideoParams parsePageInfo(String pageUrl) {
        VideoParams vinfo = new VideoParams(this);
        String pageresult = null;
        try {
            HttpContext context = getHttpContext();
            pageresult = context.getString(pageUrl);
            // Set before any regex runs, so pageUrl survives even when vid extraction fails;
            // fetchUid, fetchOttInfo and fetchSohuPlayInfo all read it.
            vinfo.pageUrl = pageUrl;
            vinfo.vid = RegexUtil.matchGroups("", pageresult)[1];
            // Digits are captured with optional quotes, so both playlistId = '12345' and
            // playlistId=12345 give albumId "12345".
            vinfo.albumId = RegexUtil.matchGroups("playlistId[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", pageresult)[1];
            // Accepts ':' or '=' and stops at the next quote, so cateCode:"100" gives "100".
            vinfo.cateCode = RegexUtil.matchGroups("cateCode[\\s]*[:=][\\s]*['\"]?([^'\"]+)['\"]?", pageresult)[1];
            vinfo.needPay = RegexUtil.matchGroups("", pageresult)[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vinfo;
    }
    /**
     * Device names checked after any successful parse; a match sets decodeType "2", whichever
     * source supplied the URLs.
     */
    public static String[] aospDeviceNames = {
        "Full AOSP on Tcl Amber3",
        "Full AOSP on Konka Amber3",
    };
    /**
     * Device models that do not get decodeType "2" when the OTT source supplied the URLs.
     */
    public static String[] blockedModels = {
        "MiBOX2",
        "MiBOX3",
        "",
        "rk3368-box",
        "Letv New C1S",
        "",
        "MagicBox2",
    };
    /**
     * Requests the v4 info JSON for vid and albumId with a random api_key. It throws
     * ParserException code 10 when the body is not JSON, status is not 200 or "data" is absent.
     * Each definitionByUrlKey field that holds a URL is stored with its query replaced by a fixed
     * client query and a uid picked at random.
     */
    private void fetchInfoV4(VideoParams vinfo, HashMap videoUrls) {
        JSONObject obj = null;
        String api_key = randomId();
        String url = String.format("http://s1.api.tv.itc.cn/v4/video/info/%s.json?site=1&api_key=%s&plat=1&partner=1&sver=6.3&poid=1&aid=%s&",
            vinfo.vid, api_key, vinfo.albumId
        );
        HttpContext context = getHttpContext();
        String jsonstring = context.request(url, "", null, null, "utf-8", false);
        try {
            obj = new JSONObject(jsonstring);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException was caught above, so an unparseable or missing body reaches here as a
        // null obj.
        if (obj == null)
            throw new ParserException(10, "obj is null");
        int stats = obj.optInt("status");
        if (stats != 200)
            throw new ParserException(10, "stats is not 200");
        JSONObject data = obj.optJSONObject("data");
        if (data == null)
            throw new ParserException(10, "data is null");
        String vurl;
        for (Iterator it = definitionByUrlKey.entrySet().iterator(); it.hasNext();) {
            Map.Entry keyValue = (Map.Entry) it.next();
            vurl = data.optString((String) keyValue.getKey());
            if (!Utility.stringIsEmpty(vurl)) {
                // The query is dropped only when the split gives exactly two parts; a URL with no
                // '?' or with several is kept whole before the new query is appended.
                String[] strs = vurl.split("\\?");
                if (strs.length == 2) {
                    vurl = strs[0];
                }
                List uidlist = new ArrayList();
                uidlist.add("");
                uidlist.add("");
                Random rand = new Random(System.nanoTime());
                String uid = (String) uidlist.get(rand.nextInt(uidlist.size()));
                String url2 = vurl + "?plat=1&uid=" + uid + "&pt=2&prod=app&pg=1&qd=1&cv=6.3&player=2.0";
                if(url2.toLowerCase().contains("") && !url2.toLowerCase().contains("ipad")) {
                    url2 = url2.replace("", "/ipad");
                }
                videoUrls.put(keyValue.getValue(), url2);
            }
        }
    }
    /**
     * Returns two slots, primary then backup ad URL; a slot stays null when its call fails or
     * returns empty. Each lookup has its own catch, so a failing primary does not stop the backup.
     */
    private static String[] loadAdUrls(String vid, String playlistId) {
        String adUrls[] = new String[2];
        String url = null;
        try {
            AdInfoParser.getInstance();
            url = AdInfoParser.getAdUrl(vid, playlistId);
            if (!Utility.stringIsEmpty(url)) {
                adUrls[0] = url;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            AdInfoParser.getInstance();
            url = AdInfoParser.getBackupAdUrl(vid, playlistId);
            if (!Utility.stringIsEmpty(url)) {
                adUrls[1] = url;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return adUrls;
    }
    /**
     * Derives uid as the MD5 hex of the device key token and, when that leaves uid empty, from a
     * random UUID instead. Changes to vinfo.uid and vinfo.token stay visible to the caller. It
     * then sends a GET whose response is ignored and whose failures are swallowed, and finally
     * makes the same v4 info request and status checks as fetchInfoV4, with this uid and different
     * client parameters.
     */
    private void fetchInfoV5(VideoParams vinfo, HashMap videoUrls) {
        JSONObject obj = null;
        String token = DeviceInfo.buildDeviceKey("");
        if (!Utility.stringIsEmpty(token)) {
            vinfo.token = token;
        	String uid = HashUtil.md5Hex(vinfo.token);
        	if(!Utility.stringIsEmpty(uid)) {
        		vinfo.uid = uid;
        	}
        }
        if (Utility.stringIsEmpty(vinfo.uid)) {
            vinfo.uid = HashUtil.md5Hex(UUID.randomUUID().toString());
        }
        try {
            StringBuilder url = new StringBuilder();
            url.append("");
            url.append("&uid=").append(vinfo.uid);
            url.append("&url=7050");
            url.append("&mtype=0");
            url.append("&optype=0");
            url.append("&catecode=").append(Utility.encode(vinfo.cateCode));
            url.append("");
            url.append("");
            url.append("&timestamp=0");
            // recid is composed from uid plus fixed parts, e.g. "abc_0_null_0" for uid "abc".
            url.append("&recid=").append(vinfo.uid + "_" + "0" + "_" + "null" + "_" + "0");
            url.append("&pageon=0");;
            url.append("&fromcatecode=").append(Utility.encode(vinfo.cateCode));
            url.append("&fromaid=").append(vinfo.albumId);
            url.append("&fromvid=").append(vinfo.vid);
            url.append("&fromposition=4");
            url.append("&pid=").append(vinfo.uid);
            HttpHelper helper = AppContext.httpHelper;
            HttpHelper.sendGet(url.toString(), new Header[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String api_key = randomId();
        String url = String.format("http://s1.api.tv.itc.cn/v4/video/info/%s.json?site=1&uid=%s&plat=0&sysver=4.4.4&api_key=%s&poid=1&partner=1142&sver=5.9.1&aid=%s",
                vinfo.vid, vinfo.uid, api_key, vinfo.albumId
        );
        HttpContext context = getHttpContext();
        String jsonstring = context.request(url, "", null, null, "utf-8", false);
        try {
            obj = new JSONObject(jsonstring);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj == null)
            throw new ParserException(10, "obj is null");
        int stats = obj.optInt("status");
        if (stats != 200)
            throw new ParserException(10, "stats is not 200");
        JSONObject data = obj.optJSONObject("data");
        if (data == null)
            throw new ParserException(10, "data is null");
        // Same per-definition loop as fetchInfoV4, but every URL carries vinfo.uid instead of a
        // randomly chosen one.
        for (Iterator it = definitionByUrlKey.entrySet().iterator(); it.hasNext();) {
            Map.Entry keyValue = (Map.Entry) it.next();
            String vurl = data.optString((String) keyValue.getKey());
            if (!Utility.stringIsEmpty(vurl)) {
                String[] strs = vurl.split("\\?");
                if (strs.length == 2) {
                    vurl = strs[0];
                }
                String url2 = vurl + "?plat=0&uid=" + vinfo.uid + "&pt=4&ca=3&user=api&prod=app&cv=5.2.0&qd=1142&pg=1&player=2.0";
                if (url2.contains("") && !url2.contains("ipad")) {
                    url2 = url2.replace("", "/ipad");
                }
                videoUrls.put(keyValue.getValue(), url2);
            }
        }
    }
    /**
     * Returns quietly for a null or empty map and when ContentCheckConfig reports the check as
     * skipped. The single entry checked is whichever the HashMap yields first, so it may be any
     * definition. On failure it clears the caller's map before throwing code 6, so parseVideoUrls
     * sees size 0 and moves on to the next source.
     */
    private static void checkM3u8(HashMap videoUrls) {
    	if(videoUrls == null || videoUrls.size() == 0) {
    		return;
    	}
    	if(new ContentCheckConfig().isSkipped()) {
    		return;
    	}
    	boolean isValid = true;
    	// only the first url is checked
    	for(Iterator it = videoUrls.entrySet().iterator(); it.hasNext();) {
    		Map.Entry entry = (Map.Entry)it.next();
    		String url = (String)entry.getValue();
    		isValid = isValidM3u8(url);
    		break;
    	}
    	if(!isValid) {
    		videoUrls.clear();
    		throw new ParserException(6, "m3u8 content error");
    	}
    }
    /**
     * Uses the device key as the token and passes vinfo to DeviceInfo.fetchAdUrl and reportStats
     * before the request. It sends headers and a user agent built from Build fields, and here
     * success means status 0, not 200. Each playInfo entry's vrUrl is resolved through
     * PlayUrlUtil.getPlayUrl under its mapped definition; empty results are skipped, and a later
     * entry with the same definition overwrites an earlier one.
     */
    private void fetchOttInfo(VideoParams vinfo, HashMap videoUrls) {
        JSONObject obj = null;
        String localuid = DeviceInfo.buildDeviceKey("");
        if (!Utility.stringIsEmpty(localuid)) {
        	vinfo.token = localuid;
        }
        DeviceInfo.fetchAdUrl(vinfo);
        DeviceInfo.reportStats(vinfo);
        HashMap headers = new HashMap();
        headers.put("plat", vinfo.platform);
        headers.put("packageName", "");
        headers.put("api_key", "");
        String haskey = Md5Util.md5Hex("");
        headers.put("verify", haskey);
        headers.put("", vinfo.token);
        headers.put("partnerNo", vinfo.partnerNo);
        headers.put("app_id", "22");
        headers.put("sver", "6.0.0");
        headers.put("service_version", "2.0");
        headers.put("", DeviceInfo.getLocalIpAddress());
        headers.put("productId", "11");
        // The Android release and build ID are URL-encoded, while Build.MODEL is inserted as-is.
        String ua = "" + Utility.encode(Build.VERSION.RELEASE) + "; " + Build.MODEL + " Build/" + Utility.encode(Build.ID) + ")";
        String appuri = String.format("http://api.ott.tv.cp45.ott.cibntv.net/ott-api-v4/v4/video/videoInfo.json?tvVerId=%s&partner=%s&cpu=%s&model=%s&version=%s&fingerprint=%s&manufacturer=%s&ptype=1",
                vinfo.vid, vinfo.partnerNo, Utility.encode(Build.CPU_ABI), Utility.encode(Build.MODEL), "4.4.2", Utility.encode(Build.FINGERPRINT), Utility.encode(Build.MANUFACTURER));
        HttpContext context = getHttpContext();
        String jsonstring = context.request(appuri, ua, headers, null, "utf-8", false);
        try {
            obj = new JSONObject(jsonstring);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj == null)
            throw new ParserException(10, "obj is null");
        int stats = obj.optInt("status");
        if (stats != 0)
            throw new ParserException(10, "stats is not 0");
        JSONObject infoObj = obj.optJSONObject("data");
        if (infoObj == null)
            throw new ParserException(10, "data is null");
        JSONArray playInfo = infoObj.optJSONArray("playInfo");
        if (playInfo != null && playInfo.length() > 0) {
        	// Called once, and only when there is at least one entry, before any getPlayUrl call
        	// for this page.
        	PlayUrlUtil.prepare(vinfo.pageUrl);
            for (int i = 0; i < playInfo.length(); i++) {
                JSONObject definfo = playInfo.optJSONObject(i);
                if (definfo != null) {
                    String defName = definfo.optString("name");
                    String vurl = definfo.optString("vrUrl");
                    VideoDefinition def = VideoDefinition.VideoDefinition_SD;
                    if (definitionByName.containsKey(defName))
                        def = (VideoDefinition) definitionByName.get(defName);
                    String realUrl = PlayUrlUtil.getPlayUrl(vinfo.pageUrl, vurl, def);
                    if (!Utility.stringIsEmpty(realUrl)) {
                        videoUrls.put(def, realUrl);
                    }
                }
            }
        }
    }
    /**
     * Requires a vid, else throws code 8. One timestamp feeds callback, muid and the "_" parameter
     * so all three agree. Sites "1" then "2" are tried: an empty body, non-JSON, or a missing data
     * or urls object moves on to the next site, and the loop stops at the first site that yields
     * at least one URL. If every site is skipped this way, the method returns with the map still
     * empty and no exception.
     */
    private void fetchSohuPlayInfo(VideoParams vinfo, HashMap videoUrls) {
        if (Utility.stringIsEmpty(vinfo.vid))
            throw new ParserException(8, "");
        String time = String.valueOf(System.currentTimeMillis());
        String callback = "" + time + "_" + "29" + "_" + "1";
        String uid = fetchUid(vinfo);
        String muid = time + randomSuffix();
        String[] siteArr = new String[]
                {
                        "1", "2"
                };
        HttpContext context = getHttpContext();
        HashMap headers = new HashMap();
        headers.put("Referer", vinfo.pageUrl);
        headers.put("Cookie", "");
        int i = 0;
        for (i = 0; i < siteArr.length; i++) {
            String url = String.format("https://m.tv.sohu.com/phone_playinfo?callback=%s&vid=%s&site=%s&appid=tv&api_key=%s&plat=17&sver=1.0&partner=1&uid=%s&muid=%s&_c=1&pt=2&qd=680&src=11060001&_=%s",
                    callback, vinfo.vid, siteArr[i], "", uid, muid, time);
            String jsonstr = context.request(url,
                    "Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5376e Safari/8536.25",
                    headers, null, "utf-8", false);
            if (Utility.stringIsEmpty(jsonstr))
                continue;
            JSONObject jsonObj = BaseParser.parseJson(jsonstr);
            if (jsonObj == null)
                continue;
            int stats = jsonObj.optInt("status");
            // A non-200 status only throws on the last site. For example, 403 from site "1"
            // continues, and 403 from site "2" throws "playinfo json error 403".
            if (stats != 200) {
                if (i < siteArr.length - 1)
                    continue;
                throw new ParserException(9, "playinfo json error " + stats);
            } else {
                JSONObject dataObj = jsonObj.optJSONObject("data");
                if (dataObj == null)
                    continue;
                JSONObject urlsObj = dataObj.optJSONObject("urls");
                if (urlsObj == null)
                    continue;
                JSONObject clipsObj = urlsObj.optJSONObject("");
                if (clipsObj != null) {
                    JSONArray arr = clipsObj.optJSONArray("");
                    if (arr != null && arr.length() > 0) {
                        // Only the first element of each array is used, giving at most one URL
                        // each for SD, HD and HD2.
                        String url2 = arr.optString(0);
                        if (!Utility.stringIsEmpty(url2)) {
                            videoUrls.put(VideoDefinition.VideoDefinition_SD, url2);
                        }
                    }
                    arr = clipsObj.optJSONArray("");
                    if (arr != null && arr.length() > 0) {
                        String url2 = arr.optString(0);
                        if (!Utility.stringIsEmpty(url2)) {
                            videoUrls.put(VideoDefinition.VideoDefinition_HD, url2);
                        }
                    }
                    arr = clipsObj.optJSONArray("");
                    if (arr != null && arr.length() > 0) {
                        String url2 = arr.optString(0);
                        if (!Utility.stringIsEmpty(url2)) {
                            videoUrls.put(VideoDefinition.VideoDefinition_HD2, url2);
                        }
                    }
                }
                if (videoUrls.size() > 0)
                    break;
            }
        }
    }
    /**
     * Case-insensitive substring match on the host of the URI.
     */
    @Override
    public boolean accepts(Uri uri) {
        return uri.getHost().toLowerCase().indexOf("") >= 0;
    }
    /**
     * Returns a definition-to-URL map or throws ParserException. Sources are tried in a fixed
     * order while the map is empty. A ParserException from a step is kept as error; any other
     * exception becomes code 6 with its message. A later failure overwrites an earlier one, so the
     * error finally thrown is the last one recorded.
     */
    @Override
    public HashMap parseVideoUrls(Uri uri) {
        HashMap videoUrls = new HashMap();
        extraParams = new HashMap();
        // A separate ParseCache from the cache field, used here only for whole result maps.
        ParseCache urlCache = new ParseCache();
        ParserException error = null;
        VideoParams vinfo = new VideoParams(this);
        String pageUrl = uri.toString();
        try {
            if(pageUrl.contains("")) {
                pageUrl = BaseParser.getRedirectUrl(pageUrl, null);
                HttpContext context1 = getHttpContext();
                String content1 = context1.getString(pageUrl);
                String pageUrl2 = RegexUtil.matchGroups("", content1)[1];
                if(!Utility.stringIsEmpty(pageUrl2) &&
                        (pageUrl2.startsWith("http://") || pageUrl2.startsWith("https://"))) {
                    pageUrl = pageUrl2;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // These hand-offs pass the original uri, not the resolved pageUrl, and return that
        // parser's result directly without caching, content checks or ads.
        if(pageUrl.contains("")) {
            OtherSiteParserA otherParser = new OtherSiteParserA();
            videoUrls = otherParser.parseVideoUrls(uri);
        } else if(pageUrl.contains("")) {
        	OtherSiteParserB otherParser = new OtherSiteParserB();
        	videoUrls = otherParser.parseVideoUrls(uri);
        } else {
        	if(pageUrl.contains("")) {
        	    throw new ParserException(17, "need to pay for video");
        	}
            if (Utility.stringIsEmpty(vinfo.vid))
                vinfo = this.parsePageInfo(pageUrl);
            // needPay "1" stops parsing with code 17 before any play URL request is made.
            if (vinfo != null && vinfo.needPay.equals("1")) {
                throw new ParserException(17, "need to pay for video");
            }
            if (!Utility.stringIsEmpty(vinfo.vid)) {
                String cacheKey = uri.toString();
                String json = null;
                JSONObject cachedObj = new JSONObject();
                // Params are cached only when both vid and uid are non-empty.
                if (!Utility.stringIsEmpty(vinfo.vid) && !Utility.stringIsEmpty(vinfo.uid)) {
                    try {
                        cachedObj.putOpt("uid", vinfo.uid);
                        cachedObj.putOpt("", vinfo.vid);
                        cachedObj.putOpt("playlistId", vinfo.albumId);
                        cachedObj.putOpt("", vinfo.needPay);
                        json = cachedObj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!Utility.stringIsEmpty(json)) {
                        cache.putString(cacheKey(cacheKey), json, 86400, cacheKey);
                    }
                }
            } else {
                // Falls back to params cached by an earlier parse of the same URI when scraping
                // gave no vid.
                vinfo = this.loadCachedInfo(uri.toString());
            }
            // Cleared when the OTT source succeeds, so its URLs are never put into urlCache.
            boolean okcache = true;
            if (!Utility.stringIsEmpty(vinfo.vid)) {
                if(videoUrls.size() == 0) {
                    try {
                        fetchOttInfo(vinfo, videoUrls);
                        if(videoUrls.size() > 0) {
                            if(!ArrayUtil.containsCurrentDevice(blockedModels)) {
                                extraParams.put("decodeType", "2");
                                setVideoKey(uri.toString());
                                putVideoAttributes(getVideoKey(), extraParams);
                            }
                            okcache = false;
                        }
                    } catch (ParserException e) {
                        error = e;
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Non-ParserException failures are wrapped as code 6 so the final throw
                        // always has a ParserException.
                        error = new ParserException(6, e.getMessage());
                    }
                }
                if (videoUrls.size() == 0) {
                    try {
                        fetchInfoV5(vinfo, videoUrls);
                        checkM3u8(videoUrls);
                    } catch (ParserException e) {
                        error = e;
                        e.printStackTrace();
                    } catch (Exception e) {
                        error = new ParserException(6, e.getMessage());
                    }
                }
                if (videoUrls.size() == 0) {
                    try {
                        fetchInfoV4(vinfo, videoUrls);
                        checkM3u8(videoUrls);
                    } catch (ParserException e) {
                        error = e;
                        e.printStackTrace();
                    } catch (Exception e) {
                        error =  new ParserException(6, e.getMessage());
                    }
                }
                if (videoUrls.size() == 0) {
                    try {
                        fetchSohuPlayInfo(vinfo, videoUrls);
                        checkM3u8(videoUrls);
                    } catch (ParserException e) {
                        error = e;
                        e.printStackTrace();
                    } catch (Exception e) {
                        error = new ParserException(6, e.getMessage());
                    }
                }
            }
            // Unlike the steps above, only ParserException is caught here; other exceptions
            // propagate. ExtraParser receives the resolved pageUrl, and checkM3u8 tolerates a null
            // result.
            if (videoUrls.size() == 0) {
                try {
                    ExtraParser extraParser = new ExtraParser();
                    videoUrls = extraParser.parseVideoUrls(Uri.parse(pageUrl));
                    checkM3u8(videoUrls);
                } catch (ParserException e) {
                    e.printStackTrace();
                    error = e;
                }
            }
            // Falls back to a cached result map; otherwise a fresh result is stored with lifetime
            // 1800 unless it came from the OTT source.
            if (videoUrls == null || videoUrls.size() == 0) {
                videoUrls = urlCache.getUrls(uri);
                checkM3u8(videoUrls);
            } else if(okcache) {
                urlCache.putUrls(uri.toString(), videoUrls, 1800);
            }
            // Throws the last recorded error, or code 6 "result is zero" when no step recorded
            // one.
            if (videoUrls == null || videoUrls.size() == 0) {
                if (error != null) {
                    throw error;
                } else {
                    throw new ParserException(6, "result is zero");
                }
            }

            try {
                if(ArrayUtil.containsCurrentDevice(aospDeviceNames)) {
                    extraParams.put("decodeType", "2");
                    setVideoKey(uri.toString());
                    putVideoAttributes(getVideoKey(), extraParams);
                }
            } catch(Throwable t) {
                t.printStackTrace();
            }

            // Ads are looked up only when not blocked or skipped and AdInfoParser is enabled. The
            // backup URL is parsed only when the primary gave no adInfo. These attributes are
            // keyed by pageUrl, which differs from uri.toString() when redirect resolution
            // replaced it.
            if(!isAdBlocked() && !isAdSkipped() && AdInfoParser.enabled) {
                String adInfo = "";
                // get ad url and set it to prop:adinfo
                String[] adUrls = loadAdUrls(vinfo.vid, vinfo.albumId);
                if(adUrls.length > 0) {
                    try {
                        if(!Utility.stringIsEmpty(adUrls[0])) {
                            adInfo = parseAdInfo(adUrls[0]);
                            if(!Utility.stringIsEmpty(adInfo)) {
                                extraParams.put("adinfo", adInfo);
                                setVideoKey(pageUrl);
                                putVideoAttributes(getVideoKey(), extraParams);
                            }
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                    try {
                        if(Utility.stringIsEmpty(adInfo) && !Utility.stringIsEmpty(adUrls[1])) {
                            adInfo = parseAdInfo(adUrls[1]);
                            if(!Utility.stringIsEmpty(adInfo)) {
                                extraParams.put("adinfo", adInfo);
                                setVideoKey(pageUrl);
                                putVideoAttributes(getVideoKey(), extraParams);
                            }
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return videoUrls;
    }
    /**
     * Returns "" for an empty adUrl. It first parses adUrl as an XML document and hands it to
     * AdInfoParser.parseDocument. If that gives nothing, including on any failure, it downloads
     * the raw text through HttpContext and tries AdInfoParser.parseContent instead; errors in
     * either path are swallowed.
     */
    private String parseAdInfo(String adUrl) {
        String adInfo = "";
            if(!Utility.stringIsEmpty(adUrl)) {
            try {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                try {
                    // With these features off, entities declared in a DOCTYPE cannot pull in other
                    // files or URLs while the ad XML is parsed.
                    docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // not every parser supports these features
                }
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(adUrl);
                if(doc != null) {
                    AdInfoParser.getInstance();
                    adInfo = AdInfoParser.parseDocument(doc);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if(Utility.stringIsEmpty(adInfo)) {
                try {
                    HttpContext context = getHttpContext();
                    String content = context.getString(adUrl);
                    if(!Utility.stringIsEmpty(content)) {
                        AdInfoParser.getInstance();
                        adInfo = AdInfoParser.parseContent(content);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return adInfo;
    }
}
