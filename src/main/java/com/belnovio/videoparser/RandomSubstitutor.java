/*
 * Rewrites a program string by swapping one captured piece of it for a randomly chosen candidate
 * read from a cache. The constructor loads four key parts from a setting.
 * replaceWithRandomCandidate hashes combinations of those parts with MD5 into cache ids and tries
 * up to four lookups until one returns a non-empty candidate list. It then keeps the candidates
 * that match a filter pattern and substitutes one picked at random. A missing capture returns the
 * input unchanged, while no usable candidate or any thrown error returns "".
 */
package com.belnovio.videoparser;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RandomSubstitutor {
	private String keyFirst = "";
	private String keySecond = "";
	private String keyThird = "";
	private String keyFourth = "";
	/**
	 * One RemoteCacheParser per instance serves all of this object's cache lookups.
	 */
	private RemoteCacheParser cipher = new RemoteCacheParser();

	public RandomSubstitutor() {
		try {
			String config = BaseSetting.getConfig("");
			if (!Utility.stringIsEmpty(config)) {
				String[] tokens = config.split("");
				// The setting must split into exactly four tokens; any other count leaves all keys
				// at "". Exceptions are swallowed, so keys keep whatever values were set before
				// the failure.
				if (tokens.length == 4) {
					keyFirst = tokens[0];
					keySecond = tokens[1];
					keyThird = tokens[2];
					keyFourth = tokens[3];
				}
			} else {
				keyFirst = "";
				keyFourth = "";
			}
		} catch (Throwable t) {
		}
	}

	public final String replaceWithRandomCandidate(String sublectProgram) {
		try {
			String targetProgram = "";
			Pattern findStringPtn = Pattern.compile("");
			Matcher matcher = findStringPtn.matcher(sublectProgram);
			// Without a capture group match, the input is returned as is, not "".
			if (matcher == null || !matcher.find() || matcher.groupCount() <= 0) {
				targetProgram = sublectProgram;
			} else {
				String originalSite = matcher.group(1);
				String cacheId = "";
				String[] candidateList = null;

				String oneLvCacheSalt = "";
				oneLvCacheSalt = String.format("", keyFirst, keySecond,
						keyThird, keyFourth);
				// The cache id is the MD5 of the formatted salt, so the same key parts always
				// address the same cache entry.
				cacheId += MD5Util.getMD5String(oneLvCacheSalt);
				String value = cipher.queryCache(cacheId, "");
				if (!Utility.stringIsEmpty(value)) {
					candidateList = value.split("");
				}

				// fall back to cache keys built from fewer settings
				if (candidateList == null || candidateList.length == 0) {
					cacheId = "";
					oneLvCacheSalt = String.format("", keyFirst, keySecond,
							keyFourth);
					cacheId += MD5Util.getMD5String(oneLvCacheSalt);
					value = cipher.queryCache(cacheId, "");
					if (!Utility.stringIsEmpty(value)) {
						candidateList = value.split("");
					}
				}

				if (candidateList == null || candidateList.length == 0) {
					cacheId = "";
					oneLvCacheSalt = String.format("", keyFirst, keySecond);
					cacheId += MD5Util.getMD5String(oneLvCacheSalt);
					value = cipher.queryCache(cacheId, "");
					if (!Utility.stringIsEmpty(value)) {
						candidateList = value.split("");
					}
				}

				if (candidateList == null || candidateList.length == 0) {
					cacheId = "";
					oneLvCacheSalt = String.format("", keyFirst, keyFourth);
					cacheId += MD5Util.getMD5String(oneLvCacheSalt);
					value = cipher.queryCache(cacheId, "");
					if (!Utility.stringIsEmpty(value)) {
						candidateList = value.split("");
					}
				}

				// When every lookup fails, the result is "" rather than the unchanged input.
				if (candidateList == null || candidateList.length == 0) {
					targetProgram = "";
				} else {
					List<String> fiterResultSet = new ArrayList<String>();
					String url = "";
					Pattern validUrlFilter = Pattern.compile("");
					for (int i = 0; i < candidateList.length; i++) {
						url = candidateList[i];
						matcher = validUrlFilter.matcher(url);
						if (matcher != null && matcher.find()) {
							fiterResultSet.add(url);
						}
					}

					if (fiterResultSet.size() > 0) {
						// nextInt(size) yields an index in [0, size); with 3 filtered candidates,
						// the index is 0, 1 or 2.
						Random r = new Random(System.nanoTime());
						int index = r.nextInt(fiterResultSet.size());
						// String.replace swaps every occurrence of the captured text, not only the
						// first.
						targetProgram = sublectProgram.replace(originalSite,
								fiterResultSet.get(index));
					} else {
						targetProgram = "";
					}
				}
			}

			return targetProgram;
		} catch (Throwable t) {
			// Any error, including one from a cache lookup, is printed and mapped to "".
			t.printStackTrace();
			return "";
		}
	}
}
