/*
 * Resolves a video page into a map from definition level to stream URL. parseVideoInfo fetches the
 * page HTML with a desktop browser user agent and extracts the video id. For racing pages it first
 * hands a derived URL to whichever parser DefaultVideoParser picks. If that gives nothing,
 * parseQualities queries the media API with the id and fills the map. Failures use ParserException
 * codes: 8 for empty HTML, 9 for API problems, and 6 when nothing was found.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AutohomeVideoParser extends VideoParserBase {

	@Override
	public boolean accepts(Uri uri) {
		// Substring match, so any host containing this text, including subdomains such as
		// racing.autohome.com.cn, is accepted.
		return uri.getHost().indexOf("autohome.com") >= 0;
	}

	/**
	 * Uses info.title as the media id and adds entries to the caller's map; any failure, including
	 * the checks below, is rethrown as code 9 with the original message.
	 */
	private void parseQualities(ParseResult info, HashMap result) {
		String url = String.format(
				"http://p.vp.autohome.com.cn/api/pi?mid=%s", info.title);

		try {
			String content = getHttpHelper().fetchUrl(url);
			if (Utility.stringIsEmpty(content))
				throw new ParserException(9, "content is null");

			JSONObject json = new JSONObject(content);
			JSONObject media = json.optJSONObject("media");
			if (media == null)
				throw new ParserException(9, "media is null");
			JSONArray qualities = media.optJSONArray("qualities");
			if (qualities == null || qualities.length() == 0)
				throw new ParserException(9, "qualities is null");

			for (int i = 0; i < qualities.length(); i++) {
				JSONObject jsonQuality = qualities.optJSONObject(i);
				if (jsonQuality == null)
					continue;

				String desc = jsonQuality.optString("desc");
				String urlFinal = "";
				JSONArray copies = jsonQuality.optJSONArray("copies");
				// With no copies urlFinal stays empty and this quality is skipped.
				if (copies != null && copies.length() > 0) {
					// take the first usable copy, otherwise the last one
					for (int j = 0; j < copies.length(); j++) {
						urlFinal = copies.optString(j);
						if (isUrlReachable(urlFinal))
							break;
					}
				}

				// A later quality with the same desc overwrites the earlier entry.
				if (!Utility.stringIsEmpty(urlFinal)) {
					// Desc values other than the four below are dropped.
					if (!Utility.stringIsEmpty(desc)) {
						if (desc.equals("标清")) {
							result.put(VideoDefinition.VideoDefinition_SD,
									urlFinal);
						} else if (desc.equals("高清")) {
							result.put(VideoDefinition.VideoDefinition_HD,
									urlFinal);
						} else if (desc.equals("超清")) {
							result.put(VideoDefinition.VideoDefinition_HD2,
									urlFinal);
						} else if (desc.equals("1080P")) {
							result.put(VideoDefinition.VideoDefinition_1080P,
									urlFinal);
						}
					} else {
						result.put(VideoDefinition.VideoDefinition_SD,
								urlFinal);
						result.put(VideoDefinition.VideoDefinition_HD,
								urlFinal);
					}
				}
			}
		} catch (Throwable ex) {
			throw new ParserException(9, ex.getMessage());
		}
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {
		HashMap result = new HashMap();
		String url = uri.toString();
		ParseResult info = new ParseResult(this);
		ParserException realEx = null;
		try {
			info = new ParseResult(this);
			String htmlContent = getHttpHelper().fetchString(
					url,
					"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
					null, null, "utf-8", false);
			if (Utility.stringIsEmpty(htmlContent)) {
				throw new ParserException(8, "html is null");
			}

			// Captures the alphanumeric id after "vid=" or "vid:", allowing spaces and quotes; for
			// example, vid: 'ab12' yields ab12.
			String midGroup = RegexUtils.matchGroups(
					"vid[\\s]*[=:][\\s]*['\"]?([0-9a-zA-Z]+)[\\s]*['\"]?",
					htmlContent)[1];

			info.title = midGroup;
			// Only racing pages get a delegate URL, built on another host from the id.
			if (url.startsWith("http://racing.autohome.com.cn")
					&& !Utility.stringIsEmpty(info.title)) {
				info.url = "http://sports.le.com/video/" + info.title + ".html";
			}
		} catch (ParserException ex) {
			// Kept rather than thrown, so that a later step can still fill the map; it is rethrown
			// only if the map stays empty.
			realEx = ex;
		}

		if (info.title != null)// mid found
		{
			try {
				// Delegate errors are only printed, so the API fallback below still runs.
				if (!Utility.stringIsEmpty(info.url)) {
					Uri videoUri = Uri.parse(info.url);
					VideoParserBase parser = new DefaultVideoParser()
							.getParserByUrl(videoUri);
					if (parser != null)
						result = parser.parseVideoInfo(videoUri);
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}

			if (result == null || result.size() == 0) {
				try {
					parseQualities(info, result);
				} catch (ParserException ex) {
					realEx = ex;
				}
			}
		}

		// A stored failure takes precedence over the generic code 6.
		if (result == null || result.size() == 0) {
			if (realEx != null) {
				throw realEx;
			} else {
				throw new ParserException(6, "result is zero");
			}
		}

		return result;
	}
}
