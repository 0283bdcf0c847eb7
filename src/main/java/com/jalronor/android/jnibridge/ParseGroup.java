/*
 * Collects video parse requests for a set of page URLs, starts them through the parser plugin, and
 * reports to native code once every item has results or 15 seconds pass. addItem fills the map
 * keyed by page URL, parse starts one async request per item and then arms the timer, and the
 * plugin calls back into parseSuccess2, which stores results and checks for completion. mTimeOut
 * is shared by the timer thread and the callbacks: once it is set, parseComplete returns true and
 * parseSuccess2 reports nothing more.
 */
package com.jalronor.android.jnibridge;

import android.content.Context;

import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.IParserContext;
import com.belnovio.android.plugin.IPluginLoger;
import com.belnovio.android.plugin.IVideoParserCallback;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.VideoParserPluginManager;
import com.belnovio.android.player.CpuInfo;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.ParseItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ParseGroup implements IVideoParserCallback {
	
	public static final String kLogTag = "ParseGroup";
	
	public static final long kMaxWaitTimeout = 15 * 1000;// 最长等待15秒
	
	/**
	 * Not used by the Java code beyond setLayerId and getLayerId.
	 */
	private long mNativeLayerId = 0;
	/**
	 * A concurrent map lets parse iterate the items while plugin callbacks look items up from
	 * other threads.
	 */
	private Map<String, ParseItem> mItemMap;
	/**
	 * Set either by the timer or by the callback that sees completion, so it marks that completion
	 * was reported as well as that time ran out.
	 */
	private boolean mTimeOut = false;
	private Timer mTimoutCheck = null;
	private TimerTask mCheckTask = null;
	
	public ParseGroup() {
		mTimeOut = false;
		mItemMap = new ConcurrentHashMap<String, ParseItem>();
		mCheckTask = null;
		mTimoutCheck = null;
	}
	
	public Map<String, ParseItem> items() {
		return mItemMap;
	}
	
	public synchronized void setLayerId(long layerId) {
		mNativeLayerId = layerId;
	}
	
	public long getLayerId() {
		return mNativeLayerId;
	}
	
	/**
	 * Creates the task and the daemon timer only if they are missing, so repeated calls neither
	 * reschedule nor extend the 15 second wait.
	 */
	public synchronized void beginCheck() {
		if (mCheckTask == null) {
			mCheckTask = new TimerTask() {

				@Override
				public final void run() {
					Utility.LogD(kLogTag, "check timeout");
					mTimeOut = true;
					// Clears both fields under the lock, so a later beginCheck would create a new
					// timer.
					stopCheck();
					onParseComplete(ParseGroup.this);
				}
				
			};
		}
		if (mTimoutCheck == null) {
			mTimoutCheck = new Timer(true);
			mTimoutCheck.schedule(mCheckTask, kMaxWaitTimeout);
			Utility.LogD(kLogTag, "begin check timeout");
		}
	}
	
	public synchronized void stopCheck() {
		Utility.LogD(kLogTag, "stop check timeout");
		if (mTimoutCheck != null) {
			mTimoutCheck.cancel();
			mTimoutCheck = null;
		}
		if (mCheckTask != null) {
			mCheckTask.cancel();
			mCheckTask = null;
		}
	}
	
	/**
	 * An empty group is never complete before the timeout; otherwise every item needs at least one
	 * result, so with two items where only one has results the answer is false.
	 */
	public synchronized boolean parseComplete() {
		if (mTimeOut) return true;
		if (mItemMap.size() == 0) {
			return false;
		}
		
		Set<Map.Entry<String, ParseItem>> entrySet = mItemMap.entrySet();
		for (Iterator<Map.Entry<String, ParseItem>> iter = entrySet.iterator(); iter.hasNext();) {
			Map.Entry<String, ParseItem> entry = iter.next();
			if (entry.getValue().resultCount() == 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The page URL is the map key, so adding the same URL twice replaces the earlier item and any
	 * results it held.
	 */
	public synchronized void addItem(String pageUrl, int vd) {
		Utility.LogD(kLogTag, "add parse item " + pageUrl);
		ParseSource parseSource = new ParseSource();
		parseSource.pageUrl = pageUrl;
		parseSource.vd = vd;
		ParseItem parseItem = new ParseItem(parseSource);
		mItemMap.put(pageUrl, parseItem);
	}
	
	public synchronized Object[] itemSet() {
		return mItemMap.values().toArray();
	}
	
	/**
	 * Results for a source URL that was never added are dropped; results for a known URL are
	 * appended to its item in list order.
	 */
	public synchronized void addResult(IParseSource parseSource, List<IParseResult> results) {
		String sourceUrl = parseSource.getParseSource();
		Utility.LogD(kLogTag, "add parse result " + sourceUrl);
		if (mItemMap.containsKey(sourceUrl)) {
			ParseItem parseItem = mItemMap.get(sourceUrl);
			for (IParseResult result : results) {
				parseItem.pushResult(result);
			}
		}
	}
	
	public native void onParseComplete(Object obj);

	@Override
	public void parseSuccess(final IParseSource parseSource, 
			                 final IParseResult parseResult,
			                 boolean fromCache) {
		throw new UnsupportedOperationException("the callbak is deprecated");
	}
	
	@Override
	public void parseSuccess2(final IParseSource parseSource, 
			                  final List<IParseResult> parseResults,
			                  boolean fromCache) {
		addResult(parseSource, parseResults);
		boolean complete;
		// Checking and setting mTimeOut under the lock means only the first callback that finds
		// the group complete reports it; the native call is made after the lock is released.
		synchronized (this) {
			complete = !mTimeOut && parseComplete();
			if (complete) {
				mTimeOut = true;
				stopCheck();
			}
		}
		if (complete) {
			onParseComplete(ParseGroup.this);
		}
	}

	@Override
	public void parseFailed(IParseSource parseSource, ParserException e) {
	}
	
	/**
	 * Call only after all items are added, since it starts requests just for the items present
	 * now; the timeout is armed after every request is queued.
	 */
	public static void parse(final ParseGroup group) {
		VideoParserPluginManager pluginManager = PluginFactory.single().getParserPlugin();
		Map<String, ParseItem> itemMap = group.items();
		for (Map.Entry<String, ParseItem> entry : itemMap.entrySet()) {
			ParseItem parseItem = entry.getValue();
			pluginManager.asyncParse2(parseItem.getSource(), group, new IParserContext() {

				@Override
				public ClassLoader getClassLoader() {
					return ParseGroup.class.getClassLoader();
				}

				@Override
				public boolean enableUrlTest() {
					return true;
				}

				@Override
				public Context getContext() {
					return Utility.getContext();
				}

				@Override
				public boolean isServerMod() {
					return false;
				}

				@Override
				public Map<String, Object> getExtraInfo() {
					// Each call builds a new map of app and device fields for the plugin.
					Map<String, Object> parserInfo = new HashMap<String, Object>();
					try {
						parserInfo.put("logdomain", AppSettings.getLogDomain());
						parserInfo.put("version", Utility.getMoliVersionName());
						parserInfo.put("uuid", AppSettings.getMyUUID());
						parserInfo.put("os", android.os.Build.VERSION.RELEASE);
						parserInfo.put("device", "android");
						parserInfo.put("deviceid", AppSettings.getDeviceID());
						parserInfo.put("userid", AppSettings.getUserID());
						parserInfo.put("app", AppSettings.getAppArg());
						parserInfo.put("region", AppSettings.getIpInfoEncoded());
						parserInfo.put("model", android.os.Build.MODEL);
						parserInfo.put("buildboard", android.os.Build.BOARD);
						parserInfo.put("buildbrand", android.os.Build.BRAND);
						parserInfo.put("buildcpuabi", android.os.Build.CPU_ABI);
						parserInfo.put("builddisplay", android.os.Build.DISPLAY);
						// Guarded on its own so a missing field drops only this key.
						try {
							parserInfo.put("buildfingerprint", android.os.Build.FINGERPRINT);
						} catch (NoSuchFieldError e) {
						}
						parserInfo.put("buildhost", android.os.Build.HOST);
						parserInfo.put("buildid", android.os.Build.ID);
						parserInfo.put("buildmanufacturer", android.os.Build.MANUFACTURER);
						parserInfo.put("buildproduct", android.os.Build.PRODUCT);
						parserInfo.put("buildtags", android.os.Build.TAGS);
						parserInfo.put("buildtype", android.os.Build.TYPE);
						parserInfo.put("builduser", android.os.Build.USER);
						CpuInfo cpuInfo = new CpuInfo();
						parserInfo.put("cpuprocessor", cpuInfo.getProcessor());
						parserInfo.put("cpufeature", cpuInfo.getFeatures());
					} catch (Exception e) {
					}
					// If any lookup throws, the map holds just the fields added before the
					// failure.
					return parserInfo;
				}

				@Override
				public IPluginLoger getLoger() {
					return null;
				}


			});
		}
		group.beginCheck();
	}
}
