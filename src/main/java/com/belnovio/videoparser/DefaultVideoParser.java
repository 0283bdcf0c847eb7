/*
 * Dispatches a page URL to the first registered site parser whose accepts returns true, then turns
 * its definition-to-URL map into a list of ParseResultImp items. The entry points parse2,
 * internalParse2 and parser all funnel into internalParse. They differ in their logging endpoint
 * and in how the source and context are supplied. internalParse first stores the context in a
 * thread-local, so the static helpers and the site parsers it calls can read extra info, server
 * mode and the logger on the same thread. The trace and proxy flags are static and shared by all
 * instances.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.os.Build;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultVideoParser implements IVideoParser{
	
	/**
	 * Each thread sees only its own parse context. It is set at the start of internalParse and not
	 * cleared here, so it stays on that thread after the parse ends.
	 */
	private static ThreadLocal _localThreadData = new ThreadLocal();
	
	public static void setContext(IParserContext context)
	{
		_localThreadData.set(context);
	}
	public static IParserContext getContext()
	{
		return (IParserContext)_localThreadData.get();
	}
	
	public static Map getExtraInfo()
	{
		// Returns null when no context is set on this thread, or when the context class lacks
		// getExtraInfo, which getMethod reports by throwing NoSuchMethodException.
		Map extraInfo = null;
		IParserContext context = getContext();
		if (context == null)
			return extraInfo;
		
		try {
			// only call it when the context class provides the method
			Method method = context.getClass().getMethod("getExtraInfo");
			if (method == null)
				return extraInfo;
			
			extraInfo = context.getExtraInfo();
		} catch (NoSuchMethodException e) {
			// context without getExtraInfo support
		}
		return extraInfo;
	}
	
	public static boolean isServerMod()
	{
		// Defaults to false when no context is set on this thread or when the context class does
		// not declare isServerMod.
		boolean isServerMod = false;
		IParserContext context = getContext();
		if (context == null)
			return isServerMod;
		
		try {
			// only call it when the context class provides the method
			Method method = context.getClass().getMethod("isServerMod");
			if (method == null)
				return isServerMod;
			
			isServerMod = context.isServerMod();
		} catch (NoSuchMethodException e) {
			// context without isServerMod support
		}
		return isServerMod;
	}
	
	public static void parserLog(JSONObject log)
	{
		IParserContext context = getContext();
		// A context must already be set on this thread. A context whose loger is null, such as
		// MapParserContext, drops the log without error.
		IPluginLoger loger = context.getLoger();
		if (loger != null)
			loger.log(log);
	}

	public static final String kLogTag = DefaultVideoParser.class.getName();
	/**
	 * Registration order is match priority: internalParse and getParserByUrl take the first parser
	 * whose accepts returns true, so a broader matcher placed earlier hides later ones.
	 */
	private ArrayList<VideoParserBase> mParserList = null;
	
	private boolean _isCancel;
	private boolean _needTestUrl = false;
	public void setTestZeroUrlEnable(boolean need)
	{
		_needTestUrl = need;
	}
	
	private List<String> _skipTestContentList = new ArrayList<String>();
	/**
	 * A URL is exempt from testing when it contains any skip entry as a substring. With an empty
	 * skip list, every URL can be tested.
	 */
	private boolean canTestContent(String url)
	{
		for (String item : _skipTestContentList) {
			if (url.contains(item))
				return false;
		}
		return true;
	}
	
	/**
	 * Static, so turning tracing on affects every instance. When it is set, internalParse appends
	 * each non-empty result to a file for the current day.
	 */
	private static boolean _needTrace = false;
	public static boolean needTrace()
	{
		return _needTrace;
	}
	public static void setTrace(boolean trace)
	{
		_needTrace = trace;
	}
	
	private static boolean _enableProxy = true;
	public static boolean isProxyEnable()
	{
		return _enableProxy;
	}
	public static void setEnableProxy(boolean enable)
	{
		_enableProxy = enable;
	}
	
	/**
	 * Each construction builds a full new set of site parsers. DanceCenterVideoParser creates one
	 * of these just to look up a parser for a delegated URL.
	 */
	public DefaultVideoParser() {
		mParserList = new ArrayList<VideoParserBase>();
		mParserList.add(new BaiduVideoParser());

		mParserList.add(new YoukuParser());
		mParserList.add(new TudouParser());
		mParserList.add(new SohuVideoParser());
		mParserList.add(new LetvParser());

		mParserList.add(new SignedApiParser());
		mParserList.add(new PptvVideoParser());
		mParserList.add(new TencentVideoParser());
		mParserList.add(new PpsParser());
		mParserList.add(new CntvParser());
		mParserList.add(new SinaVideoParser());
		mParserList.add(new FunshionParser());
		mParserList.add(new WasuParser());
		mParserList.add(new Site56Parser());
		mParserList.add(new Ku6VideoParser());
		mParserList.add(new IfengVideoParser());
		mParserList.add(new YunpanVideoParser());
		mParserList.add(new BaiduPanParser());
		mParserList.add(new KankanVideoParser());
		mParserList.add(new OpssParser());
		mParserList.add(new HunanTvParser());
		mParserList.add(new MoliVideoParser());
		mParserList.add(new NeteaseParser());
		mParserList.add(new ZjstvParser());
		mParserList.add(new MtimeVideoParser());
		mParserList.add(new YinyuetaiParser());
		mParserList.add(new BilibiliVideoParser());
		mParserList.add(new AcFunVideoParser());
		mParserList.add(new KugouVideoParser());
		mParserList.add(new WeiboVideoParser());
		mParserList.add(new CztvParser());
		mParserList.add(new PeopleVideoParser());
		mParserList.add(new TangdouParser());
		mParserList.add(new UtovrParser());
		mParserList.add(new ChengziParser());
		mParserList.add(new DoubanTrailerParser());
		mParserList.add(new HotcastParser());
		mParserList.add(new SokuVideoParser());
		mParserList.add(new DjhuoVideoParser());
		mParserList.add(new LalilaliVideoParser());
		mParserList.add(new DanceCenterVideoParser());
		mParserList.add(new XinpianchangParser());
		mParserList.add(new TucaoParser());
		mParserList.add(new BaofengParser2());
		mParserList.add(new AutohomeVideoParser());
		mParserList.add(new RrmjParser());
		
		_skipTestContentList.add("jobsfe.funshion.com");
	}

	public IParseResult parse(IParseSource source) {
		throw new UnsupportedOperationException("deprecated");
	}

	/**
	 * Device stats are sent only when the device model contains "mibox", and any error there is
	 * swallowed so it cannot stop the parse. Every failure is reported and rethrown as a
	 * ParserException; other throwables become code 6 carrying their message.
	 */
	public List parse2(IParseSource source, IParserContext context) {
		ParserLogger reporter = new ParserLogger(ParserLogger.PARSER_LOG_URL);
		try {
			try {
				if (Build.MODEL.toLowerCase().contains("mibox")) {
					AutoStatGateway.statUrl(source, context);
				}
			} catch (Throwable e) {
				// Ignore
			}
			List list = internalParse(source, context);
			reporter.logSuccess(source, list);
			return list;
		} catch (ParserException parserException) {
			parserException.printStackTrace();
			reporter.logFailure(source, parserException);
			throw parserException;
		} catch (Throwable t) {
			t.printStackTrace();
			ParserException parserException = new ParserException(6,
              t.getMessage());
			reporter.logFailure(source, parserException);
			throw parserException;
		}
	}
	
	public List internalParse2(IParseSource source, IParserContext context) {
		// Works like parse2 without the device stats, and reports to the automatic log endpoint
		// instead.
		ParserLogger reporter = new ParserLogger(ParserLogger.AUTO_LOG_URL);
		try {
			List list = internalParse(source, context);
			reporter.logSuccess(source, list);
			return list;
		} catch (ParserException parserException) {
			parserException.printStackTrace();
			reporter.logFailure(source, parserException);
			throw parserException;
		} catch (Throwable t) {
			t.printStackTrace();
			ParserException parserException = new ParserException(6,
              t.getMessage());
			reporter.logFailure(source, parserException);
			throw parserException;
		}
	}
	
	/**
	 * Same flow as parse2, but the result is flattened to DefinitionUrl pairs of URL and definition.
	 */
	public Object[] parser(String url, Map extraInfo) {
		ParserLogger reporter = new ParserLogger(ParserLogger.PARSER_LOG_URL);
		// The bare URL and map are wrapped in StringParseSource and MapParserContext, so
		// internalParse runs with no requested resolution, no logger and server mode off.
		StringParseSource source = new StringParseSource(this, url);
		try {
			List list = internalParse(source, new MapParserContext(this, extraInfo));
			reporter.logSuccess(source, list);
			ArrayList result = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				IParseResult item = (IParseResult)list.get(i);
				// Each result is reduced to a DefinitionUrl of its video URL and definition, in
				// list order.
				result.add(new DefinitionUrl(item.getVideoUrl(), item.getDefine()));
			}
			return result.toArray();
		} catch (ParserException parserException) {
			parserException.printStackTrace();
			reporter.logFailure(source, parserException);
			throw parserException;
		} catch (Throwable t) {
			t.printStackTrace();
			ParserException parserException = new ParserException(6,
              t.getMessage());
			reporter.logFailure(source, parserException);
			throw parserException;
		}
	}
	
	public static boolean isFreshVideo()
	{
		boolean isFreshVideo = false;
		try{
			// Any failure to read the app type counts as no match. The five checks below follow
			// the same pattern, each for its own app type.
			AppType appType = Utility.getAppType();
			if (appType == AppType.MoliFreshVideo)
			{
				isFreshVideo = true;
			}
		}catch(Throwable t){}
		return isFreshVideo;
	}
	
	public static boolean isCIBN()
	{
		boolean isCIBN = false;
		try{
			AppType appType = Utility.getAppType();
			if (appType == AppType.MoliTVCIBN)
			{
				isCIBN = true;
			}
		}catch(Throwable t){}
		return isCIBN;
	}
	
	public static boolean isJalroNor()
	{
		boolean isJalroNor = false;
		try{
			AppType appType = Utility.getAppType();
			if (appType == AppType.JalroNor)
			{
				isJalroNor = true;
			}
		}catch(Throwable t){}
		return isJalroNor;
	}
	
	public static boolean isMoliTVHD()
	{
		boolean isMoliTVHD = false;
		try{
			AppType appType = Utility.getAppType();
			if (appType == AppType.MoliTVHD)
			{
				isMoliTVHD = true;
			}
		}catch(Throwable t){}
		return isMoliTVHD;
	}
	
	public static boolean isMoliVideo()
	{
		boolean isMoliVideo = false;
		try{
			AppType appType = Utility.getAppType();
			if (appType == AppType.MoliVideo)
			{
				isMoliVideo = true;
			}
		}catch(Throwable t){}
		return isMoliVideo;
	}
	
	public static boolean isMoliExercise()
	{
		boolean isMoliExercise = false;
		try{
			AppType appType = Utility.getAppType();
			if (appType == AppType.MoliExercise)
			{
				isMoliExercise = true;
			}
		}catch(Throwable t){}
		return isMoliExercise;
	}
	
	public VideoParserBase getParserByUrl(Uri uri)
	{
		// A null URI or empty host is rejected with code 5. An unmatched host returns null,
		// leaving the error to the caller.
		if (uri == null)
			throw new ParserException(5, "soureUrl format error");
		
		if (Utility.stringIsEmpty(uri.getHost()))
			throw new ParserException(5, "pageuri.gethost is empty");
		
		Log.d(kLogTag, "--- get parser by url " + uri.toString());
		for (VideoParserBase parser : mParserList) {
			if (parser.accepts(uri))
				return parser;
		}
		return null;
	}
	
	public List internalParse(IParseSource source, IParserContext context)
	{
		// The context must be set before any site parser runs, because the parsers and static
		// helpers read it from this thread.
		setContext(context);
		Date startTime = new Date();
		
		String sourceUrl = source.getParseSource();
		Uri pageuri = Uri.parse(sourceUrl);
		// A URL with no host, such as a bare path, fails with code 5 before any parser is tried.
		// If no parser accepts the host, code 7 is thrown below.
		if (pageuri == null || pageuri.getHost() == null)
			throw new ParserException(5, "soureUrl format error");
		
		if (mParserList == null || mParserList.size() == 0)
			throw new ParserException(6, " ArrayList<BaseParser> null or empty");
		
		HashMap<VideoDefinition, String> videoUrl = null;
		Utility.LogD(kLogTag, "--- begin parser " + pageuri.toString());
		boolean isParserExist = false;
		for (VideoParserBase parser : mParserList) {
			if (parser.accepts(pageuri)) {
				videoUrl = parser.parseVideoInfo(pageuri);
				isParserExist = true;
				break;
			}
		}
		
		if (!isParserExist)
			throw new ParserException(7, "can not find parser for parsing " + pageuri.toString());

		if (needTrace() && videoUrl != null && videoUrl.size() > 0) 
		{
			// Trace output goes to a file in the temp path named by the current date plus
			// ".result". It is opened in append mode, so each parse that day adds a framed block
			// with the URL and its definition/URL pairs.
			String outputpath = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			outputpath += ".result";
			outputpath = Utility.combinePath(BaseSetting.getTempPath(), outputpath);
			
			try 
			{
				BufferedWriter writer = new BufferedWriter(new FileWriter(outputpath, true));
				writer.append("\r\n=====================================\r\n");
				writer.append(String.format("url: %s", sourceUrl));
				writer.append("\r\n");
				for (VideoDefinition key : videoUrl.keySet()) 
				{
					writer.append(String.format("%s: %s", key, videoUrl.get(key)));
					writer.append("\r\n");
				}
				writer.append("\r\n=====================================\r\n");
				writer.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		List list = new ArrayList();
		if (videoUrl != null && videoUrl.size() > 0) 
		{
			for (VideoDefinition key : videoUrl.keySet()) 
			{
				ParseResultImp p = new ParseResultImp(videoUrl.get(key));
				p.setVideoDefinition(key);
				
				Method setExtraInfoMethod = null;
				try
				{
					// setExtraInfo is looked up by reflection, so a ParseResultImp class without
					// it simply gets no extra info.
					setExtraInfoMethod = p.getClass().getMethod("setExtraInfo", Map.class);
				}catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
				
				if (setExtraInfoMethod != null)
				{
					try
					{
						// Extra info comes from the cache entry keyed by the config value when a
						// parser set one, otherwise from the entry keyed by the source URL.
						if (Utility.stringIsEmpty(VideoParserBase.getConfigValue())){
							setExtraInfoMethod.invoke(p, VideoParserBase.getCache(sourceUrl));
						}
						else
						{
							setExtraInfoMethod.invoke(p, VideoParserBase.getCache(VideoParserBase.getConfigValue()));
						}
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					catch (InvocationTargetException e)
					{
						e.printStackTrace();
					}
				}
				Date endTime = new Date();
				// Duration runs from the start of the parse to each item, so later items report
				// slightly longer times.
				long dur = endTime.getTime() - startTime.getTime();
				
				p.setParsDuration(dur);
				
				Utility.LogD(kLogTag, "--- end parser " + pageuri.toString() + " dur: " + dur);
				String url = p.getVideoUrl();
				ArrayList zeroBRUrl = new ArrayList(); 				
				if (_needTestUrl && url != null && 
						url.startsWith("http://") && canTestContent(url)) 
				{
					if (p.getDefine() == null)
						continue;
					list.add(p);
				}
				else
				{
					list.add(p);
				}
				
				if (zeroBRUrl.size() > 0) {
					JSONObject log = new JSONObject();
					try {
						log.put("zeroUrl", new JSONArray(zeroBRUrl));
						parserLog(log);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Utility.LogD(kLogTag, "--- parser result " + String.format("%s: %s", key, videoUrl.get(key)));
			}
			
			// The config value is cleared once results exist, so it cannot steer the cache key of
			// the next parse. With no results, it is left as set.
			VideoParserBase.setConfigValue("");
		}
		
		// The parse fails with code 6 if every result was filtered out, or if the parser returned
		// null or an empty map.
		if (list.size() == 0)
			throw new ParserException(6, "no video url can play");
		
		return list;
	}
	
	public void cancel()
	{
		_isCancel = true;
	}
	
	public boolean isCancel()
	{
		return _isCancel;
	}
	
	public int getVersion()
	{
		return 201701062;
	}

}
