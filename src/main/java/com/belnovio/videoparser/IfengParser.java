/*
 * Turns a page on a matching host into play URLs keyed by definition. buildVideoInfo first takes a
 * 36-character id from the last path segment when the URL has no 'video_'. It fetches the page
 * only when that gives no vid, and then reads id, vid, duration and skey from the page.
 * parseVideoInfo then tries an XML listing and two JSONP endpoints in order, each only while the
 * result is still empty. A failure in one source is remembered and thrown only if every source
 * leaves the result empty.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class IfengParser extends VideoParserBase {
	/**
	 * Never returns null; any field that is not found stays an empty string. A failed fetch is
	 * only logged, which leaves vid empty for the caller to reject.
	 */
	private IfengVideoInfo buildVideoInfo(String url) {
		IfengVideoInfo vinfo = new IfengVideoInfo(this);
		vinfo.pageUrl = url;

		if (!url.contains("video_")) {
			String[] strs = url.split("/");
			// The regex matches the segment's leading run of non-dot characters, so 'abc.shtml'
			// gives 'abc'. The id is kept only when it is exactly 36 characters long.
			String id = RegexUtil.matchGroups("([^\\.]+)",
					strs[strs.length - 1])[1];
			if (!Utility.stringIsEmpty(id) && id.length() == 36) {
				vinfo.vid = id;
			}
		}

		if (Utility.stringIsEmpty(vinfo.vid)) {
			String content = "";
			try {
				content = getHttpHelper().fetchUrl(url);
			} catch (ParserException e) {
				e.printStackTrace();
			}
			if (!Utility.stringIsEmpty(content)) {
				// A meta refresh to the site's 404 page stops parsing with an exception instead of
				// returning an empty vid.
				if (content
						.contains("<meta http-equiv=\"refresh\"")
						&& content
								.contains("url=http://v.ifeng.com/404.html"))
					throw new ParserException(8, "pageurl 404 error");
				if (content.indexOf("videoinfo") > 0) {
					String id = extractParam("id",content);
					if (!Utility.stringIsEmpty(id))
						vinfo.infoId = id;

					// A vid found on the page takes priority. Otherwise the page id serves as the
					// vid, but not on URLs that contain 'video_'.
					String vid = extractParam("vid",
							content);
					if (!Utility.stringIsEmpty(vid))
						vinfo.vid = vid;
					else {
						if (!Utility.stringIsEmpty(id)
								&& !url.contains("video_"))
							vinfo.vid = id;
					}

					String duration = extractParam(
							"duration", content);
					if (!Utility.stringIsEmpty(duration))
						vinfo.duration = duration;

					String skey = extractParam("skey",
							content);
					if (!Utility.stringIsEmpty(skey))
						vinfo.skey = skey;
				}
			}
		}

		return vinfo;
	}

	/**
	 * The XML path is built from vid's second-to-last character, then its last two characters,
	 * then the full vid. For example, 'ab12cd' gives .../c/cd/ab12cd.xml. Any error, including the
	 * method's own ParserExceptions, is rewrapped in a new ParserException that keeps only the
	 * message.
	 */
	private static void loadXmlVideos(IfengVideoInfo vinfo, HashMap result) {
		if (Utility.stringIsEmpty(vinfo.vid)) {
			throw new ParserException(6, "vid is empty");
		}
		String videoXmlUrl = "";
		try {
			videoXmlUrl = String
					.format("http://vxml.ifengimg.com/video_info_new/%s/%s/%s.xml",
							vinfo.vid.charAt(vinfo.vid.length() - 2),
							vinfo.vid.substring(vinfo.vid.length() - 2,
									vinfo.vid.length()), vinfo.vid);

			// The features are set on the factory before newDocumentBuilder, because a builder
			// takes its settings from the factory when it is created.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// the platform parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The document is fetched straight from the URI, not through getHttpHelper.
			Document doc = db.parse(videoXmlUrl);
			Element videosElement = (Element) doc
					.getElementsByTagName("videos").item(0);
			if (videosElement == null)
				throw new ParserException(6, "videos is empty");
			NodeList videosElements = videosElement
					.getElementsByTagName("video");
			if (videosElements == null || videosElements.getLength() <= 0)
				throw new ParserException(6, "video is empty");
			// Type 350k maps to SD, 500k to HD and 1M to HD2, and any other type is skipped. A
			// later element with the same type overwrites an earlier one.
			for (int i = 0; i < videosElements.getLength(); i++) {
				Element videoElement = (Element) videosElements.item(i);
				String type = videoElement.getAttribute("type");
				String videoUrl = videoElement.getAttribute("VideoPlayUrl");
				if (type.equals("350k")) 
					result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
				else if (type.equals("500k")) {
					result.put(VideoDefinition.VideoDefinition_HD, videoUrl);
				} else if (type.equals("1M")) {
					result.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
				}
			}
		} catch (Throwable throwable) {
			throw new ParserException(6, throwable.getMessage());
		}
	}

	/**
	 * apiUrl must contain one %s, which receives the vid. An empty response adds nothing and
	 * throws nothing. A response without usable braces, or with bad JSON, ends in a
	 * ParserException, because the outer catch rewraps every Throwable.
	 */
	private void loadJsonVideos(String apiUrl, IfengVideoInfo vinfo,
			HashMap result) {
		if (Utility.stringIsEmpty(vinfo.vid)) {
			throw new ParserException(6, "vid is empty");
		}

		String playmsgUrl = String.format(apiUrl, vinfo.vid);
		try {
			String str = getHttpHelper().fetchUrl(playmsgUrl);
			if (!Utility.stringIsEmpty(str)) {
				// the response is JSONP; cut out the JSON object inside the callback
				int l = str.indexOf("{");
				int r = str.lastIndexOf("}");
				if (l > 0 && r > 0) {
					JSONObject json;
					try {
						str = str.substring(l, r + 1);
						JSONTokener jsonTokener = new JSONTokener(str);
						json = (JSONObject) jsonTokener.nextValue();
						String videoUrl = "";
						// The lower-case key is checked before the camel-case one, and the single
						// URL found fills both SD and HD.
						if (json.has("videoplayurl"))
							videoUrl = json.getString("videoplayurl");
						else if (json.has("videoPlayUrl"))
							videoUrl = json.getString("videoPlayUrl");
						if (!Utility.stringIsEmpty(videoUrl)) {
							result.put(VideoDefinition.VideoDefinition_SD, videoUrl);
							result.put(VideoDefinition.VideoDefinition_HD, videoUrl);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						throw new ParserException(9, vinfo.pageUrl);
					}
				} else
					throw new ParserException(10, vinfo.pageUrl);
			}
		} catch (Throwable throwable) {
			throw new ParserException(6, throwable.getMessage());
		}
	}

	@Override
	public final boolean accepts(Uri pageUri) {
		if (pageUri.getHost().toLowerCase().indexOf("ifeng.com") >= 0)
			return true;
		return false;
	}

	/**
	 * se holds the most recent failure. Each source runs only while result is still empty, so a
	 * successful XML load skips both JSON endpoints.
	 */
	@Override
	public final HashMap parseVideoInfo(Uri pageUri) {
		HashMap result = new HashMap();
		ParserException se = null;
		IfengVideoInfo vinfo = buildVideoInfo(pageUri.toString());
		
		if (Utility.stringIsEmpty(vinfo.vid))
			throw new ParserException(6, "vid is empty");
		
		if (result.size() == 0 && !Utility.stringIsEmpty(vinfo.vid)) {
			try {
				loadXmlVideos(vinfo, result);
			} catch (ParserException e) {
				se = e;
			} catch (Throwable ex) {
				se = new ParserException(6, ex.getMessage());
			}
		}

		if (result.size() == 0 && !Utility.stringIsEmpty(vinfo.vid)) {
			try {
				loadJsonVideos(
						"http://dyn.v.ifeng.com/cmpp/wideo_msg_news.js?guid=%s&callback=html5video&param=playermsg",
						vinfo, result);
			} catch (ParserException e) {
				se = e;
			} catch (Throwable ex) {
				se = new ParserException(6, ex.getMessage());
			}
		}

		if (result.size() == 0 && !Utility.stringIsEmpty(vinfo.vid)) {
			try {
				loadJsonVideos(
						"http://dyn.v.ifeng.com/cmpp/video_msg_ipad.js?msg=%s&callback=html5video&param=playermsg",
						vinfo, result);
			} catch (ParserException e) {
				se = e;
			} catch (Throwable ex) {
				se = new ParserException(6, ex.getMessage());
			}
		}

		// Any result wins over an earlier error. With no result, the last error is thrown; the
		// generic message is used only when no source failed.
		if (result.size() != 0)
			return result;
		if (se != null)
			throw se;
		throw new ParserException(6, "result is zero");
	}
}
