/*
 * Serves a host app two kinds of plugin calls: named methods, dispatched through a static table of
 * handler objects, and numbered data queries answered by one switch of fixed rules and constants.
 * The table is filled, and a cached JSON file in the app data directory is deleted, once when the
 * class is loaded, so every instance shares the same handlers. getData returns null for any code
 * it does not know and for some cases whose condition fails, so callers must treat null as unknown
 * rather than false. hasMethod and callMethod read the same table, so a caller can probe a name
 * before invoking it.
 */
package com.belnovio.dataplugin;

import android.os.Bundle;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DataPluginDelegate implements IDataPlugin {
	/**
	 * Raw map from method name to handler. HashMap matches names exactly and case-sensitively, so
	 * "sessiontracker" would not find the entry registered as "sessionTracker".
	 */
	private static final Map mMethodMap = new HashMap();
	
	static {
		mMethodMap.put("ipinfo",  new IpInfoMethod());
		mMethodMap.put("shorturl",  new ShortUrlMethod());
		mMethodMap.put("sessionTracker", new SessionTrackerMethod());
		mMethodMap.put("letvplayinfo", new LetvPlayInfoMethod());
		mMethodMap.put("apptracker", new AppTrackerMethod());
		// Runs once per class load, after the handlers are registered, so the file is gone before
		// the first instance answers any call.
		Utility.deleteFile(new File(Utility.combinePath(BaseSetting.getAppDataPath(), "cibnlive.json")));
	}
	
	private void initPlugin(){
		init();
	}
	
	@Override
	public void destory() {
		
	}

	@Override
	public int getVersion() {
		return 201509010;
	}

	@Override
	public void init() {
		
	}
	
	@Override
	public void run(int what, Map params){
	}

	@Override
	public Object getData(int what, Map params) {
		// Stays null unless a case sets it, so a failed check in 10001, 10002 or 10006 yields
		// null, never false.
		Object result = null;
		//返回null表示unknown
		boolean isFilter = false;
		switch (what) {
		case 10001:// 推荐的应用商店信息
			final String marketChanel = BaseSetting.getMarketChannel();
			// Only these four channels, compared case-insensitively, get the recommendation. Any
			// other channel, or a null one, leaves the result null.
			if ("Market_Qipo".equalsIgnoreCase(marketChanel) || "Market_HDP".equalsIgnoreCase(marketChanel) || "Market_Normal".equalsIgnoreCase(marketChanel)
					||"Market_Default".equalsIgnoreCase(marketChanel)) {
				// Uses the same keys as cases 10003 and 10004 (id, title, desc, thumbnail, url,
				// package, activity). Only this case adds an extras Bundle, which sets defaultpage
				// to 0.
				Map resultMap = new HashMap();
				resultMap.put("id", 101);
				resultMap.put("title", Utility.decode("%E5%A5%87%E7%8F%80%E5%B8%82%E5%9C%BA"));
				resultMap.put("desc", Utility.decode("%E5%A5%87%E7%8F%80%E5%B8%82%E5%9C%BA%E6%98%AF%E4%B8%80%E6%AC%BE%E4%B8%93%E4%B8%BA%E5%AE%89%E5%8D%93%E6%9C%BA%E9%A1%B6%E7%9B%92%2F%E5%AE%89%E5%8D%93%E6%99%BA%E8%83%BD%E7%94%B5%E8%A7%86%E6%89%93%E9%80%A0%E7%9A%84%E7%94%B5%E8%A7%86%E5%BA%94%E7%94%A8%E5%95%86%E5%BA%97%28App+store%29%3B%E7%94%A8%E6%88%B7%E5%8F%AF%E5%9C%A8%E5%95%86%E5%BA%97%E5%86%85%E5%85%8D%E8%B4%B9%E4%B8%8B%E8%BD%BD%E5%BD%B1%E8%A7%86%E3%80%81%E6%B8%B8%E6%88%8F%E3%80%81%E6%95%99%E8%82%B2%E3%80%81%E7%94%9F%E6%B4%BB%E3%80%81%E5%B7%A5%E5%85%B7%E7%AD%89%E8%BF%91%E4%B8%A4%E5%8D%83%E4%BD%99%E6%AC%BE%E7%94%B5%E8%A7%86%E5%BA%94%E7%94%A8%E3%80%82"));
				resultMap.put("thumbnail","http://img.tv.vendor.example/other/appicon/store_200_200.png");
				resultMap.put("url","http://channel.appstore.example/apk/store_app.apk");
				resultMap.put("package","com.guozi.appstore");
				resultMap.put("activity","com.guozi.appstore.StartActivity");
				Bundle bundle = new Bundle();
				bundle.putInt("defaultpage", 0);
				resultMap.put("extras", bundle);
				result = resultMap;
			}
			
			break;
		case 10002:// 是否需要本地解析在线
			if (params != null) {
				// String.valueOf turns a missing pageUrl into the text "null", so no host matches
				// and the result stays null instead of throwing. Lowercasing first makes the host
				// test case-insensitive.
				String pageUrl = String.valueOf(params.get("pageUrl"));
				pageUrl = pageUrl.toLowerCase();
				if(pageUrl.contains("bilibili.com") || pageUrl.contains("yunpan.360.cn") || pageUrl.contains("cloud.letv.com") ||
						pageUrl.contains("pan.baidu.com")){
					result = true;
				}
			}
			break;
		case 10003:
			// Cases 10003 and 10004 return their maps unconditionally, unlike 10001, and without
			// an extras entry.
			Map mapMoliVideo = new HashMap();
			mapMoliVideo.put("id", 102);
			mapMoliVideo.put("title", Utility.decode("%E9%AD%94%E5%8A%9B%E9%AB%98%E6%B8%85%E5%BD%B1%E8%A7%86"));
			mapMoliVideo.put("desc", Utility.decode("%E5%AE%89%E8%A3%85%E9%AD%94%E5%8A%9B%E9%AB%98%E6%B8%85%E5%BD%B1%E8%A7%86%EF%BC%8C%E5%8F%AF%E4%BB%A5%E5%AF%B9%E5%9C%A8%E7%BA%BF%E8%A7%86%E9%A2%91%E8%BF%9B%E8%A1%8C%E7%BC%93%E5%AD%98%E7%A6%BB%E7%BA%BF%E8%A7%82%E7%9C%8B%E3%80%82%E8%80%8C%E4%B8%94%E6%B1%87%E8%81%9A%E6%9D%A5%E8%87%AA%E4%BC%98%E9%85%B7%E3%80%81%E5%9C%9F%E8%B1%86%E3%80%81%E5%A5%87%E8%89%BA%E3%80%81+%E4%B9%90%E8%A7%86%E3%80%81%E6%90%9C%E7%8B%90%E3%80%81%E6%96%B0%E6%B5%AA%E3%80%81%E8%85%BE%E8%AE%AF%E3%80%8156%E7%BD%91%E7%AD%89%E4%BC%98%E8%B4%A8%E8%A7%86%E9%A2%91%E7%BD%91%E7%AB%99%E7%9A%84%E6%9C%80%E6%96%B0%E5%A4%A7%E7%89%87%E3%80%81%E6%AC%A7%E7%BE%8E%E5%89%A7%E3%80%81%E6%97%A5%E9%9F%A9%E5%89%A7%E3%80%81%E7%94%B5%E5%BD%B1%E3%80%81%E7%BB%BC%E8%89%BA%E3%80%81%E5%8A%A8%E6%BC%AB%E3%80%81%E7%BA%AA%E5%BD%95%E7%89%87%E7%AD%89%E9%AB%98%E6%B8%85%E5%86%85%E5%AE%B9%E3%80%82"));
			mapMoliVideo.put("thumbnail", "http://img.tv.vendor.example/other/appicon/video_200_200.png");
			mapMoliVideo.put("url", "http://download.vendor.example/download/video/video-qr.apk");
			mapMoliVideo.put("package", "com.molivideo.android");
			mapMoliVideo.put("activity", "com.belnovio.android.activity.MReliPlayerActivity");
		    
		    result = mapMoliVideo;
			break;
		case 10004:
			Map mapBelnovio = new HashMap();
			mapBelnovio.put("id", 103);
			mapBelnovio.put("title", Utility.decode("%E9%AD%94%E5%8A%9B%E8%A7%86%E9%A2%91%E6%92%AD%E6%94%BE%E5%99%A8MoliPlayer"));
			mapBelnovio.put("desc", Utility.decode("%E5%AE%89%E8%A3%85%E9%AD%94%E5%8A%9B%E8%A7%86%E9%A2%91%E6%92%AD%E6%94%BE%E5%99%A8%EF%BC%8C%E5%8F%AF%E4%BB%A5%E5%AF%B9%E5%9C%A8%E7%BA%BF%E8%A7%86%E9%A2%91%E8%BF%9B%E8%A1%8C%E7%BC%93%E5%AD%98%E7%A6%BB%E7%BA%BF%E8%A7%82%E7%9C%8B%E3%80%82%E8%80%8C%E4%B8%94%E6%94%AF%E6%8C%81%E8%B6%85%E8%BF%87170%E7%A7%8D%E6%A0%BC%E5%BC%8F%E7%9A%84%E8%A7%86%E9%9F%B3%E9%A2%91%E6%A0%BC%E5%BC%8F%E6%96%87%E4%BB%B6%E3%80%81%E5%8C%85%E6%8B%AC%EF%BC%9Amkv%E3%80%81H.264%E3%80%81rmvb%E3%80%81mov%E3%80%81avi%E3%80%81mp4%E7%94%9A%E8%87%B3%E8%BF%9E%E5%8F%A4%E8%80%81%E7%9A%84VCD%E6%A0%BC%E5%BC%8F%E9%83%BD%E5%8F%AF%E4%BB%A5%E7%9B%B4%E6%8E%A5%E8%BF%9B%E8%A1%8C%E6%92%AD%E6%94%BE%2C%E5%86%8D%E4%B9%9F%E6%97%A0%E9%9C%80%E8%BD%AC%E7%A0%81%E3%80%82"));
			mapBelnovio.put("thumbnail", "http://img.tv.vendor.example/other/appicon/player_200_200.png");
			mapBelnovio.put("url", "http://download.vendor.example/download/player/player-qr.apk");
			mapBelnovio.put("package", "com.belnovio.android");
			mapBelnovio.put("activity", "com.belnovio.android.activity.MReliPlayerActivity");
			result = mapBelnovio;
			break;
		case 10005:// 按应用类型和渠道决定开关
			// Always yields a Boolean: false for the two listed app types or any of the four
			// channels, and true otherwise. The app-type test runs first, so those types get false
			// on every channel.
			if (Utility.getAppType() == AppType.JalroNorBaby || Utility.getAppType() == AppType.JalroNorBabyHD)
				isFilter = false;
			else if("Market_Amlogictv".equalsIgnoreCase(BaseSetting.getMarketChannel()))
				isFilter = false;
			else if("Market_Diyomate".equalsIgnoreCase(BaseSetting.getMarketChannel()))
				isFilter = false;
			else if("Market_Hwvt".equalsIgnoreCase(BaseSetting.getMarketChannel()))
				isFilter = false;
			else if("Market_Alibaba".equalsIgnoreCase(BaseSetting.getMarketChannel()))
				isFilter = false;
			else
				isFilter = true;
			result = isFilter;
			break;
		case 10006://是否为非法ID
			// Example: an id of 1000001 gives true, while 1000000 or a missing id leaves the
			// result null rather than false.
			if (params != null && params.containsKey("id") 
					&& Utility.parseInt(params.get("id")) > 1000000) {
				result = true;
			}
			break;
		case 10007:
			// Codes 10007 and 10008 return fixed log endpoint URLs on the same host and port that
			// IpInfoMethod reports to.
			return "http://log1.vendor.example:9312/nosource";
		case 10008:
			return "http://log1.vendor.example:9312/apierr";
		case 10009:
			// Unlike 10006, this case always returns a Boolean. It is true only when the parsed id
			// is in the fixed list, and false otherwise, including when params or id is missing.
			// Ids repeated in the list change nothing.
			if(params != null && params.containsKey("id")){
				int id = Utility.parseInt(params.get("id"));
				if(id == 53945 || id == 64517 || id == 65573 || id == 60318 || id == 67580 || id == 67463 || id == 59186 || id == 67330 
						||id == 67349 || id == 11006 || id == 28385 || id == 63877 || id == 15070 || id == 58451|| id == 15289 || id == 49351
						|| id == 15825|| id == 69611|| id == 68506|| id== 68253|| id== 66674|| id== 68133|| id== 65701|| id== 63059|| id== 68247
						|| id== 68222|| id== 56386|| id== 68247|| id== 68222|| id== 69528|| id== 52784|| id== 59193|| id== 8721|| id== 69740
						|| id== 52535|| id== 67931|| id== 62570|| id== 61648|| id== 53589|| id== 26989|| id== 65829|| id== 60214|| id== 26582
						|| id== 67612|| id== 53195|| id== 67999|| id== 63966|| id== 53983|| id== 70025|| id== 53877|| id== 59107|| id== 47408
						|| id== 53324|| id== 70111|| id== 70090|| id== 70103|| id== 14379|| id== 14858|| id== 69943|| id== 20601|| id== 27280
						|| id== 70087|| id== 70114|| id== 70223|| id== 70187|| id== 67835 
						|| id== 10962 || id == 19714 || id == 25621 || id == 65648 || id == 49174 || id== 70648|| id== 47590
						|| id == 64221|| id == 70336 || id == 62630|| id == 70413|| id== 51847|| id == 70069|| id == 70213|| id == 70623
						|| id == 62049 || id == 70157 || id == 70507|| id== 69944 || id == 59365|| id == 70276|| id== 70502|| id== 69946
						|| id == 70417|| id== 38401|| id== 70226|| id == 17197 || id == 35271|| id == 70596|| id == 68758|| id== 3720
						|| id == 70964|| id == 70662|| id == 70663|| id== 7506|| id == 70922|| id== 55416 || id == 92290|| id== 68615
						|| id == 54437|| id== 14844|| id== 48289|| id == 14980 || id == 52784|| id== 63549|| id == 48037|| id == 62327
						|| id == 69816
						){
					return true;
				}
			}
			return false;
		case 10010:
			return null;
		default:
			break;
		}
		return result;
	}

	@Override
	public boolean hasMethod(String name) {
		// Lets callers check a name first, because callMethod returns null both for an unknown
		// name and for a handler that itself returns null.
		return mMethodMap.containsKey(name);
	}

	@Override
	public Object callMethod(String method, Object[] params) {
		// The raw map value is cast to PluginMethod and given params unchanged; each handler
		// checks the array length itself.
		PluginMethod meth = (PluginMethod)mMethodMap.get(method);
		if(null != meth){
			return meth.invoke(params);
		}
		else{
			return null;
		}
	}

}
