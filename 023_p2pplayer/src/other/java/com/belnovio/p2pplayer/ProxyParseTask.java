package com.belnovio.p2pplayer;

import com.belnovio.core.ProxyServer;

final class ProxyParseTask implements Runnable {

	final ProxyParser parser;
	final String url;

	ProxyParseTask(ProxyParser parser, String url) {
		this.parser = parser;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			if (!ProxyServer.isStarted()) {
				parser.proxyUrl = "error://ServerStartError";
			} else if (url.startsWith("moliproxy://")) {
				parser.proxyUrl = String.format("http://127.0.0.1:%d/play?%s", ProxyServer.port, url.substring(12));
			} else {
				parser.proxyUrl = "error://proxy=null";
			}
			if (parser.info != null) {
				parser.info.endParseTime = System.currentTimeMillis() / 1000;
				parser.info.parsedUrl = parser.proxyUrl;
				parser.info.parseType = "_moliServer";
				parser.info.parserName = ProxyParser.class.getSimpleName();
			}
		} catch (Throwable e) {
			// Even on failure proxyUrl becomes non-null, so a caller polling isParseDone stops
			// waiting.
			parser.proxyUrl = "error://Throwable";
		}
	}
}
