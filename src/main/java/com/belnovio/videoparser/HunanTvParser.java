package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HunanTvParser extends VideoParserBase {
public HunanTvParser() {
getHttpHelper().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
}

// Caches the urls only when none of them points at a raw IP host.
private static void cacheSources(Uri videoUri, HashMap oldParseUrls)
{
// An absent or empty map is never cached.
if(oldParseUrls == null || oldParseUrls.size() == 0)
return;
RemoteCacheParser remoteCache = new RemoteCacheParser();
Pattern pattern = Pattern.compile("http://([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)");
Iterator iterator = oldParseUrls.entrySet().iterator();
boolean hasIpHost = false;
do
{
if(!iterator.hasNext())
break;
Map.Entry entry = (Map.Entry)iterator.next();
if(pattern.matcher((String)entry.getValue()).find())
{
hasIpHost = true;
break;
}
} while(true);
// A single IP-host url in the map keeps the whole map out of the cache; otherwise it is stored
// under the page uri with a lifetime argument of 1800.
if(!hasIpHost)
remoteCache.putParseUrls(videoUri.toString(), oldParseUrls, 1800);
}


private void fetchMobileSources(VideoInfo3 videoInfo, HashMap parsePlayUrls)
{
    Random rand = new Random(System.nanoTime());
// Builds a 16-character value: a literal "i" followed by 15 characters drawn from the 16-character
// pool with a nanoTime-seeded Random, so each call sends a different value.
String mac = "i"+ String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s", 
                new Object[] {
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length()))), 
                Character.valueOf("1234567890abcdef".charAt(rand.nextInt("1234567890abcdef".length())))                
            });

String getSourceUrl = String.format("http://mobile.api.hunantv.com/v2/video/getSource?userId=&osVersion=4.4.4&device=MI+PAD&appVersion=4.4.2&videoId=%s&ticket=&channel=mgtv&mac=%s&osType=android",videoInfo.vid,mac);
String apiSource = getHttpHelper().fetchUrl(getSourceUrl);
// An empty reply ends this source with code 8, while a missing data object or videoSources array
// below ends it with code 10.
if(Utility.stringIsEmpty(apiSource))
throw new ParserException(8, "apiSource is empty");
else
{
try {
    JSONObject jsonResult = new JSONObject(apiSource);
    JSONObject data = jsonResult.optJSONObject("data");
    if(data==null)
    {
       throw new ParserException(10, "data is null");
    }
    JSONArray videoUrlList = data.optJSONArray("videoSources");
    if(videoUrlList==null)
    {
       throw new ParserException(10, "videoUrlList is null");
    }
    String urlApi;
    JSONObject videoUrlJson;
    // Entries with no object, no url, an empty second reply or no "info" are skipped, so the map
    // may stay empty without any exception.
    for(int i =0;i<videoUrlList.length();i++)
    {
      videoUrlJson = videoUrlList.optJSONObject(i);
      if(videoUrlJson==null)
        continue;
      urlApi = videoUrlJson.optString("url");
      String definition = videoUrlJson.optString("definition");
      if(Utility.stringIsEmpty(urlApi))
        continue;
      String getUrl = getHttpHelper().fetchUrl(urlApi);
      if(Utility.stringIsEmpty(getUrl))
        continue;
      JSONObject getUrlJson = new JSONObject(getUrl);
      String videoUrl = getUrlJson.optString("info");
      if(Utility.stringIsEmpty(videoUrl))
        continue;
    // Only definitions "1", "2" and "3" map to SD, HD and HD2; any other value is dropped, and a
    // later entry with the same definition overwrites an earlier one.
    if(definition.equals("1"))
    parsePlayUrls.put(VideoDefinition.VideoDefinition_SD,videoUrl);
    else if(definition.equals("2"))
    parsePlayUrls.put(VideoDefinition.VideoDefinition_HD,videoUrl);
    else if(definition.equals("3"))
    parsePlayUrls.put(VideoDefinition.VideoDefinition_HD2,videoUrl);
    }
} catch (JSONException jsonEx) {
    jsonEx.printStackTrace();
    throw new ParserException(9, "json parser fail");
}

}


}



// Returns the cached urls, or an empty map when any of them points at a raw IP host.
private static HashMap loadCachedSources(Uri videoUri) {
HashMap parsePlayUrls = new HashMap();
RemoteCacheParser remoteCache = new RemoteCacheParser();
// The map created above is always replaced by the cache lookup's result, which may be null.
parsePlayUrls = remoteCache.parseVideoInfo(videoUri);
if (parsePlayUrls != null && parsePlayUrls.size() != 0) {
Pattern pattern = Pattern.compile("http://([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)");
Iterator iterator = parsePlayUrls.entrySet().iterator();
boolean hasIpHost = false;
do
{
if(!iterator.hasNext())
break;
Map.Entry entry = (Map.Entry)iterator.next();
if(pattern.matcher((String)entry.getValue()).find())
{
hasIpHost = true;
break;
}
} while(true);
// One IP-host url discards the whole cached set, matching the rule used when storing.
if(hasIpHost)
parsePlayUrls = new HashMap();
} else {
parsePlayUrls = new HashMap();
}
return parsePlayUrls;
}

