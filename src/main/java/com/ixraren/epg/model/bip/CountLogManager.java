/*
 * Uploads a periodic count log over HTTP from one shared instance. start() creates a single-thread
 * scheduler that runs LogUploadRunnale every mInterval seconds once connected and not sleeping.
 * Each run builds a count log from the shared factory and the current ChannelParams, signs its
 * query, and sends it through BipHttpVolleyBase. stop() cancels and clears the scheduler so a
 * later start() can schedule again; setSleeped(true) silences each run without cancelling the
 * schedule.
 */
package com.ixraren.epg.model.bip;

import android.content.Context;
import android.util.Log;

import com.ixraren.epg.model.bip.entity.ChannelParams;
import com.ixraren.epg.model.bip.log.CountLog;
import com.ixraren.epg.model.bip.model.CountLogFactory;
import com.ixraren.epg.model.bip.uploadlog.BipHttpVolleyBase;
import com.ixraren.epg.model.logclient.DataLogSource;
import com.ixraren.epg.utils.MD5Utils;
import com.ixraren.epg.utils.NetWorkUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CountLogManager {

	private final static String TAG = "Gank";

	private static final String MD5 = "&md5=";
	private static final String DATA = "data=";
	/**
	 * Upload period in seconds, used as mInterval.
	 */
	private static final int DEFAULT_INTERVAL = 300;
	/**
	 * Seconds before the first upload, and also the most stop() waits for a running upload to
	 * finish.
	 */
	private static final int DELAY_TIME = 5;

	private static CountLogManager sInstance = null;
	private ScheduledExecutorService scheduler;
	private Context mContext = null;
	private boolean isSleeped = false;

	private long mInterval = DEFAULT_INTERVAL;
	private LogUploadRunnale timerTask = new LogUploadRunnale();

	private ChannelParams mChannelParams = new ChannelParams();
	private CountLogFactory mCountLogFactory = null;

	public CountLogManager(Context context) {
		this.mCountLogFactory = CountLogFactory.getInstance();
		this.mContext = context;
	}
	
	/**
	 * The context is kept only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public synchronized static CountLogManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CountLogManager(context);
		}
		return sInstance;
	}
	
	/**
	 * Replaces the object the upload task reads on its next run, whereas resetChannelParams()
	 * clears the current object in place.
	 */
	public void setChannelParams(ChannelParams chParams) {
		this.mChannelParams = chParams;
	}
	
	public ChannelParams getChannelParams(){
		return mChannelParams;
	}
	
	public void resetChannelParams(){
		this.mChannelParams.reset();		
	}

	
	/**
	 * Unlike stop(), keeps the scheduler reference, so start() will not create a new scheduler
	 * after this has run.
	 */
	public void destory(){
	  if(scheduler != null && !scheduler.isShutdown()){
		  scheduler.shutdown();
	  }
	}
	
	
	/**
	 * Does nothing while sleeping, offline, or already scheduled, so repeated calls never stack
	 * tasks. A call made while offline schedules nothing, so it must be repeated once the network
	 * is back.
	 */
	public void start() {
		if (!isSleeped && NetWorkUtil.isConnected()) {
			if (this.timerTask == null) {
				this.timerTask = new LogUploadRunnale();
			}
			if (scheduler == null) {
				scheduler = Executors.newScheduledThreadPool(1);
				scheduler.scheduleAtFixedRate(timerTask, DELAY_TIME, mInterval, TimeUnit.SECONDS);
			}
		}
	}
	
	public void stop() {
		if(scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdown();
			try {
				scheduler.awaitTermination(DELAY_TIME, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Clearing the reference is what lets start() build and schedule a fresh executor.
			scheduler = null;
		}
	}
	
	

	public boolean isSleeped() {
		return isSleeped;
	}

	public void setSleeped(boolean isSleeped) {
		this.isSleeped = isSleeped;
	}

	private class LogUploadRunnale implements Runnable {


		@Override
		public void run() {
			// Checked again on every tick, because the network or sleep state can change after
			// scheduling.
			if (NetWorkUtil.isConnected() && !isSleeped) {
				Log.i(TAG, "Count Init and Upload");

				mCountLogFactory.generateTimeCountLog(mContext, mChannelParams);
				CountLog countlog = new CountLog(mCountLogFactory);
				String log = countlog.generateLog();
				
				// An empty or null log means there is nothing to send this period.
				if (log != null && !log.equals(""))
				{
					String url = log.substring(0, log.indexOf("?") + 1);
					String data = log.substring(log.indexOf("?") + 1);
	                // The checksum covers the raw query plus the BoxCount key, so "a=1" becomes
	                // "data=a=1&md5=" followed by the MD5 of "a=1" and that key.
	                data = DATA + data + MD5 + MD5Utils.MD5_32(data + DataLogSource.BoxCount.getKey());
	                String urlnew = url + data;
	                				
					BipHttpVolleyBase bhvb = BipHttpVolleyBase.getInstance();
					// The client is shared, so listeners are cleared to stop callbacks set by
					// other callers from firing for this upload.
					bhvb.setHttpEventLisenner(null);
					bhvb.setHttpErrorLisenner(null);
					bhvb.uploadBipLog(0, urlnew, null);
				}
			}
		}
	}
}
