package com.ixraren.medialib.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.ixraren.epg.utils.NetWorkUtil;

import java.net.NetworkInterface;

/**
 * Network facts for the player's logs: MAC addresses and the connected network type.
 */
public class NetworkUtils {

	/** The device MAC (eth0, then wlan0, then WiFi), as the EPG code reads it. */
	public static String getMacAddress(Context context) {
		return NetWorkUtil.getMacAddress(context);
	}

	/** MAC of the named interface as "aa:bb:cc:dd:ee:ff"; empty when it has none. */
	public static String getMACAddress(String interfaceName) {
		try {
			NetworkInterface ni = NetworkInterface.getByName(interfaceName);
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Bluetooth MAC; empty when the device has no Bluetooth or it can't be read. */
	public static String getLocalBtMacAddress() {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			String mac = adapter == null ? null : adapter.getAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/** ConnectivityManager type of the connected network, -1 when offline. */
	public static int getNetworkType(Context context) {
		return NetWorkUtil.getNetworkType(context);
	}
}
