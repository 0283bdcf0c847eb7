package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.util.Utility;

import java.util.HashMap;

/**
 * Links to the Letv cloud player (yuntv.letv.com/bcloud.swf?uu=...&vu=...): the ids are in the
 * link itself, so no page is fetched.
 */
public final class LetvYuntvParser extends LetvVideoParser {

	@Override
	protected LetvVideoSource parseHtml(String html) {
		String uu = RegexUtils.matchGroups("[?&]uu=([^&\"']+)", html)[1];
		String vu = RegexUtils.matchGroups("[?&]vu=([^&\"']+)", html)[1];
		if (Utility.stringIsEmpty(uu) || Utility.stringIsEmpty(vu))
			return null;
		return new LetvVideoSource(uu, vu);
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {
		return fetchStreams(parseHtml(uri.toString()), uri);
	}

	@Override
	public boolean accepts(Uri uri) {
		return uri.getHost().toLowerCase().indexOf("yuntv.letv.com") >= 0;
	}
}
