package com.belnovio.p2pplayer;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belnovio.android.common.AppType;
import com.belnovio.android.plugin.IP2PPlayer;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.belnovio.proxy.LocalProxyServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Routes URLs and play sources to the first registered SourcePlayer whose canHandle accepts them;
 * every dispatch method scans mPlayerList in insertion order and stops at the first match.
 */
public class P2PPlayerDelegate implements IP2PPlayer {

	private static P2PPlayerDelegate mInstance = null;

	private ArrayList mPlayerList;

	private volatile boolean mStopParserFlag = true;

	/**
	 * Order matters: when two players accept the same URL, the one added earlier wins every
	 * lookup.
	 */
	public P2PPlayerDelegate() {
		this.mPlayerList = null;
		this.mPlayerList = new ArrayList();
		this.mPlayerList.add(new LiveSourceParser());
		this.mPlayerList.add(new ProxyUrlSource());
		this.mPlayerList.add(new MoliUrlParser());
		this.mPlayerList.add(new LetvProxyResolver());
		this.mPlayerList.add(new CibnP2pResolver());
		this.mPlayerList.add(new LetvVodResolver());
		this.mPlayerList.add(new LexiangUrlResolver());
		this.mPlayerList.add(new IfengPlayer());
		this.mPlayerList.add(new HebtvResolver());
		this.mPlayerList.add(new HenantvResolver());
		this.mPlayerList.add(new HdpProxyResolver());
		this.mPlayerList.add(new FunshionResolver());
		this.mPlayerList.add(new ProxyStreamResolver());
		this.mPlayerList.add(new AhtvPlayer());
		this.mPlayerList.add(new AppVodResolver());
		this.mPlayerList.add(new CntvP2pParser());
		this.mPlayerList.add(new ZalneraSource());
		this.mPlayerList.add(new PptvSource());
		this.mPlayerList.add(new LetvParser());
		this.mPlayerList.add(new TogicLiveParser());
		this.mPlayerList.add(new SohuWebResolver());
		this.mPlayerList.add(new QiyiM3u8Resolver());
		this.mPlayerList.add(new SichuanTvRtmpResolver());
		this.mPlayerList.add(new BrtnResolver());
		this.mPlayerList.add(new GdtvStreamResolver());
		this.mPlayerList.add(new GxtvStreamResolver());
		this.mPlayerList.add(new HebtvStreamResolver());
		this.mPlayerList.add(new LntvParser());
		this.mPlayerList.add(new CztvWebParser());
		this.mPlayerList.add(new CditvWebParser());
		this.mPlayerList.add(new YunnantvWebParser());
		this.mPlayerList.add(new ProxyParser());
		this.mPlayerList.add(new AppParser());
		this.mPlayerList.add(new WasuParser());
		this.mPlayerList.add(new GdphonePlayer());
		this.mPlayerList.add(new AishangPlayer());
		this.mPlayerList.add(new HdpProxyPlayer());
		this.mPlayerList.add(new P2pMediaSource());
		this.mPlayerList.add(new CntvPlayer());
		this.mPlayerList.add(new MgtvParser());
		this.mPlayerList.add(new IjntvParser());
		this.mPlayerList.add(new FjtvPlayer());
		this.mPlayerList.add(new BrtnPlayer());
	}

	/**
	 * Returns null until init() has run and again after destroy().
	 */
	public static P2PPlayerDelegate getInstance()
	{
		return mInstance;
	}

	/**
	 * Reads a public "originalUrl" field by reflection so any play source class works; any
	 * failure, including a missing field or a non-String value, yields null.
	 */
	public static String getPlaySourceOriginalUrl(Object playSource)
	{
		String originalUrl = null;
		try {
			if (playSource != null)
			{
				Field field = playSource.getClass().getField("originalUrl");
				if (field != null) {
					originalUrl = (String)field.get(playSource);
				}
			}
		} catch(Throwable t) {
			originalUrl = null;
		}
		return originalUrl;
	}

	public static boolean isCIBN()
	{
		try
		{
			if (Utility.getAppType() == AppType.MoliTVCIBN) {
				return true;
			}
		} catch(Throwable t) {
		}
		return false;
	}

