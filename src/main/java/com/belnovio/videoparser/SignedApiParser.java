/*
 * Resolves playable stream URLs for pages whose lowercased host passes the accept check.
 * parseVideoInfo downloads the page and builds a VrsVideoInfo from it, falling back to a cached
 * copy when the page yields no album id. It then records decode hints in the shared cache and asks
 * IqiyiVideoParser for stream URLs. Only when that throws ParserException does collectVideos run:
 * it requests a signed API URL built from a timestamp and a hex digest, and it may recurse once
 * into each extra definition listed under "vidl".
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Log;

import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class SignedApiParser extends VideoParserBase {
	/**
	 * Per-instance decode hints (video id, episode id, category and whatever PlayerTypeDetector
	 * adds) filled in parseVideoInfo and then stored in the shared cache under the page URL.
	 */
	protected HashMap decodeParams;

	public SignedApiParser() {
		this.decodeParams = new HashMap();
	}

	/**
	 * Hashes the UTF-8 bytes of str and prints the digest as an unsigned base-16 number;
	 * BigInteger drops leading zeros, so the text can be shorter than two characters per digest
	 * byte. Any exception, including an unknown algorithm name, makes it return the empty string.
	 */
	private static synchronized String digestHex(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("");
			digest.reset();
			digest.update(str.getBytes("UTF-8"));
			// Signum 1 keeps the value non-negative, so a digest whose first byte is 0x80 or above
			// still prints without a minus sign.
			return new BigInteger(1, digest.digest()).toString(16);
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Queries the signed API for one id and adds at most one URL, keyed by the mapped definition,
	 * to videoList. retryCount bounds retries of a failed response, and enableVidl lets only the
	 * top call fan out, because nested calls pass false.
	 */
	private void collectVideos(String vId, String vIdVid,
			HashMap videoList, boolean enableVidl, int retryCount) {
		// The millisecond timestamp is both sent and mixed into the signature, so every call
		// produces a fresh signature.
		String ts = String.valueOf(System.currentTimeMillis());
		String pt = digestHex(ts + "" + vId);
		String apiUrl = String
				.format("",
						String.valueOf(vId), String.valueOf(vIdVid), ts, pt, "");
		String json = getHttpHelper().fetchUrl(apiUrl);
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject data = jsonObj.optJSONObject("data");
			// A response without a data object is a failure, and only one whose code compares
			// equal to the checked value is retried. Retries run while retryCount is 0, 1 or 2, so
			// there are four attempts in all before the throw below.
			if (data == null) {
				String msg = jsonObj.toString();
				if (jsonObj.optString("code").equals("")) {
					// msg is replaced here, so an exception thrown after the last retry carries
					// the request URL rather than the raw JSON.
					Log.d("", (msg = "" + apiUrl));
					if (retryCount < 3) {
						collectVideos(vId, vIdVid, videoList,
								enableVidl, retryCount + 1);
						// Returning hands the outcome to the retry; without it this frame would
						// fall through to the throw below.
						return;
					}
				}
				throw new ParserException(10, msg);
			}
			String definition = data.optString("").trim();
			String videoUrl = data.optString("");
			String videoM3u8 = data.optString("");

			// Only definitions known to VrsVideoInfo are stored. The m3u8 value is preferred, and
			// the plain URL is used only when that one is empty or fails its prefix check; both go
			// under the same key.
			if (VrsVideoInfo.isSupportedDefinition(definition)) {
				if (!Utility.stringIsEmpty(videoM3u8)
						&& videoM3u8.startsWith("")) {
					videoList
							.put(VrsVideoInfo.definitionMap
									.get(definition),
									videoM3u8);
				} else if (!Utility.stringIsEmpty(videoUrl)
						&& videoUrl.startsWith("")) {
					videoList
							.put(VrsVideoInfo.definitionMap
									.get(definition),
									videoUrl);
				}
			}
			// Nested calls inherit this call's retryCount rather than zero. For example, if the
			// top call succeeded at retryCount 2, each nested call gets only one retry.
			if (enableVidl) {
				JSONArray vidl = data.optJSONArray("vidl");
				if ((vidl != null) && (vidl.length() > 0)) {
					for (int i = 0; i < vidl.length(); i++) {
						JSONObject vSection = vidl.getJSONObject(i);
						if (vSection != null) {
							String higher = vSection.optString("").trim();
							String segVideoId = vSection.optString("");
							// An entry with the definition just stored is skipped; every other
							// entry is fetched by its own segment id.
							if (!higher.equals(definition)) {
								collectVideos(vId, segVideoId, videoList, false,
										retryCount);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		}
		// Nested calls also reach this check, so one of them throws code 6 if videoList is still
		// empty across all calls sharing it, and that exception leaves the loop above.
		if (videoList.size() == 0)
			throw new ParserException(6, "");
	}

	@Override
	public final boolean accepts(Uri uri) {
		return uri
				.getHost().toLowerCase(Locale.getDefault())
				.indexOf("") >= 0;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		String videoUrl = uri.toString();
		HashMap tresult = new HashMap();
		VrsVideoInfo info = VrsVideoInfo.parseFromPage(
				videoUrl,
				getHttpHelper()
						.fetchString(videoUrl,
								"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
								null, null, "utf-8", false));

		// A parse with no album id falls back to the copy cached under the same URL; a good parse
		// refreshes that cache so later failures can reuse it.
		if ((info == null) || (Utility.stringIsEmpty(info.vrsAlbumId))) {
			info = VrsVideoInfo.parseFromCache(uri.toString());
		} else {
			info.saveToCache(uri.toString());
		}
		// The album id, default video id and tv id are each used below, and a missing one ends the
		// parse with code 8.
		if ((info == null) || (Utility.stringIsEmpty(info.vrsAlbumId))
				|| (Utility.stringIsEmpty(info.defaultVideoId))
				|| (Utility.stringIsEmpty(info.vrsTvId))) {
			throw new ParserException(8, "");
		}
		// Decode hints are best effort: any Throwable here is logged and URL collection still
		// runs.
		try {
			// sourceId replaces the album id only when it is at least two characters long and
			// pageType says so. Likewise, qipuId replaces the tv id when longer than one
			// character.
			if ((info.sourceId.length() > 1) && (info.pageType.equals("sourceId")))
				this.decodeParams.put("videoId", info.sourceId);
			else {
				this.decodeParams.put("videoId", info.vrsAlbumId);
			}
			if (info.qipuId.length() > 1)
				this.decodeParams.put("episodeId", info.qipuId);
			else
				this.decodeParams.put("episodeId", info.vrsTvId);
			this.decodeParams.put("", String.valueOf(info.categoryId));
			// The detector gets the map before it is cached, so anything it records goes into the
			// cached entry.
			PlayerTypeDetector.detectPlayerType(uri, this.decodeParams);

			VideoParserBase.putCache(uri.toString(), this.decodeParams);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		try {
			// The signed API is tried only when IqiyiVideoParser throws ParserException; any other
			// exception from it propagates.
			new IqiyiVideoParser().collectTsUrls(info, tresult);
		} catch (ParserException e) {
			collectVideos(info.vrsTvId, info.defaultVideoId, tresult, true, 0);
		}
		return tresult;
	}
}
