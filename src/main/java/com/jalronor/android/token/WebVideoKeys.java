/*
 * Derives the cache key for a web video token as the MD5 string of the user's UUID joined by '+'
 * with the ids that the token's scope covers. Types 1 to 4 widen the key from video to album,
 * episode and source; type 2 with video 12 and collection 5 hashes "<uuid>+12+5".
 */
package com.jalronor.android.token;

import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoSource;

public final class WebVideoKeys {
	
	/**
	 * An unknown level leaves the text null and returns null; ids are written as decimals.
	 */
	private static String buildKey(String device, int webVideoId, int collectionId, 
			int episodeId, int sourceId) {
		String original = null;
		switch (device) {
		case "video":
			original = String.format("%s+%d", AppSettings.getMyUUID(), webVideoId);
			break;
		case "album":
			original = String.format("%s+%d+%d", AppSettings.getMyUUID(), webVideoId, collectionId);
			break;
		case "episode":
			original = String.format("%s+%d+%d+%d", AppSettings.getMyUUID(), webVideoId, 
					collectionId, episodeId);
			break;
		case "source":
			original = String.format("%s+%d+%d+%d+%d", AppSettings.getMyUUID(), webVideoId, 
					collectionId, episodeId, sourceId);
			break;
		default:
			break;
		}
		if (!Utility.stringIsEmpty(original)) {
			String key = MD5Util.getMD5String(original);
			Utility.LogD("my", String.format("original=%s, key=%s", original, key));
			return key;
		} else {
			return null;
		}
	}
	
	public static String buildKey(WebVideoPlayItem item, int type) {
		switch (type) {
		case 1:
			return buildKey("video", item.getWebVideoId(), 0, 0, 0);
		case 2:
			return buildKey("album", item.getWebVideoId(), item.getCollectionId(), 0, 0);
		case 3:
			return buildKey("episode", item.getWebVideoId(), item.getCollectionId(), 
					item.getEpisodeId(), 0);
		// Only a current WebVideoSource has a source id; any other source, or none, gives a null
		// key.
		case 4:
			PlaySource source = item.getCurrentSource();
			if (source != null && source instanceof WebVideoSource) {
				return buildKey("source", item.getWebVideoId(), item.getCollectionId(), 
						item.getEpisodeId(), ((WebVideoSource)source).getId());
			}
			break;
		}
		// Unknown types also yield null, which QrTokenPopup.show treats as a missing key.
		return null;
	}
}
