/*
 * Looks up the caller's IP-based location from a URL given as the first argument, adding a
 * redirect flag and following 3xx responses by hand before fetching JSON. It reads one of two
 * response layouts, picked by a substring of the final URL, and flattens the reply into a JSON
 * object with country, province, city, isp and ip. The same values, plus app and device
 * identifiers, are then sent to a fixed /ipinfo endpoint on a background task, while the flat
 * object is returned at once. The endpoint host is set once in the static initializer.
 */
package com.belnovio.dataplugin;

import android.os.Build;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class IpInfoFetcher implements DataHandler {
	/**
	 * Assigned only in the static initializer; the host depends on CacheFileScanner.isCibnApp().
	 */
	private static final String ipInfoUrl;


	/**
	 * Follows 3xx redirects manually and returns the last resolved url.
	 */
	private static String resolveRedirects(String url) {
      boolean redirecting = true;
      String currentUrl = url;

      // Each pass opens a new connection with automatic redirects off, so a 3xx response's
      // Location header becomes the next URL. A non-3xx reply, a 3xx without Location, or any
      // exception ends the loop. For example, A answering 302 to B, then B answering 200, returns
      // B.
      while(redirecting) {
         try {
            HttpURLConnection connection = (HttpURLConnection)(new URL(currentUrl)).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            if(responseCode >= 300 && responseCode < 400) {
               String location;
               if((location = connection.getHeaderField("Location")) != null) {
                  currentUrl = location;
                  System.out.println("redirected url: " + location);
                  // A 3xx code is never 200, so this branch always continues the loop with the new
                  // URL.
                  if(connection.getResponseCode() != 200) {
                     redirecting = true;
                     continue;
                  }

                  redirecting = false;
               }
            }

            connection.disconnect();
         } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag before continue ends the loop, so a network failure returns the
            // URL reached so far instead of throwing.
            redirecting = false;
            continue;
         }

         redirecting = false;
      }

      return currentUrl;
	}


	@Override
	public final Object invoke(Object[] args) {
		Object result = null;
  	// Null or empty args give null, and so does a first argument that is empty or not an HTTP URL.
  	if (args == null) return null;
  	if (args.length <= 0) return null;
  	if (!Utility.stringIsEmpty((String) args[0])
				&& Utility.isHttpUrl((String) args[0])) {
			String ipinfoArg = (String) args[0];
			JSONObject ipInfoObj = null;
  		String country = null;
  		String province = null;
  		String city = null;
  		String isp = null;
  		String ip = null;
			if (ipinfoArg.contains("?"))
				ipinfoArg += "&redirect=1";
			else
				ipinfoArg += "?redirect=1";

			ipinfoArg = resolveRedirects(ipinfoArg);
			ipInfoObj = HttpRequest.httpRequestJSONObject(ipinfoArg);
			// The layout is chosen from the resolved URL, not the one passed in. The first layout
			// nests fields under "data" and names the province "region"; the second keeps them at
			// the top level. Any other URL leaves all fields null.
			if (ipinfoArg.contains("taobao")) {
				JSONObject data = ipInfoObj.optJSONObject("data");
				country = data.optString("country");
				province = data.optString("region");
				city = data.optString("city");
				isp = data.optString("isp");
				ip = data.optString("ip");
			} 
			else if (ipinfoArg.contains("mediaco")) {
				country = ipInfoObj.optString("country");
				province = ipInfoObj.optString("province");
				city = ipInfoObj.optString("city");
				isp = ipInfoObj.optString("isp");
				ip = ipInfoObj.optString("ip");
			}

			// Missing or empty fields become "", so the returned object and the report always
			// carry all five keys.
			if (Utility.stringIsEmpty(country)){ 
				country = "";
			}
			if (Utility.stringIsEmpty(province)) {
				province = "";
			}
			if (Utility.stringIsEmpty(city)) {
				city = "";
			}
			if (Utility.stringIsEmpty(isp)) {
				isp = "";
			}
			if (Utility.stringIsEmpty(ip)) {
				ip = "";
			}
			try {
				// The raw response is replaced, so callers only ever get the five flat fields.
				ipInfoObj = new JSONObject();
				ipInfoObj.put("country", country);
				ipInfoObj.put("province", province);
				ipInfoObj.put("city", city);
				ipInfoObj.put("isp", isp);
				ipInfoObj.put("ip", ip);

			} catch (JSONException e) {
			}

			try {
				StringBuilder sb = new StringBuilder();
				// Starts with & because it follows the isp parameter. OS version, user id and
				// model are URL-encoded; the other values are inserted as returned.
				String deviceParams = String.format("&v=%d&u=%s&app=%s&os=%s&c=%s&bt=%s&vn=%s&did=%s&uid=%s&md=%s&mc=%s",
						Utility.getVersionCode(),
						BaseSetting.getMyUUID(),
						BaseSetting.getAppArg(),
						Utility.encode(android.os.Build.VERSION.RELEASE),
						"android",
						BaseSetting.getBuildType().ordinal(),
						Utility.getVersionName(),
						BaseSetting.getDeviceID(),
						Utility.encode(BaseSetting.getUserID()),
						Utility.encode(android.os.Build.MODEL),
						BaseSetting.getMarketChannel());

				// The ip field goes back to the caller but is not part of the report URL.
				sb.append(ipInfoUrl);
				sb.append("?country=");
				sb.append(Utility.encode(country));
				sb.append("&province=");
				sb.append(Utility.encode(province));
				sb.append("&city=");
				sb.append(Utility.encode(city));
				sb.append("&isp=");
				sb.append(Utility.encode(isp));
				sb.append(deviceParams);
				// The report runs off the calling thread, and any exception while building it is
				// swallowed, so the flat object is returned either way.
				Utility.runInBackground(new RequestTask(sb));
			} catch (Exception e) {
			}

				result = ipInfoObj;
			}

			return result;
		}
	
	static {
		StringBuilder urlBuilder = new StringBuilder("http://");
		if(CacheFileScanner.isCibnApp()) {
			urlBuilder.append("qos.tvpartner.example:9312");
		} else {
			urlBuilder.append("log1.mediaco.example:9312");
		}
		urlBuilder.append("/ipinfo");
		ipInfoUrl = urlBuilder.toString();
	}
}
