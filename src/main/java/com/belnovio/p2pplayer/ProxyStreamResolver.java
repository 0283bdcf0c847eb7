package com.belnovio.p2pplayer;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belnovio.proxy.LocalProxyServer;
import com.belnovio.proxy.UrlUtils;
import com.live.StreamSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class ProxyStreamResolver
  extends ParseStatsTracker
{
  HashMap headers = null;
  String proxyUrl = null;
  private Thread worker = null;
  String targetUrl = null;
  
  private static boolean isWasuUrl(String url)
  {
    return (!TextUtils.isEmpty(url)) && (url.contains("site=wasu.cn"));
  }
  
  // The "u" parameter holds the target url, every other parameter becomes a request header.
  private void parseHeaders(String url)
  {
    if ((!TextUtils.isEmpty(url)) && (url.contains("&")) && (url.contains("=")))
    {
      this.headers = new HashMap();
      String[] params = url.substring(7, url.length()).replace("&ua=", "&User-Agent=").replace("&rf=", "&Referer=").split("&");
      for (int i = 0; i < params.length; i++) {
        if (params[i].contains("="))
        {
          String[] pair = params[i].split("=");
          if ((pair != null) && (pair.length == 2) && (!TextUtils.isEmpty(pair[0])) && (!TextUtils.isEmpty(pair[1]))) {
            if (pair[0].equals("u")) {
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
      this.stats.finishTime = (System.currentTimeMillis() / 1000L);
      this.stats.playUrl = this.proxyUrl;
      this.stats.source = "_moliServer";
      this.stats.parserName = "CditvParser";
    }
  }
  
  final void resolveUrl(String url)
    throws IOException
  {
    String content = null;
    HttpURLConnection connection = null;
    InputStream stream = null;
    if (TextUtils.isEmpty(url))
    {
      publish("error://url=null");
      return;
    }
    LocalProxyServer.startServer();
    // Wait up to about three seconds for the local proxy server to come up.
    int retries = 30;
    while (!LocalProxyServer.isRunning)
    {
      SystemClock.sleep(100L);
      retries--;
      if (retries <= 0) {
        break;
      }
    }
    // This only records the error. Execution goes on, and any later publish replaces it.
    if (!LocalProxyServer.isRunning) {
      publish("error://ServerStartError");
    }
    if ((url.startsWith("http://vtime.cntv.cloudcdn.net:8000")) && (url.contains(".m3u8")))
    {
      publish(String.format("http://127.0.0.1:%d/proxy.m3u8?s=cntv&vid=%s", new Object[] { Integer.valueOf(LocalProxyServer.port), UrlUtils.encode(url) }));
      return;
    }
    if (url.startsWith("http://mobile.xmiptv.com.cn"))
    {
      publish(String.format("http://127.0.0.1:%d/proxy.m3u8?s=xmiptv&vid=%s", new Object[] { Integer.valueOf(LocalProxyServer.port), UrlUtils.encode(url) }));
      return;
    }
    if ((!url.startsWith("moli://t=vod")) || (!isWasuUrl(url)))
    {
      publish("error://proxy=null");
      return;
    }
    parseHeaders(url);
    if (TextUtils.isEmpty(this.targetUrl))
    {
      publish("error://url=null");
      return;
    }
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
      if (connection.getResponseCode() != 200)
      {
        publish("error://ConnectFail");
        return;
      }
      stream = connection.getInputStream();
      String contentEncoding = connection.getContentEncoding();
      if (!TextUtils.isEmpty(contentEncoding))
      {
        if (contentEncoding.toLowerCase().equals("gzip")) {
          stream = new GZIPInputStream(stream);
        }
        // The header is lowercased and compared with "gzip" and "deflater". Any other value leaves
        // the stream undecoded.
        if (contentEncoding.toLowerCase().equals("deflater")) {
          stream = new InflaterInputStream(stream);
        }
      }
      // The first bytes tell an HLS playlist apart from a plain video.
      byte[] buffer = new byte[1024];
      // One read of up to 1024 bytes. new String covers the whole buffer, so content is non-empty
      // whenever read did not report end of stream.
      if (stream.read(buffer) != -1) {
        content = new String(buffer);
      }
      if (TextUtils.isEmpty(content))
      {
        publish("error://proxy=NoContent");
      }
      else
      {
        StreamSource source = new StreamSource(connection.getURL().toString(), this.headers);
        UUID uuid = UUID.randomUUID();
        LocalProxyServer.register(uuid.toString(), source);
        if (content.contains("#EXTM3U")) {
          publish(String.format("http://127.0.0.1:%d/%s/%s", new Object[] { Integer.valueOf(LocalProxyServer.port), uuid, "1.m3u8" }));
        } else {
          publish(String.format("http://127.0.0.1:%d/%s/%s", new Object[] { Integer.valueOf(LocalProxyServer.port), uuid, "1.mp4" }));
        }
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
      // close is outside the catch, so an IOException from it leaves resolveUrl. ProxyResolveTask
      // then publishes the Throwable error and skips recordStats.
      if (stream != null) {
        stream.close();
      }
    }
  }
  
  @Override
  public final String getRedirectUrl(String url)
  {
    return this.proxyUrl;
  }
  
  @Override
  public final boolean isActive()
  {
    return this.proxyUrl != null;
  }
  
  @Override
  public final boolean isValidUrl(String url)
  {
    // Only the two fixed stream host prefixes count as valid here.
    return (!TextUtils.isEmpty(url)) && (((url.startsWith("http://vtime.cntv.cloudcdn.net:8000")) && (url.contains(".m3u8"))) || (url.startsWith("http://mobile.xmiptv.com.cn")));
  }
  
  @Override
  public final void markStopped()
  {
    super.markStopped();
    LocalProxyServer.release();
  }
  
  @Override
  public final synchronized void startParse(String url)
  {
    super.startParse(url);
    this.headers = null;
    this.targetUrl = null;
    this.proxyUrl = null;
    this.stats.startTime = System.currentTimeMillis();
    (worker = new Thread(new ProxyResolveTask(this, url))).start();
  }
  
  @Override
  public final synchronized void endParse(String url)
  {
    super.endParse(url);
    // proxyUrl is kept, so getRedirectUrl still returns the last result after the parse ends.
    LocalProxyServer.stopServer();
    worker = null;
    this.headers = null;
    this.targetUrl = null;
  }
  
  /**
   * Stores a worker's result only while that worker's parse is the current one.
   */
  final synchronized void publish(String url)
  {
    if (worker == Thread.currentThread()) {
      this.proxyUrl = url;
    }
  }
}
