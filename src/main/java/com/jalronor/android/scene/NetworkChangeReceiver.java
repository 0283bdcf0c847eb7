/*
 * Turns connectivity-change and Wi-Fi signal-strength broadcasts into named scene notifications
 * with null arguments, only while the scene has an activity; other actions are ignored.
 */
package com.jalronor.android.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkChangeReceiver extends BroadcastReceiver {
	final IndexScene scene;

	NetworkChangeReceiver(IndexScene scene) {
		this.scene = scene;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (scene.activity != null)
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
				scene.notify("notify_networkstatus_changed", null, null);
			} else if ("android.net.wifi.RSSI_CHANGED".equals(intent.getAction()))
				scene.notify("notify_wifisignal_changed", null, null);
	}
}
