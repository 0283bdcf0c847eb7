/*
 * Gives the whole process one shared statistics gateway. get() creates it on first use and
 * initialises its worker. statUrl queues a ParserAutoStat job on that worker. shutdown stops the
 * worker and drops the gateway, so the next call builds and initialises a fresh one.
 */
package com.jalronor.android.statistic;

import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.IParserContext;

public class AutoStatGateway {
	private static AutoStatGateway mAutoStat = null;
	private AutoStatWorker mWorker = null;

	public AutoStatGateway() {
        mWorker = new AutoStatWorker();
	}
	
	public AutoStatWorker worker() {
		return mWorker;
	}
	
	public static synchronized AutoStatGateway get() {
		if(mAutoStat != null) {
			return mAutoStat;
		}
		
		// The worker's pool only exists after init(), so init must run before any job is added.
		mAutoStat = new AutoStatGateway();
		mAutoStat.worker().init();
		
		return mAutoStat;
	}
	
	public final static synchronized void shutdown() {
		if(mAutoStat != null) {
			mAutoStat.worker().shutdown();
			mAutoStat = null;
		}
	}
	
	public final static synchronized void statUrl(IParseSource source, IParserContext context) {
		get().worker().addJob(new ParserAutoStat(source, context));
	}
}
