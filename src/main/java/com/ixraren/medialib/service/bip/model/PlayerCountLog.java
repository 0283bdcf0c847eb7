/*
 * Holds one count-log record as protected fields and turns them into a string-keyed parameter map
 * for reporting. initCommonParams copies the shared device and app values from a LogAssistor,
 * while the playback fields can only be assigned by subclasses or same-package code.
 * generateMetaData writes every field under its short key into mMetaMap, and getParamsMap hands
 * back a copy of that map. Access to the map through clearTemp, setMetaProp and getMetaProp is
 * synchronized on the map itself.
 */
package com.ixraren.medialib.service.bip.model;

import java.util.HashMap;
import java.util.Map;

public class PlayerCountLog {
	/**
	 * Keys are the constants below; values are never null, since setMetaProp stores "" for null.
	 */
	protected Map<String, String> mMetaMap = new HashMap<String, String>();
	public final static String ACTION_INT = "Action";
	public final static String INTERFACEVERSION_INT = "B";
	public final static String TERMINALCATEGORY_STR = "C";
	public final static String DEVID_STR = "D";
	public final static String TERMINAVERSION_INT = "E";
	/** 频道id */
	public final static String CHANNELID_STR = "G";
	public final static String CHANNELNAME_STR = "H";
	public final static String WATCHTIME_STR = "I";
	public final static String INITTIME_LONG = "L";
	public final static String BUFFERINGTIME_LONG = "M";
	public final static String BUFFERINGCOUNG_INT = "N";

	/** 拖动次数--用于移动端或者开合视频中 */
	public final static String SEEKCOUNT_INT = "O";

	/** 拖动后可播放的缓冲时间--用于移动端和开合视频 */
	public final static String DRAGGINGBUFFERTIME_INT = "P";

	/** 拖动后开始播放减去P用于移动端和开合视频 */
	public static final String REMOVEDRAGPLAYINGBUFFERCOUNT_INT = "Q";

	/** 来源于第三方厂商应用 */
	public final static String SOURCE_INT = "K";
	public final static String SWTYPE_INT = "C1";
	public final static String VVID_STR = "VVID";
	public final static String CHANNEL_STR = "Y1";
	/** 发布频道id(主频道) */
	public final static String CHCATID_INT = "CI";
	public final static String OSVERSION_STR = "Y3";
	public final static String DEVICEID_STR = "Y5";
	public final static String ROMCHANNEL_INT = "Y7";
	public final static String CONTROLMODE_STR = "C2";
	public final static String SERIAL_STR = "C3";
	public final static String APPNAME_INT = "D7";
	public final static String DEVICE_INT = "D6";
	/** 播放器版本 */
	public final static String PLAYERVERSION_STR = "PV";
	/** 比特率，播放软件调用接口,单位bps */
	public final static String BITRATIO_INT = "FN";
	/** N次传输：第N-1次传输+ N*分片大小+（N-1）*3000 */
	public final static String DRSEQ_INT = "FT";
	/** 16待机,0热启动,1冷启动,2从开机启动 */
	public final static String BROADCASTSTATUS_INT = "_X";
	/** 带宽类型:0默认,1无线专网,2有线专网,3四川内网，4授权点内网,5其他 */
	public final static String BWTYPE_INT = "PW";
	/** 是 否使用播放器内核，0：没用，1：用了 */
	public final static String SDKRUNING_INT = "PK";
	/** 播放器内核 */
	public final static String SDKVERSION_INT = "PD";
	/** Url解析的CDNip */
	public final static String CDNIP_STR = "PH";
	/** 用户级别: 0:普通用户, 1:VIP用户 */
	public final static String DIMUSERTYPE_STR = "ut";

	public final static String MAC_STR = "mac";
	public final static String WIFIMAC_STR = "WiFimac";
	public final static String BTMAC_STR = "Btmac";
	public final static String PPOSVERSION_STR = "ppos";

	/**
	 * action, interfaceVersion and playerVersion keep these defaults, since initCommonParams does
	 * not touch them.
	 */
	protected String action = "0"; // 0 普通 1 自动播放
	protected String interfaceVersion = "1"; // 接口版本号 1
	protected String terminalcategory; // 设备类别
	protected String userId; // 第三方账户ID
	protected String terminalVersion;//播放器的版本
	protected String channelName;
	public String appName; // 应用标示
	protected String channelId; // 频道ID
	protected String watchTime; // 观看时长
	protected String initTime;// 初始化时间
	protected String bufferingTime;// 缓冲时间
	protected String bufferingCount;// 缓冲次数
	protected String seekCount;// 拖动次数
	protected String source;// 来源
	protected String chcatId;//发布频道id
	/**
	 * swType and dim_UserType defaults survive only when no assistor is passed; initCommonParams
	 * overwrites them even with null, which generateMetaData then writes as "".
	 */
	protected String swType = "0";
	protected String dim_UserType = "1";
	protected String controlMode="0";
	protected String device;
	protected String romChannel;
	protected String oSversion;
	protected String serial;
	protected String VVID;
	protected String channel;
	protected String broadCastStatus;
	protected String deviceid; // 设备号，取不到用户账号信息时不可为空
	protected String draggingBufferTime;//拖动后可播放的缓冲时间
	protected String removeDragPlayingBufferCount;//拖动后播放时间
	protected String dRseq;//传输
	protected String playerVersion="1.1.0";//播放器的版本
	protected String sdkversion;//播放器内核版本号
	protected String sdkruning;//播放器内核是否打开
	protected String bwtype;
	protected String mac;
	protected String wifimac;
	protected String Btmac;
	protected String pposVersion;
	protected String bitratio;
	protected String CDNip;

