package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LetvUrlResolver {
	public LetvUrlResolver() {
		super();
	}

	public static List resolveM3u8Urls(String url) {
		List urlList = new ArrayList();
		if(TextUtils.isEmpty(url)) {
			urlList.add("error://Url=null");
			return urlList;
		}
		// The id must be followed by '&', so a stream_id at the very end of the URL gives the
		// error below.
		String streamId = P2pUtils.extractGroup(url, "stream_id=(.*?)&");
		if(TextUtils.isEmpty(streamId)) {
			urlList.add("error://stream_id=null");
			return urlList;
		}
		String html = null;
		Map headers = new HashMap(2);
		headers.put("User-Agent", "SuperNode Downloader/1.0.5");
		headers.put("Connection", "close");
		html = HttpHelper.getContent2(url, headers, true);
		if(TextUtils.isEmpty(html)) {
			urlList.add("error://Url=null");
			return urlList;
		}
		html = html.replace("\\", "");
		html = html.replace(" ", "");
		// The reply must hold both an http location and a desc.m3u8 path for this stream id;
		// otherwise it is treated as an error.
		if(html.contains("\"location\":\"http:") && html.contains("/m3u8/" + streamId + "/desc.m3u8")) {
			// Every location value is returned, in the order it appears in the reply.
			urlList = P2pUtils.findAllMatches(html, "\"location\":\"(.*?)\"");
			if(urlList != null && urlList.size() > 0)
				return urlList;
		}
		urlList.add("error://M3U8UrlError");
		return urlList;
	}
}
