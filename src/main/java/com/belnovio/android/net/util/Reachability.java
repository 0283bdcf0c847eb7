/*
 * Reports device connectivity and Wi-Fi status through ConnectivityManager and WifiManager, lists
 * nearby open networks and hotspot clients, and switches the device between Wi-Fi client mode and
 * an open hotspot whose SSID carries a fixed five-character prefix. Static methods read the shared
 * Context from Utility on each call, while instances cache a WifiManager in the constructor and
 * reach every hotspot call through reflection on it. checkOriginalWifi saves the Wi-Fi state and
 * SSID in static fields. After setWifiApEnabled(true) has raised a hotspot, revertOriginalWifi
 * reads those fields to turn the hotspot off and restore the earlier client connection.
 */
package com.belnovio.android.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import com.belnovio.android.util.Utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Reachability {
	public static enum NetworkStatus {
		None, WiFi, WWAN, Ethernet, Unknown
	}

	public static enum WifiNetworkStatus {
		None, Connecting, Connected, Disconnected, Idle, SCANNING
	}

	/**
	 * Static so the snapshot taken by checkOriginalWifi outlives the fresh instances getInstance
	 * hands out; only revertOriginalWifi reads it.
	 */
	private static boolean _isWifiEnabled_Original = false;
	private static String _isWifiSSID_Original;

	/**
	 * Null when Utility had no Context at construction; getWiFiState, the AP methods and
	 * setWifiEnabled return their fallback value in that case.
	 */
	private WifiManager _wifiMgr = null;

	/**
	 * Mobile maps to WWAN, Wi-Fi to WiFi and any other connected type to Ethernet. With no usable
	 * active network it still reports WiFi if the Wi-Fi network alone is available and connected
	 * or connecting. A missing Context or any exception yields None, and Unknown is never
	 * returned.
	 */
	public static NetworkStatus getNetworkStatus() {
		Context context = Utility.getContext();
		if (context == null)
			return NetworkStatus.None;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnectedOrConnecting()) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					return NetworkStatus.WWAN;
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return NetworkStatus.WiFi;
				} else {
					return NetworkStatus.Ethernet;
				}
			} else {
				NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (info != null && info.isAvailable() && info.isConnectedOrConnecting())
					return NetworkStatus.WiFi;

			}
		} catch (Exception ex) {
		}
		return NetworkStatus.None;
	}
	/**
	 * Returns the current Wi-Fi connection's RSSI in dBm, with -101 as the fallback when the
	 * Context, manager or connection info is missing or anything throws.
	 */
	public static int getWifiSignalLevel(Context _context){
		int dbm = -101;
		try {
			if (_context != null) {
				WifiManager wm = ((WifiManager) (_context.getSystemService(Context.WIFI_SERVICE)));
				if (wm != null) {
					WifiInfo wi = wm.getConnectionInfo();
					if (wi != null) {
						dbm = wi.getRssi();
					}
				}
			}
		} catch (Throwable ex) {
		}
		return dbm;
	}

	/**
	 * Each call builds a new instance whose WifiManager comes from the Context current at that
	 * time; the saved original-Wi-Fi state is static and so is shared anyway.
	 */
	public static Reachability getInstance() {
		return new Reachability();
	}

	/**
	 * Stored statically and appended to the prefix when setWifiApEnabled(true) builds the SSID; if
	 * it is never set, string concatenation makes the SSID end in "null".
	 */
	public static void setApName(String apName) {
		_apName = apName;
	}

	Reachability() {
		Context context = Utility.getContext();
		if (context != null)
			_wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWiFiConnected() {
		return getWifiNetWorkStatus() == WifiNetworkStatus.Connected;
	}

	public boolean isWifiConnecting() {
		return getWifiNetWorkStatus() == WifiNetworkStatus.Connecting;
	}

	/**
	 * An available and connected network wins first. AUTHENTICATING, CONNECTING and
	 * OBTAINING_IPADDR count as Connecting, and every unlisted state, such as FAILED, falls to
	 * None. A missing Context or manager also gives None.
	 */
	public WifiNetworkStatus getWifiNetWorkStatus() {
		Context context = Utility.getContext();
		NetworkInfo info = null;
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null)
				info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}

		if (info == null)
			return WifiNetworkStatus.None;

		if (info != null && info.isAvailable() && info.isConnected()) {
			return WifiNetworkStatus.Connected;
		} else {
			DetailedState state = info.getDetailedState();

			Utility.LogD("Debug", "state=" + state);
			if (state == DetailedState.AUTHENTICATING || state == DetailedState.CONNECTING || state == DetailedState.OBTAINING_IPADDR) {
				return WifiNetworkStatus.Connecting;
			} else if (state == NetworkInfo.DetailedState.SCANNING) {
				return WifiNetworkStatus.SCANNING;
			} else if (state == DetailedState.DISCONNECTED || state == DetailedState.DISCONNECTING) {
				return WifiNetworkStatus.Disconnected;
			} else if (state == DetailedState.IDLE) {
				return WifiNetworkStatus.Idle;
			} else {
				return WifiNetworkStatus.None;
			}
		}
	}

	/**
	 * Runs the callback 5000 ms later so the scan has time to finish before getNetworkList reads
	 * results; new Handler() binds to the calling thread's Looper, so that thread must have one.
	 */
	public void startScan(Runnable callback) {
		_wifiMgr.startScan();
		Handler handler = new Handler();
		handler.postDelayed(callback, 5000); // 重新检查
	}
	private static String _apName;

	/**
	 * Keeps only prefixed SSIDs whose capabilities are empty or exactly "[ESS]", case ignored,
	 * which means open networks; "[WPA2-PSK-CCMP][ESS]" is skipped. Each match becomes a map of
	 * SSID, BSSID and Name, where Name is the SSID minus the five-character prefix.
	 */
	public ArrayList<HashMap<String, String>> getNetworkList() {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		List<ScanResult> scanResults = _wifiMgr.getScanResults();
		if (scanResults != null) {
			for (ScanResult scanResult : scanResults) {
				Utility.LogD("Debug", String.format("SSID=%s, BSSID=%s, capabilities=%s", scanResult.SSID, scanResult.BSSID, scanResult.capabilities));
				if (!scanResult.SSID.startsWith("Lumo."))
					continue;

				HashMap<String, String> value = null;
				if (scanResult.capabilities.length() <= 0 || scanResult.capabilities.equalsIgnoreCase("[ess]")) {
					value = new HashMap<String, String>();
					value.put("SSID", scanResult.SSID);
					value.put("BSSID", scanResult.BSSID);
					value.put("Name", scanResult.SSID.substring(5));
					result.add(value);
				}
			}
		}
		return result;
	}

	/**
	 * Returns WIFI_STATE_UNKNOWN without a manager, so isWiFiEnabled is then false.
	 */
	public int getWiFiState() {
		if (_wifiMgr == null)
			return WifiManager.WIFI_STATE_UNKNOWN;
		return _wifiMgr.getWifiState();
	}

	public boolean isWiFiEnabled() {
		return getWiFiState() == WifiManager.WIFI_STATE_ENABLED;
	}

	// WIFI 热点状态的常量
	public final static int WIFI_AP_STATE_DISABLING = 0, WIFI_AP_STATE_DISABLED = 1, WIFI_AP_STATE_ENABLING = 2, WIFI_AP_STATE_ENABLED = 3, WIFI_AP_STATE_FAILED = 4, WIFI_AP_STATE_UNKNOWN = -1;

	/**
	 * Only checks that the hidden getWifiApState can be looked up and invoked; its return value is
	 * ignored, and any reflection failure gives false.
	 */
	public boolean isAPExists() {
		boolean result = false;
		if (_wifiMgr != null) {
			try {
				Method method = _wifiMgr.getClass().getMethod("getWifiApState");
				method.invoke(_wifiMgr);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public boolean isAPEnabled() {
		return getAPState() == WIFI_AP_STATE_ENABLED;
	}

	/**
	 * Negative codes become WIFI_AP_STATE_UNKNOWN and others are reduced mod 10, so a platform
	 * code of 13 becomes 3 (WIFI_AP_STATE_ENABLED) while 3 stays 3, matching the constants above.
	 */
	public int getAPState() {
		int result = WIFI_AP_STATE_UNKNOWN;
		if (_wifiMgr != null) {
			try {
				Method method = _wifiMgr.getClass().getMethod("getWifiApState");
				result = (Integer) method.invoke(_wifiMgr);
				if (result < 0)
					result = WIFI_AP_STATE_UNKNOWN;
				else
					result %= 10;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * True when the device sits on a local Wi-Fi network in either role, as a client or as a
	 * hotspot.
	 */
	public boolean checkWifiwork() {
		return isWiFiConnected() || isAPEnabled();
	}

	/**
	 * An address of 0 means none is assigned, so null comes back then and whenever Wi-Fi is not
	 * enabled.
	 */
	public InetAddress getWifiIp() {
		InetAddress result = null;
		if (_wifiMgr != null && _wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			WifiInfo wifiInfo = _wifiMgr.getConnectionInfo();
			if (wifiInfo != null) {
				int ipAddress = wifiInfo.getIpAddress();
				if (ipAddress != 0) {
					result = Utility.intToInet(ipAddress);
				}
			}
		}
		return result;
	}

	/**
	 * Takes the gateway from the DHCP lease; 0 or Wi-Fi not enabled gives null.
	 */
	public InetAddress getGatewayIp() {
		InetAddress result = null;
		if (_wifiMgr != null && _wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			DhcpInfo dhcpInfo = _wifiMgr.getDhcpInfo();
			int gateway = dhcpInfo.gateway;
			if (gateway != 0) {
				result = Utility.intToInet(gateway);
			}
		}
		return result;
	}

	/**
	 * Disabling passes the current hotspot configuration back with false. Enabling first turns off
	 * client Wi-Fi, or else stops a running hotspot. It then builds an open configuration with all
	 * cipher and algorithm sets cleared, key management NONE and the SSID set to the prefix plus
	 * the name from setApName. The method returns the reflective call's Boolean, or false on a
	 * missing manager or any exception.
	 */
	public boolean setWifiApEnabled(boolean enabled) {
		boolean result = false;
		if (_wifiMgr == null)
			return result;
		try {
			if (!enabled) {
				// 关闭AP
				WifiConfiguration wificonfiguration = null;
				Method method = _wifiMgr.getClass().getMethod("getWifiApConfiguration");
				wificonfiguration = (WifiConfiguration) method.invoke(_wifiMgr);
				Method method2 = _wifiMgr.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
				result = (Boolean) method2.invoke(_wifiMgr, wificonfiguration, false);
			} else {
				if (isWiFiEnabled())
					_wifiMgr.setWifiEnabled(false);
				else if (isAPEnabled()) {
					WifiConfiguration wificonfiguration = null;
					Method method = _wifiMgr.getClass().getMethod("getWifiApConfiguration");
					wificonfiguration = (WifiConfiguration) method.invoke(_wifiMgr);
					Method method2 = _wifiMgr.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
					method2.invoke(_wifiMgr, wificonfiguration, false);
				}
				// 创建AP
				WifiConfiguration netConfig = new WifiConfiguration();

				netConfig.allowedAuthAlgorithms.clear();
				netConfig.allowedGroupCiphers.clear();
				netConfig.allowedKeyManagement.clear();
				netConfig.allowedPairwiseCiphers.clear();
				netConfig.allowedProtocols.clear();

				// 指定对应的SSID
				netConfig.SSID = "Lumo." + _apName;
				netConfig.wepKeys[0] = "";
				netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				netConfig.wepTxKeyIndex = 0;
				Method method = _wifiMgr.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
				result = (Boolean) method.invoke(_wifiMgr, netConfig, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean isMoliWifiAp() {
		return getMoliWifApName() != null;
	}

	/**
	 * Returns the running hotspot's name minus the prefix, but only when its SSID carries the
	 * prefix and its key management allows NONE; any other hotspot or failure gives null.
	 */
	public String getMoliWifApName() {
		if (isAPEnabled()) {
			try {
				WifiConfiguration wificonfiguration = null;
				Method method = _wifiMgr.getClass().getMethod("getWifiApConfiguration");
				wificonfiguration = (WifiConfiguration) method.invoke(_wifiMgr);
				if (wificonfiguration != null && wificonfiguration.SSID.startsWith("Lumo.") && wificonfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
					return wificonfiguration.SSID.substring(5);
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Returns the running hotspot's raw SSID, prefix included, or null when none is running or
	 * reflection fails.
	 */
	public String getWifiApName() {
		String result = null;
		if (isAPEnabled()) {
			try {
				WifiConfiguration wificonfiguration = null;
				Method method = _wifiMgr.getClass().getMethod("getWifiApConfiguration");
				wificonfiguration = (WifiConfiguration) method.invoke(_wifiMgr);
				if (wificonfiguration != null) {
					result = wificonfiguration.SSID;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Accepts the prefix with or without a leading double quote, since WifiInfo.getSSID may wrap
	 * the name in quotes.
	 */
	public boolean isMoliWifi() {
		boolean result = false;
		if (isWiFiEnabled()) {
			WifiInfo info = _wifiMgr.getConnectionInfo();
			if (info != null) {
				String ssid = info.getSSID();
				if (!Utility.stringIsEmpty(ssid))
					result = ssid.startsWith("Lumo.") || ssid.startsWith("\"Lumo.");
			}
		}
		return result;
	}

	/**
	 * Returns an empty string when Wi-Fi is off or the info is missing. It does the same when
	 * access raises a SecurityException, which also shows a short toast if a Context exists.
	 */
	public String getCurrentSSID() {
		String result = "";
		if (isWiFiEnabled()) {
			WifiInfo wifiInfo = null;
			try {
				wifiInfo = _wifiMgr.getConnectionInfo();
			} catch (java.lang.SecurityException e) {
				Context context = Utility.getContext();
				if (context != null)
					Toast.makeText(context, "Can't get wifi info..", Toast.LENGTH_SHORT).show();
				return result;
			}
			if (wifiInfo != null) {
				String ssid = wifiInfo.getSSID();
				if (!Utility.stringIsEmpty(ssid))
					result = ssid;
			}
		}
		return result;
	}

	/**
	 * Must run before the hotspot is raised. When Wi-Fi was off, the saved SSID keeps whatever
	 * value it held before.
	 */
	public void checkOriginalWifi() {
		_isWifiEnabled_Original = isWiFiEnabled();
		if (_isWifiEnabled_Original) {
			_isWifiSSID_Original = getCurrentSSID();
		}
	}

	/**
	 * Does nothing unless the running hotspot is a prefixed open one; that hotspot is switched off
	 * first, then client Wi-Fi is restored from the snapshot.
	 */
	public void revertOriginalWifi() {
		if (isMoliWifiAp()) {
			setWifiApEnabled(false);
		} else {
			return;
		}

		// Off before and on now: turn it off. On before and now joined to a prefixed network:
		// rejoin the saved SSID. On before but off now: re-enable and rejoin.
		if (_isWifiEnabled_Original == false && isWiFiEnabled()) {
			setWifiEnabled(false);
		} else if (_isWifiEnabled_Original == true && isMoliWifi()) {
			if (!Utility.stringIsEmpty(_isWifiSSID_Original))
				setNetwork(_isWifiSSID_Original);
		} else if (_isWifiEnabled_Original == true && isWiFiEnabled() == false) {
			setWifiEnabled(true);
			int i = 0;
			// Polls every 500 ms, at most ten times (about five seconds), blocking the calling
			// thread while Wi-Fi comes up.
			while (isWiFiEnabled() == false && i < 10) {
				Utility.LogD("Debug", "wifi enabling...");
				i++;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (isWiFiEnabled()) {
				Utility.LogD("Debug", "wifi enabled");
			}
			if (!Utility.stringIsEmpty(_isWifiSSID_Original))
				setNetwork(_isWifiSSID_Original);
		}
	}

	/**
	 * Enabling stops any running hotspot first, because this class toggles the hotspot and client
	 * Wi-Fi as alternatives; a SecurityException is printed and reported as false.
	 */
	public boolean setWifiEnabled(boolean enable) {
		boolean result = false;
		if (_wifiMgr == null)
			return result;
		try {
			if (enable) {
				if (isAPEnabled()) {
					setWifiApEnabled(false);
				}
				result = _wifiMgr.setWifiEnabled(true);
			} else {
				result = _wifiMgr.setWifiEnabled(false);
			}
		} catch (java.lang.SecurityException e) {
			System.out.println("java.lang.SecurityException:Reachability.setWifiEnabled()");
		}
		return result;
	}

	/**
	 * Skips everything and returns true when the argument already equals getCurrentSSID. Otherwise
	 * it quotes the SSID as WifiConfiguration expects for plain names, sets key management to NONE
	 * and adds the network. It then enables it with disableOthers true; an addNetwork id of zero
	 * or below gives false.
	 */
	public boolean setNetwork(String ssid, String bssid) {
		boolean result = true;
		if (!ssid.equals(getCurrentSSID())) {
			WifiConfiguration netConfig = new WifiConfiguration();
			netConfig.SSID = "\"" + ssid + "\"";
			netConfig.BSSID = bssid;
			netConfig.status = WifiConfiguration.Status.ENABLED;

			netConfig.allowedAuthAlgorithms.clear();
			netConfig.allowedGroupCiphers.clear();
			netConfig.allowedKeyManagement.clear();
			netConfig.allowedPairwiseCiphers.clear();
			netConfig.allowedProtocols.clear();

			netConfig.wepKeys[0] = "";
			netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			netConfig.wepTxKeyIndex = 0;
			int wcgID = _wifiMgr.addNetwork(netConfig);
			if (wcgID > 0) {
				result = _wifiMgr.enableNetwork(wcgID, true);
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Matches saved entries by exact string, quotes included, so a value saved from getCurrentSSID
	 * can be passed straight in; false when nothing matches.
	 */
	public boolean setNetwork(String SSID) {
		List<WifiConfiguration> netConfigs = _wifiMgr.getConfiguredNetworks();
		if (netConfigs != null && netConfigs.size() > 0) {
			for (WifiConfiguration netConfig : netConfigs) {
				if (netConfig.SSID.equals(SSID)) {
					WifiConfiguration conf = netConfig;
					return _wifiMgr.enableNetwork(conf.networkId, true);
				}
			}
		}
		return false;
	}

	/**
	 * Uses a 300 ms reachability timeout per ARP entry.
	 */
	public ArrayList<ClientScanResult> getClientList(boolean onlyReachables) {
		return getClientList(onlyReachables, 300);
	}

	/**
	 * Reads the kernel ARP table, splitting each line on runs of spaces: column 0 is the IP, 3 the
	 * MAC and 5 the interface. The header line fails the MAC pattern and is skipped. Each entry is
	 * probed with isReachable for up to reachableTimeout ms, so the call blocks. An exception ends
	 * the read but still returns the entries collected so far.
	 */
	public ArrayList<ClientScanResult> getClientList(boolean onlyReachables, int reachableTimeout) {
		BufferedReader br = null;
		ArrayList<ClientScanResult> result = null;
		try {
			result = new ArrayList<ClientScanResult>();
			br = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] splitted = line.split(" +");
				if (splitted != null && splitted.length >= 4) {
					String mac = splitted[3];
					if (mac.matches("..:..:..:..:..:..")) {
						InetAddress inetAddress = InetAddress.getByName(splitted[0]);
						boolean isReachable = inetAddress.isReachable(reachableTimeout);
						if (!onlyReachables || isReachable) {
							result.add(new ClientScanResult(splitted[0], splitted[3], inetAddress, splitted[5], isReachable));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * One ARP entry: name holds the IP text from column 0 and network holds the interface column.
	 */
	public class ClientScanResult {
		private String _name;
		private String _mac;
		private InetAddress _address;
		private String _network;
		private boolean _isReachable;

		public ClientScanResult(String name, String mac, InetAddress address, String network, boolean isReachable) {
			super();
			_name = name;
			_mac = mac;
			_address = address;
			_network = network;
			_isReachable = isReachable;
			// The log line dereferences _address, so it must be non-null here; getClientList
			// always supplies one from getByName.
			Utility.LogD("Debug", String.format("ClientScanResult: %s, %s, %s, %s, %s", _name, _mac, _address.getHostAddress(), _network, String.valueOf(_isReachable)));
		}

		public String getName() {
			return _name;
		}

		public String getMAC() {
			return _mac;
		}

		public String getIpAddress() {
			return _address != null ? _address.getHostAddress() : null;
		}

		public String getNetwork() {
			return _network;
		}

		public boolean isReachable() {
			return _isReachable;
		}
	}
}
