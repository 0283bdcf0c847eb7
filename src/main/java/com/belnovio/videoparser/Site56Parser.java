/*
 * Turns a page URL whose host contains "56.com" into a map from VideoDefinition keys to stream
 * URLs. parseVideoInfo first resolves baidu.56.com links through a redirect page. It then pulls
 * the vid out of the URL with four patterns in turn. It tries sources in a fixed order and stops
 * at the first that fills the map: the H5 JSON endpoint, then an embedded "url: '...'" link passed
 * to SohuVideoParser, then the site JSON endpoint. Both JSON loaders share one type-to-definition
 * mapping, and any ParserException still left with an empty map ends the call.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class Site56Parser extends VideoParserBase {
	@Override
	public final boolean accepts(Uri uri) {
		// A substring test, so any host containing 56.com, such as m.56.com or baidu.56.com, is
		// accepted.
		String host = uri.getHost().toLowerCase();
		int index = host.indexOf("56.com");
		return index >= 0;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		Site56ParseContext parseContext = null;
		HashMap result = new HashMap();
		Matcher matcher = null;
		String uriStr = uri.toString();
		// The host is swapped for v.baidu.com, and the first location.href target in that page
		// becomes the URL to parse. An empty page or no match sets uriStr to empty, so no vid
		// pattern matches and the vid check below throws.
		if(uriStr.indexOf("baidu.56.com") > 0){
			String host = uri.getHost();
			String tempUri = uri.toString().replace(host, "v.baidu.com");
			String html = this.getHttpHelper().fetchUrl(tempUri);
			if(!Utility.stringIsEmpty(html)){
				matcher = Pattern.compile("location\\.href['\"]*[\\s]*=[\\s]*['\"]*([^'\"]+)").matcher(html);
				if(matcher != null && matcher.find() && matcher.groupCount() > 0){
					uriStr = matcher.group(1);
				}else
					uriStr = "";
			}
			else
				uriStr = "";
		}
		parseContext = new Site56ParseContext(this);
		String vid = null;
		matcher = null;
		// Mobile URLs carry the id after /id-, and the capture stops at the first dot, so
		// .../id-ABC.html gives ABC.
		if(uriStr.indexOf("m.56.com") > 0){
			matcher = Pattern.compile("/id-([^\\.]+)").matcher(uriStr);
			if(matcher != null && matcher.find() && matcher.groupCount() > 0){
				vid = matcher.group(1);
				if(!Utility.stringIsEmpty(vid))
					parseContext.vid = vid;
			}
		}
		// The fallback patterns run only while vid is still unset, so the first match wins in the
		// order v_, vid-, v-. For example, .../v_ABC123.html gives ABC123.
		if(vid == null || vid.length() == 0){
			matcher = Pattern.compile("v_([^\\.]+)").matcher(uriStr);
			if(matcher != null && matcher.find() && matcher.groupCount() > 0){
				vid = matcher.group(1);
				if(!Utility.stringIsEmpty(vid))
					parseContext.vid = vid;
			}
		}
		if(vid == null || vid.length() == 0){
			matcher = Pattern.compile("vid-([^\\.]+)").matcher(uriStr);
			if(matcher != null && matcher.find() && matcher.groupCount() > 0){
				vid = matcher.group(1);
				if(!Utility.stringIsEmpty(vid))
					parseContext.vid = vid;
			}
		}
		if(vid == null || vid.length() == 0){
			matcher = Pattern.compile("v-([^\\.]+)").matcher(uriStr);
			if(matcher != null && matcher.find() && matcher.groupCount() > 0){
				vid = matcher.group(1);
				if(!Utility.stringIsEmpty(vid))
					parseContext.vid = vid;
			}
		}
		if(Utility.stringIsEmpty(parseContext.vid))
			throw new ParserException(8, "can not find vid");
		
		// Each source runs only while earlier ones left the map empty. A ParserException from a
		// loader is printed and swallowed so the next source is still tried.
		if (result.size() == 0) {
			try {
				this.loadH5Definitions(parseContext.vid, result);
			} catch (final ParserException ex) {
				ex.printStackTrace();
			}
		}
		
		if(result.size() == 0){
			// Fetches the page itself, which may be the redirect target resolved above. A url:
			// '...' literal in it hands the whole parse to SohuVideoParser, whose map is returned
			// as is, skipping the site JSON.
			String html = this.getHttpHelper().fetchUrl(uriStr);
			if(!Utility.stringIsEmpty(html)){
				if(html.contains("url: '")){
					// Element 1 of the returned array is used as the captured URL. The non-greedy
					// group ends at the first closing quote.
					String [] regexMatches = RegexUtils.matchGroups("url: '(.*?)'", html);
					String url = regexMatches[1];
					if(!Utility.stringIsEmpty(url))
						return new SohuVideoParser().parseVideoInfo(Uri.parse(url));
				}
			}
		}
		
		if (result.size() == 0) {
			try {
				this.loadWebDefinitions(parseContext.vid, result);
			} catch (final ParserException ex) {
				ex.printStackTrace();
			}
		}
		
		if (result.size() == 0)
			throw new ParserException(10, "result is zero");

		return result;
	}

	/**
	 * Sends a GET with 10-second connect and read timeouts. It returns true only on HTTP 200 when
	 * the body's first line not starting with # does not start with /flvdownload. An empty body, a
	 * body of only # lines, another status or any Throwable gives false. The connection is
	 * disconnected in finally on every path.
	 */
	private static boolean isUrlReachable2(String urlStr) {
		HttpURLConnection con = null;
		try {
			URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("Version", "HTTP/1.1");
			con.setRequestProperty("Accept", "*/*");
			con.setRequestProperty("Accept-Encoding", "deflate");
			con.setRequestProperty("Accept-Charset", "GB2312,utf-8");
			con.setRequestProperty("Connection", "keep-alive");
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));  
		        String line = null;  
		        while ((line = br.readLine()) != null) {  
		            if(line.startsWith("#")) {
		            	continue;
		            }
		            if (line.startsWith("/flvdownload")) {
		            	return false;
		            }
		            return true;
		        }
			}
			return false;
		} 
		catch (Throwable e) {
			return false;
		}
		finally {
			if(con != null) {
				con.disconnect();
			}
		}
	}
	
	/**
	 * Fetches the H5 JSON for vid, with the current millisecond time as t, and fills result from
	 * its df array; a missing df leaves result untouched.
	 */
	private void loadH5Definitions(String vid, final HashMap result) {
		String url = String.format("http://vxml.56.com/h5json/%s/?t=%s&src=m&callback=jsonp_dfInfo", vid,
				String.valueOf((new Date()).getTime()));
		String res = this.getHttpHelper().fetchString(url,
				"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
		int b = res.indexOf("{");
		int e = res.lastIndexOf("}");
		// The reply is wrapped in a callback, so the text from the first { to the last } is cut
		// out. For jsonp_dfInfo({...}), b is 13. Both indexes must be above zero, so a body that
		// starts with { is not sliced or parsed.
		if (b > 0 && e > 0) {
			res = res.substring(b, e + 1);
			try {
				JSONTokener jsonTokener = new JSONTokener(res);
				JSONObject json = (JSONObject) jsonTokener.nextValue();
				JSONArray vinfo = json.optJSONArray("df");
				if (vinfo == null) {
					return;
				}
				
				for (int i = 0; i < vinfo.length(); i++) {
					JSONObject stream = vinfo.optJSONObject(i);
					if(stream == null) {
						continue;
					}
					
					String type = stream.optString("type");
					url = stream.optString("url");
					if (!type.contains("normal") && !type.contains("clear") && !type.contains("super")) {
						if(url.contains("ca=")){
							url = url.substring(0, url.lastIndexOf("ca="));
						}
						url += "ca=1&prod=56&pt=1&pg=1&start=-1";
						if(!isUrlReachable2(url)) {
							continue;
						}
					}
					
					// normal and qvga map to SD, clear and vga to HD, and super and wvga to HD2. A
					// later stream with the same key overwrites an earlier one, and other types
					// are dropped.
					if (type.equalsIgnoreCase("normal")) {
						result.put(VideoDefinition.VideoDefinition_SD, url);
					} else if (type.equalsIgnoreCase("clear")) {
						result.put(VideoDefinition.VideoDefinition_HD, url);
					} else if (type.equalsIgnoreCase("super")) {
						result.put(VideoDefinition.VideoDefinition_HD2, url);
					} else if (type.equalsIgnoreCase("qvga")) {
						result.put(VideoDefinition.VideoDefinition_SD, url);
					} else if (type.equalsIgnoreCase("vga")) {
						result.put(VideoDefinition.VideoDefinition_HD, url);
					} else if (type.equalsIgnoreCase("wvga")) {
						result.put(VideoDefinition.VideoDefinition_HD2, url);
					}
				}
			} catch (final JSONException ex) {
				ex.printStackTrace();
				// parseVideoInfo catches this and moves on to the next source.
				throw new ParserException(9, "api json callback error");
			}
		}
	}

	/**
	 * Handles streams the same way as loadH5Definitions, but against the site JSON endpoint, whose
	 * whole body is parsed, with streams under info.rfiles. A missing info object throws
	 * ParserException. A missing or empty rfiles leaves result unchanged.
	 */
	private void loadWebDefinitions(String vid, final HashMap result) {
		String url = String.format("http://vxml.56.com/json/%s/?src=site&ref=www.56.com&t=%s", vid,
				String.valueOf((new Date()).getTime()));
		String res = this.getHttpHelper().fetchString(url,
				"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);

		if (!Utility.stringIsEmpty(res)) {
			try {
				JSONObject json = new JSONObject(res);
				JSONObject obj = json.optJSONObject("info");
				if(obj == null){
					throw new ParserException(9, "video review");
				}
				JSONArray vinfo = obj.optJSONArray("rfiles");
				if (vinfo == null || vinfo.length() <= 0) {
					return;
				}
				
				for (int i = 0; i < vinfo.length(); i++) {
					// Unlike the H5 loader, getJSONObject throws JSONException for a non-object
					// entry. That ends the loop through the catch below instead of skipping the
					// entry.
					JSONObject stream = vinfo.getJSONObject(i);
					if(stream == null) {
						continue;
					}
					String type = stream.optString("type");
					url = stream.optString("url");
					if (!type.contains("normal") && !type.contains("clear") && !type.contains("super")) {
						if(url.contains("ca=")){
							url = url.substring(0, url.lastIndexOf("ca="));
						}
						url += "ca=1&prod=56&pt=1&pg=1&start=-1";
						if(!isUrlReachable2(url)) {
							continue;
						}
					}
					if (type.equalsIgnoreCase("normal")) {
						result.put(VideoDefinition.VideoDefinition_SD, url);
					} else if (type.equalsIgnoreCase("clear")) {
						result.put(VideoDefinition.VideoDefinition_HD, url);
					} else if (type.equalsIgnoreCase("super")) {
						result.put(VideoDefinition.VideoDefinition_HD2, url);
					} else if (type.equalsIgnoreCase("qvga")) {
						result.put(VideoDefinition.VideoDefinition_SD, url);
					} else if (type.equalsIgnoreCase("vga")) {
						result.put(VideoDefinition.VideoDefinition_HD, url);
					} else if (type.equalsIgnoreCase("wvga")) {
						result.put(VideoDefinition.VideoDefinition_HD2, url);
					}
				}
			} catch (final JSONException ex) {
				ex.printStackTrace();
				throw new ParserException(9, "web api json error");
			}
		}
	}
}
