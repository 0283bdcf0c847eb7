/*
 * Turns a cloud.letv.com video page address into a map from VideoDefinition to playable URLs.
 * parseVideoInfo first calls loadVideoInfo, which either reads a cached CloudVideoInfo or, in
 * server mode, scrapes the file's details with a login cookie and stores them in the remote cache
 * for later reads. parseVideoInfo then picks one of three routes by the file's extension, play
 * status and v_code: a signed download request, a Base64 m3u8 address, or an XML playlist whose
 * per-definition dispatch URLs are resolved through LetvUrlHelper.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Log;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class LetvCloudParser extends VideoParserBase {
	
	/**
	 * Maps the dispatch keys of the XML playlist route to definitions; parseVideoInfo tries each
	 * key in the map's iteration order.
	 */
	protected final static java.util.HashMap<String, VideoDefinition> definitionMap = new java.util.HashMap<String, VideoDefinition>();
	
	static {
		definitionMap.put("350", VideoDefinition.VideoDefinition_SD);
		definitionMap.put("1000", VideoDefinition.VideoDefinition_HD);
		definitionMap.put("1300", VideoDefinition.VideoDefinition_HD2);
		definitionMap.put("720p", VideoDefinition.VideoDefinition_720P);
		definitionMap.put("1080p", VideoDefinition.VideoDefinition_1080P);
	}
	
	/**
	 * Hashes the URL so that the read and the write for one video share one remote cache key;
	 * callers pass the token-free URL.
	 */
	private static String buildCacheKey(String url) {
		return "LetvCloudParser_" + MD5Util.getMD5String(url) + "_vinfo";
	}
	
	/**
	 * Removes the sso_tk parameter. After an ampersand it cuts the URL at that point, so
	 * "a?x=1&sso_tk=t&y=2" gives "a?x=1". As the first parameter only that pair is removed, so
	 * "a?sso_tk=t&y=2" gives "a?y=2" and "a?sso_tk=t" gives "a".
	 */
	private static String stripToken(String url) {
		int i = url.indexOf("&sso_tk");
		if (i >= 0) return url.substring(0, i);
		i = url.indexOf("?sso_tk=");
		if (i < 0) return url;
		int end = url.indexOf('&', i);
		return end < 0 ? url.substring(0, i) : url.substring(0, i + 1) + url.substring(end + 1);
	}
	
	private CloudVideoInfo loadVideoInfo(String url) {
		CloudVideoInfo videoInfo = null;
		RemoteCacheParser cache = new RemoteCacheParser();
		// Outside server mode this returns null when nothing is cached, and parseVideoInfo turns
		// that into ParserException 8.
		if (!DefaultVideoParser.isServerMod()) {
			String content = cache.getCache(buildCacheKey(stripToken(url)), url);
			if (!Utility.stringIsEmpty(content)) {
				videoInfo = CloudVideoInfo.fromJson(content);
			}
			// outside server mode only the cached info is used
			return videoInfo;
		}
		
		videoInfo = new CloudVideoInfo();

    	// The numeric vid parameter becomes fid; without it the parse stops with ParserException
    	// 5.
    	String fidPattern = "vid=(\\d+)";
		String[] tmp = RegexUtil.matchGroups(fidPattern, url);
		String cookies = "";
		videoInfo.fid = tmp[1];
		if (Utility.stringIsEmpty(videoInfo.fid))
			throw new ParserException(5, "can not find fid from url");

		// A token in the URL is sent as the cookie. Otherwise the cookie string comes from the
		// "ck" field of a cached login record, and a missing record or bad JSON stops the parse
		// with ParserException 6.
		String tk = RegexUtil.matchGroups("sso_tk=([^&]+)", url)[1];
		if (!Utility.stringIsEmpty(tk)) {
			cookies = "sso_tk=" + tk + ";";
			// The token is removed from the url, whether it is the first parameter or a later one.
			url = stripToken(url);
		} else {
			String ssoString = cache.queryCache("letv_vip_sso", url);
			if (Utility.stringIsEmpty(ssoString)) {
				throw new ParserException(6, "can not find letv vip sso");
			}
			try {
				JSONObject sso = new JSONObject(ssoString);
				cookies = sso.optString("ck");
			} catch (JSONException e) {
				throw new ParserException(6, "can not get extra info");
			}
		}
		videoInfo.url = url;
		if (Utility.stringIsEmpty(cookies)) throw new ParserException(6, "cookies empty");
		
		String getExtNamePage = "http://cloud.letv.com/ledisk/gpc/index?vid=" + videoInfo.fid;
		java.util.HashMap<String, String> headers = new java.util.HashMap<String, String>();
		headers.put("Cookie", cookies);
		// The gpc page must contain an extname value or the parse fails with ParserException 10;
		// playstatus and v_code are optional, and v_code is stored Base64-decoded.
		String letvPage = getHttpHelper().fetchString(getExtNamePage, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", 
											headers, null, "utf-8", false);
		tmp = RegexUtil.matchGroups("\"extname\":\"([^\"]+)", letvPage);
		videoInfo.extName = tmp[1];
		if (Utility.stringIsEmpty(videoInfo.extName)) {
			throw new ParserException(10, "extname zero");
		}
		tmp = RegexUtil.matchGroups("<playstatus>([^<]+)</playstatus>", letvPage);
		videoInfo.playStatus = tmp[1];
		tmp = RegexUtil.matchGroups("<v_code>([^<]+)</v_code>", letvPage);
		String vcode = tmp[1];
		if (!Utility.stringIsEmpty(vcode)) {
			byte[] buffer = android.util.Base64.decode(vcode, android.util.Base64.DEFAULT);
			videoInfo.vCode = new String(buffer);
		}

		// In the token branch url has already been stripped, and without a token stripToken leaves
		// it unchanged, so this key equals the one the non-server read builds. Only the fields
		// filled here are written; m3u8Url stays empty on this path.
		new RemoteCacheParser().putCache(buildCacheKey(url), videoInfo.toString(), 3600*5, url);
		
		return videoInfo;
	}
	
	/**
	 * Matches any host containing cloud.letv.com after lowering its case, so subdomains are
	 * accepted too.
	 */
	@Override
	public boolean accepts(android.net.Uri uri) {
		return uri.getHost().toLowerCase().indexOf("cloud.letv.com") >= 0;
	}

	@Override
	public java.util.HashMap parseVideoInfo(Uri uri) {
		CloudVideoInfo videoInfo;
		videoInfo = loadVideoInfo(uri.toString());
		if (null == videoInfo) throw new ParserException(8, "can not find video info");
		
		java.util.HashMap videoUrls = new java.util.HashMap();
		String url = null;
		
		// A substring test: an extname of "MP4" lowers to "mp4", which is found at index 3 of
		// "flvmp4", so the signed download route is taken. An empty extname also matches, at index
		// 0.
		if (Utility.stringIsEmpty(videoInfo.vCode) && (("flvmp4").indexOf(videoInfo.extName.toLowerCase()) >= 0)) {
			String time = new Date().getTime() + "";
			// The signature is an MD5 over fid, the millisecond timestamp and a fixed secret, and
			// the same timestamp is posted alongside it.
			String sign = VideoParser.md5Hex2(videoInfo.fid + time + "YOUR_SIGN_SECRET");
			String strParams = "fid=" + videoInfo.fid + "&timestamp=" + time + "&sign=" + sign;
			java.util.HashMap headers = new java.util.HashMap();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			String jsonString = getHttpHelper().fetchString("http://cloud.letv.com/ledisk/download/index3", 
													"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", 
													headers, strParams.getBytes(), "utf-8", false);
			try {
				org.json.JSONObject envelope = new org.json.JSONObject(jsonString);
				org.json.JSONObject data = envelope.optJSONObject("data");
				if (null != data) {
					url = data.optString("sourceurl");
					// A missing data object or an empty sourceurl leaves the map empty, which ends
					// in ParserException 9 below.
					if (!Utility.stringIsEmpty(url)) videoUrls.put(VideoDefinition.VideoDefinition_HD2, url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException npe) {
				Log.d("LetvCloudParser", videoInfo.url);
				npe.printStackTrace();
			}
		} else if(videoInfo.playStatus.equals("0")) {
			if (!Utility.stringIsEmpty(videoInfo.m3u8Url)) {
				byte[] buffer = android.util.Base64.decode(videoInfo.m3u8Url, android.util.Base64.DEFAULT);
				url = new String(buffer);
				if (!Utility.stringIsEmpty(url))
					videoUrls.put(VideoDefinition.VideoDefinition_HD2, url);
			}
		} else if (videoInfo.playStatus.equals("1")) {
			new VideoParser();
			try {
				// External entities are turned off where the parser supports the features, since
				// vCode comes from a fetched page.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException ignored) {
					// the platform parser does not support these features
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				// vCode holds an XML document whose first playurl element contains JSON text with
				// a dispatch object.
				Document doc = builder.parse(new InputSource(new StringReader(videoInfo.vCode)));
				NodeList videoNodes = doc.getElementsByTagName("playurl");
				if (videoNodes != null && videoNodes.getLength() > 0) {
					Element playurlEle = (Element) videoNodes.item(0);
					url = playurlEle.getTextContent();
					JSONObject strObj = new JSONObject(url);
					JSONObject dispatch = strObj.optJSONObject("dispatch");
					if (dispatch != null) {
						for(Map.Entry<String, VideoDefinition> def : definitionMap.entrySet()) {
							JSONArray durl = dispatch.optJSONArray(def.getKey());
							if (durl != null && durl.length() > 0) {
								String jsonUrl = durl.optString(0);
								if (!Utility.stringIsEmpty(jsonUrl)) {
									// Each dispatch URL is completed with fixed query parameters
									// and its rateid, then fetchBestUrl resolves it to one node;
									// each call may wait up to five seconds.
									jsonUrl = jsonUrl + "&ctv=pc&m3v=1&termid=1&format=1&hwtype=un&ostype=Linux&tag=letv&sign=letv&expect=3&tn=0.6908448720350862&pay=0&rateid=";
									// Each definition requests its own rateid, the dispatch key.
									jsonUrl += def.getKey();
									jsonUrl = LetvUrlHelper.fetchBestUrl(jsonUrl);
									if (!Utility.stringIsEmpty(jsonUrl)) videoUrls.put(def.getValue(), jsonUrl);
								}
							}
						}
					}
				}
				
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Every route that found nothing arrives here with an empty map and fails with
		// ParserException 9.
		if (videoUrls.size() == 0)
			throw new ParserException(9, "can not find sourceurl");
		return videoUrls;
	}
	
}
