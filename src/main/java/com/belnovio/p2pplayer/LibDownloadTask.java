/*
 * Worker that calls ParserUtil.ensureLibReady in turn for three native library archives. Each call
 * has its own try block, so a failure on one never skips the others.
 */
package com.belnovio.p2pplayer;

final class LibDownloadTask implements Runnable {
	
	final P2PPlayerDelegate delegate;
	
	LibDownloadTask(P2PPlayerDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void run() {
		try {
			// Every call passes false as the second argument.
			ParserUtil.ensureLibReady("http://dla.cdn.vendor.example/download/lib/201608300/9f6a1500647d731dd8e882b5b3e60a1d/libcde.zip", false);
		} catch (Throwable e) {} 
		// Runs even if the first library failed, because the failure was swallowed above.
		try {
			ParserUtil.ensureLibReady("http://dla.cdn.vendor.example/download/lib/201608120/43e6603d82d2312f94665ff6055f0120/libvst.so", false);
		} catch (Throwable e) {} 
		try {
			ParserUtil.ensureLibReady("http://dla.cdn.vendor.example/download/lib/201608260/db9fc391613abde161eed2a83b9bf2ff/libppbox_jni-armandroid-r4-gcc44-mt-1.1.0.zip", false);
		} catch (Throwable e) {}
	}
}
