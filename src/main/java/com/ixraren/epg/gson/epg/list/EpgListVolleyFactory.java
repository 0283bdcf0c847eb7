/*
 * Builds EPG list requests in one of two modes, set before createUri. In catalog mode args[0] goes
 * in as a raw query fragment. In type mode args[0] becomes the type parameter and a VIP filter may
 * be added. Results parse into EpgListVideoObj without caching.
 */
package com.ixraren.epg.gson.epg.list;

import android.util.Log;

import com.ixraren.epg.utils.UriUtils;
import com.ixraren.epg.volley.HttpVolleyBase;

import java.lang.reflect.Type;

public class EpgListVolleyFactory extends HttpVolleyBase<EpgListVideoObj> {

	/**
	 * Size token for the covers requested; the list models swap sp160 for sp423.
	 */
	private static final String COVERPRE = "sp160";
	private boolean isCataSelect;
	private boolean isVip;

	@Override
	protected boolean shouldCache() {
		return false;
	}

	@Override
	public Type createTypeToken() {
		return EpgListVideoObj.class;
	}

	@Override
	public String createUri(Object... args) {
		String url = null;
		if (isCataSelect) {
			// Needs five args: fragment, c, s, tag and order. The fragment goes in unchanged, so
			// the caller supplies its key, for example type=1.
			url = String.format("%slist.api?auth=%s&appver=%s&canal=%s&platform=%s&virtual=%s&%s&c=%s&s=%s&tag=%s&order=%s&coverPre=%s&format=json",UriUtils.EpgHost, "1",
					UriUtils.Version, UriUtils.Channel, "launcher",UriUtils.Virtual,args[0], args[1], args[2], args[3],args[4], COVERPRE);

		} else {
			url = String.format("%slist.api?auth=%s&appver=%s&canal=%s&platform=%s&virtual=%s&type=%s&c=%s&s=%s&tag=%s&order=%s&contype=0&coverPre=%s&format=json",UriUtils.EpgHost, "1",
					UriUtils.Version, UriUtils.Channel, "launcher",UriUtils.Virtual,args[0], args[1], args[2], args[3],args[4], COVERPRE);

			// The vip filter applies only in type mode.
			if (isVip) {
				url += "&vip=1";
			}
		}
		Log.v("EpgListVolleyFactory", "url=" + url);
		return url;
	}

	public void setIsCataSelect(boolean isCataSelect) {
		this.isCataSelect = isCataSelect;
	}

	public void setIsVip(boolean isVip) {
		this.isVip = isVip;
	}

}
