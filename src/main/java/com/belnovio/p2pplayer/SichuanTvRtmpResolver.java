package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SichuanTvRtmpResolver
  extends BaseParser
{
  private String pageUrl = null;
  private String swfUrl = null;
  
  private void reportStats(String url)
  {
    if (stats != null)
    {
      stats.endTime = (System.currentTimeMillis() / 1000L);
      stats.resultUrl = url;
      stats.sourceType = "_sctv_rtmp";
      stats.parserName = SichuanTvRtmpResolver.class.getSimpleName();
    }
  }
  
  @Override
  public final boolean canParse(String url)
  {
    String str = url;
    if (TextUtils.isEmpty(url)) {
      str = "";
    }
    return str.startsWith("sichuantv://url=");
  }
  
  @Override
  public final String getParsedUrl(String url)
  {
    String str;
    int i;
    // Reset first, so a failing call cannot leave the previous address's values for getHeaders.
    pageUrl = null;
    swfUrl = null;
    stats.startTime = (System.currentTimeMillis() / 1000L);
    try
    {
      if ((!TextUtils.isEmpty(url)) && (url.startsWith("sichuantv://url=")))
      {
        str = url.substring(16);
        i = str.indexOf('&');
        if (i > 0) {
          str = str.substring(0, i);
        }
        str = P2pUtils.decodeBase64(str);
      }
      else
      {
        str = null;
      }
      if (TextUtils.isEmpty(str))
      {
        str = "error://url=null";
        reportStats(str);
        return str;
      }
      // Searched in the whole address, not in the cut url value; a missing or empty pageurl is an
      // error.
      i = url.indexOf("&pageurl=");
      if (i > 0)
      {
        // Nine is the length of "&pageurl=".
        i += 9;
        pageUrl = url.substring(i);
        int j = pageUrl.indexOf('&');
        if (j > 0) {
          pageUrl = pageUrl.substring(0, j);
        }
        pageUrl = P2pUtils.decodeBase64(pageUrl);
      }
      if (TextUtils.isEmpty(pageUrl))
      {
        str = "error://pageurl=null";
        reportStats(str);
        return str;
      }
      i = url.indexOf("&swfurl=");
      if (i > 0)
      {
        // Eight is the length of "&swfurl=".
        i += 8;
        swfUrl = url.substring(i);
        int j = swfUrl.indexOf('&');
        if (j > 0) {
          swfUrl = swfUrl.substring(0, j);
        }
        swfUrl = P2pUtils.decodeBase64(swfUrl);
      }
      if (TextUtils.isEmpty(swfUrl))
      {
        str = "error://swfurl=null";
        reportStats(str);
        return str;
      }
    }
    catch (Throwable e)
    {
      // Any exception, including one from base64 decoding, is turned into this error string
      // instead of propagating.
      str = "error://Throwable";
      reportStats(str);
      return str;
    }
    reportStats(str);
    return str;
  }
  
  @Override
  public final boolean hasResult(String url)
  {
    return true;
  }
  
  @Override
  public final Map getHeaders(String url)
  {
    HashMap headers = new HashMap();
    // The Flash version is always sent; page and swf entries are added only after a successful
    // getParsedUrl.
    headers.put("rtmp_flashver", "WIN 18,0,0,209");
    if (!TextUtils.isEmpty(pageUrl)) {
      headers.put("rtmp_pageurl", pageUrl);
    }
    if (!TextUtils.isEmpty(swfUrl)) {
      headers.put("rtmp_swfurl", swfUrl);
    }
    return headers;
  }
}
