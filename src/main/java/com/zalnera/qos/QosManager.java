/*
 * Singleton facade that the player calls on each playback event. It records the play state,
 * timestamps and pause/start on the shared OnLineTaskWatcher, builds a QosInnerInfo from the
 * parsed BoxPlay2 for the current ft, and owns the Timer that runs OnlineTask immediately and then
 * every five minutes. init must run first, since it sets the context, watcher and box IP and
 * parses the boxplay XML. playStart and changeFT create the timer, playStartSeek replaces its
 * task, and playStop cancels it and queues a final report with p "5".
 */
package com.zalnera.qos;

import android.content.Context;
import android.os.SystemClock;

import com.zalnera.qos.utils.LogUtils;
import com.zalnera.qos.utils.NetworkUtils;
import com.zalnera.qos.utils.ParseUtil;
import com.zalnera.qos.utils.ThreadPool;
import com.zalnera.qos.xml.BoxPlay2;
import com.zalnera.qos.xml.BoxPlayHandler2;

import java.util.Timer;

public class QosManager {

	private static QosManager mQosMgr = null;
	private Context mContext;
	private OnLineTaskWatcher mOlWatcher;

	private Timer mOLTimer;
	private static final int DELAY = 0;
	/**
	 * 300 000 ms between reports.
	 */
	private static int PERIOD = 5*60*1000;

	/**
	 * Last state passed to updateStatus; each event method copies it into the QosInfo it receives.
	 */
	public static int mPlayState;

	private OnlineTask onlineTask;
	private BoxPlay2 mBoxPlay2;
	
	public static final String VERSION = "1.0.20170525.0";

	public static synchronized QosManager getInstance() {
		if (mQosMgr == null) {
			synchronized (QosManager.class) {
				if (mQosMgr == null) {
					mQosMgr = new QosManager();
				}
			}
		}

		return mQosMgr;
	}

	public void init(Context context, OnLineTaskWatcher olwatcher, String boxIp, String boxplayXml){
		LogUtils.error("init: version="+VERSION);
		// Keeps the application context, so the long-lived singleton and its tasks do not hold the
		// caller's context.
		this.mContext = context.getApplicationContext();
		
		this.mOlWatcher = olwatcher;
		QosHelper.IP = boxIp;
		
		mBoxPlay2 = getBoxPlay(context, boxplayXml);
	}
	
	public void launchTimeWathcher(int playState){
		
		LogUtils.error("launchTimeWathcher");		
		
		// elapsedRealtime stamp; OnlineTask subtracts it from preparedTime to report launch
		// duration.
		mOlWatcher.launchTime = SystemClock.elapsedRealtime();
		updateStatus(playState);

	}
	
	public void preparedTimeWathcher(int playState){
		
		LogUtils.error("preparedTimeWathcher");		
		
		mOlWatcher.preparedTime = SystemClock.elapsedRealtime();
		updateStatus(playState);

	}

	public void pauseWathcher(int playState) {
		LogUtils.error("pauseWathcher");		
		
		mOlWatcher.pause();
		updateStatus(playState);

	}

	public void startWathcher(int playState) {
		LogUtils.error("startWathcher");
		mOlWatcher.start();
		updateStatus(playState);
	}

	public void playStartSeek(QosInfo qosInfo ,int playState){
		
		LogUtils.error("===playStartSeek===");
		// The state is updated first so the QosInfo and the current task both see the new value.
		updateStatus(playState);
		qosInfo.setPlayState(mPlayState);
		int ft = ParseUtil.parseInt(qosInfo.getFt());

		QosInnerInfo qosInnerInfo = new QosInnerInfo();
		qosInnerInfo.setCdnIp(mBoxPlay2.getDt(ft).sh);
		qosInnerInfo.setBwt(mBoxPlay2.getDt(ft).bwt);
		qosInnerInfo.setCname(mBoxPlay2.channel.nm);
		qosInnerInfo.setCid(mBoxPlay2.channel.id);
		qosInnerInfo.setA(mBoxPlay2.channel.vt);
		qosInfo.setQosInnerInfo(qosInnerInfo);
		// A cancelled TimerTask cannot be scheduled again, so a fresh task is built with the new
		// QosInfo and runs at once. Without a running timer, only qosInfo is updated.
		if (mOLTimer != null && onlineTask != null) {
			LogUtils.error("playStartSeek  onlineTask != null");
			onlineTask.cancel();
			onlineTask = new OnlineTask(mContext, mOlWatcher);
			onlineTask.setQosInfo(qosInfo);
			onlineTask.setBoxPlay(mBoxPlay2);
			mOLTimer.schedule(onlineTask, DELAY, PERIOD);
		}
		
	}

