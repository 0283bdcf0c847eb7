/*
 * Turns a video page URI into a map from VideoDefinition to play URL. parseVideoInfo hands some
 * URLs to other parser classes. Otherwise it scrapes the video, album and pay ids from the page
 * HTML, falling back to cached ids. It then tries four play-info loaders in a fixed order (OTT, V4
 * alt, V4, phone), stopping once one fills the map; validateM3u8Urls checks each result. If all
 * fail, it tries SohuVideoParser2 and then a remote cache of earlier results, and rethrows the
 * last recorded error when nothing is found. On success it may publish extra values (decode type,
 * ad JSON) through requestExtras and putCache.
 */
package com.belnovio.videoparser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalronor.android.ads.sohu.SohuAdBuilder;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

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

public final class VideoSiteParser extends VideoParserBase {
    /**
     * Maps response field names of the V4 endpoints to definitions. Both V4 loaders look up each
     * key in the "data" object, and since every value is a different definition, iteration order
     * does not change the result.
     */
    protected static final HashMap definitionMap = new HashMap();
    /**
     * randomApiKey picks one entry uniformly for each request. The list must stay non-empty, or
     * nextInt throws IllegalArgumentException.
     */
    protected static final List apiKeyPool;
    /**
     * Stores the scraped ids of a page under buildCacheKey. It is separate from the per-call
     * sohuParseCache in parseVideoInfo, which stores finished URL maps.
     */
    private RemoteCacheParser resultCache = new RemoteCacheParser();
    /**
     * Device model names passed to TvModelFilter.isListedModel. On a match, parseVideoInfo
     * publishes decodeType "2".
     */
    public static String[] knownBoxModels;
    /**
     * Values published through putCache under the key set by setConfigValue. Nothing clears it, so
     * entries from earlier calls on the same instance stay and go out again.
     */
    protected HashMap requestExtras = new HashMap();

    static {
        definitionMap.put("", VideoDefinition.VideoDefinition_SD);
        definitionMap.put("url_high", VideoDefinition.VideoDefinition_HD);
        definitionMap.put("url_super", VideoDefinition.VideoDefinition_HD2);
        definitionMap.put("url_original", VideoDefinition.VideoDefinition_1080P);

        apiKeyPool = new ArrayList();
        apiKeyPool.add("");
        apiKeyPool.add("");

        knownBoxModels = new String[]{"Full AOSP on Tcl Amber3",
                "Full AOSP on Konka Amber3", "MiBOX3"};
    }

    public VideoSiteParser() {
    }

