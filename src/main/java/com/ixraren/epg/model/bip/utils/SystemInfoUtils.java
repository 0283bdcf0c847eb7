/*
 * Static helpers that identify the set-top box ROM family from the build id and, per family, read
 * its channel, build date, output resolution, display percentage and frame aspect. getRomType is
 * the shared entry: most other methods call it first and branch on its result. M3 and MX read
 * boot-environment properties, while M8 reads Settings.System values.
 */
package com.ixraren.epg.model.bip.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ixraren.epg.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemInfoUtils {
	public static final String HOME_KEY_FILTER = "com.amlogic.dvbplayer.homekey";
	public static final String LAUNCHER_PKG = "com.ixraren.launcher";
	public static final String TAG = "Gank";
	
	public static final int ROM_TYPE_M3 = 1;
	public static final int ROM_TYPE_M8 = 3;
	public static final int ROM_TYPE_MX = 2;
	public static final int ROM_TYPE_MINI = 4;
	
	private static final String STR_OUTPUT_VAR = "ubootenv.var.outputmode";
	private static final String HDMI_VIDEO_RESOLUTION = "hdmi_video_resolution";
	private static final String[] SYSTEM_RESOLUTION_ENTRY = { "720p50hz", "720p60hz", "1080p50hz", "1080p60hz" };
	private static final String HDMI_DISP_AREA_RATE = "hdmi_disp_area_rate";
	/**
	 * Cached ROM type; 0 means not yet found or unknown.
	 */
	private static int romType = 0;
	private static int DEFAULT = 100;
	
	//帧尺寸
	private static final String HEIGHT = "const.window.h";
	private static final String WIDTH = "const.window.w";
	private static final double TYPE_ONE = 4.0d / 3.0d;
	private static final double TYPE_TWO = 16.0d / 9.0d;

	/***
	 * 获取机顶盒类型
	 *
	 * @return 0 未知 1 M3 2 MX 3 M8 4 mini
	 */
	public static int getRomType() {
		// Only a positive result is cached, so an unknown build id is looked up again on every
		// call.
		if (romType > 0) {
			return romType;
		}
		String build_id = CommonUtils.getSystemPropty("ro.build.id");
		if (build_id == null) {
			build_id = "";
		}
		if (build_id.startsWith("ppbox_r")) {
			romType = ROM_TYPE_M3;
		} else if (build_id.startsWith("ppbox1s_r")) {
			romType = ROM_TYPE_MX;
		} else if (build_id.startsWith("ppbox2s_r")) {
			romType = ROM_TYPE_M8;
		} else if (build_id.startsWith("ppboxmini_r")) {
			romType = ROM_TYPE_MINI;
		}
		return romType;
	}

	public static String getRomChannel() {
		String ppboxRomVersion = CommonUtils.getSystemPropty("ro.product.channel");
		// An unset channel falls back by type; M3 and unknown types both get the same channel.
		if (ppboxRomVersion == null || TextUtils.isEmpty(ppboxRomVersion)) {
			int type = getRomType();
			if (type == ROM_TYPE_MX) {
				ppboxRomVersion = "ppbox_2001";
			} else if (type == ROM_TYPE_M8) {
				ppboxRomVersion = "ppbox_3001";
			} else if (type == ROM_TYPE_MINI) {
				ppboxRomVersion = "4001";
			} else {
				ppboxRomVersion = "ppbox_1001";
			}
		}
		return ppboxRomVersion;
	}

	public static String getBuildDate() {
		String stringDateUtc = CommonUtils.getSystemPropty("ro.build.date.utc");
		String returnDate = "";
		if (stringDateUtc == null) {
			returnDate = "";
		} else {
			// The property holds seconds since the epoch, scaled here to milliseconds; the date is
			// formatted in the device's default time zone, and a non-numeric value makes parseLong
			// throw NumberFormatException to the caller.
			Date date = new Date(Long.parseLong(stringDateUtc) * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			if (date != null) {
				Log.v("Gank", "date=" + sdf.format(date));
				returnDate = sdf.format(date);
			}
		}
		return returnDate;
	}

	public static int getSystemResolution(Context context) {
		int romType = getRomType();
		if (romType == SystemInfoUtils.ROM_TYPE_M3 || romType == SystemInfoUtils.ROM_TYPE_MX) {
			String curResolution = CommonUtils.getSystemPropty(STR_OUTPUT_VAR);
			Log.v("Gank", "--------------");
			Log.v("Gank", "curResolution: " + curResolution);
			for (int i = 0; i < SYSTEM_RESOLUTION_ENTRY.length; i++) {
				// A case-insensitive match returns the entry index plus one, so 720p50hz gives 1
				// and 1080p60hz gives 4; no match falls through to -1.
				if ((SYSTEM_RESOLUTION_ENTRY[i]).equalsIgnoreCase(curResolution)) {
					return i + 1;
				}
			}
		} else if (romType == SystemInfoUtils.ROM_TYPE_M8) {
			// An unset setting reads as 100, which getPosition maps to 0.
			int videoResolution = Settings.System.getInt(context.getContentResolver(), HDMI_VIDEO_RESOLUTION, DEFAULT);
			return getPosition(videoResolution);
		}
		return -1;
	}

	public static int getDisplayPercent(Context context) {
		int romType = getRomType();
		int percent = DEFAULT;
		if (romType == SystemInfoUtils.ROM_TYPE_M3 || romType == SystemInfoUtils.ROM_TYPE_MX) {
			// A new PositionSetting is built on each call, so the properties are read fresh every
			// time.
			PositionSetting ps = new PositionSetting(context);
			percent = ps.getDisplayPercent();
		} else if (romType == SystemInfoUtils.ROM_TYPE_M8) {
			percent = Settings.System.getInt(context.getContentResolver(), HDMI_DISP_AREA_RATE, DEFAULT);
		}
		return percent;
	}

	/**
	 * Values of the M8 resolution setting, in the order whose index getSystemResolution returns;
	 * for example 12 maps to 3, and any value not listed maps to -1.
	 */
	private static final int[] POSITIONS = { 100, 3, 2, 12, 11 };

	private static int getPosition(int percent) {
		for (int i = 0; i < POSITIONS.length; i++) {
			if (POSITIONS[i] == percent) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 获取当前帧尺寸
	 * @return 1 为 4:3，2 为 16:9，其他为 3
	 */
	public static int getDisplayMode() {
		int ratio = 3;	
		int romType = getRomType();
		if (romType == SystemInfoUtils.ROM_TYPE_M3 || romType == SystemInfoUtils.ROM_TYPE_MX) {
			// Unset properties default to 1, giving a ratio of 1.0 and therefore the result 3.
			int h = CommonUtils.getSystemProptyGetInt(HEIGHT, 1);
			int w = CommonUtils.getSystemProptyGetInt(WIDTH, 1);
			double compute = w * 1.0 / h;
			
			// Exact double comparison matches sizes whose ratio is exactly 4:3 or 16:9, because
			// the division rounds the same way as the constants: 1280x720 gives 2, 1024x768 gives
			// 1, while 1366x768 gives 3.
			if (compute == TYPE_ONE) {
				ratio = 1;	//4:3
			} else if (compute ==  TYPE_TWO) {
				ratio = 2;	//16:9
			} else {
				ratio = 3;
			} 
		} 
		return ratio;
	}
	
}
