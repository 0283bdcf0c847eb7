/*
 * Builds statistics log requests for video parsing and fires each one on a new thread. logFailure
 * and logSuccess start from the instance's log URL or OTHER_LOG_URL and add a res code.
 * appendSourceParams then adds the page host, an optional media id and, through appendExtraParams,
 * device and app fields from DefaultVideoParser.getExtraInfo(). logError does the same against
 * ERROR_LOG_URL without a parse source. Free-text values such as the page URL, session and error
 * message travel as M-* HTTP headers, not in the query. The task classes then call sendLogRequest,
 * which issues one GET and reports success for any status below 400.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParserLogger {
	/**
	 * The host is chosen once, at class initialisation, from DefaultVideoParser.isCIBN(); the four
	 * log URLs differ only in their path.
	 */
	public static final String PARSER_LOG_URL = "http://"
			+ (DefaultVideoParser.isCIBN()?"stats.partner.example:9312":"stats.vendor.example:9312") + "/parser";
	public static final String OTHER_LOG_URL = "http://"
			+ (DefaultVideoParser.isCIBN()?"stats.partner.example:9312":"stats.vendor.example:9312") + "/other";
	public static final String ERROR_LOG_URL = "http://"
			+ (DefaultVideoParser.isCIBN()?"stats.partner.example:9312":"stats.vendor.example:9312") + "/perr";
	public static final String AUTO_LOG_URL = "http://"
			+ (DefaultVideoParser.isCIBN()?"stats.partner.example:9312":"stats.vendor.example:9312") + "/auto";
	public static final String TAG = ParserLogger.class.getSimpleName();
	private String logUrl;
	/**
	 * A null or empty url falls back to PARSER_LOG_URL; logUrl is read only by the four app checks
	 * in logFailure and logSuccess.
	 */
	public ParserLogger(String url) {
		if (TextUtils.isEmpty(url)) {
			this.logUrl = PARSER_LOG_URL;
		}else{
			logUrl = url;
		}
	}

	public void logFailure(final IParseSource source,
			final ParserException pe) {
		Log.d(TAG, "begin log failed");
		Map extraInfo = DefaultVideoParser.getExtraInfo();
		StringBuilder builder = new StringBuilder();
		Map headers = new HashMap();
		// Only these four app variants post to logUrl; every other app reports to OTHER_LOG_URL,
		// whatever URL was passed to the constructor.
		if(DefaultVideoParser.isJalroNor() || DefaultVideoParser.isMoliTVHD() || DefaultVideoParser.isMoliVideo() || DefaultVideoParser.isFreshVideo())
		   builder.append(logUrl);
		else
			builder.append(OTHER_LOG_URL);
		if(pe != null)
		{
			String message = pe.getMessage();
			// The message is cut to its first 30 characters before encoding, e.g. a 45-character
			// message sends only characters 0 to 29.
			if(!Utility.stringIsEmpty(message))
			{
				int len = message.length();
				int length = Math.min(len, 30);
				headers.put("M-Error", Utility.encode(pe.getMessage().substring(0, length)));
			}
		}
		// res must come first because every later pair begins with &.
		builder.append("?res=").append(pe.getErrorCode());
		appendSourceParams(source, builder, extraInfo, headers);
		// The builder and headers are handed over whole; nothing appends to them after the thread
		// starts.
		Thread thread = new Thread(new FailureLogTask(this, builder, headers));
		thread.start();
	}

	public void logSuccess(final IParseSource source,
			final List urls) {
		Log.d(TAG, "begin log success");
		Map extraInfo = DefaultVideoParser.getExtraInfo();
		StringBuilder builder = new StringBuilder();
		HashMap headers = new HashMap();
		if(DefaultVideoParser.isJalroNor() || DefaultVideoParser.isMoliTVHD() || DefaultVideoParser.isMoliVideo() || DefaultVideoParser.isFreshVideo())
			   builder.append(logUrl);
		else
			builder.append(OTHER_LOG_URL);
		builder.append("?res=0");
		appendSourceParams(source, builder, extraInfo, headers);
		// Only the first result's getParseDuration is reported as dur.
		if(urls.size() > 0){
			IParseResult pr = (IParseResult)urls.get(0);
			builder.append("&dur=").append(pr.getParseDuration());
		}
		// vd lists each result's definition as an int, comma-separated in list order, e.g. three
		// results mapping to 1, 2 and 5 give &vd=1,2,5; the last item skips the comma, so there is
		// no trailing one.
		String vd = "";
		for(int i=0;i<urls.size();i++){
			if(i != urls.size() -1){
				vd += VideoDefinition.intValue(((IParseResult)urls.get(i)).getDefine()) + ",";
			}else{
				vd += VideoDefinition.intValue(((IParseResult)urls.get(i)).getDefine());
			}
		}
		if(vd != ""){
			builder.append("&vd=" + vd);
		}		
		Thread thread = new Thread(new SuccessLogTask(this, builder, headers));
		thread.start();
	}

	/**
	 * Reports an error not tied to a parse source: source and the first 100 characters of error,
	 * encoded, go in headers, and the page host goes in the query.
	 */
	public static void logError(String url, String source, String error) {
		StringBuilder builder = new StringBuilder(ParserLogger.ERROR_LOG_URL);
		Map headers = new HashMap();
		Map extraInfo = DefaultVideoParser.getExtraInfo();
		headers.put("M-Source", source);
		if (!Utility.stringIsEmpty(error)) {
			String tag = error.substring(0,
					Math.min(error.length(), 100));
			headers.put("M-Error", Utility.encode(tag));
		}
		// err is sent with an empty value; the following pairs all start with &, giving for
		// example ?err=&site=host.
		builder.append("?err=");

		if (!Utility.stringIsEmpty(url)) {
			Uri uri = Uri.parse(url);
			builder.append("&site=").append(uri.getHost());

			headers.put("M-Page-Url", url);
		}
		// With no extra info the method returns here and no request is sent at all.
		if (extraInfo == null || extraInfo.isEmpty()) {
			return;
		}
		if (extraInfo.containsKey("session")) {
			headers.put("M-Session-Id", extraInfo.get("session").toString());
		}
		appendExtraParams(builder, extraInfo);
		Thread t = new Thread(new ErrorLogTask(builder, headers));
		t.start();
	}

	/**
	 * Appends nothing when extraInfo is null or empty; otherwise it always adds pver, adds each
	 * known key only if present in this fixed order, and always adds apptype, falling back to
	 * Utility.getAppType().
	 */
	private static StringBuilder appendExtraParams(StringBuilder builder,
			Map extraInfo) {
		if (!(extraInfo == null || extraInfo.isEmpty())) {
			builder.append("&pver=").append(new DefaultVideoParser().getVersion());
			if (extraInfo.containsKey("vid")) {
				builder.append("&vid=").append(extraInfo.get("vid"));
			}
			if (extraInfo.containsKey("cid")) {
				builder.append("&cid=").append(extraInfo.get("cid"));
			}
			if (extraInfo.containsKey("epid")) {
				builder.append("&epid=").append(extraInfo.get("epid"));
			}
			if (extraInfo.containsKey("fvid")) {
				builder.append("&fvid=").append(extraInfo.get("fvid"));
			}
			if (extraInfo.containsKey("fid")) {
				builder.append("&fid=").append(extraInfo.get("fid"));
			}
			if (extraInfo.containsKey("region")) {
				builder.append("&region=").append(extraInfo.get("region"));
			}
			if (extraInfo.containsKey("version")) {
				builder.append("&version=").append(extraInfo.get("version"));
			}
			if (extraInfo.containsKey("app")) {
				builder.append("&app=").append(extraInfo.get("app"));
			}
			if (extraInfo.containsKey("uuid")) {
				builder.append("&uuid=").append(extraInfo.get("uuid"));
			}
			if (extraInfo.containsKey("os")) {
				builder.append("&os=").append(extraInfo.get("os"));
			}
			if (extraInfo.containsKey("deviceid")) {
				builder.append("&deviceid=").append(extraInfo.get("deviceid"));
			}
			if (extraInfo.containsKey("userid")) {
				builder.append("&userid=").append(extraInfo.get("userid"));
			}
			if (extraInfo.containsKey("model")) {
				builder.append("&model=").append(extraInfo.get("model"));
			}
			if (extraInfo.containsKey("buildboard")) {
				builder.append("&buildboard=").append(extraInfo.get("buildboard"));
			}
			if (extraInfo.containsKey("buildbrand")) {
				builder.append("&buildbrand=").append(extraInfo.get("buildbrand"));
			}
			if (extraInfo.containsKey("buildcpuabi")) {
				builder.append("&buildcpuabi=").append(extraInfo.get("buildcpuabi"));
			}
			if (extraInfo.containsKey("builddevice")) {
				builder.append("&builddevice=").append(extraInfo.get("builddevice"));
			}
			if (extraInfo.containsKey("builddisplay")) {
				builder.append("&builddisplay=").append(extraInfo.get("builddisplay"));
			}
			// Only the fingerprint and the two cpu fields are URL-encoded; other values are
			// appended as their toString text.
			if (extraInfo.containsKey("buildfingerprint")) {
				builder.append("&buildfingerprint=").append(Utility.encode((String) extraInfo.get("buildfingerprint")));
			}
			if (extraInfo.containsKey("buildhost")) {
				builder.append("&buildhost=").append(extraInfo.get("buildhost"));
			}
			if (extraInfo.containsKey("buildid")) {
				builder.append("&buildid=").append(extraInfo.get("buildid"));
			}
			if (extraInfo.containsKey("buildmanufacturer")) {
				builder.append("&buildmanufacturer=").append(extraInfo.get("buildmanufacturer"));
			}
			if (extraInfo.containsKey("buildproduct")) {
				builder.append("&buildproduct=").append(extraInfo.get("buildproduct"));
			}
			if (extraInfo.containsKey("buildtags")) {
				builder.append("&buildtags=").append(extraInfo.get("buildtags"));
			}
			if (extraInfo.containsKey("buildtype")) {
				builder.append("&buildtype=").append(extraInfo.get("buildtype"));
			}
			if (extraInfo.containsKey("builduser")) {
				builder.append("&builduser=").append(extraInfo.get("builduser"));
			}
			if (extraInfo.containsKey("cpuprocessor")) {
				builder.append("&cpuprocessor=").append(Utility.encode((String) extraInfo.get("cpuprocessor")));
			}
			if (extraInfo.containsKey("cpufeature")) {
				builder.append("&cpufeature=").append(Utility.encode((String) extraInfo.get("cpufeature")));
			}
			if (extraInfo.containsKey("apptype")) {
				builder.append("&apptype=").append(extraInfo.get("apptype"));
			} else {
				builder.append("&apptype=").append(Utility.getAppType().toString());
			}
		}
		return builder;
	}

	/**
	 * Sets M-Page-Url unconditionally, but the site, mid, session header and extra params are
	 * added only when the page URL is non-empty.
	 */
	private static void appendSourceParams(IParseSource source,
			StringBuilder builder, Map extraInfo, Map headers) {
		String pageUrl = source.getParseSource();
		headers.put("M-Page-Url", pageUrl);

		if (!Utility.stringIsEmpty(pageUrl)) {
			Uri uri = Uri.parse(pageUrl);
			builder.append("&site=").append(uri.getHost());

			// getMediaId is looked up by reflection on the source's runtime class; getMethod finds
			// only public methods, and when none exists mid is simply left out.
			Method getMediaId = null;
			try {
				getMediaId = source.getClass().getMethod("getMediaId");
			} catch (NoSuchMethodException ex) {
			}

			if (getMediaId != null) {
				try {
					// The invoke result goes through Utility.parseInt; reflection failures are
					// printed and the query continues without mid.
					int mediaId = Utility.parseInt(getMediaId.invoke(source,
							null));
					builder.append("&mid=").append(mediaId);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

			if (extraInfo != null && extraInfo.containsKey("session")) {
				headers.put("M-Session-Id", extraInfo.get("session").toString());
			}
			appendExtraParams(builder, extraInfo);
		}
	}

	/**
	 * Returns true only when the GET gets a status below 400; a malformed URL, a failure to open
	 * the connection or a request error each return false instead of throwing.
	 */
	public static boolean sendLogRequest(String _url, Map headers) {
	   boolean result = false;
	   URL url;
	try
	{
		url = new URL(_url);
	} catch (MalformedURLException e)
	{
		e.printStackTrace();
		return result;
	}
	HttpURLConnection connection;
	try
	{
		connection = (HttpURLConnection) url.openConnection();
	} catch (IOException e)
	{
		return result;
	}
	// The defaults are set before the caller's headers, so a caller header with the same name
	// replaces them in the loop below.
	connection.setRequestProperty("Version", "HTTP/1.1");
	connection.setRequestProperty("Accept", "*/*");
	connection.setRequestProperty("Accept-Encoding", "deflate");
	connection.setRequestProperty("Connection", "close");
	connection.setConnectTimeout(4000);
	if(null != headers && headers.size() > 0)
		for (Iterator iterator = headers.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry)iterator.next();
			// Keys and values are cast to String, so callers must put only String entries in
			// headers.
			connection.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
		}
	try 
	{
		connection.setRequestMethod("GET");
	} catch (ProtocolException e) 
	{
		return result;
	}
	try {
		// getResponseCode is the call that actually sends the request, and only its status decides
		// the result.
		if (connection.getResponseCode() < 400) {
			result = true;
		} else {
			result = false;
		}
	} catch (IOException e) {
		result = false;
		return result;
	}		
	return result;
  }

	/**
	 * Returns class:method pairs for at most the top five frames, each followed by a comma, e.g.
	 * two frames give a.B:run,c.D:call, with the trailing comma.
	 */
	public static String summarizeStack(Throwable ex) {
		StackTraceElement[] els = ex.getStackTrace();
		int length = Math.min(els.length, 5);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			StackTraceElement el = els[i];
			sb.append(el.getClassName()).append(":").append(el.getMethodName())
					.append(",");
		}
		return sb.toString();
	}
}
