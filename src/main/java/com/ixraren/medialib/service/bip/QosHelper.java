/*
 * Wraps one playback session's quality reporting around the shared QosManager singleton. sinit
 * stores the application context, or turns reporting off when given null. init creates this
 * instance's QosInfo and initializes QosManager with it, and initQosCommonParams copies device and
 * app fields from BIPManager's LogAssistor into that QosInfo. onStatus then maps player status
 * codes onto QosManager's start, stop, pause and timing calls. Every instance shares the static
 * context, enabled flag and OnLineTaskWatcher, while each keeps its own QosInfo and last status.
 */
package com.ixraren.medialib.service.bip;

import android.content.Context;
import android.text.TextUtils;

import com.zalnera.qos.OnLineTaskWatcher;
import com.zalnera.qos.QosInfo;
import com.zalnera.qos.QosManager;
import com.zalnera.qos.utils.LogUtils;
import com.ixraren.medialib.service.bip.model.LogAssistor;

public class QosHelper {

	public final static int STATUS_NEW_START = 0;//开机
	public final static int STATUS_BUFFER_AD_START = 1;//广告缓冲开始
	public final static int STATUS_BUFFER_AD_END = 2;//广告缓冲结束
	public final static int STATUS_PREPARE_START = 3;//播放前缓冲
	public final static int STATUS_PREPARE_FINISH = 4;//播放前缓冲结束
	public final static int STATUS_PLAY_FINISH = 5;//播放结束
	public final static int STATUS_PLAY_START = 7;//开始播放
	public final static int STATUS_PLAY_STOP = 10;//播放停止
	public final static int STATUS_PLAY_PAUSE = 8;//播放暂停
	public final static int STATUS_PLAY_PREPARED = 11;//播放onPrepared
	public final static int STATUS_PLAY_UNKNOWN = -1;
	public static final int STATUS_PLAY_SEEK = 100;//可以开始seek时
	
	public final static int STATUS_PLAY_UNCOMPLETED = 12;//错误停止
	//播放过程缓冲输入
	public final static int STATUS_BUFFER_START = 701;
	public final static int STATUS_BUFFER_END = 702;

	/**网络连接状态*/
	public final static int STATUS_NETWORK_CONNECTED = 2000;
	public final static int STATUS_NETWORK_DISCONNECTED = 2001;

	/**
	 * Last status code handed to onStatus other than STATUS_PLAY_SEEK; a seek reports this value
	 * instead of its own.
	 */
	private int mPlayStatus = STATUS_PLAY_UNKNOWN;
	private static Context sContext;
	/**
	 * Shared by every helper: once false, init, initQosCommonParams and onStatus return at once on
	 * all instances.
	 */
	private static boolean sEnabled = true;
	private QosInfo mQosInfo;
	private static OnLineTaskWatcher sOlWatcher = new OnLineTaskWatcher(500);
	
	public static void sinit(Context context) {
		if (context == null) {
			setQosEnable(false);
			return;
		}
		sContext = context;
		LogUtils.enableLog();
	}
	
	public static void setQosEnable(boolean enable) {
		sEnabled = enable;
	}

	public void init(String playXml) {
		if (!sEnabled) {
			return;
		}
		mQosInfo = new QosInfo();
		// Uses the static context, so sinit must run first; otherwise sContext is still null when
		// QosManager receives it.
		QosManager.getInstance().init(sContext, sOlWatcher, "qos-stats.example", playXml);
	}
	
	public void clear() {
		mQosInfo = null;
	}

	public void initQosCommonParams() {
		if (!sEnabled || mQosInfo == null) {
			return;
		}
		LogAssistor assistor = BIPManager.getInstance().getLogAssistor();
		mQosInfo.set(QosInfo.UID, assistor.userId);
		mQosInfo.set(QosInfo.TEC, assistor.tec);
		// Serial wins when non-empty; with serial null or "" the device id is reported instead.
		mQosInfo.set(QosInfo.DEVICE, TextUtils.isEmpty(assistor.serial) ? assistor.deviceId : assistor.serial);
		mQosInfo.set(QosInfo.CHANNEL, assistor.channel);
		mQosInfo.set(QosInfo.PLT, assistor.plt);
		mQosInfo.set(QosInfo.ROMVER, assistor.oSversion);
		mQosInfo.set(QosInfo.ROMCHANNEL, assistor.romChannel);
		mQosInfo.set(QosInfo.SWTYPE, assistor.swType);
		mQosInfo.set(QosInfo.CONTROLMODE, assistor.controlMode2);
		mQosInfo.set(QosInfo.SERIAL, assistor.serial);
		mQosInfo.set(QosInfo.DEVICETYPE, assistor.device2);
		mQosInfo.set(QosInfo.APKNAME, assistor.appName2);
		mQosInfo.set(QosInfo.USERTYPE, assistor.dim_UserType);
		mQosInfo.set(QosInfo.APPID, assistor.appid);
	}

	public void onStatus(int what) {
		if (!sEnabled || mQosInfo == null) {
			return;
		}
		if (what == STATUS_PLAY_START) {
			QosManager.getInstance().playStart(mQosInfo, what);
			
		} else if (what == STATUS_PLAY_PAUSE) {
			QosManager.getInstance().pauseWathcher(what);
			
		} else if (what == STATUS_PLAY_STOP) {
			QosManager.getInstance().playStop(mQosInfo, what);
			// A stop ends the session: with mQosInfo dropped, later onStatus, set and setSeek
			// calls do nothing until init runs again, whereas STATUS_PLAY_FINISH below reports
			// through playStop but keeps the info.
			clear();
			
		} else if (what == STATUS_PLAY_FINISH) {
			QosManager.getInstance().playStop(mQosInfo, what);
			
		} else if (what == STATUS_BUFFER_START) {
			QosManager.getInstance().startWathcher(what);
			
		} else if (what == STATUS_BUFFER_END) {
			QosManager.getInstance().pauseWathcher(what);
			
		} else if (what == STATUS_NEW_START) {
			QosManager.getInstance().launchTimeWathcher(what);
			
		} else if (what == STATUS_PLAY_PREPARED) {
			QosManager.getInstance().preparedTimeWathcher(what);
		} else if (what == STATUS_PLAY_SEEK) {
			QosManager.getInstance().playStartSeek(mQosInfo, mPlayStatus);
			// Returning here keeps mPlayStatus at the status before the seek rather than 100.
			return;
		}
		// Codes with no branch, such as STATUS_PREPARE_START, still reach this line and become the
		// remembered status.
		mPlayStatus = what;
	}
	
	public void set(String key, String value) {
		if (mQosInfo != null) {
			mQosInfo.set(key, value);
		}
	}
	
	public QosInfo getQosInfo() {
		return mQosInfo;
	}
	
	public void setSeek(int seekCount, long seekBuffTime) {
		if (mQosInfo != null) {
			mQosInfo.setSeekCount(seekCount);
			mQosInfo.setSeekBuffTime(seekBuffTime);
		}
	}
}
