/*
 * Resolves video pages on hosts containing 163.com or 126.com into a map from VideoDefinition to
 * stream URL. parseVideoInfo fetches the page and looks for an appsrc direct link, a video id and
 * a topic id. When no topic id is found, it searches the first embed tag and then falls back to
 * defaults. A direct link becomes the only SD entry; otherwise the ids select an XML document
 * whose per-definition flv elements supply the URLs. Failures raise ParserException: code 8 when
 * no video id is found, and code 10 when the XML can't be parsed or yields nothing.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class NeteaseParser extends VideoParserBase {
	/**
	 * Maps XML element names in the interface document to the definition that each one's first flv
	 * child URL is stored under; iteration order doesn't matter because each key is written once.
	 */
	private static final HashMap<String, VideoDefinition> tagToDefinition;
	static{
		tagToDefinition = new HashMap<String, VideoDefinition>();
		tagToDefinition.put("flvUrl", VideoDefinition.VideoDefinition_SD);
		tagToDefinition.put("hdUrl", VideoDefinition.VideoDefinition_HD);
		tagToDefinition.put("shdUrl", VideoDefinition.VideoDefinition_HD2);
	}
	public NeteaseParser() {
		String ua = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
		getHttpHelper().setUserAgent(ua);
	}
	@Override
	public boolean accepts(Uri uri) {
		String host = uri.getHost().toLowerCase();
		// This is a substring match, so any host merely containing these strings is accepted.
		return host.indexOf("163.com") >= 0 || host.indexOf("126.com") >= 0;
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {
		HashMap result = new HashMap();
		String url = uri.toString();
		// The id is the nine characters, none a slash or dot, just before .html; when that yields
		// an empty id, the nine characters after a # are tried, e.g. ...#ABCDEFGHI.
		String ret = RegexUtil.matchGroups("([^/.]{9})\\.html", url)[1];
		String videoId = ret;
		if (Utility.stringIsEmpty(videoId)){
			ret = RegexUtil.matchGroups("#([^/.]{9})", url)[1];
			videoId = ret;
		}
		String content = getHttpHelper().fetchUrl(url);
		// An appsrc value on the page is a direct media link that skips the XML lookup entirely.
		String appsrc = RegexUtil.matchGroups("appsrc[\\s]*:[\\s]*[']?([^']+)", content)[1];
		String topicId = RegexUtil.matchGroups("[\"]?topicid[\"]?[\\s]*:[\\s]*[\"]?([^\"]+)", content)[1];
		if (Utility.stringIsEmpty(topicId)) {
			// Without a topic id the search moves to the first embed tag; content is cut to the
			// text between <embed and the next >, so when an embed exists the later fallbacks also
			// search only that text.
			int posStart = content.indexOf("<embed");
			if (posStart > 0) {
				content = content.substring(posStart + "<embed".length());
				int posEnd = content.indexOf(">");
				if (posEnd > 0)
					content = content.substring(0, posEnd);
				if (Utility.stringIsEmpty(videoId))
					videoId = RegexUtil.matchGroups("vid=([^/.]{9})", content)[1];
				topicId = RegexUtil.matchGroups("topicid=([0-9]+)", content)[1];
			}
			if (Utility.stringIsEmpty(videoId))
				videoId = RegexUtil.matchGroups("\"vid\":[\\s]?\"([^\"]+)", content)[1];
			if (Utility.stringIsEmpty(topicId))
				topicId = RegexUtil.matchGroups("[\"]?topicid[\"]?[\\s]*:[\\s]*[\"]?([^\"]+)", content)[1];
		}
		// This default topic id is used in the interface URL when none was found anywhere.
		if (Utility.stringIsEmpty(topicId))
			topicId = "0005";
		NeteaseVideoInfo info;
		// An appsrc link wins over the ids; only without it is a video id required, and its
		// absence throws code 8.
		if (!Utility.stringIsEmpty(appsrc)){
			info = new NeteaseVideoInfo(this);
			info.directUrl = appsrc;
		}else{
			if (Utility.stringIsEmpty(videoId))
				throw new ParserException(8, "can not find video info");
			info = new NeteaseVideoInfo(this);
			info.videoId = videoId;
			info.topicId =  topicId;
		}
		if (!Utility.stringIsEmpty(info.directUrl))
			result.put(VideoDefinition.VideoDefinition_SD,info.directUrl);
		else{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Turns off loading of external general and parameter entities for the parser that
				// reads the remote XML.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException featureError) {
				// not every platform parser supports these features
			}
			DocumentBuilder db = null;
			Document doc = null;

			// The path uses the second-to-last and last characters of the video id, then
			// topicId_videoId; e.g. videoId ABCDEFGHI with topic 0005 gives
			// .../video/H/I/0005_ABCDEFGHI.xml. The id must therefore have at least two
			// characters.
			String interfaceUrl = String.format("http://xml.ws.126.net/video/%s/%s/%s_%s.xml", info.videoId.charAt(info.videoId.length()-2), info.videoId.charAt(info.videoId.length()-1), info.topicId, info.videoId);
			// Logging is best effort; a failure here is printed and doesn't stop parsing.
			try {
				JSONObject logObj = new JSONObject();
	            logObj.put("iface", interfaceUrl);
	            DefaultVideoParser.parserLog(logObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Parse, I/O and configuration errors are only printed; the null document left behind
			// is what turns them into code 10.
			try {
				db = dbf.newDocumentBuilder();
				doc = db.parse(interfaceUrl);
			} catch (SAXException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			}
			if(doc == null)
				throw new ParserException(10, "can not parse interface");
			// For each definition tag, only the first matching element and its first flv child are
			// read; empty text is skipped, so a definition may be missing from the result.
			for (Map.Entry<String, VideoDefinition> entry : tagToDefinition.entrySet()) {
				NodeList vd = doc.getElementsByTagName(entry.getKey());
				if (vd != null && vd.getLength() > 0) {
					Element eleVd = (Element) vd.item(0);
					NodeList flv = eleVd.getElementsByTagName("flv");
					if (flv != null && flv.getLength() > 0) {
						Element eleFlv = (Element) flv.item(0);
						String vdUrl = eleFlv.getTextContent();
						if (!Utility.stringIsEmpty(vdUrl))
							result.put(entry.getValue(), vdUrl);
					}
				}
			}
		}
		// An empty map reaches this point only on the XML path, when no tag yielded a URL.
		if(result.size() == 0)
			throw new ParserException(10, "can not find any vd info");
		return result;
	}

}
