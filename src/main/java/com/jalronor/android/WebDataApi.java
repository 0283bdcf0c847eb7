/*
 * Fetches JSON, settings and files from the network for video lists, topics, star data and
 * playback sources, and serves cached copies of the same responses when there is no network or a
 * cached copy exists. Each public static request method first checks the network and the url-keyed
 * cache in CacheManager. If it has to go to the network, it registers a request context through
 * makeRequest in the inherited _contextMap, then hands the id to queueRequest, which queues a
 * WebRequest that calls back into the shared instance. RequestComplete picks a branch by the
 * context's WebDataType, stores the raw JSON under the caller's url, turns it into model objects
 * through parseResponse and forwards the result to the caller's AsyncRequest. RequestError first
 * retries the request on the next domain of the domain list and reports the failure only when no
 * domain is left; each path removes the context once it has delivered a result or a final error.
 */
package com.jalronor.android;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.BaseWebApi;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.net.util.WebDataType;
import com.belnovio.android.net.util.WebRequest;
import com.belnovio.android.net.util.WebResponseData;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.CacheManager.CacheDataType;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.TestServerInterfaceActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.DomainManager;
import com.jalronor.android.model.FilterCondition;
import com.jalronor.android.model.NavCondition;
import com.jalronor.android.model.ScrollSubtitleData;
import com.jalronor.android.model.StarInfo;
import com.jalronor.android.model.StarList;
import com.jalronor.android.model.Topic;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.model.TopicItem.TopicItemType;
import com.jalronor.android.model.TopicList;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.model.WebVideoList;
import com.jalronor.android.model.WebVideoPlayList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Final class with a private constructor: every queued request names the one instance as its
 * callback, and the static request methods share the _contextMap they inherit from BaseWebApi with
 * those callbacks.
 */
public final class WebDataApi extends BaseWebApi {

	/**
	 * Created lazily by getInstance; it is the AsyncRequest that WebRequest calls back into for
	 * every request queued here.
	 */
	private static WebDataApi instance;
	
	private WebDataApi() {
		
	}
	
	/**
	 * Synchronized so that two threads making the first request at the same time still end up with
	 * a single instance.
	 */
	private static synchronized WebDataApi getInstance() {
		if(instance == null) {
			instance = new WebDataApi();
		}
		return instance;
	}
	
