package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SinaVideoParser extends VideoParser {
	public SinaVideoParser() {
		super();
		getHttpRequest().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}
	
	private HashMap<String, String> parseFallbackSources(String url, String html, HashMap<String, String>  sources) {
		String videoid = "";
		if(url.toLowerCase().indexOf("#") >= 0) {
			Pattern p = Pattern.compile("#([0-9]+)");
			Matcher m = p.matcher(url);
			if(m != null && m.find() && m.groupCount() > 0) {
				videoid = m.group(1);
				videoid = String.format("http://v.iask.com/v_play_ipad.php?vid=%s&tags=videoapp_iPhone", videoid);
				sources.put(VideoDefinition.VideoDefinition_SD, videoid);
				return sources;
			}
		}
		Pattern p1 = Pattern.compile("['\"]*ipad_vid['\"]*[\\s]*:[\\s]*['\"]?([0-9]+)['\"]?");
		Matcher m1 = p1.matcher(html);
		if(m1 != null && m1.find() && m1.groupCount() > 0) {
			videoid = m1.group(1);
			if(!videoid.equals("0") && !Utility.stringIsEmpty(videoid)) {
				videoid = String.format("http://v.iask.com/v_play_ipad.php?vid=%s&tags=videoapp_iPhone", videoid);
				sources.put(VideoDefinition.VideoDefinition_SD, videoid);
				sources.put(VideoDefinition.VideoDefinition_HD, videoid);
			}
		}else {
			if(url.toLowerCase().indexOf("auto.sina.com.cn") >= 0) {
				p1 = Pattern.compile("['\"]*thisvid['\"]*[\\s]*=[\\s]*['\"]?([0-9]+)['\"]?");
				m1 = p1.matcher(html);
				if(m1 != null && m1.find() && m1.groupCount() > 0) {
					videoid = m1.group(1);
					if(!videoid.equals("0") && !Utility.stringIsEmpty(videoid)) {
						videoid = String.format("http://v.iask.com/v_play_ipad.php?vid=%s&tags=videoapp_iPhone", videoid);
						sources.put(VideoDefinition.VideoDefinition_SD, videoid);
						sources.put(VideoDefinition.VideoDefinition_HD, videoid);
					}
				}
			}
			if(url.toLowerCase().indexOf("sports.sina.com.cn") >= 0) {
				try {
					String newUrl = String.format("http://data.api.sina.cn/api/redirect/pc_to_wap.php?ref=%s", URLEncoder.encode(url,"UTF-8"));
					String content = getHttpRequest().get(newUrl);
					videoid = "";
					int start = content.indexOf("<video");
					int end = start + 650;
					if(start > 0 && end > 0) {
						String videoTxt = content.substring(start, Math.min(end + 1, content.length()));
						p1 = Pattern.compile("src[\\s]*=[\\s]*['\"]?http://v.iask.com([^\"]+)");
						m1 = p1.matcher(videoTxt);
						if(m1 != null && m1.find() && m1.groupCount() > 0) {
							videoid = "http://v.iask.com" + m1.group(1);
						}else {
							throw new ParserException(8,"videoSrc is empty");
						}
					}
					p1 = Pattern.compile("r=([^\"&]+)");
					m1 = p1.matcher(videoid);
					if(m1 != null && m1.find() && m1.groupCount() > 0) {
						String r = "r=" + m1.group(1);
						String realurl = videoid.replaceAll("&" + r, "");
						if(!Utility.stringIsEmpty(realurl)) {
							sources.put(VideoDefinition.VideoDefinition_SD, realurl);
							sources.put(VideoDefinition.VideoDefinition_HD, realurl);
						}
					}else {
						throw new ParserException(8,"r is empty");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return sources;
	}
	
	private List<SinaVideoEntry> fetchVideoEntries(String html) {
		if(Utility.stringIsEmpty(html))  {
			throw new ParserException(8,"html content is zero");
		}
		List<SinaVideoEntry> models = new ArrayList<SinaVideoEntry>();
		try {
			Pattern p1 = Pattern.compile("video_id[\\s]*:[\\s]*[']?([0-9]+)[']?");
			Matcher m1 = p1.matcher(html);
			String data_id = "";
			if(m1 != null && m1.find() && m1.groupCount() > 0) {
				data_id = m1.group(1);
			}
			if(!Utility.stringIsEmpty(data_id) && !data_id.equals("0")) {
				String url = String.format("http://s.video.sina.com.cn/video/play?video_id=%s",data_id);
				String response = getHttpRequest().get(url);
				if(!Utility.stringIsEmpty(response)) {
					JSONObject obj = new JSONObject(response);
					String message = obj.optString("message");
					if(message.equals("OK")) {
						JSONObject data = obj.optJSONObject("data");
						if(data != null) {
							JSONArray dataArray = data.optJSONArray("videos");
							if(dataArray != null && dataArray.length() > 0) {
								for(int i = 0; i < dataArray.length(); i++) {
									SinaVideoEntry entry = new SinaVideoEntry(this);
									JSONObject object = dataArray.optJSONObject(i);
									if(object != null) {
										String file_id = object.optString("file_id");
										if(!Utility.stringIsEmpty(file_id)) {
											entry.fileId = file_id;
										}
										String file_api = object.optString("file_api");
										if(!Utility.stringIsEmpty(file_api)) {
											entry.fileApi = file_api;
										}
										String definition = object.optString("definition");
										if(!Utility.stringIsEmpty(definition)) {
											entry.definition = definition;
										}
										String type = object.optString("type");
										if(!Utility.stringIsEmpty(type)) {
											entry.type = type;
										}
										models.add(entry);
									}
								}
							}
						}
					}
				}
			}
		}catch(ParserException e) {
			e.printStackTrace();
		}catch(Throwable e)
		{
			e.printStackTrace();
		}
		return models;
	}
	
	private void addSourcesFromEntries(String html, HashMap<String, String> sources) {
		List<SinaVideoEntry> models = fetchVideoEntries(html);
		for(int i = 0; i < models.size(); i++) {
			SinaVideoEntry model = models.get(i);
			if(model.fileApi.contains("v_play_ipad.php")) {
				String videoID = model.fileId;
				String realUrl = String.format(model.fileApi + "?vid=%s",videoID);
				if(!Utility.stringIsEmpty(realUrl)) {
					if(model.definition.equals("sd")) {
						sources.put(VideoDefinition.VideoDefinition_SD, realUrl);
					}else if(model.definition.equals("hd")) {
						sources.put(VideoDefinition.VideoDefinition_HD, realUrl);
					}else {
						sources.put(VideoDefinition.VideoDefinition_HD2, realUrl);
					}
				}
			}else {
				String videoID = model.fileId;
				String fileApi = model.fileApi;
				String url = String.format(fileApi + "?vid=%s",videoID);
				String response = getHttpRequest().get(url);
				if(!Utility.stringIsEmpty(response)) {
					String value = RegexUtil.match("<url><!\\[CDATA\\[(.*?)\\]\\]></url>",response)[1];
					if(!Utility.stringIsEmpty(value)) {
						if(model.definition.equals("sd")) {
							sources.put(VideoDefinition.VideoDefinition_SD, value);
						}else if(model.definition.equals("hd")) {
							sources.put(VideoDefinition.VideoDefinition_HD, value);
						}else {
							sources.put(VideoDefinition.VideoDefinition_HD2, value);
						}
					}
				}
			}
		}
	}
	
	@Override
	public final boolean canParse(Uri uri) {
		String domain = uri.getHost().toLowerCase();
		return domain.indexOf("sina.com.cn") >= 0;
	}

	@Override
	public final HashMap<String, String> parse(Uri uri) {
		HashMap<String, String> sources =  new HashMap<String, String>();
		String url = uri.toString();
		String html = "";
		try {
			html = getHttpRequest().get(url);
		} catch (ParserException e) {
			e.printStackTrace();
		}
		if(Utility.stringIsEmpty(html)) {
			throw new ParserException(8,"htmlsource is null");
		}
		if(sources.size() == 0) {
			try {
				addSourcesFromEntries(html, sources);
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}
		if(sources.size() == 0) {
			try {
				parseFallbackSources(url, html, sources);
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}
		if(sources.size() == 0) {
			throw new ParserException(6,"result is zero");
		}
		return sources;
	}
}
