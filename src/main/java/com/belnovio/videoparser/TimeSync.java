/*
 * Supplies the current Unix time in seconds, corrected by an offset to a network clock that is
 * kept in one lazily created instance. getNowSeconds refreshes the offset when none is held or the
 * last sync is over an hour old. It tries the Date header of an HTTP response first, then a JSON
 * time API, then SNTP. formatTime renders the corrected time in the Asia/Shanghai zone.
 */
package com.belnovio.videoparser;

import android.text.TextUtils;

import com.belnovio.android.net.util.SntpClient;
import com.belnovio.android.plugin.ParserException;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public final class TimeSync
{
  private static TimeSync instance = null;
  private static WebSourceFetcher httpClient = new WebSourceFetcher();
  private long timeOffset = 0L;
  private long lastSyncTime = 0L;
  private boolean synced = false;

  private TimeSync()
  {
  }

  public static long getNowSeconds()
  {
    TimeSync sync = getInstance();
    long now = System.currentTimeMillis() / 1000L;
    // The hour is measured from the local clock at the last success. If every source fails, synced
    // stays false, the raw local time is returned and the next call tries again. For example, a
    // server time of 1000 at local 990 stores offset 10, so local 1500 later returns 1510.
    if (!sync.synced || now == 0L || Math.abs(sync.lastSyncTime - now) > 3600L)
    {
      long serverTime = fetchBaiduTime();
      sync.synced = false;
      if (serverTime <= 0L)
        serverTime = fetchLetvTime();
      if (serverTime <= 0L)
        serverTime = SntpClient.getNow();
      if (serverTime > 0L)
      {
        sync.lastSyncTime = (System.currentTimeMillis() / 1000L);
        sync.timeOffset = (serverTime - sync.lastSyncTime);
        sync.synced = true;
      }
    }
    if (sync.synced)
      now += sync.timeOffset;

    return now;
  }

  public static String formatTime(String pattern)
  {
    // Returns null for an empty pattern, or when building or formatting throws, for example on an
    // invalid pattern.
    String formatted = null;
    try
    {
      if (!TextUtils.isEmpty(pattern))
      {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        formatted = format.format(new Date(getNowSeconds() * 1000L));
      }
    }
    catch (Exception e)
    {
    }
    return formatted;
  }

  private static synchronized TimeSync getInstance()
  {
    if (instance == null)
      instance = new TimeSync();
    return instance;
  }

  private static long fetchLetvTime()
  {
    long serverTime = -1L;
    HashMap requestHeaders = new HashMap();
    requestHeaders.put("Accept", "*/*");
    requestHeaders.put("Connection", "close");
    String url = String.format("http://api.letv.com/time?timestamp=%d", new Object[] { Long.valueOf(System.currentTimeMillis() / 1000L) });
    String response = null;
    try
    {
      response = httpClient.fetchString(url, "Dalvik/1.6.0 (Linux; U; Android 4.2.2; MiBOX1S Build/CADEV)", requestHeaders, null, "utf-8", false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(response))
      try
      {
        // Any fetch or parse failure, including a missing stime field, leaves the result at -1.
        serverTime = new JSONObject(response).getLong("stime");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    return serverTime;
  }

  private static long fetchBaiduTime()
  {
    HttpURLConnection connection;
    long serverTime;
    connection = null;
    try
    {
      connection = (HttpURLConnection)new URL("http://www.baidu.com/").openConnection();
      connection.setReadTimeout(3000);
      connection.setConnectTimeout(2000);
      connection.setInstanceFollowRedirects(false);
      // getDate reads the Date header of this first response, since redirects are off. A missing
      // header gives 0, which the caller treats as a failure, the same as the -1 set when an
      // exception is thrown.
      serverTime = connection.getDate() / 1000L;
    }
    catch (Throwable e)
    {
      serverTime = -1L;
    }
    finally
    {
      if (connection != null)
        connection.disconnect();
    }

    return serverTime;
  }
}
