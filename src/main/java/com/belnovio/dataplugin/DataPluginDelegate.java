/*
 * Entry object for the data plugin. A static registry maps method names to DataHandler instances:
 * callMethod and staticCallMethod route to invoke, and callMethodWithMap routes to handleStatus.
 * init and destory start and stop the shared CacheCleaner schedule. getData answers numbered
 * queries from DataPluginHelper with fixed maps, flags or strings, picked by market channel, app
 * type or values in the request map.
 */
package com.belnovio.dataplugin;

import android.os.Bundle;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.stat.StatHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DataPluginDelegate implements IDataPlugin {
    /**
     * One registry shared by all instances. It is filled only in the static block below, so every
     * lookup sees the same handler objects.
     */
    private static final Map mMethodMap = new HashMap();
	
	/**
	 * Runs once, when the class is first loaded and before any instance exists. Each handler is
	 * built exactly once here, and an exception would fail class initialization with
	 * ExceptionInInitializerError.
	 */
	static
	{
		mMethodMap.put("ipinfo", new IpInfoMethod());
		mMethodMap.put("shorturl", new UrlShortener());
		mMethodMap.put("sessionTracker", new SessionTracker());
		mMethodMap.put("letvplayinfo", new PlayInfoReporter());
		mMethodMap.put("apptracker", new AppTrackerPlugin());
		mMethodMap.put("datahandler",new MiTvPlugin());
		mMethodMap.put("apphandler",new GitvDetailLauncher());
		mMethodMap.put("stathandler",new StatHandler());
		
		// Removes this cached file from the app data path every time the class loads, so a stale
		// copy never survives a process start.
		Utility.deleteFile(new File(Utility.combinePath(BaseSetting.getAppDataPath(), "cibnlive.json")));
	}

	
	private void initSelf(){
    	init();
    }
	
    private String[] mTVModels = new String[0];
	
	/**
	 * Same lookup as callMethod but needs no instance. An unknown name and a handler that returns
	 * null both give null, so callers that must tell them apart check hasMethod first.
	 */
	public static Object staticCallMethod(String var, Object[] argsList){
		Object result = null;
		DataHandler handler = (DataHandler)mMethodMap.get(var);
		if(handler != null)
			result = handler.invoke(argsList);
		return result;
	}
	
    /**
     * Passes argsList to the handler unchanged; each handler decides how to read the array.
     */
    public Object callMethod(String var, Object[] argsList) {
        Object result = null;
        DataHandler handler = (DataHandler)mMethodMap.get(var);
        if(handler != null)
        	result = handler.invoke(argsList);
		return result;
    }
    
    /**
     * Routes to handleStatus instead of invoke. An unknown name returns null without touching
     * data.
     */
    public Object callMethodWithMap(String var, Map data) {
        Object result = null;
        DataHandler handler = (DataHandler)mMethodMap.get(var);
        if(handler != null)
        	result = handler.handleStatus(data);
		return result;
    }

    /**
     * Fixed integer the host reads as this plugin's version; change it whenever the plugin's
     * behaviour changes.
     */
    public int getVersion() {
        return 201703191;
    }

    public void run(int id, Map map) {
        
    }
    
    /**
     * True only for the names registered in the static block; the check is case-sensitive, as
     * HashMap keys are.
     */
    public boolean hasMethod(String var) {
        return mMethodMap.containsKey(var);
    }
    
    /**
     * Created lazily by init and kept afterwards, so destory followed by init reuses the same
     * cleaner.
     */
    private CacheCleaner cacheManager = null;  
    
    /**
     * Calling init more than once keeps one CacheCleaner but calls scheduleCleaning(true) each
     * time.
     */
    @Override
    public void init(){
        Utility.LogD("Debug", "===========>DataPlugin init()");
    	if(cacheManager == null)
    		cacheManager = new CacheCleaner();
        cacheManager.scheduleCleaning(true);
    }
    
    /**
     * Does nothing before init; otherwise it stops the schedule and keeps the instance for a later
     * init.
     */
    public void destory(){
    	if(cacheManager != null)
    		cacheManager.scheduleCleaning(false); 
    }

	/**
	 * Chain of id checks. Unknown ids, and branches whose conditions fail without setting a value,
	 * return null. Callers must therefore treat null as a third answer beside true and false.
	 */
	@Override
	public Object getData(int id, Map data) {
		Object result = null;
		// The app-store entry is returned only for the four listed channels, compared
		// case-insensitively; any other channel gives null.
		if(id == DataPluginHelper.TYPE_DATA_MYAPP){
			String  market = BaseSetting.getMarketChannel();
			if("Market_Qipo".equalsIgnoreCase(market) || "Market_HDP".equalsIgnoreCase(market)
			 	|| "Market_Normal".equalsIgnoreCase(market) || "Market_Default".equalsIgnoreCase(market)){
				Map<String, Object> market_data = new HashMap<String, Object>();
				market_data.put("id", 101);
				// Display text is stored percent-encoded and turned back into text by
				// Utility.decode each time the map is built.
				market_data.put("title", Utility.decode("%E5%A5%87%E7%8F%80%E5%B8%82%E5%9C%BA"));
				market_data.put("desc", Utility.decode("%E5%A5%87%E7%8F%80%E5%B8%82%E5%9C%BA%E6%98%AF%E4%B8%80%E6%AC%BE%E4%B8%93%E4%B8%BA%E5%AE%89%E5%8D%93%E6%9C%BA%E9%A1%B6%E7%9B%92%2F%E5%AE%89%E5%8D%93%E6%99%BA%E8%83%BD%E7%94%B5%E8%A7%86%E6%89%93%E9%80%A0%E7%9A%84%E7%94%B5%E8%A7%86%E5%BA%94%E7%94%A8%E5%95%86%E5%BA%97%28App+store%29%3B%E7%94%A8%E6%88%B7%E5%8F%AF%E5%9C%A8%E5%95%86%E5%BA%97%E5%86%85%E5%85%8D%E8%B4%B9%E4%B8%8B%E8%BD%BD%E5%BD%B1%E8%A7%86%E3%80%81%E6%B8%B8%E6%88%8F%E3%80%81%E6%95%99%E8%82%B2%E3%80%81%E7%94%9F%E6%B4%BB%E3%80%81%E5%B7%A5%E5%85%B7%E7%AD%89%E8%BF%91%E4%B8%A4%E5%8D%83%E4%BD%99%E6%AC%BE%E7%94%B5%E8%A7%86%E5%BA%94%E7%94%A8%E3%80%82"));
				// Image host comes from the "imagedomain" config key; its fallback depends on
				// AdDataCache.isJalroNorCibn().
				market_data.put("thumbnail", "http://"+BaseSetting.getConfig("imagedomain", (AdDataCache.isJalroNorCibn()?"img.partner.example":"img.media.example"))+"/other/appicon/qipo_200_200.png");
				market_data.put("url", "http://channel.7po.com/apk/7po_moli.apk");
				market_data.put("package", "com.guozi.appstore");
				market_data.put("activity", "com.guozi.appstore.StartActivity");
				
				// Android Bundle handed to the launched activity, asking it to open page 0.
				Bundle extras = new Bundle();
				extras.putInt("defaultpage", 0);
				market_data.put("extras", extras);
				result = market_data;
			}
		}
		else if (id == DataPluginHelper.TYPE_DATA_YUNPAN){
			if(data != null){
				// Lower-casing makes the substring test case-insensitive.
				String url = String.valueOf(data.get("pageUrl")).toLowerCase();
				if(url.contains("bilibili.com") || url.contains("yunpan.360.cn") 
					|| url.contains("cloud.letv.com") || url.contains("pan.baidu.com")){
					result = true;
				}
			}
		}else if (id == DataPluginHelper.TYPE_DATA_MOLIVIDEO) {
			Map<String, Object> market_data = new HashMap<String, Object>();
			market_data.put("id", 102);
			market_data.put("title", Utility.decode("%E9%AD%94%E5%8A%9B%E9%AB%98%E6%B8%85%E5%BD%B1%E8%A7%86"));
			market_data.put("desc", Utility.decode("%E5%AE%89%E8%A3%85%E9%AD%94%E5%8A%9B%E9%AB%98%E6%B8%85%E5%BD%B1%E8%A7%86%EF%BC%8C%E5%8F%AF%E4%BB%A5%E5%AF%B9%E5%9C%A8%E7%BA%BF%E8%A7%86%E9%A2%91%E8%BF%9B%E8%A1%8C%E7%BC%93%E5%AD%98%E7%A6%BB%E7%BA%BF%E8%A7%82%E7%9C%8B%E3%80%82%E8%80%8C%E4%B8%94%E6%B1%87%E8%81%9A%E6%9D%A5%E8%87%AA%E4%BC%98%E9%85%B7%E3%80%81%E5%9C%9F%E8%B1%86%E3%80%81%E5%A5%87%E8%89%BA%E3%80%81+%E4%B9%90%E8%A7%86%E3%80%81%E6%90%9C%E7%8B%90%E3%80%81%E6%96%B0%E6%B5%AA%E3%80%81%E8%85%BE%E8%AE%AF%E3%80%8156%E7%BD%91%E7%AD%89%E4%BC%98%E8%B4%A8%E8%A7%86%E9%A2%91%E7%BD%91%E7%AB%99%E7%9A%84%E6%9C%80%E6%96%B0%E5%A4%A7%E7%89%87%E3%80%81%E6%AC%A7%E7%BE%8E%E5%89%A7%E3%80%81%E6%97%A5%E9%9F%A9%E5%89%A7%E3%80%81%E7%94%B5%E5%BD%B1%E3%80%81%E7%BB%BC%E8%89%BA%E3%80%81%E5%8A%A8%E6%BC%AB%E3%80%81%E7%BA%AA%E5%BD%95%E7%89%87%E7%AD%89%E9%AB%98%E6%B8%85%E5%86%85%E5%AE%B9%E3%80%82"));
			market_data.put("thumbnail", "http://"+BaseSetting.getConfig("imagedomain", (AdDataCache.isJalroNorCibn()?"img.partner.example":"img.media.example"))+"/other/appicon/hdvideo_200_200.png");
			market_data.put("url", "http://"+(AdDataCache.isJalroNorCibn()?"download.partner.example":"download.media.example")+"/download/hdvideo/hdvideo-qr.apk");
			market_data.put("package", "com.molivideo.android");
			market_data.put("activity", "com.belnovio.android.activity.MReliPlayerActivity");
			result = market_data;
		} else if(id == DataPluginHelper.TYPE_DATA_BELNOVIO) {
			Map<String, Object> market_data = new HashMap<String, Object>();
			market_data.put("id", 103);
			market_data.put("title", Utility.decode("%E9%AD%94%E5%8A%9B%E8%A7%86%E9%A2%91%E6%92%AD%E6%94%BE%E5%99%A8MoliPlayer"));
			market_data.put("desc", Utility.decode("%E5%AE%89%E8%A3%85%E9%AD%94%E5%8A%9B%E8%A7%86%E9%A2%91%E6%92%AD%E6%94%BE%E5%99%A8%EF%BC%8C%E5%8F%AF%E4%BB%A5%E5%AF%B9%E5%9C%A8%E7%BA%BF%E8%A7%86%E9%A2%91%E8%BF%9B%E8%A1%8C%E7%BC%93%E5%AD%98%E7%A6%BB%E7%BA%BF%E8%A7%82%E7%9C%8B%E3%80%82%E8%80%8C%E4%B8%94%E6%94%AF%E6%8C%81%E8%B6%85%E8%BF%87170%E7%A7%8D%E6%A0%BC%E5%BC%8F%E7%9A%84%E8%A7%86%E9%9F%B3%E9%A2%91%E6%A0%BC%E5%BC%8F%E6%96%87%E4%BB%B6%E3%80%81%E5%8C%85%E6%8B%AC%EF%BC%9Amkv%E3%80%81H.264%E3%80%81rmvb%E3%80%81mov%E3%80%81avi%E3%80%81mp4%E7%94%9A%E8%87%B3%E8%BF%9E%E5%8F%A4%E8%80%81%E7%9A%84VCD%E6%A0%BC%E5%BC%8F%E9%83%BD%E5%8F%AF%E4%BB%A5%E7%9B%B4%E6%8E%A5%E8%BF%9B%E8%A1%8C%E6%92%AD%E6%94%BE%2C%E5%86%8D%E4%B9%9F%E6%97%A0%E9%9C%80%E8%BD%AC%E7%A0%81%E3%80%82"));
			market_data.put("thumbnail", "http://"+BaseSetting.getConfig("imagedomain", (AdDataCache.isJalroNorCibn()?"img.partner.example":"img.media.example"))+"/other/appicon/videoplayer_200_200.png");
			market_data.put("url", "http://"+(AdDataCache.isJalroNorCibn()?"download.partner.example":"download.media.example")+"/download/videoplayer/videoplayer-qr.apk");
			market_data.put("package", "com.belnovio.android");
			market_data.put("activity", "com.belnovio.android.activity.MReliPlayerActivity");
			result = market_data;
		} else if(id == DataPluginHelper.TYPE_DATA_SUPPORTSTARTUP) {
			result = true;
			if(Utility.getAppType() == AppType.JalroNorBaby || Utility.getAppType() == AppType.JalroNorBabyHD)
				result = false;
			else if("Market_Amlogictv".equalsIgnoreCase(BaseSetting.getMarketChannel())){
				result = false;
			} else if("Market_Diyomate".equalsIgnoreCase(BaseSetting.getMarketChannel())){
				result = false;
			}else if("Market_Hwvt".equalsIgnoreCase(BaseSetting.getMarketChannel())){
				result = false;
			}else if("Market_Alibaba".equalsIgnoreCase(BaseSetting.getMarketChannel())){
				result = false;
			}
		}else if (id == DataPluginHelper.TYPE_DATA_VODPLAYLIST) {
			if(data != null && data.containsKey("id")) {
				int vid = Utility.parseInt(data.get("id"));
				if(vid > 1000000) 
					result = true;
			}
		}else if (id == DataPluginHelper.TYPE_DATA_NOSOURCELOG) {
			// Both log branches differ only in the path; the host and port depend on
			// AdDataCache.isJalroNorCibn().
			result = String.format("http://%s/nosource", (AdDataCache.isJalroNorCibn()?"qos.partner.example:9312":"log1.media.example:9312"));
		}else if (id == DataPluginHelper.TYPE_DATA_APIERRORLOG) {
			result = String.format("http://%s/apierr", (AdDataCache.isJalroNorCibn()?"qos.partner.example:9312":"log1.media.example:9312"));
		}else if(id == DataPluginHelper.TYPE_DATA_RELATIVEVIDEO) {
			result = false;
			if(data != null && data.containsKey("id")) {
				int vid = Utility.parseInt(data.get("id"));
				if(vid == 53945 || vid == 64517 || vid == 65573 || vid == 60318
					|| vid == 67580 || vid == 67463 || vid == 59186 || vid == 67330 || vid == 67349
					|| vid == 11006 || vid == 28385 || vid == 63877 || vid == 15070 || vid == 58451 || vid == 15289
					|| vid == 49351 || vid == 15825
					|| vid == 69611
					|| vid == 68506
					|| vid == 68253
					|| vid == 66674
					|| vid == 68133
					|| vid == 65701
					|| vid == 63059
					|| vid == 68247 || vid == 68222 || vid == 56386 || vid == 68247 || vid == 68222
					|| vid == 69528
					|| vid == 52784
					|| vid == 59193
					|| vid == 8721
					|| vid == 69740
					|| vid == 52535
					|| vid == 67931
					|| vid == 62570
					|| vid == 61648
					|| vid == 53589
					|| vid == 26989
					|| vid == 65829
					|| vid == 60214
					|| vid == 26582
					|| vid == 67612
					|| vid == 53195
					|| vid == 67999
					|| vid == 63966
					|| vid == 53983
					|| vid == 70025
					|| vid == 53877
					|| vid == 59107
					|| vid == 47408
					|| vid == 53324
					|| vid == 70111
					|| vid == 70090
					|| vid == 70103
					|| vid == 14379
					|| vid == 14858
					|| vid == 69943
					|| vid == 20601
					|| vid == 27280
					|| vid == 70087
					|| vid == 70114
					|| vid == 70223
					|| vid == 70187
					|| vid == 67835
					|| vid == 10962
					|| vid == 19714 
					|| vid == 25621
					|| vid == 65648
					|| vid == 49174
					|| vid == 70648
					|| vid == 47590
					|| vid == 64221
					|| vid == 70336
					|| vid == 62630
					|| vid == 70413
					|| vid == 51847
					|| vid == 70069
					|| vid == 70213
					|| vid == 70623
					|| vid == 62049
					|| vid == 70157
					|| vid == 70507
					|| vid == 69944
					|| vid == 59365
					|| vid == 70276
					|| vid == 70502
					|| vid == 69946
					|| vid == 70417
					|| vid == 38401
					|| vid == 70226
					|| vid == 17197
					|| vid == 35271
					|| vid == 70596
					|| vid == 68758
					|| vid == 3720
					|| vid == 70964
					|| vid == 70662
					|| vid == 70663
					|| vid == 7506
					|| vid == 70922
					|| vid == 55416
					|| vid == 92290
					|| vid == 68615
					|| vid == 54437
					|| vid == 14844
					|| vid == 48289
					|| vid == 14980
					|| vid == 52784
					|| vid == 63549
					|| vid == 48037
					|| vid == 62327
					|| vid == 69816
					|| vid == 78803
					|| vid == 78369
					|| vid == 70286
					|| vid == 78618
					|| vid == 70299
					|| vid == 78296
					|| vid == 51853
					|| vid == 78801
					|| vid == 78795
					|| vid == 78612
					|| vid == 77156
					|| vid == 78289
					|| vid == 78804
					|| vid == 78374
					|| vid == 56393
					|| vid == 77901
					|| vid == 75009
					|| vid == 14665
					|| vid == 75548
					|| vid == 66841
					|| vid == 78800
					|| vid == 78362
					|| vid == 78201
					|| vid == 78108
					|| vid == 58875
					|| vid == 78937
					|| vid == 68232
					|| vid == 68617
					|| vid == 80277
					|| vid == 80268
					|| vid == 80414
					|| vid == 80341
					|| vid == 78207
					|| vid == 78891
					|| vid == 80400
					|| vid == 80377
					|| vid == 66072
					|| vid == 80324
					|| vid == 61044
					|| vid == 80352
					|| vid == 73863
					|| vid == 67592
					|| vid == 22371
					|| vid == 58172
					|| vid == 69819
					|| vid == 69892
					|| vid == 15423
					|| vid == 27236
					|| vid == 80647
					|| vid == 80673
					|| vid == 80710
					|| vid == 80576
					|| vid == 80486
					|| vid == 80622
					|| vid == 80706
					|| vid == 80837
					|| vid == 62328
					|| vid == 80922
					|| vid == 80938
					|| vid == 23135
					|| vid == 81151
					|| vid == 59084
					|| vid == 80948
					|| vid == 65119
					|| vid == 78938
					|| vid == 83168
					|| vid == 80686
					|| vid == 81153
					|| vid == 80689
					|| vid == 45572
					|| vid == 50988
					)
					result = true;
			}
		}else if (id == DataPluginHelper.TYPE_DATA_INSTALLAPP) {
			// Always false, whatever data holds.
			result = false;
		}else if (id == DataPluginHelper.TYPE_DATA_LETV) {
			// The map is assigned to result before it is filled; it is the same object, so the
			// caller still receives every entry.
			Map<String, Object> letv_data = new HashMap<String, Object>();
			result = letv_data;
			letv_data.put("id", 1001);
			letv_data.put("title", Utility.decode("%e9%ab%98%e6%b8%85%e6%92%ad%e6%94%be%e5%99%a8%e6%8f%92%e4%bb%b6"));
			AdDataCache.isJalroNorCibn();
			letv_data.put("url", "http://dla.cdn.media.example/download/partner/LiteApp_v1.2_Media.apk");
			letv_data.put("package", "com.letv.android.client");
			letv_data.put("launchtype", "1");
			letv_data.put("version", "1.2");
			letv_data.put("style", "3");
		}else if (id == DataPluginHelper.TYPE_DATA_LETVPLAY) {
			if(data != null) {
				// The version code of the named package decides eligibility before pid and vid are
				// looked at.
				int versionCode = Utility.getVersionCode("com.letv.android.client");
				// only installed client versions below 132, and not 1..118, can take the lite plugin
				if((versionCode <= 0 || versionCode >= 119) && versionCode < 132) {
					int aid = Utility.parseInt(data.get("pid"), 0);
					int vid = Utility.parseInt(data.get("vid"), 0);
					// A missing pid or vid falls back to 0 and fails this test, leaving result
					// null. For example pid 12 with no vid gives null.
					if(aid > 0 && vid > 0) {
						Map<String, Object> letv_data = new HashMap<String, Object>();
						result = letv_data;
						letv_data.put("id", 1001);
						letv_data.put("title", Utility.decode("%e9%ab%98%e6%b8%85%e6%92%ad%e6%94%be%e5%99%a8%e6%8f%92%e4%bb%b6"));
						AdDataCache.isJalroNorCibn();
						letv_data.put("url", "http://dla.cdn.media.example/download/partner/LiteApp_v1.2_Media.apk");
						letv_data.put("package", "com.letv.android.client");
						letv_data.put("launchtype", "1");
						letv_data.put("version", "1.2");
						letv_data.put("style", "3");
						// Builds the launch URI from the checked aid and vid plus this app's
						// package name from BaseSetting.
						letv_data.put("intentdata", String.format("liteclient://mliteAction?aid=%d&vid=%d&launchMode=2&packageName=%s&form=20&ref=infinitemovies&back=true",
								Integer.valueOf(aid), Integer.valueOf(vid), BaseSetting.getPackageName()));
					}
				}
			}
		}else if (id == DataPluginHelper.TYPE_DATA_CHECKDNS) {
			// One comma-separated string of host:port pairs; the caller splits it into separate
			// entries.
			result = "www.baidu.com:80,www.163.com:80,api.media.example:80,api.tv.media.example:80";
		}else if (id == DataPluginHelper.TYPE_DATA_QIYIGUO) {
			// Like the other app maps, but it adds a decoded dialog title and has no activity or
			// launchtype entry.
			Map<String, Object> gitv_data = new HashMap<String, Object>();
			result = gitv_data;
			gitv_data.put("id", 1003);
			gitv_data.put("title", "\u5947\u5f02\u679cTV");
			gitv_data.put("url", "http://pic0.qiyipic.com/tv/apk/qiyiguo-moli.apk");
			gitv_data.put("package", "com.gitvdemo.video");
			gitv_data.put("version", "6.2");
			gitv_data.put("style", "3");
			gitv_data.put("dialogtitle", Utility.decode("%e5%9b%a0%e7%89%88%e6%9d%83%e9%97%ae%e9%a2%98%ef%bc%8c%e9%9c%80%e8%a6%81%e5%ae%89%e8%a3%85%e9%ab%98%e6%b8%85%e6%92%ad%e6%94%be%e5%99%a8%e6%8f%92%e4%bb%b6%e3%80%82"));
		}else if (id == DataPluginHelper.TYPE_DATA_MPTV_RECOMMEND) {
			// Recommendation is off for the nine listed channels and on for every other channel,
			// including an unrecognised one.
			String  market = BaseSetting.getMarketChannel();
			if("Market_PPTV".equalsIgnoreCase(market) 
				|| "Market_Youku".equalsIgnoreCase(market) 
				|| "Market_Alibaba".equalsIgnoreCase(market) 
				|| "Market_Sohu".equalsIgnoreCase(market) 
				|| "Market_Changhong".equalsIgnoreCase(market) 
				|| "Market_Haier".equalsIgnoreCase(market) 
				|| "Market_Skyworth".equalsIgnoreCase(market) 
				|| "Market_TCL".equalsIgnoreCase(market) 
				|| "Market_Amlogictv".equalsIgnoreCase(market)
				) {
				result = false;
			} else {
				result = true;
			}
		}else if (id == DataPluginHelper.TYPE_DATA_MPTV_UPGRADE) {
			// Upgrade checks are off only for the two listed channels.
			String  market = BaseSetting.getMarketChannel();
			if("Market_Changhong".equalsIgnoreCase(market) || "Market_Xiaomi".equalsIgnoreCase(market)) {
				result = false;
			} else {
				result = true;
			}
		}else if (id == DataPluginHelper.TYPE_DATA_MPTV_RECOMMENDAPP) {
			// Reuses the recommend answer through a recursive call with null data. The recursion
			// stops at once because that branch reads only the market channel.
			result = getData(DataPluginHelper.TYPE_DATA_MPTV_RECOMMEND, null);
		}
		// Every branch sets at most one value, so the first matching id decides the whole answer.
		return result;
	}
}
