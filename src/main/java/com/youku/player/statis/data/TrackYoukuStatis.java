/*
 * Reports playback events to the UT analytics tracker. playPause builds one event: it needs
 * Track.mIGetExtraParams, copies Track's public parameters into a property map, and wraps them
 * with the pause event id, the video id and the session id. The hit is sent only when
 * ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH is on.
 */
package com.youku.player.statis.data;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.youku.player.base.logger.LG;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.vv.Track;
import com.youku.player.statis.vv.UTStatisUtil;

import java.util.HashMap;
import java.util.Map;

public class TrackYoukuStatis{

	private static final String STATISDATA_IS_NULL = "Please implement the interface 'IGetStatisData' first！";
	
	private static final String TAG = "TrackYoukuStatis";

	
	public static void playRequest(){

	}

	public static void playStart(String audioStreamDefinition, String defaultDefinition, String vid) {

	}

	public static void playHeart(long playTime) {

	}

	public static void playEnd() {
	}
	
	public static void playContinue(String vid){

	}
	public static void playPause(){


		// Without the extra-params provider there is no vid, so the event is skipped and an error
		// is logged.
		if(Track.mIGetExtraParams==null){
			LG.e(TAG,"playPause"+STATISDATA_IS_NULL);
			return;
		}
		
		// Any exception while building or sending is caught and printed, so a pause never throws
		// to the caller.
		try {
			String vid = Track.mIGetExtraParams.getVid();

			LG.d(TAG,"playPause , vid="+vid);

			Map<String, String> properties = new HashMap<String, String>();
			properties.putAll(Track.getUtPublicParams());
			
			UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(null,UTStatisUtil.EVENT_ID_PAUSE_ACTION, vid,Track.getSessionId(), null, null);
			builder.setProperties(properties);
			Map<String, String> build = builder.build();

			LG.d(TAG,"playPause builder : " + build);
			if (ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH) {
				UTAnalytics.getInstance().getDefaultTracker().send(build);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns true unconditionally, so callers such as PlayHeartStatis never skip reporting
	 * because of this check.
	 */
	public static boolean canDataStatis(){
		return true;
	}
}
