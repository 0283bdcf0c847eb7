package com.cntv.cbox.player.core;

import android.content.Context;

/**
 * Stand-in for the CNTV P2P core (com.cntv.cbox.player.core, a native library that is not part of
 * this program). It keeps the started state; with no engine every state query answers "0".
 */
public class CBoxP2PCore {
	private static CBoxP2PCore instance = null;
	private boolean started = false;

	public static synchronized CBoxP2PCore getInstance(Context context, String config) {
		if (instance == null) {
			instance = new CBoxP2PCore();
		}
		return instance;
	}

	public void InstanceAutoStart(String config) {
		started = true;
	}

	public void InstanceAutoStop() {
		started = false;
	}

	/** Answers a "Command:args" query; "0" as no engine runs. */
	public String InstanceGetP2PState(String query) {
		return "0";
	}

	public String InstanceGetStat() {
		return started ? "1" : "0";
	}
}
