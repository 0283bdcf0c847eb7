package com.belnovio.p2pplayer;

/**
 * Background body of TogicLiveParser.startParse: resolves the url and records the stats; any
 * failure becomes an error result, so hasResult turns true.
 */
final class M3u8ParseTask implements Runnable {
	final TogicLiveParser parser;
	final String url;

	M3u8ParseTask(TogicLiveParser parser, String url) {
		this.parser = parser;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			parser.resolveUrl(url);
			parser.updateStats();
		} catch (Throwable e) {
			parser.resultUrl = "error://Throwable";
		}
	}
}
