package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IfengPlayer extends BasePlayer {
  String resultUrl;
  private Thread worker = null;

  public IfengPlayer() {
    this.resultUrl = null;
  }

  void reportLog()
  {
    if (this.info != null) {
      this.info.endTime = (System.currentTimeMillis() / 1000L);
      this.info.resultUrl = this.resultUrl;
      this.info.tag = "_ifeng_m3u8";
      this.info.className = IfengPlayer.class.getSimpleName();
    }
  }

  void parseUrl(String url) {
    // TextUtils.isEmpty treats null and "" alike, so both give the error marker.
    if (TextUtils.isEmpty(url)) {
      publish("error://url=null");
    } else {
    	this.info.startTime = System.currentTimeMillis() / 1000;
    	// The lazy groups stop at the first "?" after "nodeId=" and at the first "," after
    	// "useType=".
    	String nodeId = ParserUtil.extractRegexGroup(url, "nodeId=(.*?)\\?");
    	String useType = ParserUtil.extractRegexGroup(url, "useType=(.*?),");
    	
    	if (TextUtils.isEmpty(nodeId) || TextUtils.isEmpty(useType)) {
    		publish("error://nodeId&useType=null");
    	} else {
    		String contId = findContId(String.format("http://vcsp.ifeng.com/vcsp/appData/liveInfo.do?nodeId=%s&day=0", nodeId));
    		// findContId reports failure as a string, so an error is recognised by its prefix and
    		// passed on unchanged.
    		if (contId.startsWith("error://")) {
    			publish(contId);
    		} else {
    			String channelUrl = String.format("http://vcsp.ifeng.com/vcsp/appData/liveKbpUrl.do?useType=%s&uc=100&mt=1&kbp=0&nodeId=%s&contId=%s&isPlayBack=0", useType, nodeId, contId);

    			
    			Map headerMap = new HashMap(1);
    			headerMap.put("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.4; M353 Build/KTU84P)");

    			String htmlStr = HttpHelper.getContent2(channelUrl, headerMap, true);
    			
    			String resultUrl = null;
    			if (!TextUtils.isEmpty(htmlStr)) {	
    				try {
    					JSONObject json = new JSONObject(htmlStr);
    					// getString throws when the key is missing, and the catch leaves resultUrl
    					// null, which triggers the retry below.
    					resultUrl = json.getString("liveUrl");
    				} catch (Exception e) {
    				}
    			}		

    			// one retry when the first request gave no live url
    			if (TextUtils.isEmpty(resultUrl)) {
    				htmlStr = HttpHelper.getContent2(channelUrl, headerMap, true);
    				if (!TextUtils.isEmpty(htmlStr)) {	
    					try {
    						JSONObject json = new JSONObject(htmlStr);
    						resultUrl = json.getString("liveUrl");
    					} catch (Exception e) {
    					}
    				}
    			}

    			// Only after both attempts give no URL is the marker published.
    			if (TextUtils.isEmpty(resultUrl)) {
    				publish("error://proxy=null");
    			} else {
    				publish(resultUrl);
    			}
    		}
    	}
    }
  }

  /**
   * Fetches the schedule, retrying once on an empty body, and returns the contId of the first
   * entry whose interval [startTime, endTime) contains the server's current time. An entry ending
   * exactly now is skipped in favour of one starting now. Entries with missing fields or
   * unparsable times are silently passed over by the catch.
   */
  static String findContId(String channelContentUrl)
  {
    String contId;
    if (TextUtils.isEmpty(channelContentUrl))
      contId = "error://channelContentUrl=null";
    else {
      Map headerMap = new HashMap(1);
      headerMap.put("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.4; M353 Build/KTU84P)");

      String htmlStr = HttpHelper.getContent2(channelContentUrl, headerMap, true);
      if (TextUtils.isEmpty(htmlStr)) {
        htmlStr = HttpHelper.getContent2(channelContentUrl, headerMap, true);
        if (TextUtils.isEmpty(htmlStr)) {
          return "error://htmlStr=null";
        }
      }

      JSONArray array = null;
      try {
        JSONObject json = new JSONObject(htmlStr);
        array = json.getJSONArray("schedule");
      } catch (Exception e) {
      }
      if ((array == null) || (array.length() == 0)) {
        contId = "error://schedule=null";
      } else {
        // The schedule strings are parsed in the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Server time is scaled by 1000 to match the milliseconds that Date.getTime yields.
        long currentTimeMillis = HttpHelper.getServerTime() * 1000L;
        // pick the programme that is on air now
        for (int i = 0; i < array.length(); ++i) {
          try {
            JSONObject obj = array.getJSONObject(i);
            long startTime = df.parse(obj.getString("startTime")).getTime();
            long endTime = df.parse(obj.getString("endTime")).getTime();
            if ((currentTimeMillis >= startTime) && (currentTimeMillis < endTime)) {
              return obj.getString("contId");
            }
          }
          catch (Exception e) {
          }
        }
        contId = "error://contId=null";
      }
    }
    return contId;
  }

  @Override
  public final boolean isReady() {
    return this.resultUrl != null;
  }

  @Override
  public final boolean canHandle(String url) {
    // contains rather than startsWith, so the scheme may appear anywhere in the address.
    return (!TextUtils.isEmpty(url)) && (url.contains("ifeng://"));
  }

  @Override
  public final String getPlayUrl(String url) {
    return this.resultUrl;
  }

  @Override
  public final synchronized void start(String p2pUrl) {
    super.start(p2pUrl);
    // Clearing the result makes isReady false until the new worker publishes.
    if (this.resultUrl != null) {
      this.resultUrl = null;
    }
    (worker = new Thread(new IfengParseTask(this, p2pUrl))).start();
  }

  @Override
  public final synchronized void stop(String p2pUrl) {
    super.stop(p2pUrl);
    // Dropping the worker reference makes publish ignore the running thread from now on.
    worker = null;
    this.resultUrl = null;
  }

  /**
   * Stores a worker's result only while that worker's parse is the current one.
   */
  final synchronized void publish(String url) {
    if (worker == Thread.currentThread()) {
      this.resultUrl = url;
    }
  }

  @Override
  public final Map getHttpHeader(String url) {
    // The url argument is ignored, so every stream gets the same header.
    Map result = new HashMap(1);
    result.put("User-Agent", "Lavf/55.19.104");
    return result;
  }
}
