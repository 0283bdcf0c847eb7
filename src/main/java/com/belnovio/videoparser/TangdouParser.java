/*
 * Turns a page whose host contains tangdou.com into a map from VideoDefinition to stream URL.
 * parseVideoInfo scrapes video_add, vid and siteid from the page into a TangdouRequest. It then
 * asks either a JSON API, when video_add points at player.56.com, or an XML playinfo API for the
 * streams. Both helpers add to the same map, and an empty result ends in a ParserException. On
 * success, a decodeType header may be passed to putCache under the page URL.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ads.sohu.DeviceInfo2;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class TangdouParser
  extends VideoParserBase
{
  /**
   * Shared across calls. Only decodeType is ever put into it here, and this same map is passed to
   * putCache on each qualifying call.
   */
  protected HashMap headers = new HashMap();

  public TangdouParser()
  {
    getHttpHelper().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
  }

  private static void parseXmlQualities(TangdouRequest request, HashMap result)
  {
    // siteId is sent both as uid and as pid, and uuid is the random per-request id from
    // TangdouRequest.
    String url = String.format("http://p.bokecc.com/servlet/playinfo?uid=%s&vid=%s&lid=&pid=%s&pt=&pm=spark&ci=&m=1&pp=false&uu=%s", new Object[] { request.siteId, request.vid, request.pid, request.uuid });

    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      try
      {
        // refuse DOCTYPE declarations so the remote XML cannot pull in external entities
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      }
      catch (ParserConfigurationException ignored)
      {
        // not every parser knows this feature
      }
      Document document = factory.newDocumentBuilder().parse(url);
      NodeList upidNodes = document.getElementsByTagName("UPID");
      String upid;
      // A missing UPID element leaves upid empty, so every stream URL still carries an empty upid
      // parameter.
      if (upidNodes != null && upidNodes.getLength() > 0)
        upid = upidNodes.item(0).getTextContent();
      else
        upid = "";
      NodeList videoNodes = document.getElementsByTagName("video");
      if (videoNodes != null && videoNodes.getLength() > 0)
      {
        // Only the first video element is read. Each of its quality elements is tried in turn, and
        // each may add at most one URL.
        NodeList qualityNodes = ((Element)videoNodes.item(0)).getElementsByTagName("quality");
        if (qualityNodes != null && qualityNodes.getLength() > 0)
        {
          for (int i = 0; i < qualityNodes.getLength(); i += 1)
          {
            Element quality = (Element)qualityNodes.item(i);
            NodeList copyNodes = quality.getElementsByTagName("copy");
            String desp = quality.getAttribute("desp");
            if (copyNodes != null && copyNodes.getLength() > 0)
            {
              for (int j = 0; j < copyNodes.getLength(); j += 1)
              {
                String playUrl = ((Element)copyNodes.item(j)).getAttribute("playurl");
                if (playUrl.contains("ch1.cch1.play.bokecc.com"))
                  playUrl = playUrl.replace("ch1.cch1", "ch1.c120");

                if (Utility.stringIsEmpty(playUrl))
                  continue;

                String streamUrl = playUrl + "&upid=" + upid + "&pt=0&pi=1";
                // Within one quality, the first copy whose label matches and whose URL passes
                // isUrlReachable is stored, and the break moves on to the next quality;
                // unreachable copies are skipped. Labels are checked in this order, so the first
                // match picks the definition. The fourth label also maps to HD, so it replaces any
                // earlier HD entry.
                if (desp.contains("普通") && isUrlReachable(streamUrl))
                {
                  result.put(VideoDefinition.VideoDefinition_SD, streamUrl);
                  break;
                }
                if (desp.contains("清晰") && isUrlReachable(streamUrl))
                {
                  result.put(VideoDefinition.VideoDefinition_HD, streamUrl);
                  break;
                }
                if (desp.contains("高清") && isUrlReachable(streamUrl))
                {
                  result.put(VideoDefinition.VideoDefinition_HD2, streamUrl);
                  break;
                }
                if (desp.contains("原画") && isUrlReachable(streamUrl))
                {
                  result.put(VideoDefinition.VideoDefinition_HD, streamUrl);
                  break;
                }
              }
            }
          }
        }
      }
    }
    catch (SAXException e)
    {
      e.printStackTrace();
      // Each parse or network failure becomes error code 10, carrying the cause's message.
      throw new ParserException(10, e.getMessage());
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new ParserException(10, e.getMessage());
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
      throw new ParserException(10, e.getMessage());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new ParserException(10, e.getMessage());
    }

    // Reaching this point with nothing stored, for example when no copy was reachable, also ends
    // in code 10.
    if (result.size() != 0)
      return;

    throw new ParserException(10, "can not parser xml");
  }

  private void parseJsonQualities(TangdouRequest request, HashMap result)
  {
    int index = 0;
    String url = String.format("http://vxml.56.com/h5json/%s/?t=%s&src=m&callback=jsonp_dfInfo", new Object[] { request.vid, Long.valueOf(new Date().getTime()) });
    String response = getHttpHelper().fetchString(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
    // The reply is JSONP, such as jsonp_dfInfo({...}), and the span from the first { to the last }
    // is cut out. A brace at position 0, or none at all, returns without adding anything, which
    // leaves the empty-result check to the caller.
    int start = response.indexOf("{");
    int end = response.lastIndexOf("}");
    if (start <= 0 || end <= 0)
      return;

    String json = response.substring(start, end + 1);
    try
    {
      JSONArray definitions = ((JSONObject)new JSONTokener(json).nextValue()).optJSONArray("df");
      if (definitions != null)
      {
        for (; index < definitions.length(); index += 1)
        {
          JSONObject item = definitions.optJSONObject(index);
          if (item != null)
          {
            String type = item.optString("type");
            String streamUrl = item.optString("url");
            // A type containing normal, clear or super is kept, with its URL unchanged, only when
            // it equals that word exactly, ignoring case. So a type like normal_v2 is dropped.
            // Among the other types, only qvga, vga and wvga are kept.
            if (!type.contains("normal") && !type.contains("clear") && !type.contains("super"))
            {
              // Cutting at the last ca= and appending fixed parameters turns .../a.mp4?k=1&ca=9
              // into .../a.mp4?k=1&ca=1&prod=56&pt=1&pg=1&start=-1.
              if (streamUrl.contains("ca="))
                streamUrl = streamUrl.substring(0, streamUrl.lastIndexOf("ca="));
              String fullUrl = streamUrl + "ca=1&prod=56&pt=1&pg=1&start=-1";
              if (type.equalsIgnoreCase("qvga"))
                result.put(VideoDefinition.VideoDefinition_SD, fullUrl);
              else if (type.equalsIgnoreCase("vga"))
                result.put(VideoDefinition.VideoDefinition_HD, fullUrl);
              else if (type.equalsIgnoreCase("wvga"))
                result.put(VideoDefinition.VideoDefinition_HD2, fullUrl);
            }
            else if (type.equalsIgnoreCase("normal"))
              result.put(VideoDefinition.VideoDefinition_SD, streamUrl);
            else if (type.equalsIgnoreCase("clear"))
              result.put(VideoDefinition.VideoDefinition_HD, streamUrl);
            else if (type.equalsIgnoreCase("super"))
              result.put(VideoDefinition.VideoDefinition_HD2, streamUrl);
          }
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      // JSON that fails to parse becomes error code 9.
      throw new ParserException(9, "api json callback error");
    }
  }

  @Override
  public final boolean accepts(Uri uri)
  {
    return uri != null && (!Utility.stringIsEmpty(uri.getHost()) && uri.getHost().toLowerCase().indexOf("tangdou.com") >= 0);
  }

  @Override
  public final HashMap parseVideoInfo(Uri uri)
  {
    HashMap result = new HashMap();
    TangdouRequest request;
    try {
      String pageUrl = uri.toString();
      String page = getHttpHelper().fetchUrl(pageUrl);
      request = new TangdouRequest(this);
      String videoAdd = RegexUtil.matchGroups("video_add[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?", page)[1];
      if (!Utility.stringIsEmpty(videoAdd))
              request.videoAddUrl = videoAdd;

      String valueOfVid = RegexUtil.matchGroups("vid[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?", page)[1];
      // A value that is a single space counts as missing; vid is then taken from the vid= query
      // parameter of video_add.
      if (!Utility.stringIsEmpty(valueOfVid) && !valueOfVid.equals(" ")) {
        request.vid = valueOfVid;
      } else {
        String valueOfVideoId = RegexUtil.matchGroups("vid=([^&]+)", videoAdd)[1];
        if (!Utility.stringIsEmpty(valueOfVideoId))
                request.vid = valueOfVideoId;
      }

      String valueOfSiteId = RegexUtil.matchGroups("siteid[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?", page)[1];
      // The site id fills both siteId and pid, with the same fallback to the siteid= parameter of
      // video_add.
      if (!Utility.stringIsEmpty(valueOfSiteId) && !valueOfSiteId.equals(" ")) {
        request.siteId = valueOfSiteId;
        request.pid = valueOfSiteId;
      } else {
        String valueOfUploadId = RegexUtil.matchGroups("siteid=([^&]+)", videoAdd)[1];
        if (!Utility.stringIsEmpty(valueOfUploadId)) {
          request.siteId = valueOfUploadId;
          request.pid = valueOfUploadId;
        }
      }
    }
    catch (ParserException e)
    {
        e.printStackTrace();
        // A ParserException while fetching or matching discards the request, so the check below
        // reports it with code 8 as info is null.
        request = null;
    }

    if (request == null || Utility.stringIsEmpty(request.vid))
      throw new ParserException(8, "info is null");

    // When video_add was not found, the URL keeps its empty default and the XML API is used.
    if (request.videoAddUrl.contains("player.56.com"))
      parseJsonQualities(request, result);
    else
      parseXmlQualities(request, result);

    if (result.size() <= 0)
      throw new ParserException(8, "result is zero");

    String model = DeviceInfo2.getModel();
    // Devices whose model name contains none of four listed brand strings get decodeType 2 cached
    // for this page URL. For other devices, this call caches nothing.
    if (!model.contains("小米") && !model.contains("乐视") && !model.contains("华为") && !model.contains("三星"))
    {
      headers.put("decodeType", "2");
      putCache(uri.toString(), headers);
    }
    return result;
  }
}
