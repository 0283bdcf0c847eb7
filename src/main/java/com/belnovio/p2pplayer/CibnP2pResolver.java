package com.belnovio.p2pplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CibnP2pResolver extends ParseStatsTracker{
	String resolvedUrl = null;
	/**
	 * The thread of the current parse; publish compares against it so that a thread from an ended
	 * or replaced parse cannot overwrite the result.
	 */
	private Thread worker = null;
	/**
	 * No shown code resets this, so once set both init paths are skipped for this object and every
	 * later endParse starts StopAllTask.
	 */
	boolean forceTvInited = false;
	
	public CibnP2pResolver() {
		
	}

	@Override
	public final boolean isActive() {
		return resolvedUrl != null;
	}

	@Override
	public final boolean isValidUrl(String url) {
		if(TextUtils.isEmpty(url))
			return false;
		return url.startsWith("moillive://cibn/?url=p2p%3A%2F%2F");
	}

	@Override
	public final String getRedirectUrl(String url) {
		// Ignores its argument and returns null until a result has been published.
		return resolvedUrl;
	}
	
	void recordStats() {
		if(stats != null) {
			// Stored in seconds, unlike startTime, which startParse sets in milliseconds.
			stats.timestamp = System.currentTimeMillis() / 1000;
			stats.resultUrl = resolvedUrl;
			stats.sourceTag = "_cibn_sdk";//CIBN统计
			stats.parserName = CibnP2pResolver.class.getSimpleName();
		}
	}
	@Override
	public final synchronized void startParse(String url) {
		super.startParse(url);
		resolvedUrl = null;
		if(TextUtils.isEmpty(url)) {
			// Empty input resolves at once to an error string without starting a thread, so
			// isActive turns true immediately.
			resolvedUrl = "error://url=null";
		}
		else {
			stats.startTime = System.currentTimeMillis();
			ResolveTask resolveTask = new ResolveTask(this, url);
			// worker is assigned before start while this lock is held, so a publish from the new
			// thread blocks until worker already names it.
			Thread t = worker = new Thread(resolveTask);
			t.start();
		}
		
	}

	@Override
	public final synchronized void endParse(String url) {
		super.endParse(url);
		// Clearing worker turns any later publish from a still-running thread into a no-op.
		worker = null;
		resolvedUrl = null;
		if(forceTvInited) {
			StopAllTask stopTask = new StopAllTask(this);
			Thread t = new Thread(stopTask);
			t.start();
		}
	}

	/**
	 * Stores a worker's result only while that worker's parse is the current one.
	 */
	final synchronized void publish(String url) {
		// Sharing the object lock with startParse and endParse keeps this check and the write
		// atomic with respect to them.
		if (worker == Thread.currentThread()) {
			resolvedUrl = url;
		}
	}

	/**下载并校验forcetv.jar, 然后加载ForceTV类*/
	static Class loadForceTvClass() {
		// Returns null on every failure: no context, failed download, MD5 mismatch, missing jar or
		// load error.
		Class forceTvClass = null;
		Context context = Utility.getContext();
		if (context == null)
			return forceTvClass;
		String jarRoot = context.getFilesDir().getAbsolutePath() + "/appdata/"; // files目录
		String jarPath = jarRoot + "forcetv.jar";
		
		//期望的MD5取自下载地址的路径
		String forceTVJarUrl = BaseSetting.getConfig("config_p2pparse_forcetv_jar_download_url", "http://dla.cdn.player.example/plugin/201508200/e0b47302b043905731f184ed5951095c/forcetv.jar");
		// The expected checksum is the path segment before "/forcetv.jar", e.g.
		// ".../v1/abc/forcetv.jar" gives "abc".
		String md5 = ParserUtil.extractRegexGroup(forceTVJarUrl, "[0-9]/(.*?)\\/forcetv.jar");
		boolean hasUpdate = false;
		if(Utility.isFileExists(jarPath)) {
			String currentMd5 = MD5Util.getFileMD5Checksum(new File(jarPath));
			if(TextUtils.isEmpty(currentMd5) || !currentMd5.equals(md5))
				hasUpdate = true;
		}
		else
			hasUpdate = true;
		if(hasUpdate) {
			// Downloading into the cache first means a failed or mismatched download never touches
			// the installed jar, which is deleted only after the new copy passes the check.
			String jarUrlCache = context.getCacheDir().getAbsolutePath() + "/forcetv.jar";
			
			Utility.deleteFile(new File(jarUrlCache));
			
			boolean downloadSuccess = HttpRequest.downloadFile(forceTVJarUrl, jarUrlCache);
			if(!downloadSuccess)
				return forceTvClass;
			
			String currentMd5 = MD5Util.getFileMD5Checksum(new File(jarUrlCache));
			if(TextUtils.isEmpty(currentMd5) || !currentMd5.equals(md5))
				return forceTvClass;
			
			Utility.deleteFile(new File(jarPath));
			
			Utility.copyFile(jarUrlCache, jarRoot);
		}
		// Also catches a copy that did not produce jarPath.
		if(!Utility.isFileExists(jarPath))
			return forceTvClass;
		
		// A fresh timestamp-named directory for each call means dex output from an earlier load is
		// never reused.
		File fileDir = new File(context.getCacheDir(), String.valueOf(System.currentTimeMillis())); // dex解压目录
		if (!fileDir.exists())
			fileDir.mkdirs();
		try {
			DexClassLoader classLoader = null;
			// nativeLibraryDir exists from API 9, so older releases pass no native library path.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				classLoader = new DexClassLoader(jarPath, fileDir.getAbsolutePath(), context.getApplicationInfo().nativeLibraryDir, ClassLoader.getSystemClassLoader());
			else 
				classLoader = new DexClassLoader(jarPath, fileDir.getAbsolutePath(), null, ClassLoader.getSystemClassLoader());
			forceTvClass = classLoader.loadClass("cn.cibntv.ott.ui.andr.cibnplay.p2p.ForceTV");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return forceTvClass;
	}
	
	void resolveChannelUrl(String url) {
		String channelName = null;
		String channelId = null;
		String p2pUrl = null;
		// "channelid=" is 10 characters, so its value runs from there to the next "&", e.g.
		// "...&channelid=42&x=1" gives "42".
		int index = url.lastIndexOf("channelid=");
		if(index > 0) {
			channelId = url.substring(index+10, url.length());
			if(!TextUtils.isEmpty(channelId) && channelId.contains("&")) {
				channelId = channelId.substring(0, channelId.indexOf("&"));
			}
		}
		
		index = url.lastIndexOf("channelname=");
		if(index > 0) {
			channelName = url.substring(index+12, url.length());
			if(!TextUtils.isEmpty(channelName) && channelName.contains("&")) {
				channelName = channelName.substring(0, channelName.indexOf("&"));
			}
			if(!TextUtils.isEmpty(channelName))
				channelName = URLDecoder.decode(channelName);
		}
		
		String getChannelListUrl = "http://play.live.ott.cibntv.net:8080/broadcast/getChannelList?channelGroupId=9";//CIBN渠道列表接口
		// At most two fetches; the second is made only when the first is empty or lacks either
		// key.
		String channelList = HttpHelper.getContent2(getChannelListUrl, null, true);
		if(TextUtils.isEmpty(channelList) || !channelList.contains("channelId") || !channelList.contains("channelName")) {
			channelList = HttpHelper.getContent2(getChannelListUrl, null, true);
		}
		if(TextUtils.isEmpty(channelList) || !channelList.contains("channelId") || !channelList.contains("channelName")) {
			//从url参数中取p2p地址
			p2pUrl = Uri.decode(ParserUtil.extractRegexGroup(url, "url=(.*?)&"));
			if(TextUtils.isEmpty(p2pUrl)) {
				publish("error://p2pUrl=null");
				return ;
			}
		}
		else {
			try {
				JSONArray arrayChannels = new JSONArray(channelList);
				for(int i=0; i<arrayChannels.length(); i++) {
					JSONObject obj = arrayChannels.getJSONObject(i);
					// A name match wins and stops the scan, while an id match keeps scanning, so
					// without a name match the last entry with a matching id supplies urlid.
					if(TextUtils.equals(channelName, obj.getString("channelName"))) {
						p2pUrl = obj.getString("urlid");
						break;
					}
					else if(TextUtils.equals(channelId, obj.getString("channelId"))) {
						p2pUrl = obj.getString("urlid");
					}
				}
			} catch (Exception e) {
				
			}
		}
		if(TextUtils.isEmpty(p2pUrl)) {
			publish("error://ChannelnameOrChannelIdNoFound");
			return ;
		}
		
		if(!forceTvInited) {//尝试解析本地的代码
			// Bundled path: Class.forName finds ForceTV only if it ships with the app, and its
			// no-argument init method is tried under two names.
			File file = new File(Environment.getExternalStorageDirectory(),"forcetv_iptv.txt");
			Utility.deleteFile(file);
			try {
				Class forceTVClass = Class.forName("cn.cibntv.ott.ui.andr.cibnplay.p2p.ForceTV");
				try {
					forceTVClass.getDeclaredMethod("initForceClient").invoke(null, null);
				} catch (NoSuchMethodException e) {
					forceTVClass.getDeclaredMethod("a").invoke(null, null);
				}
				forceTvInited = true;
			} catch (Throwable e) {
				
			}
		}
		
		if(!forceTvInited) {//解析远程的代码
			try {
				Class forceTvClass = loadForceTvClass();
				if (forceTvClass == null){
					publish("error://ForceTVClass=null");
					return ;
				}
				// The downloaded class is initialised through a one-argument initForceClient
				// taking a Context, unlike the bundled no-argument call.
				forceTvClass.getDeclaredMethod("initForceClient", Context.class).invoke(null, Utility.getContext());
				forceTvInited = true;
			} catch (Throwable e) {
				e.printStackTrace();
				// Every init or load exception reports this same error string.
				publish("error://NoSuchMethodException");
				return ;
			}
		}
				
		String server = ParserUtil.extractRegexGroup(p2pUrl, "p2p://(.*?)/");
		String id = ParserUtil.extractRegexGroup(p2pUrl.replace("p2p://", ""), "/(.*?).ts");
		String mac = null;
		try {
			mac = Utility.getLocalMacAddress();
		} catch (Throwable e) {
			
		}
		if(TextUtils.isEmpty(mac))
			mac = "00:00:00:00:00:00";
		else
			mac = mac.substring(0, 2) + ":" + mac.substring(2,4) + ":" + mac.substring(4,6) + ":" + mac.substring(6,8) + ":" + mac.substring(8,10) + ":" + mac.substring(10,12);
		
		String urlclear = "http://127.0.0.1:%d/cmd.xml?cmd=switch_chan&id=&server=&link=&userid=$mac=%s$playkey=";
		// First command carries empty id and server and is sent before the real switch; the "$"
		// characters are literal parts of the query.
		urlclear = String.format(urlclear, 9906,mac);
		HttpHelper.fetchPage(urlclear);
		
		String urlplay = "http://127.0.0.1:%d/cmd.xml?cmd=switch_chan&id=%s&server=%s&link=&userid=$mac=%s$playkey=";
		urlplay = String.format(urlplay, 9906, id, server, mac);
		HttpHelper.fetchPage(urlplay);
		
		String local_url = "http://127.0.0.1:%d/%s.ts";
		local_url = String.format(local_url, 9906,id);
		HttpHelper.fetchPage(local_url);
		
		// Takes effect only if this thread is still the current worker.
		publish(local_url);
	}
}
