/*
 * Builds the user-billing GET address under UserGrowthUrl from a username and token, and names
 * UserInfoObj as the response type, without caching.
 */
package com.ixraren.epg.passport;

import android.util.Log;

import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.volley.HttpVolleyBase;

import java.lang.reflect.Type;

public class UserPointsVolleyFactory extends HttpVolleyBase<UserInfoObj>  {

	@Override
	public String createUri(Object... param) {
		// param[0] is the username and param[1] the token; the log line repeats the address with
		// the token masked.
		String url = String.format(UriUtils.UserGrowthUrl+"getUserBilling?username=%s&token=%s&format=json",
				param[0],param[1]);
		Log.d("UserPointsVolleyFactory", "url="+String.format(UriUtils.UserGrowthUrl+"getUserBilling?username=%s&token=***&format=json",
				param[0]));
		return url;
	}

	@Override
	public Type createTypeToken() {
		return  UserInfoObj.class;
	}

	@Override
	protected boolean shouldCache() {
		return false;
	}
	

}
