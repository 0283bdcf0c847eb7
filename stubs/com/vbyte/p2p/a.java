package com.vbyte.p2p;

import android.content.Context;

/**
 * Stand-in for the vendor's P2P live engine (com.vbyte.p2p, a native library that is not part of
 * this program; its entry class is named "a"). No engine starts, so no local stream address is
 * handed out.
 */
public class a {
	/** Sets the engine up with the app's keys. */
	public static void a(String appId, String appKey, String appSecret, Context context) {
	}

	/** Stops the channel that plays. */
	public static void a() {
	}

	/** The local address of the stream of a channel url; null, as no engine runs. */
	public static String a(String url) {
		return null;
	}

	/** Shuts the engine down. */
	public static void b() {
	}
}
