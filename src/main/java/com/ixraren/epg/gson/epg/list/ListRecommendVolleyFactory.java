/*
 * Builds the recommendation request for one navigation entry, parsed into ListRecommendVideoObj
 * and not cached.
 */
package com.ixraren.epg.gson.epg.list;

import android.util.Log;

import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.volley.HttpVolleyBase;

import java.lang.reflect.Type;

public class ListRecommendVolleyFactory extends HttpVolleyBase<ListRecommendVideoObj> {

	@Override
	protected boolean shouldCache() {
		return false;
	}

	@Override
	public Type createTypeToken() {
		return ListRecommendVideoObj.class;
	}

	@Override
	public String createUri(Object... args) {
		Log.d("listRecommendVolley", "version="+UriUtils.Version+" args="+args[0]+" cms="+UriUtils.getCmsHost());
		// type=2, count=1 and children=videos,4 are fixed; only the navigate id in args[0] varies.
		String url = String.format("%slauncher/navigate_recommend/search?version=%s&type=2&navigate_id=%s&count=1&children=videos,4",UriUtils.getCmsHost(),UriUtils.Version, args[0]);
		Log.v("listRecommendVolley", "url=" + url);
		return url;
	}

}
