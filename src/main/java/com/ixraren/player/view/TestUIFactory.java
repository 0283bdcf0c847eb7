/*
 * Static registry of test binder factories keyed by name. register stores a factory under a name,
 * get looks it up and logs misses, and factorySet lists the registered names.
 */
package com.ixraren.player.view;

import android.content.Context;

import com.ixraren.player.core.PropKey;
import com.ixraren.player.debug.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class TestUIFactory extends BinderFactory {
	private static final String TAG = "TestUIFactory";

	public static final PropKey<TestUIInfo> KEY_MAIN = new PropKey<TestUIInfo>("MAIN");

	private static final Map<String, TestUIFactory> sMap = new HashMap<String, TestUIFactory>();

	public static void register(String name, TestUIFactory factory) {
		// A second registration under the same name replaces the first one.
		sMap.put(name, factory);
	}

	public static TestUIFactory get(Context context, String name) {
		TestUIFactory factory = null;
		// A null name or a null context gives null without any lookup; the context is not used
		// otherwise.
		if (name != null && context != null) {
			factory = sMap.get(name);
		}
		if (factory == null) {
			Log.d(TAG, "do not find factory:" + name);
		}
		return factory;
	}

	/**
	 * Returns a new array of the current names, so later registrations do not change it.
	 */
	public static String[] factorySet() {
		return sMap.keySet().toArray(new String[sMap.size()]);
	}
}
