/*
 * Resolves a location lookup URL passed as the first parameter and turns its JSON answer into a
 * flat object with country, province, city, isp and ip, each defaulting to an empty string. The
 * URL first gets a redirect=1 parameter and is followed through 3xx Location headers by
 * followRedirects. The final URL decides which JSON layout is read. The same values, minus ip, are
 * then appended with app and device parameters to a report URL that CacheUploadTask sends off the
 * calling thread. Without a first parameter that is a non-empty http URL, invoke returns null.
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

public final class IpInfoLookup implements DataHandler
{
	/**
	 * The host is chosen once, when the class loads, from isPartnerAppType.
	 */
	private final static String IP_INFO_URL = "http://" + (PendingRequestCache.isPartnerAppType() ? "qos.cp32.ott.partner.example:9312" : "log1.vidora.example:9312") + "/ipinfo";
	
	
	/**
	 * Follows redirects by hand through recursion: a 3xx answer with a Location header restarts on
	 * that URL, and any other answer or an exception returns the last URL reached.
	 */
	private static String followRedirects(String url) {
		String ret = url;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					ret).openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode >= 300 && responseCode < 400) {
				String redirectedUrl = connection.getHeaderField("Location");
				if (null != redirectedUrl) {
					ret = redirectedUrl;
					System.out.println("redirected url: " + redirectedUrl);
					return followRedirects(ret);
				}
			}
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	@Override
	public Object invoke(Object[] params) {
		Object ret = null;
		if(params != null && params.length > 0){
			String url = (String)params[0];
			if(!Utility.stringIsEmpty(url) && Utility.isHttpUrl(url)){
				// The flag is added with ? or & depending on whether a query already exists, e.g.
				// /a becomes /a?redirect=1 and /a?x=1 becomes /a?x=1&redirect=1.
				String redirectedUrl = followRedirects(url.contains("?") ? (url + "&redirect=1") : (url + "?redirect=1"));
				url = redirectedUrl;
				JSONObject json = HttpRequest.httpRequestJSONObject(url);
				String country = null, province = null, city = null, isp = null, ip = null;
				// One layout nests the fields under data, with the province under region, and the
				// other keeps them at the top level; a URL matching neither leaves all five unset.
				if(url.contains("taobao")){
					JSONObject dataObj = json.optJSONObject("data");
					country = dataObj.optString("country");
					province = dataObj.optString("region");
					city = dataObj.optString("city");
					isp = dataObj.optString("isp");
					ip = dataObj.optString("ip");
				}else if(url.contains("vidora")){
					country = json.optString("country");
					province = json.optString("province");
					city = json.optString("city");
					isp = json.optString("isp");
					ip = json.optString("ip");
				}
				JSONObject retObj = new JSONObject();
				// Unset or empty fields become empty strings so the returned object and the report
				// always carry every key.
				if(Utility.stringIsEmpty(country)) country = "";
				if(Utility.stringIsEmpty(province)) province = "";
				if(Utility.stringIsEmpty(city)) city = "";
				if(Utility.stringIsEmpty(isp)) isp = "";
				if(Utility.stringIsEmpty(ip)) ip = "";
				try{
					retObj.put("country", country);
					retObj.put("province", province);
					retObj.put("city", city);
					retObj.put("isp", isp);
					retObj.put("ip", ip);
				}catch(JSONException e){
					
				}
				try{
					StringBuilder ubuilder = new StringBuilder();
					int v = Utility.getVersionCode();
					final String u = BaseSetting.getMyUUID();
					final String app = BaseSetting.getAppArg();
					final String os = Utility.encode(android.os.Build.VERSION.RELEASE);
					final String c = "android";
					final String bt = String.valueOf(BaseSetting.getBuildType().ordinal());
					final String vn = Utility.getVersionName();
					final String did = BaseSetting.getDeviceID();
					final String uid = Utility.encode(BaseSetting.getUserID());
					final String md = Utility.encode(android.os.Build.MODEL);
					final String mc = BaseSetting.getMarketChannel();
					// Starts with & because it follows the ?country= parameter appended below.
					String arguments = String.format("&v=%d&u=%s&app=%s&os=%s&c=%s&bt=%s&vn=%s&did=%s&uid=%s&md=%s&mc=%s", 
							                        v, u, app, os, c, 
							                        bt, vn, did, uid, md, mc);

					ubuilder.append(IP_INFO_URL);
					ubuilder.append("?country=").append(Utility.encode(country));
					ubuilder.append("&province=").append(Utility.encode(province));
					ubuilder.append("&city=").append(Utility.encode(city));
					ubuilder.append("&isp=").append(Utility.encode(isp));
					ubuilder.append(arguments);
					// The report goes out in the background, so invoke returns the location object
					// without waiting, and a failed send does not change it.
					Utility.runInBackground(new CacheUploadTask(ubuilder));
				}catch(Exception e){
				    
				}
				ret = retObj;
			}
		}
		return ret;
	}
}
