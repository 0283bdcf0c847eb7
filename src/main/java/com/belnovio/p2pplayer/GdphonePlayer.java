package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.android.util.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GdphonePlayer
  extends BaseChannelPlayer
{
  String resultUrl = null;
  private Thread worker = null;
  
  final void report()
  {
    if (this.playLog != null)
    {
      this.playLog.endTime = (System.currentTimeMillis() / 1000L);
      this.playLog.parsedUrl = this.resultUrl;
      this.playLog.urlType = "_gdphone_m3u8";
      this.playLog.playerName = GdphonePlayer.class.getSimpleName();
    }
  }
  
  void resolveUrl(String url)
  {
    if (TextUtils.isEmpty(url))
    {
      publish("error://url=null");
      report();
      return;
    }
    String playUrl = null;
    if (url.contains("gdphone://http://"))
    {
      String streamUrl = url.substring(10);
      String sec = buildSecret(streamUrl);
      if (TextUtils.isEmpty(sec))
      {
        publish("error://sec=null");
      }
      else
      {
        playUrl = String.format("%s?sec=%s&portalId=53&contentType=4&pid=2&nettype=wifi&uac=android&rid=0", new Object[] { streamUrl, sec });
      }
    }
    else if (url.contains("3gtv://"))
    {
      String streamUrl = url.replace("3gtv://", "http://");
      String sec = buildSecret(streamUrl);
      if (TextUtils.isEmpty(sec))
      {
        publish("error://sec=null");
      }
      else
      {
        playUrl = String.format("%s?sec=%s&portalId=6&contentType=4&pid=2&nettype=wifi&uac=android&rid=0&uid=866915020324713&mobilePhone=null", new Object[] { streamUrl, sec });
      }
    }
    if (TextUtils.isEmpty(playUrl)) {
      publish("error://proxy=null");
    } else {
      publish(playUrl);
    }
    report();
  }
  
  // MD5 of the stream path without query, salted with the current hour in Shanghai time
  static String buildSecret(String url)
  {
    String withoutScheme = url;
    if (url.indexOf("://") > 0) {
      withoutScheme = url.substring(url.indexOf("://") + 3);
    }
    if (withoutScheme.indexOf("/") > 0) {
      url = withoutScheme.substring(withoutScheme.indexOf("/") + 1);
    }
    String path = url;
    if (url.indexOf("?") > 0) {
      path = url.substring(0, url.indexOf("?"));
    }
    try
    {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.getDefault());
      format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
      return MD5Util.getMD5String(path + format.format(new Date(HttpHelper.getServerTime() * 1000L)));
    }
    catch (Exception e) {}
    return null;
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
    if ((TextUtils.isEmpty(url)) || ((!url.contains("gdphone://http://")) && (!url.contains("3gtv://")))) {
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
  public final synchronized void startChannel(String url)
  {
    super.startChannel(url);
    if (this.resultUrl != null) {
      this.resultUrl = null;
    }
    this.playLog.startTime = (System.currentTimeMillis() / 1000L);
    (worker = new Thread(new UrlResolveTask(this, url))).start();
  }
  
  @Override
  public final synchronized void stopChannel(String url)
  {
    super.stopChannel(url);
    worker = null;
    this.resultUrl = null;
  }

  /**
   * Stores a worker's result only while that worker's parse is the current one.
   */
  final synchronized void publish(String url)
  {
    if (worker == Thread.currentThread()) {
      resultUrl = url;
    }
  }
}