	public void playStart(QosInfo qosInfo ,int playState){
		
		LogUtils.error("===playStart===");
		updateStatus(playState);
		qosInfo.setPlayState(mPlayState);
		if (null != mBoxPlay2) {
			int ft = ParseUtil.parseInt(qosInfo.getFt());

			QosInnerInfo qosInnerInfo = new QosInnerInfo();
			qosInnerInfo.setCdnIp(mBoxPlay2.getDt(ft).sh);
			qosInnerInfo.setBwt(mBoxPlay2.getDt(ft).bwt);
			qosInnerInfo.setCname(mBoxPlay2.channel.nm);
			qosInnerInfo.setCid(mBoxPlay2.channel.id);
			qosInnerInfo.setA(mBoxPlay2.channel.vt);
			qosInfo.setQosInnerInfo(qosInnerInfo);
		}
		// The first start creates the timer. Later calls only refresh the existing task's QosInfo,
		// which also re-copies its status and seek totals.
		if (mOLTimer == null) {
			LogUtils.error("playStart null == mOLTimer");
			mOLTimer = new Timer();
			onlineTask = new OnlineTask(mContext, mOlWatcher);

			onlineTask.setQosInfo(qosInfo);
			onlineTask.setBoxPlay(mBoxPlay2);
			mOLTimer.schedule(onlineTask, DELAY, PERIOD);
		} else {
			onlineTask.setQosInfo(qosInfo);
		}
	}
	
	public void changeFT(QosInfo qosInfo ,int playState){
		
		LogUtils.error("===changeFT===");

		// Acts only when no timer is running; with a timer already active, the call does nothing.
		if (mOLTimer == null) {
			LogUtils.error("changeFT null == mOLTimer");
			updateStatus(playState);
			qosInfo.setPlayState(mPlayState);
			int ft = ParseUtil.parseInt(qosInfo.getFt());

			QosInnerInfo qosInnerInfo = new QosInnerInfo();
			qosInnerInfo.setCdnIp(mBoxPlay2.getDt(ft).sh);
			qosInnerInfo.setBwt(mBoxPlay2.getDt(ft).bwt);
			qosInnerInfo.setCname(mBoxPlay2.channel.nm);
			qosInnerInfo.setCid(mBoxPlay2.channel.id);
			qosInnerInfo.setA(mBoxPlay2.channel.vt);
			qosInfo.setQosInnerInfo(qosInnerInfo);
			mOLTimer = new Timer();
			onlineTask = new OnlineTask(mContext, mOlWatcher);

			onlineTask.setQosInfo(qosInfo);
			onlineTask.setBoxPlay(mBoxPlay2);
			mOLTimer.schedule(onlineTask, DELAY, PERIOD);
		}
	}
	
	public void playStop(QosInfo qosInfo ,int playState) {
		
		LogUtils.error("===playStop===");
		
		// Without a running timer there is nothing to finish, so the call is ignored.
		if (mOLTimer != null) {
			LogUtils.error("play status stop send end");
			updateStatus(playState);
			qosInfo.setPlayState(mPlayState);
			int ft = ParseUtil.parseInt(qosInfo.getFt());

			QosInnerInfo qosInnerInfo = new QosInnerInfo();
			qosInnerInfo.setCdnIp(mBoxPlay2.getDt(ft).sh);
			qosInnerInfo.setBwt(mBoxPlay2.getDt(ft).bwt);
			qosInnerInfo.setCname(mBoxPlay2.channel.nm);
			qosInnerInfo.setCid(mBoxPlay2.channel.id);
			qosInnerInfo.setA(mBoxPlay2.channel.vt);
			qosInfo.setQosInnerInfo(qosInnerInfo);
			
			// Cleared so the next playStart or changeFT creates a new Timer.
			mOLTimer.cancel();
			mOLTimer.purge();
			mOLTimer = null;
			
			// A final report is only possible after at least one normal run has built
			// lastOnlineParams.
			if (onlineTask != null && onlineTask.lastOnlineParams != null) {

				onlineTask.end = true;

				final OnlineDataMiningHandler.MiningParams _lastOnlineParams = onlineTask.lastOnlineParams;
				_lastOnlineParams.p = "5";
				_lastOnlineParams.sc = mOlWatcher.getCount() + "";
				_lastOnlineParams.sds = mOlWatcher.getDuration() + "";
				_lastOnlineParams.nt = NetworkUtils.getNT(mContext);
				// These are the totals the last run stored in the watcher, not deltas, clamped to
				// 0 like in OnlineTask.
				int dc = mOlWatcher.lastDragCount;
				long dst = mOlWatcher.lastDragTime;
				LogUtils.error("stop dc = " + dc + " , dst = " + dst);
				if (dc < 0)
					dc = 0;
				if (dst < 0)
					dst = 0;
				_lastOnlineParams.dc = dc + "";
				_lastOnlineParams.dst = dst + "";
				// Reset only after the counters above have been read into the final params.
				mOlWatcher.reset();

				// The task now runs in end mode and resends _lastOnlineParams outside the timer.
				ThreadPool.add(onlineTask);
				onlineTask = null;
			}
		}
	}
	
	private BoxPlay2 getBoxPlay(Context context, String xml){
		BoxPlayHandler2 boxPlayHandler2 = new BoxPlayHandler2(context);
		return boxPlayHandler2.parseXMLforStreamSDK(xml);
	}
	
	/**
	 * Keeps the static state and the live task's status in step; with no task, only the static
	 * value changes.
	 */
	private void updateStatus(int What){
		mPlayState = What;
		if(onlineTask != null){
			onlineTask.setPlayStatus(What);
		}
	}
}
