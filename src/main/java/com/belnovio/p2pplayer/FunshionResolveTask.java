/*
 * Runnable that calls FunshionResolver.resolveUrl with its stored URL on the thread it runs on.
 */
package com.belnovio.p2pplayer;

final class FunshionResolveTask implements Runnable {
	final FunshionResolver resolver;
	final String url;
	
	FunshionResolveTask(FunshionResolver resolver, String url) {
		this.resolver = resolver;
		this.url = url;
	}
	
	@Override
	public final void run() {
		resolver.resolveUrl(url);
	}
}
