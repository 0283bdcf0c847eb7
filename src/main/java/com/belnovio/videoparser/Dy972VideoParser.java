/*
 * Resolves a stream URL for an accepted page by reading the line and episode from the page URL,
 * following the page's player frame to a script holding the episode list, and taking a source id
 * and type from the chosen entry. resolveSources turns that pair into streams by type, either
 * directly, through another fetch, or by handing a built page URL to another parser, with a last
 * fallback that parses a URL id as a page. The parse state lives in instance fields that
 * parseVideoInfo resets and resolveSources reads, so one instance handles one call at a time. An
 * empty result ends in a ParserException.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.json.JSONArray;

public final class Dy972VideoParser extends VideoParserBase {
	private HashMap headers = new HashMap();
	private int lineIndex = 0;
	private int episodeIndex = 0;
	private String sourceId = "";
	private String sourceType = "";
	/**
	 * Referer for playing the resolved stream; resolveSources sets it for hd_iask and bdhd, and
	 * only the bdhd path reads it.
	 */
	private String refererUrl = "";
	
	@Override
	public boolean accepts(Uri uri) {
		return uri.getHost().indexOf("972dy.com") >= 0;
	}

	/**
	 * Fetches the site's player page for a source type and returns its first href value, or
	 * failing that the first iframe src; returns an empty string when neither matches or anything
	 * throws.
	 */
	private String fetchPlayerUrl(String key) {
		try {
			String url = "http://www.972dy.com/player/playdy/" + key + ".html";
			WebSourceFetcher httpFetcher = this.getHttpHelper();
			HashMap<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Referer", "http://www.972dy.com/player/player.html");
						String result = httpFetcher.fetchString(url,
					"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
					headerMap, null, "utf-8", false);
						if (!Utility.stringIsEmpty(result)) {
							String[] regxArr = RegexUtil.matchGroups("href=[\"]?([^\"]+)", result);
				if (Utility.stringIsEmpty(regxArr[1])) {
					regxArr = RegexUtil.matchGroups("iframe src=[\"]?([^']+)", result);
				}
							if (!Utility.stringIsEmpty(regxArr[1])) {
								return regxArr[1];
							}
					}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private HashMap resolveSources(HashMap streams) {
		// Only ParserException is caught here; anything else thrown while resolving reaches
		// parseVideoInfo's caller, since the call there sits outside its try.
		try {
			if (!Utility.stringIsEmpty(sourceType) && !Utility.stringIsEmpty(sourceId)) {
				if (sourceType.equals("hd_iask")) {
					// An hd_iask id is used as the stream itself, and only when it is an http URL
					// containing ppvod and either m3u8 or mp4.
					if (sourceId.startsWith("http") && sourceId.contains("ppvod") && (sourceId.contains("m3u8") || sourceId.contains("mp4"))) {
						refererUrl = "http://www.972dy.com/player/playdy/hd_iask.html";
					    streams.put(VideoDefinition.VideoDefinition_HD2, sourceId);
					}
				} else if (sourceType.equals("bdhd")) {
					// The player page supplies an API prefix; the id is appended directly to it,
					// and the stream is the quoted value of the urlplay assignment in the answer.
					String apiUrl = fetchPlayerUrl("bdhd");
					if (!Utility.stringIsEmpty(apiUrl)) {
						String url = apiUrl + sourceId;
						refererUrl = url;
						HashMap<String, String> headerMap = new HashMap<String, String>();
						headerMap.put("Referer", "http://www.972dy.com/player/playdy/bdhd.html");
						WebSourceFetcher httpFetcher = this.getHttpHelper();
						String result = httpFetcher.fetchString(url,
								"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
								headerMap, null, "utf-8", false);
						if (!Utility.stringIsEmpty(result)) {
							String[] regxArr = RegexUtil.matchGroups("urlplay[\\s]?=[\\s]?['\"]{1}([^'\"]+)", result);
							if (!Utility.stringIsEmpty(regxArr[1])) {
							    streams.put(VideoDefinition.VideoDefinition_HD2, regxArr[1]);
							}
						}
					}
				} else if (sourceType.equals("youku")) {
					// An id that is not already a page URL of that site is turned into one and
					// given to the matching parser, whose result replaces the map; a URL id is
					// left for the fallback below.
					if (!sourceId.startsWith("http://v.youku.com")) {
						String url = "http://v.youku.com/v_show/id_" + sourceId + ".html";
						streams = new YoukuParser().parseVideoInfo(Uri.parse(url));
					}
				} else if (sourceType.equals("qvod")) {
					// 先取站点提供的参数，再由解析器生成播放地址
					if (!sourceId.startsWith("http")) {
						// The qvod id is looked up with AcfunInfoFetcher, and AcfunParser adds the
						// streams into the existing map.
						AcfunInfoFetcher infoFetcher = new AcfunInfoFetcher(this);
						AcFunVideoInfo acFunVideoInfo = infoFetcher.fetchVideoInfo(sourceId);
						AcfunParser parser = new AcfunParser(AcfunParser.flashDataUrlFormat, "8bdc7e1a");
						parser.collectStreams(acFunVideoInfo, streams);
					}
				} else if (sourceType.equals("qq")) {
					if (!sourceId.startsWith("http")) {
						String url = "https://v.qq.com/x/cover/xxx/" + sourceId + ".html";
						streams = new QQVideoParser().parseVideoInfo(Uri.parse(url));
					}
				}
				
				// 如果解析失败，sourceId是个url，直接去播放
				if ((streams == null || streams.size() == 0) && (sourceId.startsWith("http://") || sourceId.startsWith("https://"))) {
					Uri uri = Uri.parse(sourceId);
				    DefaultVideoParser parser = new DefaultVideoParser();
					VideoParserBase realParser = parser.getParserByUrl(uri);
					if (realParser == null) {
						throw new ParserException(7, "can not parser " + uri.toString());
					}
					streams = realParser.parseVideoInfo(uri);
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return streams;
	}

    @Override
    public HashMap parseVideoInfo(Uri uri) {
		HashMap streams = new HashMap();
		// Reset so a failed parse cannot reuse the previous call's id and type.
		this.sourceId = "";
		this.sourceType = "";
		this.refererUrl = "";
		String url = uri.toString();
		// These index parses sit outside the try, so a failure here throws to the caller.
		String[] lineArr = RegexUtil.matchGroups("player-([\\d]+)", url);
		this.lineIndex = Integer.parseInt(lineArr[1]);
		String[] episodeArr = RegexUtil.matchGroups("-([\\d]+)\\.html", url);
		this.episodeIndex = Integer.parseInt(episodeArr[1]);
		try {
			WebSourceFetcher httpFetcher = this.getHttpHelper();
			String content = httpFetcher.fetchUrl(url);
			if (!Utility.stringIsEmpty(content)) {
				// The player frame's src is the first one after the END:TOP marker, a
				// site-relative path made absolute with the site prefix; a marker at index 0
				// counts as absent.
				int offset = content.indexOf("<!--END:TOP-->");
				if (offset > 0) {
					String suffix = content.substring(offset);
					String srcUrl = RegexUtil.matchGroups("src[\\s]?=[\\s]?['\"]{1}([^'\"]+)", suffix)[1];
					if (!Utility.stringIsEmpty(srcUrl)) {
						srcUrl = "http://www.972dy.com" + srcUrl;
						String fileListText = this.getHttpHelper().fetchUrl(srcUrl);
						if (!Utility.stringIsEmpty(fileListText)) {
							int offset2 = fileListText.indexOf("[");
							int offset3 = fileListText.indexOf("]]]");
							if (offset2 > 0 && offset3 > 0) {
								int offset4 = offset3 + 3;
								// 只截取其中的数组部分作为 json
								String fileListDataText = fileListText.substring(offset2, offset4);
							    if (!Utility.stringIsEmpty(fileListDataText)) {
									JSONArray jsonArray = new JSONArray(fileListDataText);
									if (jsonArray.length() > 0) {
										// 解析线路
										JSONArray lineArray = jsonArray.optJSONArray(lineIndex);
										if (lineArray != null && lineArray.length() > 0) {
											// 解析集数
											JSONArray episodeArray = lineArray.optJSONArray(1);
											String episodeText = episodeArray.optString(episodeIndex);
											sourceId = episodeText.split("\\$")[1];
											sourceType = episodeText.split("\\$")[2];
										}
									}
							    }
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// resolveSources can return a different map object, so its result replaces streams.
		streams = resolveSources(streams);
		if (streams != null && streams.size() > 0) {
			// bdhd
			if (sourceType.equals("bdhd")) {
				HashMap<String, String> headerMap = new HashMap<String, String>();
	            headerMap.put("Referer", refererUrl);
						String headerString = toJsonString(headerMap);
				if (!Utility.stringIsEmpty(headerString)) {
				    headers.put("httpHeader", headerString);
				    headers.put("decodeType", "2");
            				putCache(uri.toString(), headers);
				}
			}
		} else {
			// A null or empty map ends in ParserException code 8 instead of a return.
			throw new ParserException(8, "result is zero");
		}
			
		return streams;
		
    }
}
