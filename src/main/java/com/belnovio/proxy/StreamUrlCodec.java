package com.belnovio.proxy;

import android.os.Bundle;
import android.text.TextUtils;

import com.belnovio.p2pplayer.HttpHelper;

import java.net.URL;

/**
 * Builds the playlists the local proxy serves: the remote m3u8 is fetched and its segment lines
 * are made absolute, so the player reads the playlist from 127.0.0.1 and the segments from their
 * server.
 */
final class StreamUrlCodec {
	static final String NOT_FOUND = "<html><head><title>404 Not Found</title></head><body bgcolor=\"white\"><center><h1>404 Not Found</h1></center><hr><center>Nimbus Media Server</center></body></html>";

	/**
	 * For a registered stream ("molivod") the first argument is the stream's playlist url;
	 * otherwise the playlist url is the "vid" query value. Returns NOT_FOUND when no playlist
	 * comes back.
	 */
	static String buildPlaylist(String base, String kind, String quality, Bundle params, String key) {
		String playlistUrl = "molivod".equals(kind) ? base : UrlUtils.decode(params.getString("vid"));
		if (TextUtils.isEmpty(playlistUrl) || !playlistUrl.startsWith("http")) {
			return NOT_FOUND;
		}
		String playlist = HttpHelper.getContent2(playlistUrl, null, false);
		if (TextUtils.isEmpty(playlist) || !playlist.trim().startsWith("#EXTM3U")) {
			return NOT_FOUND;
		}
		StringBuilder result = new StringBuilder();
		for (String line : playlist.split("\r?\n")) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				try {
					line = new URL(new URL(playlistUrl), line).toString();
				} catch (Exception e) {
				}
			}
			result.append(line).append("\r\n");
		}
		return result.toString().trim();
	}
}
