/*
 * Fronts a fixed, ordered list of ChannelPlayer parsers built in the constructor; each URL-keyed
 * call walks the list and delegates to the first player whose matchesUrl accepts the address.
 * init() starts InitTask on a new thread and publishes the instance for getInstance(), and
 * destroy() releases every player, shuts down Accelerator and clears the instance.
 * startChannel(Object) is the blocking path: it starts the matching player, polls isReady() for up
 * to about 30 seconds, and writes the resolved address, headers and log text back into the channel
 * object. stopChannel(Object), called from another thread, can cut that wait short through the
 * volatile mStopParserFlag.
 */
package com.belnovio.p2pplayer;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belnovio.accelerator.Accelerator;
import com.belnovio.android.common.AppType;
import com.belnovio.android.plugin.IP2PPlayer;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class P2PPlayerDelegate implements IP2PPlayer {
	private final static String downloadHookSoUrl = "http://downloads.example/download/lib/201608120/43e6603d82d2312f94665ff6055f0120/libvst.so";
	private final static String downloadPPTVSoUrl = "http://downloads.example/download/lib/201608260/db9fc391613abde161eed2a83b9bf2ff/libppbox_jni-armandroid-r4-gcc44-mt-1.1.0.zip";
	private static final String downloadCdeSoUrl = "http://downloads.example/download/lib/201612050/0486c7e9a241dfab19b3152035d1e2bc/libcde.zip";
	private ArrayList mPlayerList = null;
	/**
	 * Set by init() and cleared by destroy(); it is null before init, so getInstance() callers
	 * must handle null.
	 */
	private static P2PPlayerDelegate mInstance = null;
	/**
	 * Written by both stopChannel(Object) and startChannel(Object) and read in the wait loop;
	 * volatile so the loop sees a stop issued from another thread. It starts as true.
	 */
	private volatile boolean mStopParserFlag = true;

	public static P2PPlayerDelegate getInstance() {
		return mInstance;
	}

	/**
	 * Any Throwable from the app-type lookup yields false.
	 */
	public static boolean isCIBN() {
		try {
			return Utility.getAppType() == AppType.MoliTVCIBN ? true : false;
		} catch (Throwable t) {
		}
		return false;
	}

	@Override
	public void destroy() {
		Utility.LogD("P2PPlayerDelegate", "destroy()");

		if (mPlayerList != null) {
			Iterator<ChannelPlayer> it = mPlayerList.iterator();
			while (it.hasNext()) {
				ChannelPlayer player = it.next();
				player.release();
			}
		}
		// Runs after every player has been released.
		Accelerator.shutdown();

		mInstance = null;

	}

	@Override
	public Map getHttpHeader(String oriUrl) {
		if (mPlayerList != null) {
			Iterator<ChannelPlayer> it = mPlayerList.iterator();
			while (it.hasNext()) {
				ChannelPlayer player = it.next();
				if (player.matchesUrl(oriUrl)) {
					Utility.LogD("P2PPlayerDelegate", "getHttpHeader() url:" + oriUrl);
					return player.getHeaders(oriUrl);
				}
			}
		}
		return null;
	}

	@Override
	public String getLoadADJson(String oriUrl) {
		if (mPlayerList != null) {
			Iterator<ChannelPlayer> it = mPlayerList.iterator();
			while (it.hasNext()) {
				ChannelPlayer player = it.next();
				if (player.isAd(oriUrl)) {
					return player.getAdJson(oriUrl);
				}
			}
		}
		return null;
	}

	@Override
	public JSONObject getLog(String oriUrl) {
		if (mPlayerList != null) {
			Iterator<ChannelPlayer> it = mPlayerList.iterator();
			while (it.hasNext()) {
				ChannelPlayer player = it.next();
				if (player.matchesUrl(oriUrl)) {

					Utility.LogD("P2PPlayerDelegate", "getLog() url:" + oriUrl);
					JSONObject log = player.getLogInfo();
					try {
						if (log != null) {
							log.put("sourceUrl", oriUrl);
							log.put("version", getVersion());
							// A log whose parsedURL is an empty string counts as a failed parse. A
							// missing parsedURL key throws; the catch swallows it and the loop
							// moves on, so the method can still return null.
							log.put("result", log.getString("parsedURL").length() > 0 ? "success" : "fail");
						} else {
							log = new JSONObject();
							log.put("sourceUrl", oriUrl);
							log.put("version", getVersion());
							log.put("result", "fail");
						}
						return log;
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}

	@Override
	public String getP2PUrl(String oriUrl) {
		if (mPlayerList != null) {
			Iterator<ChannelPlayer> it = mPlayerList.iterator();
			while (it.hasNext()) {
				ChannelPlayer player = it.next();
				if (player.matchesUrl(oriUrl)) {
					Utility.LogD("P2PPlayerDelegate", "getP2PUrl() url:" + oriUrl);
					// Player-log notifications are sent only in debug builds with a version code
					// above 90.
					if(Utility.DEBUG && Utility.getVersionCode()>90){
						ObserverManager.getInstance().notify("notify_playerlog", null, "getP2PUrl() p2pUrl=" + oriUrl);
					}
					String playUrl = player.getPlayUrl(oriUrl);
					if(Utility.DEBUG && Utility.getVersionCode()>90){
						ObserverManager.getInstance().notify("notify_playerlog", null, "getP2PUrl() playUrl=" + playUrl);
					}
					return playUrl;
				}
			}
		}
		return null;
	}

	@Override
	public int getVersion() {
		return 201612260;
	}

	@Override
	public void init() {
		Utility.LogD("P2PPlayerDelegate", "init()");
		// InitTask runs off the caller's thread, so init() returns before it finishes while
		// mInstance is set right away.
		new Thread(new InitTask(this)).start();
		if(mPlayerList!=null){
			Iterator it = mPlayerList.iterator();
			while(it.hasNext()){
				it.next();
			}
		}
		mInstance = this;
	}

	@Override
	public boolean isLoadAD(String oriUrl) {
		if (mPlayerList != null) {
			Iterator<ChannelPlayer> it = mPlayerList.iterator();
			while (it.hasNext()) {
				ChannelPlayer player = it.next();
				if (player.isAd(oriUrl)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isP2PPlaySource(Object p2pChannel) {
		// Live channels count as playable without asking any player.
		if (mPlayerList != null && p2pChannel != null) {
			if (P2PChannelUtils.isLiveChannel(p2pChannel))
				return true;

			String oriUrl = P2PChannelUtils.getOriginalUrl(p2pChannel);

			if (!TextUtils.isEmpty(oriUrl)) {
				Iterator<ChannelPlayer> it = mPlayerList.iterator();
				while (it.hasNext()) {
					ChannelPlayer player = it.next();
					if (player.matchesUrl(oriUrl))
						return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isP2PUrl(String oriUrl) {

		if (mPlayerList != null) {
			Iterator<ChannelPlayer> it = mPlayerList.iterator();
			while (it.hasNext()) {
				ChannelPlayer player = it.next();
				if (player.matchesUrl(oriUrl)) {
					Utility.LogD("P2PPlayerDelegate", "isP2P true url:" + oriUrl);
					return true;
				}
			}
		}
		Utility.LogD("P2PPlayerDelegate", "isP2P false url:" + oriUrl);
		return false;
	}

	@Override
	public boolean isP2PUrlReady(String oriUrl) {
		if (mPlayerList != null) {
			Iterator<ChannelPlayer> it = mPlayerList.iterator();
			while (it.hasNext()) {
				ChannelPlayer player = it.next();
				if (player.matchesUrl(oriUrl)) {
					return player.isReady();
				}
			}
		}
		return false;
	}

	@Override
	public Object startChannel(Object p2pChannel) {
		// Cleared before any work so that a stopChannel() arriving from another thread, also
		// while start() still runs, can cancel the wait loop below.
		mStopParserFlag = false;
		if (mPlayerList != null && p2pChannel != null) {
			try {
				// When checkChannelCopyright returns true, the channel is returned unchanged after
				// a one-second pause, and no player is involved.
				boolean needReturn = P2PChannelUtils.checkChannelCopyright(p2pChannel);
				if (needReturn) {
					SystemClock.sleep(1000);
					return p2pChannel;
				}

				String oriUrl = P2PChannelUtils.getOriginalUrl(p2pChannel);
				ChannelPlayer player = null;
				Iterator<ChannelPlayer> it = mPlayerList.iterator();
				while (it.hasNext()) {
					player = (ChannelPlayer) it.next();
					if (player.matchesUrl(oriUrl)) {
						break;
					}
					// Reset so that running off the end of the list leaves player null rather than
					// the last player tried.
					player = null;
				}
				if (player == null) {
					// With no matching parser, the original address is set as the play address
					// unchanged.
					P2PChannelUtils.setUrl(p2pChannel, oriUrl);
					return p2pChannel;
				}

				player.start(oriUrl);
				// 300 polls of 100 ms each bound the wait at roughly 30 seconds; for example, a
				// parser that finishes after 2.5 s is seen on about the 25th poll.
				int waitTime = 30 * 10;

				// poll for up to 30 seconds until the parser is ready or stopped
				while (!player.isReady())
				{
					// The post-decrement tests the count before lowering it, so the loop sleeps at
					// most 300 times: it breaks once the tested value reaches 0.
					if (mStopParserFlag || waitTime-- <= 0) {
						break;
					}
					SystemClock.sleep(100);
				}

				P2PChannelUtils.setExtraInfo(p2pChannel, "log", player.getPlayUrl(oriUrl));
				// A stop during the wait returns null instead of the channel, so the caller can
				// tell cancellation apart from a timeout.
				if (mStopParserFlag) {
					return null;
				}

				if (player.isReady()) {
					String playUrl = player.getPlayUrl(oriUrl);
					P2PChannelUtils.setUrl(p2pChannel, playUrl);
					Map headerMap = player.getHeaders(oriUrl);
					if (headerMap != null && headerMap.size() > 0) {
						try {
							JSONObject headerJson = new JSONObject(headerMap);
							P2PChannelUtils.setExtraInfo(p2pChannel, "httpHeader", headerJson.toString());
						} catch (Exception e) {
						}
					}
					if(Utility.DEBUG){
						ObserverManager.getInstance().notify("notify_playerlog", null, "startChannel() originalUrl=" + oriUrl);
						ObserverManager.getInstance().notify("notify_playerlog", null, "startChannel() playUrl=" + playUrl);
					}
				} else {
					P2PChannelUtils.setUrl(p2pChannel, "error://ParserTimeOut");
				}
			} catch (Throwable tr) {
			}
		}

		return p2pChannel;
	}

	@Override
	public void startChannel(String oriUrl) {
		if (mPlayerList != null) {
			Iterator<ChannelPlayer> it = mPlayerList.iterator();
			while (it.hasNext()) {
				ChannelPlayer player = it.next();
				if (player.matchesUrl(oriUrl)) {
					Utility.LogD("P2PPlayerDelegate", "startChannel() url:" + oriUrl);
					player.start(oriUrl);
					return;
				}
			}
		}
	}

	@Override
	public void stopChannel(Object p2pChannel) {
		// Set first, even for a null channel, so a waiting startChannel(Object) exits on its next
		// poll.
		mStopParserFlag = true;
		if (mPlayerList != null && p2pChannel != null) {
			String oriUrl = P2PChannelUtils.getOriginalUrl(p2pChannel);
			if (TextUtils.isEmpty(oriUrl))
				return;

			Iterator<ChannelPlayer> it = mPlayerList.iterator();
			while (it.hasNext()) {
				ChannelPlayer player = it.next();
				if (player.matchesUrl(oriUrl)) {
					player.stop(oriUrl);
					return;
				}
			}
		}
	}

	@Override
	public void stopChannel(String oriUrl) {
		if (mPlayerList != null) {
			Iterator<ChannelPlayer> it = mPlayerList.iterator();
			while (it.hasNext()) {
				ChannelPlayer player = it.next();
				if (player.matchesUrl(oriUrl)) {
					Utility.LogD("P2PPlayerDelegate", "stopChannel() url:" + oriUrl);
					player.stop(oriUrl);
					return;
				}
			}
		}
	}

	/**
	 * Registration order is the matching priority, since every lookup stops at the first player
	 * whose matchesUrl accepts the address.
	 */
	public P2PPlayerDelegate() {

		mPlayerList = new ArrayList();
		mPlayerList.add(new SourcePlayer01());
		mPlayerList.add(new SourcePlayer02());
		mPlayerList.add(new SourcePlayer03());
		mPlayerList.add(new SourcePlayer04());
		mPlayerList.add(new SourcePlayer05());
		mPlayerList.add(new SourcePlayer06());
		mPlayerList.add(new SourcePlayer07());
		mPlayerList.add(new IfengPlayer());
		mPlayerList.add(new SourcePlayer09());
		mPlayerList.add(new SourcePlayer10());
		mPlayerList.add(new SourcePlayer11());
		mPlayerList.add(new SourcePlayer12());
		mPlayerList.add(new SourcePlayer13());
		mPlayerList.add(new AhtvPlayer());
		mPlayerList.add(new SourcePlayer15());
		mPlayerList.add(new SourcePlayer16());
		mPlayerList.add(new SourcePlayer17());
		mPlayerList.add(new SourcePlayer18());
		mPlayerList.add(new SourcePlayer19());
		mPlayerList.add(new SourcePlayer20());
		mPlayerList.add(new SourcePlayer21());
		mPlayerList.add(new SourcePlayer22());
		mPlayerList.add(new SourcePlayer23());
		mPlayerList.add(new SourcePlayer24());
		mPlayerList.add(new SourcePlayer25());
		mPlayerList.add(new SourcePlayer26());
		mPlayerList.add(new SourcePlayer27());
		mPlayerList.add(new SourcePlayer28());
		mPlayerList.add(new SourcePlayer29());
		mPlayerList.add(new SourcePlayer30());
		mPlayerList.add(new SourcePlayer31());
		mPlayerList.add(new SourcePlayer32());
		mPlayerList.add(new SourcePlayer33());
	}
}
