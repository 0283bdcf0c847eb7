package com.belnovio.channel;

import android.content.Context;

import com.belnovio.android.common.BaseSetting;

/**
 * Builds the api url of a live room of the douyu source ("moli2-douyu-v1://?id=room"); the api
 * answers json whose "data" holds rtmp_url and rtmp_live. The url pattern is the
 * "config_p2pparse_douyu_api" setting, the room id takes its place at %s.
 */
public class ChannelUrlProvider {
	private static ChannelUrlProvider sInstance = null;

	public static synchronized ChannelUrlProvider getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ChannelUrlProvider();
		}
		return sInstance;
	}

	public String getApiUrl(String roomId) {
		String pattern = BaseSetting.getConfig("config_p2pparse_douyu_api", "http://www.douyutv.com/api/v1/room/%s");
		return String.format(pattern, roomId);
	}
}
