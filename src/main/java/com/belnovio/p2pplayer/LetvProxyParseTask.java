package com.belnovio.p2pplayer;

final class LetvProxyParseTask implements Runnable {
	final LetvVodResolver service;
	final String url;

	LetvProxyParseTask(LetvVodResolver service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			service.resolveUrl(url);
			service.recordStats();
		} catch (Throwable e) {
			// Stats are not updated on this path, so they can lack the error result.
			service.resolvedUrl = "error://Throwable";
		}
	}
}
