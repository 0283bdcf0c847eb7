package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.plugin.ParserException;

import java.util.HashMap;

/**
 * Sites that embed the Letv cloud player: a subclass finds the cloud video in the page, and its
 * streams are read from the Letv cloud.
 */
public abstract class LetvVideoParser extends VideoParserBase {

	protected abstract LetvVideoSource parseHtml(String html);

	@Override
	public HashMap parseVideoInfo(Uri uri) {
		return fetchStreams(parseHtml(getHttpHelper().fetchUrl(uri.toString())), uri);
	}

	protected final HashMap fetchStreams(LetvVideoSource source, Uri uri) {
		if (source == null)
			throw new ParserException(8, "no letv cloud video in " + uri);
		HashMap result = new HashMap();
		fetchLetvStreams(source, uri, result);
		if (result.size() == 0)
			throw new ParserException(6, "letv cloud result is null");
		return result;
	}

	/**
	 * Reads the streams of a cloud video with the page URL as the referring page.
	 */
	protected final void fetchLetvStreams(LetvVideoSource source, Uri uri, HashMap result) {
		new AcFunVideoParser().fetchLetvCloudStreams(source, uri.toString(), result);
	}
}
