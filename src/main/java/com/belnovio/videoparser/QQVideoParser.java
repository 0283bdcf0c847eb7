/*
 * Resolves a video page URL into a map from VideoDefinition to a playable stream URL.
 * parseVideoInfo gets a video id from extractVideoId, then asks the gethls service for an XML
 * reply and reads a url element from it. It fetches that playlist and uses extractTarget to pick a
 * line, which it joins to the playlist's directory. Only the SD entry is ever filled, and every
 * failure ends in a ParserException. extractPlayUrl, mergeUrls and definitionMap serve
 * getinfo-style JSON replies and segment lists and are not called from parseVideoInfo.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QQVideoParser extends VideoParserBase {
	/**
	 * The definition names of the getinfo API.
	 */
	protected static final HashMap definitionMap = new HashMap();
	static {
		definitionMap.put("sd", VideoDefinition.VideoDefinition_SD);
		definitionMap.put("hd", VideoDefinition.VideoDefinition_HD);
		definitionMap.put("shd", VideoDefinition.VideoDefinition_HD2);
		definitionMap.put("fhd", VideoDefinition.VideoDefinition_1080P);
	}

	/**
	 * The play URL in a getinfo reply: the first cdn url of the first video, then its file name
	 * and key. "" when a part is missing.
	 */
	protected static String extractPlayUrl(JSONObject info) {
		JSONObject vl = info.optJSONObject("vl");
		JSONArray vi = vl == null ? null : vl.optJSONArray("vi");
		JSONObject video = vi == null ? null : vi.optJSONObject(0);
		if (video == null)
			return "";
		JSONObject ul = video.optJSONObject("ul");
		JSONArray ui = ul == null ? null : ul.optJSONArray("ui");
		JSONObject cdn = ui == null ? null : ui.optJSONObject(0);
		String base = cdn == null ? "" : cdn.optString("url");
		String fileName = video.optString("fn");
		String key = video.optString("fvkey");
		if (Utility.stringIsEmpty(base) || Utility.stringIsEmpty(fileName) || Utility.stringIsEmpty(key))
			return "";
		return base + fileName + "?vkey=" + key;
	}

	/**
	 * Segment URLs make one play URL only when there is a single segment; otherwise "".
	 */
	protected static String mergeUrls(List<String> urls) {
		// An empty list also gives "", so callers cannot tell zero segments from several by this
		// value.
		return urls.size() == 1 ? urls.get(0) : "";
	}

	/**
	 * Tries three sources in order and stops at the first non-empty id: group 1 of a pattern on
	 * the URL, then a checked fourth group of a five-group pattern, then group 1 of a pattern on
	 * the fetched page. Returns null when all three fail, and parseVideoInfo turns that into error
	 * 8.
	 */
	protected final VideoIdHolder extractVideoId(String url) {
		VideoIdHolder result = null;
		String[] parts = RegexUtil.matchGroups("",
				url);
		String videoId = parts[1];
		if (Utility.stringIsEmpty(videoId)) {
			parts = RegexUtil
					.matchGroups("",
							url);
			if (parts.length == 5) {
				String tag01 = parts[1];
				String tag02 = parts[2];
				String tag03 = parts[3];
				String target = parts[4];
				int len = target.length();

				// Each check blanks target on failure. For example, "abcdefghijk" with groups
				// "ab", "j" and "k" passes: "ab" is at 0, "j" at 9 (11-2), "k" at 10 (11-1), and
				// the length is 11.
				if (target.indexOf(tag01) != 0) {
					target = "";
				}
				if (!(target.indexOf(tag02) == len - 2)) {
					target = "";
				}
				if (!(target.indexOf(tag03) == len - 1)) {
					target = "";
				}
				if (!(target.length() == 11)) {
					target = "";
				}

				videoId = target;
			}
		}

		// This last fallback costs a network fetch of the page itself.
		if (Utility.stringIsEmpty(videoId)) {
			parts = RegexUtil.matchGroups("", getHttpHelper()
					.fetchUrl(url));
			videoId = parts[1];
		}

		if (!Utility.stringIsEmpty(videoId)) {
			result = new VideoIdHolder(this);
			result.videoId = videoId;
		}

		return result;
	}

	// Returns the last non-comment line that follows the marker line.
	private static String extractTarget(String xmlDom) {
		StringReader reader = new StringReader(xmlDom);
		BufferedReader bufReader = new BufferedReader(reader);
		String line = null;
		String lastLine = null;
		String target = null;

		try {
			// Once a line containing the marker is seen, lastLine stops changing, so every later
			// line takes the first branch. For the lines marker, "#a", "s1.ts", "#b", "s2.ts",
			// target ends as "s2.ts". If input ends in a run of # lines, the inner loop reaches
			// end of input and target ends null.
			while ((line = bufReader.readLine()) != null) {
				if (line != null && lastLine != null
						&& lastLine.indexOf("") != -1) {
					if (line.indexOf("#") == -1) {
						target = line;
						continue;
					}

					while ((line = bufReader.readLine()) != null) {
						if (line.indexOf("#") == -1)
							break;
					}

					target = line;
					continue;
				}

				lastLine = line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return target;
	}

	@Override
	public HashMap parseVideoInfo(Uri parseUri) {
		HashMap urls = new HashMap();
		VideoIdHolder vid = extractVideoId(parseUri.toString());
		if (vid == null || Utility.stringIsEmpty(vid.videoId))
			throw new ParserException(8,
					"can not find videoId");
		String url = "http://vv.video.qq.com/gethls?vid=" + vid.videoId
				+ "&otype=xml&format=2";
		String result = null;
		try {
			NodeList childNodes;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Refusing DOCTYPE declarations keeps the parser from loading DTDs or entities
				// named in the fetched XML. Parsers without this feature throw, and parsing then
				// goes on with default settings.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			// parse(String) treats the string as a URI and fetches it itself, so this step does
			// network I/O.
			Document doc = factory.newDocumentBuilder().parse(url);
			NodeList nodes = doc.getElementsByTagName("");
			// Walks the first element of the outer tag, then its first inner-tag element, then the
			// first url element beneath it. A missing level at any step leaves result null.
			if (nodes != null && nodes.getLength() > 0
					&& (childNodes = ((Element) nodes.item(0))
							.getElementsByTagName("")) != null
					&& childNodes.getLength() > 0
					&& (childNodes = ((Element) childNodes.item(0))
							.getElementsByTagName("url")) != null
					&& childNodes.getLength() > 0)
				result = childNodes.item(0).getTextContent();
		} catch (SAXException e) {
			// Parse or fetch failures are only printed, leaving result null. That leads to the
			// error-10 exception below, whose message is the gethls URL.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		if (!Utility.stringIsEmpty(result)) {
			String html = getHttpHelper().fetchUrl(result);
			String target = extractTarget(html);
			if (Utility.stringIsEmpty(target))
				throw new ParserException(10,
						"can not get realUrl");
			else {
				String basePath = null;
				Pattern ptn = Pattern.compile("(.*/)");
				Matcher matcher = ptn.matcher(result);
				if (matcher != null && matcher.find()) {
					if (matcher.groupCount() > 0) {
						basePath = matcher.group(1);
					}
				}

				url = basePath + target;
				urls.put(VideoDefinition.VideoDefinition_SD, url);
			}
		}

		if (urls.size() == 0)
			throw new ParserException(10, url);
		if (urls.size() == 0)
			throw new ParserException(13,
					"QQParser zero result");
		return urls;
	}

	@Override
	public final boolean accepts(Uri uri) {
		return uri.getHost().toLowerCase().indexOf("") >= 0;
	}
}
