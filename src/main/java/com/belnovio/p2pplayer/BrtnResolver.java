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
  
  final void resolveCid(String url)
  {
    // Start time is kept in whole seconds since the epoch, matching endTime in recordStats.
    stats.startTime = (System.currentTimeMillis() / 1000L);
    String cid = null;
    if (url.contains("brtn://his.cdn.brtn.cn"))
    {
      int i = url.indexOf("cid=");
      if (i > 0)
      {
        cid = url.substring(i + 4);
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
        if ((m3u8Url != null) && (m3u8Url.length() > 23))
        {
          String channel = P2pUtils.extractBetween(m3u8Url, "channel=", "&");
          if (channel != null) {
            // String.replace swaps every occurrence of the scraped channel text for cid, not only
            // the query parameter.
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
      publish(playUrl == null ? "error://proxy=null" : playUrl);
    }
    else
    {
      publish("error://cid=null");
    }
  }
  
  final void resolveChannel(String url)
  {
    url = url.substring(7);
    if (TextUtils.isEmpty(url))
    {
      publish("error://channel=null");
      return;
    }
    Map headers = new HashMap();
    headers.put("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.4; M353 Build/KTU84P)");
    // The regex captures the target of a javascript location redirect link in the page; one more
    // fetch is made below if the capture is empty or not http.
    String liveUrl = P2pUtils.extractGroup(HttpHelper.getContent2("http://apphd.brtn.cn/temp/zb20150805.php", headers, true), "<a href=\"javascript:\\{window.location.href='(.*?)';\\}\">");
    if ((TextUtils.isEmpty(liveUrl)) || (!liveUrl.startsWith("http://")))
    {
      liveUrl = P2pUtils.extractGroup(HttpHelper.getContent2("http://apphd.brtn.cn/temp/zb20150805.php", headers, true), "<a href=\"javascript:\\{window.location.href='(.*?)';\\}\">");
      if ((TextUtils.isEmpty(liveUrl)) || (!liveUrl.startsWith("http://")))
      {
        publish("error://htmlStr=null");
        return;
      }
    }
    String oldChannel = P2pUtils.extractGroup(liveUrl, "channel=(.*?)&");
    if (TextUtils.isEmpty(oldChannel))
    {
      publish("error://urlchannel=null");
      return;
    }
    publish(liveUrl.replace(oldChannel, url));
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
  public final boolean canParse(String url)
  {
    return (url != null) && (url.contains("brtn://"));
  }
  
  @Override
  public final String getParsedUrl(String url)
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
    // An empty url is answered synchronously without a worker, so hasResult is true as soon as
    // startParse returns.
    if (TextUtils.isEmpty(url))
    {
      playUrl = "error://url=null";
      recordStats();
      return;
    }
    (worker = new Thread(new BrtnUrlTask(this, url))).start();
  }
  
  @Override
  public final synchronized void endParse(String url)
  {
    super.endParse(url);
    // Clearing worker makes any later publish from a still-running thread a no-op.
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
  public final Map getHeaders(String url)
  {
    Map headers = new HashMap();
    // Uses the same "his.cdn" test as resolveCid, so each kind of address gets the referer of the
    // page it was scraped from.
    if (url.contains("brtn://his.cdn.brtn.cn")) {
      headers.put("Referer", "http://itv.brtn.cn/channel");
    } else {
      headers.put("Referer", "http://apphd.brtn.cn/temp/zb20150805.php?in_app=1&loggedin=0");
    }
    return headers;
  }
}
