/*
 * Resolves pages on hosts containing my.tv.sohu.com into stream URLs by definition. parseVideoInfo
 * reads ids from the fetched page with the inherited parsePageInfo. It then calls an m3u8 version
 * API with the video id, a transformed timestamp and a transformed id, mapping the superVid,
 * highVid and norVid fields to HD2, HD and SD. If the API step yields nothing, an m3u8 address
 * built from the same values is stored as SD, so once the ids are found the method returns at
 * least one entry.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class SohuParser2 extends SohuVideoParser2 {
	// Shifts every letter and digit within its own range by the key value at that position
	private static String transformString(String Input, int[] key) {
		// Non-alphanumeric characters are dropped from the output, and key must be non-empty or
		// the modulo throws; e.g. with key {3}, 'z' becomes 'c' and '9' becomes '2'.
		int keyLen = key.length;
		int pos = 0;
		final String pattern = "[0-9a-zA-Z]";
		java.util.regex.Pattern p = Pattern.compile(pattern);
		java.util.regex.Matcher m = p.matcher(Input);
		StringBuilder sbuilder = new StringBuilder();

		while (m.find()) {
			char ch = m.group().charAt(0);
			int range;
			int chtoi;
			if (ch >= 'a') {
				range = 26;
				chtoi = 'a';
			} else if ('A' <= ch) {
				range = 26;
				chtoi = 'A';
			} else {
				range = 10;
				chtoi = '0';
			}
			// The key repeats cyclically over matched characters only, so dropped characters don't
			// advance pos.
			int _key = key[pos++ % keyLen];
			int r = (ch - chtoi + _key) % range + chtoi;
			sbuilder.append(SohuParser2.codePointsToString(r));

		}
		return sbuilder.toString();
	}

	/**
	 * Character.toChars gives two chars for a code point above U+FFFF and one otherwise.
	 */
	private static String codePointsToString(int... codePoints) {
		StringBuilder sb = new StringBuilder(codePoints.length);
		for (int codePoint : codePoints) {
			sb.append(Character.toChars(codePoint));
		}
		return sb.toString();
	}

	@Override
	public boolean accepts(Uri uri) {
		String host = uri.getHost().toLowerCase();
		return host.indexOf("my.tv.sohu.com") >= 0;
	}

	@Override
	public HashMap parseVideoInfo(Uri uri){
		HashMap result = new HashMap();
		String url = uri.toString();
		String apisource = getHttpHelper().fetchUrl(url);
		SohuPagingState info = parsePageInfo(apisource);
		// All three ids must be present even though only vid is used in the URLs below; otherwise
		// code 8 is thrown.
		if(Utility.stringIsEmpty(info.vid) || Utility.stringIsEmpty(info.playlistId) || Utility.stringIsEmpty(info.categoryId))
			throw new ParserException(8, "can not find video id");
		String currentMillis = ""+new Date().getTime();		
		String key = SohuParser2.transformString(currentMillis, new int[]{0, 0, 0, 0});
		String vid = SohuParser2.transformString(info.vid, new int[]{0, 0, 0, 0});
		try {
			// Following the argument order, the sig parameter receives the transformed timestamp
			// and key receives the transformed vid.
			String apiurl = String.format("http://my.tv.sohu.com/play/m3u8version.do?callback=jsonp1&vid=%s&sig=%s&key=%s", info.vid, key, vid);
			String apisource2 = getHttpHelper().fetchUrl(apiurl);
			if(Utility.stringIsEmpty(apisource2))
				throw new ParserException(8, "apisource is empty");
			// A null result from parseEmbeddedJson throws code 8, which the catch below turns into
			// the fallback.
			JSONObject apijson = parseEmbeddedJson(apisource2);
			if(apijson == null)
				throw new ParserException(8, "apijson is null");
			String superVid;
			if(apijson.has("superVid")){
				superVid = apijson.optString("superVid");
				if(!Utility.stringIsEmpty(superVid)){
					if(superVid.indexOf("?") == -1)
						superVid += "?prod=app";
					else
						superVid += "&prod=app";
					result.put(VideoDefinition.VideoDefinition_HD2, superVid);
				}
			}
			if(apijson.has("highVid")){
				superVid = apijson.optString("highVid");
				if(!Utility.stringIsEmpty(superVid)){
					if(superVid.indexOf("?") == -1)
						superVid += "?prod=app";
					else
						superVid += "&prod=app";
					result.put(VideoDefinition.VideoDefinition_HD, superVid);
				}
			}
			if(apijson.has("norVid")){
				superVid = apijson.optString("norVid");
				if(!Utility.stringIsEmpty(superVid)){
					if(superVid.indexOf("?") == -1)
						superVid += "?prod=app";
					else
						superVid += "&prod=app";
					result.put(VideoDefinition.VideoDefinition_SD, superVid);
				}
			}
		} catch (ParserException e) {
			// API failures are only printed, so the fallback below can still supply a URL.
			e.printStackTrace();
		}	
		if(result.size() == 0){
			// The fallback SD address puts vid, the transformed timestamp and the transformed vid
			// into its file name.
			String songsIphoneUrl = String.format("http://my.tv.sohu.com/ipad/h%s_%s_%s.m3u8", info.vid, key, vid);
			result.put(VideoDefinition.VideoDefinition_SD, songsIphoneUrl);
		}
		if(result.size() == 0)
			throw new ParserException(6, "result is zero");

		return result;
	}
	
}
