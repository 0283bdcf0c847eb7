/*
 * Extracts a stream URL for pages on one site through three fetch stages that share a
 * BeiwoPlayInfo. findPlayInfo reads the page's embedded ff_urls JSON to get a video id and a
 * source name. resolvePlayerUrl maps that name to a player page, or builds one from a per-source
 * script, then follows embedded src links until it reaches the player script URL. parseVideoInfo
 * fetches that script and stores its app value as the HD2 URL. Each request sends the previous
 * page as Referer. If nothing is found it throws ParserException code 6; on listed boards a
 * success caches a decodeType parameter for the page.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BeiwoParser extends VideoParserBase {

    /**
     * Stays empty unless a parse succeeds on a listed board. It is then stored through putCache
     * under the page URL, and entries persist across calls on the same parser.
     */
    protected HashMap requestParams = new HashMap();
    
    /**
     * Board names passed to DeviceModelChecker.isBlockedModel. When that returns true, a
     * successful parse records decodeType "2".
     */
    public static String[] supportedBoards = {"rk312x"};
    
    /**
     * Returns a BeiwoPlayInfo whose videoUrl and episodeName stay "" when no suitable entry is found;
     * errors are swallowed.
     */
    private BeiwoPlayInfo findPlayInfo(String pageUrl){
        BeiwoPlayInfo playInfo = new BeiwoPlayInfo();
        playInfo.referer = pageUrl;
        try {
            HashMap headers = new HashMap();
            headers.put("Referer", pageUrl);
            
            String pageContent = this.getHttpHelper().fetchString(pageUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
            if (!Utility.stringIsEmpty(pageContent)) {
                // find ff_urls
                String[] groups = RegexUtil.matchGroups("ff_urls[\\s]?[=:][\\s]?[\']?([^\']+)", pageContent);
                // The first capture group holds the text after "ff_urls =" or "ff_urls:", up to
                // the next single quote.
                String ff_urls = groups[1];
                if (!Utility.stringIsEmpty(ff_urls)) {
                    // The expected shape is {"Data":[{"playname":..., "playurls":[[x, id], ...]},
                    // ...]}. For each source, only the second element of the first playurls entry
                    // is examined.
                    JSONObject jsonObj = new JSONObject(ff_urls);
                    JSONArray jsonArray = jsonObj.optJSONArray("Data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        //find videoUrl and playname
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj2 = jsonArray.optJSONObject(i);
                            JSONArray jsonArray2 = jsonObj2.optJSONArray("playurls");
                            if (jsonArray2 != null && jsonArray2.length() > 0) {
                                
                                String videoUrl = jsonArray2.optJSONArray(0).optString(1);
                                // The id must be letters and digits only, so entries holding URLs
                                // or paths are skipped. The first source with such an id and a
                                // non-empty playname wins; for example [["ep1","abc123"]] under
                                // playname "qy" gives videoUrl "abc123" and episodeName "qy".
                                if (!Utility.stringIsEmpty(videoUrl) && isAlphanumeric(videoUrl)) {
                                    String name = jsonObj2.optString("playname");
                                    if (!Utility.stringIsEmpty(name)) {
                                        playInfo.videoUrl = videoUrl;
                                        playInfo.episodeName = name;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
        return playInfo;
    }
    
    /**
     * Fills playerUrl and, on success, ckPlayerUrl. Any failure leaves ckPlayerUrl empty, so
     * parseVideoInfo adds no URL.
     */
    private void resolvePlayerUrl(BeiwoPlayInfo playInfo){
        try {
            String referer;
            // Four source names map to fixed API pages that take the id as v. Any other name goes
            // through buildPlayerUrl.
            if (playInfo.episodeName.equals("opentv"))
                playInfo.playerUrl = "http://www.beiwo.tv/api/opentv.php?v=" + playInfo.videoUrl;
            else if (playInfo.episodeName.equals("qy"))
                playInfo.playerUrl = "http://www.beiwo.tv/api/qy.php?v=" + playInfo.videoUrl;
            else if (playInfo.episodeName.equals("openyouku"))
                playInfo.playerUrl = "http://www.beiwo.tv/api/openyouku.php?v=" + playInfo.videoUrl;
            else if (playInfo.episodeName.equals("ttduo"))
                playInfo.playerUrl = "http://www.beiwo.tv/api/ttduo.php?v=" + playInfo.videoUrl;
            if (Utility.stringIsEmpty(playInfo.playerUrl)) {
                playInfo.playerUrl = buildPlayerUrl(playInfo);
            }
            if (Utility.stringIsEmpty(playInfo.playerUrl))
                return;

            // Makes at most six passes, as retry counts from 5 down to -1, unless the script link
            // is found sooner. If a pass finds no src value, the next pass fetches the same page
            // again.
            boolean flag = true;
            referer = playInfo.referer;
            int retry = 5;
            while (flag) {
                try {
                    HashMap headers = new HashMap();
                    headers.put("Referer", referer);
                    String pageContent = this.getHttpHelper().fetchString(playInfo.playerUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
                    if (!Utility.stringIsEmpty(pageContent)) {
                        int index = pageContent.indexOf("/ckplayer.js");
                        // An index greater than 0 requires the script path to appear after the
                        // first character. The first src value after that point is taken as the
                        // script URL.
                        if (index > 0) {
                            String content = pageContent.substring(index, pageContent.length());
                            String[] groups = RegexUtil.matchGroups("src=['\"]?([^'\"]+)", content);
                            String ckPlayerUrl = groups[1];
                            if (!Utility.stringIsEmpty(ckPlayerUrl)) {
                                flag = false;
                                playInfo.ckPlayerUrl = ckPlayerUrl;
                            }
                        } else {
                            // With no script reference, the page's first src value becomes the
                            // next page to fetch, and the page just read becomes its Referer.
                            String[] groups = RegexUtil.matchGroups("src=['\"]?([^'\"]+)", pageContent);
                            String playerUrl1 = groups[1];
                            if (!Utility.stringIsEmpty(playerUrl1)) {
                                referer = playInfo.playerUrl;
                                playInfo.playerUrl = playerUrl1;
                            }
                        }
                    }
                }catch (Throwable e) {
                    e.printStackTrace();
                }
                retry--;
                if (retry < 0) {
                    flag = false;
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
    }
    
    /**
     * Fetches a per-source script named after episodeName and uses its first src value as a prefix
     * for the id. A prefix "/p/x.php?v=" with id "abc" gives the site root plus "/p/x.php?v=abc".
     * Returns "" on any failure.
     */
    private String buildPlayerUrl(BeiwoPlayInfo playInfo){
        String result = "";
        try {
            String url = "http://www.beiwo.tv/Public/player2.9/" + playInfo.episodeName + ".js";
            HashMap headers = new HashMap();
            headers.put("Referer", playInfo.referer);
            String content = this.getHttpHelper().fetchString(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
            if (Utility.stringIsEmpty(content))
                return result;
            String[] groups = RegexUtil.matchGroups("src=['\"]?([^'\"]+)", content);
            String scriptUrl = groups[1];
            if (Utility.stringIsEmpty(scriptUrl))
                return result;
            if (scriptUrl.startsWith("http://"))
                result = scriptUrl + playInfo.videoUrl;
            else
                result = "http://www.beiwo.tv" + scriptUrl + playInfo.videoUrl;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    

    @Override
    public final boolean accepts(Uri url) {
        // Matches any host containing the domain text, subdomains included. A URI with no host
        // makes getHost() return null, and toLowerCase then throws.
        String host = url.getHost().toLowerCase();
        int index = host.indexOf("beiwo.tv");
        return index >= 0;
    }

    
    /**
     * Uses Character.isDigit and isLetter, so Unicode letters and digits also pass. An empty
     * string returns true, but callers reject empty ids first.
     */
    private static boolean isAlphanumeric(String string){
        for (int i = 0; i < string.length(); i++) {
            if (!Character.isDigit(string.charAt(i)) && !Character.isLetter(string.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Returns a map with exactly one entry, HD2 mapped to the stream URL; otherwise it throws.
     */
    @Override
    public final HashMap parseVideoInfo(Uri url) {
        HashMap videoUrls = new HashMap();

        String pageUrl = url.toString();
        String playerUrl = null;
        BeiwoPlayInfo playInfo = findPlayInfo(pageUrl);
        if (playInfo != null && !Utility.stringIsEmpty(playInfo.videoUrl)) {
            resolvePlayerUrl(playInfo);
            if (!Utility.stringIsEmpty(playInfo.ckPlayerUrl)) {
                try {
                    HashMap headers = new HashMap();
                    headers.put("Referer", playInfo.playerUrl);
                    String content = this.getHttpHelper().fetchString(playInfo.ckPlayerUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null, "utf-8", false);
                    if (!Utility.stringIsEmpty(content)) {
                        // The captured app value is the stream URL, and a single space counts as
                        // empty.
                        String[] groups = RegexUtil.matchGroups("app[\\s]?=[\\s]?['\"]?([^'\"]+)", content);
                        playerUrl = groups[1];
                        if (!Utility.stringIsEmpty(playerUrl) && !playerUrl.equals(" "))
                            videoUrls.put(VideoDefinition.VideoDefinition_HD2, playerUrl);
                    }
                }catch (Throwable e) {
                    e.printStackTrace();
                }
                if (videoUrls.size() > 0) {
                    // decodeType is recorded only after a URL was found. It is keyed by the page
                    // URL, so later lookups with the same page string find it.
                    if (DeviceModelChecker.isBlockedModel(supportedBoards)) {
                        requestParams.put("decodeType", "2");
                        putCache(pageUrl, requestParams);
                    }
                }
            }
        }
        // Covers every failure path, because inner errors are caught and only leave the map empty.
        if (videoUrls.size() == 0) {
            throw new ParserException(6, "result is zero");
        }
        return videoUrls;
    }
}
