/*
 * Builds and updates quality-of-service records for playback and forwards player status codes to
 * QosManager. getInstance lazily creates one shared tracker without locking. reportStatus does
 * nothing until init runs, because enabled starts false and only init sets it. buildQosInfo fills
 * a fresh QosInfo from the play map and device properties. applyPlayParams refreshes the per-play
 * fields and stamps in the last recorded playState. reportStatus maps each status code to a
 * QosManager call and remembers the code in playState.
 */
package com.ixraren.ottplayer.qos;

import android.content.Context;
import android.text.TextUtils;

import com.zalnera.qos.OnLineTaskWatcher;
import com.zalnera.qos.QosInfo;
import com.zalnera.qos.QosManager;
import com.ixraren.ottplayer.ad.utils.NetworkUtils;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.medialib.util.SystemInfoUtil;

import java.util.HashMap;

public class QosTracker {

	private boolean enabled = false;

	public static QosTracker instance = null;

	/**
	 * Last status code reportStatus recorded; a seek never overwrites it, and init resets it to 0.
	 * applyPlayParams copies it into the QosInfo, and a seek report passes it to QosManager.
	 */
	public int playState;

	/**
	 * Created eagerly with 3000 so init can hand it to QosManager; reportStatus recreates it only
	 * if it has become null.
	 */
	private OnLineTaskWatcher watcher = new OnLineTaskWatcher(3000);

	public static QosTracker getInstance() {
		if (instance == null) {
			instance = new QosTracker();
		}
		return instance;
	}

	public QosTracker() {

	}

	/**
	 * Returns the same object it was given, null included, so calls can be chained.
	 */
	public QosInfo setSeekInfo(QosInfo qosInfo, long seekBufferTime, int seekCount) {
		if (qosInfo != null) {
			qosInfo.setSeekBuffTime(seekBufferTime);
			qosInfo.setSeekCount(seekCount);
		}
		return qosInfo;
	}

	/**
	 * playMap must be non-null; a missing key yields null, which is stored as is. The channel is
	 * read from "channel_id", not "channel".
	 */
	public QosInfo buildQosInfo(HashMap<String, String> playMap, Context context, int seekCount, long seekBufferTime) {

		QosInfo qosInfo = new QosInfo();
		qosInfo.set(QosInfo.UID, NetworkUtils.getMacAddress(context)); // 唯一标识
		qosInfo.set(QosInfo.USERTYPE, playMap.get("userType"));// 用户类型
		qosInfo.set(QosInfo.APPID, playMap.get("appid"));// 应用id
		qosInfo.set(QosInfo.PLT, playMap.get("platform"));// 平台
		qosInfo.set(QosInfo.TEC, "21");
		qosInfo.set(QosInfo.CHANNEL, playMap.get("channel_id")); // 渠道号
		qosInfo.set(QosInfo.VVID, playMap.get("qosId")); // vvid
		qosInfo.set(QosInfo.TYPE, playMap.get("qosType"));
		qosInfo.set(QosInfo.FT, playMap.get("qosFt")); // 码流
		qosInfo.set(QosInfo.TRACEID, playMap.get("traceId"));
		qosInfo.set(QosInfo.TYPENAME, playMap.get("qosTypeName"));
		qosInfo.set(QosInfo.APKNAME, playMap.get("apkName"));
		// 序列号为空时使用mac地址
		qosInfo.set(QosInfo.DEVICE, !TextUtils.isEmpty(SystemInfoUtil.getSerial()) ? SystemInfoUtil.getSerial() : NetworkUtils.getMacAddressPure(context));
		// Uses the device serial when SystemInfoUtil reports a non-empty one and the plain MAC
		// otherwise, so DEVICE and SERIAL always get the same value.
		qosInfo.set(QosInfo.SERIAL, !TextUtils.isEmpty(SystemInfoUtil.getSerial()) ? SystemInfoUtil.getSerial() : NetworkUtils.getMacAddressPure(context));
		qosInfo.set(QosInfo.SWTYPE, "0");
		qosInfo.set(QosInfo.CONTROLMODE, "0");
		qosInfo.set(QosInfo.ROMVER, SystemInfoUtil.getSystemPropty("ro.product.version"));
		qosInfo.set(QosInfo.ROMCHANNEL, SystemInfoUtil.getRomChannel());
		qosInfo.set(QosInfo.DEVICETYPE, SystemInfoUtil.getDevice());

		qosInfo.setSeekBuffTime(seekBufferTime);
		qosInfo.setSeekCount(seekCount);
		com.zalnera.qos.utils.LogUtils.error("OTT Qos qosInfo = " + qosInfo.toString());

		return qosInfo;
	}

