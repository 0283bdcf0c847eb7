/*
 * Turns a live channel url into the address returned by its CntvPlayer owner's proxy api, using
 * three HTTP calls in a chain. The id and channel taken from the url feed a time request. The time
 * that comes back feeds a video request, and that request's baseUrl gives a playlist url for the
 * proxy request. The trimmed reply, or an error string, goes into owner.proxyUrl, and then
 * owner.clearStats runs.
 */
package com.belnovio.p2pplayer;

import com.belnovio.android.net.util.HttpRequest;

import java.net.URLEncoder;

final class LiveUrlTask
  implements Runnable
{
  final CntvPlayer owner;
  final String url;
  
  LiveUrlTask(CntvPlayer owner, String url)
  {
    this.owner = owner;
    this.url = url;
  }
  
  @Override
  public final void run()
  {
    // Example: ".../live/abc/?id=42" has no "&id=", so the "?id=" search gives id "42" and channel
    // "abc". A match at index 0 counts as no match.
    int index = this.url.indexOf("&id=");
    if (index <= 0) {
      index = this.url.indexOf("?id=");
    }
    String id;
    if (index > 0) {
      id = this.url.substring(index + 4);
    } else {
      id = null;
    }
    String channel = ParserUtil.substringBetween(this.url, "/live/", "/");
    String timeResponse = HttpRequest.httpRequestString(this.owner.timeApiUrl + id);
    String time;
    if ((timeResponse != null) && (timeResponse.length() > 0)) {
      time = ParserUtil.substringBetween(timeResponse, "current=\"", "\"/");
    } else {
      time = null;
    }
    String videoResponse = HttpRequest.httpRequestString(this.owner.videoApiUrl + "&time=" + (time == null ? "" : time) + "&url=http%3A%2F%2Fv%2Eahtv%2Ecn%2Flive%2F" + channel + "%2F&id=" + id);
    String videoTag;
    String baseUrl;
    if ((videoResponse != null) && (videoResponse.length() > 0) && ((videoTag = ParserUtil.substringBetween(videoResponse, "<video", ">")) != null) && (videoTag.length() > 0)) {
      baseUrl = ParserUtil.substringBetween(videoTag, "baseUrl=\"", "\"");
    } else {
      baseUrl = null;
    }
    String playlistUrl = baseUrl + "hd/live.m3u8";
    String encodedUrl = null;
    try
    {
      encodedUrl = URLEncoder.encode(playlistUrl, "UTF-8");
    }
    catch (Exception e) {}
    String proxyResponse = HttpRequest.httpRequestString(String.format("%surl=%s", new Object[] { this.owner.proxyApiUrl, encodedUrl == null ? "" : encodedUrl }));
    this.owner.proxyUrl = (proxyResponse != null) && (proxyResponse.length() > 0) ? proxyResponse.trim() : null;
    this.owner.proxyUrl = this.owner.proxyUrl == null ? "error://proxy=null" : this.owner.proxyUrl;
    this.owner.clearStats();
  }
}
