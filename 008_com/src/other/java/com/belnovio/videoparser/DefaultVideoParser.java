/*
 * Routes a page URL to the first registered site parser that accepts it, turns that parser's
 * definition-to-URL map into a list of play results, and records each attempt with a
 * ParseRecorder. The entry points parse2, internalParse2 and parser all funnel into internalParse;
 * they differ in recorder mode, in how the source and context are wrapped, and in parser's
 * flattening of results into url/definition items. The caller's IParserContext is kept in a
 * thread-local, so static helpers such as isServerMod, getExtraInfo and parserLog can reach it
 * from the same thread during a parse. Static trace and proxy flags are shared by every instance.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Log;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.IParserContext;
import com.belnovio.android.plugin.IPluginLoger;
import com.belnovio.android.plugin.IVideoParser;
import com.belnovio.android.plugin.ParseResultImp;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;
import com.jalronor.android.statistic.AutoStatGateway;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultVideoParser implements IVideoParser {

	/**
	 * When true, internalParse appends each non-empty result map to a per-day file under the temp
	 * path.
	 */
	private static boolean _needTrace = false;
	private static boolean _enableProxy = true;
	private ArrayList mParserList = null;
	/**
	 * Set through setTestZeroUrlEnable; when true, internalParse drops http results whose
	 * definition is null, unless their URL contains a key from _skipTestContentList.
	 */
	private boolean _needTestUrl = false;
	public final static String kLogTag = DefaultVideoParser.class.getName();
	private boolean _isCancel;

	/**
	 * Holds one IParserContext per thread, so parses running on different threads each see their
	 * own context; it is set by parse2 and again by internalParse.
	 */
	private static ThreadLocal _localThreadData = new ThreadLocal();
	public DefaultVideoParser() {
		// Order matters: lookup stops at the first parser whose supports() accepts the URI, so an
		// earlier entry wins whenever several accept the same URL.
		mParserList = new ArrayList();
		mParserList.add(new SiteParserH());
		mParserList.add(new BaseVideoParser());
		mParserList.add(new TudouParser());
		mParserList.add(new SohuVideoParser());
		mParserList.add(new LetvParser());
		mParserList.add(new SiteParserEt());
		mParserList.add(new SiteParserCv());
		mParserList.add(new SiteParserDo());
		mParserList.add(new SiteParserCt());
		mParserList.add(new SiteParserU());
		mParserList.add(new SiteParserDx());
		mParserList.add(new SiteParserAr());
		mParserList.add(new SiteParserBy());
		mParserList.add(new SiteParserEu());
		mParserList.add(new SiteParserAb());
		mParserList.add(new SiteParserBj());
		mParserList.add(new SiteParserBa());
		mParserList.add(new SiteParserFo());
		mParserList.add(new SiteParserG());
		mParserList.add(new SiteParserBd());
		mParserList.add(new SiteParserCs());
		mParserList.add(new SiteParserAy());
		mParserList.add(new SiteParserCm());
		mParserList.add(new SiteParserCp());
		mParserList.add(new SiteParserFp());
		mParserList.add(new SiteParserCn());
		mParserList.add(new SiteParserFa());
		mParserList.add(new SiteParserQ());
		mParserList.add(new SiteParserA());
		mParserList.add(new SiteParserCd());
		mParserList.add(new SiteParserBk());
		mParserList.add(new SiteParserCi());
		mParserList.add(new SiteParserV());
		mParserList.add(new PeopleTvParser());
		mParserList.add(new SiteParserEj());
		mParserList.add(new SiteParserBw());
		mParserList.add(new SiteParserEq());
		mParserList.add(new SiteParserX());
		mParserList.add(new SiteParserAj());
		mParserList.add(new SiteParserAw());		
		mParserList.add(new PageLinkParser());
		mParserList.add(new SiteParserFm());
		mParserList.add(new SiteParserAh());
		mParserList.add(new SiteParserBm());
		mParserList.add(new SiteParserAd());
		mParserList.add(new SiteParserEz());
		mParserList.add(new SiteParserEm());
		mParserList.add(new SiteParserJ());
		mParserList.add(new SiteParserE());
		mParserList.add(new SiteParserDt());
		mParserList.add(new SiteParserDf());
		mParserList.add(new SiteParserCy());
		mParserList.add(new SiteParserEs());
		mParserList.add(new SiteParserZ());
		mParserList.add(new SiteParserEx());
		mParserList.add(new SiteParserO());
		mParserList.add(new SiteParserAn());
		mParserList.add(new SiteParserCe());
		
		// URLs containing this fragment are exempt from the definition check that internalParse
		// applies when URL testing is enabled.
		_skipTestContentList.add("jobsfe.funshion.com");
	}

	public void cancel() {
		this._isCancel = true;
	}

	public int getVersion() {
		return 201705120;
	}

	public boolean isCancel() {
		return this._isCancel;
	}

	public IParseResult parse(IParseSource p_source) {
		throw new UnsupportedOperationException("deprecated");
	}

	/**
	 * The first block is best-effort: statistics, context setup and source reporting sit inside a
	 * catch of Throwable, so a failure there never stops the parse. Because internalParse sets the
	 * context again, it is in place even if this block throws early. Afterwards a ParserException
	 * is recorded and rethrown unchanged, while any other Throwable is recorded and rethrown as a
	 * ParserException with code 6.
	 */
	public List parse2(IParseSource p_source, IParserContext context) {
		ParseRecorder recorder = new ParseRecorder(ParseRecorder.MODE_SIMPLE);
		try {
			if (AutoStatGateway.isMIBox()) {
				AutoStatGateway.autoStat(context);
			}
			
			DefaultVideoParser.setContext(context);
			Map extraInfo = getExtraInfo();
			com.stat.report.ParseSourceReporter.getInstance().report(p_source, extraInfo);
		} catch (Throwable e) {
		}
		
		try {
			List result =  internalParse(p_source, context);
			recorder.recordResult(p_source, result);
			return result;
		} catch (ParserException e) {
			e.printStackTrace();
			recorder.recordError(p_source, e);
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			ParserException pe = new ParserException(6, e.getMessage());
			recorder.recordError(p_source, pe);
			throw pe;
		}
	}
	
	/**
	 * Each of these app-type checks returns false if Utility.getAppType throws, so a failed lookup
	 * reads as "not this app".
	 */
	public static boolean isMoliTVHD() {
		try {
			AppType appType = Utility.getAppType();
			if (appType == AppType.MoliTVHD) return true;
		} catch (Throwable e) {}
		return false;
	}
	
	public static boolean isJalroNor() {
		try {
			AppType appType = Utility.getAppType();
			if (appType == AppType.JalroNor) return true;
		} catch (Throwable e) {}
		return false;
	}

	public static boolean isFreshVideo() {
		try {
			AppType appType = Utility.getAppType();
			if (appType == AppType.MoliFreshVideo) return true;
		} catch (Throwable e) {}
		return false;
	}
	
	public static boolean isCIBN() {
		try {
			AppType appType = Utility.getAppType();
			if (appType == AppType.MoliTVCIBN) return true;
		} catch (Throwable e) {}
		return false;
	}
	
	public static boolean isMoliVideo() {
		try {
			AppType appType = Utility.getAppType();
			if (appType == AppType.MoliVideo) return true;
		} catch (Throwable e) {}
		return false;
	}
	
	public static boolean isMoliExercise() {
		try {
			AppType appType = Utility.getAppType();
			if (appType == AppType.MoliExercise) return true;
		} catch (Throwable e) {}
		return false;
	}
	
	public static void setContext(IParserContext context) {
		_localThreadData.set(context);
	}
	
	public static IParserContext getContext() {
		return (IParserContext)_localThreadData.get();
	}
	
	/**
	 * Probes the context's runtime class by reflection for a public no-argument isServerMod; if
	 * getMethod throws NoSuchMethodException the result stays false. It is also false when no
	 * context is set on this thread.
	 */
	public static boolean isServerMod() {
		boolean result = false;
		IParserContext context = getContext();
		if (context != null) {
			try {
				Method m = context.getClass().getMethod("isServerMod");
				if (m != null) {
					result = context.isServerMod();
				}
			} catch (NoSuchMethodException e) {
			}
		}
		return result;
	}

	/**
	 * Uses the same reflective probe as isServerMod; returns null when no context is set on this
	 * thread or the method cannot be found.
	 */
	public static Map getExtraInfo() {
		IParserContext context = getContext();
		if (context != null) {
			try {
				Method m = context.getClass().getMethod("getExtraInfo");
				if (m != null) {
					return context.getExtraInfo();
				}
			} catch (NoSuchMethodException e) {
				
			}
		}
		return null;
		
	}

	public static boolean isProxyEnable() {
		return _enableProxy;
	}

	public static void setEnableProxy(boolean enable) {
		_enableProxy = enable;
	}

	public static void setTrace(boolean enable) {
		_needTrace = enable;
	}

	public static boolean needTrace() {
		return _needTrace;
	}
	
	/**
	 * Throws code 5 for a null URI or an empty host, but returns null when no parser matches,
	 * unlike internalParse, which throws code 7 in that case.
	 */
	public BaseParser getParserByUrl(Uri pageuri) {
		if (pageuri == null ) throw new ParserException(5 ,"soureUrl format error");
		if (Utility.stringIsEmpty(pageuri.getHost())) throw new ParserException(5, "pageuri.gethost is empty");
		Log.d(kLogTag, "--- get parser by url " + pageuri.toString());
		for (Iterator iter = mParserList.iterator(); iter.hasNext();) {
			BaseParser parser = (BaseParser)iter.next();
			if (parser.supports(pageuri)) {
				return parser;
			}
		}
		return null;
	}
	
	private List _skipTestContentList =  new ArrayList();
	/**
	 * Plain substring match: any URL containing a listed key returns false, wherever in the URL
	 * the key appears.
	 */
	private boolean canTestContent(String url) {
		for (String skiperKey : (List<String>) _skipTestContentList) {
			if (url.contains(skiperKey)) return false;
		}
		return true;
	}

	/**
	 * Reads the context set on the current thread; when its logger is null the JSON is silently
	 * dropped.
	 */
	public static void parserLog(JSONObject json) {
		IParserContext context = DefaultVideoParser.getContext();
		IPluginLoger logger = context.getLoger();
		if (logger != null) {
			logger.log(json);
		}
	}
	

	/**
	 * Error codes follow the path through the method: 5 for an unusable source URL, 6 for an empty
	 * parser list, 7 when no parser accepts the URL, and 6 when no playable result remains at the
	 * end.
	 */
	public List internalParse(final IParseSource p_source, IParserContext context) {
		setContext(context);
		Date begin = new Date();
		String soureUrl = p_source.getParseSource();
		Uri pageuri = Uri.parse(soureUrl);
		// A source without a scheme, such as "example/path", parses to a Uri with a null host and
		// is rejected here with code 5.
		if (pageuri == null || pageuri.getHost() == null) throw new ParserException(5 ,"soureUrl format error");
		Map localResult = null;
		boolean supported = false;
		if (mParserList == null || mParserList.size() == 0) throw new ParserException(6 ," ArrayList<BaseParser> null or empty");
		Utility.LogD(kLogTag, "--- begin parser " + pageuri.toString());
		// Only the first accepting parser runs; if it returns a null or empty map, no later parser
		// is tried and the method ends with code 6.
		for (Iterator iter = mParserList.iterator(); iter.hasNext();) {
			BaseParser parser = (BaseParser)iter.next();
			if (parser.supports(pageuri))  {
				supported = true;
				localResult = parser.parse(pageuri);
				break;
			}
		}
		
		if (supported == false ) {
			throw new ParserException(7, "can not find parser for parsing " + pageuri.toString());
		}
		
		
		// The file name is today's date in yyyy-MM-dd form plus ".result", and the writer opens in
		// append mode, so several traced parses on the same day accumulate in one file.
		if (_needTrace && localResult != null && localResult.size() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String fileName = Utility.combinePath(BaseSetting.getTempPath(), sdf.format(new Date()) + ".result");
			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(fileName, true));
				bw.append("\r\n=====================================\r\n");
				bw.append(String.format("url: %s", soureUrl));
				bw.append("\r\n");
				for (Object key : localResult.keySet()) {
					bw.append(String.format("%s: %s", key, localResult.get(key)));
					bw.append("\r\n");
				}
				bw.append("\r\n=====================================\r\n");
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		List result = new ArrayList();
		if (localResult != null && localResult.size() > 0) {
			for (Object keyObj : localResult.keySet()) {
				// Keys must be VideoDefinition and values String; any other type raises
				// ClassCastException, which the public entry points turn into code 6.
				VideoDefinition definition = (VideoDefinition) keyObj;
				ParseResultImp parsResult = new ParseResultImp((String)localResult.get(keyObj));
				parsResult.setVideoDefinition(definition);
				Method setExtraInfoMethod = null;
				try {
					// setExtraInfo is looked up by reflection; when it is absent the stack trace
					// is printed and the result goes on without extra info.
					setExtraInfoMethod = parsResult.getClass().getMethod("setExtraInfo", Map.class);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				if (setExtraInfoMethod != null) {
					try {
						// Prefers the URL that BaseParser reports as current, falling back to the
						// original source URL when that is empty.
						if (Utility.stringIsEmpty(BaseParser.getCurrentUrl())) {
							setExtraInfoMethod.invoke(parsResult, BaseParser.buildExtraInfo(soureUrl));
						} else {
							setExtraInfoMethod.invoke(parsResult, BaseParser.buildExtraInfo(BaseParser.getCurrentUrl()));
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				
				// The duration runs from the start of internalParse to this item, so later items
				// in the same map carry equal or larger values that include the time spent on
				// earlier items.
				Date end = new Date();
				long duration = end.getTime()  - begin.getTime();
				String tempUrl = "";
				parsResult.setParsDuration(duration);
				Utility.LogD(kLogTag, "--- end parser " + pageuri.toString() + " dur: " + duration);
				tempUrl = parsResult.getVideoUrl();
				List zeroUrl = new ArrayList();
				// With testing on, an http result with no definition is skipped through continue;
				// https URLs, URLs matching the skip list and everything else when testing is off
				// are always added.
				if (_needTestUrl && tempUrl != null && tempUrl.startsWith("http://") && canTestContent(tempUrl)) {
					if (parsResult.getDefine() == null) {
						continue;
					}
					result.add(parsResult);
				} else {
					result.add(parsResult);
				}
				
				// Any collected URLs are sent to the context logger as a JSON array under the key
				// "zeroUrl".
				if (zeroUrl.size() > 0) {
					JSONObject zeroUrlObject = new JSONObject();
					try {
						zeroUrlObject.put("zeroUrl", new JSONArray(zeroUrl));
						parserLog(zeroUrlObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Utility.LogD(kLogTag, "--- parser result " + String.format("%s: %s", definition, localResult.get(definition)));
			}
			// Runs after the loop because every item reads BaseParser.getCurrentUrl; it is reached
			// only when the parser's map was non-empty.
			BaseParser.resetState("");
		}
		
		// For example, when testing is on and every http item lacked a definition, nothing was
		// added and the parse fails here with code 6.
		if (result.size() == 0) {
			throw new ParserException(6,"no video url can play");
		}
		return result;
	}
	
	
	/**
	 * Same error handling as the second half of parse2, but with the full recorder mode and
	 * without the statistics and reporting step; the context is set only inside internalParse.
	 */
	public List internalParse2(final IParseSource p_source, IParserContext context) {
		ParseRecorder recorder = new ParseRecorder(ParseRecorder.MODE_FULL);
		try {
			List result =  internalParse(p_source, context);
			recorder.recordResult(p_source, result);
			return result;
		} catch (ParserException e) {
			e.printStackTrace();
			recorder.recordError(p_source, e);
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			ParserException pe = new ParserException(6, e.getMessage());
			recorder.recordError(p_source, pe);
			throw pe;
		}
	}
	
	public void setTestZeroUrlEnable(boolean enable) {
		_needTestUrl = enable;
	}
	
	/**
	 * Wraps the raw source string and options map so internalParse can use them, then returns one
	 * ParseResultItem per result, in the same order, holding its video URL and definition.
	 */
	public Object[] parser(String source, Map options) {
		ParseRecorder recorder = new ParseRecorder(ParseRecorder.MODE_SIMPLE);
		ParseSourceWrapper wrapper = new ParseSourceWrapper(this, source);
		try {
			List result =  internalParse(wrapper, new ParserContextWrapper(this, options));
			recorder.recordResult(wrapper, result);
			List tempResult = new ArrayList();
			for (int i = 0; i < result.size(); i++) {
				IParseResult parseResult = (IParseResult) result.get(i);
				ParseResultItem item = new ParseResultItem(parseResult.getVideoUrl(), parseResult.getDefine());
				tempResult.add(item);
			}
			return tempResult.toArray();
		} catch (ParserException e) {
			e.printStackTrace();
			recorder.recordError(wrapper, e);
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			ParserException pe = new ParserException(6, e.getMessage());
			recorder.recordError(wrapper, pe);
			throw pe;
		}
	}
}
