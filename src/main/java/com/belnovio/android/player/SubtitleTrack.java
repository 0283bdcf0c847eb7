/*
 * Parses a JSON document of subtitle tracks into index and language pairs.
 */
package com.belnovio.android.player;

import android.text.TextUtils;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SubtitleTrack {

	public int index;
	public String language;

	@SuppressWarnings("unused")
	public static ArrayList<SubtitleTrack> parseTracks(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		String dataStr = Utility.bytesToString(data);
		if (TextUtils.isEmpty(dataStr))
			return null;
		ArrayList<SubtitleTrack> result = null;
		try {
			Object object = Utility.parseJSONObject(dataStr);
			if (object != null && object instanceof JSONObject) {
				JSONObject jsonObject = ((JSONObject) object);
				JSONArray jsonArray = jsonObject
						.getJSONArray("subtitletracks");
				if (jsonArray != null) {
					result = new ArrayList<SubtitleTrack>();
					for (int i = 0; i < jsonArray.length(); i++) {
						SubtitleTrack track = parseTrack(jsonArray
								.getJSONObject(i));
						if (track != null) {
							result.add(track);
						}
					}
				}
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * A missing key leaves that field at its default, 0 or null. A value of the wrong type stops
	 * parsing and returns the track as filled so far.
	 */
	private static SubtitleTrack parseTrack(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		SubtitleTrack track = new SubtitleTrack();
		try {
			if (jsonObject.has("index")) {
				track.index = jsonObject.getInt("index");
			}

			if (jsonObject.has("language")) {
				track.language = jsonObject.getString("language");
			}
		} catch (JSONException e) {
		}
		return track;
	}
}
