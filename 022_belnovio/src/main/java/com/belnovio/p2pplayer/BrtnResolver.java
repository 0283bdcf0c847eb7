package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.android.net.util.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class BrtnResolver
  extends BaseParser
{
  String playUrl = null;
  private Thread worker = null;
  
  /**
   * Takes cid from "cid=" up to the next '&', then swaps it into the channel value of the m3u8 url
   * scraped from the channel page.
   */
  final void resolveCid(String paramString)
  {
    stats.startTime = (System.currentTimeMillis() / 1000L);
    String cid = null;
    if (paramString.contains("brtn://his.cdn.brtn.cn"))
    {
      // i > 0 skips a match at index 0, which the brtn prefix already rules out.
      int i = paramString.indexOf("cid=");
      if (i > 0)
      {
        cid = paramString.substring(i + 4);
        int j = cid.indexOf("&");
        if (j > 0) {
          cid = cid.substring(0, j);
        }
      }
    }
    if ((cid != null) && (cid.length() > 0))
    {
      String page = HttpRequest.httpRequestString("http://itv.brtn.cn/channel");
      if ((page != null) && (page.length() > 0))
      {
        String m3u8Url = P2pUtils.extractBetween(page, "m3u8_url=\"", "\"");
        // Urls of 23 characters or fewer are treated as unusable.
        if ((m3u8Url != null) && (m3u8Url.length() > 23))
        {
          String channel = P2pUtils.extractBetween(m3u8Url, "channel=", "&");
          if (channel != null) {
            // replace swaps every occurrence of the channel text, not only the query value.
            publish(m3u8Url.replace(channel, cid));
          }
        }
      }
      // one retry when the first page gave no usable url
      if (TextUtils.isEmpty(playUrl))
      {
        page = HttpRequest.httpRequestString("http://itv.brtn.cn/channel");
        if ((page != null) && (page.length() > 0))
        {
          String m3u8Url = P2pUtils.extractBetween(page, "m3u8_url=\"", "\"");
          if ((m3u8Url != null) && (m3u8Url.length() > 23))
          {
            String channel = P2pUtils.extractBetween(m3u8Url, "channel=", "&");
            if (channel != null) {
              publish(m3u8Url.replace(channel, cid));
            }
          }
        }
      }
      // Guarantees a non-null result once a cid was found.
      publish(playUrl == null ? "error://proxy=null" : playUrl);
    }
    else
    {
      publish("error://cid=null");
    }
  }
  
  final void resolveChannel(String paramString)
  {
    paramString = paramString.substring(7);
    if (TextUtils.isEmpty(paramString))
    {
      publish("error://channel=null");
      return;
    }
    Map localMap = new HashMap();
    localMap.put("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.4; M353 Build/KTU84P)");
    String localObject = P2pUtils.extractGroup(HttpHelper.getContent2("http://apphd.brtn.cn/temp/zb20150805.php", localMap, true), "<a href=\"javascript:\\{window.location.href='(.*?)';\\}\">");
    if ((TextUtils.isEmpty(localObject)) || (!localObject.startsWith("http://")))
    {
      localObject = P2pUtils.extractGroup(HttpHelper.getContent2("http://apphd.brtn.cn/temp/zb20150805.php", localMap, true), "<a href=\"javascript:\\{window.location.href='(.*?)';\\}\">");
      if ((TextUtils.isEmpty(localObject)) || (!localObject.startsWith("http://")))
      {
        publish("error://htmlStr=null");
        return;
      }
    }
    String str = P2pUtils.extractGroup(localObject, "channel=(.*?)&");
    if (TextUtils.isEmpty(str))
    {
      publish("error://urlchannel=null");
      return;
    }
    // Every occurrence of the old channel text is replaced by the requested one.
    publish(localObject.replace(str, paramString));
  }
  
  final void recordStats()
  {
    if (stats != null)
    {
      stats.endTime = (System.currentTimeMillis() / 1000L);
      stats.sourceType = "pc_web";
      stats.resultUrl = playUrl;
      stats.parserName = BrtnResolver.class.getSimpleName();
    }
  }
  
  @Override
  public final boolean canParse(String paramString)
  {
    return (paramString != null) && (paramString.contains("brtn://"));
  }
  
  @Override
  public final String getParsedUrl(String paramString)
  {
    return playUrl;
  }
  
  @Override
  public final void stop()
  {
    super.stop();
    playUrl = null;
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
    // Cleared so a stale result cannot be read while the new thread runs.
    if (playUrl != null) {
      playUrl = null;
    }
    if (TextUtils.isEmpty(paramString))
    {
      playUrl = "error://url=null";
      recordStats();
      return;
    }
    (worker = new Thread(new BrtnUrlTask(this, paramString))).start();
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
  
  @Override
  public final Map getHeaders(String paramString)
  {
    Map localHashMap = new HashMap();
    // The Referer must match the page the url was scraped from, the channel page for cid links and
    // the app page otherwise.
    if (paramString.contains("brtn://his.cdn.brtn.cn")) {
      localHashMap.put("Referer", "http://itv.brtn.cn/channel");
    } else {
      localHashMap.put("Referer", "http://apphd.brtn.cn/temp/zb20150805.php?in_app=1&loggedin=0");
    }
    return localHashMap;
  }
}
