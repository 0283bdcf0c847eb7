package com.belnovio.p2pplayer;

/**
 * Background body of CztvWebParser.startParse: builds the signed url and records the stats; any
 * failure becomes an error result, so hasResult turns true.
 */
final class StreamResolveTask implements Runnable {
	final CztvWebParser parser;
	final String url;

	StreamResolveTask(CztvWebParser parser, String url) {
		this.parser = parser;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			parser.loadUrl(url);
			parser.recordStats();
		} catch (Throwable e) {
			parser.publish("error://Throwable");
		}
	}
}
