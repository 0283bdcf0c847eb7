package com.belnovio.p2pplayer;

/**
 * Background body of HebtvStreamResolver.startParse: loads the page and the m2o api; any failure
 * becomes an error result, so hasResult turns true.
 */
final class M2oLoadTask implements Runnable {
	final HebtvStreamResolver resolver;
	final String url;

	M2oLoadTask(HebtvStreamResolver resolver, String url) {
		this.resolver = resolver;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			resolver.resolve(url);
		} catch (Throwable e) {
			resolver.publish("error://Throwable");
		}
	}
}
