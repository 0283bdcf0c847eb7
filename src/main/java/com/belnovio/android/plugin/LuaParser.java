/*
 * Turns a page URL into playable stream URLs, and runs keyword, special and related searches, by
 * calling named functions in an embedded Lua engine and decoding the JSON text those functions
 * return. The parse and search entry points follow the same path: get the current thread's engine,
 * load the script entry points, serialize the input as JSON, call one Lua function, then check a
 * "code" field and walk a result array into Java objects. A static block initializes the engine
 * when the class loads, and the constructor registers the package manager's current script
 * package. Search results are filtered against a blocked-keyword and blocked-domain list that is
 * fetched over HTTP and cached in static fields shared by every instance.
 */
package com.belnovio.android.plugin;

import android.net.Uri;
import android.util.Log;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.LuaEngine;
import com.belnovio.android.util.LuaPackage;
import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaParser implements ITVSearch, IVideoParser {

	public static final String kLogTag = LuaParser.class.getSimpleName();
	/**
	 * Timeouts are in milliseconds; testContent triples the connect timeout to 30000 ms and uses
	 * the read timeout as is.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;
	private static final int MAXRETRYTIMES = 1;
	private LuaPackageManager mPkgManager;
	/**
	 * Names of the Lua globals that parse2 calls, through canParse and parse, after the main file
	 * is loaded.
	 */
	private static final String kParseFuncName = "parse_video";
	private static final String kCanParseFuncName = "can_parse";

	/**
	 * Static and never changed here, so getVersion returns 1 for every instance.
	 */
	private static int _currentVer = 1;
	/**
	 * When true, parse2 probes each returned URL containing "m3u8" over HTTP before accepting it;
	 * false by default.
	 */
	private boolean _needTestUrl = false;
	/**
	 * Substrings that exempt a URL from the probe; canTestContent matches them anywhere in the
	 * URL, not only in the host.
	 */
	private List<String> _skipTestContentList = new ArrayList<String>();

	/**
	 * Lua globals defined by the script snippet that each search method evaluates before calling
	 * them.
	 */
	private static final String kTVRelatedFunction = "getRlinksResult";
	private static final String kTVSearchFunction = "getSearchResult";
	private static final String kTVSpecialFunction = "getSpecialResult";
	/**
	 * Cache state for getBlockedJson, shared across instances: the time of the last fetch attempt
	 * in ms, the refresh interval in minutes (default 15), and the last list fetched successfully.
	 */
	private static long mRequestTime = 0;
	private static long mUpdateTime = 15;
	private static JSONObject mBlockedKeyJson = null;

	/**
	 * Keys under which the search, special and related Lua outputs hold their result arrays.
	 */
	private static final String KSearchResultKey = "sr";
	private static final String KSpecialResultKey = "sc";
	private static final String kRelatedResultKey = "kw";

	/**
	 * Registers the manager's current package with the Lua engine under its name and full path;
	 * with no current package nothing is registered, and the constructor still completes.
	 */
	public LuaParser(LuaPackageManager pkgManager) {
		this.mPkgManager = pkgManager;

		LuaPackage pkg = this.mPkgManager.getCurrentPkg();
		if (pkg != null) {
			LuaEngine.addPkg(pkg.getInfo().getName(), pkg.getFullPath());
		}
		
		// URLs containing this host skip the probe in parse2 and are accepted without a network
		// check.
		_skipTestContentList.add("jobsfe.funshion.com");
	}
	
	/**
	 * Returns false as soon as the URL contains any skip entry; with an empty list every URL may
	 * be probed.
	 */
	private boolean canTestContent(String url)
	{
		for (String kw : _skipTestContentList)
		{
			if (url.contains(kw))
			{
				return false;
			}
		}
		
		return true;
	}

	private boolean _isCancel;

	/**
	 * Only sets the flag that isCancel reports.
	 */
	public void cancel() {
		this._isCancel = true;
	}
	
	public int getVersion()
	{
		return _currentVer;
	}

	public boolean isCancel() {
		return this._isCancel;
	}
	
	/**
	 * Turns the m3u8 probe in parse2 on or off for later calls on this instance.
	 */
	public void setTestZeroUrlEnable(boolean enable)
	{
		_needTestUrl = enable;
	}

	/**
	 * Single-result parsing is not supported; callers use parse2.
	 */
	public IParseResult parse(IParseSource source) throws ParserException {
		throw new UnsupportedOperationException("deprecated");
	}

	/**
	 * Order matters: engine, main file, URL check, can_parse, parse_video, then result decoding.
	 * Failures raise ParserException with code 14 for engine or JSON problems, 5 for a malformed
	 * URL, 7 when no script accepts the URL, or the script's own code and message.
	 */
	public List<IParseResult> parse2(IParseSource source, IParserContext ctx)
			throws ParserException {

		Log.d(kLogTag, "--- begin open current thread lua engine");
		LuaEngine engine = LuaEngine.getCurrent();
		if (engine == null) {
			throw new ParserException(14, "can not init lua engine");
		}

		// init main file
		Log.d(kLogTag, "--- begin load main file");
		// The main file is loaded on every call, before any Lua function is invoked, so can_parse
		// and parse_video are called only after it has loaded.
		boolean loadmain = this.mPkgManager.doMain(engine);
		if (!loadmain) {
			throw new ParserException(14, "can not load main file");
		}

		// Taken after engine setup, so the reported parse duration excludes main-file loading and
		// the can_parse call is included.
		Date begin = new Date();
		String targetUrl = source.getParseSource();
		if (!Utility.isHttpUrl(targetUrl)) {
			throw new ParserException(5, "soureUrl format error");
		}

		Uri sourceUrl = Uri.parse(targetUrl);
		if (sourceUrl == null) {
			throw new ParserException(5, "soureUrl format error");
		}

		Log.d(kLogTag, "--- begin parser " + sourceUrl.toString());
		String input = "";
		try {
			input = parseSource2Json(source);
		} catch (JSONException e) {
			throw new ParserException(14, "can not serialize source to json");
		}

		// check lua engine can parse
		boolean canParse = this.canParse(engine, input);
		if (!canParse) {
			throw new ParserException(7, "can not find lua parser for parsing "
					+ sourceUrl.toString());
		}

		Log.d(kLogTag, "--- find parser success and try parse "
				+ sourceUrl.toString());
		// A failed Lua call yields "", which the JSONObject constructor below rejects, so it
		// surfaces as code 14.
		String parserOut = this.parse(engine, input);

		JSONObject result;
		try {
			result = new JSONObject(parserOut);
		} catch (JSONException e) {
			throw new ParserException(14,
					"can not serialize result to json " + e.getMessage());
		}

		// get code
		int code = result.optInt("code");
		if (code != 0) {
			// get detail error information
			String errMsg = result.optString("msg");
			throw new ParserException(code, errMsg);
		}

		JSONArray list = result.optJSONArray("list");
		if (list == null || list.length() == 0) {
			throw new ParserException(14, "no video url can play");
		}

		List<IParseResult> rets = new ArrayList<IParseResult>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject itemResult = list.optJSONObject(i);
			String parserUrl = itemResult.optString("url");
			// Each entry supplies "url" and an integer "vd" that VideoDefinition maps to a quality
			// level.
			VideoDefinition level = VideoDefinition.valueOfInt(itemResult.optInt("vd"));

			if (!Utility.stringIsEmpty(parserUrl)) {
				ParseResultImp parseResult = new ParseResultImp(parserUrl);
				parseResult.setVideoDefinition(level);
				Date now = new Date();
				// Measured per item from the shared start time, so with probing on, later items
				// include the time spent probing earlier ones: with two probes of 300 ms each, the
				// third item reports at least 600 ms more than the first.
				long dur = now.getTime() - begin.getTime();

				parseResult.setParsDuration(dur);
				Log.d(kLogTag, "--- end parser " + sourceUrl.toString()
						+ " dur: " + dur);
				
				List<String> errorUrlList = new ArrayList<String>();
				// check url can play

				if (_needTestUrl && parserUrl != null && parserUrl.contains("m3u8")) {
					if (!canTestContent(parserUrl))
					{
						rets.add(parseResult);
					}
					else if (testContent(parserUrl))
					{
						if (parseResult.getDefine() == null)
							continue;
						rets.add(parseResult);
					}
					else
					{
						errorUrlList.add(parserUrl);
						continue;
					}
				} else {
					rets.add(parseResult);
				}
				
				Log.d(kLogTag, "--- parser result "
						+ String.format("%s: %s", level, parserUrl));
			}
		}

		// May be empty without an exception, when every entry had an empty URL or failed the
		// probe; only an empty or missing "list" throws.
		return rets;
	}

	/**
	 * Returns the trimmed text printed by parse_video, or "" when the call fails.
	 */
	private String parse(LuaEngine engine, String input) {
		LuaEngine.ExecResult result = engine
				.callFunction(kParseFuncName, input);
		if (result.isSuccess()) {
			return result.output.trim();
		}
		return "";
	}

	/**
	 * True only when can_parse succeeds and its trimmed output reads "true" in any case; empty or
	 * any other output gives false.
	 */
	private boolean canParse(LuaEngine engine, String msg) {

		LuaEngine.ExecResult result = engine.callFunction(kCanParseFuncName,
				msg);
		if (result.isSuccess()) {
			if (!Utility.stringIsEmpty(result.output)) {
				return Boolean.parseBoolean(result.output.trim().toLowerCase());
			}
		}

		return false;
	}

	/**
	 * putOpt skips null values, so a null source URL leaves "url" out of the JSON instead of
	 * failing.
	 */
	public static String parseSource2Json(IParseSource source)
			throws JSONException {
		JSONObject root = new JSONObject();
		root.putOpt("url", source.getParseSource());
		root.putOpt("vd", VideoDefinition.intValue(source.getParseResolution()));
		return root.toString();
	}

	/**
	 * A GET probe: fails on any IOException, on status 400 or above, or when the server declares a
	 * body of 1 to 6 bytes. A declared length of 5 fails, 7 passes, and -1 (unknown) or 0 passes.
	 * The connection is always disconnected in finally.
	 */
	public static boolean testContent(String url) {
		HttpURLConnection connection = null;
		// try to create url connection
		try {
			URL connector = new URL(url);
			connection = (HttpURLConnection) connector.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Version", "HTTP/1.1");
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Accept-Encoding", "deflate");
			connection.setRequestProperty("Accept-Charset",
					"GB2312,utf-8");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setConnectTimeout(CONNECTION_TIMEOUT * 3);
			connection.setReadTimeout(READ_TIMEOUT);

			// getResponseCode sends the request and blocks until the status line arrives or a
			// timeout throws.
			int kStateCode = connection.getResponseCode();
			if (kStateCode >= 400
					|| (connection.getContentLength() > 0 && connection
							.getContentLength() < 7)) {
				return false;
			}

			return true;
		} catch (IOException ioex) {
			ioex.printStackTrace();
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
	
	/**
	 * Returns the cached blocked list, fetching a new one when it is due. With no list cached the
	 * threshold is 0, so every call retries. After a successful fetch with "utime" 15 the next
	 * fetch waits 15*60*1000 = 900000 ms. An empty response still resets the timer but keeps the
	 * old list. If anything throws, the method returns null even when an older list is cached.
	 */
	public JSONObject getBlockedJson() {
		JSONObject resultObj = null;
		try {
			long curdate = (new Date()).getTime();
			if (curdate - mRequestTime > (mBlockedKeyJson == null ? 0
					: (mUpdateTime * 60 * 1000))) {
				mRequestTime = curdate;
				String result = HttpRequest
						.httpRequestString("http://config.example/config/blocked_keys.json");
				if (!Utility.stringIsEmpty(result)) {
					mBlockedKeyJson = new JSONObject(result);
					// The list carries its own refresh interval in minutes and falls back to 15
					// when the key is absent.
					mUpdateTime = mBlockedKeyJson.optLong("utime", 15L);
				}
			}
			if (mBlockedKeyJson != null)
				resultObj = mBlockedKeyJson;
		} catch (Throwable thex) {
			thex.printStackTrace();
		}
		return resultObj;
	}
	
	/**
	 * Expects {"keywords":[{"forbidden":[...]},...]} and returns true on the first entry found as
	 * a case-sensitive substring of input; a null json or an absent array gives false.
	 */
	public boolean isForbiddenKeywords(JSONObject json, String input) {
		boolean isFind = false;
		try {
			if (json != null) {
				JSONArray forbiddenkeys = json.optJSONArray("keywords");
				if (forbiddenkeys != null && forbiddenkeys.length() > 0) {
					for (int i = 0; i < forbiddenkeys.length(); i++) {
						JSONObject forbiddenitem = forbiddenkeys.optJSONObject(i);
						if (forbiddenitem != null) {
							JSONArray array = forbiddenitem.optJSONArray("forbidden");
							if (array != null && array.length() > 0) {
								for (int k = 0; k < array.length(); k++) {
									String kw = array.optString(k);
									// The inner break leaves only the word loop; the isFind check
									// below also ends the outer group loop.
									if (input.contains(kw)) { // find the forbidden keywords
										isFind = true;
										break;
									}
								}
							}
						}
						if (isFind)
							break;
					}
				}
			}
		} catch (Throwable thex) {
			thex.printStackTrace();
		}
		return isFind;
	}
	
	/**
	 * Expects {"domains":[...]} and reports whether any entry is a case-sensitive substring of
	 * input; a null json gives false.
	 */
	public boolean isForbiddenDomain(JSONObject json, String input) {
		boolean isFind = false;
		try {
			if (json != null) {
				JSONArray forbiddenkeys = json.optJSONArray("domains");
				if (forbiddenkeys != null && forbiddenkeys.length() > 0) {
					for (int i = 0; i < forbiddenkeys.length(); i++) {
						String kw = forbiddenkeys.optString(i);
						if (input.contains(kw)) { // find the forbidden domain url
							isFind = true;
							break;
						}
					}
				}
			}
		} catch (Throwable thex) {
			thex.printStackTrace();
		}
		return isFind;
	}

	/**
	 * The snippet requires a script module and defines three global wrappers that delegate to it.
	 * It is evaluated on every search call, in this method and the other two, so each starts from
	 * freshly defined globals.
	 */
	@Override
	public ITVSearchResult getResult(ITVSearchSource source)
			throws ParserException {
		Log.d(kLogTag, "--- begin open current thread lua engine");
		LuaEngine engine = LuaEngine.getCurrent();
		if (engine == null) {
			throw new ParserException(14, "can not init lua engine");
		}
		
		Log.d(kLogTag, "--- begin load main file");
		// init main file
		LuaEngine.ExecResult loadMainResult = engine
				.eval("BaiduSearch=require('baidu_search') function getSearchResult(input) return BaiduSearch.getSearchResult(input) end function getSpecialResult(input) return BaiduSearch.getSpecialResult(input) end function getRlinksResult(input) return BaiduSearch.getRlinksResult(input) end ");
		if (!loadMainResult.isSuccess()) {
			throw new ParserException(14, "initial search engin error");
		}
		
		Date begin = new Date();
		String keyword = source.getKeyword();
		if (Utility.stringIsEmpty(keyword)) {
			throw new ParserException(10, "keyword zero");
		}
		
		JSONObject forbidenJson = getBlockedJson();
		// The keyword is upper-cased before matching, while result titles further down are matched
		// as returned, so the same list entry can match a title but not the keyword.
		if (isForbiddenKeywords(forbidenJson, keyword.toUpperCase())) {
			throw new ParserException(10, "keyword is forbidden");
		}
		
		// Pages are 1-based here and sent to the script 0-based: page 1 becomes "pn":0.
		int page = source.getPageNumber();
		Log.d(kLogTag, "--- begin search " + keyword + " with page " + (page - 1));
		String input = "";
		try {
			JSONObject json = new JSONObject();
			json.putOpt("kw", keyword);
			json.putOpt("pn", page - 1);
			input = json.toString();
		} catch (JSONException e) {
			throw new ParserException(14,
					"can not serialize source to json");
		}
		LuaEngine.ExecResult execResult = engine.callFunction(kTVSearchFunction, input);
		String searchResult = "";
		if (execResult.isSuccess()) {
			searchResult = execResult.output.trim();
		}
		
		// A failed Lua call and an empty output both end up here with code 13.
		if (Utility.stringIsEmpty(searchResult)) {
			throw new ParserException(13, "search result empty");
		}

		JSONObject rootObj;
		try {
			rootObj = new JSONObject(searchResult);
		} catch (JSONException e) {
			throw new ParserException(14, "can not serialize result to json " + e.getMessage());
		}
		
		int code = rootObj.optInt("code");
		if (code != 0) {
			String errMsg = rootObj.optString("msg");
			throw new ParserException(code, errMsg);
		}
		
		JSONArray searchlist = rootObj.optJSONArray(KSearchResultKey);
		if (searchlist == null || searchlist.length() == 0) {
			throw new ParserException(14, "no search result");
		}
		// Total comes from the script and is 0 when absent; it is not reduced for items filtered
		// out below, so it can exceed the item count.
		final long total = rootObj.optInt("total");
		final List<ITVSearchResultItem> items = new ArrayList<ITVSearchResultItem>();
		for (int i = 0; i < searchlist.length(); i++) {
			JSONObject itemResult = searchlist.optJSONObject(i);
			String title = itemResult.optString("title");
			String url = itemResult.optString("url");
			String shourtDomain = itemResult.optString("srcShortUrl");
			// An item is kept only when it has a title and a URL and neither its title nor its
			// "srcShortUrl" matches the blocked list.
			if (!Utility.stringIsEmpty(title) && !Utility.stringIsEmpty(url)
					&& !isForbiddenKeywords(forbidenJson, title)
					&& !isForbiddenDomain(forbidenJson, shourtDomain)) {
				items.add(new SearchResultItemImp(title, url,itemResult));
			}
		}

		Date now = new Date();
		long dur = now.getTime() - begin.getTime();
		Log.d(kLogTag, "--- end search " + keyword + " dur: "
				+ dur);
		// The anonymous result returns the captured final locals, so later changes to the list are
		// visible through getItems.
		return new ITVSearchResult() {
			@Override
			public final long getTotal() {
				return total;
			}

			@Override
			public final List<ITVSearchResultItem> getItems() {
				return items;
			}
		};
	}

	/**
	 * Same flow as getResult, but the keyword is not checked against the blocked list, no page
	 * number is sent, and getTotal returns the number of kept items.
	 */
	@Override
	public ITVSearchResult getSepcialContent(ITVSearchSource source)
			throws ParserException {
		Log.d(kLogTag, "--- begin open current thread lua engine");
		LuaEngine engine = LuaEngine.getCurrent();
		if (engine == null) {
			throw new ParserException(14, "can not init lua engine");
		}
		
		Log.d(kLogTag, "--- begin load main file");
		// init main file
		LuaEngine.ExecResult loadMainResult = engine
				.eval("BaiduSearch=require('baidu_search') function getSearchResult(input) return BaiduSearch.getSearchResult(input) end function getSpecialResult(input) return BaiduSearch.getSpecialResult(input) end function getRlinksResult(input) return BaiduSearch.getRlinksResult(input) end ");
		if (!loadMainResult.isSuccess()) {
			throw new ParserException(14, "initial search engin error");
		}
		
		Date begin = new Date();
		String keyword = source.getKeyword();
		if (Utility.stringIsEmpty(keyword)) {
			throw new ParserException(10, "keywork zero");
		}
		
		Log.d(kLogTag, "--- begin special search " + keyword);
		String input = "";
		try {
			JSONObject json = new JSONObject();
			json.putOpt("kw", keyword);
			input = json.toString();
		} catch (JSONException e) {
			throw new ParserException(14,
					"can not serialize source to json");
		}
		LuaEngine.ExecResult execResult = engine.callFunction(kTVSpecialFunction, input);
		
		String searchResult = "";
		if (execResult.isSuccess()) {
			searchResult = execResult.output.trim();
		}
		
		if (Utility.stringIsEmpty(searchResult)) {
			throw new ParserException(13, "special result empty");
		}

		JSONObject rootObj;
		try {
			rootObj = new JSONObject(searchResult);
		} catch (JSONException e) {
			throw new ParserException(14, "can not serialize result to json " + e.getMessage());
		}
		
		int code = rootObj.optInt("code");
		if (code != 0) {
			String errMsg = rootObj.optString("msg");
			throw new ParserException(code, errMsg);
		}
		
		JSONArray specialarray = rootObj.optJSONArray(KSpecialResultKey);
		if (specialarray == null || specialarray.length() == 0) {
			throw new ParserException(14, "no special result");
		}
		
		// Fetched only after the script output has been validated, so an empty or failed result
		// never triggers a list download.
		JSONObject forbidenJson = getBlockedJson();
		final List<ITVSearchResultItem> items = new ArrayList<ITVSearchResultItem>();
		for (int i = 0; i < specialarray.length(); i++) {
			JSONObject itemResult = specialarray.optJSONObject(i);
			String title = itemResult.optString("title");
			itemResult.optString("pic");
			String url = itemResult.optString("url");
			String shourtDomain = itemResult.optString("srcShortUrl");
			if (!Utility.stringIsEmpty(title)
					&& !Utility.stringIsEmpty(url)
					&& !isForbiddenKeywords(forbidenJson, title)
					&& !isForbiddenDomain(forbidenJson, shourtDomain)) {
				items.add(new SearchResultItemImp(title, url, itemResult));
			}
		}

		Date now = new Date();
		long dur = now.getTime() - begin.getTime();
		Log.d(kLogTag, "--- end special search " + keyword + " dur: " + dur);
		return new ITVSearchResult() {
			@Override
			public final long getTotal() {
				return items.size();
			}

			@Override
			public final List<ITVSearchResultItem> getItems() {
				return items;
			}
		};
	}

	/**
	 * Related results carry only titles: each kept item has a null URL and is filtered by title
	 * alone.
	 */
	@Override
	public ITVSearchResult getRelatedResult(ITVSearchSource source)
			throws ParserException {
		Log.d(kLogTag, "--- begin open current thread lua engine");
		LuaEngine engine = LuaEngine.getCurrent();
		if (engine == null) {
			throw new ParserException(14, "can not init lua engine");
		}
		
		Log.d(kLogTag, "--- begin load main file");
		// init main file
		LuaEngine.ExecResult loadMainResult = engine
				.eval("BaiduSearch=require('baidu_search') function getSearchResult(input) return BaiduSearch.getSearchResult(input) end function getSpecialResult(input) return BaiduSearch.getSpecialResult(input) end function getRlinksResult(input) return BaiduSearch.getRlinksResult(input) end ");
		if (!loadMainResult.isSuccess()) {
			throw new ParserException(14, "initial search engin error");
		}
		
		Date begin = new Date();
		String keyword = source.getKeyword();
		if (Utility.stringIsEmpty(keyword)) {
			throw new ParserException(10, "keywork zero");
		}
		
		Log.d(kLogTag, "--- begin related search " + keyword);
		String input = "";
		try {
			JSONObject json = new JSONObject();
			json.putOpt("kw", keyword);
			input = json.toString();
		} catch (JSONException e) {
			throw new ParserException(14,
					"can not serialize source to json");
		}
		LuaEngine.ExecResult execResult = engine.callFunction(kTVRelatedFunction, input);
		
		String searchResult = "";
		if (execResult.isSuccess()) {
			searchResult = execResult.output.trim();
		}
		
		if (Utility.stringIsEmpty(searchResult)) {
			throw new ParserException(13, "related result empty");
		}

		JSONObject rootObj;
		try {
			rootObj = new JSONObject(searchResult);
		} catch (JSONException e) {
			throw new ParserException(14, "can not serialize result to json " + e.getMessage());
		}
		
		int code = rootObj.optInt("code");
		if (code != 0) {
			String errMsg = rootObj.optString("msg");
			throw new ParserException(code, errMsg);
		}
		
		JSONArray relatedArray = rootObj.optJSONArray(kRelatedResultKey);
		if (relatedArray == null || relatedArray.length() == 0) {
			throw new ParserException(14, "no related result");
		}
		
		JSONObject forbidenJson = getBlockedJson();
		final List<ITVSearchResultItem> items = new ArrayList<ITVSearchResultItem>();
		for (int i = 0; i < relatedArray.length(); i++) {
			JSONObject itemResult = relatedArray.optJSONObject(i);
			String title = itemResult.optString("title");
			if (!Utility.stringIsEmpty(title) && !isForbiddenKeywords(forbidenJson, title)) {
				items.add(new SearchResultItemImp(title, null, itemResult));
			}
		}

		Date now = new Date();
		long dur = now.getTime() - begin.getTime();
		Log.d(kLogTag, "--- end related search " + keyword + " dur: " + dur);
		return new ITVSearchResult() {
			@Override
			public final long getTotal() {
				return items.size();
			}

			@Override
			public final List<ITVSearchResultItem> getItems() {
				return items;
			}
		};
	}
	
	/**
	 * An inner class holding the item's JSON object; picture, domain and duration are read from it
	 * on each call, giving "" for an absent key and null only when no JSON object was passed.
	 */
	public class SearchResultItemImp implements ITVSearchResultItem {
		private String mTitle, mUrl;
		private JSONObject mSource;
		
		public SearchResultItemImp(String title, String url, JSONObject json){
			mSource = json;
			this.mTitle = title;
			this.mUrl = url;
		}
		
		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public String getUrl() {
			return mUrl;
		}
		
		@Override
		public String getPic() {
			return mSource != null ? mSource.optString("pic") : null;
		}

		@Override
		public String getDomain() {
			return mSource != null ? mSource.optString("srcShortUrl") : null;
		}
		
		@Override
		public String getDuration() {
			return mSource != null ? mSource.optString("duration") : null;
		}
		
		@Override
		public JSONObject getExtraInfo() {
			return mSource;
		}
	}

	static {
		// Runs once when the class is loaded, before any constructor. A failure is only logged, so
		// the class still loads, and the parse and search methods then rely on their own null
		// check of the current engine.
		if (false == LuaEngine.globalInitial()) {
			Utility.LogE(kLogTag, "init lua engine failed");
		}
	}
}
