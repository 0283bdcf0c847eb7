/*
 * Looks up location data for a caller-given HTTP URL, returns it as a JSON object, and reports it
 * to a log endpoint. invoke marks the URL with redirect=1 and follows redirects by hand through
 * resolveFinalUrl. It then fetches JSON from the resolved address and picks fields according to a
 * substring of that address. The five fields are normalized to empty strings before the result is
 * built, and the report runs as a background RequestTask so invoke does not wait for it.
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

public final class IpInfoMethod implements DataHandler{
	
	/**
	 * Follows Location headers one hop per loop pass and returns the last URL reached. The loop
	 * ends on a non-3xx status, on a 3xx without a Location, or on any exception; in the exception
	 * case it returns whatever URL was current at that point.
	 */
	private static String resolveFinalUrl(String src){
		String currDestination = src;
		
		URL currUrl;
		HttpURLConnection con;
		String nextLocation;

		while(true)
		{
		    try{
		        currUrl = new URL(currDestination);
		        con = (HttpURLConnection) currUrl.openConnection();
		        con.setInstanceFollowRedirects(false); // 手动跟踪跳转
		        con.setUseCaches(false);
		        con.setRequestMethod("GET");
		        con.connect();
		        int resCode = con.getResponseCode();
		        if (resCode >= 300 && resCode < 400) { //if redirected
		            nextLocation = con.getHeaderField("Location");
		            if(nextLocation != null){
		                currDestination = nextLocation;
		                System.out.println("redirected url: " + currDestination);
		                // The code read here is the same 3xx just received, so a redirect that has
		                // a Location always continues to the next hop.
		                if(con.getResponseCode() != HttpURLConnection.HTTP_OK){
		                    continue;
		                }
		            }
		        }
		        con.disconnect();
		    }
		    catch (Exception ex) {
		        ex.printStackTrace();
		    }
		    return currDestination;
		}
	}

	@Override
	public final Object invoke(Object[] params) {
		if(null != params && params.length > 0){
			String url = (String) params[0];
			if(!Utility.stringIsEmpty(url) && Utility.isHttpUrl(url)){
				// Joins redirect=1 with & when a query string already exists and with ? otherwise,
				// so a URL ending in ?a=1 ends in ?a=1&redirect=1.
				if(url.contains("?")){
					url = url + "&redirect=1";
				}
				else{
					url = url + "?redirect=1";
				}
				
				final String finalUrl = resolveFinalUrl(url);
				
				String country = null;
				String province = null;
				String city = null;
				String isp = null;
				String ip = null;
				final JSONObject rsp = HttpRequest.httpRequestJSONObject(finalUrl);
				final JSONObject returnValue = new JSONObject();
				
				// The response layout depends on the resolved host. One layout nests the fields
				// under data and calls the province region; the other keeps them at the top level.
				// Any other host leaves all fields null.
				if(finalUrl.contains("taobao")){
					final JSONObject data = rsp.optJSONObject("data");
					country = data.optString("country");
					province = data.optString("region");
					city = data.optString("city");
					isp = data.optString("isp");
					ip = data.optString("ip");
					
				}
				else if(finalUrl.contains("jalronor")){
					country = rsp.optString("country");
					province = rsp.optString("province");
					city = rsp.optString("city");
					isp = rsp.optString("isp");
					ip = rsp.optString("ip");
				}
				
				// Null or empty values become "", so the result always carries all five keys and
				// the report never encodes a null.
				country = Utility.stringIsEmpty(country) ? "" : country;
				province = Utility.stringIsEmpty(province) ?"" : province;
				city = Utility.stringIsEmpty(city) ? "" : city;
				isp = Utility.stringIsEmpty(isp) ? "" : isp;
				ip = Utility.stringIsEmpty(ip) ? "" : ip;
				
				try {
					returnValue.put("country", country);
					returnValue.put("province", province);
					returnValue.put("city", city);
					returnValue.put("isp", isp);
					returnValue.put("ip", ip);
				} catch (JSONException e1) {
					
				}
				
				// 获取IP信息之后做一次上报
				try{
					final StringBuilder builder = new StringBuilder();
					// Common device and app parameters, appended after the location fields. The ip
					// is returned to the caller but not included in the report.
					final String baseReserved = String.format("&v=%d&u=%s&app=%s&os=%s&c=%s&bt=%s&vn=%s&did=%s&uid=%s&md=%s&mc=%s", 
							Utility.getVersionCode(), 
							BaseSetting.getMyUUID(), 
							BaseSetting.getAppArg(),
							Utility.encode(Build.VERSION.RELEASE),
							"android",
							BaseSetting.getBuildType().ordinal(),
							Utility.getVersionName(), 
							BaseSetting.getDeviceID(), 
							Utility.encode(BaseSetting.getUserID()),
							Utility.encode(Build.MODEL),
							BaseSetting.getMarketChannel()
							);
					
					builder.append("http://log1.vendor.example:9312/ipinfo");
					
					builder.append(String.format("?country=%s", Utility.encode(country)));
					builder.append(String.format("&province=%s", Utility.encode(province)));
					builder.append(String.format("&city=%s", Utility.encode(city)));
					builder.append(String.format("&isp=%s", Utility.encode(isp)));
					
					builder.append(baseReserved);
					
					Utility.runInBackground(new RequestTask(builder));
					
				}
				catch(Exception e1){
					
				}
				
				// Returned as soon as the report is queued, without waiting for it. null is
				// returned only for missing params or a URL that is empty or not HTTP.
				return returnValue;
			}
		}
		
		return null;
	}
}
