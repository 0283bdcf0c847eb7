/*
 * Holds one audio track's index and language, and turns a byte payload holding JSON with an
 * "audiotracks" array into a list of these. parseAudioTracks decodes the bytes, walks the array
 * and hands each element to parseTrack.
 */
package com.belnovio.android.player;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudioTrackInfo {
	public int index;
	public String language;
	/**
	 * Returns null for null or empty input, for bytes that do not decode, or when the
	 * "audiotracks" key is missing, because getJSONArray throws and the exception is swallowed. If
	 * a later element fails, the tracks already parsed are still returned.
	 */
	public static ArrayList<AudioTrackInfo> parseAudioTracks(byte[] data) {
		if (data == null || data.length == 0)
			return null;
		ArrayList<AudioTrackInfo> audios = null;
		String json = Utility.bytesToString(data);
		if (json == null)
			return null;
		try {
			JSONObject jsonobj = new JSONObject(json);
			JSONArray audiosinfos = jsonobj.getJSONArray("audiotracks");
			if (audiosinfos != null) {
				audios = new ArrayList<AudioTrackInfo>();
				for (int i = 0; i < audiosinfos.length(); i++) {
					JSONObject ojb = audiosinfos.getJSONObject(i);
					AudioTrackInfo track = parseTrack(ojb);
					if (track != null) {
						audios.add(track);
					}
				}
			}
		} catch (JSONException e) {

		} catch (Exception e) {

		}
		return audios;
	}

	/**
	 * A missing key leaves its default, index 0 or language null. A value that cannot be read
	 * stops parsing but still returns the partly filled track.
	 */
	private static AudioTrackInfo parseTrack(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		AudioTrackInfo track = new AudioTrackInfo();
		try {
			if (jsonobj.has("index"))
				track.index = jsonobj.getInt("index");
			if (jsonobj.has("language"))
				track.language = jsonobj.getString("language");
			return track;
		} catch (JSONException e) {
		}
		return track;
	}
}
