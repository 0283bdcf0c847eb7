/*
 * Classifies the device's current connection through the Android ConnectivityManager,
 * TelephonyManager and WifiManager services and reports it as int codes (the NETWORK_* constants)
 * or string labels. getNetworkType is the main classifier: checkNetworkAvalible, isWifi, isMobile
 * and getHostbyWAP all go through it, and every call stores its result in the shared static
 * NETWORK_CURRENT. checkNetState is a separate classifier that also looks at the Wi-Fi radio state
 * and the SIM state. getAccessPoint feeds hasAvailableNetwork. The remaining helpers read the
 * device id, the Wi-Fi MAC, the first non-loopback IP, the network class found by reflection and a
 * WAP proxy match, while the static context is only stored and returned.
 */
package com.youku.player.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.youku.player.base.logger.LG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class NetworkUtil {

	public final static int NETWORK_UNKNOWN = -1;
	public final static int NETWORK_NONE = 0;
	public final static int NETWORK_WIFI = 1;
	public final static int NETWORK_MOBILE = 2;
	public final static int NETWORK_2G = 3;
	public final static int NETWORK_3G = 4;
	public final static int NETWORK_ETHERNET = 5;

	public static final String UNKNOWN = "Unknown";
	public final static String INVALID_ACCESS_POINT = "None";
	public final static String NET_UNAVAILABLE = "None";

	public final static String TYPE_MOBILE = "Mobile";
	public final static String NET_TYPE_WIFI = "";
	public final static String G3 = "";
	public final static String G2 = "";
	public final static String ETHERNET = "ethernet";

	public final static String CTNET = "ctnet";
	public final static String CTWAP = "ctwap";
	public final static String WAP_3G = "";
	public final static String UNICOM_UNINET = "uninet";
	public final static String UNICOM_UNIWAP = "uniwap";
	public final static String UNICOM_3GNET = "";
	public final static String UNICOM_3GWAP = "";
	public final static String UNIWAP = "uniwap";
	public final static String CMWAP = "";
	public final static String CMNET = "cmnet";

	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * APN name groups filled by the static block; list_3g and list_2g are unions of their net list
	 * followed by their wap list.
	 */
	public static final ArrayList<String> list_3g = new ArrayList<>();
	public static final ArrayList<String> list_2g = new ArrayList<>();

	public static final ArrayList<String> list_3g_net = new ArrayList<>();
	public static final ArrayList<String> list_2g_net = new ArrayList<>();

	public static final ArrayList<String> list_3g_wap = new ArrayList<>();
	public static final ArrayList<String> list_2g_wap = new ArrayList<>();

	public static final ArrayList<String> list_3gnet_not_permit = new ArrayList<>();
	public static final ArrayList<String> list_2gnet_not_permit = new ArrayList<>();
	/**
	 * Set by initApplicationContext and returned by getApplicationContext; the other methods use
	 * the context passed to them instead.
	 */
	public static Context context;

	/**
	 * Last code computed by getNetworkType, -1 (NETWORK_UNKNOWN) until the first call.
	 */
	public static int NETWORK_CURRENT = -1;

	static {
		list_3g_net.add("");
		list_3g_net.add(CTNET);
		list_3g_net.add(CMNET);
		list_3g_wap.add("");
		list_3g_wap.add(CTWAP);
		list_3g_wap.add("");
		// addAll copies entries in order, so each combined list holds its net names before its wap
		// names.
		list_3g.addAll(list_3g_net);
		list_3g.addAll(list_3g_wap);
		list_2g_net.add(UNICOM_UNINET);
		list_2g_wap.add(UNICOM_UNIWAP);
		list_2g.addAll(list_2g_net);
		list_2g.addAll(list_2g_wap);
	}

	/**
	 * Maps a NETWORK_* code to its label constant; NETWORK_UNKNOWN and any value outside the
	 * constants give UNKNOWN, e.g. 7 returns "Unknown".
	 */
	@SuppressWarnings("deprecation")
	public static String getNetworkStringByType(final int type){
		final String typeName;

		switch(type){
		case NetworkUtil.NETWORK_2G:
			typeName = NetworkUtil.G2;
			break;
		case NetworkUtil.NETWORK_3G:
			typeName = NetworkUtil.G3;
			break;
		case NetworkUtil.NETWORK_ETHERNET:
			typeName = ETHERNET;
			break;
		case NetworkUtil.NETWORK_MOBILE:
			typeName = NetworkUtil.TYPE_MOBILE;
			break;
		case NetworkUtil.NETWORK_NONE:
			typeName = NetworkUtil.NET_UNAVAILABLE;
			break;
		case NetworkUtil.NETWORK_WIFI:
			typeName = NetworkUtil.NET_TYPE_WIFI;
			break;
		case NetworkUtil.NETWORK_UNKNOWN:
		default:
			typeName = UNKNOWN;
			break;
		}

		return typeName;
	}

	/**
	 *
	 * @param context
	 * @return -1：not valid(Unknown)
	 *          0：none(.State.DISCONNECTED)
	 *          1：WIFI
	 *          3：2G
	 *          4：3G
	 *          5：ETHERNET
	 */
	public static int getNetworkType(Context context) {
		// Starts at 0 (NETWORK_NONE), which is the result when there is no active network or it is
		// not available.
		int net_type = 0;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable()) {
			NETWORK_CURRENT = 0;
			net_type = 0;
		} else {
			LG.d("NetworkUtil", "getNetworkType typeName : " + networkInfo.getTypeName()+" ,type : "+networkInfo.getType());
			// Matches on the lowercased type name, so "WIFI" and "wifi" both count, while ethernet
			// is matched on the type constant; no path here returns NETWORK_MOBILE.
			if (networkInfo.getTypeName().toLowerCase().equals("wifi")) {
				net_type = NETWORK_WIFI;
			} else if (networkInfo.getTypeName().toLowerCase().equals("mobile")) {
				int type = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getNetworkType();

				// Only GPRS and EDGE count as 2G; every other telephony type, LTE or
				// NETWORK_TYPE_UNKNOWN included, is reported as NETWORK_3G.
				if (type == TelephonyManager.NETWORK_TYPE_GPRS
						|| type == TelephonyManager.NETWORK_TYPE_EDGE) {
					net_type = NETWORK_2G;// 2G
				} else {
					net_type = NETWORK_3G;// 3G
				}
			}else if(networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET){
				net_type = NETWORK_ETHERNET;
			} else {
				net_type = NETWORK_UNKNOWN;
			}
		}
		// Every path, the no-network one included, ends by writing the result to the shared field.
		NETWORK_CURRENT = net_type;
		return net_type;
	}

	/**
	 * Returns false for a null context. With the Wi-Fi radio enabled it relies on the active
	 * network's isAvailable, whatever that network's type is. Otherwise it classifies through
	 * getNetworkType, which also updates NETWORK_CURRENT, and accepts any code that isNetAvailable
	 * accepts.
	 */
	public static boolean checkNetworkAvalible(Context context) {
		if (context == null){
			LG.e("[NetTools|checkNetworkAvalible]Error, context is null!");
			return false;
		}

		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (null != networkInfo) {
				return networkInfo.isAvailable();
			}
			return false;
		} else {
			return isNetAvailable(getNetworkType(context));
		}
	}

	/**
	 * Get device id
	 * @param context: The run content
	 * @return The DEVICEID,null:if cannot get TelephonyManager
	 */
	public static String getDeviceId(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if(tm == null){
			LG.e("[NetTools|getDeviceId]Error, cannot get TelephonyManager!");
			return null;
		}else{
			return tm.getDeviceId();
		}
	}
	/**
	 * Get local mac address
	 * @param context
	 * @return MAC address (empty string if no connection info is available)
	 */

	public static String getLocalMacAddress(Context context) {
		// A missing WifiManager gives an empty string just as missing connection info does, never
		// null from this method's own checks.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = (wifiManager != null ? wifiManager.getConnectionInfo() : null);
		return (wifiInfo != null ? wifiInfo.getMacAddress() : "");
	}

	/**
	 *
	 * @return null if the ip address not exists
	 */
	public static String getLocalIpAddress() {
		// Walks interfaces and their addresses in enumeration order and returns the first
		// non-loopback one, which can be IPv4 or IPv6 depending on what comes first; a
		// SocketException or no such address gives null.
		try {
			 for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			        NetworkInterface networkInterface = en.nextElement();

			            for (Enumeration<InetAddress> enIpAddr = networkInterface.getInetAddresses(); enIpAddr.hasMoreElements();) {
			                InetAddress inetAddress = enIpAddr.nextElement();
			                if (!inetAddress.isLoopbackAddress()) {
			                    return inetAddress.getHostAddress().toString();
			                }            }
			    }
		} catch (SocketException e) {
		}
		return null;
	}

	/**
	 * gets the type of the network
	 *
	 * @param context
	 * @return "None" if no network is available, otherwise the WIFI or Mobile type name
	 */
	public static String getNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable()) {
			return INVALID_ACCESS_POINT;
		} else {
			// Any available active type other than TYPE_WIFI, ethernet included, is labelled
			// TYPE_MOBILE.
			if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
				return NET_TYPE_WIFI;
			}
			return TYPE_MOBILE;
		}
	}

	/**
	  * gets the Access Point of Mobile Network
	  *
	  * @param context
	  * @return the Access Point if net available,  "None"  otherwise
	  */
	public static String getAccessPoint(Context context) {
		String ret = INVALID_ACCESS_POINT;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Only a CONNECTED active network counts; for types other than Wi-Fi, the type name is
		// replaced by the network's extra info (the APN name on mobile) when that is non-empty.
		if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {

			ret = ni.getTypeName();
			if (ret != null && !ret.equalsIgnoreCase("WIFI")) {
				String extra = ni.getExtraInfo();
				if (extra != null && !extra.equals("")) {
					ret = extra;
				}
			}
		}
		return ret;
	}

	/**
	 * gets the network available state
	 *
	 * @param context
	 * @return true if available
	 */
	public static boolean hasAvailableNetwork(Context context) {
		String res = getAccessPoint(context);
		// True for a connected network whose label is non-empty, since getAccessPoint only falls
		// back to INVALID_ACCESS_POINT when nothing is connected; isEmpty also covers a null type
		// name.
		if (!TextUtils.isEmpty(res)&&!res.equals(INVALID_ACCESS_POINT)) {
			return true;
		}
		return false;
	}

	/**
	 * Network is avalible
	 * @param net_type
	 * @return
	 */
	public static boolean isNetAvailable(int net_type){
		// Accepts codes 1 to 5; NETWORK_NONE (0), NETWORK_UNKNOWN (-1) and any other value give
		// false.
		if(net_type ==NetworkUtil.NETWORK_3G
				|| net_type ==NetworkUtil.NETWORK_2G
				|| net_type ==NetworkUtil.NETWORK_WIFI
				|| net_type ==NetworkUtil.NETWORK_MOBILE
				|| net_type ==NetworkUtil.NETWORK_ETHERNET){
			return true;
		}else{
			return false;
		}

	}

	/**
	 * Check the network is avilible<br>
	 * 检查网络是否可用
	 *
	 * @param c 上下文实例
	 * @return NETWORK_NONE or NETWORK_WIFI or NETWORK_ETHERNET or NETWORK_2G or NETWORK_3G
	 */
	public static int checkNetState(Context c) {
		// Checks run in a fixed order and the first match wins: no active network, then Wi-Fi,
		// then ethernet, then SIM state, then availability, then the 2G/3G split.
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// No active network at all gives NETWORK_NONE without looking at availability.
		if (ni == null){
			return NETWORK_NONE;
		}

		// Wi-Fi is reported only when the radio is enabled and the active network is Wi-Fi; with
		// the radio off, an active Wi-Fi network falls through to the SIM checks below.
		if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED
				&& ni.getType() == ConnectivityManager.TYPE_WIFI){
			return NETWORK_WIFI;
		}

		if (ni.getType() == ConnectivityManager.TYPE_ETHERNET){
			return ni.isAvailable() ? NETWORK_ETHERNET : NETWORK_NONE;
		}

		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

		// A SIM that is not READY gives NETWORK_NONE before availability is even checked.
		if (tm.getSimState() != TelephonyManager.SIM_STATE_READY){
			return NETWORK_NONE;
		}

		boolean isAvailable = ni.isAvailable();
		if (!isAvailable){
			return NETWORK_NONE;
		}

		// Same split as getNetworkType: GPRS and EDGE are 2G, and any other type, e.g. LTE, is 3G.
		int type = tm.getNetworkType();
		if (type == TelephonyManager.NETWORK_TYPE_GPRS
				|| type == TelephonyManager.NETWORK_TYPE_EDGE) {
			return NETWORK_2G;
		}
		return NETWORK_3G;
	}

	public static void initApplicationContext(Context appContext){
		// The given context stays in the shared field until another call replaces it.
		NetworkUtil.context=appContext;
	}

	public static Context getApplicationContext(){
		return NetworkUtil.context;
	}
	
	/**
	 * Returns G2 for class 1, G3 for classes 2 and 3, and "Unknown" for any other class.
	 */
	public static String getMobileNetworkClass(Context appContext){
		TelephonyManager telephonyManager=(TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

		String mobileNetworkClass="Unknown";
		int networkType=telephonyManager.getNetworkType();
		Method method = null;
		// If the lookup or the invocation throws one of the four caught exceptions, the stack
		// trace is printed and the "Unknown" default is returned.
		try {
			// getNetworkClass is a hidden API, so it is called through reflection
			method = telephonyManager.getClass().getMethod("getNetworkClass", int.class);
			int int_class_g = (Integer) method.invoke(telephonyManager, networkType);

			switch (int_class_g){
				case 1:
					mobileNetworkClass = NetworkUtil.G2;
					break;
				case 2:
					mobileNetworkClass = NetworkUtil.G3;
					break;
				case 3:
					mobileNetworkClass = NetworkUtil.G3;
					break;
				default:
					mobileNetworkClass = "Unknown";
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		LG.d("NetworkUtil", "MobileNetworkClass:"+mobileNetworkClass);
		return mobileNetworkClass;
	}
	public static boolean isWifi(Context context){
		return getNetworkType(context) == NetworkUtil.NETWORK_WIFI;
	}
	public static boolean isMobile(Context context){
		int type = getNetworkType(context);
		// Accepts NETWORK_MOBILE and above except ethernet: 2G (3) and 3G (4) give true, while
		// Wi-Fi (1), ethernet (5), none (0) and unknown (-1) give false.
		return type >= NetworkUtil.NETWORK_MOBILE && type != NetworkUtil.NETWORK_ETHERNET;
	}
	/**
	 * Returns null for a null context or a Wi-Fi connection, and isWifi also updates
	 * NETWORK_CURRENT. Otherwise it lowercases the mobile network's extra info. It gives a
	 * non-null host when that info equals CMWAP, WAP_3G or UNIWAP, or contains CTWAP. No info, no
	 * match or a caught exception leaves null.
	 */
	@SuppressWarnings("deprecation")
	public static String getHostbyWAP(Context context) {
		String proxyHost = null;
		if (context == null || isWifi(context)) {
			return proxyHost;
		}
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo != null) {
					String info = networkInfo.getExtraInfo();
					if (info != null) {
						info = info.toLowerCase();
						if (info.equals(CMWAP) || info.equals(WAP_3G) || info.equals(UNIWAP)) {
							proxyHost = "";
						} else if(info.toLowerCase().contains(CTWAP.toLowerCase())){
							proxyHost = "";
						}
					}
				}
			}
		} catch (Exception e) { }
		return proxyHost;
	}
}
