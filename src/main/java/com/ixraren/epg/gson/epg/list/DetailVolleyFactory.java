/*
 * Builds the detail request for one video id, parsed into DetailVideoObj and not cached.
 */
package com.ixraren.epg.gson.epg.list;

import android.util.Log;

import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.volley.HttpVolleyBase;

import java.lang.reflect.Type;

public class DetailVolleyFactory extends HttpVolleyBase<DetailVideoObj> {

	@Override
	protected boolean shouldCache() {
		return false;
	}

	@Override
	public Type createTypeToken() {
		return DetailVideoObj.class;
	}

	@Override
	public String createUri(Object... args) {
		
		// Only args[0], the vid, varies per call. ver, auth and platform are fixed, and the user
		// level and virtual flag are read from UriUtils at call time.
		String url = String.format("%sdetail.api?ver=%s&userLevel=%s&platform=%s&vid=%s&auth=%s&virtual=%s&coverPre=sp423&format=json",UriUtils.EpgHost, "3", UriUtils.UserLevel, "launcher", args[0],"1",UriUtils.Virtual);
		Log.v("DetailVolleyFactory", "url=" + url);
		return url;
	}

}