	/**
	 * Calls putExtraInfo(String, String) by reflection. Returns false for a null source, an empty
	 * key or value, or when the call throws; true only after the call returns.
	 */
	public static boolean putPlaySourceExtraInfo(Object playSource, String key, String value)
	{
		if ((playSource != null) && (!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value)))
		{
			try {
				Method putExtraInfoMethod = playSource.getClass().getMethod("putExtraInfo", new Class[]{String.class, String.class});
				if (putExtraInfoMethod != null) {
					putExtraInfoMethod.invoke(playSource, new Object[]{key, value});
				}
			} catch (Throwable t) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Writes the public "url" field by reflection; returns false when the source is null or the
	 * write throws.
	 */
	public static boolean setPlaySourceUrl(Object playSource, String url)
	{
		boolean result = false;
		if (playSource != null) {
			try {
				Field field = playSource.getClass().getField("url");
				if (field != null) {
					field.set(playSource, url);
					result = true;
				}
			} catch(Throwable t) {
			}
		}
		return result;
	}

	/**
	 * Destroys every player before releasing the engine, then clears the singleton so
	 * getInstance() returns null.
	 */
	public void destroy()
	{
		Utility.LogD("P2PPlayerDelegate", "destroy()");
		if (this.mPlayerList != null) {
			for(int i = 0; i < this.mPlayerList.size(); ++i)
				((SourcePlayer)this.mPlayerList.get(i)).destroy();
		}
		LocalProxyServer.stopServer();
		mInstance = null;
	}

	public Map getHttpHeader(String url) {
		if (this.mPlayerList != null){
			for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
				SourcePlayer player = (SourcePlayer)iterator.next();
				if(player.canHandle(url)) {
					Utility.LogD("P2PPlayerDelegate", "getHttpHeader() url:" + url);
					return player.getHttpHeader(url);
				}
			}
		}
		return null;
	}

