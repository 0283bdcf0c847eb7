package com.ixraren.ottplayer.app;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fixed values of the OTT player: the setting menu lists and the stall threshold.
 */
public class Constants {
	/** Carousel data from the debug servers (UserAppConfig.setDebugData). */
	public static boolean CARSOUL_DEBUD = false;

	/** A buffering longer than this counts as a stall. */
	public static final int VIDEO_STUCK_SECONDS = 3;

	public static final List<String> vodSettingList = Collections.unmodifiableList(Arrays.asList("清晰度", "画面比例", "跳过片头片尾", "播放顺序"));
	public static final List<String> liveSettingList = Collections.unmodifiableList(Arrays.asList("清晰度", "画面比例"));
	public static final List<String> headtailList = Collections.unmodifiableList(Arrays.asList("跳过", "不跳过"));
	public static final List<String> orderList = Collections.unmodifiableList(Arrays.asList("顺序播放", "单集循环"));

	public static long getVideoStucksTimesInMillsec() {
		return VIDEO_STUCK_SECONDS * 1000L;
	}
}
