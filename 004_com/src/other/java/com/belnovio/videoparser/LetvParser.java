/*
 * Resolves a page whose URL contains tepian.com into a map from VideoDefinition to stream URL.
 * parseVideoUrls first calls parseVideoInfo, which reads two indices from the URL and a decoded
 * list from the page. It then walks that list down to one title$vid$site entry. Depending on the
 * vid and site, it fills the map in place through parseDispatchUrls, or it takes the map returned
 * by YoukuParser2, MgtvParser or the parser DefaultVideoParser picks. Most failures are printed
 * and yield an empty or partial map rather than an exception.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.text.TextUtils;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class LetvParser extends BaseVideoParser
{
  // scrambles the current time into the tkey expected by playJson
  private static int generateTkey()
  {
    // Seconds since the epoch, cut to int, rotated right by one bit eight times, then XORed with
    // a fixed constant.
    int key = (int)(System.currentTimeMillis() / 1000L);
    for (int round = 0; round < 8; round += 1)
      key = (key >>> 1) + ((key & 1) << 31);
    return 0xb074319 ^ key;
  }

  private LetvVideoInfo2 parseVideoInfo(String url)
  {
    LetvVideoInfo2 info = new LetvVideoInfo2(this);
    // For a URL ending in play-3-7.html, albumIndex becomes 3, and videoIndex becomes 7, the
    // number after the dash in the first digits-dash-digits run.
    info.albumIndex = Integer.parseInt(RegexUtil.findGroups("play-([\\d]+)", url)[1]);
    info.videoIndex = Integer.parseInt(RegexUtil.findGroups("[\\d]+-([\\d]+)", url)[1]);

    try {
      String page = getHttpFetcher().fetchText(url);
      if (!Utility.stringIsEmpty(page)) {
        int index = page.indexOf("VideoInfoList");
        if (index > 0) {
          String encoded = RegexUtil.findGroups("[\"]{1}([^\"]+)", page.substring(index))[1];
          if (!Utility.stringIsEmpty(encoded)) {
            // A % not followed by two hex digits is first escaped to %25, so URLDecoder keeps it
            // as a literal instead of throwing. For example, 50%off%20 becomes 50%25off%20 and
            // decodes to "50%off ". Any failure here or in the fetch leaves videoInfoList empty.
            info.videoInfoList = URLDecoder.decode(encoded.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
          }
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return info;
  }

  private void parseDispatchUrls(LetvVideoInfo2 info, HashMap result)
  {
    if (Utility.stringIsEmpty(info.vid))
      throw new ParserException( 8, "vid is null" );

    String url = String.format("http://player-pc.le.com/mms/out/video/playJson?id=%s&platid=1&splatid=101&format=1&tkey=%d&domain=www.le.com&dvtype=1000&devid=DEVICE_ID_PLACEHOLDER&region=cn&source=1000&accessyx=1", new Object[] { info.vid, Long.valueOf(generateTkey()) });
    String response = getHttpFetcher().fetch(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
    // When the first reply is empty or has no dispatch field, the same request is sent once more
    // with extra codetype and tss parameters. If that also fails, the map is left untouched.
    if (TextUtils.isEmpty(response) || !response.contains("\"dispatch\":"))
    {
        String retryUrl = url + "&codetype=t360&tss=ios";
        response = getHttpFetcher().fetch(retryUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
    }

      if (!TextUtils.isEmpty(response) && response.contains("\"dispatch\":"))
      {
          try {
              JSONObject msgs = new JSONObject(response).optJSONObject("msgs");
              if (msgs != null) {
                  JSONObject dispatch = msgs.optJSONObject("playurl").optJSONObject("dispatch");
                  Iterator keys = dispatch.keys();
                  while (keys.hasNext()) {
                      String key = (String) keys.next();
                      // splatid is replaced before platid because splatid=101 itself contains
                      // platid=1. In the other order it would become splatid=301.
                      String path = dispatch.optJSONArray(key).optString(0).replace("splatid=101", "splatid=302").replace("platid=1", "platid=3");
                      if (key != null && !Utility.stringIsEmpty(path)) {
                          // The rewritten path is appended to a fixed proxy host, and
                          // resolveRedirect's result is stored. Keys outside the listed ones are
                          // dropped. When two keys share a definition, such as 800 and 1000, the
                          // one the iterator returns last wins.
                          String streamUrl = new VideoParser().resolveRedirect("http://proxy.ttzx.tv" + path);
                          if ("350".equals(key) || "mp4".equals(key))
                              result.put(VideoDefinition.VideoDefinition_SD, streamUrl);
                          else if ("800".equals(key) || "1000".equals(key))
                              result.put(VideoDefinition.VideoDefinition_HD, streamUrl);
                          else if ("1300".equals(key))
                              result.put(VideoDefinition.VideoDefinition_HD2, streamUrl);
                          else if ("720p".equals(key))
                              result.put(VideoDefinition.VideoDefinition_720P, streamUrl);
                          else if ("1080p".equals(key) || "1080p6m".equals(key))
                              result.put(VideoDefinition.VideoDefinition_1080P, streamUrl);
                      }
                  }
              }
          } catch (JSONException e) {
              e.printStackTrace();
          } catch (Throwable e) {
              e.printStackTrace();
          }
      }
  }

  @Override
  public final boolean canHandle(Uri uri)
  {
    return uri.toString().indexOf("tepian.com") >= 0;
  }

  @Override
  public final HashMap parseVideoUrls(Uri uri)
  {
    HashMap result = new HashMap();
    String vid = "";
    LetvVideoInfo2 info = parseVideoInfo(uri.toString());
    if (!Utility.stringIsEmpty(info.videoInfoList))
    {
      // The list is nested with separators of decreasing length: $$$ between albums, $$ before an
      // album's video list, # between videos, and $ between fields. For the album
      // X$$t1$v1$le#t2$v2$le and video index 1, the walk yields title t2, vid v2 and site le.
      String[] parts = info.videoInfoList.split("\\$\\$\\$");
      if (parts != null && parts.length > 0)
      {
        String part = parts[info.albumIndex];
        if (!Utility.stringIsEmpty(part))
        {
          parts = part.split("\\$\\$");
          if (parts != null && parts.length > 0)
          {
            part = parts[1];
            if (!Utility.stringIsEmpty(part))
            {
              parts = part.split("\\#");
              if (parts != null && parts.length > 0)
              {
                part = parts[info.videoIndex];
                if (!Utility.stringIsEmpty(part))
                {
                  parts = part.split("\\$");
                  if (parts != null)
                  {
                    if (parts.length == 3)
                    {
                      info.title = parts[0];
                      info.vid = parts[1];
                      info.sourceSite = parts[2];
                      vid = info.vid;
                    }
                    else if (parts.length == 2)
                    {
                      // With only two fields, sourceSite keeps its empty default. No site branch
                      // below can match then, so only a vid starting with X or an http(s) vid is
                      // routed.
                      info.title = parts[0];
                      info.vid = parts[1];
                      vid = info.vid;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    if (!Utility.stringIsEmpty(vid))
    {
      try {
        if (!vid.startsWith("http://") && !vid.startsWith("https://"))
        {
          // Sites are tested in this order, so any site string containing le is sent to
          // parseDispatchUrls. Failing that, a vid starting with X goes to YoukuParser2 even when
          // the site does not name it.
          if (info.sourceSite.contains("le"))
            parseDispatchUrls(info, result);
          else if (info.sourceSite.contains("youku") || info.vid.substring(0, 1).equals("X"))
          {
            String youkuUrl = String.format("http://v.youku.com/v_show/id_%s.html", new Object[] { info.vid });
            result = new YoukuParser2().parseVideoUrls(Uri.parse(youkuUrl));
          }
          else if (info.sourceSite.contains("mgtv"))
          {
            Uri mgtvUri;
            // A site-relative path such as /b/1/2.html gets the host prefixed; any other vid is
            // parsed as it is.
            if (!vid.startsWith("http://") && !vid.startsWith("https://") && vid.startsWith("/") && vid.contains("html"))
              mgtvUri = Uri.parse("http://www.mgtv.com" + vid);
            else
              mgtvUri = Uri.parse(vid);
            result = new MgtvParser().parseVideoUrls(mgtvUri);
          }
        }
        else
        {
            Uri videoUri = Uri.parse(vid);
            if (videoUri != null) {
                // If no parser is returned for the absolute vid, the map stays empty.
                BaseVideoParser parser = new DefaultVideoParser().getParserByUrl(videoUri);
                if (parser != null) {
                    result = parser.parseVideoUrls(videoUri);
                }
            }
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    return result;
  }
}