	@Override
	public final void RequestComplete(Object requestId, Object obj) {
		if(_contextMap.containsKey(requestId)) {
			RequestContext context = _contextMap.get(requestId);
			if(context != null) {
				// A response arrived, so the url that served it is reported to DomainManager as
				// working.
				DomainManager.getInstance().onUrlSuccess(context.getUrl());
				// domainIndex is only stored for urls on the server domain, and it is above zero
				// only after RequestError has moved on to a fallback; with a list of three domains
				// where the first failed and the second answered, index 1 is tracked with true.
				int domainIndex = Utility.parseInt(context.getValue("domainIndex"), 0);
				if (domainIndex > 0) {
					try {
						// Any Throwable from the statistics call is swallowed so that tracking can
						// never stop the result from reaching the caller.
						StatHelper.trackSourceRange(context.getUrl(), (ArrayList<String>)context.getValue("domainList"), domainIndex, 
								true);
					} catch(Throwable t) {}
				}
				AsyncRequest source = context.getSource();
				WebDataType event = context.getType();
				Object result = null;
				// The end time is taken before any parsing, so costtime covers only the network
				// round trip; it is used for the test screen below.
				long endtime = System.currentTimeMillis();
				long starttime = context.getRequestTime();
				try {
					long costtime = endtime - starttime;
					Object fixedobj = obj;
					// For a download, the result is the saved file path, or null when no path was
					// given or the body is missing or empty, so a caller can tell from a null that
					// no file was written.
					if(event == WebDataType.DOWNLOAD) {
						String filePath = (String)context.getValue("filePath");
						if(Utility.stringIsEmpty(filePath) || fixedobj == null || ((byte[])fixedobj).length <= 0)
							filePath = null;
						else
							Utility.saveFile(filePath, (byte[])fixedobj);
						result = filePath;
					} else if(event == WebDataType.SETTING) {
						// The settings body goes straight into AppSettings; result stays null, and
						// since requestSetting registers this instance as source, nothing is
						// forwarded.
						String responseString = bytesToString((byte[])fixedobj);
						AppSettings.parseSettingsJson(responseString);
					} else if (event == WebDataType.MAC) {
						String json = bytesToString((byte[])fixedobj);
						result = parseResponse(json, event);
					} else if (event == WebDataType.SEARCHENGINEICON) {
						result = null;
					} else if(event == WebDataType.WEBVIDEO) {
						String json = null;
						boolean outofDate = false;
						String timeLabel = "";
						// With cache-aware fetching the body arrives wrapped in WebResponseData,
						// which carries the out-of-date flag and time label; otherwise obj is the
						// raw byte array.
						if(fixedobj != null && fixedobj instanceof WebResponseData) {
							WebResponseData webdata = (WebResponseData) fixedobj;
							json = bytesToString((byte[])webdata._data);
							outofDate = webdata._outofDate;
							timeLabel = webdata._timeLabel;
						} else {
							json = bytesToString((byte[])fixedobj);
						}
						if(!Utility.stringIsEmpty(json)) {
							// For example, a caller url of list?id=3&time-label=abc is cached
							// under list?id=3, the same key that requestWebVideoPage looks up, so
							// every time label shares one cache entry.
							String url = getOriginalUrl(context);
							// cache under the url without its time label
							if(!Utility.stringIsEmpty(url) && url.contains("&time-label="))
								url = url.substring(0, url.lastIndexOf("&time-label="));
							CacheManager.saveCacheDataForUrl(url, json, CacheDataType.WebVideoData);
							result = parseResponse(json, event);
							// The wrapper's flags are copied onto the parsed list so the receiver
							// knows whether the data it got is stale and which label it belongs
							// to.
							if(result != null && result instanceof WebVideoList) {
								WebVideoList wvl = (WebVideoList) result;
								wvl.outofDate = outofDate;
								wvl.timeLabel = timeLabel;
							}
						} else {
							result = null;
						}
					} else if(event == WebDataType.TVFILTER) {
						// The cached branches from here on follow one pattern: the raw JSON is
						// saved under getOriginalUrl, so a later lookup with the url the caller
						// passed finds it even if a fallback domain served it; an empty body saves
						// nothing and leaves result null.
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
							result = parseResponse(json, event);
						}
					} else if(event == WebDataType.TVNAVIGATION) {
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
							result = parseResponse(json, event);
						}
					} else if(event == WebDataType.SEARCH) {
						// Search results are parsed but never cached, and the request methods
						// shown here never look them up in the cache either.
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							result = parseResponse(json, event);
						}
					} else if(event == WebDataType.WEBVIDEOINTRO) {
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
							result = parseResponse(json, event);
						}
					} else if(event == WebDataType.WEBVIDEOITEMLIST) {
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
							result = parseResponse(json, event);
						}
					} else if(event == WebDataType.SOURCEINFO) {
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
							// Source info is handed back as the raw JSON string, matching
							// requestSourceInfo, which also returns cached data unparsed.
							result = json;
						}
					} else if(event == WebDataType.TOPICSLIST) {
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
							result = parseResponse(json, event);
						}
					} else if(event == WebDataType.TOPICSITEMLIST) {
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
							result = parseResponse(json, event);
						}
					} else if(event == WebDataType.TOPICNAV) {
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
							result = parseResponse(json, event);
						}
					} else if(event == WebDataType.WEBVIDEOPLAYLIST) {
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
							result = parseResponse(json, event);
						}
					} else if (event == WebDataType.STARLIST) {
						// Star lists are handled the same way as web video lists: the time label
						// is stripped from the cache key, and the out-of-date flag and label are
						// copied onto the parsed StarList.
						String json = null;
						boolean outofDate = false;
						String timeLabel = "";
						if (fixedobj != null && fixedobj instanceof WebResponseData) {
							WebResponseData webdata = (WebResponseData) fixedobj;
							json = bytesToString((byte[])webdata._data);
							outofDate = webdata._outofDate;
							timeLabel = webdata._timeLabel;
						} else {
							json = bytesToString((byte[])fixedobj);
						}
						if(!Utility.stringIsEmpty(json)) {
							String url = getOriginalUrl(context);
							if(!Utility.stringIsEmpty(url) && url.contains("&time-label="))
								url = url.substring(0, url.lastIndexOf("&time-label="));
							CacheManager.saveCacheDataForUrl(url, json, CacheDataType.WebVideoData);
							result = parseResponse(json, event);
							if(result != null && result instanceof StarList) {
								StarList starList = (StarList) result;
								starList.outofDate = outofDate;
								starList.timeLabel = timeLabel;
							}
						} else {
							result = null;
						}
					} else if (event == WebDataType.STARINFO) {
						String json = bytesToString((byte[]) fixedobj);
						if (!Utility.stringIsEmpty(json)) {
							CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
							result = parseResponse(json, event);
						}
					} else if(event == WebDataType.UPDATEFAVORITES) {
						// The body of a favorites update is read but not used; the caller always
						// receives null.
						String json = bytesToString((byte[])fixedobj);
						Utility.stringIsEmpty(json);
						result = null;
					} else if(event == WebDataType.WEBVIDEOSYNC) {
						// The body of a sync call is likewise read and dropped, and the caller
						// receives null.
						String json = bytesToString((byte[])fixedobj);
						Utility.stringIsEmpty(json);
						result = null;
					} else if(event == WebDataType.EPG || event == WebDataType.LIVESOURCE || event == WebDataType.STRING) {
						// These types pass the body through as a string with no parsing and no
						// caching.
						String json = bytesToString((byte[])fixedobj);
						result = json;
					} else if(event == WebDataType.STRINGCACHE) {
						// The wrapper's flags are not used here; only the body is cached and
						// returned as a raw string.
						String json = null;
						if(fixedobj != null && fixedobj instanceof WebResponseData) {
							WebResponseData webdata = (WebResponseData) fixedobj;
							json = bytesToString((byte[])webdata._data);
						} else {
							json = bytesToString((byte[])fixedobj);
						}
						if(!Utility.stringIsEmpty(json)) {
							CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
						}
						result = json;
					} else if(event == WebDataType.TIMELABELDATA) {
						// The caller gets either a new WebResponseData whose _data is now the
						// decoded String rather than bytes, with the flag and label kept, or the
						// plain string when no wrapper came.
						Object rsobj = null;
						String json = null;
						boolean outofDate = false;
						if(fixedobj != null && fixedobj instanceof WebResponseData) {
							WebResponseData webdata = (WebResponseData) fixedobj;
							WebResponseData newwebdata = new WebResponseData();
							json = bytesToString((byte[])webdata._data);
							outofDate = webdata._outofDate;
							newwebdata._outofDate = outofDate;
							newwebdata._timeLabel = webdata._timeLabel;
							newwebdata._data = json;
							rsobj = newwebdata;
						} else {
							json = bytesToString((byte[])fixedobj);
							rsobj = json;
						}
						String url = getOriginalUrl(context);
						if(!Utility.stringIsEmpty(url) && url.contains("&time-label="))
							url = url.substring(0, url.lastIndexOf("&time-label="));
						// out-of-date data drops the cached copy instead of refreshing it
						if(outofDate) {
							CacheManager.deleteCacheForUrl(url, CacheDataType.WebVideoData);
						} else {
							if(!Utility.stringIsEmpty(json)) {
								CacheManager.saveCacheDataForUrl(url, json, CacheDataType.WebVideoData);
							}
						}
						result = rsobj;
					} else if(event == WebDataType.DANMAKU) {
						// Subtitle data, episodes and media urls are parsed but not saved to the
						// cache by this method.
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							result = parseResponse(json, event);
						}
					} else if(event == WebDataType.WEBVIDEOEPISODE) {
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							result = parseResponse(json, event);
						}
					} else if(event == WebDataType.MEDIAURL) {
						String json = bytesToString((byte[])fixedobj);
						if(!Utility.stringIsEmpty(json)) {
							result = parseResponse(json, event);
						}
					} else {
						// Any other type falls back to the raw body as a string.
						String json = bytesToString((byte[])fixedobj);
						result = json;
					}
					// When the caller context is a TestServerInterfaceActivity.RequestItem, it is
					// filled with the network time, the time spent in the branch above (parsing
					// and cache writes) and the raw response text, for display on that screen.
					Object ctx = context.getContext();
					if(ctx != null && ctx instanceof TestServerInterfaceActivity.RequestItem) {
						TestServerInterfaceActivity.RequestItem item = (TestServerInterfaceActivity.RequestItem) ctx;
						item.requestTime = "" + costtime;
						if(event != WebDataType.DOWNLOAD)
							item.parseTime = "" + (System.currentTimeMillis() - endtime);
						item.param = (obj != null && obj instanceof WebResponseData) ? 
								bytesToString((byte[])((WebResponseData)obj)._data) : 
									bytesToString((byte[])obj);
					}
					// Requests that registered this instance as their source (settings) are not
					// forwarded, so the singleton never calls itself.
					if(source != null && source != this)
						source.RequestComplete(ctx, result);
				} catch(Exception e) {
					// An exception from a cast, decode or parse step reaches the caller as an
					// error with errorid 0 and the message of the exception's cause, or an empty
					// string when it has none.
					if(source != null && source != this) {
						
						String message = e.getCause() != null ? e.getCause().getMessage() : "";
						source.RequestError(context.getContext(), 0, message);
					}
				}
				// The context is removed after success or failure alike, so a late second callback
				// for the same id finds nothing and does nothing.
				this._contextMap.remove(requestId);
			}
		}
	}
	
	/**
	 * Public so that the request methods can parse a cached string exactly as they would a fresh
	 * response. JsonParser yields a JSONObject, a JSONArray or null; a null parse gives null, and
	 * a type with no matching branch returns the input string unchanged, for example a valid JSON
	 * object requested as STRING.
	 */
	public static Object parseResponse(String json, WebDataType event) {
		Object result = json;
		Object data = JsonParser.parseJSONObject(json);
		if(data == null) {
			json = null;
			result = null;
		} else if(data instanceof JSONObject) {
			if(event == WebDataType.WEBVIDEO) {
				result = WebVideoList.parseJson((JSONObject)data);
			} else if(event == WebDataType.SEARCH) {
				result = WebVideoList.parseJson((JSONObject)data);
			} else if(event == WebDataType.WEBVIDEOINTRO) {
				result = WebVideoInfo.parseJson((JSONObject)data);
			} else if(event == WebDataType.UPDATEFAVORITES) {
				result = WebVideoList.parseJson((JSONObject)data);
			} else if(event == WebDataType.WEBVIDEOSYNC) {
				result = WebVideoList.parseJson((JSONObject)data);
			} else if(event == WebDataType.TVFILTER) {
				result = FilterCondition.parseJson((JSONObject)data);
			} else if(event == WebDataType.TVNAVIGATION) {
				result = NavCondition.parseJson((JSONObject)data);
			} else if(event == WebDataType.WEBVIDEOITEMLIST) {
				result = WebVideoItemCollection.parseJson((JSONObject)data);
			} else if(event == WebDataType.TOPICSLIST) {
				result = TopicList.parseJson((JSONObject)data);
			} else if(event == WebDataType.TOPICSITEMLIST) {
				// In object form, topic items sit in the object's list array.
				JSONArray parent = JsonUtil.getJsonArray((JSONObject)data, "list");
				result = TopicItem.parserTopicItems(parent);
			} else if(event == WebDataType.TOPICNAV) {
				result = Topic.parserTopicData((JSONObject)data);
			} else if(event == WebDataType.WEBVIDEOPLAYLIST) {
				result = WebVideoPlayList.parserWebVideoPlayList((JSONObject)data);
			} else if(event == WebDataType.SOURCEINFO) {
				result = UrlParserItem.parserUrlParser((JSONObject)data);
			} else if (event == WebDataType.STARLIST) {
				result = StarList.parseJson((JSONObject)data);
			} else if (event == WebDataType.STARINFO) {
				// Star info, subtitle data and episodes are built directly from the JSON object by
				// their constructors rather than by a static parse method.
				result = new StarInfo((JSONObject)data);
			} else if(event == WebDataType.DANMAKU) {
				result = new ScrollSubtitleData((JSONObject)data);
			} else if(event == WebDataType.WEBVIDEOEPISODE) {
				result = new WebVideoItem((JSONObject)data);
			} else if(event == WebDataType.MEDIAURL) {
				result = UrlParserItem.parserUrlParserItem((JSONObject)data);
			} 
		} else if(data instanceof JSONArray) {
			// Only web video lists and topic items accept a top-level array; for any other type an
			// array response comes back as the original string.
			if(event == WebDataType.WEBVIDEO) {
				result = WebVideo.parseArray((JSONArray)data, 0);
			} else if(event == WebDataType.TOPICSITEMLIST) {
				// A bare array of topic items is parsed with the TOPICWEBVIDEO ordinal as the item
				// type.
				result = TopicItem.parserTopicItems((JSONArray)data, TopicItemType.TOPICWEBVIDEO.ordinal());
			}
		}
		return result;
	}
	
	@Override
	public final void RequestError(Object requestId, int errorid, String message) {
		if(_contextMap.containsKey(requestId)) {
			RequestContext context = _contextMap.get(requestId);
			if(context != null) {
				String url = context.getUrl();
				ArrayList<String> list = null;
				DomainManager.getInstance().onUrlSuccess(url);
				// Every failure is sent to StatHelper before the retry decision, so each domain
				// that fails shows up on its own.
				StatHelper.requestError(url, errorid, message);
				// retry the request on the next domain of the list, if any is left
				if ((list = (ArrayList<String>)context.getValue("domainList")) != null) {
					// urlFormat and domainIndex were stored by makeRequest next to domainList, so
					// all three exist whenever domainList does.
					String urlformat = (String)context.getValue("urlFormat");
					// Example: with three domains, a failure at index 0 moves to index 1 and
					// retries there, while a failure at index 2 gives 3, which is not below the
					// list size, so the code falls through and reports the error.
					int domainIndex = ((Integer)context.getValue("domainIndex")).intValue() + 1;
					if (domainIndex < list.size())	{
						context.setValue("domainIndex", domainIndex);
						// The retry url is rebuilt from the {domain} template and stored in the
						// context, so the next success or failure is judged against the domain
						// actually used; the same requestId is queued again, which keeps the type,
						// source and stored values, and the method returns without telling the
						// caller.
						String fixedurl = urlformat.replace("{domain}", list.get(domainIndex));
						Utility.LogD("Debug", "retry:"+fixedurl);
						context.setUrl(fixedurl);
						queueRequest(fixedurl, requestId);
						return;
					}
				}
				if (list != null) {
					try {
						// Once all domains are used up, the range tried is tracked with false; a
						// Throwable from the statistics call is ignored.
						StatHelper.trackSourceRange(url, list, Utility.parseInt(context.getValue("domainIndex"), 0), false);
					} catch(Throwable t) {}
				}
				WebDataType event = context.getType();
				AsyncRequest source = context.getSource();
				// A failed settings fetch starts AppSettings' pending refresh instead of a parse.
				if (event == WebDataType.SETTING) {
					AppSettings.runPendingSettingsRefresh();
				}
				// The context is removed in both branches, so a failed request is never delivered
				// twice.
				if(source != null) {
					source.RequestError(context.getContext(), errorid, message);
					_contextMap.remove(requestId);
				} else {
					_contextMap.remove(requestId);
				}
			}
		}
	}
	
	/**
	 * Each call makes a new WebRequest tagged WEB whose callback is the singleton; requestId is
	 * the key under which RequestComplete and RequestError find the context.
	 */
	private static void queueRequest(String url, Object requestId) {
		WebDataApi api = WebDataApi.getInstance();
		WebRequest webRequest = new WebRequest("WEB");
		webRequest.queue(url, api, requestId);
	}
	
	/**
	 * Passes page -1 to requestWebVideoPage.
	 */
	public static void requestWebVideo(String url, AsyncRequest source, Object context, boolean cacheFirst) {
		requestWebVideoPage(url, -1, source, context, cacheFirst);
	}

	/**
	 * Strips the time label to form the cache key. Cache hits call source synchronously, before
	 * this method returns, whereas network results arrive later through RequestComplete; offline
	 * with no cached copy, the caller gets error 2.
	 */
	public static void requestWebVideoPage(String url, int page, AsyncRequest source, Object context, boolean cacheFirst) {
		String originalUrl = url;
		if(!Utility.stringIsEmpty(url) && url.contains("&time-label="))
			originalUrl = url.substring(0, url.lastIndexOf("&time-label="));
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(originalUrl, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.WEBVIDEO));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			// Only when cacheFirst is set does a usable cached copy stop the request; otherwise
			// the network is always asked.
			if(cacheFirst) {
				String data = CacheManager.getCacheDataForUrl(originalUrl, CacheDataType.WebVideoData, true);
				if(!Utility.checkWebCacheStringIsEmpty(data)) {
					source.RequestComplete(context, parseResponse(data, WebDataType.WEBVIDEO));
					return;
				}
			}
			// makeRequest may rewrite the url onto the first domain of the list and record the
			// fallback data used by RequestError.
			int id = makeRequest(url, WebDataType.WEBVIDEO, source, context);
			RequestContext ctx = _contextMap.get(id);
			if(ctx != null) {
				// The page number is stored with the context only when it was registered; no
				// request is queued when no context exists for the id.
				ctx.setValue("page", page);
				queueRequest(url, id);
			}
		}
	}
	
	/**
	 * Time-label data is always looked up in the cache first when online, and a hit is handed over
	 * as the raw cached string, unparsed.
	 */
	public static void requestTimeLabelData(String url, AsyncRequest source, Object context) {
		String originalUrl = url;
		if(!Utility.stringIsEmpty(url) && url.contains("&time-label="))
			originalUrl = url.substring(0, url.lastIndexOf("&time-label="));
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(originalUrl, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, data);
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			String data = CacheManager.getCacheDataForUrl(originalUrl, CacheDataType.WebVideoData, true);
			if(!Utility.checkWebCacheStringIsEmpty(data)) {
				source.RequestComplete(context, data);
			} else {
				int id = makeRequest(url, WebDataType.TIMELABELDATA, source, context);
				RequestContext ctx = _contextMap.get(id);
				if(ctx != null) {
					queueRequest(url, id);
				}
			}
		}
	}
	
	/**
	 * Like requestWebVideoPage for star lists, except that online it always tries the cache first
	 * instead of depending on a flag.
	 */
	public static void requestStarList(String url, int page, AsyncRequest source, Object context) {
		String originalUrl = url;
		if(!Utility.stringIsEmpty(url) && url.contains("&time-label="))
			originalUrl = url.substring(0, url.lastIndexOf("&time-label="));
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(originalUrl, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.STARLIST));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			String data = CacheManager.getCacheDataForUrl(originalUrl, CacheDataType.WebVideoData, true);
			if(!Utility.checkWebCacheStringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.STARLIST));
			} else {
				int id = makeRequest(url, WebDataType.STARLIST, source, context);
				RequestContext ctx = _contextMap.get(id);
				if(ctx != null) {
					ctx.setValue("page", page);
					queueRequest(url, id);
				}
			}
		}
	}
	
	/**
	 * Offline, parseSettingsJson is called with null and nothing is fetched. Online, the singleton
	 * itself is the source with context 0, so RequestComplete parses the body into AppSettings and
	 * RequestError starts the pending refresh.
	 */
	public static void requestSetting(String url) {
		if(!Utility.checkRealNetwork()) {
			AppSettings.parseSettingsJson(null);
		} else {
			WebDataApi api = WebDataApi.getInstance();
			int id = makeRequest(url, WebDataType.SETTING, api, 0);
			queueRequest(url, id);
		}
	}
	
	/**
	 * Offline, or with an empty url or target path, the caller gets error 2 right away, and only
	 * when a source was given.
	 */
	public static void requestDownload(String url, String filepath, AsyncRequest source, Object context) {
		if(!Utility.checkRealNetwork()) {
			if(source != null)
				source.RequestError(context, 2, null);
		} else if(Utility.stringIsEmpty(url) || Utility.stringIsEmpty(filepath)) {
			if(source != null)
				source.RequestError(context, 2, null);
		} else {
			int id = makeRequest(url, WebDataType.DOWNLOAD, source, context);
			RequestContext ctx = _contextMap.get(id);
			if(ctx != null) {
				// RequestComplete reads the target path back from the context to write the
				// downloaded bytes.
				ctx.setValue("filePath", filepath);
				WebDataApi api = WebDataApi.getInstance();
				WebRequest webRequest = new WebRequest("WEB");
				// Queues through a different WebRequest.queue overload than queueRequest does,
				// with two extra arguments.
				webRequest.queue(url, api, id, 0, true);
			}
		}
	}
	
	/**
	 * Same cache and network flow as requestWebVideoPage, but the cache key is the url as given,
	 * since no time label is stripped.
	 */
	public static void requestWebVideoIntro(String url, AsyncRequest source, Object context, boolean cacheFirst) {
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.WEBVIDEOINTRO));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			if(cacheFirst) {
				String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
				if(!Utility.checkWebCacheStringIsEmpty(data)) {
					source.RequestComplete(context, parseResponse(data, WebDataType.WEBVIDEOINTRO));
					return;
				}
			}
			int id = makeRequest(url, WebDataType.WEBVIDEOINTRO, source, context);
			queueRequest(url, id);
		}
	}
	
	/**
	 * Star info always tries the cache first when online; the cached or fetched JSON is parsed
	 * with the STARINFO branch.
	 */
	public static void requestStarInfo(String url, AsyncRequest source, Object context) {
		if (!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if (!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.STARINFO));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
			if(!Utility.checkWebCacheStringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.STARINFO));
			} else {
				int id = makeRequest(url, WebDataType.STARINFO, source, context);
				queueRequest(url, id);
			}
		}
	}
	
	/**
	 * Source info is never served from the cache offline; online with cacheFirst, a cached copy is
	 * used only when Utility.isValidTime accepts the current time, under the expiry read from
	 * cache_source_expire, which defaults to 5*60 = 300.
	 */
	public static void requestSourceInfo(String url, AsyncRequest source, Object context, boolean cacheFirst) {
		if(!Utility.checkRealNetwork()) {
			source.RequestError(context, 2, null);
		} else {
			if(cacheFirst) {
				if(Utility.isValidTime(System.currentTimeMillis())) {
					String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true, AppSettings.getConfigInt("cache_source_expire", 5*60));
					if(!Utility.checkWebCacheStringIsEmpty(data)) {
						source.RequestComplete(context, data);
						return;
					}
				}
			}
			int id = makeRequest(url, WebDataType.SOURCEINFO, source, context);
			queueRequest(url, id);
		}
	}
	
	/**
	 * Episode item lists follow the cacheFirst pattern and are parsed as WebVideoItemCollection.
	 */
	public static void requestWebVideoItemList(String url, AsyncRequest source, Object context, boolean cacheFirst) {
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.WEBVIDEOITEMLIST));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			if(cacheFirst) {
				String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
				if(!Utility.checkWebCacheStringIsEmpty(data)) {
					source.RequestComplete(context, parseResponse(data, WebDataType.WEBVIDEOITEMLIST));
					return;
				}
			}
			int id = makeRequest(url, WebDataType.WEBVIDEOITEMLIST, source, context);
			queueRequest(url, id);
		}
	}
	
	/**
	 * Filter conditions follow the cacheFirst pattern and are parsed by FilterCondition.
	 */
	public static void requestTvFilter(String url, AsyncRequest source, Object context, boolean cacheFirst) {
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.TVFILTER));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			if(cacheFirst) {
				String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
				if(!Utility.checkWebCacheStringIsEmpty(data)) {
					source.RequestComplete(context, parseResponse(data, WebDataType.TVFILTER));
					return;
				}
			}
			int id = makeRequest(url, WebDataType.TVFILTER, source, context);
			queueRequest(url, id);
		}
	}
	
	/**
	 * Navigation conditions follow the cacheFirst pattern and are parsed by NavCondition.
	 */
	public static void requestTvNavigation(String url, AsyncRequest source, Object context, boolean cacheFirst) {
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.TVNAVIGATION));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			if(cacheFirst) {
				String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
				if(!Utility.checkWebCacheStringIsEmpty(data)) {
					source.RequestComplete(context, parseResponse(data, WebDataType.TVNAVIGATION));
					return;
				}
			}
			int id = makeRequest(url, WebDataType.TVNAVIGATION, source, context);
			queueRequest(url, id);
		}
	}
	
	/**
	 * Network only: offline the caller gets error 2, and RequestComplete returns the body as a
	 * string without caching.
	 */
	public static void requestEpg(String url, AsyncRequest source, Object context) {
		if(!Utility.checkRealNetwork()) {
			source.RequestError(context, 2, null);
		} else {
			int id = makeRequest(url, WebDataType.EPG, source, context);
			queueRequest(url, id);
		}
	}
	
	/**
	 * Network only, like requestEpg; the body is returned as a string.
	 */
	public static void requestLiveSource(String url, AsyncRequest source, Object context) {
		if(!Utility.checkRealNetwork()) {
			source.RequestError(context, 2, null);
		} else {
			int id = makeRequest(url, WebDataType.LIVESOURCE, source, context);
			queueRequest(url, id);
		}
	}
	
	/**
	 * Network only; the body comes back as a string and is not cached.
	 */
	public static void requestString(String url, AsyncRequest source, Object context) {
		if(!Utility.checkRealNetwork()) {
			source.RequestError(context, 2, null);
		} else {
			int id = makeRequest(url, WebDataType.STRING, source, context);
			queueRequest(url, id);
		}
	}
	
	/**
	 * Cached and fetched data are both handed back as raw strings; RequestComplete caches the
	 * fetched body under the caller's url.
	 */
	public static void requestStringCache(String url, AsyncRequest source, Object context, boolean cacheFirst) {
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, data);
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			if(cacheFirst) {
				String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
				if(!Utility.checkWebCacheStringIsEmpty(data)) {
					source.RequestComplete(context, data);
					return;
				}
			}
			int id = makeRequest(url, WebDataType.STRINGCACHE, source, context);
			queueRequest(url, id);
		}
	}
	
	/**
	 * Topic lists follow the cacheFirst pattern; the page number is stored in the context before
	 * queueing, as in requestWebVideoPage.
	 */
	public static void requestTopicsList(String url, int page, AsyncRequest source, Object context, boolean cacheFirst) {
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.TOPICSLIST));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			if(cacheFirst) {
				String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
				if(!Utility.checkWebCacheStringIsEmpty(data)) {
					source.RequestComplete(context, parseResponse(data, WebDataType.TOPICSLIST));
					return;
				}						
			}
			int id = makeRequest(url, WebDataType.TOPICSLIST, source, context);
			RequestContext ctx = _contextMap.get(id);
			if(ctx != null) {
				ctx.setValue("page", page);
				queueRequest(url, id);
			}
		}
	}
	
	/**
	 * Topic items can be an object holding a list array or a bare array; parseResponse handles
	 * both forms.
	 */
	public static void requestTopicsItemList(String url, AsyncRequest source, Object context, boolean cacheFirst) {
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.TOPICSITEMLIST));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			if(cacheFirst) {
				String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
				if(!Utility.checkWebCacheStringIsEmpty(data)) {
					source.RequestComplete(context, parseResponse(data, WebDataType.TOPICSITEMLIST));
					return;
				}
			}
			int id = makeRequest(url, WebDataType.TOPICSITEMLIST, source, context);
			queueRequest(url, id);
		}
	}
	
	/**
	 * Always tries the cache first when online, then fetches and caches through the TOPICNAV
	 * branch.
	 */
	public static void requestTopicNav(String url, AsyncRequest source, Object context) {
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.TOPICNAV));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
			if(!Utility.checkWebCacheStringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.TOPICNAV));
			} else {
				int id = makeRequest(url, WebDataType.TOPICNAV, source, context);
				queueRequest(url, id);
			}
		}
	}
	
	/**
	 * Always tries the cache first when online; the result is parsed as a WebVideoPlayList.
	 */
	public static void requestWebVideoPlayList(String url, AsyncRequest source, Object context) {
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.WEBVIDEOPLAYLIST));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
			if(!Utility.checkWebCacheStringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.WEBVIDEOPLAYLIST));
			} else {
				int id = makeRequest(url, WebDataType.WEBVIDEOPLAYLIST, source, context);
				queueRequest(url, id);
			}
		}
	}
	
	/**
	 * Subtitle data is never read from the cache; offline the caller gets error 2.
	 */
	public static void requestDanmaku(String url, AsyncRequest source, Object context) {
		if(!Utility.checkRealNetwork()) {
			source.RequestError(context, 2, null);
		} else {
			int id = makeRequest(url, WebDataType.DANMAKU, source, context);
			queueRequest(url, id);
		}
	}
	
	/**
	 * Always tries the cache first when online; the data is parsed into a single WebVideoItem.
	 */
	public static void requestWebVideoEpisode(String url, AsyncRequest source, Object context) {
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.WEBVIDEOEPISODE));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
			if(!Utility.checkWebCacheStringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.WEBVIDEOEPISODE));
			} else {
				int id = makeRequest(url, WebDataType.WEBVIDEOEPISODE, source, context);
				queueRequest(url, id);
			}
		}
	}
	
	/**
	 * Always tries the cache first when online; the data is parsed with
	 * UrlParserItem.parserUrlParserItem.
	 */
	public static void requestMediaUrl(String url, AsyncRequest source, Object context) {
		if(!Utility.checkRealNetwork()) {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if(!Utility.stringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.MEDIAURL));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			String data = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
			if(!Utility.checkWebCacheStringIsEmpty(data)) {
				source.RequestComplete(context, parseResponse(data, WebDataType.MEDIAURL));
			} else {
				int id = makeRequest(url, WebDataType.MEDIAURL, source, context);
				queueRequest(url, id);
			}
		}
	}
	
	// urls on the server domain are sent to the first domain of the domain list; the rest serve as fallbacks
	private static int makeRequest(String url, WebDataType event, AsyncRequest source, Object context) {
		int id = 0;
		// An empty url, or one not on the server domain, gets a plain context with no domain data,
		// so RequestError reports its failure at once without retrying.
		if (Utility.stringIsEmpty(url) || !url.contains(AppSettings.getServerDomain2())) {
			id = makeRequestContext(url, event, source, context);
		} else {
			String urlformat = url.replace(AppSettings.getServerDomain2(), "{domain}");
			ArrayList<String> list = DomainManager.getInstance().getDomainList();
			// Assumes DomainManager returns a non-empty list, since index 0 is read directly.
			String fixedurl = urlformat.replace("{domain}", list.get(0));
			id = makeRequestContext(fixedurl, event, source, context);
			RequestContext rcont = _contextMap.get(id);
			if (rcont != null) {
				rcont.setValue("urlFormat", urlformat);
				rcont.setValue("domainIndex", Integer.valueOf(0));
				rcont.setValue("domainList", list);
				// The caller's url is kept so that RequestComplete caches under the key that the
				// request methods look up, not under the rewritten url.
				rcont.setValue("originalurl", url);
			}
		}
        return id;
	}
	
	/**
	 * Returns the url stored by makeRequest for rewritten requests, or the context's own url when
	 * none was stored.
	 */
	private static String getOriginalUrl(RequestContext context) {
		String originalurl = (String) context.getValue("originalurl");
		if(Utility.stringIsEmpty(originalurl)) {
			originalurl = context.getUrl();
		}
		return originalurl;
	}
	
}
