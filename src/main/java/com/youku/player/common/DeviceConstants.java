/*
 * Lazily created, process-wide holder for device details. initInstance creates the singleton if
 * needed and fills in the screen width and height from the default display's metrics. The other
 * fields are not assigned within this class, so they keep their null or default values unless
 * other code sets them.
 */
package com.youku.player.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.youku.player.base.utils.NetworkUtil;

public class DeviceConstants {
	public static final String PREFERENCES_KEY_UID = "uid";
	private static final String TAG = "DeviceConstants";
	public static final int UID_GEN_TYPE_DEVICE = 1;
	public static final int UID_GEN_TYPE_LOCAL_SAVED = 2;
	public static final int UID_GEN_TYPE_RANDOM = 0;
	private static DeviceConstants mInstance = null;
	private String mManufacturer;
	public String mDeviceName;
	private String mUID;
	/** 设备的MAC地址 */
	public String mMac;
	public String mPID;

	private Context mContext;

	/**
	 * The 480x800 defaults remain when reading the display metrics fails.
	 */
	public int mScreenWidth = 480;
	public int mScreenHeight = 800;
	public String mHasSim;

	public String mAppVersion;
	public String mSystemVersion;

	private int mGenType = 0;

	private DeviceConstants() {
	}

	public static void initInstance(Context context) {
		getInstance().init(context);
	}

	/**
	 * Creates the instance at most once: a second check inside the class lock covers two threads
	 * that both pass the unsynchronized check.
	 */
	public static DeviceConstants getInstance() {
		if (mInstance == null) {
			synchronized (DeviceConstants.class) {
				if (mInstance == null) {
					mInstance = new DeviceConstants();
				}
			}
		}
		return mInstance;
	}

	/** 功能说明：初始化 */
	private void init(Context context) {
		this.mContext = context;
		try {
			// The WindowManager comes from NetworkUtil.context rather than the context argument;
			// any exception, including a null NetworkUtil.context, is caught and leaves the
			// previous width and height.
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			((WindowManager) NetworkUtil.context.getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay().getMetrics(mDisplayMetrics);

			mScreenWidth = mDisplayMetrics.widthPixels;
			mScreenHeight = mDisplayMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setContext(Context context) {
		this.mContext = context;
	}
}
