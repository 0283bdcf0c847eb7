package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class V1Parser extends VideoParserBase {
	@Override
	public boolean accepts(Uri uri) {
		return uri != null && !Utility.stringIsEmpty(uri.getHost()) && uri.getHost().toLowerCase().indexOf("v1.cn") >= 0;
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {
		HashMap result = new HashMap();
		String pageUrl = uri.toString();
		String content = getHttpHelper().fetchUrl(pageUrl);
		if (!Utility.stringIsEmpty(content)) {
			// The capture runs up to the first quote, so anything before it, such as a semicolon,
			// stays in the value.
			String[] infoStrs = RegexUtil.matchGroups("videoUrl[\\s]?=[\\s]?([^'\"]+)", content);
			String videoUrl = infoStrs[1];
			if (!Utility.stringIsEmpty(videoUrl) && videoUrl.contains("http://")) {
				result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
			}
		}
		// A page without a usable videoUrl ends with code 6.
		if (result.size() == 0)
			throw new ParserException(6, "result is zero");
		return result;
	}
}
