package com.belnovio.p2pplayer;

/**
 * Background body of FjtvResolver.startParse; resolveUrl sets url on every path, so isActive turns
 * true.
 */
final class FjtvResolveTask implements Runnable {
	final FjtvResolver resolver;
	final String url;

	FjtvResolveTask(FjtvResolver resolver, String url) {
		this.resolver = resolver;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			resolver.resolveUrl(url);
		} catch (Throwable e) {
			resolver.url = "error://Throwable";
		}
	}
}
