package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.proxy.UrlUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AppVodResolver
  extends ParseStatsTracker
{
  /**
   * Headers taken from the last parsed query. The map stays null until parseHeaders sees both "&"
   * and "=", and getHeaders returns it as is.
   */
  HashMap headers = null;
  String resultUrl = null;
  private Thread worker = null;
  String site = null;
  String targetUrl = null;
  String type = null;
  
  private static boolean isWasuUrl(String url)
  {
    return url.contains("site=wasu.cn");
  }
  
  // "t", "site" and "u" fill the fields, every other parameter becomes a request header.
  private void parseHeaders(String url)
  {
    if ((url.contains("&")) && (url.contains("=")))
    {
      this.headers = new HashMap();
      String[] params = url.substring(7, url.length()).replace("&ua=", "&User-Agent=").replace("&rf=", "&Referer=").split("&");
      for (int i = 0; i < params.length; i++) {
        if (params[i].contains("="))
        {
          String[] pair = params[i].split("=");
          // A value with a raw "=" splits into more than two parts and is dropped, and so is a
          // pair with an empty side.
          if ((pair != null) && (pair.length == 2) && (!TextUtils.isEmpty(pair[0])) && (!TextUtils.isEmpty(pair[1]))) {
            if (pair[0].equals("t")) {
              this.type = pair[1];
            } else if (pair[0].equals("site")) {
              this.site = pair[1];
            } else if (pair[0].equals("u")) {
              this.targetUrl = UrlUtils.decode(pair[1]);
            } else {
              this.headers.put(pair[0], UrlUtils.decode(pair[1]));
            }
          }
        }
      }
    }
  }
  
  final void recordStats()
  {
    if (this.stats != null)
    {
      // finishTime is stored in seconds, while startParse stores startTime in milliseconds.
      this.stats.finishTime = (System.currentTimeMillis() / 1000L);
      this.stats.playUrl = this.resultUrl;
      this.stats.source = "_moli_app";
      this.stats.parserName = AppVodResolver.class.getSimpleName();
    }
  }
  
  final void resolveUrl(String url)
  {
    parseHeaders(url);
    if (TextUtils.isEmpty(this.targetUrl))
    {
      publish("error://url=null");
      return;
    }
    HttpURLConnection connection = null;
    try
    {
      connection = (HttpURLConnection)new URL(this.targetUrl).openConnection();
      connection.setUseCaches(false);
      if ((this.headers != null) && (this.headers.size() > 0)) {
        for (Map.Entry entry : (Set<Map.Entry>)this.headers.entrySet()) {
          connection.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
        }
      }
      connection.connect();
      // A non-200 response publishes nothing here, so resultUrl stays null and the last step turns
      // it into the url=null error.
      if (connection.getResponseCode() == 200) {
        // After connect, getURL gives the address reached once redirects are followed.
        publish(connection.getURL().toString());
      }
    }
    catch (Throwable e)
    {
      publish("error://Throwable");
    }
    finally
    {
      if (connection != null) {
        connection.disconnect();
      }
    }
    publish(TextUtils.isEmpty(this.resultUrl) ? "error://url=null" : this.resultUrl);
  }
  
  @Override
  public final String getRedirectUrl(String url)
  {
    return this.resultUrl;
  }
  
  @Override
  public final Map getHeaders(String url)
  {
    return this.headers;
  }
  
  @Override
  public final boolean isActive()
  {
    return this.resultUrl != null;
  }
  
  @Override
  public final boolean isValidUrl(String url)
  {
    return (!TextUtils.isEmpty(url)) && (url.startsWith("moli://t=vod")) && (isWasuUrl(url));
  }
  
  @Override
  public final synchronized void startParse(String url)
  {
    super.startParse(url);
    this.headers = null;
    this.site = null;
    this.type = null;
    this.resultUrl = null;
    this.targetUrl = null;
    if ((TextUtils.isEmpty(url)) || (!url.startsWith("moli://"))) {
      this.resultUrl = "error://url=null";
    }
    this.stats.startTime = System.currentTimeMillis();
    (worker = new Thread(new ParseTask(this, url))).start();
  }
  
  @Override
  public final synchronized void endParse(String url)
  {
    super.endParse(url);
    this.headers = null;
    this.site = null;
    this.type = null;
    worker = null;
    this.resultUrl = null;
    this.targetUrl = null;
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
