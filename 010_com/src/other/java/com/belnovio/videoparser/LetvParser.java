/*
 * Resolves a Letv page URI into a map from VideoDefinition to a playable stream URL, and records
 * page metadata in the shared extras map. parse sends cloud and yuntv hosts to other parsers. For
 * other hosts, fetchVideoInfo scrapes ids from the page and buildApiUrls forms two signed API
 * requests. fillUrlMap queries the play API first and the dynamic.php API second, resolving each
 * quality's mainUrl through pickNodeUrl and pickFastestUrl. Fresh results are saved through
 * ParseCache; when the APIs yield nothing, values stored earlier for the URI are decrypted as a
 * fallback, and an optional ad lookup adds "adinfo" to extras.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.text.TextUtils;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ads.vast.VastAdProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class LetvParser extends BaseParser {
    /**
     * Metadata for the current parse (vid, pid, cid, mmsid, duration, adinfo), prepared by
     * BaseParser.initExtras at the start of parse and then written by parse; it belongs to this
     * instance.
     */
    protected HashMap extras = new HashMap();
    private ParseCache cache = new ParseCache();
    /**
     * pid values compared by isAllowed; a match makes isAllowed return false, so fetchVideoInfo
     * rejects the video outside Beta builds.
     */
    private static List allowedPlatformIds;
    /**
     * Lookup from the quality suffixes used in the API's stream keys to VideoDefinition levels.
     */
    protected static final HashMap definitionMap;
    /**
     * One MessageDigest shared by every caller; it keeps state between update and digest, which is
     * why md5 is synchronized.
     */
    static final MessageDigest md5Digest;

    static {
        definitionMap = new HashMap();
        definitionMap.put("350", VideoDefinition.VideoDefinition_SD);
        definitionMap.put("1000", VideoDefinition.VideoDefinition_HD);
        definitionMap.put("1300", VideoDefinition.VideoDefinition_HD2);
        definitionMap.put("720p", VideoDefinition.VideoDefinition_720P);
        definitionMap.put("1080p", VideoDefinition.VideoDefinition_1080P);
        try {
            // MD5 is a required algorithm on Java platforms, so this only fails on a broken
            // provider, and the RuntimeException then makes class initialization fail.
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (Exception localException) {
            throw new RuntimeException(localException);
        }
        allowedPlatformIds = new ArrayList();
        allowedPlatformIds.add("10010051");
        allowedPlatformIds.add("93334");
        allowedPlatformIds.add("10014977");
    }

    /**
     * Request key: MD5 hex of "str,str2," followed by the salt constant; buildApiUrls passes mmsid
     * and the timestamp, so mmsid "123" with time "1400000000" hashes "123,1400000000," plus the
     * salt.
     */
    private static String sign(final String str, final String str2) {
        return md5(new StringBuilder(String.valueOf(str)).append(",").append(str2).append(",").append("YOUR_SIGN_SALT").toString());
    }

    // Probes all urls in parallel and returns the first reachable one, or the first url after 5 seconds
    private static String pickFastestUrl(final List list) {
        // Null or empty input returns the empty string instead of throwing.
        if (list == null || list.size() <= 0) return "";
        final List probes = new ArrayList();
        for (final String s : (List<String>) list) {
            // Each probe runs on its own thread; the probes list keeps them so the loop below can
            // poll their state.
            final UrlProbe urlProbe = new UrlProbe(s);
            probes.add(urlProbe);
            new Thread(urlProbe).start();
        }
        final long currentTimeMillis = System.currentTimeMillis();
        long elapsed;
        // Polls continuously without sleeping until one probe reports finished and successful or
        // 5000 ms pass; failed probes stay in the list and are just skipped.
        do {
            Iterator iterator3 = probes.iterator();
            while (iterator3.hasNext()) {
                final UrlProbe urlProbe2 = (UrlProbe)iterator3.next();
                if (urlProbe2.isFinished() && urlProbe2.isSuccessful()) {
                    return urlProbe2.getUrl();
                }
            }
            elapsed = System.currentTimeMillis() - currentTimeMillis;
        } while (elapsed < 5000L);
        // Timeout fallback: the first url in input order, even if its probe failed or is still
        // running.
        return (String)list.get(0);
    }

    /**
     * Downloads one API response and adds a stream URL per quality to hashMap. useClientAgent
     * picks downloadWithAgent with a mobile client agent (play API) over a plain download
     * (dynamic.php). Throws code 8 on an empty response, 9 on bad JSON or a missing body,
     * videofile or infos object, and 10 if hashMap is still empty. A ParserException from
     * pickNodeUrl is not caught, so one failing node list ends the call, leaving entries already
     * added.
     */
    private void fillUrlMap(final String url, final HashMap hashMap, final boolean useClientAgent) {
        String response;
        if (!useClientAgent) {
            response = this.getDownloader().download(url);
        } else {
            response = this.getDownloader().downloadWithAgent(url, "LetvGphoneClient/6.2.1 Mozilla/5.0 (Linux; Android 4.4.4; MagicBox Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36", null, null, "utf-8", false);
        }
        if (Utility.stringIsEmpty(response)) throw new ParserException(8, "jsonString is empty");
        try {
            // A top-level value that is not an object makes this cast throw ClassCastException,
            // which is reported as code 9 below.
            final JSONObject optJSONObject = ((JSONObject)new JSONTokener(response).nextValue()).optJSONObject("body");
            if (optJSONObject == null) throw new ParserException(9, "body is null");
            final JSONObject optJSONObject2 = optJSONObject.optJSONObject("videofile");
            if (optJSONObject2 == null) throw new ParserException(9, "videofile is null");
            final JSONObject optJSONObject3 = optJSONObject2.optJSONObject("infos");
            if (optJSONObject3 == null) throw new ParserException(9, "infos is null");
            // SD is read only from mp4_350.
            if (optJSONObject3.has("mp4_350")) {
                final JSONObject optJSONObject4 = optJSONObject3.optJSONObject("mp4_350");
                if (optJSONObject4 != null) {
                    // optString gives "" rather than null for a missing key, so an empty mainUrl
                    // still reaches pickNodeUrl.
                    final String optString = optJSONObject4.optString("mainUrl");
                    if (optString != null) {
                        final String pickNodeUrl = this.pickNodeUrl(optString);
                        if (pickNodeUrl != null && pickNodeUrl.length() > 0) {
                            hashMap.put(VideoDefinition.VideoDefinition_SD, pickNodeUrl);
                        }
                    }
                }
            }
            // HD prefers mp4_1000; mp4_800_db is read only when mp4_1000 is absent, not when it is
            // present but unusable.
            if (optJSONObject3.has("mp4_1000")) {
                final JSONObject optJSONObject5 = optJSONObject3.optJSONObject("mp4_1000");
                if (optJSONObject5 != null) {
                    final String optString2 = optJSONObject5.optString("mainUrl");
                    if (optString2 != null) {
                        final String pickNodeUrl2 = this.pickNodeUrl(optString2);
                        if (pickNodeUrl2 != null && pickNodeUrl2.length() > 0) {
                            hashMap.put(VideoDefinition.VideoDefinition_HD, pickNodeUrl2);
                        }
                    }
                }
            } else if (optJSONObject3.has("mp4_800_db")) {
                final JSONObject optJSONObject6 = optJSONObject3.optJSONObject("mp4_800_db");
                if (optJSONObject6 != null) {
                    final String optString3 = optJSONObject6.optString("mainUrl");
                    if (optString3 != null) {
                        final String pickNodeUrl3 = this.pickNodeUrl(optString3);
                        if (pickNodeUrl3 != null && pickNodeUrl3.length() > 0) {
                            hashMap.put(VideoDefinition.VideoDefinition_HD, pickNodeUrl3);
                        }
                    }
                }
            }
            // HD2 follows the same rule: mp4_1300, else mp4_1300_db.
            if (optJSONObject3.has("mp4_1300")) {
                final JSONObject optJSONObject7 = optJSONObject3.optJSONObject("mp4_1300");
                if (optJSONObject7 != null) {
                    final String optString4 = optJSONObject7.optString("mainUrl");
                    if (optString4 != null) {
                        final String pickNodeUrl4 = this.pickNodeUrl(optString4);
                        if (pickNodeUrl4 != null && pickNodeUrl4.length() > 0) {
                            hashMap.put(VideoDefinition.VideoDefinition_HD2, pickNodeUrl4);
                        }
                    }
                }
            } else if (optJSONObject3.has("mp4_1300_db")) {
                final JSONObject optJSONObject8 = optJSONObject3.optJSONObject("mp4_1300_db");
                if (optJSONObject8 != null) {
                    final String optString5 = optJSONObject8.optString("mainUrl");
                    if (optString5 != null) {
                        final String pickNodeUrl5 = this.pickNodeUrl(optString5);
                        if (pickNodeUrl5 != null && pickNodeUrl5.length() > 0) {
                            hashMap.put(VideoDefinition.VideoDefinition_HD2, pickNodeUrl5);
                        }
                    }
                }
            }
            // 720P: mp4_720p, else mp4_720p_db.
            if (optJSONObject3.has("mp4_720p")) {
                final JSONObject optJSONObject9 = optJSONObject3.optJSONObject("mp4_720p");
                if (optJSONObject9 != null) {
                    final String optString6 = optJSONObject9.optString("mainUrl");
                    if (optString6 != null) {
                        final String pickNodeUrl6 = this.pickNodeUrl(optString6);
                        if (pickNodeUrl6 != null && pickNodeUrl6.length() > 0) {
                            hashMap.put(VideoDefinition.VideoDefinition_720P, pickNodeUrl6);
                        }
                    }
                }
            } else if (optJSONObject3.has("mp4_720p_db")) {
                final JSONObject optJSONObject10 = optJSONObject3.optJSONObject("mp4_720p_db");
                if (optJSONObject10 != null) {
                    final String optString7 = optJSONObject10.optString("mainUrl");
                    if (optString7 != null) {
                        final String pickNodeUrl7 = this.pickNodeUrl(optString7);
                        if (pickNodeUrl7 != null && pickNodeUrl7.length() > 0) {
                            hashMap.put(VideoDefinition.VideoDefinition_720P, pickNodeUrl7);
                        }
                    }
                }
            }
            // 1080P is chosen in priority order mp4_1080p, then mp4_1080p3m, then mp4_1080p6m_db;
            // only the first key present is tried.
            if (optJSONObject3.has("mp4_1080p")) {
                final JSONObject optJSONObject11 = optJSONObject3.optJSONObject("mp4_1080p");
                if (optJSONObject11 != null) {
                    final String optString8 = optJSONObject11.optString("mainUrl");
                    if (optString8 != null) {
                        final String pickNodeUrl8 = this.pickNodeUrl(optString8);
                        if (pickNodeUrl8 != null && pickNodeUrl8.length() > 0) {
                            hashMap.put(VideoDefinition.VideoDefinition_1080P, pickNodeUrl8);
                        }
                    }
                }
            } else if (optJSONObject3.has("mp4_1080p3m")) {
                final JSONObject optJSONObject12 = optJSONObject3.optJSONObject("mp4_1080p3m");
                if (optJSONObject12 != null) {
                    final String optString9 = optJSONObject12.optString("mainUrl");
                    if (optString9 != null) {
                        final String pickNodeUrl9 = this.pickNodeUrl(optString9);
                        if (pickNodeUrl9 != null && pickNodeUrl9.length() > 0) {
                            hashMap.put(VideoDefinition.VideoDefinition_1080P, pickNodeUrl9);
                        }
                    }
                }
            } else if (optJSONObject3.has("mp4_1080p6m_db")) {
                final JSONObject optJSONObject13 = optJSONObject3.optJSONObject("mp4_1080p6m_db");
                if (optJSONObject13 != null) {
                    final String optString10 = optJSONObject13.optString("mainUrl");
                    if (optString10 != null) {
                        final String pickNodeUrl10 = this.pickNodeUrl(optString10);
                        if (pickNodeUrl10 != null && pickNodeUrl10.length() > 0) {
                            hashMap.put(VideoDefinition.VideoDefinition_1080P, pickNodeUrl10);
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ParserException(9, url);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParserException(9, url);
        }
        // hashMap is the caller's map, so entries from an earlier call also count here.
        if (hashMap.size() == 0) {
            throw new ParserException(10, "urllist is null");
        }
    }

    /**
     * Returns two URLs: index 0 is the dynamic.php minfo request, index 1 the play API request,
     * which parse tries first. getServerTime runs once, so both carry the same timestamp s and the
     * same signature over mmsid.
     */
    private String[] buildApiUrls(final LetvVideoInfo letvVideoInfo) {
        final String[] mp4 = new String[2];
        final String s = String.valueOf(this.getServerTime());
        // Positional arguments: playid is 0, tss is "ios", tm and the key both use s.
        mp4[0] = String.format("http://dynamic.meizi.app.m.letv.com/android/dynamic.php?mmsid=%1$s&playid=%2$s&tss=%3$s&pcode=%4$s&version=%5$s&tm=%6$s&key=%7$s&vid=%8$s&ctl=videofile&mod=minfo&act=index", letvVideoInfo.mmsid, 0, "ios", "010410065", "2.1.2", s, sign(letvVideoInfo.mmsid, s), letvVideoInfo.vid);
        // Arguments for the %1$s to %16$s placeholders of the play URL; mdvr[n] fills %(n+1)$s, so
        // mdvr[7] (vid) fills vid=%8$s and mdvr[15] fills ct=%16$s.
        final Object[] mdvr = new Object[16];
        mdvr[0] = s;
        mdvr[1] = 0;
        mdvr[2] = "ios";
        mdvr[3] = "010110065";
        mdvr[4] = "6.2.1";
        mdvr[5] = letvVideoInfo.cid;
        mdvr[6] = letvVideoInfo.pid;
        mdvr[7] = letvVideoInfo.vid;
        // vvid joins sessionId and the current milliseconds, so sessionId "abc" gives
        // "abc_1400000000123".
        mdvr[8] = letvVideoInfo.sessionId + "_" + System.currentTimeMillis();
        mdvr[9] = sign(letvVideoInfo.mmsid, s);
        mdvr[10] = "android_6210";
        mdvr[11] = letvVideoInfo.sessionId;
        mdvr[12] = s;
        mdvr[13] = "14";
        mdvr[14] = "YOUR_DEVICE_ID";
        mdvr[15] = "";
        try {
            // "2,3,4" encodes to "2%2C3%2C4"; UTF-8 is always supported, so the catch branch is
            // not expected to run.
            mdvr[15] = URLEncoder.encode("2,3,4", "utf-8");
        } catch (UnsupportedEncodingException e) {
            mdvr[15] = "2,3,4";
        }
        mp4[1] = String.format("http://api.mob.app.letv.com/play?tm=%1$s&playid=%2$s&tss=%3$s&pcode=%4$s&version=%5$s&cid=%6$s&pid=%7$s&vid=%8$s&vvid=%9$s&devid=%10$s&v=%11$s&res=json&cuid=%12$s&t=%13$s&vastTag=%14$s&n=1&did=%15$s&offline=0&ct=%16$s&region=CN&lang=chs", mdvr);
        return mp4;
    }

    /**
     * Returns false for null or for a pid equal to any listed id, true otherwise; the comparison
     * is exact string equality.
     */
    private static boolean isAllowed(final LetvVideoInfo letvVideoInfo) {
        if (letvVideoInfo != null) {
            for (final String s : (List<String>) allowedPlatformIds) {
                if (s.equals(letvVideoInfo.pid)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads "stime" from the time endpoint so signatures use the server's clock; any Exception
     * (download failure, non-JSON text, missing key) falls back to local time.
     */
    private int getServerTime() {
        try {
            return new JSONObject(this.getDownloader().download("http://api.letv.com/time")).getInt("stime");
        } catch (ClassCastException classCastException) {
            classCastException.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Local epoch seconds, so 1400000000123 ms becomes 1400000000.
        return (int)(System.currentTimeMillis() / 1000L);
    }

    /**
     * Fallback when the APIs return nothing: loads the map a ParseCache holds for this uri,
     * decrypts each value with ValueDecryptor and drops entries that decrypt to empty. Returns
     * null, not an empty map, when nothing is stored or nothing survives.
     */
    private static HashMap decodeParams(final Uri uri) {
        final HashMap hashMap2 = new ParseCache().load(uri);
        if (hashMap2 != null && hashMap2.size() != 0) {
            final ValueDecryptor valueDecryptor = new ValueDecryptor();
            final HashMap hashMap = new HashMap();
            for (final Map.Entry entry : (Set<Map.Entry>) hashMap2.entrySet()) {
                final String decrypted = valueDecryptor.decrypt((String)entry.getValue());
                if (!Utility.stringIsEmpty(decrypted)) {
                    hashMap.put(entry.getKey(), decrypted);
                }
            }
            if (hashMap.size() > 0) {
                return hashMap;
            }
        }
        return null;
    }

    /**
     * Synchronized on the class because md5Digest is shared; digest() resets it for the next
     * caller. Returns "" only if UTF-8 encoding were unavailable.
     */
    public static synchronized String md5(final String text) {
        String mMd5;
        try {
            LetvParser.md5Digest.update(text.getBytes("utf-8"));
            mMd5 = toHexString(LetvParser.md5Digest.digest());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            mMd5 = "";
        }
        return mMd5;
    }

    /**
     * Downloads the page with a desktop browser agent and fills a LetvVideoInfo by regex. A
     * download ParserException is replaced by code 8; outside Beta builds a pid rejected by
     * isAllowed throws code 15.
     */
    private LetvVideoInfo fetchVideoInfo(final String s) {
        String page;
        try {
            page = this.getDownloader().downloadWithAgent(s.toString(), "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
        } catch (ParserException e) {
            throw new ParserException(8, "download letv pageurl error");
        }
        final LetvVideoInfo letvVideoInfo = new LetvVideoInfo(this);
        final String[] vidMatch = RegexUtil.match("ptv/vplay/(\\d+).html", s.toString());
        if (!Utility.stringIsEmpty(vidMatch[1])) {
            letvVideoInfo.vid = vidMatch[1];
        } else {
            letvVideoInfo.vid = RegexUtil.match("vid\":\"(\\d+)", page)[1];
        }
        letvVideoInfo.cid = RegexUtil.match("cid:(\\d+)", page)[1];
        letvVideoInfo.pid = RegexUtil.match("pid:(\\d+)", page)[1];
        String s3 = "";
        // Duration text "01:02:03" becomes 3723 seconds (1*3600 + 2*60 + 3) and "05:30" becomes
        // 330; any other field count leaves duration empty, which stops parse from filling extras.
        final String[] split = RegexUtil.match("duration[\\s]*:[\\s]*['\"]*([^'\"]+)", page)[1].split(":");
        if (split.length == 3) {
            s3 = String.valueOf(Utility.parseInt(split[0].trim()) * 60 * 60 + Utility.parseInt(split[1].trim()) * 60 + Utility.parseInt(split[2].trim()));
        } else if (split.length == 2) {
            s3 = String.valueOf(Utility.parseInt(split[0].trim()) * 60 + Utility.parseInt(split[1].trim()));
        }
        letvVideoInfo.duration = s3;
        // Accepts quoted or unquoted forms such as mmsid:'456' or "mmsid": 456; only the first
        // match is used, and mmsid keeps its initial value when none is found.
        final Matcher matcher = Pattern.compile("mmsid['\"]?[\\s]*:[\\s]*['\"]?([\\d]+)['\"]?").matcher(page);
        if (matcher != null && matcher.find() && matcher.groupCount() > 0) {
            final String group = matcher.group(1);
            if (group != null && group.length() > 0) {
                letvVideoInfo.mmsid = group;
            }
        }
        // Beta builds skip the isAllowed check.
        if (BaseSetting.getBuildType() != BuildType.Beta && !isAllowed(letvVideoInfo)) {
            throw new ParserException(15, "forbidden video info by letv");
        }
        return letvVideoInfo;
    }

    /**
     * Downloads the node list for one stream, collects each node's location keyed by name and
     * returns the one pickFastestUrl chooses. A repeated name keeps its last location. Throws code
     * 9 on bad JSON or a non-object top level, code 10 when no location is left.
     */
    public final String pickNodeUrl(final String str) {
        final String b = this.getDownloader().download(str);// 请求 获取nodelist
        List<String> list = new ArrayList<>();
        final HashMap hashMap = new HashMap();
        try {
            // getJSONArray throws JSONException when nodelist is missing, which becomes code 9
            // below.
            final JSONArray jsonArray = ((JSONObject) new JSONTokener(b).nextValue()).getJSONArray("nodelist");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final JSONObject optJSONObject = jsonArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        hashMap.put(optJSONObject.optString("name"), optJSONObject.optString("location"));
                    }
                }
            }
            final Iterator iterator = hashMap.entrySet().iterator();
            // With two or more nodes the one named below is left out; when it is the only node it
            // is still used.
            if(hashMap.size() > 1){
                while (iterator.hasNext()) {
                    final Map.Entry entry = (Map.Entry) iterator.next();
                    final Object key = entry.getKey();
                    final Object value = entry.getValue();
                    if (key.toString().equals("上海市-世纪互联-1")) {
                        continue;
                    }
                    list.add(value.toString());
                }
            }else{
                while (iterator.hasNext()) {
                    final Map.Entry entry = (Map.Entry) iterator.next();
                    list.add(entry.getValue().toString());
                }
            }
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            throw new ParserException(9, str);
        } catch (JSONException ex2) {
            ex2.printStackTrace();
            throw new ParserException(9, str);
        }
        final String fastest;
        // HashMap order is unspecified, so the timeout fallback in pickFastestUrl returns an
        // arbitrary node's location.
        if (list.size() > 0) {
            fastest = pickFastestUrl(list);
        } else {
            fastest = "";
        }
        if (Utility.stringIsEmpty(fastest)) {
            throw new ParserException(10, str);
        }
        return fastest;
    }

    @Override
    public final boolean canParse(final Uri uri) {
        // Case-insensitive substring test, so any host containing letv.com matches; a URI without
        // a host makes getHost return null and this line throw NullPointerException.
        return uri.getHost().toLowerCase().indexOf("letv.com") >= 0;
    }

    @Override
    public final HashMap parse(final Uri uri){
        HashMap yuntvHashMap;
        // Runs before dispatch, so it applies to the cloud and yuntv routes too.
        BaseParser.initExtras(uri.toString(), this.extras);
        // Cloud results return at once; the yuntv branch also skips the ad lookup, which sits only
        // in the else branch.
        if (uri.toString().indexOf("cloud.letv.com") > 0) {
            return new LetvCloudParser().parse(uri);
        }
        if (uri.toString().indexOf("yuntv.letv.com") > 0) {
            yuntvHashMap = new LetvYuntvParser().parse(uri);
        }else{
            final HashMap mUrlMap = new HashMap();
            final LetvVideoInfo letvVideoInfo = this.fetchVideoInfo(uri.toString());
            // extras are filled only when vid, pid and duration are all non-empty; cid and mmsid
            // may still be empty then.
            if (!Utility.stringIsEmpty(letvVideoInfo.vid) && !Utility.stringIsEmpty(letvVideoInfo.pid) && !Utility.stringIsEmpty(letvVideoInfo.duration)) {
                this.extras.put("vid", letvVideoInfo.vid);
                this.extras.put("pid", letvVideoInfo.pid);
                this.extras.put("cid", letvVideoInfo.cid);
                this.extras.put("mmsid", letvVideoInfo.mmsid);
                this.extras.put("duration", letvVideoInfo.duration);
            }
            // Holds the latest failure so it can be rethrown if neither API nor the stored
            // fallback yields URLs.
            ParserException mException = null;
            if (!Utility.stringIsEmpty(letvVideoInfo.vid)) {
                String[] urls = this.buildApiUrls(letvVideoInfo); //组装请求API的Url
                try {
                    this.fillUrlMap(urls[1], mUrlMap, true);// 直接发送请求
                } catch (ParserException mException2) {
                    (mException = mException2).printStackTrace();
                }
                // dynamic.php is tried only if the play API left nothing; when both fail, the
                // second exception replaces the first.
                if (mUrlMap.size() == 0) {
                    try {
                        this.fillUrlMap(urls[0], mUrlMap, false);
                    } catch (ParserException mException3) {
                        (mException = mException3).printStackTrace();
                    }
                }
            }
            // An empty vid skips both API calls and goes straight to the stored fallback.
            if (mUrlMap.size() == 0) {
                yuntvHashMap = decodeParams(uri);
            } else {
                // Fresh results are saved with 3600 as the lifetime argument; they are what
                // decodeParams later loads for the same uri.
                new ParseCache().save(uri.toString(), mUrlMap, 3600);
                yuntvHashMap = mUrlMap;
            }
            // With no results and no recorded exception, such as an empty vid, parse returns null
            // or an empty map instead of throwing.
            if ((yuntvHashMap == null || yuntvHashMap.size() == 0) && mException != null) {
                throw mException;
            }
            /*Start jalronor ad info*/
            try {
                final String mUrl = VastAdProvider.getInstance().buildAdUrl(letvVideoInfo.vid);
                if(!TextUtils.isEmpty(mUrl)){
                    final String mAdInfo = this.getDownloader().download(mUrl);
                    if(!TextUtils.isEmpty(mAdInfo)){
                        final JSONObject jsonObject = new JSONObject(mAdInfo);
                        final String mAdJson = VastAdProvider.getInstance().toResourcesJson(jsonObject);
                        if(!TextUtils.isEmpty(mAdJson)){
                            this.extras.put("adinfo", mAdJson);
                        }
                    }
                }
            } catch (Throwable e4) {
            }
            /*End jalronor ad info*/
        }

        return yuntvHashMap;
    }
}