	public String getLoadADJson(String url) {
		if(this.mPlayerList != null) {
			for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
				SourcePlayer player = (SourcePlayer)iterator.next();
				if(player.isLoadAd(url)) {
					return player.getLoadAdJson(url);
				}
			}
		}
		return null;
	}

	/**
	 * Returns a log for the first matching player, stamped with the source URL and the version. A
	 * null player log still produces a "fail" entry. Any JSON error, such as a missing
	 * "parsedURL", is swallowed and the scan moves on to later players, so the result may be null.
	 */
	public JSONObject getLog(String p2pUrl){
		if(this.mPlayerList != null) {
			for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
				SourcePlayer player = (SourcePlayer)iterator.next();
				if(player.canHandle(p2pUrl)) {
					Utility.LogD("P2PPlayerDelegate", "getLog() url:" + p2pUrl);
					JSONObject logJSON = player.getLog();
					try {
						if(logJSON != null){
							logJSON.put("sourceUrl", p2pUrl);
							logJSON.put("version", getVersion());
							// "result" is "success" only when parsedURL is non-empty.
							if(logJSON.getString("parsedURL").length() > 0) {
								logJSON.put("result", "success");
							} else {
								logJSON.put("result", "fail");
							}
							return logJSON;
						}
						logJSON = new JSONObject();
						logJSON.put("sourceUrl", p2pUrl);
						logJSON.put("version", getVersion());
						logJSON.put("result", "fail");
						return logJSON;
					} catch (Exception e) {}
				}
			}
		}
		return null;
	}

	public String getP2PUrl(String p2pUrl) {
		if (this.mPlayerList != null) {
			for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
				SourcePlayer player = (SourcePlayer)iterator.next();
				if (player.canHandle(p2pUrl)) 
				{
					Utility.LogD("P2PPlayerDelegate", "getP2PUrl() url:" + p2pUrl);
					// Debug notifications are sent only in debug builds with a version code above
					// 90.
					if (Utility.DEBUG && Utility.getVersionCode() > 90) {
						ObserverManager.getInstance().notify("notify_playerlog", null, "getP2PUrl() p2pUrl=" + p2pUrl);
					}
					String playUrl = player.getPlayUrl(p2pUrl);
					if (Utility.DEBUG && Utility.getVersionCode() > 90) {
						ObserverManager.getInstance().notify("notify_playerlog", null, "getP2PUrl() playUrl=" + playUrl);
					}
					return playUrl;
				}
			}
		}
		return null;
	}

	public int getVersion() {
		return 201701221;
	}

	/**
	 * Starts InitTask in the background and publishes the singleton at once, so callers can reach
	 * it before initialisation has finished.
	 */
	public void init() {
		Utility.LogD("P2PPlayerDelegate", "init()");
		new Thread(new LibDownloadTask(this)).start();
		if (this.mPlayerList != null) {
			for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
				iterator.next();
			}
		}
		mInstance = this;
	}

	public boolean isLoadAD(String url) {
		if (this.mPlayerList != null) {
			for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
				SourcePlayer player = (SourcePlayer)iterator.next();
				if (player.isLoadAd(url)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only when the source has a non-empty originalUrl that some player accepts.
	 */
	public boolean isP2PPlaySource(Object playSource) {
		boolean ret = false;
		if ((this.mPlayerList != null) && (playSource != null)) {
			String originalUrl = getPlaySourceOriginalUrl(playSource);
			if (!TextUtils.isEmpty(originalUrl)) {
				for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
					SourcePlayer player = (SourcePlayer)iterator.next();
					if (player.canHandle(originalUrl)) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	public boolean isP2PUrl(String url) {
		boolean result = false;
		if (this.mPlayerList != null) {
			for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
				SourcePlayer player = (SourcePlayer)iterator.next();
				if (player.canHandle(url)) {
					Utility.LogD("P2PPlayerDelegate", "isP2P true url:" + url);
					return true;
				}
			}
		}
		Utility.LogD("P2PPlayerDelegate", "isP2P false url:" + url);
		return result;
	}

	/**
	 * False when no player accepts the URL; otherwise the first matching player's readiness.
	 */
	public boolean isP2PUrlReady(String url) {
		boolean result = false;
		if(this.mPlayerList != null) {
			for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
				SourcePlayer player = (SourcePlayer)iterator.next();
				if(player.canHandle(url)) {
					result = player.isReady();
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Blocks the calling thread while the parser runs. mStopParserFlag is cleared first so that
	 * stopChannel can end the wait from another thread, also while start() still runs.
	 */
	public Object startChannel(Object playSource) {
		mStopParserFlag = false;
		if ((this.mPlayerList != null) && (playSource != null)) {
			try
			{
				String originalUrl = getPlaySourceOriginalUrl(playSource);
				SourcePlayer player = null;
				for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
					SourcePlayer p = (SourcePlayer)iterator.next();
					if (p.canHandle(originalUrl))
					{
						player = p;
						break;
					}
				}
				// No player accepts the URL, so the source simply plays its original URL.
				if (player == null) {
					setPlaySourceUrl(playSource, originalUrl);
				} else {
					player.start(originalUrl);
					// wait up to 300 x 100 ms for the parser, unless stopped
					for (int i = 300; !player.isReady() && !mStopParserFlag && i > 0; i--) {
						SystemClock.sleep(100L);
					}
					String log = player.getPlayUrl(originalUrl);
					putPlaySourceExtraInfo(playSource, "log", log);
					// A stop during the wait makes the method return null instead of the source.
					if (mStopParserFlag) {
						playSource = null;
					} else if (player.isReady()) {
						String url = player.getPlayUrl(originalUrl);
						setPlaySourceUrl(playSource, url);
						Map headerMap = player.getHttpHeader(originalUrl);
						// Headers are attached only when present, serialised as a JSON object
						// string under "httpHeader".
						if ((headerMap != null) && (headerMap.size() > 0)) {
							try {
								JSONObject jHeader = new JSONObject(headerMap);
								putPlaySourceExtraInfo(playSource, "httpHeader", jHeader.toString());
							} catch(Exception e) {}
						}
						if (Utility.DEBUG) {
							ObserverManager.getInstance().notify("notify_playerlog", null, "startChannel() originalUrl=" + originalUrl);
							ObserverManager.getInstance().notify("notify_playerlog", null, "startChannel() playUrl=" + url);
						}
					} else {
						// The parser was still not ready after the whole wait.
						setPlaySourceUrl(playSource, "error://ParserTimeOut");
					}
				}
				// Any throwable leaves the source unchanged and it is still returned.
				return playSource;
			} catch(Throwable t) {
			}
		}
		return playSource;
	}

	public void startChannel(String p2pUrl) {
		if(this.mPlayerList != null) {
			for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
				SourcePlayer player = (SourcePlayer)iterator.next();
				if (player.canHandle(p2pUrl))
				{
					Utility.LogD("P2PPlayerDelegate", "startChannel() url:" + p2pUrl);
					player.start(p2pUrl);
					break;
				}
			}
		}
	}

	/**
	 * Sets the stop flag first so a startChannel waiting on another thread leaves its loop even if
	 * no player matches.
	 */
	public void stopChannel(Object playSource) {
		mStopParserFlag = true;
		if ((this.mPlayerList != null) && (playSource != null)) 
		{
			String originalUrl = getPlaySourceOriginalUrl(playSource);
			if (!TextUtils.isEmpty(originalUrl))
			{
				for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
					SourcePlayer player = (SourcePlayer)iterator.next();
					if (player.canHandle(originalUrl))
					{
						player.stop(originalUrl);
						break;
					}
				}
			}
		}
	}

	public void stopChannel(String p2pUrl) {
		if(this.mPlayerList != null) {
			for (Iterator iterator = this.mPlayerList.iterator(); iterator.hasNext();) {
				SourcePlayer player = (SourcePlayer)iterator.next();
				if(player.canHandle(p2pUrl)) {
					Utility.LogD("P2PPlayerDelegate", "stopChannel() url:" + p2pUrl);
					player.stop(p2pUrl);
					break;
				}
			}
		}
	}
	
	private static final String downloadCdeSoUrl = "http://downloads.example/download/lib/201612050/0486c7e9a241dfab19b3152035d1e2bc/libcde.zip";
	private static final String downloadHookSoUrl = "http://downloads.example/download/lib/201608120/43e6603d82d2312f94665ff6055f0120/libvst.so";
	private static final String downloadPPTVSoUrl = "http://downloads.example/download/lib/201608260/db9fc391613abde161eed2a83b9bf2ff/libppbox_jni-armandroid-r4-gcc44-mt-1.1.0.zip";
}
