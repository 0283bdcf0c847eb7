package com.belnovio.p2pplayer;

import android.text.TextUtils;

import com.belnovio.core.ProxyServer;

public class ProxyParser extends ParserBase {
	/**
	 * Package-private so ProxyParseTask can write the result directly.
	 */
	String proxyUrl = null;
	
	private void recordParseResult() {
		if (info != null) {
			ParseInfo pi = (ParseInfo)info;
			pi.endParseTime = System.currentTimeMillis() / 1000;
			pi.parsedUrl = proxyUrl;
			pi.parseType = "_moliServer";
			pi.parserName = ProxyParser.class.getSimpleName();
		}
	}

	@Override
	public final boolean canParse(String url) {
		return !TextUtils.isEmpty(url) && url.startsWith("moliproxy://");
	}

	@Override
	public final void startParse(String url) {
		// The base call creates a fresh ParseStats, so info is non-null for the next lines.
		super.startParse(url);

		// Cleared before the thread starts, so a result from an earlier URL is not reported as
		// done for this one.
		proxyUrl = null;

		info.beginParseTime = System.currentTimeMillis();

		// Each call starts its own thread.
		new Thread(new ProxyParseTask(this, url)).start();
	}

	@Override
	public final boolean isParseDone() {
		return proxyUrl != null;
	}

	@Override
	public final void stopParse(String url) {
		super.stopParse(url);
	}

	@Override
	public final void stop() {
		super.stop();
	}

	@Override
	public final String getParsedUrl(String url) {
		// The url argument is ignored; returns the latest value written by the task, or null while
		// pending.
		return proxyUrl;
	}

	private void resolveProxyUrl(String url) {
		if (!ProxyServer.isStarted()) {
			proxyUrl = "error://ServerStartError";
		} else if (url.startsWith("moliproxy://")) {
			// strip the "moliproxy://" prefix and hand the rest to the local proxy
			proxyUrl = String.format("http://127.0.0.1:%d/play?%s", ProxyServer.port, url.substring(12));
		} else {
			proxyUrl = "error://proxy=null";
		}
	}
}
