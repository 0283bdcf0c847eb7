/*
 * Collects device, SIM, display and network facts into public static fields so other code can read
 * them as plain strings, and builds request identifiers. getInfo fills most of these fields: it
 * reads display metrics, telephony values, build strings, MAC and IP, then derives the network
 * type and its ad code from the active connection. Most string fields are percent-encoded with the
 * class's own URLEncoder helper before they are stored. Fields keep their initial values until
 * getInfo runs, and each later call overwrites them.
 */
package com.youku.player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.youku.YKAnTracker.tool.CommonUnitil;
import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Random;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceInfo {

	public static final String TAG="DeviceInfo";
	
	public static String VER_KEY="android_general";
	
	/**
	 * Holds the secure ANDROID_ID setting. It stays null until getInfo runs, unlike the string
	 * fields below, which start empty.
	 */
	public static String DEVICEID;
	public static String BRAND = "";
	public static String BTYPE = "";
	
	//
	// 操作系统 : android / yunos
	//
	public static String OS = "Android";
	
	//
	// 手机屏幕宽高、dpi
	//
	public static int WT = 0;
	public static int HT = 0;
	public static int DM = 0;
	
	//
	// 手机IMEI -- 全球唯一
	//
	public static String IMEI = "";
	public static String IMSI = "";

	public static String OPERATOR = "";
	//
	// 手机Mac地址
	//
	public static String MAC = "";
	/**
	 * getInfo sets this to a random UUID string only when IMEI and MAC are both empty after
	 * trimming; otherwise it keeps its earlier value.
	 */
	public static String M_UUID ="";
	public static String ACTIVE_TIME = "";
	//网络类型
	public static String NETWORKTYPE = "";
	/**
	 * Derived from NETWORKTYPE by setADNETWORKTYPE.
	 */
	public static String ADNETWORKTYPE = "";
	
	//
	// 硬件信息
	//
	public static String CPU = "";
	public static String MEM_TOTAL = "";//内存信息
	public static String MEM_FREE = "";
	public static String ROM_TOTAL = "";//rom信息
	public static String ROM_FREE = "";
	public static String SDCARD_TOTAL = "";//sd信息
	public static String SDCARD_FREE = "";
	public static String NETWORKINFO = "";
	public static String IP = ""; //IP
	
	public static String YUNOS_CHIP = "ro.yunos.product.chip";
	public static String YUNOS_MEDIA = "ro.media.ability";
	
	/**
	 * Reads the system property named by YUNOS_CHIP through YunosDevice. The result is "0" both
	 * when the property is absent and when the lookup throws.
	 */
	public static String getYunosChip(){
		String chip = "0";
		try {
			chip = YunosDevice.getSystemProperty(YUNOS_CHIP, "0");
			LG.d(TAG, "getYunosChip : " + chip);
		} catch (Exception e) {
		}
		return chip;
	}
	
	/**
	 * Follows the same pattern as getYunosChip for YUNOS_MEDIA, with "default" as the fallback.
	 */
	public static String getYunosMedia(){
		String chip = "default";
		try {
			chip = YunosDevice.getSystemProperty(YUNOS_MEDIA, "default");
			LG.d(TAG, "getYunosMedia : " + chip);
		} catch (Exception e) {
		}
		return chip;
	}
	
	/**
	 * Returns the session id stored in PlayerSettings. When none is stored, it creates one from
	 * the current play parameters' GUID and saves it, so later calls reuse it. If no play
	 * parameters are set, the stored empty or null value is returned unchanged.
	 */
	public static String getRGuid(){
		String RGUID = PlayerSettings.getPlayRGUID(AppContext.getContext());
		if(TextUtils.isEmpty(RGUID)){
			if(AppContext.getInstance().playParams!=null){
				RGUID = SessionUtils.createSessionId(AppContext.getContext(), AppContext.getInstance().playParams.GUID);
				PlayerSettings.setPlayRGUID(AppContext.getContext(), RGUID);
			}
		}
		
		LG.d(TAG, "getRGuid : " + RGUID);
		return RGUID;
	}
	
	public static String getAdReqid() {
		// Builds "s", then the current time in milliseconds, then six characters drawn from the
		// 62-character alphabet below. The id is therefore seven characters longer than the number
		// of digits in the millisecond count.
		String reqid = "s" + System.currentTimeMillis();

		String str = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 6; i++) {
			sb.append(str.charAt(random.nextInt(str.length())));
		}
		reqid = reqid + sb.toString();
		return reqid;
	}
	
	public static void getInfo(Context context) {
		getWidthNHeight(context);
		
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
		
			DEVICEID = android.provider.Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			
			ACTIVE_TIME = System.currentTimeMillis() + "";
			
			// tm.getDeviceId() may return null. URLEncoder maps null and empty input to an empty
			// string, and the IMEI.trim() check near the end of this method depends on that.
			IMEI = URLEncoder(tm.getDeviceId());
			
			IMSI = URLEncoder(tm.getSimSerialNumber());
			
			
			// OPERATOR is cleared only when the operator name and the numeric operator are both
			// empty. Otherwise the two are joined with "_" and encoded, so an empty half leaves a
			// leading or trailing underscore.
			if (TextUtils.isEmpty(tm.getSimOperatorName()) 
					&& TextUtils.isEmpty(tm.getSimOperator())){
				
				OPERATOR = "";
			} else {
				OPERATOR = tm.getSimOperatorName() + "_" + tm.getSimOperator();
				OPERATOR = URLEncoder(OPERATOR);
			}
			
		} catch (Exception e) {
			// A telephony failure is only printed. Fields set before the failure keep their new
			// values, and the rest keep their old ones.
			e.printStackTrace();
		}
		
		if(YunosDevice.isYunosDevice()){
			OS = "yunos";
		}

		BRAND = URLEncoder(android.os.Build.BRAND);
		BTYPE = URLEncoder(android.os.Build.MODEL);
		MAC = getMac1(context);
		IP = getIPAddress(context);
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		// With no active network both fields become "OTHER". setADNETWORKTYPE then maps that value
		// to "16", because it is non-empty and does not contain "WIFI".
		if(info == null){
			NETWORKTYPE = "OTHER";
			NETWORKINFO = "OTHER";
		}else{
			NETWORKTYPE = info.getTypeName();
			NETWORKINFO = info.toString();
		}
		setADNETWORKTYPE();
		if(IMEI.trim().equals("")&&MAC.trim().equals("")){
			UUID uuid = UUID.randomUUID();
			M_UUID = uuid.toString();
		}
		LG.d(TAG, "DeviceInfo.DEVICEID:" + DEVICEID);
		LG.d(TAG, "DeviceInfo.ACTIVE_TIME:" + ACTIVE_TIME);
		LG.d(TAG, "DeviceInfo.IMEI:" + IMEI);
		LG.d(TAG, "DeviceInfo.IMSI:" + IMSI);
		LG.d(TAG, "DeviceInfo.OPERATOR:" + OPERATOR);
		LG.d(TAG, "DeviceInfo.OS:" + OS);
		LG.d(TAG, "DeviceInfo.BRAND:" + BRAND);
		LG.d(TAG, "DeviceInfo.BTYPE:" + BTYPE);
		LG.d(TAG, "DeviceInfo.MAC:" + MAC);
		LG.d(TAG, "DeviceInfo.IP:" + IP);
		LG.d(TAG, "DeviceInfo.NETWORKTYPE:" + NETWORKTYPE);
		LG.d(TAG, "DeviceInfo.NETWORKINFO:" + NETWORKINFO);
		LG.d(TAG, "DeviceInfo.ANDROID_SDK_VERSION:" + android.os.Build.VERSION.SDK_INT + "(" + android.os.Build.VERSION.RELEASE + ")");
	}
	
	/**
	 * Maps NETWORKTYPE to an ad network code. An empty value gives "0", any value containing
	 * "WIFI" (case-sensitive) gives "1000", and every other value, including "OTHER", gives "16".
	 */
	public static void setADNETWORKTYPE(){
		if(TextUtils.isEmpty(NETWORKTYPE)){
			ADNETWORKTYPE = "0";
		}else if(NETWORKTYPE.contains("WIFI")){
			ADNETWORKTYPE = "1000";
		}else{
			ADNETWORKTYPE = "16";
		}
	}
		
	/**
	 * Percent-encodes in UTF-8, so "a b/c" becomes "a+b%2Fc". Null and empty input both become the
	 * empty string. If encoding throws one of the caught exceptions, the input is returned
	 * unchanged.
	 */
	public static String URLEncoder(String str) {
		try {
			if (null == str || "".equals(str)) {
				str = URLEncoder.encode("", "UTF-8");
			} else {
				str = URLEncoder.encode(str, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {

		} catch (NullPointerException e) {

		}

		return str;
	}

	/**
	 * Reverses URLEncoder. Null or empty input gives "", and on either caught exception the input
	 * is returned as it was.
	 */
	public static String URLDecoder(String str) {
		if (null == str || "".equals(str)) {
			str = "";
		} else {
			try {
				str = URLDecoder.decode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {

			} catch (NullPointerException e) {

			}
		}

		return str;
	}

	private static void getWidthNHeight(Context context) {

		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();

		WT = dm.widthPixels;
		HT = dm.heightPixels;
		// Stores the screen density times 1000, truncated; a density of 2.75 is stored as 2750.
		DM = (int) (dm.density * 1000);
	}
	
	/**
	 * Returns the encoded form of getMac, with an empty or null MAC returned as "".
	 */
	public static String getMac1(Context context) {
		String strMac = getMac(context);

		if (TextUtils.isEmpty(strMac)) {
			return "";
		}
		return URLEncoder(strMac);
	}

	/**
	 * Delegates to CommonUnitil.getMAC. An exception is printed and yields "".
	 */
	public static String getMac(Context context) {
		String strMac = "";
		try {
			strMac = CommonUnitil.getMAC(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strMac;
	}
	
	public static String getIP(Context context){
		String strip="";
		try {
			WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo=wifiManager.getConnectionInfo();
			strip=intToIP(wifiinfo.getIpAddress());
		} catch (Exception e) {
			e.printStackTrace();
			strip="0.0.0.0";
		}
		return strip;
	}
	public static String intToIP(int i){
		return (i&0xFF)+"."+((i>>8)&0xFF)+"."+((i>>16)&0xFF)+"."+(i>>24&0xFF);
	}
	/**
	 * 获取ip地址
	 * @return
	 */
	public static String getIPAddress(Context context) {
		String strip="";
		strip=getIP(context);
		if(!TextUtils.isEmpty(strip)&&"0.0.0.0".equals(strip)){
			strip=getLocalIpAddress();
		}
		return strip;
	}
	/**
	 * 获取网络ip
	 * @return
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()&&InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (IOException ex) {
		}
		return "0.0.0.0";
	}
}
