/*
 * Describes the cross-navigation request to HttpVolleyBase: the URL for one channel,
 * HomeCrossInfoObj as the parse target, no caching, and an asset file chosen by
 * AtvUtils.getPrisonStatus().
 */
package com.ixraren.epg.gson.cms.home;

import android.util.Log;

import com.ixraren.epg.utils.AtvUtils;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.volley.HttpVolleyBase;

import java.lang.reflect.Type;

public class HomeCrossVolleyFactory extends HttpVolleyBase<HomeCrossInfoObj> {

	@Override
	public String getAssertFileName() {
		return AtvUtils.getPrisonStatus() ? "_safe_cross_navigation.json" : "_cross_navigation.json";
	}
	@Override
	protected boolean shouldCache() {
		return false;
	}

	@Override
	public Type createTypeToken() {
		return HomeCrossInfoObj.class;
	}

	@Override
	public String createUri(Object... args) {
		// args[0] is the channel id and must be present. The host is joined with no separator, so
		// it must end with a slash.
		String url = String.format("%slauncher/navigate?version=%s&channel_id=%s",UriUtils.getCmsHost(), UriUtils.Version, args[0]);
		Log.d("HomeCrossVolleyFactory", "" + url);
		return url;
	}

}
