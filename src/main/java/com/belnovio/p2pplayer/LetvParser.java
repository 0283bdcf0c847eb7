package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.MD5Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class LetvParser extends BaseParser{
	/**
	 * When false, startParse only resets state, and hasResult stays false.
	 */
	public boolean enabled = true;
	/**
	 * Static, so every LetvParser instance reads and writes the same answer.
	 */
	static String resultUrl = null;
	Timer timer = null;
	public LetvParser() {
		super();
	}
	
	@Override
	public final void startParse(String url) {
		super.startParse(url);
		// Clearing first keeps hasResult false until the new parse writes something.
		if(resultUrl != null)
			resultUrl = null;
		synchronized (this) {
			cancelTimer();
		}
		if(enabled)
			new Thread(new LetvParseTask(this, url)).start();
	}
	
	@Override
	public final void endParse(String url) {
		// Stops the probe deadline but leaves resultUrl as it is.
		super.endParse(url);
		synchronized (this) {
			cancelTimer();
		}
	}
	
	
	@Override
	public final void stop() {
		super.stop();
	}
	
	@Override
	public final boolean hasResult(String url) {
		// The url argument is ignored; the answer is whatever the last parse produced.
		return resultUrl != null;
	}
	
	@Override
	public final String getParsedUrl(String url) {
		return resultUrl;
	}
	@Override
	public final boolean canParse(String url) {
		return url != null && url.startsWith("letv://");
	}
	
	private void initStats() {
		if(stats != null) {
			stats.parseType = "letv_proxy";
			stats.endTime = System.currentTimeMillis() / 1000;
			stats.parsedUrl = resultUrl;
			stats.parserName = LetvParser.class.getSimpleName();
		}
	}
	
	
	/**
	 * Callers hold this object's lock. Resetting timer to null is what probes test, so once this
	 * runs, later probe replies are ignored.
	 */
	final void cancelTimer() {
		if(timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	private void resolveStream(String url) {
		if(TextUtils.isEmpty(url)) {
			resultUrl = "error://url=null";
			return;
		}
		int startIdx = url.indexOf("stream_id=");
		if(startIdx < 0)
			startIdx = 7;
		else
			startIdx += "stream_id=".length();
		int endIdx = url.indexOf("&", startIdx);
		if(endIdx < 0)
			endIdx = url.length();
		String strId = null;
		if(startIdx > 0 && endIdx > 0)
			strId = url.substring(startIdx, endIdx);
		if(TextUtils.isEmpty(strId)) {
			resultUrl = "error://_stream_id=null";
			return;
		}
		long timestamp = HttpHelper.getServerTime();
		List resultUrlList = LetvUrlResolver.resolveM3u8Urls(String.format(
				"http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&expect=3&termid=2&pay=0&ostype=macos&hwtype=iphone&sign=live_phone&format=1&platid=10&playid=1&splatid=1006&tm=%d&key=%s", 
				strId,
				timestamp,
				MD5Util.getMD5String(String.format("%s,%d,%s", strId, timestamp, "LETV_SIGN_KEY_PLACEHOLDER"))));
		// retry once with a fresh timestamp when fewer than two candidates came back
		if(resultUrlList == null || resultUrlList.size() <= 1) {
			timestamp = HttpHelper.getServerTime();
			resultUrlList = LetvUrlResolver.resolveM3u8Urls(String.format(
				"http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&expect=3&termid=2&pay=0&ostype=macos&hwtype=iphone&sign=live_phone&format=1&platid=10&playid=1&splatid=1006&tm=%d&key=%s", 
				strId,
				timestamp,
				MD5Util.getMD5String(String.format("%s,%d,%s", strId, timestamp, "LETV_SIGN_KEY_PLACEHOLDER"))));
		}
		int HttpTimeout = BaseSetting.getConfigInt("config_p2pparse_httptimeout", 0);
		if(resultUrlList != null && resultUrlList.size() > 0) {
			// A single candidate, or probing turned off, takes the first entry as the answer.
			if(resultUrlList.size() == 1 || HttpTimeout <= 0) {
				resultUrl = (String)resultUrlList.get(0);
				return;
			}
			// probe all candidates in parallel; the first valid playlist wins, the timer reports a timeout
			long timeout = HttpTimeout;
			Map headers = new HashMap(2);
			headers.put("User-Agent", "SuperNode Downloader/1.0.5");
			headers.put("Connection", "close");
			synchronized (this) {
				timer = new Timer();
				timer.schedule(new LetvTimeoutTask(this), timeout + 500);
			}
			for(Iterator i = resultUrlList.iterator(); i.hasNext();) {
				String oneUrl = (String)i.next();
				if(TextUtils.isEmpty(oneUrl))
					continue;
				new Thread(new LetvProbeTask(this, oneUrl, headers, timeout)).start();
			}
		}
		else {
			resultUrl = "error://proxy=null";
		}
	}
	
	@Override
	public final Map getHeaders(String url) {
		// Playback requests carry only the User-Agent, without the Connection: close header the
		// probes send.
		HashMap headers = new HashMap();
		headers.put("User-Agent", "SuperNode Downloader/1.0.5");
		return headers;
	}
	/**
	 * Repeats the probe start-up block: it arms the deadline at timeout + 500 ms, then starts one
	 * LetvProbeTask per non-empty candidate.
	 */
	private void startProbes(long HttpTimeout, List resultUrlList) {
		long timeout = HttpTimeout;
		Map headers = new HashMap(2);
		headers.put("User-Agent", "SuperNode Downloader/1.0.5");
		headers.put("Connection", "close");
		synchronized (this) {
			timer = new Timer();
			timer.schedule(new LetvTimeoutTask(this), timeout + 500);
		}
		for(Iterator i = resultUrlList.iterator(); i.hasNext();) {
			String oneUrl = (String)i.next();
			if(TextUtils.isEmpty(oneUrl))
				continue;
			new Thread(new LetvProbeTask(this, oneUrl, headers, timeout)).start();
		}
	}	
}
