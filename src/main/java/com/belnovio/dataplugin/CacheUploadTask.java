/*
 * Runnable that sends the built URL once through sendPing with no headers, discarding any
 * exception.
 */
package com.belnovio.dataplugin;

final class CacheUploadTask implements Runnable {
	final StringBuilder url;

	CacheUploadTask(StringBuilder url) {
		this.url = url;
	}

	public final void run() {
		try {
			PendingRequestCache.sendPing(this.url.toString(), null);
		} catch (final Exception ee) {

		}
	}
}
