/*
 * Fetches the list of parse sources for one episode, hands those sources to the parser plugin, and
 * reports each step to a callback. startUrlParserManager builds the source-info URL on a
 * background thread and requests it with this object as the AsyncRequest. WebDataApi then calls
 * back either RequestComplete, which fills parserItems and announces them, or RequestError.
 * parserUrlItems then dispatches either every source at once or one source at a time. The plugin
 * reports back through parseSuccess2 and parseFailed, which record a true or false entry per
 * source in sourceResults; once that map has as many entries as parserItems, urlParserComplete
 * fires. destoryUrlParserManager nulls the callback and state, and the other methods check for
 * those nulls before acting.
 */
package com.jalronor.android.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.belnovio.android.model.LockHashMap;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.IParserContext;
import com.belnovio.android.plugin.IPluginLoger;
import com.belnovio.android.plugin.IVideoParserCallback;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.VideoParserPluginManager;
import com.belnovio.android.player.CpuInfo;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.StatReporter;
import com.jalronor.android.WebDataApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WebVideoUrlParserManager implements AsyncRequest, IVideoParserCallback {

	/**
	 * Sources to parse, in the order single-source mode tries them; filled by RequestComplete or
	 * setParserItems.
	 */
	private ArrayList<IParseSource> parserItems;
	private WebVideoUrlParserManagerCallback callback;
	private IUrlParserManagerSource playSource;
	/**
	 * Outcome per source, true on success and false on failure. It is keyed by source, so a
	 * repeated result overwrites the entry instead of growing the map, and its size is compared
	 * with parserItems to decide completion.
	 */
	private LockHashMap<IParseSource, Boolean> sourceResults;
	/**
	 * Stays -1 until single-source parsing starts; from then on it is the index in parserItems of
	 * the source being tried.
	 */
	private int currentParserIndex = -1;
	/**
	 * Read from config in both constructors; it only changes how getIParseResult picks a result
	 * when no exact resolution matches.
	 */
	private boolean needAutoSupplement = false;
	/**
	 * Merged last into the plugin's context map, so any key here overrides the built-in key of the
	 * same name.
	 */
	private Map<String, String> extraInfo;
	
	public void setExtraInfo(Map<String, String> extraInfo){
		this.extraInfo = extraInfo;
	}
	
	/**
	 * The map is replaced before validation, so mismatched arrays, such as two keys and three
	 * values, leave an empty map rather than the previous one.
	 */
	public void setExtraInfo(String[] keys, String[] values){
		extraInfo = new HashMap<String, String>();
		if(null == keys || null == values || keys.length != values.length)
			return;
		for(int i = 0; i < keys.length; i++){
			extraInfo.put(keys[i], values[i]);
		}
	}

	/**
	 * With this constructor, setManagerCallback must be called before startUrlParserManager, which
	 * otherwise returns without doing anything.
	 */
	public WebVideoUrlParserManager(IUrlParserManagerSource playSource) {
		this.playSource = playSource;
		sourceResults = new LockHashMap<IParseSource, Boolean>();
		needAutoSupplement = AppSettings.getConfigBoolean("config_parser_needautosupplement", false);
	}

	public void setManagerCallback(WebVideoUrlParserManagerCallback callback) {
		this.callback = callback;
	}

	public WebVideoUrlParserManager(WebVideoUrlParserManagerCallback callback,
			IUrlParserManagerSource playSource) {
		this.callback = callback;
		this.playSource = playSource;
		sourceResults = new LockHashMap<IParseSource, Boolean>();
		needAutoSupplement = AppSettings.getConfigBoolean("config_parser_needautosupplement", false);
	}

	/**
	 * For a full run the order is urlParserRequestComplete, then urlParserSuccess or
	 * urlParserFailed for each source, then urlParserComplete.
	 */
	public static interface WebVideoUrlParserManagerCallback {
		public void urlParserRequestComplete(
				ArrayList<UrlParserItem> urlParserItems,
				ArrayList<WebVideoSource> sourceItems);

		public void urlParserComplete(IUrlParserManagerSource playSource);

		public boolean needParserAll();

		public void urlParserSuccess(
				IUrlParserManagerSource playSource,
				IParseSource parserSource,
				List<IParseResult> parserResult);

		public void urlParserFailed(IUrlParserManagerSource playSource, IParseSource parserSource);

	}
	
	public static interface IUrlParserManagerSource {
		public int getWebVideoId();
		public int getCollectionId();
		public int getEpisodeId();
		public int getEpisode();
		public String getVideoTitle();
		public String getSessionId();
	}

	/**
	 * If playSource or callback is null, it returns with no callback at all. When the URL is
	 * empty, the failure trio runs on the background thread. Otherwise the response arrives in
	 * RequestComplete or RequestError, and exceptions on this thread are dropped.
	 */
	public void startUrlParserManager() {
		if (playSource == null || callback == null)
			return;

		Utility.runInBackgroundOnNewCachedThreadPool(new Runnable(){
			@Override
			public void run() {
				try{
					String urlTemplate = null;
					if(playSource != null)
						urlTemplate = AppSettings.buildSourceInfoUrl(playSource.getWebVideoId(),
							playSource.getCollectionId(), playSource.getEpisodeId(),
							playSource.getEpisode());
					if(Utility.stringIsEmpty(urlTemplate) && callback != null){
						callback.urlParserRequestComplete(null, null);
						callback.urlParserFailed(playSource, null);
						callback.urlParserComplete(playSource);
						return;
					}
					// The URL doubles as the request key, which RequestError casts back to a
					// String to report the failure and drop its cache entry.
					WebDataApi.requestStringCache(urlTemplate, WebVideoUrlParserManager.this, urlTemplate, true);
				}catch(Exception e){
				}
			}
		});
	}

	/**
	 * Pending plugin callbacks that arrive after this find callback or playSource null and do
	 * nothing.
	 */
	public void destoryUrlParserManager() {
		callback = null;
		playSource = null;
		if (parserItems != null) {
			parserItems.clear();
			parserItems = null;
		}
		if (sourceResults != null) {
			sourceResults.clear();
			sourceResults = null;
		}
	}

	/**
	 * Content that is not a String yields a null JSON string and ends in RequestError with code 0.
	 */
	public void RequestComplete(Object key, Object content) {
		String jsonString = null;
		if(null != content && content instanceof String){
			jsonString = (String)content;
		}
		JSONObject json = JsonUtil.getJsonObject(jsonString);
		// The parsed JSON is passed through the data plugin before the items are
		// read from it.
		json = DataPluginHelper.handleJSONObjectData(DataPluginHelper.TYPE_DATAHANDLER_FILTER_DATA_SOURCEINFO, json, key);
		ArrayList<UrlParserItem> urlParserUrls = UrlParserItem
				.parserUrlParser(json);
		if (urlParserUrls != null && urlParserUrls.size() > 0) {
			parserItems = new ArrayList<IParseSource>(urlParserUrls);
			// ad_bottom is copied only from the first item, and only when the play source is a
			// WebVideoPlayItem.
			if(urlParserUrls.size() > 0 && !Utility.stringIsEmpty(urlParserUrls.get(0).ad_bottom) && null != this.playSource && this.playSource instanceof WebVideoPlayItem){
				((WebVideoPlayItem)(this.playSource)).ad_bottom = urlParserUrls.get(0).ad_bottom;
			}
			if (callback != null)
				callback.urlParserRequestComplete(urlParserUrls,
						UrlParserItem.getallWebVideoSourceItems(urlParserUrls));
		} else {
			parserItems = null;
			// Code 0 tells RequestError that the data was empty or unusable rather than a network
			// failure.
			RequestError(key, 0, jsonString);
		}
	}
	
	/**
	 * Lets a caller skip the network step. It does not reset currentParserIndex or sourceResults.
	 */
	public void setParserItems(ArrayList<IParseSource> items){
		this.parserItems = items;
	}
	
	private boolean isParserItemsEmpty(){
		return parserItems == null || parserItems.size() == 0;
	}

	/**
	 * Run this after parserItems is set. With no items, it reports failure and completion at once
	 * on the caller's thread; otherwise dispatching happens on a daemon thread.
	 */
	public void parserUrlItems() {
		if (callback == null )
			return;
		if(playSource != null){
			StatReporter.onSessionEvent(playSource.getSessionId(), SessionEvent.BeginParse, SessionEventType.Play_Switch_Parse, playSource != null && playSource instanceof PlayItem ? (PlayItem)playSource:null, null);
		}
		if(isParserItemsEmpty()){
			if (callback != null) {
				callback.urlParserFailed(playSource, null);
				callback.urlParserComplete(playSource);
			}
			return;
		}
		Thread thread = new Thread(){
			public void run(){
				try{
					if (callback == null)
						return;
					// In parse-all mode every source is started back to back and results come back
					// asynchronously. Otherwise only the first source starts, and parseFailed
					// moves on to the next.
					if (callback != null && callback.needParserAll() && !isParserItemsEmpty()) {
						for (IParseSource item : parserItems) {
							// A null callback part way through means the manager was destroyed, so
							// dispatching stops.
							if (callback != null) {
								if (item != null)
									parserSwitchSource(item, true);
							} else
								return;
						}
					} else {
						if (!isParserItemsEmpty()) {
							currentParserIndex = 0;
							parserSwitchSource(parserItems.get(currentParserIndex), true);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public void parserSwitchSource(IParseSource item,
			boolean needMarkParsering) {
		if (item == null)
			return;
		// Marks every WebVideoSource of a UrlParserItem as UrlParsing before the async parse
		// starts. Other source types are not marked.
		if (callback != null && needMarkParsering && item instanceof UrlParserItem) {
			UrlParserItem sourceItem = (UrlParserItem) item;
			ArrayList<WebVideoSource> items = sourceItem.getWebVideoSourceItems();
			if (items != null && items.size() > 0) {
				for (WebVideoSource webVideoSource : items) {
					if (webVideoSource != null)
						webVideoSource.setParserStatus(WebVideoSource.WebVideoSourceStatus.UrlParsing);
				}
			}
		}
		try {
			// Passing this registers the manager as the plugin's IVideoParserCallback, so outcomes
			// land in parseSuccess2 or parseFailed.
			PluginFactory.single().getParserPlugin().asyncParse2(item, this, new IParserContext() {
						@Override
						public Map<String, Object> getExtraInfo() {
							Map<String, Object> extra = new HashMap<String, Object>();
							try {
								if (playSource != null) {
									extra.put("vid", playSource.getWebVideoId());
									extra.put("cid", playSource.getCollectionId());
									extra.put("epid", playSource.getEpisodeId());
									extra.put("session", playSource.getSessionId());
								}
							} catch (Exception e) {
							}
							try {
								extra.put("sourcecount", parserItems == null ? 0 : parserItems.size());
								extra.put("logdomain", AppSettings.getLogDomain()); 
								extra.put("version", Utility.getMoliVersionName());
								extra.put("uuid", AppSettings.getMyUUID());
								extra.put("os", android.os.Build.VERSION.RELEASE);
								extra.put("device", "android");
								extra.put("deviceid", AppSettings.getDeviceID());
								extra.put("userid", AppSettings.getUserID());
								extra.put("app", AppSettings.getAppArg());
								extra.put("region", AppSettings.getIpInfoEncoded());
								extra.put("model", android.os.Build.MODEL);
								extra.put("buildboard", android.os.Build.BOARD);
								extra.put("buildbrand", android.os.Build.BRAND);
								extra.put("buildcpuabi", android.os.Build.CPU_ABI);
								extra.put("builddevice", android.os.Build.DEVICE);
								extra.put("builddisplay", android.os.Build.DISPLAY);
								// FINGERPRINT is read separately so that a platform without the
								// field only loses this key.
								try{
									extra.put("buildfingerprint", android.os.Build.FINGERPRINT);
								}catch(NoSuchFieldError e){
								}
								extra.put("buildhost", android.os.Build.HOST);
								extra.put("buildid", android.os.Build.ID);
								extra.put("buildmanufacturer", android.os.Build.MANUFACTURER);
								extra.put("buildproduct", android.os.Build.PRODUCT);
								extra.put("buildtags", android.os.Build.TAGS);
								extra.put("buildtype", android.os.Build.TYPE);
								extra.put("builduser", android.os.Build.USER);
								CpuInfo cpuInfo = new CpuInfo();
								extra.put("cpuprocessor", cpuInfo.getProcessor());
								extra.put("cpufeature", cpuInfo.getFeatures());
								if(null != extraInfo)
									extra.putAll(extraInfo);
							} catch (Exception e) {
							}
							return extra;
						}

						@Override
						public ClassLoader getClassLoader() {
							return WebVideoUrlParserManager.class.getClassLoader();
						}

						@Override
						public Context getContext() {
							return Utility.getContext();
						}

						@Override
						public IPluginLoger getLoger() {
							// The returned logger discards every JSON entry it gets.
							return new IPluginLoger(null) {
								@Override
								public void log(JSONObject json) {
								}
							};
						}

						@Override
						public boolean isServerMod() {
							return false;
						}

						@Override
						public boolean enableUrlTest() {
							return true;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The key must be a String because of the casts. For code 0, the message is trimmed and
	 * defaults to "empty string"; for example " {} " trims to "{}", which is taken as an empty
	 * server answer. That case deletes the episode's play history and notifies observers. Any
	 * other code is treated as a network failure, and the message travels in an encoded M-Error
	 * header.
	 */
	public void RequestError(Object key, int errorCode, String errorMessage) {
		StatReporter.reportRequestError((String)key, errorCode, errorMessage);
		// Dropping the cached response keeps a later request from reusing the same failing data.
		CacheManager.deleteCacheForUrl((String)key, CacheManager.CacheDataType.WebVideoData);
		if(null != this.playSource){
			if(0 == errorCode){
				String errorMsg = "empty string";
				if(!Utility.stringIsEmpty(errorMessage))
					errorMsg = errorMessage.trim();
				if("{}".equals(errorMsg)){
					StatReporter.onSessionEvent(playSource.getSessionId(), SessionEvent.Quit_WillPlay_WebVideo_Server, SessionEventType.Play_Switch_Parse, playSource != null && playSource instanceof PlayItem ? (PlayItem)playSource:null, null);
					WebPlayHistory.deletePlayHistoryByEid(playSource.getEpisodeId());
					ObserverManager.getInstance().notify(
							"notify_webvideoplayposition_changed", null, null);
				}else{
					StatReporter.onSessionEvent(playSource.getSessionId(), SessionEvent.Quit_WillPlay_WebVideo_UNKNOWN, SessionEventType.Play_Switch_Parse, playSource != null && playSource instanceof PlayItem ? (PlayItem)playSource:null, null);
					AnalyticsHelper.reportError(Utility.getContext(), errorMsg);
				}
			}else{
				HashMap<String, String> customHeaders = new HashMap<String, String>();
				customHeaders.put("M-Error", Utility.encode(errorMessage));
				StatReporter.onSessionEventWithParams(playSource.getSessionId(), SessionEvent.Quit_WillPlay_WebVideo_Network, SessionEventType.Play_Switch_Parse, playSource != null && playSource instanceof PlayItem ? (PlayItem)playSource:null, null, customHeaders);
			}
		}
		// This event is sent even when playSource is already null, before the failure trio goes to
		// the callback.
		AnalyticsHelper.onEvent(Utility.getContext(), "VideoNoSource", String.valueOf(errorCode));
		if (callback != null) {
			callback.urlParserRequestComplete(null, null);
			callback.urlParserFailed(playSource, null);
			callback.urlParserComplete(playSource);
		}
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void parseSuccess(IParseSource parserSource, IParseResult result, boolean isCache) {
		
	}

	@Override
	public void parseFailed(IParseSource parserSource, ParserException exception) {
		// A null source is ignored entirely, so no callback fires for it.
		if (parserSource != null) {
			try {
				if(exception != null)
					exception.printStackTrace();
				if (callback != null) {
					if (callback.needParserAll()) {// 尝试多个源
						handleParseFailure(parserSource, exception);
					} else {// 尝试单个源
						if (parserItems != null && parserItems.size() > 0) {
							// In single-source mode, with three items, a failure at index 0
							// records false and starts index 1. A failure at index 2 goes to
							// handleParseFailure, which records the third false and, with three
							// entries, completes.
							if (parserItems.size() == 1 || currentParserIndex == parserItems.size() -1) {
								handleParseFailure(parserSource, exception);
							} else {
								if (null != sourceResults)
									sourceResults.put(parserSource, false);
								currentParserIndex++;
								parserSwitchSource(parserItems.get(currentParserIndex), true);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Reports this source as failed and records false. Once every source has an entry, it looks
	 * for any success; if there is none, it sends a session event and a GET failure report.
	 * urlParserComplete fires once all entries exist, whether or not the report was sent.
	 */
	private void handleParseFailure(IParseSource source, ParserException exception){
		if (callback != null)
			callback.urlParserFailed(playSource, source);
		if(null != sourceResults)
			sourceResults.put(source, false);
		if (callback != null && sourceResults != null && parserItems != null && parserItems.size() <= sourceResults.size()) {
			try{
				boolean reportError = true;
				Iterator<Boolean> itr = sourceResults.values().iterator();
				while (itr.hasNext()) {
				  boolean value = itr.next();
				  if (value == true) {
					  reportError = false;
					  break;
				  }
				}
				if(reportError){
					VideoParserPluginManager parserPlugin = PluginFactory.single().getParserPlugin();
					String url = null;
					if(null != source && source instanceof UrlParserItem)
						url = ((UrlParserItem)source).getSiteUrl();
					
					int webVideoId = 0, collectionId = 0, episodeId = 0;
					String sessionId = null;
					if(null != playSource){
						 webVideoId = playSource.getWebVideoId();
						 collectionId = playSource.getCollectionId();
						 episodeId = playSource.getEpisodeId();
						 sessionId = playSource.getSessionId();
						 StatReporter.onSessionEvent(sessionId, SessionEvent.Quit_Parse_Failed, SessionEventType.Play_Switch_Parse, playSource != null && playSource instanceof PlayItem ? (PlayItem)playSource:null, null);
					}
	    	   			// res is 0 when there is no exception, and pver is 0 when no plugin is
	    	   			// loaded; the missing ids stay 0.
	    	   			String surl = String.format("%s?res=%d&site=%s&pver=%d&vid=%d&cid=%d&epid=%d&region=%s&%s", AppSettings.getParseFailedReportUrl(), (exception == null ? 0:exception.getErrorCode()), Utility.encode(url), (parserPlugin == null ? 0:parserPlugin.getCurrentVersion()), webVideoId, collectionId, episodeId, AppSettings.getIpInfoEncoded(),AppSettings.getArgumentsWithoutRegion());
		    	   			HashMap<String, String> customHeaders = new HashMap<String, String>();
		    	   			// source is non-null here because parseFailed only passes non-null
		    	   			// sources.
		    	   			customHeaders.put("M-Page-Url", Utility.checkNullString(source.getParseSource()));
		    	   			if(null != exception && !Utility.stringIsEmpty(exception.getMessage())){
		    	   				int len = exception.getMessage().length();
		    	   				len = Math.min(len, 30);
		    	   				customHeaders.put("M-Error", Utility.encode(exception.getMessage().substring(0, len)));// 只保留错误信息的前30个字符
		    	   			}
		    	   			customHeaders.put("M-Session-Id", Utility.checkNullString(sessionId));
		    	   			HttpRequest.asyncGetWithHeader(surl, customHeaders);	               	   				
	    	   		}
			}catch(Throwable th){
				AnalyticsHelper.reportError(Utility.getContext(), th);
			}
			callback.urlParserComplete(playSource);
		}
	}
	
    public void cancelParsing(){
    	VideoParserPluginManager parserPlugin = PluginFactory.single().getParserPlugin();
    	parserPlugin.cancelAll();
    }
    
	@Override
	public void parseSuccess2(IParseSource parserSource, List<IParseResult> results, boolean isCache) {
		try{
			if(null == playSource)
				return;
			if(null != results)
				results = new ArrayList<IParseResult>(results);
			if (callback != null && parserSource != null && results != null && results.size() > 0) {
				// The last result in the list is the one whose parse duration is read.
				IParseResult result = results.get(results.size() - 1);
				callback.urlParserSuccess(playSource, parserSource, results);
				if(result != null){
					result.getParseDuration();
				}
				if (sourceResults != null) {
					sourceResults.put(parserSource, true);
				}
				// In parse-all mode with two sources, the first success gives one entry and the
				// second gives two, which matches the two items and fires urlParserComplete.
				if (sourceResults != null && parserItems != null && parserItems.size() <= sourceResults.size())
					callback.urlParserComplete(playSource);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//获取相应分辨率的url,如果可以自动补充则，获取最优的url
	public IParseResult getIParseResult(List<IParseResult> list, WebVideoSource source){
        // First it looks for an exact match on the parse resolution. With auto-supplement it then
        // tries getResolution(true), then getResolution(false), then falls back to the last list
        // entry. Without auto-supplement a miss returns null.
        if(source == null || list == null || list.size() == 0)
        	return null;
        IParseResult result = getIParseResult(list, source.getParseResolution());
        if (needAutoSupplement) {// 可用自动补充
            if (result == null)
                result = getIParseResult(list, source.getResolution(true));
            if (result == null)
                result = getIParseResult(list, source.getResolution(false));
            if(result == null)
                result = list.get(list.size() - 1);
        }
        return result;
	}
	
	/**
	 * Returns the first non-null entry whose definition equals define, skipping null entries.
	 * VideoDefinition_None always yields null.
	 */
	public IParseResult getIParseResult(List<IParseResult> list, VideoDefinition define) {
		if(list == null || list.size() == 0 || define == VideoDefinition.VideoDefinition_None)
			return null;
		IParseResult result = null;
		for(IParseResult iresult : list){
			if(iresult == null)
				continue;
			if(iresult.getDefine() == define){
				result = iresult;
				break;
			}
		}
		return result;
	}
}
