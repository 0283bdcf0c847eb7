/*
 * Builds the activation-check GET address from a username and MAC address and names ActivateObj as
 * the response type, with caching turned off.
 */
package com.ixraren.epg.passport;

import android.util.Log;

import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.volley.HttpVolleyBase;

import java.lang.reflect.Type;

public class UserActivateVolleyFactory extends HttpVolleyBase<ActivateObj>  {

	@Override
	public String createUri(Object... param) {
		// param[0] is the username and param[1] the MAC; ver is fixed at 3.
		String url = String.format("%smacconfig?ver=%s&username=%s&mac=%s&format=json",
				UriUtils.MarketHost,"3", param[0],param[1]);
		Log.d("UserActivateVolleyFactory", "url="+url);
		return url;
	}

	@Override
	public Type createTypeToken() {
		return  ActivateObj.class;
	}

	@Override
	protected boolean shouldCache() {
		return false;
	}
	

}
