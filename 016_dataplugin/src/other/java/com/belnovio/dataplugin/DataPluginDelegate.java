/*
 * Routes plugin requests by name to a fixed set of handler objects and answers numbered
 * configuration queries for the host app. A static block fills a name-to-handler map once, when
 * the class loads, and deletes a cached JSON file in the app data directory; after that the map is
 * only read. staticCallMethod and callMethod pass an Object array to a handler's dispatch,
 * callMethodWithMap passes a Map to its getParams, and hasMethod reports whether a name is
 * registered. getData is a separate chain of branches on an integer code that returns
 * recommendation maps, boolean flags or URL strings built from the market channel, the app type
 * and the overseas flag.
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

public class DataPluginDelegate implements IDataPlugin{
	/**
	 * Shared by the static and instance entry points; keys are case-sensitive method names, so
	 * "sessionTracker" matches but "sessiontracker" does not. It is only written in the static
	 * block below.
	 */
	private static final Map mMethodMap ;
	static{
		mMethodMap = new HashMap() ;
		mMethodMap.put("ipinfo", new IpInfoHandler()) ;
		mMethodMap.put("shorturl", new ShortUrlHandler()) ;
		mMethodMap.put("sessionTracker", new SessionTrackerHandler()) ;
		mMethodMap.put("letvplayinfo", new LetvPlayInfoHandler()) ;
		mMethodMap.put("apptracker", new AppTrackerHandler()) ;
		mMethodMap.put("datahandler", new MiTvPlugin()) ;
		mMethodMap.put("apphandler", new AppHandler()) ;
		
		// Runs once per class load, before any handler is called, so every process start begins
		// without this file in the app data path.
		File file = new File(Utility.combinePath(BaseSetting.getAppDataPath(),"cibnlive.json")) ;
		Utility.deleteFile(file) ;
	}
	private String[] mTVModels = new String[]{
		} ;
	private void initPlugin(){
		init() ;
	}
	/**
	 * Does the same lookup as callMethod without needing an instance. An unregistered name gives
	 * null, which callers cannot tell apart from a handler that returned null; use hasMethod for
	 * that.
	 */
	public static Object staticCallMethod(String method, Object[] params){
		Object ret = null;
		PluginInterface m = (PluginInterface) mMethodMap.get(method);
		if(m!=null){
			ret = m.dispatch(params) ;
		}
		return ret ;
	}

	public Object callMethod(String method, Object[] params) {
		Object ret = null;
		PluginInterface m = (PluginInterface) mMethodMap.get(method);
		if(m!=null){
			ret = m.dispatch(params) ;
		}
		return ret ;
	}
	
	/**
	 * Differs from callMethod only in the handler entry it uses: the Map goes to getParams rather
	 * than dispatch. An unknown name again yields null.
	 */
	public Object callMethodWithMap(String method, Map params) {
		Object ret = null;
		PluginInterface m = (PluginInterface) mMethodMap.get(method);
		if(m!=null){
			ret = m.getParams(params) ;
		}
		return ret ;
		}
	

	public void destory() {
		
	}

	/**
	 * Answers a numeric query code with a Map, Boolean or String, or with null for any code not
	 * listed and for codes 10010, 10012 and 10017, whose branches are empty. Callers must
	 * therefore treat null as "no answer" and cast by code. Only 10002, 10006, 10009 and 10014
	 * read params.
	 */
	public Object getData(int dataType, Map params) {
		Object ret = null;
		
		if (dataType == 10001) {//应用市场推荐
			String marketChannel = BaseSetting.getMarketChannel();
			// The comparisons are case-insensitive, and a null channel matches none of them, so
			// the result stays null and no recommendation is offered.
			if ("Market_Qipo".equalsIgnoreCase(marketChannel)
					|| "Market_HDP".equalsIgnoreCase(marketChannel)
					|| "Market_Normal".equalsIgnoreCase(marketChannel) 
					|| "Market_Default".equalsIgnoreCase(marketChannel)) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("id", 101);
				data.put("title", Utility.decode("%E5%A5%87%E7%8F%80%E5%B8%82%E5%9C%BA"));
				data.put("desc", Utility.decode("%E5%A5%87%E7%8F%80%E5%B8%82%E5%9C%BA%E6%98%AF%E4%B8%80%E6%AC%BE%E4%B8%93%E4%B8%BA%E5%AE%89%E5%8D%93%E6%9C%BA%E9%A1%B6%E7%9B%92%2F%E5%AE%89%E5%8D%93%E6%99%BA%E8%83%BD%E7%94%B5%E8%A7%86%E6%89%93%E9%80%A0%E7%9A%84%E7%94%B5%E8%A7%86%E5%BA%94%E7%94%A8%E5%95%86%E5%BA%97%28App+store%29%3B%E7%94%A8%E6%88%B7%E5%8F%AF%E5%9C%A8%E5%95%86%E5%BA%97%E5%86%85%E5%85%8D%E8%B4%B9%E4%B8%8B%E8%BD%BD%E5%BD%B1%E8%A7%86%E3%80%81%E6%B8%B8%E6%88%8F%E3%80%81%E6%95%99%E8%82%B2%E3%80%81%E7%94%9F%E6%B4%BB%E3%80%81%E5%B7%A5%E5%85%B7%E7%AD%89%E8%BF%91%E4%B8%A4%E5%8D%83%E4%BD%99%E6%AC%BE%E7%94%B5%E8%A7%86%E5%BA%94%E7%94%A8%E3%80%82"));
				// The host comes from the "imagedomain" config entry; the second argument, picked
				// by CdnEnvironment.isOverseas(), is what getConfig is given when that entry is
				// absent.
				data.put("thumbnail", "http://" + BaseSetting.getConfig("imagedomain", CdnEnvironment.isOverseas() ? "img.partner.example" : "img.vendor.example") + "/other/appicon/qipo_200_200.png");
				data.put("url", "http://channel.7po.com/apk/7po_moli.apk");
				data.put("package", "com.guozi.appstore");
				data.put("activity", "com.guozi.appstore.StartActivity");

				// The Bundle travels inside the map under "extras", so the caller receives an
				// Android object that it can attach to a launch intent.
				Bundle bundle = new Bundle();
				bundle.putInt("defaultpage", 0);
				data.put("extras", bundle);
				ret = data;
			}
		}
		else if (dataType == 10002) {//指定网页使用私有浏览器
			if(params!=null){
				// String.valueOf turns a missing key into the text "null", which matches none of
				// the hosts, so this branch yields true or null and never false.
				String url = String.valueOf(params.get("pageUrl")).toLowerCase();
				if(url.contains("bilibili.com") || url.contains("yunpan.360.cn") || url.contains("cloud.letv.com") 
						|| url.contains("pan.baidu.com")){
					ret = true;
				}
			}
		}
		else if (dataType == 10003) {//推荐视频app
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("id", 102);
			data.put("title", Utility.decode("%E9%AD%94%E5%8A%9B%E9%AB%98%E6%B8%85%E5%BD%B1%E8%A7%86"));
			data.put("desc", Utility.decode("%E5%AE%89%E8%A3%85%E9%AD%94%E5%8A%9B%E9%AB%98%E6%B8%85%E5%BD%B1%E8%A7%86%EF%BC%8C%E5%8F%AF%E4%BB%A5%E5%AF%B9%E5%9C%A8%E7%BA%BF%E8%A7%86%E9%A2%91%E8%BF%9B%E8%A1%8C%E7%BC%93%E5%AD%98%E7%A6%BB%E7%BA%BF%E8%A7%82%E7%9C%8B%E3%80%82%E8%80%8C%E4%B8%94%E6%B1%87%E8%81%9A%E6%9D%A5%E8%87%AA%E4%BC%98%E9%85%B7%E3%80%81%E5%9C%9F%E8%B1%86%E3%80%81%E5%A5%87%E8%89%BA%E3%80%81+%E4%B9%90%E8%A7%86%E3%80%81%E6%90%9C%E7%8B%90%E3%80%81%E6%96%B0%E6%B5%AA%E3%80%81%E8%85%BE%E8%AE%AF%E3%80%8156%E7%BD%91%E7%AD%89%E4%BC%98%E8%B4%A8%E8%A7%86%E9%A2%91%E7%BD%91%E7%AB%99%E7%9A%84%E6%9C%80%E6%96%B0%E5%A4%A7%E7%89%87%E3%80%81%E6%AC%A7%E7%BE%8E%E5%89%A7%E3%80%81%E6%97%A5%E9%9F%A9%E5%89%A7%E3%80%81%E7%94%B5%E5%BD%B1%E3%80%81%E7%BB%BC%E8%89%BA%E3%80%81%E5%8A%A8%E6%BC%AB%E3%80%81%E7%BA%AA%E5%BD%95%E7%89%87%E7%AD%89%E9%AB%98%E6%B8%85%E5%86%85%E5%AE%B9%E3%80%82"));
			data.put("thumbnail", "http://" + BaseSetting.getConfig("imagedomain", CdnEnvironment.isOverseas() ? "img.partner.example" : "img.vendor.example") + "/other/appicon/molivideo_200_200.png");
			data.put("url", "http://" + (CdnEnvironment.isOverseas() ? "download.partner.example" : "download.vendor.example") + "/download/molivideo/molivideo-qr.apk");
			data.put("package", "com.molivideo.android");
			data.put("activity", "com.belnovio.android.activity.MReliPlayerActivity");
			ret = data;
		}else if (dataType == 10004) {//推荐视频播放器
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("id", 103);
			data.put("title", Utility.decode("%E9%AD%94%E5%8A%9B%E8%A7%86%E9%A2%91%E6%92%AD%E6%94%BE%E5%99%A8MoliPlayer"));
			data.put("desc", Utility.decode("%E5%AE%89%E8%A3%85%E9%AD%94%E5%8A%9B%E8%A7%86%E9%A2%91%E6%92%AD%E6%94%BE%E5%99%A8%EF%BC%8C%E5%8F%AF%E4%BB%A5%E5%AF%B9%E5%9C%A8%E7%BA%BF%E8%A7%86%E9%A2%91%E8%BF%9B%E8%A1%8C%E7%BC%93%E5%AD%98%E7%A6%BB%E7%BA%BF%E8%A7%82%E7%9C%8B%E3%80%82%E8%80%8C%E4%B8%94%E6%94%AF%E6%8C%81%E8%B6%85%E8%BF%87170%E7%A7%8D%E6%A0%BC%E5%BC%8F%E7%9A%84%E8%A7%86%E9%9F%B3%E9%A2%91%E6%A0%BC%E5%BC%8F%E6%96%87%E4%BB%B6%E3%80%81%E5%8C%85%E6%8B%AC%EF%BC%9Amkv%E3%80%81H.264%E3%80%81rmvb%E3%80%81mov%E3%80%81avi%E3%80%81mp4%E7%94%9A%E8%87%B3%E8%BF%9E%E5%8F%A4%E8%80%81%E7%9A%84VCD%E6%A0%BC%E5%BC%8F%E9%83%BD%E5%8F%AF%E4%BB%A5%E7%9B%B4%E6%8E%A5%E8%BF%9B%E8%A1%8C%E6%92%AD%E6%94%BE%2C%E5%86%8D%E4%B9%9F%E6%97%A0%E9%9C%80%E8%BD%AC%E7%A0%81%E3%80%82"));
			data.put("thumbnail", "http://" + BaseSetting.getConfig("imagedomain", CdnEnvironment.isOverseas() ? "img.partner.example" : "img.vendor.example") + "/other/appicon/belnovio_200_200.png");
			data.put("url", "http://" + (CdnEnvironment.isOverseas() ? "download.partner.example" : "download.vendor.example") + "/download/belnovio/belnovio-qr.apk");
			data.put("package", "com.belnovio.android");
			data.put("activity", "com.belnovio.android.activity.MReliPlayerActivity");
			ret = data;
		}else if (dataType == 10005) {// 按应用类型和渠道返回开关
			// The app-type checks come before the channel checks, so the two listed app types get
			// false on every channel. Any other type on an unlisted channel, or with a null
			// channel, gets true.
			if (Utility.getAppType() == AppType.JalroNorBaby || Utility.getAppType() == AppType.JalroNorBabyHD) {
				ret = false;
			} else if ("Market_Amlogictv".equalsIgnoreCase(BaseSetting.getMarketChannel())) {
				ret = false;
			} else if ("Market_Diyomate".equalsIgnoreCase(BaseSetting.getMarketChannel())) {
				ret = false;
			} else if ("Market_Hwvt".equalsIgnoreCase(BaseSetting.getMarketChannel())) {
				ret = false;
			}else if ("Market_Alibaba".equalsIgnoreCase(BaseSetting.getMarketChannel())){
				ret = false;
			}
			else {
				ret = true;
			}
		}
		else if (dataType == 10006) {//id大于1000000时返回true
			// Example: id "1000001" gives true, while id "1000000", a missing id or null params
			// leave the result null rather than false.
			if(params!=null && params.containsKey("id")){
				int id = Utility.parseInt(params.get("id"));
				if(id>1000000){
					ret = true;
				}
			}
		}
		else if (dataType == 10007) {//logurl
			String logUrl = String.format("http://%s/nosource", CdnEnvironment.isOverseas() ? "qos.partner.example:9312" : "log1.vendor.example:9312");
			ret = logUrl;
		}
		else if (dataType == 10008) {//api err logurl
			String logUrl = String.format("http://%s/apierr", CdnEnvironment.isOverseas() ? "qos.partner.example:9312" : "log1.vendor.example:9312");
			ret = logUrl;
		}else if (dataType == 10009) {//id在列表中时返回true
			// A match returns straight out of the method; every other path, including null params
			// or no id, falls through to false, so this code never yields null.
			if(params!=null && params.containsKey("id")){
				int id = Utility.parseInt(params.get("id"));
				if(id==53945 || id==64517 || id==65573 || id==60318 ||id==67580
						|| id==67463 || id==59186 || id==67330 || id==67349 || id==11006
						|| id==28385 || id==63877 || id==15070 || id==58451 || id==15289
						|| id==49351 || id==15825 || id==69611 || id==68506 || id==68253
						|| id==66674 || id==68133 || id==65701 || id==63059 || id==68247
						|| id==68222 || id==56386 || id==68247 || id==68222 || id==69528
						|| id==52784 || id==59193 || id==8721 || id == 69740 || id == 52535
						|| id == 67931 ||id == 62570 || id == 61648 || id == 53589
						|| id == 26989 || id == 65829 || id == 60214 || id == 26582 || id == 67612
						|| id == 53195 || id == 67999 || id == 63966 || id == 53983 || id == 70025
						|| id == 53877 || id == 59107 || id == 47408 || id == 53324 || id == 70111
						|| id == 70090 || id == 70103 || id == 14379 || id == 14858 || id == 69943
						|| id == 20601 || id == 27280 || id == 70087 || id == 70114 || id == 70223 || id == 70187
						|| id == 67835 || id == 10962 || id == 19714 ||id == 25621 || id == 65648 || id == 49174
						|| id == 70648 ||id == 47590 || id == 64221 || id == 70336 || id == 62630 || id == 70413
						|| id == 51847 || id == 70069 || id == 70213 || id == 70623 || id == 62049 || id == 70157
						|| id == 70507 || id == 69944 || id == 59365 || id == 70276 || id == 70502 || id == 69946
						|| id == 70417 || id == 38401 || id == 70226 || id == 17197 || id == 35271 || id == 70596
						|| id == 68758 || id == 3720 || id == 70964 || id == 70662 || id == 70663 || id == 7506
						|| id == 70922 || id == 55416 || id == 92290 || id == 68615 || id == 54437 || id == 14844
						|| id == 48289 || id == 14980 || id == 52784 || id == 63549 || id == 48037 || id == 62327
						|| id == 69816 || id == 78803 || id == 78369 || id == 70286 || id == 78618 || id == 70299
						|| id == 78296 || id == 51853 || id == 78801 || id == 78795 || id == 78612 || id == 77156
						|| id == 78289 || id == 78804 || id == 78374 || id == 56393 || id == 77901  || id == 75009
						|| id == 14665 || id == 75548 || id == 66841 || id == 78800 || id == 78362 || id == 78201
						|| id == 78108 || id == 58875 || id == 78937 || id == 68232 || id == 68617 || id == 80277
						|| id == 80268 || id == 80414 || id == 80341 || id == 78207 || id == 78891 || id == 80400
						|| id == 80377 || id == 66072 || id == 80324 || id == 61044 || id == 80352 || id == 73863
						|| id == 67592 || id == 22371 || id == 58172 || id == 69819 || id == 69892 || id == 15423
						|| id == 27236 || id == 80647 || id == 80673 || id == 80710 || id == 80576 || id == 80486
						|| id == 80622 || id == 80706 || id == 80837 || id == 62328 || id == 80922 || id == 80938
						|| id == 23135 || id == 81151 || id == 59084 || id == 80948  ||  id == 65119
						|| id == 78938  || id == 83168 || id == 80686 || id == 81153  || id == 80689
						|| id == 45572 || id == 50988){
					return true;
				}
			}
			ret = false;
		}
		else if (dataType == 10010) {
		}
		else if (dataType == 10011) {
			ret = false;
		}
		else if (dataType == 10012) {
		}
		else if (dataType == 10013) {//推荐播放器插件
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("id", 1001);
			data.put("title", Utility.decode("%e9%ab%98%e6%b8%85%e6%92%ad%e6%94%be%e5%99%a8%e6%8f%92%e4%bb%b6"));
			data.put("url", "http://" + (CdnEnvironment.isOverseas() ? "dla.cdn.vendor.example" : "dla.cdn.vendor.example") + "/download/partner/LiteApp_v1.2_Moli.apk");
			data.put("package", "com.letv.android.client");
			data.put("launchtype", "1");
			data.put("version", "1.2");
			data.put("style", "3");
			ret = data;
		}
		else if (dataType == 10014) {//推荐播放器插件，附带播放参数
			if (params != null) {
				// Both ids are parsed with 0 passed as the fallback argument. Any pid or vid that
				// is not above 0 leaves the result null, so a caller can only get the map by
				// passing both ids.
				int pid = Utility.parseInt(params.get("pid"), 0);
				int vid = Utility.parseInt(params.get("vid"), 0);
				if (pid > 0 && vid > 0) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("id", 1001);
					data.put("title", Utility.decode("%e9%ab%98%e6%b8%85%e6%92%ad%e6%94%be%e5%99%a8%e6%8f%92%e4%bb%b6"));
					data.put("url", "http://" + (CdnEnvironment.isOverseas() ? "dla.cdn.vendor.example" : "dla.cdn.vendor.example") + "/download/partner/LiteApp_v1.2_Moli.apk");
					data.put("package", "com.letv.android.client");
					data.put("launchtype", "1");
					data.put("version","1.2");
					data.put("style", "3");
					String intentData = String.format("liteclient://mliteAction?aid=%d&vid=%d&launchMode=2&packageName=%s&form=20&ref=infinitemovies&back=true", 
							pid, vid, BaseSetting.getPackageName());
					data.put("intentdata", intentData);
					
					ret = data;
				}
			}
		}
		else if (dataType == 10015) {
			// Returned as one comma-separated string of host:port pairs, which callers must split
			// themselves.
			ret = "www.baidu.com:80,www.163.com:80,api.vendor.example:80,api.tv.vendor-tv.example:80";
		}
		else if (dataType == 10016) {//推荐TV应用
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("id", 1003);
			data.put("title", "奇异果TV");
			data.put("url", "http://pic0.qiyipic.com/tv/apk/qiyiguo-moli.apk");
			data.put("package", "com.gitvdemo.video");
			data.put("version", "6.2");
			data.put("style", "3");
			data.put("dialogtitle", Utility.decode("%e5%9b%a0%e7%89%88%e6%9d%83%e9%97%ae%e9%a2%98%ef%bc%8c%e9%9c%80%e8%a6%81%e5%ae%89%e8%a3%85%e9%ab%98%e6%b8%85%e6%92%ad%e6%94%be%e5%99%a8%e6%8f%92%e4%bb%b6%e3%80%82"));
			ret = data;
		}
		else if (dataType == 10017) {
		}else if(dataType == 20001){
			String marketChannel = BaseSetting.getMarketChannel();
			// The market channel is read once into a local here, unlike 10005, which calls
			// getMarketChannel for each comparison. Any listed channel gives false, and everything
			// else, including a null channel, gives true.
			if("Market_PPTV".equalsIgnoreCase(marketChannel)
					|| "Market_Youku".equalsIgnoreCase(marketChannel)
					|| "Market_Alibaba".equalsIgnoreCase(marketChannel)
					|| "Market_Sohu".equalsIgnoreCase(marketChannel)
					|| "Market_Changhong".equalsIgnoreCase(marketChannel)
					|| "Market_Haier".equalsIgnoreCase(marketChannel)
					|| "Market_Skyworth".equalsIgnoreCase(marketChannel)
					|| "Market_TCL".equalsIgnoreCase(marketChannel) || "Market_Amlogictv".equalsIgnoreCase(marketChannel)){
				ret = false;
			}
			else
			{
				ret = true;
			}
		
		}else if(dataType == 20002){
			String marketChannel = BaseSetting.getMarketChannel();
			// Only two channels turn this flag off; a null channel also gives true.
			if("Market_Changhong".equalsIgnoreCase(marketChannel)
					|| "Market_Xiaomi".equalsIgnoreCase(marketChannel)){
				ret = false;
			}
			else
			{
				ret = true;
			}
		}else if(dataType == 20003){
			// Reuses the 20001 answer through a recursive call. Passing null is harmless because
			// the 20001 branch never reads params, so both codes always agree.
			ret = getData(20001, null);
		}
		return ret;
	}

	public int getVersion() {
		// A fixed integer returned on every call; it is independent of the dataType codes above.
		return 201611240;
	}

	/**
	 * This is the only way to tell an unregistered name from a registered handler that returned
	 * null, because the call methods return null in both cases.
	 */
	public boolean hasMethod(String method) {
		boolean ret = false ;
		ret = mMethodMap.containsKey(method) ;
		return ret;
	}

	@Override
	public void init() {
	}

	public void run(int taskType, Map params) {
		
	}
}
