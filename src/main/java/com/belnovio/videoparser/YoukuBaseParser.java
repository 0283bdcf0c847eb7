package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the Youku family (Youku, Tudou and the CIBN helper). The page gives the encoded video
 * id, the play info of that id gives the definitions, and every definition gets the m3u8
 * playlist of its stream type, signed with the session data of the play API when there is any.
 */
public abstract class YoukuBaseParser extends VideoParserBase {
	public static final String userAgentPrefix = "Youku HD;4.6.5;Android;";

	/** Per-page values handed to the player through putCache (decodeType, adinfo). */
	protected HashMap decodeParams = new HashMap();
	/** Devices that need decodeType 2 for these streams. */
	protected String[] deviceModel = TvModelFilter.models;

	private static final String[] defaultFormats = { "1", "5", "6", "7", "8" };

	@Override
	public boolean accepts(Uri uri) {
		return uri.getHost().toLowerCase().indexOf("youku.com") >= 0;
	}

	public String getCacheKey(String url) {
		return "youkuparser_" + MD5Util.getMD5String(url) + "_info";
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {
		String url = uri.toString();
		ParseContext parseContext = loadVideoInfo(url);
		HashMap result = new HashMap();
		fillStreamUrls("", parseContext, result);
		processResult(result);
		if (result.size() == 0)
			throw new ParserException(6, "result is zero");
		return result;
	}

	/**
	 * The encoded id of a page seen before comes from the cache, otherwise from the page itself.
	 */
	protected ParseContext loadVideoInfo(String url) {
		String cached = new RemoteCacheParser().getCache(getCacheKey(url), url);
		ParseContext parseContext;
		if (!Utility.stringIsEmpty(cached)) {
			parseContext = new ParseContext(this);
			parseContext.encodedVideoId = cached;
			fetchDefinitions(parseContext, defaultFormats);
		} else {
			parseContext = buildVideoInfoFromPage(url);
		}
		if (Utility.stringIsEmpty(parseContext.encodedVideoId))
			throw new ParserException(8, "can not find video id");
		updateVideoInfo(url, parseContext);
		return parseContext;
	}

	/**
	 * The encoded id is in play page URLs (id_<id>.html) or else in the page as videoId2.
	 */
	protected ParseContext buildVideoInfoFromPage(String url) {
		ParseContext parseContext = new ParseContext(this);
		parseContext.encodedVideoId = RegexUtils.matchGroups("id_([\\w=]+)\\.html", url)[1];
		if (Utility.stringIsEmpty(parseContext.encodedVideoId)) {
			String html = getHttpHelper().fetchUrl(url);
			parseContext.encodedVideoId = RegexUtils.matchGroups("videoId2[\\s]*[:=][\\s]*['\"]([^'\"]+)['\"]", html)[1];
			parseContext.videoId = RegexUtils.matchGroups("videoId[\\s]*[:=][\\s]*['\"]?([\\d]+)", html)[1];
			parseContext.showId = RegexUtils.matchGroups("showid[\\s]*[:=][\\s]*['\"]?([\\d]+)", html)[1];
		}
		if (!Utility.stringIsEmpty(parseContext.encodedVideoId))
			fetchDefinitions(parseContext, defaultFormats);
		return parseContext;
	}

	/**
	 * Asks the play info of the video for these formats; each stream type it lists adds its
	 * definition.
	 */
	protected void fetchDefinitions(ParseContext parseContext, String[] formats) {
		StringBuilder format = new StringBuilder();
		for (String item : formats) {
			if (format.length() > 0)
				format.append(",");
			format.append(item);
		}
		String api = "http://play.youku.com/play/get.json?ct=12&vid=" + parseContext.encodedVideoId + "&format=" + format;
		try {
			JSONObject data = new JSONObject(getHttpHelper().fetchUrl(api)).optJSONObject("data");
			JSONArray streams = data == null ? null : data.optJSONArray("stream");
			for (int i = 0; streams != null && i < streams.length(); i++) {
				JSONObject stream = streams.optJSONObject(i);
				VideoDefinition definition = stream == null ? null : definitionOf(stream.optString("stream_type"));
				if (definition != null && !parseContext.definitions.contains(definition))
					parseContext.definitions.add(definition);
			}
			JSONObject error = data == null ? null : data.optJSONObject("error");
			if (error != null)
				parseContext.payRequired = error.optInt("code") == -104;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static VideoDefinition definitionOf(String streamType) {
		if (streamType.equals("flv") || streamType.equals("3gphd"))
			return VideoDefinition.VideoDefinition_SD;
		if (streamType.equals("mp4") || streamType.equals("mp4hd"))
			return VideoDefinition.VideoDefinition_HD;
		if (streamType.equals("hd2") || streamType.equals("mp4hd2"))
			return VideoDefinition.VideoDefinition_HD2;
		if (streamType.equals("hd3") || streamType.equals("mp4hd3"))
			return VideoDefinition.VideoDefinition_1080P;
		return null;
	}

	/**
	 * Gives the play session its ids and remembers the encoded id of the page.
	 */
	protected void updateVideoInfo(String url, ParseContext parseContext) {
		if (Utility.stringIsEmpty(parseContext.requestId))
			parseContext.requestId = UUID.randomUUID().toString().replace("-", "");
		if (Utility.stringIsEmpty(parseContext.sessionId))
			parseContext.sessionId = UUID.randomUUID().toString().replace("-", "");
		new RemoteCacheParser().putCache(getCacheKey(url), parseContext.encodedVideoId, 3600, url);
	}

	protected void fillStreamUrls(String src, ParseContext parseContext, HashMap out) {
		parseVideoUrls(src, parseContext, out);
	}

	protected void parseVideoUrls(String src, ParseContext parseContext, HashMap out) {
		loadStreamUrls(parseContext, loadVideoJson(src), out);
	}

	/**
	 * The client parameters of source src for the playlist requests: ctype 12 and ev 1 unless
	 * src ("key=value&...") names others.
	 */
	protected JSONObject loadVideoJson(String src) {
		JSONObject json = new JSONObject();
		try {
			json.put("ctype", "12");
			json.put("ev", "1");
			if (!Utility.stringIsEmpty(src)) {
				for (String pair : src.split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2 && !Utility.stringIsEmpty(kv[0]))
						json.put(kv[0], kv[1]);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * One stream URL per definition of the context, for the stream types flv, mp4, hd2 and hd3.
	 */
	protected void loadStreamUrls(ParseContext parseContext, JSONObject jsonObject, HashMap out) {
		for (Object item : parseContext.definitions) {
			String type = null;
			if (item == VideoDefinition.VideoDefinition_SD)
				type = "flv";
			else if (item == VideoDefinition.VideoDefinition_HD)
				type = "mp4";
			else if (item == VideoDefinition.VideoDefinition_HD2)
				type = "hd2";
			else if (item == VideoDefinition.VideoDefinition_1080P)
				type = "hd3";
			if (type == null)
				continue;
			String url = buildStreamUrl(parseContext, type, jsonObject);
			if (!Utility.stringIsEmpty(url))
				out.put(item, url);
		}
	}

	/**
	 * The URL the play API gave for the stream type, else the m3u8 playlist of that type; the
	 * session's sid, token and oip go along when the play API returned them.
	 */
	protected String buildStreamUrl(ParseContext parseContext, String type, JSONObject jsonObject) {
		String url = (String) parseContext.extras.get(type);
		if (Utility.stringIsEmpty(url))
			url = "http://pl.youku.com/playlist/m3u8?ctype=" + jsonObject.optString("ctype", "12") + "&ev="
					+ jsonObject.optString("ev", "1") + "&type=" + type + "&vid=" + parseContext.encodedVideoId;
		if (parseContext.security != null && !Utility.stringIsEmpty(parseContext.security.sid)) {
			url += (url.indexOf("?") < 0 ? "?" : "&") + "sid=" + Utility.encode(parseContext.security.sid) + "&token="
					+ Utility.encode(parseContext.security.token) + "&oip=" + Utility.encode(parseContext.security.oip);
			String ykss = getYkssParam(parseContext, jsonObject.optString("src"));
			if (!Utility.stringIsEmpty(ykss))
				url += "&ykss=" + ykss;
		}
		return url;
	}

	/**
	 * The ykss value of a playlist request is the session id of the parse.
	 */
	protected String getYkssParam(ParseContext parseContext, String src) {
		return parseContext.sessionId;
	}

	/**
	 * Drops the definitions that ended up without a URL.
	 */
	protected void processResult(HashMap result) {
		if (result == null)
			return;
		Iterator it = result.values().iterator();
		while (it.hasNext()) {
			if (Utility.stringIsEmpty((String) it.next()))
				it.remove();
		}
	}
}
