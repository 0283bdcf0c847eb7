package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

/**
 * Tries the page's trailer-cover link first and falls back to the trailer id in the url.
 */
public final class DoubanVideoParser extends VideoParserBase {
	protected HashMap decodeParams = new HashMap();

	@Override
	public boolean accepts(Uri uri) {
		String host = uri.getHost().toLowerCase();
		return host.indexOf("douban.com") >= 0;
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {
		HashMap videos = new HashMap();
		String pageUrl = uri.toString();
		Exception exception = null;

		try {
			String html = getHttpHelper().fetchString(
					pageUrl,
					"Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36",
					null,
					null, "utf-8", false);
			// Only a match after position zero counts, and the 200-character window assumes it is
			// not near the page end.
			int trailerCover = html.indexOf("trailer-cover");
			if (trailerCover > 0) {
				String trailer = RegexUtil.matchGroups("href=[\"]?([^\"]+)",
						html.substring(trailerCover, trailerCover + 200))[1];
				// The link must be non-empty and contain ".mp4".
				if (!(Utility.stringIsEmpty(trailer) || !trailer.contains(".mp4"))) {
					videos.put(VideoDefinition.VideoDefinition_SD, trailer);
					videos.put(VideoDefinition.VideoDefinition_HD, trailer);
				}
			}
		} catch (ParserException parserException) {
			exception = parserException;
			parserException.printStackTrace();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		// The fallback runs only when the page gave no mp4 link.
		if (videos.size() == 0) {
			try {
				DoubanTrailerInfo trailerInfo = new DoubanTrailerInfo(this);
				// Needs a numeric trailer id in the url path, for example "trailer/12345/".
				String trailerId = RegexUtil.matchGroups("trailer/([\\d]+)/", pageUrl)[1];
				if (!Utility.stringIsEmpty(trailerId)) {
					trailerInfo.trailerId = trailerId;
					trailerInfo.pageUrl = pageUrl;
				}
				if (!Utility.stringIsEmpty(trailerInfo.trailerId)) {
					String loadUrl;
					if (!Utility.stringIsEmpty(trailerInfo.trailerId)) {
						loadUrl = String
								.format("https://movie.douban.com/trailer/video_url?tid=%s",
										new Object[] { trailerInfo.trailerId });
						if (!Utility.stringIsEmpty(loadUrl)) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("referer", trailerInfo.pageUrl);
							map.put("x-requested-with",
									"ShockwaveFlash/21.0.0.213");
							map.put("user-agent",
									"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
							String videoUrl = getHttpHelper().fetchString(loadUrl, null, map, null, "utf-8", false);
							// A non-empty fetched reply is stored for both definitions.
							if (!Utility.stringIsEmpty(videoUrl)) {
								videos.put(VideoDefinition.VideoDefinition_SD, videoUrl);
								videos.put(VideoDefinition.VideoDefinition_HD, videoUrl);
							}
						}
					}
					if (videos.size() > 0) {
						// Decode type "2" is saved for this url only when the fallback produced a
						// result.
						decodeParams.put("decodeType", "2");
						putCache(uri.toString(), decodeParams);
					}
				}
			} catch (ParserException e1) {
				exception = e1;
				e1.printStackTrace();
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
			if (videos.size() == 0) {
				// Other throwables are logged but not kept, so they end as "result is zero".
				if (exception != null)
					throw (ParserException) exception;
				throw new ParserException(6, "result is zero");
			}
		}
		return videos;
	}
}
