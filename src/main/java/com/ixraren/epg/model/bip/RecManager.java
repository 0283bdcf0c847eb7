/*
 * Queues recommendation request and click logs and uploads them one at a time.
 * generateReqRecommendLog and generateClkRecommendLog fill the shared RecommendLogFactory and wrap
 * it in a log object. Callers hand that object to mLogHandler as MSG_SEND_LOG, and the handler's
 * own looper thread puts it on a bounded queue. A separate consumer thread started by init takes
 * each log, stamps the user type, builds the URL, uploads it, and pauses SLEEP_TIME.
 */
package com.ixraren.epg.model.bip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixraren.epg.model.bip.log.ClkRecommendLog;
import com.ixraren.epg.model.bip.log.RecommendLog;
import com.ixraren.epg.model.bip.log.ReqRecommendLog;
import com.ixraren.epg.model.bip.model.RecommendLogFactory;
import com.ixraren.epg.model.bip.uploadlog.BipHttpVolleyBase;
import com.ixraren.epg.way.WayPreference;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RecManager {

	private static RecommendLogFactory sRecommendLogFactory = null;
	private static RecManager sRecManager = null;

	public static final int MSG_SEND_LOG = 1;
	/**
	 * Milliseconds the consumer pauses after each upload, which limits sending to about one log
	 * per second.
	 */
	public static final int SLEEP_TIME = 1000;

	private static String TAG = "Gank";

	/**
	 * Holds at most 10 pending logs. When it is full, put() blocks the handler thread, so further
	 * messages wait in its looper.
	 */
	private BlockingQueue<RecommendLog> mBlockingQueue = new LinkedBlockingQueue<RecommendLog>(
			10);
	/**
	 * Read only between iterations: once it is false, the consumer still finishes its current
	 * blocking take() before the loop ends.
	 */
	public boolean isRun = true;

	public LogPutThread mLogPutThread = null;
	/**
	 * Assigned inside LogPutThread.run(), so it can still be null for a short time after the
	 * constructor returns.
	 */
	public Handler mLogHandler = null;

	public class LogPutThread extends Thread {

		@Override
		public void run() {
			// The looper must be prepared before the Handler is created, so that the Handler binds
			// to this thread and not to the caller's thread.
			Looper.prepare();
			mLogHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_SEND_LOG:
						if (msg.obj != null && msg.obj instanceof RecommendLog) {
							RecommendLog log = (RecommendLog) msg.obj;
							putLog(log);
						}
						break;
					default:
						break;
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Starts both threads once, because getInstance() creates only a single instance. The consumer
	 * is running before any log can be queued.
	 */
	private RecManager(Context context) {
		if (sRecommendLogFactory == null) {
			sRecommendLogFactory = RecommendLogFactory.getInstance(context);
		}

		if (mLogPutThread == null) {
			mLogPutThread = new LogPutThread();
			mLogPutThread.start();
		}

		init(context);
	}

	public synchronized static RecManager getInstance(Context context) {
		if (sRecManager == null) {
			sRecManager = new RecManager(context);
		}
		return sRecManager;
	}

	private void init(final Context context) {
		new Thread() {
			RecommendLog mRecommendLog;

			public void run() {
				while (isRun) {
					try {
						// Blocks until a log is queued. An exception from any step is caught
						// below, so one bad log does not end the loop.
						mRecommendLog = mBlockingQueue.take();
						Log.i(TAG, "Recommend Init and Upload");
						mRecommendLog.usertype = WayPreference
								.getUserType(context);
						// The user type is also written onto the shared factory before the URL is
						// generated.
						sRecommendLogFactory.usertype = mRecommendLog.usertype;
						String url = mRecommendLog.generateLog();

						BipHttpVolleyBase bhvb = BipHttpVolleyBase
								.getInstance();
						bhvb.setHttpEventLisenner(null);
						bhvb.setHttpErrorLisenner(null);
						bhvb.uploadBipLog(0, url, null);
						Thread.sleep(SLEEP_TIME);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	/**
	 * Fills the shared factory and then wraps it, so two threads calling these methods at once can
	 * mix their field values.
	 */
	public RecommendLog generateReqRecommendLog(Context context,
			int source, int currentchannelid, String currentchanneltitle,
			String uuid) {
		sRecommendLogFactory.generateReqRecommendLog(context, source,
				currentchannelid, currentchanneltitle, uuid);
		RecommendLog log = new ReqRecommendLog(sRecommendLogFactory);
		return log;
	}

	public RecommendLog generateClkRecommendLog(Context context,
			int source, int currentchannelid, String currentchanneltitle,
			String uuid, byte jump, int channelid,
			String title, String allofchannelids, int numberofchannel,
			int rank, String algorithm, String videosource) {
		sRecommendLogFactory.generateClkRecommendLog(context, source,
				currentchannelid, currentchanneltitle, uuid, jump,
				channelid, title, allofchannelids, numberofchannel,
				rank, algorithm, videosource);
		RecommendLog log = new ClkRecommendLog(sRecommendLogFactory);
		return log;
	}

	/**
	 * Runs on the LogPutThread looper and waits here when the queue is full, and an interrupt
	 * drops the log.
	 */
	private void putLog(RecommendLog log) {
		try {
			mBlockingQueue.put(log);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