	/**
	 * Unlike buildQosInfo, it leaves identity fields such as UID, APPID and DEVICE alone and
	 * touches only the fields that change per play; a null qosInfo is returned untouched.
	 */
	public QosInfo applyPlayParams(QosInfo qosInfo, HashMap<String, String> playMap) {

		if (qosInfo != null) {
			qosInfo.set(QosInfo.USERTYPE, playMap.get("userType"));// 用户类型
			qosInfo.set(QosInfo.TYPE, playMap.get("qosType"));
			qosInfo.set(QosInfo.FT, playMap.get("qosFt")); // 码流
			qosInfo.set(QosInfo.TRACEID, playMap.get("traceId"));
			qosInfo.set(QosInfo.TYPENAME, playMap.get("qosTypeName"));
			qosInfo.setPlayState(playState);
			LogUtils.v("QOS", "set current playState is "+playState);
		}

		return qosInfo;
	}

	public void reportStatus(int status, QosInfo qosInfo) {

		// Ignores every status until init has run, and also whenever qosInfo is null.
		if (enabled) {
			if (qosInfo != null) {
				if (watcher == null) {
					watcher = new OnLineTaskWatcher(3000);
				}

				// Example: 701 starts the buffering watcher and 702 pauses it, so a stall reported
				// as 701 then 702 leaves playState at 702. Codes 5 and 10 both end the play
				// through playStop, differing only in the code passed on. Codes not listed here
				// still update playState.
				if (status == 7) {
					com.zalnera.qos.utils.LogUtils.error("OTT Qos status start = " + status + " info = " + qosInfo.toString());
					QosManager.getInstance().playStart(qosInfo, 7);
				} else if (status == 8) {//暂停
					com.zalnera.qos.utils.LogUtils.error("OTT Qos status pause = " + status + " info = " + qosInfo.toString());
					QosManager.getInstance().pauseWathcher(status);
				} else if (status == 10) {//停止
					com.zalnera.qos.utils.LogUtils.error("OTT Qos status stop = " + status + " info = " + qosInfo.toString());
					QosManager.getInstance().playStop(qosInfo, status);
				} else if (status == 5) {
					com.zalnera.qos.utils.LogUtils.error("OTT Qos status finish = " + status + " info = " + qosInfo.toString());
					QosManager.getInstance().playStop(qosInfo, status);
				} else if (status == 701) {//缓冲开始
					com.zalnera.qos.utils.LogUtils.error("OTT Qos status bufferStart = " + status + " info = " + qosInfo.toString());
					QosManager.getInstance().startWathcher(status);
				} else if (status == 702) {
					com.zalnera.qos.utils.LogUtils.error("OTT Qos status bufferEnd = " + status + " info = " + qosInfo.toString());
					QosManager.getInstance().pauseWathcher(status);
				} else if (status == 0) {
					com.zalnera.qos.utils.LogUtils.error("OTT Qos status newStart = " + status + " info = " + qosInfo.toString());
					QosManager.getInstance().launchTimeWathcher(status);
				} else if (status == 11) {
					com.zalnera.qos.utils.LogUtils.error("OTT Qos status prepare = " + status + " info = " + qosInfo.toString());
					QosManager.getInstance().preparedTimeWathcher(status);
				} else if (status == 100) {
					com.zalnera.qos.utils.LogUtils.error("OTT Qos status seek = " + status + " info = " + qosInfo.toString());
					QosManager.getInstance().playStartSeek(qosInfo, playState);
					return ;
				}
				playState = status;
			}
		}

	}

	/**
	 * Enables reporting and resets playState to 0 before handing the current watcher and the
	 * caller's xml to QosManager; calling it again re-runs the QosManager init.
	 */
	public void init(Context context, String xml) {
		enabled = true;
		playState = 0;
		QosManager.getInstance().init(context, watcher, "ol.cp61.ott.cibntv.net", xml);
		com.zalnera.qos.utils.LogUtils.error("OTT Qos init xml" + xml);
	}
}
