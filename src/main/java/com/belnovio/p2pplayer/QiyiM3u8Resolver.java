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
  
  final void resolve(String url)
  {
    if (TextUtils.isEmpty(url))
    {
      publish("error://url=null");
      return;
    }
    // Set only after the empty check, so an empty url reports without a start time.
    stats.startTime = (System.currentTimeMillis() / 1000L);
    if (url.startsWith("http://m3u8.live.video.qiyi.com"))
    {
      String streamId = P2pUtils.extractGroup(url, "/tslive/(.*?)/");
      if (TextUtils.isEmpty(streamId))
      {
        publish("error://streamId=null");
        return;
      }
      String flvUrl = String.format("http://f.live.video.qiyi.com/live/%s.flv", new Object[] { streamId });
      Map headers = new HashMap(2);
      headers.put("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
      headers.put("Connection", "close");
      String response = HttpHelper.getContent2(flvUrl, headers, false);
      String host = P2pUtils.extractGroup(response, "\"l\":\"http://(.*?)/");
      String key = P2pUtils.extractGroup(response, "key=(.*?)&");
      if (TextUtils.isEmpty(host))
      {
        // one retry before giving up on the host
        response = HttpHelper.getContent2(flvUrl, headers, false);
        host = P2pUtils.extractGroup(response, "\"l\":\"http://(.*?)/");
        // Key is re-read from the retry response, so host and key always come from the same reply.
        key = P2pUtils.extractGroup(response, "key=(.*?)&");
        if (TextUtils.isEmpty(host))
        {
          publish("error://host=null");
          return;
        }
      }
      if (TextUtils.isEmpty(key))
      {
        publish(String.format("http://%s:55336/tslive/%s/%s.m3u8", new Object[] { host, streamId, streamId }));
      }
      else
      {
        publish(String.format("http://%s:55336/tslive/%s/%s.m3u8?key=%s", new Object[] { host, streamId, streamId, key }));
      }
    }
    else if (url.startsWith("iqiyi://"))
    {
      String id = url.substring(8);
      if (TextUtils.isEmpty(id))
      {
        publish("error://id=null");
        return;
      }
      String infoUrl = String.format("http://cache.video.qiyi.com/liven/%s", new Object[] { id });
      HashMap headers = new HashMap();
      headers.put("User-Agent", "QY-Player-Android/2.0.94");
      headers.put("Accept", "*/*");
      headers.put("Accept-Encoding", "gzip, deflate");
      headers.put("qyid", "QYID_PLACEHOLDER");
      headers.put("qypid", "QYPID_PLACEHOLDER");
      headers.put("qyplatform", "1-6");
      headers.put("vpc", "VPC_PLACEHOLDER");
      headers.put("vps", "pc20150403161459");
      // Collects every "url" string value in the response; one refetch follows if none is found.
      List urls = P2pUtils.findAllMatches(HttpHelper.getContent2(infoUrl, headers, false), "\"url\":\"(.*?)\"");
      if ((urls == null) || (urls.size() <= 0)) {
        urls = P2pUtils.findAllMatches(HttpHelper.getContent2(infoUrl, headers, false), "\"url\":\"(.*?)\"");
      }
      if ((urls == null) || (urls.size() <= 0))
      {
        publish("error://json=null");
        return;
      }
      for (String str : (List<String>) urls)
      {
        if ((!TextUtils.isEmpty(str)) && (str.contains(".m3u8?"))) {
          // Each matching entry is published in turn, so the last m3u8 URL in the response wins;
          // backslashes are stripped to undo JSON-escaped slashes.
          publish(str.replace("\\", ""));
        }
      }
    }
    publish(TextUtils.isEmpty(playUrl) ? "error://proxy=null" : playUrl);
  }
  
  @Override
  public final boolean canParse(String url)
  {
    return (!TextUtils.isEmpty(url)) && ((url.startsWith("http://m3u8.live.video.qiyi.com")) || (url.startsWith("iqiyi://")));
  }
  
  @Override
  public final String getParsedUrl(String url)
  {
    return playUrl;
  }
  
  @Override
  public final boolean hasResult(String url)
  {
    return playUrl != null;
  }
  
  @Override
  public final synchronized void startParse(String url)
  {
    super.startParse(url);
    if (playUrl != null) {
      playUrl = null;
    }
    (worker = new Thread(new QiyiM3u8Task(this, url))).start();
  }
  
  @Override
  public final synchronized void endParse(String url)
  {
    super.endParse(url);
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
