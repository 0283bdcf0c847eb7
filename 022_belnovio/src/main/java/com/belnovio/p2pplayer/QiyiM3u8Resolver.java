package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QiyiM3u8Resolver
  extends BaseParser
{
  String playUrl = null;
  private Thread worker = null;
  
  final void recordStats()
  {
    if (stats != null)
    {
      stats.endTime = (System.currentTimeMillis() / 1000L);
      stats.resultUrl = playUrl;
      stats.sourceType = "_qiyi_m3u8";
      stats.parserName = QiyiM3u8Resolver.class.getSimpleName();
    }
  }
  
  /**
   * Runs off the main thread; every exit leaves playUrl non-null, so hasResult turns true exactly
   * once the work ends.
   */
  final void resolve(String paramString)
  {
    if (TextUtils.isEmpty(paramString))
    {
      publish("error://url=null");
      return;
    }
    // Set only after the empty check, so an empty input never touches stats.
    stats.startTime = (System.currentTimeMillis() / 1000L);
    if (paramString.startsWith("http://m3u8.live.video.qiyi.com"))
    {
      // Example: ".../tslive/abc123/..." gives streamId "abc123", used twice in the final m3u8
      // path.
      String streamId = P2pUtils.extractGroup(paramString, "/tslive/(.*?)/");
      if (TextUtils.isEmpty(streamId))
      {
        publish("error://streamId=null");
        return;
      }
      String flvUrl = String.format("http://f.live.video.qiyi.com/live/%s.flv", new Object[] { streamId });
      Map localHashMap = new HashMap(2);
      localHashMap.put("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
      localHashMap.put("Connection", "close");
      // host and key come from the same response, so a retry refreshes both together.
      String response = HttpHelper.getContent2(flvUrl, localHashMap, false);
      String host = P2pUtils.extractGroup(response, "\"l\":\"http://(.*?)/");
      String key = P2pUtils.extractGroup(response, "key=(.*?)&");
      if (TextUtils.isEmpty(host))
      {
        // one retry before giving up on the host
        response = HttpHelper.getContent2(flvUrl, localHashMap, false);
        host = P2pUtils.extractGroup(response, "\"l\":\"http://(.*?)/");
        key = P2pUtils.extractGroup(response, "key=(.*?)&");
        if (TextUtils.isEmpty(host))
        {
          publish("error://host=null");
          return;
        }
      }
      // A missing key is not fatal; the url is built without the query part.
      if (TextUtils.isEmpty(key))
      {
        publish(String.format("http://%s:55336/tslive/%s/%s.m3u8", new Object[] { host, streamId, streamId }));
      }
      else
      {
        publish(String.format("http://%s:55336/tslive/%s/%s.m3u8?key=%s", new Object[] { host, streamId, streamId, key }));
      }
    }
    else if (paramString.startsWith("iqiyi://"))
    {
      String id = paramString.substring(8);
      if (TextUtils.isEmpty(id))
      {
        publish("error://id=null");
        return;
      }
      String infoUrl = String.format("http://cache.video.qiyi.com/liven/%s", new Object[] { id });
      HashMap localHashMap = new HashMap();
      localHashMap.put("User-Agent", "QY-Player-Android/2.0.94");
      localHashMap.put("Accept", "*/*");
      localHashMap.put("Accept-Encoding", "gzip, deflate");
      localHashMap.put("qyid", "QYID_PLACEHOLDER");
      localHashMap.put("qypid", "QYPID_PLACEHOLDER");
      localHashMap.put("qyplatform", "1-6");
      localHashMap.put("vpc", "VPC_PLACEHOLDER");
      localHashMap.put("vps", "pc20150403161459");
      List localList = P2pUtils.findAllMatches(HttpHelper.getContent2(infoUrl, localHashMap, false), "\"url\":\"(.*?)\"");
      if ((localList == null) || (localList.size() <= 0)) {
        // Second fetch only when the first gave no "url" fields at all.
        localList = P2pUtils.findAllMatches(HttpHelper.getContent2(infoUrl, localHashMap, false), "\"url\":\"(.*?)\"");
      }
      if ((localList == null) || (localList.size() <= 0))
      {
        publish("error://json=null");
        return;
      }
      // The last matching entry wins, not the first; backslashes are stripped from JSON-escaped
      // slashes.
      for (String str : (List<String>) localList)
      {
        if ((!TextUtils.isEmpty(str)) && (str.contains(".m3u8?"))) {
          publish(str.replace("\\", ""));
        }
      }
    }
    // Catches the case where no entry contained ".m3u8?" or the prefix matched neither branch.
    publish(TextUtils.isEmpty(playUrl) ? "error://proxy=null" : playUrl);
  }
  
  @Override
  public final boolean canParse(String paramString)
  {
    return (!TextUtils.isEmpty(paramString)) && ((paramString.startsWith("http://m3u8.live.video.qiyi.com")) || (paramString.startsWith("iqiyi://")));
  }
  
  @Override
  public final String getParsedUrl(String paramString)
  {
    return playUrl;
  }
  
  @Override
  public final boolean hasResult(String paramString)
  {
    return playUrl != null;
  }
  
  @Override
  public final synchronized void startParse(String paramString)
  {
    super.startParse(paramString);
    // Cleared before the thread starts so hasResult stays false until the new result is written.
    if (playUrl != null) {
      playUrl = null;
    }
    (worker = new Thread(new QiyiM3u8Task(this, paramString))).start();
  }
  
  @Override
  public final synchronized void endParse(String paramString)
  {
    super.endParse(paramString);
    worker = null;
    playUrl = null;
  }

  /**
   * Stores a worker's result only while that worker's parse is the current one.
   */
  final synchronized void publish(String url)
  {
    if (worker == Thread.currentThread()) {
      playUrl = url;
    }
  }
}
