package com.belnovio.p2pplayer;

import android.text.TextUtils;

import org.json.JSONObject;

public final class HdpProxyPlayer
  extends BaseChannelPlayer
{
  String resultUrl = null;
  private Thread worker = null;
  
  void report()
  {
    if (this.playLog != null)
    {
      this.playLog.endTime = (System.currentTimeMillis() / 1000L);
      this.playLog.parsedUrl = this.resultUrl;
      this.playLog.urlType = "_hdp_proxy";
      this.playLog.playerName = "HdpPlayer";
    }
  }
  
  void resolveUrl(String url)
  {
    if (TextUtils.isEmpty(url))
    {
      publish("error://url=null");
      return;
    }
    String response = HttpHelper.getContent2(url, null, false);
    if (TextUtils.isEmpty(response))
    {
      response = HttpHelper.getContent2(url, null, false);
      if (TextUtils.isEmpty(response))
      {
        publish("error://htmlStr=null");
      }
    }
    try
    {
      publish(new JSONObject(response).getString("url"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (TextUtils.isEmpty(this.resultUrl)) {
      publish("error://proxy=null");
    }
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
    if ((TextUtils.isEmpty(url)) || (!url.startsWith("moli-proxy-hdp://"))) {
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
    this.resultUrl = null;
    if ((TextUtils.isEmpty(url)) || (!url.startsWith("moli-proxy-hdp://")))
    {
      this.resultUrl = "error://url=null";
      return;
    }
    this.playLog.startTime = System.currentTimeMillis();
    (worker = new Thread(new HdpProxyResolveTask(this, url))).start();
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