	/**
	 * Empties the map only; the fields keep their values, so the next generateMetaData restores
	 * every key.
	 */
	public void clearTemp() {
		synchronized (mMetaMap) {
			mMetaMap.clear();
		}
	}

	public void setMetaProp(String propId, String propValue) {
		synchronized (mMetaMap) {
			// Null becomes "" so every key written holds a non-null value; a repeated key replaces
			// the earlier value.
			mMetaMap.put(propId, propValue != null ? propValue : "");
		}
	}

	public String getMetaProp(String propId) {
		synchronized (mMetaMap) {
			return mMetaMap.get(propId);
		}
	}
	
	/**
	 * Writes all fields under their keys, overwriting earlier values, while keys added by other
	 * setMetaProp calls stay until clearTemp. Run initCommonParams first, or shared fields without
	 * a default go out as "".
	 */
	public void generateMetaData() {
		setMetaProp(ACTION_INT, action);
		setMetaProp(INTERFACEVERSION_INT, interfaceVersion);
		setMetaProp(TERMINALCATEGORY_STR, terminalcategory);
		// D takes userId, not deviceid, which goes under Y5 below.
		setMetaProp(DEVID_STR, userId);
		setMetaProp(TERMINAVERSION_INT, terminalVersion);
		// The publish channel id goes under CI; channelId itself is written under G further down.
		setMetaProp(CHCATID_INT, chcatId);
		setMetaProp(CHANNELNAME_STR, channelName);
		setMetaProp(INITTIME_LONG, initTime);
		setMetaProp(BUFFERINGTIME_LONG, bufferingTime);
		setMetaProp(BUFFERINGCOUNG_INT, bufferingCount);
		setMetaProp(SEEKCOUNT_INT, seekCount);
		setMetaProp(CHANNEL_STR, channel);
		setMetaProp(OSVERSION_STR, oSversion);
		setMetaProp(DEVICEID_STR, deviceid);
		setMetaProp(BROADCASTSTATUS_INT, broadCastStatus);
		setMetaProp(SWTYPE_INT, swType);
		setMetaProp(VVID_STR, VVID);
		setMetaProp(DIMUSERTYPE_STR, dim_UserType);
		setMetaProp(CONTROLMODE_STR, controlMode);
		setMetaProp(APPNAME_INT, appName);
		setMetaProp(DEVICE_INT, device);
		setMetaProp(ROMCHANNEL_INT, romChannel);
		setMetaProp(SERIAL_STR, serial);
		setMetaProp(CHANNELID_STR, channelId);
		setMetaProp(WATCHTIME_STR, watchTime);
		setMetaProp(PLAYERVERSION_STR, playerVersion);
		setMetaProp(SOURCE_INT, source);
		setMetaProp(PPOSVERSION_STR, pposVersion);
		setMetaProp(MAC_STR, mac);
		setMetaProp(WIFIMAC_STR, wifimac);
		setMetaProp(BTMAC_STR, Btmac);
		setMetaProp(DRAGGINGBUFFERTIME_INT, draggingBufferTime);
		setMetaProp(REMOVEDRAGPLAYINGBUFFERCOUNT_INT,removeDragPlayingBufferCount);
		setMetaProp(DRSEQ_INT, dRseq);
		setMetaProp(BITRATIO_INT, bitratio);
		setMetaProp(BWTYPE_INT, bwtype);
		setMetaProp(SDKRUNING_INT, sdkruning);
		setMetaProp(SDKVERSION_INT, sdkversion);
		setMetaProp(CDNIP_STR, CDNip);
	}

	/**
	 * A null assistor changes nothing and leaves the current values.
	 */
	public void initCommonParams(LogAssistor assistor) {
		if (assistor != null) {
			this.deviceid = assistor.deviceId;
			this.swType = assistor.swType;
			this.serial = assistor.serial;
			this.appName = assistor.appName;
			this.dim_UserType = assistor.dim_UserType; 
			this.device = assistor.device;
			// oSversion receives the composite oSversionInfos string, not the assistor's plain
			// oSversion.
			this.oSversion = assistor.oSversionInfos;
			this.romChannel = assistor.romChannel;  
			this.terminalVersion = assistor.terminalVersion;
			this.channel = assistor.channel;
			this.terminalcategory = assistor.terminalcategory;
			// Only null falls back to deviceId; an empty userId is copied as is. With the
			// LogAssistor constructor both start from the same MAC lookup unless setUserId changed
			// one.
			this.userId = (assistor.userId==null? assistor.deviceId : assistor.userId); 
			this.source = assistor.source;
			this.pposVersion = assistor.pposVersion;
			this.mac = assistor.mac;
			this.wifimac = assistor.wifimac;
			this.Btmac = assistor.Btmac;
			// Copies controlMode, which defaults to "0", not the property-driven controlMode2.
			this.controlMode = assistor.controlMode;
		}
	}

	/**
	 * Returns a new HashMap with the current entries, so changes by the caller do not reach
	 * mMetaMap.
	 */
	public Map<String, String> getParamsMap() {
		return new HashMap<String, String>(mMetaMap);
	}
	
}
