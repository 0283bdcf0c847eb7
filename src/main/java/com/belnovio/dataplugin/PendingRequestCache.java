/*
 * Stores GET requests as small JSON files with a url and an optional header object, one per file
 * named by a millisecond timestamp, and replays them later with sendPing. flushCacheDir walks the
 * directory, deleting each file that was sent or cannot be parsed, and stops at the first send
 * that fails so the remaining files wait for the next flush. The flushing flag and the lock keep
 * flushes from overlapping. A call made while a flush runs returns at once, and callers that both
 * pass the unlocked check run one after the other.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.AppType;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PendingRequestCache {
	private static String cachedValue = null;
	private static boolean enabled = false;
	private static Object lock = new Object();
	private static boolean flushing = false;
	
	private static String getStringField(JSONObject jsonObject, String key){
		String value = null;
		if(jsonObject != null && jsonObject.has(key)){
			try{
				value = jsonObject.getString(key);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return value;
	}
	private static JSONObject getObjectField(JSONObject jsonObject, String key){
		JSONObject value = null;
		if(jsonObject != null && jsonObject.has(key)){
			try{
				value = jsonObject.getJSONObject(key);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return value;
	}

	
	/**
	 * Returns -1 when the file was empty or malformed and has been deleted, 1 when it was sent and
	 * deleted, and 0 when the send failed and the file is kept.
	 */
	private static int processCacheFile(File cacheFile){
		int ret = -1;
		String content = Utility.readFile(cacheFile.getAbsolutePath());
		if(Utility.stringIsEmpty(content)){
			Utility.deleteFile(cacheFile);
			ret = -1;
			return ret;
		}
		Object value = Utility.parseJSONObject(content);
		JSONObject json = null;
		if(value != null && value instanceof JSONObject) json = (JSONObject)value;
		String url = getStringField(json, "url");
		if(Utility.stringIsEmpty(url)){
			Utility.deleteFile(cacheFile);
			ret = -1;
			return ret;
		}
		JSONObject headerJson = getObjectField(json, "header");
		Map<String, String> header = null;
		if(headerJson != null){
			try{
				header = new HashMap<String, String>();
				Iterator<?> iterator = headerJson.keys();
				while(iterator.hasNext()){
					String key = (String)iterator.next();
					String headerValue = getStringField(headerJson, key);
					header.put(key, headerValue);
				}
			}catch(Exception e){
				Utility.deleteFile(cacheFile);
				return -1;
			}
		}
		if(sendPing(url, header)){
			Utility.deleteFile(cacheFile);
			ret = 1;
		}else{
			ret = 0;
		}
		return ret;
	}
	
	public static void flushCacheDir(String cacheDir){
		// Checked before locking so a concurrent call skips the work instead of waiting.
		if(flushing) return;
		synchronized(lock){
			flushing = true;
			try{
				File dir = new File(cacheDir);
				if(dir.exists()){
					// listFiles gives no guaranteed order, so files are not necessarily replayed
					// oldest first.
					File[] files = dir.listFiles();
					if(files != null && files.length > 0){
						// stop at the first request that could not be sent
						for(File file : files){
							if(processCacheFile(file) == 0)break;
						}
					}
				}
			}catch(Throwable e){
			}
			flushing = false;
		}
		return;
	}
	public static void saveRequest(String url, Map<String, String> header, String cacheDir){
		String s = null;
		try{
			JSONObject obj = new JSONObject();
			obj.put("url", url);
			if(header != null && !header.isEmpty()){
				JSONObject headerJson = new JSONObject();
				for(String key : header.keySet()){
					headerJson.put(key, header.get(key));
				}
				obj.put("header", headerJson);
			}
			s = obj.toString();
		}catch(Throwable e){

		}
		if(!Utility.stringIsEmpty(s)){
			long ts = System.currentTimeMillis();
			File f = new File(cacheDir);
			if(!f.exists()) f.mkdirs();
			// A taken name is bumped by one millisecond until a free one is found, e.g. if 1000
			// exists the request is saved as 1001.
			File f1 = new File(Utility.combinePath(cacheDir, String.valueOf(ts)));
			while(f1.exists()){
				ts ++ ;
				f1 = new File(Utility.combinePath(cacheDir, String.valueOf(ts)));
			}
			Utility.saveFile(f1.getAbsolutePath(), s);
			Utility.LogD("session", "saveString=" + s);
		}
	}

	public static boolean isPartnerAppType(){
		boolean ret = false;
		try{
			// Any error while reading the app type counts as not partner.
			if(Utility.getAppType() == AppType.MoliTVCIBN) ret = true;
		}catch(Throwable e){

		}
		return ret;
	}
	
	/**
	 * Returns true once any status code is read, including error codes; only an exception, such as
	 * a malformed URL or the 5-second connect timeout, gives false.
	 */
	public static boolean sendPing(String url, Map<String, String> header){
		Utility.LogD("SendRequest", url);
		boolean ret = false;
		HttpURLConnection connection = null;
		try{
			URL host = new URL(url);
			connection = (HttpURLConnection)host.openConnection();
			connection.setRequestProperty("Version", "HTTP/1.1");
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Accept-Encoding", "deflate");
			connection.setRequestProperty("Connection", "close");
			connection.setConnectTimeout(5000);
			if(header != null && header.size() > 0){
				Iterator<?> iterator = header.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry)iterator.next();
					String key = entry.getKey();
					String value = entry.getValue();
					connection.setRequestProperty(key, value);
				}
			}
			connection.setRequestMethod("GET");
			int responseCode = connection.getResponseCode();
			Utility.LogD("SendRequest", "ResponseCode="+responseCode);
			ret = true;
		}catch(Throwable e){
			e.printStackTrace();
			ret = false;
		}finally{
			// Guarded because connection is still null when the URL fails to parse.
			try{
				connection.disconnect();
			}catch(Throwable e){

			}
		}
		return ret;
	}
}
