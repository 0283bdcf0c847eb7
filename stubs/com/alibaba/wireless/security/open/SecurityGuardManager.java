package com.alibaba.wireless.security.open;

/*
 * Stand-in for Alibaba's SecurityGuard SDK (com.alibaba.wireless.security), which no registry
 * serves. Its start does nothing more; its data store keeps strings in the app's preferences
 * (plainly, with no encryption).
 */

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;
import com.alibaba.wireless.security.open.initialize.IInitializeComponent;

public class SecurityGuardManager {

	private static SecurityGuardManager sInstance;

	private final SharedPreferences mStore;

	private SecurityGuardManager(Context context) {
		mStore = context.getSharedPreferences("SecurityGuard_dynamicdata", Context.MODE_PRIVATE);
	}

	public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
		if (context == null) {
			throw new SecException("no context", 101);
		}
		if (sInstance == null) {
			sInstance = new SecurityGuardManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return sInstance;
	}

	public static IInitializeComponent getInitializer() {
		return getInitializer(null);
	}

	public static IInitializeComponent getInitializer(String authCode) {
		return new IInitializeComponent() {
			@Override
			public int initialize(Context context) throws SecException {
				getInstance(context);
				return 0;
			}
		};
	}

	public IDynamicDataStoreComponent getDynamicDataStoreComp() {
		return new IDynamicDataStoreComponent() {
			@Override
			public String getString(String key) {
				return mStore.getString(key, null);
			}

			@Override
			public int putString(String key, String value) {
				return mStore.edit().putString(key, value).commit() ? 1 : 0;
			}
		};
	}
}
