/*
 * Queues search request and click logs and uploads them one by one. generateReqSearchLog and
 * generateClkSearchLog fill the shared SearchLogFactory and wrap it in a SearchLog. Callers post
 * it to mLogHandler as MSG_SEND_LOG, and the handler thread moves it into a queue of capacity 10.
 * A consumer thread started by init takes each log, sets the user type, builds the URL, uploads it
 * through BipHttpVolleyBase, and waits SLEEP_TIME milliseconds.
 */
package com.ixraren.epg.model.bip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixraren.epg.model.bip.log.ClkSearchLog;
import com.ixraren.epg.model.bip.log.ReqSearchLog;
import com.ixraren.epg.model.bip.log.SearchLog;
import com.ixraren.epg.model.bip.model.SearchLogFactory;
import com.ixraren.epg.model.bip.uploadlog.BipHttpVolleyBase;
import com.ixraren.epg.way.WayPreference;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SearchLogManager {

	private static SearchLogFactory sSearchLogFactory = null;
	/**
	 * Holds the single SearchLogManager instance.
	 */
	private static SearchLogManager sRecManager = null;

	public static final int MSG_SEND_LOG = 1;
	public static final int SLEEP_TIME = 1000;

	private static String TAG = "Gank";

	/**
	 * When the queue holds 10 entries, put() blocks the handler thread until the consumer takes
	 * one.
	 */
	private BlockingQueue<SearchLog> mBlockingQueue = new LinkedBlockingQueue<SearchLog>(
			10);
	/**
	 * Checked only between loop passes, so clearing it takes effect after the next take() returns.
	 */
	public boolean isRun = true;

	public LogPutThread mLogPutThread = null;
	/**
	 * Created on LogPutThread, so it may still be null just after getInstance() returns.
	 */
	public Handler mLogHandler = null;

	public class LogPutThread extends Thread {

		@Override
		public void run() {
			// Prepares this thread's looper so that the Handler below dispatches here and not on
			// the caller's thread.
			Looper.prepare();
			mLogHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_SEND_LOG:
						// Messages whose object is missing or not a SearchLog are dropped.
						if (msg.obj != null && msg.obj instanceof SearchLog) {
							SearchLog log = (SearchLog) msg.obj;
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
	 * The consumer thread starts here, before any search log is queued.
	 */
	private SearchLogManager(Context context) {
		if (sSearchLogFactory == null) {
			sSearchLogFactory = SearchLogFactory.getInstance(context);
		}

		if (mLogPutThread == null) {
			mLogPutThread = new LogPutThread();
			mLogPutThread.start();
		}

		init(context);
	}

	public synchronized static SearchLogManager getInstance(Context context) {
		if (sRecManager == null) {
			sRecManager = new SearchLogManager(context);
		}
		return sRecManager;
	}

	private void init(final Context context) {
		new Thread() {
			SearchLog mSearchLog;

			public void run() {
				while (isRun) {
					try {
						// Waits for the next log. Exceptions in generation or upload are caught
						// per pass, so the loop keeps going.
						mSearchLog = mBlockingQueue.take();
						Log.i(TAG, "Search Init and Upload");
						mSearchLog.usertype = WayPreference
								.getUserType(context);
						// Mirrors the user type onto the shared factory before generateLog() runs.
						sSearchLogFactory.usertype = mSearchLog.usertype;
						String url = mSearchLog.generateLog();

						BipHttpVolleyBase bhvb = BipHttpVolleyBase
								.getInstance();
						bhvb.setHttpEventLisenner(null);
						bhvb.setHttpErrorLisenner(null);
						bhvb.uploadBipLog(0, url, null);
						// Spaces uploads by one second.
						Thread.sleep(SLEEP_TIME);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	/**
	 * Writes into the shared factory before wrapping it, so concurrent callers can overwrite each
	 * other's fields.
	 */
	public SearchLog generateReqSearchLog(Context context, int source,
			String keyword, String algorithm) {
		sSearchLogFactory.generateReqSearchLog(context, source,
				keyword, algorithm);
		SearchLog log = new ReqSearchLog(sSearchLogFactory);
		return log;
	}

	public SearchLog generateClkSearchLog(Context context, int source,
			String keyword, byte jump, String channelid,
			String title, int rank, String catalog,
			String subcata, int page,
			int channelsource, int channeltype, String videosource,
			String algorithm) {
		sSearchLogFactory.generateClkSearchLog(context, source,
				keyword, jump, channelid, title, rank, catalog,
				subcata, page,
				channelsource, channeltype, videosource, algorithm);
		SearchLog log = new ClkSearchLog(sSearchLogFactory);
		return log;
	}

	/**
	 * Runs on the handler thread; an interrupt while waiting drops this log.
	 */
	private void putLog(SearchLog log) {
		try {
			mBlockingQueue.put(log);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
