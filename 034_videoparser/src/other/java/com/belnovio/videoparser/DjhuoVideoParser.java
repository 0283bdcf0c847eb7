/*
 * Resolves playable stream URLs for one video site and returns them as a map from definition to
 * URL. parseVideo reads the show page to work out how many group or backup pages exist, and
 * records the page mode and count on a VideoItem. parseVideoUrls then visits each page variant
 * built by buildPageUrl and scrapes the player URL from it. It chooses a host-specific extraction
 * by the player URL's prefix, and the chosen path fills the map, sometimes using getH5Url and
 * addDefinitionUrls. validateUrls probes the map before it is returned. The VideoItem is shared
 * state: title holds the current page URL and is rewritten in place, url holds the player URL, and
 * segments holds the offered definitions.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicHeader;

public final class DjhuoVideoParser extends BaseVideoParser {

	/**
	 * Counts non-overlapping occurrences of s1 in s by cutting the string just past each match;
	 * for example "aXbXc" with "X" gives 2, and a null s or no match gives 0.
	 */
	private static int countOccurrences(String s, String s1) {
		int i;
		i = 0;
		if (s == null || s.indexOf(s1) == -1)
			return 0;
		s = s.substring(s.indexOf(s1) + s1.length());
		i++;
		for (; s.indexOf(s1) != -1; i++)
			s = s.substring(s.indexOf(s1) + s1.length());

		return i;
	}

	// rewrites the page url so that it points to page i of the current group or backup list
	private static String buildPageUrl(int i, VideoItem videoitem) {
		// Pages above 1 rewrite the first /A/B.html pair in the title, and page number i maps to i
		// - 1, so page 2 points back at the first group or backup.
		if (i != 1) {
			if (videoitem != null) {
				String s = "1";
				String s2 = "1";
				Matcher matcher = Pattern.compile("/([\\d]+)/([\\d]+)\\.html").matcher(videoitem.title);
				if (matcher != null && matcher.find() && matcher.groupCount() > 0) {
					s = matcher.group(1);
					s2 = matcher.group(2);
				}
				// The multi-group mode replaces the first number and the backup mode the second;
				// with i = 3 and a title ending /1/1.html they give /2/1.html and /1/2.html. With
				// neither flag set, the title comes back unchanged.
				if (videoitem.encrypted)
					videoitem.title = videoitem.title.replace((new StringBuilder("/")).append(s).append("/")
							.append(s2).append(".html").toString(), (new StringBuilder("/")).append(i - 1).append("/")
							.append(s2).append(".html").toString());
				else if (videoitem.finished)
					videoitem.title = videoitem.title.replace((new StringBuilder("/")).append(s).append("/")
							.append(s2).append(".html").toString(), (new StringBuilder("/")).append(s).append("/")
							.append(i - 1).append(".html").toString());
			}
		} else {
			// A title without the two trailing numbers gets them appended, so .../123.html becomes
			// .../123/1/1.html; the result is written back into videoitem.title as well as
			// returned.
			if (!videoitem.title.matches("(http|https):.*/([\\d]+)/([\\d]+)\\.html"))
				videoitem.title = videoitem.title.replace(".html", "/1/1.html");
		}
		return videoitem.title;
	}

	// returns the h5 parse url and collects the offered definitions into videoitem.segments
	private String getH5Url(String s, VideoItem videoitem) {
		// Stays empty when the page has no h5url or cannot be fetched, since every exception below
		// is swallowed.
		String s1 = "";
		try {
			HashMap hashmap = new HashMap();
			hashmap.put("Referer", videoitem.title);
			String html = getHttpUtil().getContent(s, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", hashmap, null, "utf-8",false);
			// The player page is fetched with the show page as Referer, and its h5url value is
			// appended unencoded to a fixed parse endpoint.
			if (html.contains("h5url")) {
				String s2 = RegexUtil.match("h5url=['\"]?([^'\"]+)['\"]?", html)[1];
				if (!Utility.stringIsEmpty(s2))
					s1 = (new StringBuilder("http://www.mjhuo.com/djhuoparse/parse.php?h5url=")).append(s2).toString();
			}
			if (html.contains("xmlurl")) {
				String s3 = RegexUtil.match("xmlurl=['\"]?([^'\"]+)['\"]?", html)[1];
				if (!Utility.stringIsEmpty(s3)) {
					s3 = (new StringBuilder("http://www.mjhuo.com/djhuoparse/parse.php?xmlurl="))
							.append(s3).toString();
					String xml = getHttpUtil()
							.getContent(s3,
									"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
									hashmap, null, "utf-8",false);
					if (!Utility.stringIsEmpty(xml)) {
						// The XML lists labels after "deft->" up to a closing brace, separated by
						// '|'. Each label equal to one of the five compared here appends its
						// definition to videoitem.segments in listed order, and other labels are
						// skipped.
						String[] definitions = RegexUtil.match("deft->([^}]+)", xml)[1].split("\\|");
						for (int i = 0; i < definitions.length; i++)
							if (definitions[i].equals("\u6807\u6E05"))
								videoitem.segments.add(VideoDefinition.VideoDefinition_SD);
							else if (definitions[i].equals("\u9AD8\u6E05"))
								videoitem.segments.add(VideoDefinition.VideoDefinition_HD);
							else if (definitions[i].equals("\u8D85\u6E05"))
								videoitem.segments.add(VideoDefinition.VideoDefinition_HD2);
							else if (definitions[i].equals("720P"))
								videoitem.segments.add(VideoDefinition.VideoDefinition_720P);
							else if (definitions[i].equals("1080P"))
								videoitem.segments.add(VideoDefinition.VideoDefinition_1080P);

					}
				}
			}
		} catch (Exception exception) {
		}
		return s1;
	}

	/**
	 * Tries page 1 and then each further group or backup page, returning the first map that
	 * validateUrls accepts. One map is reused across pages; validateUrls empties it when its probe
	 * fails.
	 */
	private HashMap parseVideoUrls(VideoItem videoitem) {
		HashMap hashmap = new HashMap();
		// known player hosts; the index of the matching prefix selects the parsing strategy
		String s[] = {
				"http://jxapi.nepian.com/ykyun/?", "http://az.djhuo.com/dapi/?id=",
				"http://y.moease.org", "http://www.mjhuo.com", "http://www.djhuo.com",
				"http://bw5.dwstatic.com", "http://www.huo520.com/yunparse/index.php?url="
		};
		// Called once first to normalise the title; s1 keeps the page-1 URL so that later pages
		// mapping back to it are skipped.
		String s1 = buildPageUrl(1, videoitem);
		if (videoitem.level <= 0)
			videoitem.level = 1;
		// Runs up to level + 1 pages because page 2 maps to the same group as page 1; with level 2
		// in the multi-group mode, pages 1 and 3 are fetched and page 2 is skipped as a duplicate.
		for (int i = 1; i <= videoitem.level + 1; i++) {
			String s2 = buildPageUrl(i, videoitem);
			if (!Utility.stringIsEmpty(s2) && s2.startsWith("http://")) {
				if (i != 1 && s1.equals(s2))
					continue;
				try {
					if (!Utility.stringIsEmpty(s2))
						videoitem.title = s2;
					String s4 = getHttpUtil().getContent(videoitem.title,
							"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
							null, null, "utf-8",false);
					if (Utility.stringIsEmpty(s4))
						throw new ParserException(8, "htmlsource is null");
					// The player URL is the first src attribute within 500 characters after the
					// player div, and a relative value is prefixed with the site's own host. When
					// the div is absent, videoitem.url keeps its value from the previous page.
					int index = s4.indexOf("<div class=\"player\" id=\"player\">");
					if (index > 0) {
						String s5 = RegexUtil.match("src[\\s]*=[\\s]*['\"]?([^'\"]+)['\"]?",
								s4.substring(index, Math.min(index + 500, s4.length())))[1];
						if (!Utility.stringIsEmpty(s5))
						{
							if (!s5.startsWith("http://"))
								videoitem.url = "http://www.djhuo.com" + s5;
							else
								videoitem.url = s5;
						}
						else
							videoitem.url = "";
					}
				} catch (ParserException parserexception) {
					parserexception.printStackTrace();
				}
				// continue skips validateUrls, so a page without a player URL leaves the map as it
				// is for the next page.
				if (Utility.stringIsEmpty(videoitem.url))
					continue;

				// j is the index of the first prefix in s that the player URL starts with, or -1,
				// which reaches default.
				int j = -1;
				for (int k = 0; k < s.length; k++) {
					if (videoitem.url.startsWith(s[k])) {
						j = k;
						break;
					}
				}

				switch (j) {
				case 0: {
					try {
						HashMap hashmap10 = new HashMap();
						hashmap10.put("Referer", videoitem.title);
						String s3;
						try {
							s3 = getHttpUtil().getContent(videoitem.url,
									"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
									hashmap10, null, "utf-8",false);
						} catch (ParserException parserexception3) {
							parserexception3.printStackTrace();
							s3 = "";
						}

						if (!Utility.stringIsEmpty(s3)) {
							String s9 = RegexUtil
									.match("video[\\s]?=[\\s]?\\[['\"]?([^'\"]+)", s3)[1];

							// Only a relative video address is used: it is joined to the first
							// host, its redirect is followed, and the final URL is kept as HD
							// unless it names an .flv file.
							if (!s9.startsWith("http://")) {
								String s10 = (new StringBuilder("http://jxapi.nepian.com"))
										.append(s9).toString();
								String s11 = BaseVideoParser.resolveRedirect(s10, null);
								if (!s10.equals(s9) && !s11.contains(".flv"))
									hashmap.put(VideoDefinition.VideoDefinition_HD, s11);
							}
						}
					} catch (Exception e) {
					}
					break;
				}

				case 1: {
					try {
						HashMap hashmap2 = new HashMap();
						hashmap2.put("Referer", videoitem.title);
						String s3 = getHttpUtil().getContent(videoitem.url,
								"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
								hashmap2, null, "utf-8",false);
						if (!Utility.stringIsEmpty(s3)) {
							// An absolute video=[ address is redirect-resolved with the same
							// Referer and stored as both SD and HD.
							String s14 = RegexUtil.match("video=\\[['\"]?([^'\"]+)", s3)[1];
							if (!Utility.stringIsEmpty(s14) && s14.startsWith("http://")) {
								String s8 = resolveRedirect(s14, hashmap2);
								if (!Utility.stringIsEmpty(s8) && s8.startsWith("http://")) {
									hashmap.put(VideoDefinition.VideoDefinition_SD, s8);
									hashmap.put(VideoDefinition.VideoDefinition_HD, s8);
								}
							} else {
								// Otherwise the page's f field names an XML playlist, fetched with
								// the player URL as Referer; only a playlist whose single file
								// entry is an http URL is accepted.
								s14 = extractFieldValue("f", s3);
								HashMap hashmap11 = new HashMap();
								hashmap11.put("Referer", videoitem.url);
								s3 = getHttpUtil()
										.getContent(s14,
												"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
												hashmap11, null, "utf-8",false);
								if (!Utility.stringIsEmpty(s3))
									if (!hasMultipleSegments("< file>", s3) && (s14 = RegexUtil.match("< file><!\\[CDATA\\[(.*?)\\]\\]>", s3)[1]) != null && s14.startsWith("http://")) {
										hashmap.put(VideoDefinition.VideoDefinition_SD, s14);
										hashmap.put(VideoDefinition.VideoDefinition_HD, s14);
									}
							}
						}
					} catch (Exception exception2) {
					}
					break;
				}

				case 2: {
					if (videoitem.url.contains("url=")) {
						String s4 = videoitem.url;

						try {
							HashMap hashmap3 = new HashMap();
							hashmap3.put("Referer", videoitem.title);
							String s3 = getHttpUtil().getContent(s4,
									"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
									hashmap3, null, "utf-8",false);
							if (!Utility.stringIsEmpty(s3)) {
								String s10 = RegexUtil.match("video[\\s]?=[\\s]?\\[['\"]?([^'\"]+)", s3)[1];
								// A trailing "->video/mp4" type marker is cut off before the
								// redirect is followed.
								if (s10.endsWith("->video/mp4"))
									s10 = s10.replace("->video/mp4", "");
								s10 = BaseVideoParser.resolveRedirect(s10, null);
								hashmap.put(VideoDefinition.VideoDefinition_SD, s10);
								hashmap.put(VideoDefinition.VideoDefinition_HD, s10);
							}
							// The fallback swaps index for api in the player URL and reads the
							// same single-file XML form.
							if (hashmap == null || hashmap.size() == 0) {
								String s11 = s4.replace("index", "api");
								hashmap3.put("Referer", videoitem.url);
								s3 = getHttpUtil()
										.getContent(s11,
												"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
												hashmap3, null, "utf-8",false);
								if (!Utility.stringIsEmpty(s3))
									if (!hasMultipleSegments("< file>", s3)
											&& (s11 = RegexUtil.match(
													"< file><!\\[CDATA\\[(.*?)\\]\\]>", s3)[1]) != null
											&& s11.startsWith("http://")) {
										hashmap.put(VideoDefinition.VideoDefinition_SD, s11);
										hashmap.put(VideoDefinition.VideoDefinition_HD, s11);
									}
							}
						} catch (Exception exception3) {
						}
					}
					break;
				}

				case 3: {
					// getH5Url fills videoitem.segments before addDefinitionUrls reads them. An
					// empty result throws out of parseVideoUrls altogether, since this case sits
					// outside any try.
					String s3 = getH5Url(videoitem.url, videoitem);
					if (Utility.stringIsEmpty(s3))
						throw new ParserException(8, "h5Url is null");
					addDefinitionUrls(s3, videoitem, hashmap);
					// For the typed player URLs checked here, and when ArrayChecker.isSupported()
					// is true, partner playlist URLs are wrapped in a moliproxy URL with the
					// target URL-encoded and an m3u8 extension. A put on an existing key is not a
					// structural change, so the entry iteration carries on.
					if (hashmap != null && hashmap.size() > 0 && videoitem.url.contains("type=youkuyun")
							&& videoitem.url.contains("vid=") && ArrayChecker.isSupported())
						for (Map.Entry entry : (Set<Map.Entry>) hashmap.entrySet()) {
							VideoDefinition videodefinition = (VideoDefinition) entry.getKey();
							String s5 = (String) entry.getValue();
							if (!Utility.stringIsEmpty(s5) && s5.startsWith("http://pl.youku.com/partner")) {
								try {
									hashmap.put(videodefinition, (new StringBuilder("moliproxy://url="))
											.append(URLEncoder.encode(s5, "UTF-8")).append("&ext=m3u8").toString());
								} catch (UnsupportedEncodingException unsupportedencodingexception) {
									unsupportedencodingexception.printStackTrace();
								}
							}
						}
					break;
				}

				case 4:
				case 6: {
					// The url= parameter of the player URL is first handed to whichever parser
					// DefaultVideoParser finds for it, unless it is not http or contains vip. Any
					// Throwable is printed, and the host-specific paths below are tried.
					if (hashmap == null || hashmap.size() == 0) {
						try {
							String s3 = RegexUtil.match("url=([^'\"]+)['\"]?", videoitem.url)[1];
							if (s3.startsWith("http://") && !s3.contains("vip")) {
								Uri uri = Uri.parse(s3);
								BaseVideoParser parser = new DefaultVideoParser().getParserByUrl(uri);
								if (parser == null)
								{
									throw new ParserException(7, (new StringBuilder(
											"can not find parser for parsing ")).append(videoitem.title)
											.toString());
								}
								hashmap = parser.parseVideo(uri);
							}
						} catch (Throwable throwable) {
							throwable.printStackTrace();
						}
					}
					if (hashmap != null && hashmap.size() != 0)
						break;
					try {
						// Every ? in the player URL becomes api.php?, and the single-file XML is
						// read; this path breaks whether or not it found anything.
						if (videoitem.url.startsWith("http://www.djhuo.com/ckparse/?vid=")) {
							String s3 = videoitem.url;
							if (videoitem.url.contains("?"))
								s3 = s3.replace("?", "api.php?");
							HashMap hashmap4 = new HashMap();
							hashmap4.put("Referer", videoitem.url);
							String s4 = getHttpUtil()
									.getContent(s3,
											"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
											hashmap4, null, "utf-8",false);
							if (!Utility.stringIsEmpty(s4))
								if (!hasMultipleSegments("< file>", s4)
										&& (s3 = RegexUtil.match("< file><!\\[CDATA\\[(.*?)\\]\\]>", s4)[1]) != null
										&& s3.startsWith("http://")) {
									hashmap.put(VideoDefinition.VideoDefinition_SD, s3);
									hashmap.put(VideoDefinition.VideoDefinition_HD, s3);
								}
							break;
						}

						HashMap hashmap5 = new HashMap();
						hashmap5.put("Referer", videoitem.title);
						String s4 = getHttpUtil().getContent(videoitem.url,
								"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
								hashmap5, null, "utf-8",false);

						String s3;
						if (Utility.stringIsEmpty(s4)) {
							s3 = "";
						} else {
							// The remaining paths need the url field of the player page, which is
							// empty when the page or the field is missing.
							s3 = extractFieldValue("url", s4);
							if (Utility.stringIsEmpty(s3))
								s3 = "";
						}

						// The /ydisk/ path tries a GET on its api with that value, then falls back
						// to a form POST of url=value whose reply carries a URL-encoded url field.
						if (videoitem.url.startsWith("http://www.djhuo.com/ydisk/?url=")
								&& !Utility.stringIsEmpty(s3)) {
							String s6 = (new StringBuilder("http://www.djhuo.com/ydisk/api.php?url="))
									.append(s3).toString();
							HashMap hashmap6 = new HashMap();
							hashmap6.put("Referer", videoitem.url);
							s4 = getHttpUtil()
									.getContent(s6,
											"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
											hashmap6, null, "utf-8",false);
							if (!Utility.stringIsEmpty(s4))
								if (!hasMultipleSegments("< file>", s4)
										&& (s6 = RegexUtil.match(
												"< file><!\\[CDATA\\[(.*?)\\]\\]>", s4)[1]) != null
										&& s6.startsWith("http://")) {
									hashmap.put(VideoDefinition.VideoDefinition_SD, s6);
									hashmap.put(VideoDefinition.VideoDefinition_HD, s6);
								}
							if (hashmap != null && hashmap.size() != 0)
								break;
							String s7 = (new StringBuilder("url=")).append(s3).toString();
							getHttpUtil();
							s4 = HttpUtil.post("http://www.djhuo.com/ydisk/api.php", s7,
									new BasicHeader("Referer", videoitem.url));

							if (!Utility.stringIsEmpty(s4)) {
								String s8 = extractFieldValue("url", s4);
								try {
									String s9 = URLDecoder.decode(s8, "utf-8");
									if (s9 != null && s9.startsWith("http://")) {
										hashmap.put(VideoDefinition.VideoDefinition_SD, s9);
										hashmap.put(VideoDefinition.VideoDefinition_HD, s9);
									}
								} catch (UnsupportedEncodingException unsupportedencodingexception1) {
									unsupportedencodingexception1.printStackTrace();
								}
							}
							break;
						}
						// The /youkuyun/ path only posts the value and decodes the url field of
						// the reply.
						if (videoitem.url.startsWith("http://www.djhuo.com/youkuyun/?url=")
								&& !Utility.stringIsEmpty(s3)) {
							String s7 = (new StringBuilder("url=")).append(s3).toString();
							getHttpUtil();
							s4 = HttpUtil.post("http://www.djhuo.com/youkuyun/api.php", s7,
									new BasicHeader("Referer", videoitem.url));
							if (!Utility.stringIsEmpty(s4)) {
								String s8 = extractFieldValue("url", s4);
								try {
									String s9 = URLDecoder.decode(s8, "utf-8");
									if (s9 != null && s9.startsWith("http://")) {
										hashmap.put(VideoDefinition.VideoDefinition_SD, s9);
										hashmap.put(VideoDefinition.VideoDefinition_HD, s9);
									}
								} catch (UnsupportedEncodingException unsupportedencodingexception2) {
									unsupportedencodingexception2.printStackTrace();
								}
							}
							break;
						}
						// The last path requests the same index URL again with the extracted value
						// and reads the single-file XML.
						if (videoitem.url.startsWith("http://www.huo520.com/yunparse/index.php?url=")
								&& !Utility.stringIsEmpty(s3)) {
							String s6 = (new StringBuilder(
									"http://www.huo520.com/yunparse/index.php?url="))
									.append(s3).toString();
							HashMap hashmap8 = new HashMap();
							hashmap8.put("Referer", videoitem.title);
							s4 = getHttpUtil()
									.getContent(s6,
											"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
											hashmap8, null, "utf-8",false);
							if (!Utility.stringIsEmpty(s4))
								if (!hasMultipleSegments("< file>", s4)
										&& (s6 = RegexUtil.match("< file><!\\[CDATA\\[(.*?)\\]\\]>",
												s4)[1]) != null
										&& s6.startsWith("http://")) {
									hashmap.put(VideoDefinition.VideoDefinition_SD, s6);
									hashmap.put(VideoDefinition.VideoDefinition_HD, s6);
								}
						}
					} catch (Exception exception4) {
					}
					break;
				}

				// Cases 5 and default fail the page when nothing was found; the next page is
				// tried, and the last page throws.
				case 5:
					// i > level holds only on the final pass, so earlier pages fall through to
					// validateUrls and the loop moves on.
					if ((hashmap == null || hashmap.size() == 0) && i > videoitem.level) {
						throw new ParserException(6, "403 Forbidden");
					}
					break;

				default:
					if ((hashmap == null || hashmap.size() == 0) && i > videoitem.level)
					{
						throw new ParserException(6,
								"parseUrl has no site now");
					}
					break;
				}
			}
			// A map that passes the probe ends the loop; a failing one has been cleared, so the
			// next page starts empty.
			if (validateUrls(hashmap))
				return hashmap;
		}
		throw new ParserException(6, "parser video url fail");

	}

	/**
	 * The body returned by the h5 parse endpoint is itself the stream URL, and it is stored as SD
	 * when no definitions were offered. Otherwise its type= value is rewritten for each definition
	 * in turn. Because s carries over, each rewrite replaces the value left by the previous one;
	 * for example, type=flv becomes type=mp4 for HD after SD.
	 */
	private void addDefinitionUrls(String s, VideoItem videoitem, HashMap hashmap) {
		HashMap hashmap1 = new HashMap();
		hashmap1.put("Referer", videoitem.url);
		s = getHttpUtil()
				.getContent(s,
						"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
						hashmap1, null, "utf-8",false);
		if (!Utility.stringIsEmpty(s))
			if (videoitem == null || videoitem.segments.size() == 0)
				hashmap.put(VideoDefinition.VideoDefinition_SD, s);
			else {
				for (VideoDefinition videodefinition : (List<VideoDefinition>) videoitem.segments) {
					if (videodefinition == VideoDefinition.VideoDefinition_SD) {
						s = replaceTypeParam(s, "flv");
						if (!Utility.stringIsEmpty(s))
							hashmap.put(videodefinition, s);
					} else if (videodefinition == VideoDefinition.VideoDefinition_HD) {
						s = replaceTypeParam(s, "mp4");
						if (!Utility.stringIsEmpty(s))
							hashmap.put(videodefinition, s);
					} else if (videodefinition == VideoDefinition.VideoDefinition_HD2) {
						s = replaceTypeParam(s, "hd2");
						if (!Utility.stringIsEmpty(s))
							hashmap.put(videodefinition, s);
					} else if (videodefinition == VideoDefinition.VideoDefinition_720P
							|| videodefinition == VideoDefinition.VideoDefinition_1080P) {
						s = replaceTypeParam(s, "hd3");
						if (!Utility.stringIsEmpty(s))
							hashmap.put(videodefinition, s);
					}
				}

			}
	}

	// probes the first non-null url; clears the map when it is unreachable or too small
	private static boolean validateUrls(HashMap hashmap) {
		// Only the first non-null URL is probed. A status of 400 or more, or a declared length of
		// 1 to 99 bytes, clears the whole map and returns false; null entries are skipped, and a
		// map holding only nulls returns true.
		if (hashmap == null || hashmap.size() == 0)
			return false;
		for (Map.Entry entry : (Set<Map.Entry>) hashmap.entrySet()) {
			String s = (String) entry.getValue();
			if (s != null) {
				HttpURLConnection conn = null;

				try {
					conn = (HttpURLConnection) new URL(s).openConnection();
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Version", "HTTP/1.1");
					conn.setRequestProperty("Accept", "*/*");
					conn.setRequestProperty("Accept-Encoding", "deflate");
					conn.setRequestProperty("Accept-Charset", "GB2312,utf-8");
					conn.setRequestProperty("Connection", "keep-alive");
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(10 * 1000);
					if (conn.getResponseCode() >= 400) {
						hashmap.clear();
						return false;
					}
					if (conn.getContentLength() > 0 && conn.getContentLength() < 100) {
						hashmap.clear();
						return false;
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}

			}
		}
		return true;
	}

	/**
	 * Returns the value after the name, an optional quote, and : or = with at most one whitespace
	 * on either side, stopping at a quote or comma. For name url and the text "url": "abc" it
	 * returns abc, and it returns "" when nothing matches; the name goes into the pattern
	 * unescaped.
	 */
	private static String extractFieldValue(String s, String s1) {
		String s2 = "";
		Pattern pattern = Pattern.compile(String.format("['\"]?%s[\"']?[\\s]?[:=][\\s]?[\"']?([^\"',]+)[\"']?", new Object[] { s }));
		Matcher matcher = pattern.matcher(s1);
		if (matcher != null && matcher.find() && matcher.groupCount() > 0)
			s2 = matcher.group(1);
		return s2;
	}

	/**
	 * Splits s1 on the tag as a regex, and more than two pieces means the tag occurs at least
	 * twice with text after the last one. Callers reject such a playlist and use only single-file
	 * ones.
	 */
	private static boolean hasMultipleSegments(String s, String s1) {
		String s2[] = s1.split(s);
		return s2 != null && s2.length > 2;
	}

	/**
	 * Replaces every occurrence of the current type= value anywhere in the string, not only in the
	 * parameter. For "a?type=flv&b=1" and "mp4" the result is "a?type=mp4&b=1", and the string is
	 * returned unchanged when the matched value is empty.
	 */
	private static String replaceTypeParam(String s, String s1) {
		String s3;
		String s2 = RegexUtil.match("type=([^&]+)", s)[1];
		if (!Utility.stringIsEmpty(s2))
			s3 = s.replace(s2, s1);
		else
			s3 = s;
		return s3;
	}

	@Override
	public final boolean supports(Uri uri) {
		// Accepts any host containing the site domain, case-insensitively, so subdomains match
		// too.
		boolean flag = uri.getHost().toLowerCase().indexOf("djhuo.com") >= 0;
		return flag;
	}

	/**
	 * The show page is read first to set the page mode and count on videoitem; failures at this
	 * stage are only printed, and parseVideoUrls still runs. When no map results, the
	 * ParserException saved from parseVideoUrls is rethrown; if there is none, a "result is zero"
	 * ParserException is thrown instead.
	 */
	@Override
	public final HashMap parseVideo(Uri uri) {
		HashMap hashmap = new HashMap();
		String site = uri.toString();
		ParserException parserexception = null;
		VideoItem videoitem = new VideoItem(this);
		videoitem.title = site;
		if (!Utility.stringIsEmpty(videoitem.title)) {
			try {
				site = getHttpUtil().getContent(videoitem.title,
						"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
						null, null, "utf-8",false);
				if (!Utility.stringIsEmpty(site)) {
					// The group list is cut at the footer when the footer follows the first group;
					// otherwise it runs to the end of the page.
					int i = site.indexOf("<ul class=\"dslist-group\">");
					int j = site.indexOf("<footer class=\"footer\">");
					if (i != -1) {
						String s1 = "";
						if (j != -1 && j > i)
							s1 = site.substring(i, j);
						else
							s1 = site.substring(i);
						// one group with backup links, or several groups
						int k = countOccurrences(s1, "<ul class=\"dslist-group\">");
						// One group leads to the backup mode with k backup markers giving level k
						// + 1 pages, so two markers give 3. Several groups set the multi-group
						// mode with level equal to the group count. Without a group list, level is
						// untouched here, and parseVideoUrls raises values of 0 or less to 1.
						if (k == 1) {
							videoitem.encrypted = false;
							k = countOccurrences(s1, "备用</a>");
							if (k == 0) {
								videoitem.finished = false;
							} else {
								videoitem.finished = true;
								videoitem.level = k + 1;
							}

						} else if (k > 1) {
							videoitem.encrypted = true;
							videoitem.level = k;
						}
					}
				} else {
					// This throw is caught just below, so an empty page only skips the mode
					// detection.
					throw new ParserException(8, "htmlsource is null");
				}
			} catch (ParserException parserexception1) {
				parserexception1.printStackTrace();
			}
		}
		// hashmap is still empty here, so the check reduces to the title being non-empty.
		if (hashmap.size() == 0 && !Utility.stringIsEmpty(videoitem.title)) {
			try {
				HashMap hashmap2 = parseVideoUrls(videoitem);
				hashmap = hashmap2;

			} catch (ParserException parserexception2) {
				parserexception = parserexception2;
				parserexception.printStackTrace();
			}

		}
		if (hashmap == null || hashmap.size() == 0) {
			if (parserexception != null)
				throw parserexception;
			else
				throw new ParserException(6, "result is zero");
		}
		return hashmap;
	}

}