private static String extractField(String tag, String content)
{
// Accepts the key with single, double or no quotes and at most one space around the colon, then
// captures up to the next quote or comma; for example, status:"ok", gives "ok".
Pattern pt = Pattern.compile(String.format("['\"]?%s[\"']?[\\s]?:[\\s]?[\"']?([^\"',]+)[\"']?", new Object[] {
tag
}));
Matcher mc = pt.matcher(content);
// Only the first match is used, and null is returned when the key does not appear.
if(mc != null && mc.find() && mc.groupCount() > 0)
return mc.group(1);
else
return null;
}

private void fetchPadSources(VideoInfo3 videoInfo, HashMap parsePlayUrls)
{

String ipadurl = "http://pad.api.hunantv.com/video/getById?appVersion=4.1&device=iPad&osType=ios&osVersion=8.1.3&ticket=&videoId="+videoInfo.vid;

String result = getHttpHelper().fetchUrl(ipadurl);

try {
JSONObject jsonResult = new JSONObject(result);
int errCode = jsonResult.optInt("err_code");
// Any err_code other than 200, including an absent one read as 0, fails this source.
if(errCode!=200){
throw new ParserException(10, "err_code "+errCode);
}
JSONObject data = jsonResult.optJSONObject("data");
// A missing data object or an empty source list returns quietly with the map unchanged.
if(data==null)
{
  return ;
}
JSONArray videoSources=data.optJSONArray("videoSources");
if(videoSources==null||videoSources.length()<=0)
{
  return ;
}
String urlApi = "";
JSONObject videoUrl = null;
for(int i=0;i<videoSources.length();i++)
{
videoUrl = videoSources.getJSONObject(i);
if(videoUrl==null)
  continue;
int definition = videoUrl.optInt("definition");
urlApi = videoUrl.optString("url");
if(Utility.stringIsEmpty(urlApi))
  continue;
String urlResult = getHttpHelper().fetchUrl(urlApi);
// Unlike the mobile source, a bad entry here fails the whole pad source instead of being skipped,
// and entries already put into the map stay there.
if(Utility.stringIsEmpty(urlResult))
{
throw new ParserException(10, urlApi + " result empty");
}
String status = extractField("status", urlResult);
if(Utility.stringIsEmpty(status) || !status.equalsIgnoreCase("ok"))
{
throw new ParserException(10, urlApi);
}
String videoUrl2 = extractField("info", urlResult);
if(Utility.stringIsEmpty(videoUrl2))
{
throw new ParserException(10, urlApi);
}
if(definition==1)
    parsePlayUrls.put(VideoDefinition.VideoDefinition_SD,videoUrl2);
else if(definition==2)
   parsePlayUrls.put(VideoDefinition.VideoDefinition_HD,videoUrl2);
else if(definition==3)
   parsePlayUrls.put(VideoDefinition.VideoDefinition_HD2,videoUrl2);
}

} catch (JSONException jex) {

jex.printStackTrace();
throw new ParserException(9,jex.getMessage());

} catch (Exception ex) {
 ex.printStackTrace();
    throw new ParserException(9,ex.getMessage());
}

}


@Override
public final boolean accepts(Uri videoUri) {
// A host containing "hunantv.com" anywhere in it matches, for example a subdomain.
return videoUri.getHost().toLowerCase().indexOf("hunantv.com") >= 0;
}

private String fetchWithRetry(String url, int initRetry) {
// With initRetry 1 this makes at most 3 attempts (1, 2 and 3); only a ParserException triggers
// another try.
for (int retry = initRetry; retry <= 3; retry++) {
try {
return this.getHttpHelper().fetchUrl(url);
} catch (ParserException e) {
}
}
throw new ParserException(8, "Retry number Max");
}

