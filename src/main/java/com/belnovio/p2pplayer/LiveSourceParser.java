/*
 * Turns a custom-scheme channel address into a playable stream URL by asking a remote page or API
 * on a background thread. startParse clears the old state, records the start time and launches a
 * ParseTask2. The task picks one resolve method by the address prefix, runs it on a fresh private
 * parser instance, and copies that instance's result back to the owner. The copy happens only if
 * the task is still the current one, so a later startParse or endParse discards stale results.
 * Callers poll hasResult and then read getParsedUrl.
 */
package com.belnovio.p2pplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belnovio.android.util.Utility;
import com.belnovio.channel.ChannelUrlProvider;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveSourceParser extends BaseParser {
	/**
	 * Package-private so a ParseTask2 can read the worker instance's value and write the owner's.
	 * Null or empty means nothing is resolved yet.
	 */
	String resultUrl = null;
	/**
	 * The task whose result may still be published. It is compared by identity when the worker
	 * finishes.
	 */
	private volatile ParseTask2 currentTask = null;


	/**
	 * Fetches page s, collects every regex group match, and retries the fetch once if there are
	 * none. Exactly one match is returned unescaped without any reachability probe. With several
	 * matches, the first one that passes isStreamUrlValid with a 2000 timeout is returned, or ""
	 * if none passes, which leaves hasResult false. For example, the match "a\/b?x=1&amp;y=2"
	 * becomes "a/b?x=1&y=2".
	 */
	private static String findValidMatch(String s, String regex) {
		if (TextUtils.isEmpty(s) || TextUtils.isEmpty(regex)) {
			return "error://urlOregex=null";
		}

		List<String> list = ParserUtil.findAllGroups(HttpHelper.getContent2(s, null, false), regex);
		
		if(list == null || list.size() <= 0) {
			list = ParserUtil.findAllGroups(HttpHelper.getContent2(s, null, false), regex);
			if(list == null || list.size() <= 0) {
				return "error://htmlStr=null";
			}
		}
		
		String m3u8;
		
		if (list == null || list.size() != 1) {
			// Several matches: take the first one that answers within the timeout
			for (String m3u8Url : list) {
				m3u8 = m3u8Url.replace("\\/", "/").replace("&amp;", "&");
				if(!HttpHelper.isStreamUrlValid(m3u8, null, false, 2000))
					continue;
				return m3u8;
			}
			return "";
		} else {
			return list.get(0).replace("\\/", "/").replace("&amp;", "&");
		}
	}
	
	/**
	 * Fills the shared stats object on this instance only when it exists. The result copied from
	 * the worker lands in playUrl.
	 */
	private void recordStats()
	{
		if(stats != null)
		{
			stats.finishTime = System.currentTimeMillis();
			stats.playUrl = resultUrl;
			stats.parserType = "_Simple";
			stats.parserName = LiveSourceParser.class.getSimpleName();
		}
	}
	
	 /**
	  * Expects the page address in the "url" parameter and the pattern in "regex", both
	  * percent-encoded. Both are decoded before findValidMatch uses them.
	  */
	 private void resolveRegex(String url) {
	
	         Map<String, String> parameterMap = null;
	
	         parameterMap = ParserUtil.parseUrlParams(url);
	
	         String urlOrg = parameterMap.get("url");
	         String regexOrg = parameterMap.get("regex");
	 
		 if (TextUtils.isEmpty(urlOrg) || TextUtils.isEmpty(regexOrg)) {
		 	resultUrl = "error://urlOregex=null";
		 } 
		 	
		 else {
		 	
			 resultUrl = findValidMatch(URLDecoder.decode(urlOrg), URLDecoder.decode(regexOrg));
		 }
	}

	/**
	 * Requests the channel detail page for the "id" parameter with keep-alive and gzip headers. It
	 * gathers every http link containing "m3u8" and retries once on no match. The first link that
	 * passes the 2000 probe wins.
	 */
	private void resolveFjtv(String url) {

		String channel_id = null;
		Map<String, String> parameterMap = null;

		parameterMap = ParserUtil.parseUrlParams(url);

	 	channel_id = parameterMap.get("id");

	 	if (TextUtils.isEmpty(channel_id)) {
	 		resultUrl = "error://id=null";
	 	} else {
			Map<String, String> additionHtppRequestHeaders = new HashMap<String, String>(2);
		 	additionHtppRequestHeaders.put("Connection", "Keep-Alive");
		 	additionHtppRequestHeaders.put("Accept-Encoding", "gzip");

		 	// The id is the only value substituted into this request. Everything else in the query
		 	// is fixed text.
		 	String html = String.format("http://mobile.fjtv.net/fjtv/channel_detail.php?appid=YOUR_APP_ID&appkey=YOUR_APP_KEY&device_token=YOUR_DEVICE_TOKEN&_member_id=&version=1.0.3&app_version=1.0.3&channel_id=%s", channel_id);

		 	List<String> list = ParserUtil.findAllGroups(HttpHelper.getContent2(html, additionHtppRequestHeaders, false), "(http[^\"']*m3u8[^\"']*)");
		 	
		 	if(list == null || list.size() <= 0) {
		 		list = ParserUtil.findAllGroups(HttpHelper.getContent2(html, additionHtppRequestHeaders, false), "(http[^\"']*m3u8[^\"']*)");
		 		
		 		if(list == null || list.size() <= 0) {
		 			resultUrl = "error://json=null";
		 			return;
		 		}
		 	}
		 	
		 	// If no candidate is reachable, resultUrl stays null after the loop and hasResult()
		 	// keeps returning false.
		 	for (String url_ : list) {
		 		String m3u8 = url_.replace("\\/", "/");
				if(!HttpHelper.isStreamUrlValid(m3u8, null, false, 2000))
					continue;
		 		resultUrl = m3u8;
		 		return;
		 	}
	 	}
	}

	/**
	 * Reads the "id" parameter and queries a JSON endpoint. It retries once when the reply is
	 * empty or lacks the text "url".
	 */
	private void resolveCbg(String url) {

		String id = null;
		Map<String, String> parameterMap = null;

		parameterMap = ParserUtil.parseUrlParams(url);

	 	id = parameterMap.get("id");

	 	if (TextUtils.isEmpty(id)) {
	 		resultUrl = "error://id=null";
	 	} else {
		 	String api = String.format("http://wltclient.cbg.cn/cms/index.php?r=WltMobile/ret&id=%s&type=live&uid=0&terminusType=1&version=1.8.1&sec=", id);
		 	
		 	String jsonStr = HttpHelper.getContent2(api, null, false);

			// This is only a substring check. A malformed reply can still pass it, in which case
			// the JSON parse below throws and resultUrl stays null.
			if(TextUtils.isEmpty(jsonStr) || jsonStr.contains("url") == false) {
		 		jsonStr = HttpHelper.getContent2(api, null, false);
				if(TextUtils.isEmpty(jsonStr) || jsonStr.contains("url") == false) {
		 			resultUrl = "error://jsonStr=null";
		 			return;
		 		}
		 	}

		 	try {
		 		JSONObject jsonObject = new JSONObject(jsonStr);
		 		
		 		// The "url" field is treated as a path and appended to a fixed host prefix. A
		 		// missing field yields the bare prefix.
		 		resultUrl = String.format("http://sjlivecdn.cbg.cn%s", jsonObject.optString("url"));
		 	} catch(Exception ex) {
		 		return;
		 	}
	 	}
	}

	/**
	 * Fetches a list of up to 100 live entries and returns the liveUrl of the first entry whose
	 * "name" exactly equals the decoded "name" parameter.
	 */
	private void resolveSohu(String url) {
		String name = null;
		Map<String, String> parameterMap = null;

		parameterMap = ParserUtil.parseUrlParams(url);

	 	name = parameterMap.get("name");

	 	name = URLDecoder.decode(name);

	 	if (TextUtils.isEmpty(name)) {
	 		resultUrl = "error://name=null";
	 	} else {
		 	String api = "http://api.tv.sohu.com/tv_live/live/liveBroadcast.json?p=1&n=100&";
		 	
		 	String jsonStr = HttpHelper.getContent2(api, null, false);

			if(TextUtils.isEmpty(jsonStr) || jsonStr.contains("status") == false) {
		 		jsonStr = HttpHelper.getContent2(api, null, false);
				if(TextUtils.isEmpty(jsonStr) || jsonStr.contains("status") == false) {
		 			resultUrl = "error://jsonStr=null";
		 			return;
		 		}
		 	}

		 	try {
		 		JSONObject jsonObject = new JSONObject(jsonStr);

		 		JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("list");
		 		// If no entry matches, or the "data" or "list" keys are missing and the exception
		 		// is caught, resultUrl stays null.
		 		for(int index = 0;index < jsonArray.length();index++) {
		 			JSONObject jsonObject_ = jsonArray.optJSONObject(index);

		 			if(jsonObject_ != null) {
		 				if(TextUtils.equals(name, jsonObject_.optString("name")) == true) {
		 					resultUrl = jsonObject_.optString("liveUrl");
		 					return;
		 				}
		 			}
		 		}
		 	} catch(Exception ex) {
		 		return;
		 	}
		 }
	}

	/**
	 * The API address comes from ChannelUrlProvider for the "id" parameter, using the application
	 * context. The reply must contain both key names before it is parsed.
	 */
	private void resolveRtmp(String url) {
		String id = null;
		Map<String, String> parameterMap = null;

		parameterMap = ParserUtil.parseUrlParams(url);

	 	id = parameterMap.get("id");

	 	Context context = Utility.getContext();
	 	
	 	if (TextUtils.isEmpty(id)) {
	 		resultUrl = "error://id=null";
	 	} else {
		 	String api = ChannelUrlProvider.getInstance(context).getApiUrl(id);
		 	
		 	String jsonStr = HttpHelper.getContent2(api, null, false);

			if(TextUtils.isEmpty(jsonStr) || jsonStr.contains("rtmp_url") == false || jsonStr.contains("rtmp_live") == false) {
		 		jsonStr = HttpHelper.getContent2(api, null, false);
				if(TextUtils.isEmpty(jsonStr) || jsonStr.contains("rtmp_url") == false || jsonStr.contains("rtmp_live") == false) {
		 			resultUrl = "error://jsonStr=null";
		 			return;
		 		}
		 	}

		 	try {
		 		JSONObject jsonObject = new JSONObject(jsonStr);

		 		JSONObject jsonObjectData = jsonObject.optJSONObject("data");

		 		// The two fields are joined with a slash, so "A" and "B" give "A/B". getString
		 		// throws when "rtmp_live" is absent, and the catch leaves resultUrl null.
		 		resultUrl = String.format("%s/%s", jsonObjectData.optString("rtmp_url"), jsonObjectData.getString("rtmp_live"));
		 	} 
 			catch(Exception ex) 
 			{
			 		ex.printStackTrace();
		 	}
	 	}
	}

	/**
	 * Runs as two steps. An XML descriptor supplies a drm endpoint, a baseUrl and a url attribute.
	 * The stream address built from them is then sent to the drm endpoint, whose reply body
	 * becomes the result.
	 */
	private void resolveIjntvXml(String url) {

		String id = null;
		Map<String, String> parameterMap = null;

		parameterMap = ParserUtil.parseUrlParams(url);

	 	id = parameterMap.get("id");

	 	if (TextUtils.isEmpty(id)) {
	 		resultUrl = "error://id=null";
	 	} else {
		 	// The doubled %% signs produce literal percent escapes in the formatted string. The id
		 	// fills the only %s.
		 	String api = String.format("http://www.ijntv.cn/m2o/player/channel_xml.php?url=http%%3A%%2F%%2Fzhibo%%2Eijntv%%2Ecn%%2Findex%%2Ephp%%3Fchannel%%3D5&access_token=&id=%s&first=1&extend=", id);
		 	
		 	String xmlStr = HttpHelper.getContent2(api, null, false);

		 	String drm = ParserUtil.extractRegexGroup(xmlStr, "<drm[^>]*>(http://[^<]*)");
		 	String baseUrl = ParserUtil.extractRegexGroup(xmlStr, "baseUrl=\"(http://[^\"]*)");
		 	String urlStr = ParserUtil.extractRegexGroup(xmlStr, "url=\"([^\"]*)");		 	

			// All three values are required. One refetch is tried before the error marker is
			// stored.
			if(TextUtils.isEmpty(drm) || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(urlStr)) {
		 		xmlStr = HttpHelper.getContent2(api, null, false);

		 		drm = ParserUtil.extractRegexGroup(xmlStr, "<drm[^>]*>(http://[^<]*)");
		 		baseUrl = ParserUtil.extractRegexGroup(xmlStr, "baseUrl=\"(http://[^\"]*)");
		 		urlStr = ParserUtil.extractRegexGroup(xmlStr, "url=\"([^\"]*)");	

				if(TextUtils.isEmpty(drm) || TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(urlStr)) {
		 			resultUrl = "error://xmlStr=null";
		 			return;
		 		}	
		 	}

			// The pieces are concatenated without separators, so baseUrl "B" and url "U/" give
			// "BU/live.m3u8".
			String streamUrl = String.format("%s%slive.m3u8", baseUrl, urlStr);

			api = String.format("%s?playerVersion=4%%2E03&refererurl=http%%3A%%2F%%2Fzhibo%%2Eijntv%%2Ecn%%2F&url=%s", drm, Uri.encode(streamUrl));

		 	String jsonStr = HttpHelper.getContent2(api, null, false);

			// A reply that does not echo the stream address triggers one retry. The retry's reply
			// is used as long as it is non-empty, even without the echo.
			if(TextUtils.isEmpty(jsonStr) || jsonStr.contains(streamUrl) == false) {
		 		jsonStr = HttpHelper.getContent2(api, null, false);
		 	}

		 	if(!TextUtils.isEmpty(jsonStr))
		 		resultUrl = jsonStr.trim();
		 	else
		 		resultUrl = "error://playUrl=null";
	 	}
	}

	/**
	 * Uses the same page-scrape pattern as resolveFjtv, but sends no extra headers and calls a
	 * different channel-info page.
	 */
	private void resolveGrtn(String url) {
		String channel_id = null;
		Map<String, String> parameterMap = null;

		parameterMap = ParserUtil.parseUrlParams(url);

	 	channel_id = parameterMap.get("id");

	 	if (TextUtils.isEmpty(channel_id)) {
	 		resultUrl = "error://id=null";
	 	} else {
		 	String html = String.format("http://www.grtn.cn/m2o/channel/channel_info.php?id=%s", channel_id);

		 	List<String> list = ParserUtil.findAllGroups(HttpHelper.getContent2(html, null, false), "(http[^\"']*m3u8[^\"']*)");
		 	
		 	if(list == null || list.size() <= 0) {
		 		list = ParserUtil.findAllGroups(HttpHelper.getContent2(html, null, false), "(http[^\"']*m3u8[^\"']*)");
		 		
		 		if(list == null || list.size() <= 0) {
		 			resultUrl = "error://json=null";
		 			return;
		 		}
		 	}
		 	
		 	// The loop returns on the first reachable link. When all candidates fail, resultUrl
		 	// stays null.
		 	for (String url_ : list) {
		 		String m3u8 = url_.replace("\\/", "/");
				if(!HttpHelper.isStreamUrlValid(m3u8, null, false, 2000))
					continue;
		 		resultUrl = m3u8;
		 		return;
		 	}
	 	}
	}

	/**
	 * Looks up the channel by the "id" parameter, which is sent as channel_name. Otherwise it
	 * follows the scrape, retry and probe pattern.
	 */
	private void resolvePalaPala(String url) {
		String channel_name = null;
		Map<String, String> parameterMap = null;

		parameterMap = ParserUtil.parseUrlParams(url);

	 	channel_name = parameterMap.get("id");

	 	if (TextUtils.isEmpty(channel_name)) {
	 		resultUrl = "error://id=null";
	 	} else {
		 	// This header map is built but is not passed to either getContent2 call below.
		 	Map<String, String> additionHtppRequestHeaders = new HashMap<String, String>(1);
		 	additionHtppRequestHeaders.put("User-Agent", "okhttp/2.7.0");

		 	String html = String.format("http://znewsapp-c.pala-pala.net/voteFlow/get_live_detail_info?channel_name=%s", channel_name);

		 	List<String> list = ParserUtil.findAllGroups(HttpHelper.getContent2(html, null, false), "(http[^\"']*m3u8[^\"']*)");
		 	
		 	if(list == null || list.size() <= 0) {
		 		list = ParserUtil.findAllGroups(HttpHelper.getContent2(html, null, false), "(http[^\"']*m3u8[^\"']*)");
		 		
		 		if(list == null || list.size() <= 0) {
		 			resultUrl = "error://json=null";
		 			return;
		 		}
		 	}
		 	
		 	for (String url_ : list) {
		 		String m3u8 = url_.replace("\\/", "/");
				if(!HttpHelper.isStreamUrlValid(m3u8, null, false, 2000))
					continue;
		 		resultUrl = m3u8;
		 		return;
		 	}
	 	}
	}
	
	/**
	 * Scrapes an already-rebuilt http address for links containing "flv".
	 */
	private void resolveFlv(String url) {
		if(TextUtils.isEmpty(url)) {
			resultUrl = "error://url=null";
		} else {
		 	// The first attempt passes true to getContent2 and stops each match at a hyphen. The
		 	// retry passes false and allows hyphens, so it can return longer candidates than the
		 	// first try.
		 	List<String> list = ParserUtil.findAllGroups(HttpHelper.getContent2(url, null, true), "(http[^\"']*flv[^\"'-]*)");
		 	
		 	if(list == null || list.size() <= 0) {
		 		list = ParserUtil.findAllGroups(HttpHelper.getContent2(url, null, false), "(http[^\"']*flv[^\"']*)");
		 		
		 		if(list == null || list.size() <= 0) {
		 			resultUrl = "error://json=null";
		 			return;
		 		}
		 	}
		 	
		 	for (String url_ : list) {
		 		String m3u8 = url_.replace("\\/", "/");
				if(!HttpHelper.isStreamUrlValid(m3u8, null, false, 2000))
					continue;
		 		resultUrl = m3u8;
		 		return;
		 	}
		}
	}

	private void resolveGstv(String url) {
		String channel_id = null;
		Map<String, String> parameterMap = null;

		parameterMap = ParserUtil.parseUrlParams(url);

	 	channel_id = parameterMap.get("id");

	 	if (TextUtils.isEmpty(channel_id)) {
	 		resultUrl = "error://id=null";
	 	} else {
		 	String html = String.format("http://www.gstv.com.cn/m2o/channel/channel_info.php?id=%s", channel_id);

		 	List<String> list = ParserUtil.findAllGroups(HttpHelper.getContent2(html, null, false), "(http[^\"']*m3u8[^\"']*)");
		 	
		 	if(list == null || list.size() <= 0) {
		 		list = ParserUtil.findAllGroups(HttpHelper.getContent2(html, null, false), "(http[^\"']*m3u8[^\"']*)");
		 		
		 		if(list == null || list.size() <= 0) {
		 			resultUrl = "error://json=null";
		 			return;
		 		}
		 	}
		 	
		 	for (String url_ : list) {
		 		String m3u8 = url_.replace("\\/", "/");
				if(!HttpHelper.isStreamUrlValid(m3u8, null, false, 2000))
					continue;
		 		resultUrl = m3u8;
		 		return;
		 	}
	 	}
	}

	/**
	 * The url argument is ignored. Any non-empty value counts, including error markers, while null
	 * and the "" from findValidMatch do not.
	 */
	@Override
	public final boolean hasResult(String url) {
		return !TextUtils.isEmpty(resultUrl);
	}

	/**
	 * Accepts only addresses starting with one of the listed scheme prefixes. These prefixes must
	 * stay in step with the dispatch in ParseTask2.run.
	 */
	@Override
	public final boolean canParse(String url) {
		
		return 
			!TextUtils.isEmpty(url) 
			&& (
					url.startsWith("moli2-gansutv-v1://")
					|| url.startsWith("moli2-guangdongtv-v1://")
					|| url.startsWith("moli2-guangdongtv-v2://")
					|| url.startsWith("cditv://http://")
					|| url.startsWith("moli2-sohutv-v1://")
					|| url.startsWith("moli2-chongqingtv-v1://")
					|| url.startsWith("moli2-fujiantv-v1://")
					|| url.startsWith("moli2-jinantv-v1://")
					|| url.startsWith("moli2-regex-v1://")
					|| url.startsWith("moli2-jinantv-v1://")
					|| url.startsWith("moli2-douyu-v1://")
			)
		;
	}

	/**
	 * Returns whatever the last published result is, possibly null or an error marker.
	 */
	@Override
	public final String getParsedUrl(String oldURL) {
		return resultUrl;
	}

	@Override
	public final void startParse(String url) {
		super.startParse(url);
		// The reset happens under the same lock the worker uses to publish, so any earlier task's
		// result is dropped from this point on.
		synchronized (this) {
			currentTask = null;
			resultUrl = null;
		}
		if(TextUtils.isEmpty(url)) {
			// An empty address fails at once on the calling thread and starts no worker.
			resultUrl = "error://url=null";
		} else {
		 	this.stats.startTime = System.currentTimeMillis();
			ParseTask2 task = new ParseTask2(this, url);
			// The task is stored before its thread starts, so its identity check at publish time
			// can succeed.
			currentTask = task;
			new Thread(task).start();
		}
	}

	@Override
	public final void endParse(String url) {
		super.endParse(url);
		// Clearing the result makes hasResult() false; a worker still running no longer publishes
		// its result here.
		synchronized (this) {
			currentTask = null;
			resultUrl = null;
		}
	}

	 // Resolves the play URL on a worker thread and records the stats when done.
	 class ParseTask2 implements Runnable {
		  /**
		   * The address being resolved. run may rewrite it before dispatch.
		   */
		  private String url;
		  /**
		   * A fresh instance that receives the resolve methods' writes, so the owner's resultUrl
		   * changes only through the guarded copy.
		   */
		  private LiveSourceParser parser;
		  /**
		   * The parser that started this task and that receives the published result.
		   */
		  private LiveSourceParser owner;

		  ParseTask2(LiveSourceParser parser, String url) {
		   this.url = url;
		   this.owner = parser;
		   this.parser = new LiveSourceParser();
		  }

		  @Override
		  public void run() {
			try {
				// Prefixes are tested in this order and at most one resolver runs. An unmatched
				// address leaves the worker's result null.
				if(url.startsWith("moli2-gansutv-v1://")) {
					parser.resolveGstv(url);
				} 
			 	else if(url.startsWith("cditv://http://")) {
			 		url = url.replace("cditv://http://", "");
			 		url = String.format("%s%s", "http://", url);
			 		parser.resolveFlv(url);
			 	}
			 	else if(url.startsWith("moli2-guangdongtv-v1://")) {
					parser.resolveGrtn(url);
				} 
			 	else if(url.startsWith("moli2-guangdongtv-v2://")) {
					parser.resolvePalaPala(url);
				} 
				else if (url.startsWith("moli2-sohutv-v1://")) {
					parser.resolveSohu(url);
				} else if (url.startsWith("moli2-chongqingtv-v1://")) {
					parser.resolveCbg(url);
				} else if (url.startsWith("moli2-fujiantv-v1://")) {
					parser.resolveFjtv(url);
				} else if (url.startsWith("moli2-jinantv-v1://")) {
					parser.resolveIjntvXml(url);
				} else if (url.startsWith("moli2-regex-v1://")) {
					parser.resolveRegex(url);
				} else if (url.startsWith("moli2-douyu-v1://")) {
					parser.resolveRtmp(url);
				}
		 	} catch(Exception ex) {
		 		// The finally block still runs after this return, so whatever the worker instance
		 		// holds is published and stats are recorded.
		 		return;
		 	} finally {
				synchronized (owner) {
					// A task replaced by startParse or cleared by endParse fails this check, and
					// its result is dropped.
					if (owner.currentTask == this) {
						owner.resultUrl = parser.resultUrl;
					}
				}
				// This runs for every task, current or not, and outside the lock. It copies the
				// owner's current resultUrl into stats.
				owner.recordStats();
			}
		}
	}
}
