/*
 * Holds the fields common to every DAC report and writes them out as ampersand-joined key=value
 * pairs for DACService. The constructor fills in the client type, a generated device id, the
 * client version, the CPU ABI and a software type. getfill writes these in a fixed order under
 * short keys, and fillMeta drops any pair whose value is null.
 */
package com.ixraren.epg.dac;

import android.os.Build;

import com.ixraren.epg.model.bip.utils.LogConfig;
import com.ixraren.epg.utils.AtvUtils;

public class DacBaseInfo {

	/*
	 * 接口类型
	 */
	public static final int INTERFACETYPE_NONE = 0;
	public static final int INTERFACETYPE_APPSTART = 1; // 应用启动数据
	public static final int INTERFACETYPE_APPEXIT = 2; // 应用退出数据
	public static final int INTERFACETYPE_PLAYBACK = 3; // 播放数据
	public static final int INTERFACETYPE_PLAYBACKLIVE = 4; // 直播播放数据
	public static final int INTERFACETYPE_DOWNLOAD = 5; // 下载数据
	public static final int INTERFACETYPE_AD = 6; // 广告数据
	public static final int INTERFACETYPE_CHANNEL = 7; // 频道管理系统数据
	public static final int INTERFACETYPE_BEHAVIOR = 9;
	public static final int INTERFACETYPE_INTERFACE = 10;

	/*
	 * 客户端类型
	 */
	public static final int CLIENTTYPE_IPAD = 1;
	public static final int CLIENTTYPE_IPHONE = 2;
	public static final int CLIENTTYPE_ANDROIDPAD = 3;
	public static final int CLIENTTYPE_ANDROIDPHONE = 4;
	public static final int CLIENTTYPE_ANDROIDTV = 5;
	public static final int CLIENTTYPE_LAUNCHER = 11;

	/*
	 * 网络类型
	 */
	public static final String NETWORK_DATATYPE_UNKNOWN = "unknown";
	public static final String NETWORK_DATATYPE_WIFI = "0";
	public static final String NETWORK_DATATYPE_3G = "1";
	public static final String NETWORK_DATATYPE_ETHERNET = "2";

	/*
	 * 用户类型
	 */
	public static final String USERTYPE_UNLOGIN = "0";
	public static final String USERTYPE_JUSTUSER = "1";
	public static final String USERTYPE_VIP = "2";

	/*
	 * 版本类型
	 */
	public static final String VERSIONTYPE_PUBLIC = "0";
	public static final String VERSIONTYPE_CHILD = "1";
	public static final String VERSIONTYPE_UNICOM = "2";
	public static final String VERSIONTYPE_HTC = "3";
	public static final String VERSIONTYPE_SINGLE = "4";

	public static final String VERSIONTYPE_HISENSE_PAD = "5";
	public static final String VERSIONTYPE_SPORT = "5";

	/*
	 * 播放模式类型
	 */
	public static final String MODE_PAD = "1";
	public static final String MODE_TV = "2";

	/**
	 * Written under key A; stays 0 unless setInterfaceType is called.
	 */
	protected int interfaceType = INTERFACETYPE_NONE;
	/**
	 * Written under key B, and 1 unless setInterfaceVer changes it.
	 */
	protected int interfaceVer = 1;
	
	/**
	 * Written under key D; the constructor fills it from AtvUtils.generateUUID.
	 */
	protected String imei;
	protected int clientType;
	protected String clientVer;
	public String ac ; //机器类型
	public String c1 ; //tv or gdevice
	
	public DacBaseInfo() {
		super();
		// Every report starts as a launcher client, type 11, until setClientType changes it.
		setClientType(CLIENTTYPE_LAUNCHER);
		setImei(AtvUtils.generateUUID());
		setClientVer(LogConfig.getLauncherVersion());
		ac = Build.CPU_ABI;
		c1 = String.valueOf(LogConfig.getSwtype());
	}
	
	public DacBaseInfo(DacBaseInfo dacbase){
	}

	public void fillMeta(String param,String value,StringBuffer outSb){
		// A null value leaves out the whole pair, key included, so absent fields never appear as
		// empty text. Values are appended as given, with no URL escaping, and DACService strips
		// the final ampersand.
		if(value!=null)
			outSb.append(param).append("=").append(value).append("&");
	}
	public void fillMeta(String param,long value,StringBuffer outSb){
		// String.valueOf never returns null here, so numeric values are always written.
		fillMeta(param,String.valueOf(value),outSb);
	}
	
	public void fill(String param,int value,StringBuffer outSb){
		fillMeta(param,String.valueOf(value),outSb);
	}
	
	protected StringBuffer getfill() {
		StringBuffer sb = new StringBuffer();
		// Keys always come in this order. With the defaults the buffer begins
		// Action=0&A=0&B=1&C=11&, and C1, D, E and AC follow whenever they are not null.
		fillMeta("Action", "0", sb);
		fillMeta("A", Integer.toString(this.interfaceType),sb);
		fillMeta("B", Integer.toString(this.interfaceVer),sb);
		fillMeta("C", Integer.toString(this.clientType),sb);
		fillMeta("C1", c1,sb);
		fillMeta("D", this.imei,sb);
		fillMeta("E", this.clientVer,sb);
		fillMeta("AC", this.ac,sb);
		return sb;
	}

	public int getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(int ifType) {
		this.interfaceType = ifType;
	}

	public int getInterfaceVer() {
		return interfaceVer;
	}

	public void setInterfaceVer(int interfaceVer) {
		this.interfaceVer = interfaceVer;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int cType) {
		this.clientType = cType;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getClientVer() {
		return clientVer;
	}

	public void setClientVer(String clientVer) {
		this.clientVer = clientVer;
	}

}
