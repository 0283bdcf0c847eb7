/*
 * Pages through a CMS list whose base URL the caller supplies, parsing into CmsListVideoObj
 * without caching.
 */
package com.ixraren.epg.gson.epg.list;

import android.util.Log;

import com.ixraren.epg.volley.HttpVolleyBase;

import java.lang.reflect.Type;

public class CmsListVolleyFactory extends HttpVolleyBase<CmsListVideoObj> {

	@Override
	protected boolean shouldCache() {
		return false;
	}

	@Override
	public Type createTypeToken() {
		return CmsListVideoObj.class;
	}

	@Override
	public String createUri(Object... args) {
		// args[0] must already carry a query string, because page, count and format are appended
		// with &.
		String url = String.format("%s&page=%s&count=%s&format=json", args[0], args[1], args[2]);
		Log.v("CmsListVolleyFactory", "url=" + url);
		return url;
	}

}
