package com.ixraren.medialib.service.streamsdk.util;

import android.content.Context;

import com.zalnera.streamingsdk.PPStreamingSDK;

/**
 * Calls into the streaming SDK (PPStreamingSDK) that turns a play document into stream URLs.
 */
public class StreamSDKUtil {

	/** Sets the request parameters ("a=1&b=2") the SDK adds to every stream URL. */
	public static void initStreamSDKConfig(Context context, String params) {
		PPStreamingSDK.setConfig(params);
	}

	/** Asks for the stream URL of one ft of an opened play document; the callback gets it. */
	public static void getPlayUrlByFt(long handle, int ft, PPStreamingSDK.Streaming_Callback callback, Object cookie) {
		PPStreamingSDK.getPlayUrl(handle, ft, callback, cookie);
	}

	public static void closeInfo(long handle) {
		PPStreamingSDK.closePlayInfo(handle);
	}
}
