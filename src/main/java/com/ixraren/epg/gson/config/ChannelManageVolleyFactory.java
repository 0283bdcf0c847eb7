/*
 * Describes the channel config request: a GET against the config host for the channel in args[0],
 * parsed into ChannelManageObj and never cached.
 */
package com.ixraren.epg.gson.config;

import android.util.Log;

import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.volley.HttpVolleyBase;

import java.lang.reflect.Type;

public class ChannelManageVolleyFactory extends HttpVolleyBase<ChannelManageObj> {

	@Override
	public String createUri(Object... args) {
		// The platform is fixed to launcherv1. An empty args array throws
		// ArrayIndexOutOfBoundsException.
		String url = String.format("%sapi/v1/channelconfig?version=%s&channel=%s&platform=%s",UriUtils.getConfigHost(), UriUtils.Version, args[0], "launcherv1");
		Log.d("ChannelManageVolleyFactory", " uri=" + url);
		return url;
	}

	@Override
	public Type createTypeToken() {
		return ChannelManageObj.class;
	}

	@Override
	protected boolean shouldCache() {
		return false;
	}

}
