/*
 * Resolves a kankan.com page to one SD URL in three steps. The page text gives a movie id and a
 * sub-movie id, which select a subdata script whose msurls and surls entries yield a gcid and a
 * fallback gcid. The gcid is sent to the mp4 CDN endpoint, and only if that gives no usable server
 * list and key pair is the fallback gcid sent to the p2s endpoint. The final URL joins the first
 * CDN server's ip and path with an MD5 key over a fixed prefix and the two key params.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class KankanParser extends BaseParser {

	@Override
	public boolean canParse(Uri uri) {
		String host = uri.getHost().toLowerCase();
		if (host.indexOf("kankan.com") >= 0)
			return true;
		return false;
	}

	/**
	 * The movie id comes from G_MOVIEID, or else from ?movieid=. The sub id is tried in order from
	 * G_SUBMOVIEID, the first subids entry, submovieid inside G_SUBMOVIE_DATA, and subid=. Returns
	 * null unless both ids are found.
	 */
	private KankanVidInfo VidInfo(String content) {
		KankanVidInfo vidInfo = null;
		do {
			if (content == null || content.length() <= 0)
				break;

			String vid = "";
			String subVid = "";

			Pattern pattern = Pattern.compile("G_MOVIEID[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?");
			Matcher matcher = pattern.matcher(content);
			if (matcher != null && matcher.find()
					&& matcher.groupCount() > 0) {
				vid = matcher.group(1);
			}

			if (Utility.stringIsEmpty(vid)) {
				pattern = Pattern.compile("\\?movieid[\\s]*=[\\s]*([0-9]+)");
				matcher = pattern.matcher(content);
				if (matcher != null && matcher.find()
						&& matcher.groupCount() > 0) {
					vid = matcher.group(1);
				}
			}

			// [\\d]* may capture an empty id, which counts as absent, so the next pattern is
			// tried.
			pattern = Pattern.compile("G_SUBMOVIEID[\\s]*=[\\s]*['\"]?([\\d]*)['\"]?");
			matcher = pattern.matcher(content);
			if (matcher != null && matcher.find()
					&& matcher.groupCount() > 0) {
				subVid = matcher.group(1);
			}

			if (Utility.stringIsEmpty(subVid)) {
				pattern = Pattern.compile("subids[\\s]*:[\\s]*\\[([\\d]+)");
				matcher = pattern.matcher(content);
				if (matcher != null && matcher.find()
						&& matcher.groupCount() > 0) {
					subVid = matcher.group(1);
				}
			}

			if (Utility.stringIsEmpty(subVid)) {
				pattern = Pattern
						.compile("G_SUBMOVIE_DATA[\\s]*=[\\s]*[^a-z0-9]*submovieid:([0-9]+)");
				matcher = pattern.matcher(content);
				if (matcher != null && matcher.find()
						&& matcher.groupCount() > 0) {
					subVid = matcher.group(1);
				}
			}

			if (Utility.stringIsEmpty(subVid)) {
				pattern = Pattern.compile("subid[\\s]*=[\\s]*([0-9]+)");
				matcher = pattern.matcher(content);
				if (matcher != null && matcher.find()
						&& matcher.groupCount() > 0) {
					subVid = matcher.group(1);
				}
			}

			if (!Utility.stringIsEmpty(vid) && !Utility.stringIsEmpty(subVid)) {
				vidInfo = new KankanVidInfo();
				vidInfo.movieId = vid;
				vidInfo.subMovieId = subVid;
			}

		} while (false);
		return vidInfo;
	}

	private KankanGcidInfo parseGcidInfo(KankanVidInfo vidInfo) {
		KankanGcidInfo gcidInfo = null;
		do {
			if (vidInfo == null || Utility.stringIsEmpty(vidInfo.movieId) || Utility.stringIsEmpty(vidInfo.subMovieId)) {
				throw new ParserException(8, "can not find vid or sub vid");
			}

			gcidInfo = new KankanGcidInfo();
			// Integer division picks the directory: movieId 73215 gives /73/73215/<subMovieId>.js.
			int vid = Utility.parseInt(vidInfo.movieId);

			String apiUrl = String.format("http://api.movie.kankan.com/vodjs/subdata/%d/%d/%s.js", vid / 1000, vid,
					vidInfo.subMovieId);
			String str = getHttpClient().fetch(apiUrl);

			int start = str.indexOf("{");
			int end = str.lastIndexOf("}");
			// 找不到 JSON 内容时返回空的 gcid 信息
			if (start <= 0 || end <= 0) {
				// Leaves gcidInfo with both fields null, and parse then ends with "can not find
				// cdnInfo".
				break;
			}
			str = str.substring(start, end + 1);
			JSONTokener jsonTokener = new JSONTokener(str);

			try {
				JSONObject param = (JSONObject) jsonTokener.nextValue();
				if (!param.has("surls")) {
					throw new ParserException(10, apiUrl);
				}
				JSONArray array = param.getJSONArray("surls");
				for (int i = 0; i < array.length(); i++) {
					String[] split = array.getString(i).split("/");
					if (split.length > 5) {
						gcidInfo.fallbackGcid = split[4].toUpperCase();
						break;
					}
				}

				// surls and msurls must both be present; if either is missing, code 10 is thrown
				// even when the other held a gcid.
				if (!param.has("msurls")) {
					throw new ParserException(10, apiUrl);
				}
				array = param.getJSONArray("msurls");
				for (int i = 0; i < array.length(); i++) {
					String[] split = array.getString(i).split("/");
					if (split.length > 5) {
						gcidInfo.gcid = split[4].toUpperCase();
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new ParserException(9, apiUrl);
			}
		} while (false);
		return gcidInfo;
	}

	/**
	 * Reads the cdnlist1 array, cut at its first "]", and the jsCheckOutObj object, cut at its
	 * first "}", each parsed as JSON. Returns null unless param1, param2 and at least one server
	 * are present, and malformed JSON throws code 9.
	 */
	private KankanCdnInfo parseCdnInfo(String content, String gcid) {

		KankanCdnInfo cdnInfo = null;
		do {
			ArrayList<CdnServer> cdnServers = new ArrayList<CdnServer>();
			Pattern pattern = Pattern
					.compile("cdnlist1[\\s]*:[\\s]*(\\[[^\\]]+\\])");
			Matcher matcher = pattern.matcher(content);
			if (matcher != null && matcher.find()
					&& matcher.groupCount() > 0) {
				String arrayString = matcher.group(1);
				JSONTokener jsonTokener = new JSONTokener(arrayString);

				try {
					JSONArray array = (JSONArray) jsonTokener.nextValue();
					for (int i = 0; i < array.length(); i++) {
						// A missing ip or path leaves that field null, and the URL built in parse
						// would then hold the text "null".
						JSONObject object = array.getJSONObject(i);
						CdnServer server = new CdnServer();
						if (object.has("ip"))
							server.ip = object.getString("ip");
						if (object.has("port"))
							server.port = object.getString("port");
						if (object.has("path"))
							server.path = object.getString("path");

						cdnServers.add(server);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					throw new ParserException(9,
							arrayString);
				}
			}

			KankanKeyInfo keyInfo = null;
			pattern = Pattern
					.compile("jsCheckOutObj[\\s]*=[\\s]*(\\{[^\\}]+\\})");
			matcher = pattern.matcher(content);
			if (matcher != null && matcher.find() && matcher.groupCount() > 0) {
				String objectString = matcher.group(1);
				JSONTokener jsonTokener = new JSONTokener(objectString);

				try {
					JSONObject object = (JSONObject) jsonTokener.nextValue();
					keyInfo = new KankanKeyInfo();
					if (object.has("param1"))
						keyInfo.param1 = object.getString("param1");

					if (object.has("param2"))
						keyInfo.param2 = object.getString("param2");

				} catch (JSONException e) {
					e.printStackTrace();
					throw new ParserException(9,
							objectString);
				}
			}

			if (keyInfo == null || Utility.stringIsEmpty(keyInfo.param1)
					|| Utility.stringIsEmpty(keyInfo.param2) || cdnServers.size() <= 0) {
				break;
			}
			cdnInfo = new KankanCdnInfo();
			cdnInfo.cdnServers = cdnServers;
			cdnInfo.keyInfo = keyInfo;
			cdnInfo.gcid = gcid;

		} while (false);

		return cdnInfo;
	}

	@Override
	public HashMap parse(Uri uri) {
		HashMap videoUrlMap = new HashMap();
		String str = uri.toString();
		str = getHttpClient().fetch(str);
		KankanVidInfo vidInfo = VidInfo(str);
		if (vidInfo == null) {
			throw new ParserException(8,
					"can not find vid or sub vid");
		}
		KankanGcidInfo gcidInfo = parseGcidInfo(vidInfo);
		KankanCdnInfo cdnInfo = null;
		HashMap header = new HashMap();
		header.put("Referer", uri.toString());
		// Only a ParserException from this primary step is swallowed, so the fallback can run; the
		// fallback request below has no such guard.
		try {
			if (!Utility.stringIsEmpty(gcidInfo.gcid)) {
				str = String.format(
						"http://mp4.cl.kankan.com/getCdnresource_flv?gcid=%s",
						gcidInfo.gcid);
				str = getHttpClient().request(str, null, header, null, "utf-8", false);
				cdnInfo = parseCdnInfo(str, gcidInfo.gcid);
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}

		if (cdnInfo == null
				&& !Utility.stringIsEmpty(gcidInfo.fallbackGcid)) {
			str = String
					.format("http://p2s.cl.kankan.com/getCdnresource_flv?gcid=%s",
							gcidInfo.fallbackGcid);
			str = getHttpClient().request(str, null, header, null, "utf-8", false);
			cdnInfo = parseCdnInfo(str, gcidInfo.gcid);
		}

		if (cdnInfo == null) {
			throw new ParserException(9,
					"can not find cdnInfo");
		}

		// param2 is hashed here and also sent in clear as key1.
		String key = MD5Util.getMD5String("xl_mp43651"
				+ cdnInfo.keyInfo.param1 + cdnInfo.keyInfo.param2);
		// The formatted URL always contains fixed text and so is never empty, which means only
		// cdnServers.get(0) is used and the port is always 80.
		for (int i = 0; i < cdnInfo.cdnServers.size(); i++) {
			String url = String
					.format("http://%s:80/%s?key=%s&key1=%s",cdnInfo.cdnServers.get(i).ip,
					cdnInfo.cdnServers.get(i).path,key,cdnInfo.keyInfo.param2);
			if (!Utility.stringIsEmpty(url)) {
				videoUrlMap.put(VideoDefinition.VideoDefinition_SD, url);
				break;
			}
		}
		return videoUrlMap;
	}
}
