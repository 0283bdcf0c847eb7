package com.ixraren.medialib.service.bip.util;

import com.ixraren.player.debug.Log;

/**
 * Log lines of the BIP (play statistics) code.
 */
public class L {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
