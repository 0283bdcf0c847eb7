package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class GdtvPlayer
  extends BaseChannelPlayer
{
  String resultUrl = null;
  String pageUrl = null;
  String swfUrl = null;
  
  final void report()
  {
    if (this.playLog != null)
    {
      this.playLog.endTime = (System.currentTimeMillis() / 1000L);
      this.playLog.parsedUrl = this.resultUrl;
      this.playLog.urlType = "_gdtv_m3u8";
      this.playLog.playerName = GdtvPlayer.class.getSimpleName();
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
    String itemId = url.substring(url.indexOf("id=") + "id=".length());
    if (TextUtils.isEmpty(itemId))
    {
      this.resultUrl = "error://url=null";
      report();
      return;
    }
    this.pageUrl = String.format("http://v.gdtv.cn/option/com_content/ItemId/%s/", new Object[] { itemId });
    String html = HttpHelper.getContent2(this.pageUrl, null, true);
    if (TextUtils.isEmpty(html))
    {
      this.resultUrl = "error://htmlStr=null";
      report();
      return;
    }
    this.swfUrl = P2pUtils.extractGroup(html, "var playerPath = \"(.*?)\";");
    // the play url is the channel url without its query
    int i = url.indexOf('?');
    int j = url.length();
    if (i >= 0) {
      j = i;
    }
    this.resultUrl = url.substring(0, j);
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
    if ((TextUtils.isEmpty(url)) || (!url.contains("rtmp://v2.gdtv.cn:1935")) || (!url.contains("host=gdtv"))) {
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
    HashMap headers = new HashMap();
    if (!TextUtils.isEmpty(this.pageUrl)) {
      headers.put("rtmp_pageurl", this.pageUrl);
    }
    if (!TextUtils.isEmpty(this.swfUrl)) {
      headers.put("rtmp_swfurl", this.swfUrl);
    }
    return headers;
  }
  
  @Override
  public final void startChannel(String url)
  {
    super.startChannel(url);
    this.resultUrl = null;
    this.pageUrl = null;
    this.swfUrl = null;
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
