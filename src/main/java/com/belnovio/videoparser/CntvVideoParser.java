/*
 * Resolves a page link to an HLS stream URL with two fetches: the page HTML is searched for a
 * videoCenterId value, which is sent to an info API whose reply is searched for hls_url. The one
 * result is stored under the SD definition, and a missing value at either step throws
 * ParserException type 8.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CntvVideoParser extends BaseVideoParser {

	@Override
	public boolean canParse(Uri uri) {
		// Because this is a substring test, any host containing the domain is accepted, subdomains
		// included.
		return uri.getHost().toLowerCase().indexOf("cntv.cn") >= 0;
	}

	@Override
	public HashMap getVideoUrls(Uri uri) {
		HashMap parseUrls = new HashMap();
		String pageString = fetchPage(uri.toString());
		Matcher match = null;
		// Accepts a quoted key followed by ':', ',' or '=', so JSON, call-argument and assignment
		// forms all match; for example, "videoCenterId","abc123" captures abc123.
		match = Pattern.compile("['\"]videoCenterId['\"][\\s]*[:,=][\\s]*['\"]([^'\"]+)['\"]").matcher(pageString);
		String vid = null;
		if (match != null && match.find() && match.groupCount() > 0)
			vid = match.group(1);
		if (vid == null || vid.length() == 0) {
			throw new ParserException(8, "can not find videoCenterId");
		}
		if (vid != null && vid.length() > 0) {
			pageString = fetchPage("http://vdn.apps.cntv.cn/api/getIpadVideoInfo.do?pid=" + vid + "&tai=ipad&from=html5");
			// Uses regex extraction rather than JSON parsing, so the reply only needs the quoted
			// key and value to appear somewhere in its text.
			match = Pattern.compile("['\"]hls_url['\"][\\s]*:[\\s]*['\"]([^'\"]+)['\"]").matcher(pageString);
			String playUrl = null;
			if (match != null && match.find() && match.groupCount() > 0)
				playUrl = match.group(1);
			if (playUrl == null || playUrl.length() == 0) {
				throw new ParserException(8, "can not find hls_url");
			}
			parseUrls.put(VideoDefinition.VideoDefinition_SD, playUrl);
		}
		return parseUrls;
	}

}
