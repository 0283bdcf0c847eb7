/*
 * Stand-in for the BIP statistics SDK (com.ixraren.statistic, an analytics library that is not part
 * of this program). It keeps the fixed parameters, the source and the play events of the current
 * play in memory and sends nothing.
 */
package com.ixraren.statistic;

import android.content.Context;

import com.ixraren.statistic.parameters.BipAPPType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsManager {
	public static String mVvid = "";

	private static final StatisticsManager sInstance = new StatisticsManager();
	private static Map<String, String> sFixedParams = new HashMap<String, String>();
	private static BipAPPType sAppType = null;
	private static String sSource = null;

	private final List<String> mEvents = new ArrayList<String>();

	public static StatisticsManager getInstance() {
		return sInstance;
	}

	public static synchronized void init(Context context, HashMap<String, String> fixedParams, BipAPPType appType) {
		sFixedParams = new HashMap<String, String>(fixedParams);
		sAppType = appType;
	}

	public static synchronized void setSource(String source) {
		sSource = source;
	}

	public synchronized void onPreStarted(String vid, String mvid, int vt, String type, String title, String userType) {
		mEvents.clear();
		mEvents.add("prestarted:" + vid);
	}

	public synchronized void onStarted() {
		mEvents.add("started");
	}

	public synchronized void onBufferingStart() {
		mEvents.add("buffering_start");
	}

	public synchronized void onBufferingEnd() {
		mEvents.add("buffering_end");
	}

	public synchronized void onUserSeek() {
		mEvents.add("seek");
	}

	public synchronized void onVideoStoped() {
		mEvents.add("stopped");
	}
}
