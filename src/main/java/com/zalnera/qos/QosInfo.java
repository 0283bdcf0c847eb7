package com.zalnera.qos;

import java.util.HashMap;
import java.util.Map;

/**
 * The facts of one play that the QoS reports carry: text values by key (set/get), the play
 * state, the seek count and time, and what the play document says (QosInnerInfo).
 */
public class QosInfo {
	public static final String UID = "uid";
	public static final String TEC = "tec";
	public static final String DEVICE = "device";
	public static final String CHANNEL = "channel";
	public static final String PLT = "plt";
	public static final String ROMVER = "romver";
	public static final String ROMCHANNEL = "romchannel";
	public static final String SWTYPE = "swtype";
	public static final String CONTROLMODE = "controlmode";
	public static final String SERIAL = "serial";
	public static final String DEVICETYPE = "devicetype";
	public static final String APKNAME = "apkname";
	public static final String USERTYPE = "usertype";
	public static final String APPID = "appid";
	public static final String FT = "ft";
	public static final String TYPE = "type";
	public static final String TYPENAME = "typename";
	public static final String TRACEID = "traceid";
	public static final String VVID = "vvid";

	private final Map<String, String> mValues = new HashMap<String, String>();
	private int mPlayState;
	private int mSeekCount;
	private long mSeekBuffTime;
	private QosInnerInfo mQosInnerInfo;

	public synchronized void set(String key, String value) {
		mValues.put(key, value);
	}

	public synchronized String get(String key) {
		return mValues.get(key);
	}

	public String getUid() {
		return get(UID);
	}

	public String getTec() {
		return get(TEC);
	}

	public String getDevice() {
		return get(DEVICE);
	}

	public String getChannel() {
		return get(CHANNEL);
	}

	public String getPlt() {
		return get(PLT);
	}

	public String getRomver() {
		return get(ROMVER);
	}

	public String getRomchannel() {
		return get(ROMCHANNEL);
	}

	public String getSwtype() {
		return get(SWTYPE);
	}

	public String getControlmode() {
		return get(CONTROLMODE);
	}

	public String getSerial() {
		return get(SERIAL);
	}

	public String getDevicetype() {
		return get(DEVICETYPE);
	}

	public String getApkname() {
		return get(APKNAME);
	}

	public String getUsertype() {
		return get(USERTYPE);
	}

	public String getAppid() {
		return get(APPID);
	}

	public String getFt() {
		return get(FT);
	}

	public String getType() {
		return get(TYPE);
	}

	public String getTypeName() {
		return get(TYPENAME);
	}

	public String getTraceid() {
		return get(TRACEID);
	}

	public String getVvid() {
		return get(VVID);
	}

	public int getPlayState() {
		return mPlayState;
	}

	public void setPlayState(int playState) {
		mPlayState = playState;
	}

	public int getSeekCount() {
		return mSeekCount;
	}

	public void setSeekCount(int seekCount) {
		mSeekCount = seekCount;
	}

	public long getSeekBuffTime() {
		return mSeekBuffTime;
	}

	public void setSeekBuffTime(long seekBuffTime) {
		mSeekBuffTime = seekBuffTime;
	}

	public QosInnerInfo getQosInnerInfo() {
		return mQosInnerInfo;
	}

	public void setQosInnerInfo(QosInnerInfo info) {
		mQosInnerInfo = info;
	}

	@Override
	public synchronized String toString() {
		return "QosInfo " + mValues + ", playState=" + mPlayState + ", seekCount=" + mSeekCount
				+ ", seekBuffTime=" + mSeekBuffTime + ", " + mQosInnerInfo;
	}
}