    /**
     * Any exception is logged and the empty default is returned instead. A null from the settings
     * lookup is passed through unchanged.
     */
    private static String getAndroidId(final Context context) {
        String androidId = "";

        try {
            androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return androidId;
    }

    /**
     * Makes two attempts and returns the first non-empty VAST-as-JSON result, or "" on empty input
     * or when both fail. The first lets the XML parser load the document itself; the second
     * fetches the text with the HTTP helper and parses the string.
     */
    private String extractAdInfo(final String xmlFile) {
        String adInfo = "";
        if (!Utility.stringIsEmpty(xmlFile)) {
            Document xml = null;

            try {
                DocumentBuilderFactory factorya = DocumentBuilderFactory.newInstance();
                // External entities are turned off. The inner catch lets parsers that reject these
                // features still be used, with entity expansion still disabled below.
                try {
                    factorya.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factorya.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                    // not every parser implementation supports these features
                }
                factorya.setExpandEntityReferences(false);
                DocumentBuilder builder = factorya.newDocumentBuilder();
                // DocumentBuilder.parse(String) treats its argument as a URI, so this call
                // downloads the ad document.
                xml = builder.parse(xmlFile);
                if (null != xml) {
                    SohuAdBuilder.getInstance();
                    adInfo = SohuAdBuilder.parseVastDocumentToJson(xml);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // The text fallback runs only when the DOM path threw or produced an empty string.
            if (Utility.stringIsEmpty(adInfo)) {
                try {
                    String xmlContent = getHttpHelper().fetchUrl(
                            xmlFile);
                    if (!Utility.stringIsEmpty(xmlContent)) {
                        SohuAdBuilder.getInstance();
                        adInfo = SohuAdBuilder.parseVastToJson(xmlContent);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        return adInfo;
    }

    /**
     * Queries the V4 info endpoint with the video id, the album id and a random API key. It throws
     * ParserException code 10 when the body is not JSON, the status is not 200, or "data" is
     * missing. Each definition field found is rebuilt with fresh query parameters and stored,
     * replacing any earlier URL for that definition.
     */
    private void loadPlayUrlsV4(final VideoInfo info, final HashMap playUrls) {
        final String apiKey = randomApiKey();
        String url = String
                .format("http://s1.api.tv.itc.cn/v4/video/info/%s.json?site=1&api_key=%s&plat=1&partner=1&sver=6.3&poid=1&aid=%s&",
                        info.videoId, apiKey, info.albumId);
        String data = getHttpHelper().fetchString(url, "", null, null, "utf-8",
                        false);
        JSONObject obj = null;

        try {
            obj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }

        if (obj == null) {
            throw new ParserException(10, "obj is null");
        }

        if (obj.optInt("status") != 200) {
            throw new ParserException(10, "stats is not 200");
        }

        final JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            throw new ParserException(10, "data is null");
        }

        for (Iterator iterator = definitionMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String realUrl = dataObj.optString((String) entry.getKey());
            if (!Utility.stringIsEmpty(realUrl)) {
                // The old query is dropped only when there is exactly one '?'. For "a/b.m3u8?k=1"
                // the split gives two parts, and "a/b.m3u8" gets the new query. With two '?' the
                // whole URL is kept and a second query is appended.
                String[] parts = realUrl.split("\\?");
                if (parts.length == 2) {
                    realUrl = parts[0];
                }

                final List simUids = new ArrayList();
                simUids.add("");
                simUids.add("");

                // A new uid is drawn for every definition, from a fresh Random seeded with
                // nanoTime.
                String simUid = (String) simUids.get(new Random(System
                        .nanoTime()).nextInt(simUids.size()));
                realUrl = realUrl + "?plat=1&uid=" + simUid + "&pt=2&prod="
                        + info.productId + "";

                if ((realUrl.toLowerCase().contains(""))
                        && (!realUrl.toLowerCase().contains("ipad"))) {
                    realUrl = realUrl.replace("", "/ipad");
                }

                playUrls.put(entry.getValue(), realUrl);
            }
        }
    }

    /**
     * Always returns an array of two. Slot 0 holds the ad request URL and slot 1 the tracker URL;
     * a slot stays null when its builder throws or returns empty.
     */
    private static String[] getAdUrls(String vid, String aid) {
        String adInfoXmlPath = "";
        try {
            SohuAdBuilder.getInstance();
            adInfoXmlPath = SohuAdBuilder.buildRequestUrl(vid, aid);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        String adInfoTrackerXmlPath = "";
        try {
            SohuAdBuilder.getInstance();
            adInfoTrackerXmlPath = SohuAdBuilder.buildSohuUrl(vid, aid);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        String[] adUrls = new String[2];
        if (!Utility.stringIsEmpty(adInfoXmlPath)) {
            adUrls[0] = adInfoXmlPath;
        }
        if (!Utility.stringIsEmpty(adInfoTrackerXmlPath)) {
            adUrls[1] = adInfoTrackerXmlPath;
        }
        return adUrls;
    }

    /**
     * Reads the integer meta-data PARTNER_NO. It returns 0 when the key is absent, and also when
     * the app has no meta-data bundle, because the NullPointerException is caught here.
     */
    private static int getPartnerNo(Context context) {
        int partnerVersion = 0;
        try {
            String pkgName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                partnerVersion = appInfo.metaData.getInt("PARTNER_NO");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return partnerVersion;
    }

    /**
     * The same page URL always gives the same key, so writes in parseVideoInfo and reads in
     * loadCachedVideoInfo meet.
     */
    private static String buildCacheKey(String pageUrl) {
        return "msohuparser_" + MD5Util.getMD5String(pageUrl) + "_info";
    }

    /**
     * Like loadPlayUrlsV4, but the request carries only the video id, and one uid is picked for
     * the whole call. The same code 10 failures apply.
     */
    private void loadPlayUrlsV4Alt(final VideoInfo info, final HashMap playUrls) {
        final String apiKey = randomApiKey();

        final List simUids = new ArrayList();
        simUids.add("");
        simUids.add("");
        simUids.add("");
        simUids.add("");

        final String simUid = (String) simUids.get(new Random(System
                .nanoTime()).nextInt(simUids.size()));

        String url = String
                .format("http://s1.api.tv.itc.cn/v4/video/info/%s.json?site=1&uid=%s&plat=0&sysver=4.4.4&api_key=%s&poid=1&partner=1142&sver=5.9.0",
                        info.videoId, simUid, apiKey);

        String data = getHttpHelper().fetchString(url, "", null, null, "utf-8",
                        false);
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = null;
        }

        if (obj == null) {
            throw new ParserException(10, "obj is null");
        }

        if (obj.optInt("status") != 200) {
            throw new ParserException(10, "stats is not 200");
        }

        final JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            throw new ParserException(10, "data is null");
        }

        for (Iterator iterator = definitionMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String realUrl = dataObj.optString((String) entry.getKey());
            if (!Utility.stringIsEmpty(realUrl)) {
                String[] parts = realUrl.split("\\?");
                if (parts.length == 2) {
                    realUrl = parts[0];
                }

                // The platform digit (0 to 7, from VideoInfo) is appended right after the uid
                // value inside the same parameter.
                realUrl = realUrl + "?plat=0&uid=" + simUid + ""
                        + info.platform + "&ca=3&user=api&prod="
                        + info.productId + "";

                if ((realUrl.toLowerCase().contains(""))
                        && (!realUrl.toLowerCase().contains("ipad"))) {
                    realUrl = realUrl.replace("", "/ipad");
                }

                playUrls.put(entry.getValue(), realUrl);
            }
        }
    }

    /**
     * Runs only outside the mainland, as RegionChecker reports. A null or empty map passes. Only
     * the first entry in iteration order is checked.
     */
    private static void validateM3u8Urls(final HashMap urlMap) {
        if ((urlMap != null) && (urlMap.size() != 0)
                && (!new RegionChecker().isInMainland())) {
            final Iterator iterator = urlMap.entrySet().iterator();
            if (iterator.hasNext()) {
                if (!VideoParserBase
                        .isValidM3u8((String) ((Map.Entry) iterator.next()).getValue())) {
                    // Clearing matters: parseVideoInfo tests result.size() == 0 to decide whether
                    // to run the next loader, so a rejected map lets the chain go on.
                    urlMap.clear();
                    throw new ParserException(6, "m3u8 content error");
                }
            }
        }
    }

    /**
     * Calls the OTT endpoint with headers that carry a derived device id and the local IP. It
     * expects status 0 instead of 200, and fails with code 10 in the same three cases as the V4
     * loaders. Exceptions from the device lookups propagate, such as a SecurityException from
     * getDeviceId; parseVideoInfo wraps them as code 6.
     */
    private void loadPlayUrlsOtt(final VideoInfo info, final HashMap playUrls) {
        Context context=Utility.getContext();
        String imei = "";
        String uuid = "";
        String uid = "";
        String macAddress = "";
        imei = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        uuid = null;
        macAddress = Utility.getLocalMacAddress();
        uid = getAndroidId(context);

        // The four flags mark: IMEI present, UUID present, MAC present, and nothing at all to
        // hash. Since uuid is set to null above, the second flag stays '0'.
        char[] hasInfoFlags = {'0', '0', '0', '0'};
        if (!Utility.stringIsEmpty(normalizeDeviceId(imei))) {
            hasInfoFlags[0] = '1';
        }
        if (!Utility.stringIsEmpty(normalizeDeviceId(uuid))) {
            hasInfoFlags[1] = '1';
        }
        if (!Utility.stringIsEmpty(macAddress)) {
            hasInfoFlags[2] = '1';
        }

        // The Android id adds to the hash but has no flag. With an IMEI and a MAC, the id becomes
        // "1010" plus the digest of IMEI+MAC+AndroidId.
        String hasInfoString = normalizeDeviceId(imei)
                + normalizeDeviceId(uuid) + macAddress
                + (Utility.stringIsEmpty(uid) ? "" : uid);

        String uid2 = "";

        // When no device value exists, a random UUID is hashed instead, so the id differs on every
        // call.
        if (Utility.stringIsEmpty(hasInfoString)) {
            hasInfoFlags[3] = '1';
            uid2 = "" + String.valueOf(hasInfoFlags) + HashUtil.hexDigest(UUID.randomUUID().toString());
        } else {
            hasInfoFlags[3] = '0';
            uid2 = "" + String.valueOf(hasInfoFlags) + HashUtil.hexDigest(hasInfoString);
        }

        String cpuAbi = Utility.encode(Build.CPU_ABI);
        String model = Utility.encode(Build.MODEL);
        String fingerprint = Utility.encode(Build.FINGERPRINT);
        String localIp = getLocalIpAddress();

        String partner = Utility.stringIsEmpty(getPartnerNo(context) + "") ? "" : "";

        final String url = String.format("http://api.ott.tv.cp45.ott.cibntv.net/ott-api-v4/v4/video/videoInfo.json?tvVerId=%s&partner=%s&cpu=%s&model=%s&version=4.4.2&fingerprint=%s", info.videoId, partner, cpuAbi, model, fingerprint);

        final HashMap header = new HashMap();
        header.put("plat", "15");
        header.put("packageName", "");
        header.put("api_key", "");
        header.put("verify", "");
        header.put("", uid2);

        header.put("partnerNo", partner);
        header.put("app_id", "22");
        header.put("sver", "5.4.0");
        header.put("service_version", "1.4");
        header.put("", localIp);
        header.put("productId", "5");

        String uaModel = Utility.stringIsEmpty(model) ? "" : model;
        final String userAgent = "Dalvik/1.6.0 (Linux; U; Android 4.4.2; " + uaModel + " Build/CADEV)";
        final String response = getHttpHelper().fetchString(url, userAgent, header, null, "utf-8", false);
        JSONObject videoInfo = null;
        try {
            videoInfo = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            videoInfo = null;
        }

        if (videoInfo == null) {
            throw new ParserException(10, "obj is null");
        }

        if (videoInfo.optInt("status") != 0) {
            throw new ParserException(10, "stats is not 0");
        }

        final JSONObject data = videoInfo.optJSONObject("data");
        if (data == null) {
            throw new ParserException(10, "data is null");
        }

        // Each playInfo entry with a vrUrl is rebuilt with new query parameters and stored under
        // the definition picked from its name field. A later entry with the same definition
        // overwrites an earlier one.
        final JSONArray backupPlayInfos = data.optJSONArray("playInfo");
        if (backupPlayInfos != null && backupPlayInfos.length() > 0) {
            for (int i = 0; i < backupPlayInfos.length(); i++) {
                JSONObject playInfo = backupPlayInfos.optJSONObject(i);
                if (playInfo != null) {
                    String realUrl = playInfo.optString("vrUrl");
                    if (!Utility.stringIsEmpty(realUrl)) {
                        String[] parts = realUrl.split("\\?");
                        if (parts.length == 2) {
                            realUrl = parts[0];
                        }

                        realUrl = realUrl + "?plat=" + info.platform + "&prod=" + info.productId + ""
                                + partner + "&cv=5.4.0&uid=" + uid2 + "&player=0&p_type=0";
                        if ((realUrl.toLowerCase().contains(""))
                                && (!realUrl.toLowerCase().contains("ipad"))) {
                            realUrl = realUrl.replace("", "/ipad");
                        }
                        String name = playInfo.optString("name");
                        if ("".equals(name)) {
                            playUrls.put(VideoDefinition.VideoDefinition_1080P, realUrl);
                        } else if ("".equals(name)) {
                            playUrls.put(VideoDefinition.VideoDefinition_HD2, realUrl);
                        } else if ("".equals(name)) {
                            playUrls.put(VideoDefinition.VideoDefinition_HD, realUrl);
                        } else if ("".equals(name)) {
                            playUrls.put(VideoDefinition.VideoDefinition_SD, realUrl);
                        } else if (!"".equals(name)) {
                            playUrls.put(VideoDefinition.VideoDefinition_SD, realUrl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries site "1" and then site "2", returning as soon as the map has any URL. It throws code 8
     * without a video id. A non-200 status is skipped on the first site and throws code 9 on the
     * last. Empty, unparsable or incomplete responses just skip the site, so the method can return
     * with the map still empty and no exception.
     */
    private void loadPlayUrlsPhone(final VideoInfo info, final HashMap playUrls) {
        if (Utility.stringIsEmpty(info.videoId)) {
            throw new ParserException(8, "");
        }

        final String[] sites = {"1", "2"};
        for (int i = 0; i < sites.length; i++) {
            String url = String
                    .format("http://m.tv.sohu.com/phone_playinfo?callback=jsonpx1&vid=%s&site=%s&appid=tv&api_key=API_KEY_PLACEHOLDER&plat=17&sver=1.0&partner=1&uid=UID_PLACEHOLDER&muid=MUID_PLACEHOLDER&_c=1&pt=3&qd=680&src=11060001&_=%s",
                            info.videoId, sites[i],
                            String.valueOf(System.currentTimeMillis()));

            String data = getHttpHelper().fetchUrl(url);

            if (Utility.stringIsEmpty(data)) {
                continue;
            }

            JSONObject obj = parseEmbeddedJson(data);
            if (obj == null) {
                continue;
            }

            int stats = obj.optInt("status");
            if (stats != 200) {
                if (i >= sites.length - 1) {
                    throw new ParserException(9, "playinfo json error "
                            + stats);
                } else {
                    continue;
                }
            }

            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj == null) {
                continue;
            }

            JSONObject urls = dataObj.optJSONObject("urls");
            if (urls == null) {
                continue;
            }

            JSONObject one = urls.optJSONObject("");
            if (one == null) {
                continue;
            }

            // Only the first URL of each array is used, one array for each of SD, HD and HD2.
            JSONArray normalUrls = one.optJSONArray("");
            if (normalUrls != null && normalUrls.length() > 0) {
                String tempUrl = normalUrls.optString(0);
                if (!Utility.stringIsEmpty(tempUrl)) {
                    playUrls.put(VideoDefinition.VideoDefinition_SD,
                            tempUrl);
                }
            }

            JSONArray normalUrls2 = one.optJSONArray("");
            if (normalUrls2 != null && normalUrls2.length() > 0) {
                String tempUrl2 = normalUrls2.optString(0);
                if (!Utility.stringIsEmpty(tempUrl2)) {
                    playUrls.put(
                            VideoDefinition.VideoDefinition_HD,
                            tempUrl2);
                }
            }

            JSONArray normalUrls3 = one.optJSONArray("");
            if (normalUrls3 != null && normalUrls3.length() > 0) {
                String tempUrl3 = normalUrls3.optString(0);
                if (!Utility.stringIsEmpty(tempUrl3)) {
                    playUrls.put(
                            VideoDefinition.VideoDefinition_HD2,
                            tempUrl3);
                }
            }

            if (playUrls.size() > 0) {
                return;
            }
        }
    }

    /**
     * Seeds a new Random from nanoTime on each call, instead of sharing one generator.
     */
    private static String randomApiKey() {
        final int index = new Random(System.nanoTime())
                .nextInt(apiKeyPool.size());
        return (String) apiKeyPool.get(index);
    }

    /**
     * Skips IPv6 addresses. The break leaves only the inner loop, so a later interface overwrites
     * the value: the result is the first non-IPv6 address of the last interface that has one,
     * loopback included. It returns "" when none is found or on SocketException.
     */
    private static String getLocalIpAddress() {
        String ip = "";
        try {
            for (final Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                final NetworkInterface intf = en.nextElement();
                for (final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    final InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet6Address) {
                        continue;
                    }
                    final String address = inetAddress.getHostAddress();
                    if (!"".equals(address)) {
                        ip = address;
                        break;
                    }
                }
            }
        } catch (final SocketException ex) {
            ex.printStackTrace();
        }
        return ip;
    }

    /**
     * Missing fields come back as "" through optString. On malformed JSON the error is logged and
     * the default VideoInfo is returned, so callers still get a non-null object.
     */
    private VideoInfo loadCachedVideoInfo(String pageUrl) {
        String url = buildCacheKey(pageUrl);
        String json = resultCache.getCache(url, pageUrl);

        VideoInfo videoInfo = new VideoInfo(this);
        if (!Utility.stringIsEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                videoInfo.userId = obj.optString("uid");
                videoInfo.videoId = obj.optString("");
                videoInfo.albumId = obj.optString("");
                videoInfo.payFlag = obj.optString("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return videoInfo;
    }

    /**
     * Tries three patterns for the video id, then playlistId written as "playlistId = '123'" or
     * "playlistId: 123", then the pay flag. Each match reads group 1. Any exception stops parsing
     * and keeps the fields filled so far.
     */
    private VideoInfo parseVideoInfoFromHtml(String html) {
        VideoInfo videoInfo = new VideoInfo(this);
        try {
            String[] split = RegexUtil.matchGroups("", html);
            videoInfo.videoId = split[1];
            if (Utility.stringIsEmpty(videoInfo.videoId)) {
                split = RegexUtil.matchGroups("", html);
                videoInfo.videoId = split[1];
            }
            if (Utility.stringIsEmpty(videoInfo.videoId)) {
                split = RegexUtil.matchGroups("", html);
                videoInfo.videoId = split[1];
            }

            split = RegexUtil
                    .matchGroups("playlistId" +
                            "[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", html);

            videoInfo.albumId = split[1];
            if (Utility.stringIsEmpty(videoInfo.albumId)) {
                split = RegexUtil
                        .matchGroups("playlistId" +
                                "[\\s]*:[\\s]*['\"]?([\\d]+)['\"]?", html);

                videoInfo.albumId = split[1];
            }

            split = RegexUtil.matchGroups("", html);
            videoInfo.payFlag = split[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoInfo;
    }

    /**
     * Trims the value and removes every space, so " 35 12 " becomes "3512". Null or empty input
     * gives "".
     */
    private static String normalizeDeviceId(String deviceId) {
        if (Utility.stringIsEmpty(deviceId)) {
            return "";
        }

        return deviceId.trim().replaceAll(" ", "");
    }

    /**
     * Compares against the lowercased host only; the path and query are ignored.
     */
    @Override
    public final boolean accepts(Uri uri) {
        return uri.getHost().toLowerCase().indexOf("") >= 0;
    }

    /**
     * Any failure ends in a ParserException. Code 17 means the video is paid. Otherwise the last
     * loader error is thrown, or code 6 when none was recorded.
     */
    @Override
    public final HashMap parseVideoInfo(Uri uri) {
        ParserException err = null;

        HashMap result = new HashMap();
        RemoteCacheParser sohuParseCache = new RemoteCacheParser();

        VideoInfo videoInfo = new VideoInfo(this);

        String url = uri.toString();
        if (url.contains("")) {
            try {
                // Follows the redirect, then looks in the body for a link. Only an absolute http
                // or https link replaces the URL. If a step throws, the URL stays as far as it was
                // resolved.
                url = VideoParserBase.resolveRedirect(url, (Map) null);
                String redirUrl = RegexUtil.matchGroups("", getHttpHelper().fetchUrl(url))[1];
                if (!Utility.stringIsEmpty(redirUrl)
                        && (redirUrl.startsWith("http://") || redirUrl
                        .startsWith("https://"))) {
                    url = redirUrl;
                }
            } catch (Throwable err0) {
                err0.printStackTrace();
            }
        }

        // Delegated results are returned as they are, without M3U8 validation, caching or ad
        // lookup.
        if (url.contains("")) {
            result = new Video17173Parser().parseVideoInfo(uri);
        } else if (url.contains("")) {
            result = new SohuParser2().parseVideoInfo(uri);
        } else {

            if (url.contains("")) {
                throw new ParserException(17, "need to pay for video");
            }

            // A new VideoInfo starts with an empty videoId, so the page HTML is always fetched
            // here.
            if (Utility.stringIsEmpty(videoInfo.videoId)) {
                String html = getHttpHelper().fetchUrl(url);
                videoInfo = parseVideoInfoFromHtml(html);
            }

            if (videoInfo != null && videoInfo.payFlag.equals("1")) {
                throw new ParserException(17, "need to pay for video");
            }

            if (!Utility.stringIsEmpty(videoInfo.videoId)) {
                String pageUrl = uri.toString();
                JSONObject cacheInfoJson = new JSONObject();
                // Ids are cached for 86400 seconds, one day, but only when both a video id and a
                // user id are present.
                if (!Utility.stringIsEmpty(videoInfo.videoId)
                        && !Utility.stringIsEmpty(videoInfo.userId)) {
                    String cacheInfo = null;
                    try {
                        cacheInfoJson.putOpt("uid", videoInfo.userId);
                        cacheInfoJson.putOpt("",
                                videoInfo.videoId);
                        cacheInfoJson.putOpt("",
                                videoInfo.albumId);
                        cacheInfoJson.putOpt("",
                                videoInfo.payFlag);
                        cacheInfo = cacheInfoJson.toString();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        cacheInfo = null;
                    }

                    if (!Utility.stringIsEmpty(cacheInfo)) {
                        resultCache
                                .putCache(buildCacheKey(pageUrl), cacheInfo, 86400, pageUrl);
                    }
                }
            } else {
                // When the page gave no video id, ids cached from an earlier visit are used
                // instead.
                videoInfo = loadCachedVideoInfo(uri.toString());
            }

            if (!Utility.stringIsEmpty(videoInfo.videoId)) {
                // Each loader runs only if everything before it left the map empty. err keeps the
                // most recent failure, with other exceptions wrapped as code 6. So if OTT fails
                // with 10 and phone with 9, code 9 is what reaches the caller.
                if (result.size() == 0) {
                    try {
                        loadPlayUrlsOtt(videoInfo, result);
                        validateM3u8Urls(result);
                    } catch (ParserException e) {
                        err = e;
                        e.printStackTrace();
                    } catch (Exception e) {
                        err = new ParserException(6, e.getMessage());
                    }
                }

                if (result.size() == 0) {
                    try {
                        loadPlayUrlsV4Alt(videoInfo, result);
                        validateM3u8Urls(result);
                    } catch (ParserException e) {
                        err = e;
                        e.printStackTrace();
                    } catch (Exception e) {
                        err = new ParserException(6, e.getMessage());
                    }
                }

                if (result.size() == 0) {
                    try {
                        loadPlayUrlsV4(videoInfo, result);
                        validateM3u8Urls(result);
                    } catch (ParserException e) {
                        err = e;
                        e.printStackTrace();
                    } catch (Exception e) {
                        err = new ParserException(6, e.getMessage());
                    }
                }

                if (result.size() == 0) {
                    try {
                        loadPlayUrlsPhone(videoInfo, result);
                        validateM3u8Urls(result);
                    } catch (ParserException e) {
                        err = e;
                        e.printStackTrace();
                    } catch (Exception e) {
                        err = new ParserException(6, e.getMessage());
                    }
                }
            }

            if (result.size() == 0) {
                try {
                    // This fallback gets the resolved URL, not the original URI. Only
                    // ParserException is caught here.
                    SohuVideoParser2 otherParser = new SohuVideoParser2();
                    result = otherParser.parseVideoInfo(Uri.parse(url));
                    validateM3u8Urls(result);
                } catch (ParserException e) {
                    err = e;
                    e.printStackTrace();
                }
            }

            // Good results are kept for 1800 seconds under the original URI. When nothing was
            // found, a result cached by an earlier call is read back and validated.
            if (result != null && result.size() != 0) {
                sohuParseCache.putParseUrls(uri.toString(), result, 1800);
            } else {
                result = sohuParseCache.parseVideoInfo(uri);
                validateM3u8Urls(result);
            }

            if (result == null || result.size() == 0) {
                if (err != null) {
                    throw err;
                } else {
                    throw new ParserException(6, "result is zero");
                }
            }

            try {
                // Failures in publishing the decode type are logged and ignored, so they never
                // fail the parse.
                if (TvModelFilter.isListedModel(knownBoxModels)) {
                    requestExtras.put("decodeType", "2");
                    setConfigValue(uri.toString());
                    putCache(getConfigValue(), requestExtras);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            // Ads are looked up only when isVidZero and isAutoPlayNext are both false and
            // SohuAdBuilder.enabled is true; otherwise the result returns at once.
            if (!isVidZero() && !isAutoPlayNext()) {
                if (!SohuAdBuilder.enabled) {
                    return result;
                }
                String[] adUrls = getAdUrls(videoInfo.videoId, videoInfo.albumId);

                String adInfo = "";
                if (adUrls.length > 0) {
                    // Try the ad info first, then the tracker info
                    try {
                        // The ad URL is tried first. The tracker URL is tried only when it gave
                        // nothing. Unlike the decode type above, the ad extras are stored under
                        // the possibly resolved url, not the original URI.
                        if (!Utility.stringIsEmpty(adUrls[0])) {
                            adInfo = extractAdInfo(adUrls[0]);
                            if (!Utility.stringIsEmpty(adInfo)) {
                                requestExtras.put("adinfo",
                                        adInfo);
                                setConfigValue(url);
                                putCache(getConfigValue(), requestExtras);
                            }
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }

                    try {
                        if (Utility.stringIsEmpty(adInfo) && !Utility.stringIsEmpty(adUrls[1])) {
                            adInfo = extractAdInfo(adUrls[1]);
                            if (!Utility.stringIsEmpty(adInfo)) {
                                requestExtras.put("adinfo",
                                        adInfo);
                                setConfigValue(url);
                                putCache(getConfigValue(), requestExtras);
                            }
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

}
