/*
 * Resolves pages on hosts containing opss.tv into a single SD stream URL through two requests. The
 * page must contain the marker vodcms=yes followed by a url: value. That value becomes an absolute
 * address on the same host, which is fetched with a tablet browser user agent. The second response
 * must hold a video tag whose src, after unescaping, is returned. Each missing piece throws
 * ParserException, code 8 for the page and code 10 for the video source.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class OpssParser extends VideoParserBase {
	public OpssParser() {
	}

	@Override
	public boolean accepts(Uri uri) {
		String host = uri.getHost().toLowerCase();
		return host.indexOf("opss.tv") >= 0;
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {
		HashMap result = new HashMap();
		String url = uri.toString();
		String content = getHttpHelper().fetchUrl(url);
		int posVodCms = content.indexOf("vodcms=yes");
		// The marker must appear after the first character; an index of 0 is rejected just like a
		// missing marker.
		if(posVodCms <= 0)
			throw new ParserException(8, "can not find vodcms=yes");
		// Cutting the page at the marker makes the regex find the first url: after it rather than
		// an earlier one.
		content = content.substring(posVodCms);
		String videoCenterId = null;
		String regex = "url:['\"]([^'\"]+)";
		java.util.regex.Pattern p = Pattern.compile(regex);
		java.util.regex.Matcher m = p.matcher(content);
		if(m!= null && m.find()){
			if(m.groupCount() > 0){
				videoCenterId = m.group(1);
			}
		}
		if(videoCenterId == null)
			throw new ParserException(8, "can not find videoCenterId");
		videoCenterId =  "http://" + uri.getHost() + videoCenterId + new Date().getTime();
		String userAgent = "Mozilla/5.0 (iPad; U; CPU OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B334b Safari/531.21.10";
		HashMap header = new HashMap();
		String content2 = getHttpHelper().fetchString(videoCenterId, userAgent, header, "vodcms=yes".getBytes(), "utf-8", true);
		regex = "<video[\\s]?src=([\\S]+)";
		p = Pattern.compile(regex);
		m = p.matcher(content2);
		java.lang.String srcUrl = null;
		if(m != null && m.find()){
			if(m.groupCount() > 0){
				srcUrl = m.group(1);
			}
		}
		if(srcUrl == null)
			throw new ParserException(10, "can not find video src");
		srcUrl = srcUrl.replace("\\/", "/");
		srcUrl = srcUrl.replace("\\\"", "");
		result.put(VideoDefinition.VideoDefinition_SD, srcUrl);
		return result;
	}

}
