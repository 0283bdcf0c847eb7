/*
 * Resolves a device UUID for the player. A non-empty OUT_UUID, set from outside, takes priority.
 * Otherwise initYunOsUuid fills INNER_UUID from the SecurityGuard dynamic data store, or starts a
 * background thread that consults b_2 and caches the value from b_2.b() back in the store under
 * KEY_UUID. getYUNOSUUID is the read side and returns an empty string until one of those paths has
 * produced a value.
 */
package com.youku.player.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;
import com.c.a.a.b_2;
import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;

public class YunosUUID {
	private static final String TAG = "YunosUUID";
	public static final String KEY_UUID = "yunos_uuid";

	// 阿里传进来的UUID
	public static String OUT_UUID = "";
	// 自己生成的UUID
	private static String INNER_UUID = "";
	public static String PID = "";

	/**
	 * True only when OUT_UUID is non-empty; TextUtils.isEmpty treats null as empty too.
	 */
	public static boolean initYunosUUIDCheck() {
		if (TextUtils.isEmpty(OUT_UUID)) {
			return false;
		} else {

			return true;
		}
	}

	// 云播放器初始化生成阿里uuid
	public static void initYunOsUuid() {
		// A supplied OUT_UUID makes any lookup unnecessary, so nothing is read or generated.
		if (initYunosUUIDCheck()) {
			LG.dd(TAG, true, "initYunosUUIDCheck is true"
					+ " OUT_UUID: " + OUT_UUID);
			return;
		} else {
			LG.dd(TAG, true, "initYunOsUuid");
			try {
				String uuidStr = "";
				SecurityGuardManager mgr = SecurityGuardManager
						.getInstance(AppContext.getContext());
				if (null != mgr) {
					IDynamicDataStoreComponent dynamicDataComp = mgr
							.getDynamicDataStoreComp();
					if (null != dynamicDataComp) {
						uuidStr = dynamicDataComp.getString(KEY_UUID);
					}
				}

				// A cached value avoids starting the thread; an empty or missing store entry falls
				// back to generation.
				if (!TextUtils.isEmpty(uuidStr)) {
					INNER_UUID = uuidStr;
					LG.dd(TAG, true, "get uuid from SecurityInit ali uuid:" + uuidStr);
				} else {
					generateUUIDThread();
				}

			} catch (SecException e) {
				// Any failure only prints the stack trace and leaves INNER_UUID as it was.
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * UUID是否已经生成、生成中
	 */
	public static void generateUUIDThread() {

		// Runs on a new thread so the caller returns at once; INNER_UUID is set later, from this
		// thread or from the completion callback.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LG.dd(TAG, true, "generateUUIDThread ali uuid init");
					Context context = AppContext.getContext();
					com.c.a.a.b.a_2.a = false;
					com.c.a.a.e.a_2.a("init called: version: 1.2.27");
					b_2.a(context);

					com.c.a.a.e.a_2.b("isUUIDExist called");
					// Only NONE leads to generateUUID, whose result arrives later through
					// GenerateUUIDRunnable; the other cases read the value straight away through
					// doGetAndUpdateUUID.
					switch (b_2.a()) {
					case NONE:
						LG.dd(TAG, true, "generateUUIDThread ali uuid from none.");
						generateUUID();
						break;

					case LOCAL:
						LG.dd(TAG, true, "generateUUIDThread ali uuid from local.");
						doGetAndUpdateUUID();
						break;

					case NEIGHBOR:
						LG.dd(TAG, true, "generateUUIDThread ali uuid from neighbor");
						doGetAndUpdateUUID();
						// falls through to SYSTEM
					case SYSTEM:
						LG.dd(TAG, true, "generateUUIDThread ali uuid from system");
						doGetAndUpdateUUID();
						break;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 生成UUID
	 */
	public static void generateUUID() {
		try {
			String productName = "TVYoukuApp";
			LG.d(TAG, "generateUUID productName : " + productName);
			GenerateUUIDRunnable callback = new GenerateUUIDRunnable();
			// PID is passed as the third argument, so it must hold its value before this runs; if
			// it was never assigned, the empty string is passed.
			String uuid = PID;
			com.c.a.a.e.a_2.b("generateUUIDAsyn called");
			com.c.a.a.b_2.a(callback, productName, uuid);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static class GenerateUUIDRunnable implements com.c.a.a.a_2 {
		@Override
		public void onCompleted(int status, float timeToGenerate) {
			LG.d(TAG, "GenerateUUIDRunnable uuid generate onCompleted: error="
					+ status + " time:" + timeToGenerate);
			// The status is only logged, and the value is read and stored whatever status reports.
			doGetAndUpdateUUID();
		}
	}

	private static void doGetAndUpdateUUID() {

		try {
			com.c.a.a.e.a_2.b("getCloudUUID called");
			String uuid = com.c.a.a.b_2.b();
			LG.dd(TAG, true, "doGetAndUpdateUUID get uuid " + uuid);
			SecurityGuardManager mgr = SecurityGuardManager
					.getInstance(AppContext.getContext());
			// Only a non-empty value is persisted, so an empty result never overwrites a cached
			// entry.
			if (!TextUtils.isEmpty(uuid) && null != mgr) {
				IDynamicDataStoreComponent dynamicDataComp = mgr
						.getDynamicDataStoreComp();
				if (null != dynamicDataComp) {
					LG.dd(TAG, true, "doGetAndUpdateUUID save uuid to SecurityGuard");
					dynamicDataComp.putString(KEY_UUID, uuid);
				}
			}
			// Assigned even when empty or null, so a failed read replaces INNER_UUID while the
			// stored copy stays for the next initYunOsUuid.
			INNER_UUID = uuid;
			LG.dd(TAG, true, "doGetAndUpdateUUID ali uuid:" + uuid);
		} catch (SecException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	// 获取正确的UUID
	public static String getYUNOSUUID() {
		String result = "";
		// INNER_UUID is used only without an OUT_UUID and may still be empty while the background
		// thread is working.
		if (!TextUtils.isEmpty(OUT_UUID)) {
			LG.d(TAG, "getYUNOSUUID from outer : " + OUT_UUID);
			result = OUT_UUID;
		} else {

			LG.d(TAG, "getYUNOSUUID from innter : " + INNER_UUID);
			result = INNER_UUID;
		}

		return result;
	}

}