@Override
public final HashMap parseVideoInfo(Uri videoUri) {
// Every build type except Beta is refused with code 17 before any request is made.
if(BaseSetting.getBuildType() != BuildType.Beta)
{
throw new ParserException(17, "deny");
}
HashMap parsePlayUrls = new HashMap();
ParserException lastException = null;
String result = fetchWithRetry(videoUri.toString(), 1);
int videoInfoIndex = result.indexOf("window.VIDEOINFO");
// A marker at index 0 is treated the same as no marker, and then only the cache is tried.
if(videoInfoIndex > 0)
{
try {
String videoArea = result.substring(videoInfoIndex);
if(Utility.stringIsEmpty(videoArea))
{
throw new ParserException(8, "videoArea is empty");
}
// Reading stops at the first "}", so any field that comes after a nested object is not seen.
int endIndex = videoArea.indexOf("}");
if(endIndex > 0)
{
VideoInfo3 videoInfo = null;
videoArea = videoArea.substring(0, endIndex);
String referer = videoUri.toString();
if(!Utility.stringIsEmpty(videoArea))
{
videoInfo = new VideoInfo3();
videoInfo.type = extractField("type", videoArea);
videoInfo.year = extractField("year", videoArea);
videoInfo.site = extractField("site", videoArea);
videoInfo.path = extractField("path", videoArea);
videoInfo.vid = extractField("vid", videoArea);
videoInfo.cid = extractField("cid", videoArea);
videoInfo.playerTid = extractField("player_tid", videoArea);
videoInfo.playerCid = extractField("player_cid", videoArea);
videoInfo.playerFid = extractField("player_fid", videoArea);
videoInfo.definition = extractField("definition", videoArea);
videoInfo.code = extractField("code", videoArea);
videoInfo.file = extractField("file", videoArea);
videoInfo.limitRate = extractField("limit_rate", videoArea);
videoInfo.nextUrl = extractField("next_url", videoArea);
videoInfo.referer = referer;
}
// limit_rate, code and file are required only by the page fallback below, yet a page missing any
// of them stops all sources.
if(videoInfo == null || Utility.stringIsEmpty(videoInfo.limitRate) || Utility.stringIsEmpty(videoInfo.code) || Utility.stringIsEmpty(videoInfo.file))
{
throw new ParserException(8, "video info content error");
}
// Sources are tried in order pad, page, mobile, and each later one runs only while the map is
// still empty.
try {
fetchPadSources(videoInfo,parsePlayUrls);
// Only the pad results are ever written to the cache; urls from later sources are never stored.
cacheSources(videoUri, parsePlayUrls);
} catch(ParserException ex) {
  lastException = ex;
}//try
try {
if(parsePlayUrls.size() == 0)
{
// The rate is scaled by 1.2 and truncated; for example, a limit_rate of 500 gives 600.
int limitRate = (int)((double)Utility.parseInt(videoInfo.limitRate) * 1.2D);
// Assumes matchGroups returns an array with at least two elements; an empty match then falls back
// to the fixed format suffix.
String fmt = RegexUtil.matchGroups("fhv\\s*=\\s*video_url\\+'([^']+)", result)[1];
if(Utility.stringIsEmpty(fmt))
fmt = "&fmt=2&pno=1";
String pcvcr = "pcvcr.cdn.imgo.tv";
if(!Utility.stringIsEmpty(result))
{
int pcvcrIndex = result.indexOf("playbox-watch-box");
if(pcvcrIndex > 0)
{
String pcvcrHost = RegexUtil.matchGroups("d\\s*=\\s*'([^']+)", result.substring(pcvcrIndex))[1];
if(!Utility.stringIsEmpty(pcvcrHost))
pcvcr = pcvcrHost;
}
}
String getUrlApi = (new StringBuilder()).append("http://").append(pcvcr).append("/ncrs/vod.do?fid=").append(videoInfo.code).append("&limitrate=").append(limitRate).append("&file=").append(videoInfo.file).append(fmt).append("&callback=").toString();
String urlApi = getHttpHelper().fetchUrl(getUrlApi);
if(!Utility.stringIsEmpty(urlApi))
{
String status = extractField("status", urlApi);
if(Utility.stringIsEmpty(status) || !status.equalsIgnoreCase("ok"))
{
throw new ParserException(10, getUrlApi);
}
String videoUrl = extractField("info", urlApi);
if(Utility.stringIsEmpty(videoUrl))
{
throw new ParserException(10, getUrlApi);
}
HashMap playHeader = new HashMap();
playHeader.put("X-Requested-With", "ShockwaveFlash/15.0.0.239");
playHeader.put("Referer", videoInfo.referer);
playHeader.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
// The resolved url is stored as SD only; this source never yields HD entries.
videoUrl = VideoParserBase.resolveRedirect(videoUrl, playHeader);
parsePlayUrls.put(VideoDefinition.VideoDefinition_SD, videoUrl);
}
else
{
throw new ParserException(10, (new StringBuilder()).append(getUrlApi).append(" result empty").toString());
}
}
} catch(ParserException ex) {
  lastException = ex;
}//try
if(parsePlayUrls.size() == 0)
{
// A failure here is not caught inside this block; it is caught as a ParserException by the outer
// handler and replaces any earlier stored exception.
fetchMobileSources(videoInfo,parsePlayUrls);
}
}
} catch(ParserException ex) {
lastException = ex;
lastException.printStackTrace();
}
}
if(parsePlayUrls.size() == 0)
{
// The cache is the last resort, and it is reached even when page parsing fails before any source
// is tried.
parsePlayUrls = loadCachedSources(videoUri);
if(parsePlayUrls != null && parsePlayUrls.size() > 0)
return parsePlayUrls;
// The most recent source failure is rethrown ahead of the generic code 6, so callers see the
// reason behind an empty result.
if(lastException != null)
throw lastException;
else
throw new ParserException(6, "result is zero");
} else
{
return parsePlayUrls;
}
}

/**
 * Holds the values scraped from the page's VIDEOINFO block; any field may be null when its key is
 * missing.
 */
private class VideoInfo3 {

public String type;
public String year;
public String site;
public String path;
public String vid;
public String cid;
public String playerTid;
public String playerCid;
public String playerFid;
public String definition;
public String code;
public String file;
public String limitRate;
public String nextUrl;
public String referer;

}

}
