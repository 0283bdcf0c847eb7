package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IqiyiVideoParser extends VideoParserBase {

    private String uuid;
    private String openUdid;
    private String idfv;
    
	public IqiyiVideoParser() {
		super();
		uuid = UUID.randomUUID().toString().trim().replaceAll("-", "");
		openUdid = new BigInteger(64, new SecureRandom()).toString(16);
		Map<String,String> deviceInfo = DefaultVideoParser.getExtraInfo();
		if(deviceInfo != null) {
			if(deviceInfo.containsKey("uuid")) {
				uuid = deviceInfo.get("uuid");
			}
			if(deviceInfo.containsKey("deviceid")) {
				String deviceId = deviceInfo.get("deviceid");
				if(!deviceId.contains("mac")) {
					openUdid = deviceId;
				}
			}
		}
		idfv = "D993EB05A519D7C9D3360B055A3B312A";
	}
	
	public final void collectTsUrls(VrsVideoInfo videoInfo, HashMap<VideoDefinition,String> sources) {
		Random rand = new Random( System.nanoTime() );
		long reqtime = System.currentTimeMillis() / 1000;
		long its = reqtime - rand.nextInt(100) - 4000;
		String many_id = videoInfo.vrsAlbumId + "_" + videoInfo.vrsTvId + "_";
		StringBuilder sb = new StringBuilder();
		sb.append("http://iface2.iqiyi.com/php/xyz/entry/nebula.php");
		sb.append("?key=YOUR_API_KEY");
		sb.append("&version=5.3.1&os=4.4.4&ua=MI+PAD&network=1&resolution=2048*1536");
		sb.append("&openudid=").append(openUdid);
		sb.append("&ppid=");
		sb.append("&uniqid=").append(uuid);
		sb.append("&device_id=null&cpu=2218500");
		sb.append("&idfv=").append(idfv);
		sb.append("&platform=GPad");
		sb.append("&block=").append(videoInfo.episodeNumber);
		sb.append("&w=1&compat=1&other=1&v5=1&ad_str=1");
		sb.append("&many_id=").append(many_id);
		sb.append("&user_res=0&ad=2&js=1&vs=0&vt=0&xbm=0&x=0&y=6&z=0");
		sb.append("&cts=").append(reqtime);
		sb.append("&lts=0&wts=128%2C4%2C8%2C16&wtsh=128%2C4%2C8%2C16");
		sb.append("its=").append(its);
		sb.append("&v_m=2.3_006");
		String url = sb.toString();
		long _t = (System.currentTimeMillis() / 1000);
		String _n = MD5Util.getMD5String(_t + ",YOUR_SIGN_SECRET" + "YOUR_API_KEY" + "5.3.1");
		HashMap<String,String> headers = new HashMap<String, String>();
		headers.put("t", (_t ^ 0x42d2ceafL) + "");
		headers.put("sign", _n);
		String json = getHttpHelper().fetchString(url, null, headers, null, "utf-8", false);
		boolean isValid = false;
		try {
			JSONObject obj = new JSONObject(json);
			String pageurl = obj.optString("_t").toString();
			isValid = !pageurl.contains("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01bc\ufffd:");
			JSONObject tv = obj.optJSONObject("tv");
			if(tv != null) {
				JSONObject tmp = tv.optJSONObject("0");
				if(tmp != null) {
					JSONArray items = tmp.optJSONArray("ts_res");
					if(items != null && items.length() > 0) {
						for(int i = 0; i < items.length(); i++) {
							JSONObject item = items.optJSONObject(i);
							if(item != null) {
								String u = item.optString("_tsurl");
								String t = item.optString("t");
								if(Utility.stringIsEmpty(u)) {
									continue;
								}
								if(t.equals("TS1"))// 标清
									sources.put(VideoDefinition.VideoDefinition_SD, u);
								else if(t.equals("TS2"))// 高清
									sources.put(VideoDefinition.VideoDefinition_HD, u);
								else if(t.equals("TS3"))// 超清
									sources.put(VideoDefinition.VideoDefinition_HD2, u);
								else if(t.equals("TS5"))// 1080P
									sources.put(VideoDefinition.VideoDefinition_1080P, u);
							}
						}
					}
				}
			}
		} catch (JSONException je) {
			throw new ParserException(9,je.getMessage());
		} catch(Throwable e) {
			throw new ParserException(6,e.getMessage());
		}
		if(!isValid){
			throw new ParserException(15, "pageurl can not be trusted");
		}
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		HashMap<VideoDefinition, String>  sources =  new HashMap<VideoDefinition, String>();
		String _url = uri.toString();
		String html = getHttpHelper().fetchString(_url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
		VrsVideoInfo videoInfo = VrsVideoInfo.parseFromPage(_url, html);
		if(videoInfo == null 
				|| Utility.stringIsEmpty(videoInfo.defaultVideoId) 
				|| Utility.stringIsEmpty(videoInfo.vrsTvId)) {
			throw new ParserException(8,"can not find vrsTVId");
		}
		collectTsUrls(videoInfo, sources);
		if(sources.size() == 0) {
			throw new ParserException(10,"can not find ts url");
		}
		return sources;
	}

	@Override
	public final boolean accepts(Uri uri) {
		String domain = uri.getHost().toLowerCase(Locale.getDefault());
		return domain.indexOf("iqiyi.com") >= 0;
	}
	
}
