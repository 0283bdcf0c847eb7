package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class GxtvPlayer
  extends BaseChannelPlayer
{
  String pageUrl = null;
  String resultUrl = null;
  
  final void report()
  {
    if (this.playLog != null)
    {
      this.playLog.endTime = (System.currentTimeMillis() / 1000L);
      this.playLog.parsedUrl = this.resultUrl;
      this.playLog.urlType = "_gxtv_m3u8";
      this.playLog.playerName = GxtvPlayer.class.getSimpleName();
    }
  }
  
  private void resolveUrl(String url)
  {
    if (TextUtils.isEmpty(url))
    {
      this.resultUrl = "error://url=null";
      report();
      return;
    }
    this.playLog.startTime = (System.currentTimeMillis() / 1000L);
    this.pageUrl = url.substring("gxtv://".length());
    String html = HttpHelper.getContent2(this.pageUrl, null, true);
    String fluent = P2pUtils.extractGroup(html, "var Video_Fluent = \"(.*?)\";");
    String secret = P2pUtils.extractGroup(html, "var WsSecret = \"(.*?)\";");
    String time = P2pUtils.extractGroup(html, "var WsTime = \"(.*?)\";");
    // load the page once more when any value is missing
    if ((TextUtils.isEmpty(fluent)) || (TextUtils.isEmpty(secret)) || (TextUtils.isEmpty(time)))
    {
      String retryHtml = HttpHelper.getContent2(this.pageUrl, null, true);
      fluent = P2pUtils.extractGroup(retryHtml, "var Video_Fluent = \"(.*?)\";");
      secret = P2pUtils.extractGroup(retryHtml, "var WsSecret = \"(.*?)\";");
      time = P2pUtils.extractGroup(retryHtml, "var WsTime = \"(.*?)\";");
    }
    if ((!TextUtils.isEmpty(fluent)) && (!TextUtils.isEmpty(secret)) && (!TextUtils.isEmpty(time))) {
      this.resultUrl = String.format("http://zb.gxtv.cn/live/nn_live%s.flv?wsSecret=%s&wsTime=%s", new Object[] { fluent, secret, time });
    } else {
      this.resultUrl = "error://htmlStr";
    }
    report();
  }
  
  @Override
  public final boolean hasResult()
  {
    if (this.resultUrl != null) {
      return true;
    }
    return false;
  }
  
  @Override
  public final boolean canHandle(String url)
  {
    if ((TextUtils.isEmpty(url)) || (!url.contains("gxtv://http://"))) {
      return false;
    }
    return true;
  }
  
  @Override
  public final String getPlayUrl(String url)
  {
    return this.resultUrl;
  }
  
  @Override
  public final Map getHeaders(String url)
  {
    HashMap headers = new HashMap(1);
    if (!TextUtils.isEmpty(this.pageUrl)) {
      headers.put("Referer", this.pageUrl);
    }
    return headers;
  }
  
  @Override
  public final void startChannel(String url)
  {
    super.startChannel(url);
    this.pageUrl = null;
    this.resultUrl = null;
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        resolveUrl(url);
      }
    }).start();
  }
  
  @Override
  public final void stopChannel(String url)
  {
    super.stopChannel(url);
    this.resultUrl = null;
  }
}
