/*
 * Collects device, system, network and app identifiers into public fields that reporting code
 * reads, such as QosHelper for QoS info and PlayerCountLog.initCommonParams for count logs. The
 * constructor seeds the id fields from the MAC address. fillWithPropertyMap then reads the
 * PropertyManager property sets and, field by field, falls back to SystemInfoUtil and NetworkUtils
 * lookups or fixed defaults when a set is missing. It also builds oSversionInfos, one
 * underscore-joined string of model, versions, channel, market, build date and build type. The
 * setters return this so calls can be chained.
 */
package com.ixraren.medialib.service.bip.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixraren.medialib.util.DeviceInfo;
import com.ixraren.medialib.util.NetworkUtils;
import com.ixraren.medialib.util.SystemInfoUtil;
import com.ixraren.player.core.info.AppInfo;
import com.ixraren.player.core.info.BlueToothInfo;
import com.ixraren.player.core.info.EthernetNetInfo;
import com.ixraren.player.core.info.NetworkInfo;
import com.ixraren.player.core.info.SystemInfo;
import com.ixraren.player.core.info.UserInfo;
import com.ixraren.player.core.info.WifiNetInfo;
import com.ixraren.player.property.PropertyManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogAssistor {
	public String userId; // 第三方账户ID
	public String deviceId; // 设备号，取不到用户账号信息时不可为空
	public String deviceId2;
	public String device2;
	public String mac;
	public String Btmac;
	public String wifimac;
	public String pposVersion;
	public String source;
	public String terminalcategory; // 设备类别
	public String terminalVersion;//播放器的版本
	public String appName; // 应用标示
	/**
	 * Only setAppName2 writes this; QosHelper reports it as APKNAME, while PlayerCountLog copies
	 * appName instead.
	 */
	public String appName2; // 应用标示
	public String device;
	public String channel;//channelid
	public String romChannel;
	public String oSversion;//版本信息
	/**
	 * Composite built by generateOsversionInfos; PlayerCountLog sends it as its oSversion, whereas
	 * QosHelper reports the plain oSversion as ROMVER.
	 */
	public String oSversionInfos;//各种系统属性信息
	public String swType;
	public String dim_UserType;//用户类型
	/**
	 * controlMode is what PlayerCountLog copies; controlMode2 is set only by fillWithPropertyMap
	 * and is what QosHelper reports as CONTROLMODE.
	 */
	public String controlMode = "0";//控制方式：0遥控板，1语音，2安卓手机，3 OTT；
	public String controlMode2 = "";
	public String serial;
	public String plt;//设备标识 0pc 1ipad 2iphone 3其它pad 4web 5tv
	public String tec;//渠道id
	public String appid; //AppId
	public String traceId;//日志追踪id;
	public String nt;//上网方式：0wwan，1wifi，2gwifi

	private Context mContext;

	public LogAssistor(Context c) {
		mContext = c;
		// The same MAC lookup seeds deviceId and userId, and deviceId2 uses the serial only when
		// it is non-empty, so on a device with no serial all three hold the MAC.
		setControlMode("0").setDeviceId(NetworkUtils.getMacAddress(mContext))
				.setDeviceId2(!TextUtils.isEmpty(SystemInfoUtil.getSerial())? SystemInfoUtil.getSerial(): NetworkUtils.getMacAddress(mContext))
				.setUserId(NetworkUtils.getMacAddress(mContext));
	}

	private SystemInfo mSystemInfo;
	private AppInfo mAppInfo;
	private NetworkInfo mNetworkInfo;
	private EthernetNetInfo mEthernetNetInfo;
	private WifiNetInfo mWifiNetInfo;
	private BlueToothInfo mBlueToothInfo;
	private UserInfo mUserInfo;

	/**
	 * Must run after any setPposVersion call, because pposVersion is read here; deviceId,
	 * deviceId2 and userId are not touched and keep the constructor's values.
	 */
	public void fillWithPropertyMap() {
		// One try covers every lookup and cast, so a failure on, say, the "net" set leaves it and
		// every later set null while earlier sets stay loaded; the exception is only printed.
		try {
			mSystemInfo = (SystemInfo) PropertyManager.getInstance().getPropertySet("sys");
			mAppInfo = (AppInfo) PropertyManager.getInstance().getPropertySet("app");
			mNetworkInfo = (NetworkInfo) PropertyManager.getInstance().getPropertySet("net");
			mEthernetNetInfo = (EthernetNetInfo) PropertyManager.getInstance().getPropertySet("net.eth");
			mWifiNetInfo = (WifiNetInfo) PropertyManager.getInstance().getPropertySet("net.wifi");
			mBlueToothInfo = (BlueToothInfo) PropertyManager.getInstance().getPropertySet("bluetooth");
			mUserInfo =(UserInfo) PropertyManager.getInstance().getPropertySet("user");
        }catch(Exception e){
			e.printStackTrace();
        }
		// romChannel and oSversion are assigned before the composite is built because the locals
		// below read them.
		this.romChannel = (mSystemInfo != null) ? mSystemInfo.getProp(SystemInfo.PROP_PRODUCT_CHANNEL) : SystemInfoUtil.getRomChannel();
		this.oSversion = (mSystemInfo != null) ? mSystemInfo.getProp(SystemInfo.PROP_PRODUCT_VERSION) : SystemInfoUtil.getRomVersion();
		this.serial = (mSystemInfo != null) ? mSystemInfo.getProp(SystemInfo.PROP_SERIAL_NO) : SystemInfoUtil.getSerial();
		this.device2 = (mSystemInfo != null) ? mSystemInfo.getProp(SystemInfo.PROP_PRODUCT_MODEL) : SystemInfoUtil.getDevice();
		 
		String PROP_BUILD_ID = (mSystemInfo != null) ? mSystemInfo.getProp(SystemInfo.PROP_BUILD_ID) : SystemInfoUtil.getSystemPropty("ro.build.id");
		// The build id is passed as the second argument of the ModelID lookup, taken from the
		// system set when present or from ro.build.id otherwise.
		final String modelId = SystemInfoUtil.getSystemPropty("persist.sys.ModelID",PROP_BUILD_ID);
		final String osversion = oSversion;
		// A value set earlier through setPposVersion takes precedence over the version name
		// DeviceInfo returns.
		final String pposversion = pposVersion != null ? pposVersion : DeviceInfo.getAppVersionName(mContext);
		final String prop_product_channel = romChannel;
		String PROP_PRODUCT_MARKET = mSystemInfo != null ? mSystemInfo.getProp(SystemInfo.PROP_PRODUCT_MARKET) : SystemInfoUtil.getSystemPropty("ro.product.market", "CN");
		String PROP_BUILD_DATE = mSystemInfo != null ? mSystemInfo.getProp(SystemInfo.PROP_BUILD_DATE) : SystemInfoUtil.getSystemPropty("ro.build.date.utc");
		String PROP_BUILD_TYPE = mSystemInfo != null ? mSystemInfo.getProp(SystemInfo.PROP_BUILD_TYPE) : SystemInfoUtil.getSystemPropty("ro.build.type");
		Log.d("LogAssistor", "modelId:" + modelId + " oSversion:" + osversion + " pposVersion:" + pposversion + " romChannel:" + prop_product_channel + " oSversion:" + osversion + PROP_PRODUCT_MARKET + " "
				+ PROP_BUILD_DATE + " " + PROP_BUILD_TYPE);
		// The chained setters after this line take each value from the app, network or user set
		// and otherwise fall back to interface lookups or fixed defaults, e.g. tec "21", plt
		// "atv", terminalcategory "11", controlMode2 "unknown" and dim_UserType "0".
		this.oSversionInfos = generateOsversionInfos(modelId, osversion, pposversion, prop_product_channel, PROP_PRODUCT_MARKET, PROP_BUILD_DATE, PROP_BUILD_TYPE);

		// eth0 + wlan0 + bt mac
		setMac((mEthernetNetInfo != null) ? mEthernetNetInfo.getProp(EthernetNetInfo.PROP_MAC) : NetworkUtils.getMACAddress("eth0"))
				.setWifiMac((mWifiNetInfo != null) ? mWifiNetInfo.getProp(EthernetNetInfo.PROP_MAC) : NetworkUtils.getMACAddress("wlan0"))
				.setBtMac((mBlueToothInfo != null) ? mBlueToothInfo.getProp(EthernetNetInfo.PROP_MAC) : NetworkUtils.getLocalBtMacAddress())
				.setControlMode2((mAppInfo != null) ? mAppInfo.getProp(AppInfo.PROP_CONTROL_MODE) : "unknown")
				.setSwType((mAppInfo != null) ? mAppInfo.getProp(AppInfo.PROP_SW_TYPE) : String.valueOf(SystemInfoUtil.getSwtype()))
				.setChannel((mAppInfo != null) ? mAppInfo.getProp(AppInfo.PROP_APP_CHANNEL) : "").
				setTerminalcategory((mAppInfo != null) ? mAppInfo.getProp(AppInfo.PROP_APP_CATEGORY) : "11").setAppName((mAppInfo != null) ? mAppInfo.getProp(AppInfo.PROP_APP_NAME) : "").setTerminalVersion((mAppInfo != null) ? mAppInfo.getProp(AppInfo.PROP_APP_VERSION) : "")
						.setTec((mAppInfo != null) ? mAppInfo.getProp(AppInfo.PROP_APP_TEC) : "21").setChannel((mAppInfo != null) ? mAppInfo.getProp(AppInfo.PROP_APP_CHANNEL) : "").setPlt((mAppInfo != null) ? mAppInfo.getProp(AppInfo.PROP_APP_PLT) : "atv")
								.setAppid((mAppInfo != null) ? mAppInfo.getProp(AppInfo.PROP_APP_ID) : "")
						.setDim_UserType((mUserInfo!=null)?String.valueOf(mUserInfo.getProp(UserInfo.PROP_USER_TYPE)):"0");
	}

	/**
	 * Joins its inputs as
	 * modelId_V<osversion>_P<pposversion>_<romchannel>_<MARKET>_B<yyyyMMdd>_<BUILDTYPE>,
	 * upper-casing market and build type; a null input appears as the text "null" through
	 * concatenation. For example "M1", "2.0", "1.5", "ch", "cn", null, "user" give
	 * M1_V2.0_P1.5_ch_CN_B_USER, the B segment empty because no date was given.
	 */
	@SuppressLint("DefaultLocale")
	private String generateOsversionInfos(final String modelId, final String osversion, final String pposversion, final String romchannel, final String market, final String buildDateUtc, final String buildType) {
		String newmarket=market!=null?market.toUpperCase():market;
		String newDate = "";
		if (buildDateUtc != null) {
			Date date = null;
			// ro.build.date.utc 可能是秒数，也可能是 GMT 格式的日期字符串
			if (buildDateUtc.contains("GMT")) {
				// Strings containing GMT are parsed with a US-locale English month pattern; a
				// ParseException is logged and leaves date null, so the B segment stays empty.
				SimpleDateFormat formate = new SimpleDateFormat("dd MMM yyyy HH:mm:ss 'GMT'", Locale.US); // 03 May 2016 03:37:09 GMT
				try {
					date = formate.parse(buildDateUtc);
				} catch (ParseException e) {
					Log.d("LogAssistor", buildDateUtc + " 解析时异常~~~");
					e.printStackTrace();
				}
			} else {
				// Anything without GMT is read as whole seconds and scaled to milliseconds, so
				// "1000" becomes Date(1000000); a value in neither form makes parseLong throw
				// NumberFormatException out of this method.
				long buildDateLong = Long.parseLong(buildDateUtc);
				date = new Date(buildDateLong*1000l);
			}
			// 解析失败时 B 的值为空
			if (date != null) {
				// Formatted in the default time zone, so the same instant can give a different day
				// on devices set to different zones.
				SimpleDateFormat easyFormat = new SimpleDateFormat("yyyyMMdd");
				newDate = easyFormat.format(date);
			}
		}
		return modelId + "_V" + osversion + "_P" + pposversion + "_" + romchannel + "_" + newmarket + "_B" + newDate + "_" + (buildType != null ? buildType.toUpperCase() : buildType);
	}

	/**
	 * Private: within this class only fillWithPropertyMap fills controlMode2.
	 */
	private LogAssistor setControlMode2(String mode) {
		this.controlMode2 = mode;
		return this;
	}

	/**
	 * Like the other setters, assigns one field and returns this for chaining; for fields that
	 * fillWithPropertyMap fills, a value set beforehand is overwritten there.
	 */
	public LogAssistor setDim_UserType(String dim_UserType) {
		this.dim_UserType = dim_UserType;
		return this;
	}

	public LogAssistor setRomChannel(String romchannel) {
		this.romChannel = romchannel;
		return this;
	}

	public LogAssistor setOSversion(String oSversion) {
		return this;
	}

	public LogAssistor setDevice(String device) {
		this.device = device;
		return this;
	}

	public LogAssistor setDevice2(String device) {
		this.device2 = device;
		return this;
	}

	public LogAssistor setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public LogAssistor setDeviceId2(String deviceId) {
		this.deviceId2 = deviceId;
		return this;
	}

	public LogAssistor setSwType(String swType) {
		this.swType = swType;
		return this;
	}

	public LogAssistor setSerial(String serial) {
		this.serial = serial;
		return this;
	}

	public LogAssistor setAppName(String name) {
		this.appName = name;
		return this;
	}

	public LogAssistor setAppName2(String name) {
		this.appName2 = name;
		return this;
	}

	public LogAssistor setTerminalVersion(String terminalVersion) {
		this.terminalVersion = terminalVersion;
		return this;
	}

	public LogAssistor setChannel(String channel) {
		this.channel = channel;
		return this;
	}

	public LogAssistor setTerminalcategory(String terminalcategory) {
		this.terminalcategory = terminalcategory;
		return this;
	}

	public LogAssistor setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public LogAssistor setSource(String source) {
		this.source = source;
		return this;
	}

	/**
	 * Call before fillWithPropertyMap for the value to reach oSversionInfos.
	 */
	public LogAssistor setPposVersion(String pposVersion) {
		this.pposVersion = pposVersion;
		return this;
	}

	public LogAssistor setMac(String mac) {
		this.mac = mac;
		return this;
	}
	public LogAssistor setWifiMac(String wifimac) {
		this.wifimac = wifimac;
		return this;
	}
	public LogAssistor setBtMac(String Btmac) {
		this.Btmac = Btmac;
		return this;
	}

	public LogAssistor setControlMode(String controlMode) {
		this.controlMode = controlMode;
		return this;
	}

	public LogAssistor setPlt(String plt) {
		this.plt = plt;
		return this;
	}

	public LogAssistor setTec(String tec) {
		this.tec = tec;
		return this;
	}

	public LogAssistor setAppid(String appId) {
		this.appid = appId;
		return this;
	}

	public LogAssistor setNt(String nt) {
		this.nt = nt;
		return this;
	}

	public LogAssistor seTtraceId(String traceId){
		this.traceId = traceId;
		return this;
	}
}
