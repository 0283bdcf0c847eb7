package com.belnovio.p2pplayer;

/**
 * Background body of HdpProxyPlayer.startChannel: asks the proxy api behind the
 * "moli-proxy-hdp://" url for the play url; any failure still sets resultUrl, so hasResult turns
 * true.
 */
final class HdpProxyResolveTask implements Runnable {
	final HdpProxyPlayer owner;
	final String url;

	HdpProxyResolveTask(HdpProxyPlayer owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			// strip the "moli-proxy-hdp://" prefix
			owner.resolveUrl(url.substring(17));
			owner.report();
		} catch (Throwable e) {
			owner.publish("error://Throwable");
		}
	}
}
