/*
 * Answers fixed integer query codes from getData with channel- and app-type-dependent values. It
 * also routes named calls through a static table of task objects via hasMethod and callMethod.
 * getData takes the code and an optional parameter map, picks a branch, and returns a partner map,
 * a Boolean, a URL string or null. Several branches ask CacheFileScanner.isCibnApp which hosts to
 * use. The class initializer fills the task table and deletes one file before any instance method
 * can run.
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
	 * Static, so every instance shares one table. It is filled once in the class initializer and
	 * only read by the methods shown here.
	 */
	private static final Map mMethodMap = new HashMap();
	
	static {
		mMethodMap.put("ipinfo", new IpInfoFetcher());
		mMethodMap.put("shorturl", new ShortUrlMethod());
		mMethodMap.put("sessionTracker", new SessionReporter());
		mMethodMap.put("letvplayinfo", new LetvPlayInfoMethod());
		mMethodMap.put("apptracker", new AppTrackerMethod());

		// Runs once per class load, right after the table is filled, so the named file is gone
		// before any instance method is called.
		Utility.deleteFile(new File(Utility.combinePath(BaseSetting.getAppDataPath(), "cibnlive.json")));
	}
			
	@Override
	public void init() {
	}
	
	/**
	 * Only forwards to init, which does nothing here.
	 */
	private void initPlugin() {
		init();
	}

	@Override
	public boolean hasMethod(String methodName) {
		// The lookup is an exact, case-sensitive HashMap key match, so "ShortUrl" is not found
		// when "shorturl" is registered.
		return mMethodMap.containsKey(methodName);
	}

	@Override
	public Object callMethod(String methodName, Object[] parameters) {
		// An unknown name returns null. A registered task that itself returns null gives the same
		// result, so callers cannot tell the two apart.
		DataTask method = (DataTask)mMethodMap.get(methodName);
		if(method != null)
			return method.execute(parameters);
		return null;
	}

	/**
	 * Does nothing, so any code or map passed here has no effect.
	 */
	@Override
	public void run(int dataType, Map parameter) {
	}

	@Override
	public Object getData(int dataType, Map parameter) {
		// Starts as null. An unmatched dataType, such as 10010, and branches that find no match
		// leave it null rather than false.
		Object result = null;
		if(dataType == 10001) {
			// app store entry, only offered on some market channels
			String marketChannel = BaseSetting.getMarketChannel();
    		// The comparisons ignore case, so "market_qipo" also matches. A null channel matches
    		// nothing, and the result stays null.
    		if("Market_Qipo".equalsIgnoreCase(marketChannel) || "Market_HDP".equalsIgnoreCase(marketChannel)
    		|| "Market_Normal".equalsIgnoreCase(marketChannel) || "Market_Default".equalsIgnoreCase(marketChannel)) {
    			Map partner = new HashMap();
    			partner.put("id", 101);
    			partner.put("title", Utility.decode("%E5%A5%87%E7%8F%80%E5%B8%82%E5%9C%BA"));
    			partner.put("desc", Utility.decode("%E5%A5%87%E7%8F%80%E5%B8%82%E5%9C%BA%E6%98%AF%E4%B8%80%E6%AC%BE%E4%B8%93%E4%B8%BA%E5%AE%89%E5%8D%93%E6%9C%BA%E9%A1%B6%E7%9B%92%2F%E5%AE%89%E5%8D%93%E6%99%BA%E8%83%BD%E7%94%B5%E8%A7%86%E6%89%93%E9%80%A0%E7%9A%84%E7%94%B5%E8%A7%86%E5%BA%94%E7%94%A8%E5%95%86%E5%BA%97%28App+store%29%3B%E7%94%A8%E6%88%B7%E5%8F%AF%E5%9C%A8%E5%95%86%E5%BA%97%E5%86%85%E5%85%8D%E8%B4%B9%E4%B8%8B%E8%BD%BD%E5%BD%B1%E8%A7%86%E3%80%81%E6%B8%B8%E6%88%8F%E3%80%81%E6%95%99%E8%82%B2%E3%80%81%E7%94%9F%E6%B4%BB%E3%80%81%E5%B7%A5%E5%85%B7%E7%AD%89%E8%BF%91%E4%B8%A4%E5%8D%83%E4%BD%99%E6%AC%BE%E7%94%B5%E8%A7%86%E5%BA%94%E7%94%A8%E3%80%82"));
    			partner.put("thumbnail", "http://" + BaseSetting.getConfig("imagedomain", CacheFileScanner.isCibnApp() ? "img.partner-tv.example" : "img.vendor.example") + "/other/appicon/market_200_200.png");
    			partner.put("url", "http://channel.appmarket.example/apk/appmarket.apk");
    			partner.put("package", "com.guozi.appstore");
    			partner.put("activity", "com.guozi.appstore.StartActivity");
    			// Callers receive an Android Bundle inside the map. This is the only partner entry
    			// built here that carries extras.
    			Bundle extras = new Bundle();
    			extras.putInt("defaultpage", 0);
    			partner.put("extras", extras);
    			result = partner;
    		}
		}
		else if(dataType == 10002) {
			// true for pages of the listed sites
			if(parameter != null) {
				String url = String.valueOf(parameter.get("pageUrl")).toLowerCase();
				if(url.contains("bilibili.com")
						|| url.contains("yunpan.360.cn")
						|| url.contains("cloud.letv.com")
						|| url.contains("pan.baidu.com"))
					result = true;
			}
		}
		else if(dataType == 10003) {
			// Unlike 10001, this entry is built without any channel check, and its download host
			// also switches on isCibnApp.
			Map partner = new HashMap();
			partner.put("id", 102);
			partner.put("title", Utility.decode("%E9%AD%94%E5%8A%9B%E9%AB%98%E6%B8%85%E5%BD%B1%E8%A7%86"));
			partner.put("desc", Utility.decode("%E5%AE%89%E8%A3%85%E9%AD%94%E5%8A%9B%E9%AB%98%E6%B8%85%E5%BD%B1%E8%A7%86%EF%BC%8C%E5%8F%AF%E4%BB%A5%E5%AF%B9%E5%9C%A8%E7%BA%BF%E8%A7%86%E9%A2%91%E8%BF%9B%E8%A1%8C%E7%BC%93%E5%AD%98%E7%A6%BB%E7%BA%BF%E8%A7%82%E7%9C%8B%E3%80%82%E8%80%8C%E4%B8%94%E6%B1%87%E8%81%9A%E6%9D%A5%E8%87%AA%E4%BC%98%E9%85%B7%E3%80%81%E5%9C%9F%E8%B1%86%E3%80%81%E5%A5%87%E8%89%BA%E3%80%81+%E4%B9%90%E8%A7%86%E3%80%81%E6%90%9C%E7%8B%90%E3%80%81%E6%96%B0%E6%B5%AA%E3%80%81%E8%85%BE%E8%AE%AF%E3%80%8156%E7%BD%91%E7%AD%89%E4%BC%98%E8%B4%A8%E8%A7%86%E9%A2%91%E7%BD%91%E7%AB%99%E7%9A%84%E6%9C%80%E6%96%B0%E5%A4%A7%E7%89%87%E3%80%81%E6%AC%A7%E7%BE%8E%E5%89%A7%E3%80%81%E6%97%A5%E9%9F%A9%E5%89%A7%E3%80%81%E7%94%B5%E5%BD%B1%E3%80%81%E7%BB%BC%E8%89%BA%E3%80%81%E5%8A%A8%E6%BC%AB%E3%80%81%E7%BA%AA%E5%BD%95%E7%89%87%E7%AD%89%E9%AB%98%E6%B8%85%E5%86%85%E5%AE%B9%E3%80%82"));
			partner.put("thumbnail", "http://" + BaseSetting.getConfig("imagedomain", CacheFileScanner.isCibnApp() ? "img.partner-tv.example" : "img.vendor.example") + "/other/appicon/video_200_200.png");
			partner.put("url", "http://" + (CacheFileScanner.isCibnApp() ? "download.partner-tv.example" : "download.vendor.example") + "/download/video/video-qr.apk");
			partner.put("package", "com.molivideo.android");
			partner.put("activity", "com.belnovio.android.activity.MReliPlayerActivity");
			result = partner;
		}
		else if(dataType == 10004) {
			// Has the same shape as 10003 but a different id, package and file paths. It is also
			// unconditional.
			Map partner = new HashMap();
			partner.put("id", 103);
			partner.put("title", Utility.decode("%E9%AD%94%E5%8A%9B%E8%A7%86%E9%A2%91%E6%92%AD%E6%94%BE%E5%99%A8MoliPlayer"));
			partner.put("desc", Utility.decode("%E5%AE%89%E8%A3%85%E9%AD%94%E5%8A%9B%E8%A7%86%E9%A2%91%E6%92%AD%E6%94%BE%E5%99%A8%EF%BC%8C%E5%8F%AF%E4%BB%A5%E5%AF%B9%E5%9C%A8%E7%BA%BF%E8%A7%86%E9%A2%91%E8%BF%9B%E8%A1%8C%E7%BC%93%E5%AD%98%E7%A6%BB%E7%BA%BF%E8%A7%82%E7%9C%8B%E3%80%82%E8%80%8C%E4%B8%94%E6%94%AF%E6%8C%81%E8%B6%85%E8%BF%87170%E7%A7%8D%E6%A0%BC%E5%BC%8F%E7%9A%84%E8%A7%86%E9%9F%B3%E9%A2%91%E6%A0%BC%E5%BC%8F%E6%96%87%E4%BB%B6%E3%80%81%E5%8C%85%E6%8B%AC%EF%BC%9Amkv%E3%80%81H.264%E3%80%81rmvb%E3%80%81mov%E3%80%81avi%E3%80%81mp4%E7%94%9A%E8%87%B3%E8%BF%9E%E5%8F%A4%E8%80%81%E7%9A%84VCD%E6%A0%BC%E5%BC%8F%E9%83%BD%E5%8F%AF%E4%BB%A5%E7%9B%B4%E6%8E%A5%E8%BF%9B%E8%A1%8C%E6%92%AD%E6%94%BE%2C%E5%86%8D%E4%B9%9F%E6%97%A0%E9%9C%80%E8%BD%AC%E7%A0%81%E3%80%82"));
			partner.put("thumbnail", "http://" + BaseSetting.getConfig("imagedomain", CacheFileScanner.isCibnApp() ? "img.partner-tv.example" : "img.vendor.example") + "/other/appicon/player_200_200.png");
			partner.put("url", "http://" + (CacheFileScanner.isCibnApp() ? "download.partner-tv.example" : "download.vendor.example") + "/download/player/player-qr.apk");
			partner.put("package", "com.belnovio.android");
			partner.put("activity", "com.belnovio.android.activity.MReliPlayerActivity");
			result = partner;
		}
		else if(dataType == 10005) {
			// off for the baby editions and some market channels
			if(Utility.getAppType() == AppType.JalroNorBaby
					|| Utility.getAppType() == AppType.JalroNorBabyHD)
				result = false;
			else {
				// Reached only for other app types. Any channel outside the four listed, including
				// null, gives true.
				String channel = BaseSetting.getMarketChannel();
				if("Market_Amlogictv".equalsIgnoreCase(channel))
					result = false;
				else if("Market_Diyomate".equalsIgnoreCase(channel))
					result = false;
				else if("Market_Hwvt".equalsIgnoreCase(channel))
					result = false;
				else if("Market_Alibaba".equalsIgnoreCase(channel))
					result = false;
				else
					result = true;
			}
		}
		else if(dataType == 10006) {
			// Yields true only when the parsed id exceeds 1000000. With 1000001 it is true, but
			// with 1000000 or a missing id the result stays null, not false.
			if(parameter != null && parameter.containsKey("id") && Utility.parseInt(parameter.get("id")) > 1000000)
				result = true;
		}
		else if(dataType == 10007) {
			result = String.format("http://%s/nosource", CacheFileScanner.isCibnApp() ? "qos.partner-tv.example:9312" : "log1.vendor.example:9312");
		}
		else if(dataType == 10008) {
			// Built the same way as 10007 but ends in "/apierr".
			result = String.format("http://%s/apierr", CacheFileScanner.isCibnApp() ? "qos.partner-tv.example:9312" : "log1.vendor.example:9312");
		}
		else if(dataType == 10009) {
			// true only for the listed video ids
			if(parameter != null && parameter.containsKey("id")) {
				// Parsed once and then compared against the fixed list below. For example, 53945
				// gives true and 53946 gives false.
				int id = Utility.parseInt(parameter.get("id"));
				if(id == 53945
					|| id == 64517
					|| id == 65573
					|| id == 60318
					|| id == 67580
					|| id == 67463
					|| id == 59186
					|| id == 67330
					|| id == 67349
					|| id == 11006
					|| id == 28385
					|| id == 63877
					|| id == 15070
					|| id == 58451
					|| id == 15289
					|| id == 49351
					|| id == 15825
					|| id == 69611
					|| id == 68506
					|| id == 68253
					|| id == 66674
					|| id == 68133
					|| id == 65701
					|| id == 63059
					|| id == 68247
					|| id == 68222
					|| id == 56386
					|| id == 68247
					|| id == 68222
					|| id == 69528
					|| id == 52784
					|| id == 59193
					|| id == 8721
					|| id == 69740
					|| id == 52535
					|| id == 67931
					|| id == 62570
					|| id == 61648
					|| id == 53589
					|| id == 26989
					|| id == 65829
					|| id == 60214
					|| id == 26582
					|| id == 67612
					|| id == 53195
					|| id == 67999
					|| id == 63966
					|| id == 53983
					|| id == 70025
					|| id == 53877
					|| id == 59107
					|| id == 47408
					|| id == 53324
					|| id == 70111
					|| id == 70090
					|| id == 70103
					|| id == 14379
					|| id == 14858
					|| id == 69943
					|| id == 20601
					|| id == 27280
					|| id == 70087
					|| id == 70114
					|| id == 70223
					|| id == 70187
					|| id == 67835
					|| id == 10962
					|| id == 19714
					|| id == 25621
					|| id == 65648
					|| id == 49174
					|| id == 70648
					|| id == 47590
					|| id == 64221
					|| id == 70336
					|| id == 62630
					|| id == 70413
					|| id == 51847
					|| id == 70069
					|| id == 70213
					|| id == 70623
					|| id == 62049
					|| id == 70157
					|| id == 70507
					|| id == 69944
					|| id == 59365
					|| id == 70276
					|| id == 70502
					|| id == 69946
					|| id == 70417
					|| id == 38401
					|| id == 70226
					|| id == 17197
					|| id == 35271
					|| id == 70596
					|| id == 68758
					|| id == 3720
					|| id == 70964
					|| id == 70662
					|| id == 70663
					|| id == 7506
					|| id == 70922
					|| id == 55416
					|| id == 92290
					|| id == 68615
					|| id == 54437
					|| id == 14844
					|| id == 48289
					|| id == 14980
					|| id == 52784
					|| id == 63549
					|| id == 48037
					|| id == 62327
					|| id == 69816
					|| id == 78803
					|| id == 78369
					|| id == 70286
					|| id == 78618
					|| id == 70299
					|| id == 78296
					|| id == 51853
					|| id == 78801
					|| id == 78795
					|| id == 78612
					|| id == 77156
					|| id == 78289
					|| id == 78804
					|| id == 78374
					|| id == 56393
					|| id == 77901
					|| id == 75009
					|| id == 14665
					|| id == 75548
					|| id == 66841
					|| id == 78800
					|| id == 78362
					|| id == 78201
					|| id == 78108
					|| id == 58875
					|| id == 78937
					|| id == 68232
					|| id == 68617
					|| id == 80277
					|| id == 80268
					|| id == 80414
					|| id == 80341
					|| id == 78207
					|| id == 78891
					|| id == 80400
					|| id == 80377
					|| id == 66072
					|| id == 80324
					|| id == 61044
					|| id == 80352
					|| id == 73863
					|| id == 67592
					|| id == 22371
					|| id == 58172
					|| id == 69819
					|| id == 69892
					|| id == 15423
					|| id == 27236
					|| id == 80647
					|| id == 80673
					|| id == 80710
					|| id == 80576
					|| id == 80486
					|| id == 80622
					|| id == 80706
					|| id == 80837
					|| id == 62328
					|| id == 80922
					|| id == 80938
					|| id == 23135
					|| id == 81151
					|| id == 59084
					|| id == 80948
					|| id == 65119
					|| id == 78938
					|| id == 83168
					|| id == 80686
					|| id == 81153
					|| id == 80689
					|| id == 45572
					|| id == 50988)
					result = true;
				else
					result = false;
			}
			else
				result = false;
		}
		else if(dataType == 10011) {
			// A constant false, whatever the parameter map holds.
			result = false;
		}
		else if(dataType == 20001) {
			String marketChannel = BaseSetting.getMarketChannel();
			// The result is negated, so a channel absent from the list, or a null channel, gives
			// true, and "Market_TCL" gives false.
			result = !("Market_PPTV".equalsIgnoreCase(marketChannel)
					|| "Market_Youku".equalsIgnoreCase(marketChannel)
					|| "Market_Alibaba".equalsIgnoreCase(marketChannel)
					|| "Market_Sohu".equalsIgnoreCase(marketChannel)
					|| "Market_Changhong".equalsIgnoreCase(marketChannel)
					|| "Market_Haier".equalsIgnoreCase(marketChannel)
					|| "Market_Skyworth".equalsIgnoreCase(marketChannel)
					|| "Market_TCL".equalsIgnoreCase(marketChannel)
					|| "Market_Amlogictv".equalsIgnoreCase(marketChannel));
		}
		else if(dataType == 20002) {
			String marketChannel = BaseSetting.getMarketChannel();
			// Only these two channels give false; every other channel, including null, gives true.
			result = !("Market_Changhong".equalsIgnoreCase(marketChannel)
					|| "Market_Xiaomi".equalsIgnoreCase(marketChannel));
		}
		else if(dataType == 20003) {
			// same answer as 20001
			result = getData(20001, null);
		}
		// A non-null result comes only from the branches above. The 20003 branch reuses the 20001
		// logic through a recursive call with a null map, which that branch never reads.
		return result;
	}

	@Override
	public int getVersion() {
		// A fixed integer that callers read as this plugin's version.
		return 201512290;
	}

	/**
	 * Empty. The static task table and the file deleted at class load are left as they are.
	 */
	@Override
	public void destory() {
		
	}
}
