/*
 * A singleton whose register, unregister and clear methods have empty bodies; disable() only sets
 * the enabled flag to false.
 */
package com.jalronor.android;

import android.content.Context;

public final class PushMessageHelper {
	private final String tag = "PushMessageHelper";

	private static PushMessageHelper instance = new PushMessageHelper();

	public static PushMessageHelper getInstance() {
		return instance;
	}

	private Context context = null;
	private boolean enabled = false;

	public static void register() {
	}

	public static void unregister() {
	}

	public static void clear() {
	}

	public final void disable() {
		enabled = false;
	}

}
