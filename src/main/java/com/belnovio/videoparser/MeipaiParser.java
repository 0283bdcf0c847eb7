/*
 * Turns a page's data-video attribute into a direct mp4 link. fetchDataVideo reads the attribute
 * into a MeipaiVideoInfo. decodeVideoUrl removes two filler runs, located by digits hidden in the
 * first four characters, and Base64-decodes the rest. parseVideoInfo accepts the link only if it
 * looks like an http mp4 with a long file name, and on listed device models also stores decodeType
 * "2" through the base class cache.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Base64;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class MeipaiParser extends VideoParserBase {
	/**
	 * Scratch map shared by every instance; each decodeVideoUrl call overwrites its str, hex, pre
	 * and tail keys.
	 */
	private static HashMap decodeParams;
	private static String[] deviceModels;
	private HashMap extraParams;

	public MeipaiParser() {
		this.extraParams = new HashMap();
	}

	/**
	 * Only ParserException is caught here; on such a failure the returned info keeps its empty
	 * dataVideo, which parseVideoInfo rejects.
	 */
	private MeipaiVideoInfo fetchDataVideo(String url) {
		MeipaiVideoInfo videoInfo = new MeipaiVideoInfo(this);
		try {
			String pageSource = getHttpHelper().fetchUrl(url);
			if (!Utility.stringIsEmpty(pageSource)) {
				String data = RegexUtil.matchGroups("data-video[\\s]?=[\\s]?['\"]{1}([^'\"]+)",pageSource)[1];
				if (!Utility.stringIsEmpty(data)) {
					videoInfo.url = url;
					videoInfo.dataVideo = data;
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return videoInfo;
	}

	/**
	 * Example: a value starting "2d40" reverses to "04d2", hex for 1234, so pre is "12" and tail
	 * is "34". Two characters are cut at index 1, then four characters starting seven from the
	 * end, and the remainder is Base64-decoded. Any failure, such as a short or non-hex prefix,
	 * becomes ParserException code 6.
	 */
	private static String decodeVideoUrl(String dataVideo) {
		String result;
		try {
			decodeParams.put("str", dataVideo.substring(4));
			decodeParams.put("hex", new StringBuilder(dataVideo.substring(0, 4)).reverse().toString());
			String out = String.valueOf(Integer.parseInt(decodeParams.get("hex").toString(), 16));
			decodeParams.put("pre", out.substring(0, 2));
			decodeParams.put("tail", out.substring(2));
			String tmp = (String) decodeParams.get("str");
			String pre = (String) decodeParams.get("pre");
			// drop the filler segment that the "pre" digits locate near the start
			tmp = tmp.substring(0, Integer.parseInt(pre.substring(0, 1))) + tmp.substring(Integer.parseInt(pre.substring(0, 1)) + Integer.parseInt(pre.substring(1)));
			String tail = (String) decodeParams.get("tail");
			// tail.substring(1) takes every digit after the first, so a five-digit number like
			// 12345 gives a cut length of 45.
			int[] pos = new int[]{tmp.length() - Integer.parseInt(tail.substring(0, 1)) - Integer.parseInt(tail.substring(1)), Integer.parseInt(tail.substring(1))};
			// drop the filler segment that the "tail" digits locate near the end
			tmp = tmp.substring(0, pos[0]) + tmp.substring(pos[0] + pos[1]);
			result = new String(Base64.decode(tmp, Base64.DEFAULT));
		} catch (Throwable e) {
			e.printStackTrace();
			throw new ParserException(6, e.getMessage());
		}
		return result;
	}

	@Override
	public final boolean accepts(Uri uri) {
		return uri.getHost().toString().indexOf("meipai.com") >= 0;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		HashMap result = new HashMap();
		String url = uri.toString();
		MeipaiVideoInfo videoInfo = this.fetchDataVideo(url);
		if (videoInfo != null && !Utility.stringIsEmpty(videoInfo.dataVideo)) {
			String videoUrl = decodeVideoUrl(videoInfo.dataVideo);
			boolean isVideoUrl = false;
			if (!Utility.stringIsEmpty(videoUrl) &&
					!Utility.stringIsEmpty(videoUrl) && videoUrl.startsWith("http") && videoUrl.contains("mp4")) {
				String urlStr = RegexUtil.matchGroups("/([0-9a-z]+)\\.mp4", videoUrl)[1];
				// The mp4 file name must be more than ten lowercase letters or digits, or the link
				// is refused with code 8.
				if (!Utility.stringIsEmpty(urlStr) && urlStr.length() > 10) {
					isVideoUrl = true;
				}
			}
			if (isVideoUrl) {
				result.put(VideoDefinition.VideoDefinition_HD2, videoUrl);

				if (result.size() == 0) {
					throw new ParserException(6, "result is zero");
				}
				//is blocked model?
				if (DeviceModelChecker.isBlockedModel(deviceModels)) {
					this.extraParams.put("decodeType", "2");
					VideoParserBase.setUserAgent(url);
					VideoParserBase.putCache(VideoParserBase.getUserAgent(), this.extraParams);
				}
				return result;
			} else {
				throw new ParserException(8, "videoUrl is error");
			}
		} else {
			throw new ParserException(8, "dataVideo is null");
		}
	}

	static {
		decodeParams = new HashMap();
		String[] deviceModels = new String[3];
		deviceModels[0] = "we20mg";
		deviceModels[1] = "rk312x";
		deviceModels[2] = "Hisense PX3000";
		MeipaiParser.deviceModels = deviceModels;
	}
}
