/*
 * Resolves a page into a map from definition to stream address. Two sub-hosts are handed to other
 * parsers that build the map themselves. For other pages, parsePageInfo reads the video, playlist
 * and category ids into a SohuPagingState. collectVideos then has fillFromPage load one 100-item
 * album page after another until the item with the matching vid appears, the page bound is hit or
 * 30 seconds pass.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SohuVideoParser2 extends VideoParserBase {

	@Override
	public boolean accepts(Uri uri) {
		return uri.getHost().toLowerCase().indexOf("sohu.com") >= 0;
	}

	/**
	 * Returns true once an item with the wanted vid is seen, even without URLs; false asks for the
	 * next page. A non-200 status, missing data or unparsable JSON throws code 10.
	 */
	private boolean fillFromPage(SohuPagingState state, java.util.HashMap map) {

		String url = Utility.stringIsEmpty(state.categoryId) ? String
				.format("http://api.tv.sohu.com/v4/album/videos/%s.json?page=%d"
						+ "&page_size=%d&api_key=YOUR_API_KEY&plat=6"
						+ "&sver=5.0.1&partner=1469&poid=18&playurls=1",
						state.playlistId, state.pageNumber, 100)
				: String
						.format("http://api.tv.sohu.com/v4/album/videos/%s.json?page=%d"
								+ "&page_size=%d&api_key=YOUR_API_KEY&plat=6"
								+ "&sver=5.0.1&partner=1469&poid=18&playurls=1&c=%s",
								state.playlistId, state.pageNumber,
								100, state.categoryId);

		String strContent = getHttpHelper().fetchUrl(url);
		try {
			JSONObject jsonObj = new JSONObject(strContent);
			int stats = jsonObj.optInt("status");
			if (stats != 200) {
				throw new ParserException(10, "stats is not 200");
			}
			JSONObject dataObject = jsonObj.optJSONObject("data");
			if (dataObject == null) {
				throw new ParserException(10, "data is null");
			}

			// The first page replaces the 200 marker; a real count of 200 is just read again
			// later.
			if (state.totalCount == 200) {
				state.totalCount = dataObject.optInt("count");
			}

			JSONArray urlsArray = dataObject.optJSONArray("videos");
			if (urlsArray != null && urlsArray.length() > 0) {
				state.loadedCount += urlsArray.length();

				for (int i = 0; i < urlsArray.length(); i++) {
					JSONObject itemObject = urlsArray.getJSONObject(i);
					if (itemObject == null) {
						continue;
					}
					if (!itemObject.optString("vid").equals(state.vid)) {
						continue;
					}

					String strValue = itemObject.optString("url_super");
					if (!Utility.stringIsEmpty(strValue)) {
						// Each present URL gets the app parameters unless it has &prod=app
						// already; super goes to HD2, nor to SD, high to HD and original to 1080P.
						if (strValue.indexOf("&prod=app") == -1) {
							strValue += "&prod=app&sver=5.0.1&cv=5.0.1&pt=8";
						}
						map.put(VideoDefinition.VideoDefinition_HD2, strValue);
					}

					strValue = itemObject.optString("url_nor");
					if (!Utility.stringIsEmpty(strValue)) {
						if (strValue.indexOf("&prod=app") == -1) {
							strValue += "&prod=app&sver=5.0.1&cv=5.0.1&pt=8";
						}
						map.put(VideoDefinition.VideoDefinition_SD, strValue);
					}

					strValue = itemObject.optString("url_high");
					if (!Utility.stringIsEmpty(strValue)) {
						if (strValue.indexOf("&prod=app") == -1) {
							strValue += "&prod=app&sver=5.0.1&cv=5.0.1&pt=8";
						}
						map.put(VideoDefinition.VideoDefinition_HD, strValue);
					}

					strValue = itemObject.optString("url_original");
					if (!Utility.stringIsEmpty(strValue)) {
						if (strValue.indexOf("&prod=app") == -1) {
							strValue += "&prod=app&sver=5.0.1&cv=5.0.1&pt=8";
						}
						map.put(VideoDefinition.VideoDefinition_1080P, strValue);
					}
					return true;
				}

			}
			return false;
		} catch (JSONException e) {
			throw new ParserException(10,
					"Invalid Json Content");
		}
	}

	/**
	 * The bound counts pages and is re-read after each page, starting at 200. lastTick is never
	 * reset, so the 30-second limit covers the whole search. A matched item without URLs leaves
	 * the map empty and throws.
	 */
	private void collectVideos(SohuPagingState state, java.util.HashMap map) {

		long lastTick = new java.util.Date().getTime();

		for (int i = 0; i < state.totalCount; i++) {
			if (fillFromPage(state, map)) {
				break;
			}
			state.pageNumber++;

			long nowTick = new java.util.Date().getTime();
			if (nowTick - lastTick > 30 * 1000) {
				break;
			}
		}

		if (map.size() == 0) {
			throw new ParserException(10,
					"can not find video with max page size or time out");
		}
	}

	protected final SohuPagingState parsePageInfo(String contents) {
		SohuPagingState state = new SohuPagingState(this);
		// var vid="895377";
		String[] values = RegexUtils.matchGroups(
				"var[\\s]*vid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", contents);
		state.vid = values[1];
		if (Utility.stringIsEmpty(state.vid)) {
			values = RegexUtils.matchGroups(
					"vid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", contents);
			state.vid = values[1];
		}

		values = RegexUtils
				.matchGroups(
						"playlistId[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?",
						contents);
		state.playlistId = values[1];
		
		if (Utility.stringIsEmpty(state.playlistId)) {
			values = RegexUtils
					.matchGroups(
							"vrs_playlist_id[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?",
							contents);
			state.playlistId = values[1];
		}		

		if (Utility.stringIsEmpty(state.playlistId)) {
			values = RegexUtils
					.matchGroups(
							"VRS_ALBUM_ID[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?",
							contents);
			state.playlistId = values[1];
		}
		values = RegexUtils.matchGroups(
				"cid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", contents);
		// Without a cid assignment this stays empty and fillFromPage omits the c parameter.
		state.categoryId = values[1];

		return state;
	}

	@SuppressWarnings("unchecked")
	@Override
	public java.util.HashMap parseVideoInfo(Uri uri) {
		java.util.HashMap map;
		String host = uri.getHost().toLowerCase();
		if (host.contains("17173.tv.sohu.com")) {
			Video17173Parser parser = new Video17173Parser();
			map = parser.parseVideoInfo(uri);
		} else if (host.contains("my.tv.sohu.com")) {
			SohuParser2 parser = new SohuParser2();
			map = parser.parseVideoInfo(uri);
		} else {
			map = new java.util.HashMap();
			String contents = getHttpHelper().fetchUrl(uri.toString());
			SohuPagingState state = parsePageInfo(contents);
			// The album API needs both ids, so code 8 is thrown before any paging.
			if (Utility.stringIsEmpty(state.vid)
					|| Utility.stringIsEmpty(state.playlistId)) {
				throw new ParserException(
						8,
						"can not find video id");
			}
			collectVideos(state, map);
		}

		return map;
	}

}
