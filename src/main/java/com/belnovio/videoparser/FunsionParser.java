/*
 * Turns a video page URL into playable stream URLs keyed by VideoDefinition, trying several
 * sources in turn. extractVideoInfo fills a FunsionVideoInfo with media id, video id and episode,
 * taken from the URL and then from the page source for anything missing. parseVideoInfo tries MP4
 * play infos, then a remote cache followed by TS playlists, then a per-video file API, and finally
 * a separate parser; each later source runs only while the map is still empty. fetchPlayInfos
 * serves both the MP4 and TS paths and decodes an encrypted play-info list. It and
 * fetchVideoApiUrls record the hash id that gates the closing statistics report.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;
import com.jalronor.android.statistic.FunsionStatistic;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 风行解析器
 *
 */
public class FunsionParser extends VideoParserBase
{
	private static final String TAG;
	static
	{
		TAG = FunsionParser.class.getName();
	}
	// 从URL及页面源码中提取mediaId、videoId和集数
	private FunsionVideoInfo extractVideoInfo(String url)
	{
		FunsionVideoInfo v = new FunsionVideoInfo(this);

		// 保存原始URL供统计用
		v.url = url;
		
		// 视频m-xxx合法性判断
		String pattern_mid = "[mg]-([0-9]+)";
		// Each value is the digits after its prefix: m- or g- for the media id, v- for the video
		// id, e- for the episode. A URL containing g-42.v-7 yields media id 42 and video id 7, and
		// only the first match counts.
		Pattern m = Pattern.compile(pattern_mid);
		Matcher r = m.matcher(url);
		if(r != null && r.find())
		{
			if(r.groupCount() > 0)
			{
				String mid = r.group(1);
				if(!Utility.stringIsEmpty(mid))
				{
					v.mediaId = mid;
				}
			}
		}
		// 视频v-xxx合法性判断
		String pattern_vid = "v-([0-9]+)";
		m = Pattern.compile(pattern_vid);
		r = m.matcher(url);
		if(r != null && r.find())
		{
			if(r.groupCount() > 0)
			{
				String vid = r.group(1);
				if(!Utility.stringIsEmpty(vid))
				{
					v.videoId = vid;
				}
			}
		}
		
		// 视频集数如e-1(1表示第一集)
		String pattern_epi = "e-([0-9]+)";
		m = Pattern.compile(pattern_epi);
		r = m.matcher(url);
		
		if(r != null && r.find()) {
			if(r.groupCount() > 0) {
				String epi = r.group(1);
				if(!Utility.stringIsEmpty(epi)) {
					v.episode = epi;
				}
			}
		}

		try 
		{
			// Any exception from here to the end of the try block is printed and swallowed. Values
			// already taken from the URL are kept, and missing ones stay empty.
			String htmlsrc = getHttpHelper().fetchString(url,
					"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
					null, null, "utf-8", false);
			if(Utility.stringIsEmpty(htmlsrc))
			{
				throw new ParserException(8, "html source is null");
			}
			if(Utility.stringIsEmpty(v.mediaId))
			{
				// The page is searched only for ids the URL lacked, and mediaid is tried before
				// galleryid.
				String galleryId = RegexUtil.matchGroups("['\"]?mediaid['\"]?[\\s]*:[\\s]*['\"]?([\\d]+)", htmlsrc)[1];
				if(Utility.stringIsEmpty(galleryId))
				{
					galleryId = RegexUtil.matchGroups("['\"]?galleryid['\"]?[\\s]*:[\\s]*['\"]?([\\d]+)", htmlsrc)[1];
					if(!Utility.stringIsEmpty(galleryId))
					{
						v.mediaId = galleryId;
					}
				}
				else
					v.mediaId = galleryId;
			}
			if(Utility.stringIsEmpty(v.videoId))
			{
				String videoId = RegexUtil.matchGroups("vplay.videoid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", htmlsrc)[1];
				if(!Utility.stringIsEmpty(videoId))
				{
					v.videoId = videoId;
				}
			}
			if(Utility.stringIsEmpty(v.episode))
			{
				// Looks for a link to this exact media and video pair and reads the first number
				// after a '>' within the next 200 characters as the episode. pos must be above 0,
				// so a match at index 0 counts as not found.
				String pattern = "/vplay/g-" + v.mediaId + ".v-" + v.videoId + "/";
				int pos = htmlsrc.indexOf(pattern);
				if( pos > 0){
					int posend = pos+200;
					String gallerySrc = htmlsrc.substring(pos, posend);
					String episode = RegexUtil.matchGroups(">[\\s|\t|\r|\n]*([\\d]+)", gallerySrc)[1];
					if(!Utility.stringIsEmpty(episode))
					{
						v.episode = episode;
					}
				}
				else{
					// Without such a link, the first whole-page match of this numbered pattern is
					// used instead.
					String episode = RegexUtil.matchGroups("\u7b2c([\\d]+)\u96c6", htmlsrc)[1];
					if(!Utility.stringIsEmpty(episode))
					{
						v.episode = episode;
					}
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// The episode defaults to "1" when neither the URL nor the page supplied one.
		if(Utility.stringIsEmpty(v.episode)) {
			v.episode = "1";
		}
		return v;
	}

	// 从API接口获取播放类信息，目前支持的格式：ts、mp4
	private List fetchPlayInfos(FunsionVideoInfo v, String format)
	{
		if(Utility.stringIsEmpty(v.mediaId) || Utility.stringIsEmpty(v.videoId))
			throw new ParserException(8, "invalid input data");
		
		List result = new ArrayList();
		// format is "ts" or "mp4" as passed by the callers; the video id goes in the path and the
		// media id in the query.
		String url = String.format("http://api.fun.tv/ajax/playinfo/gallery/%s/%s?user=funshion&mid=%s", v.videoId, format, v.mediaId);
		String callbackJson = getHttpHelper().fetchUrl(url);
		Log.d(TAG, String.format("parseFunshion %s json callback is: %s", format, callbackJson));
		
		JSONTokener jsonTk = new JSONTokener(callbackJson);
		JSONObject jsonRoot;
		try 
		{
			jsonRoot = (JSONObject)jsonTk.nextValue();
			// A response without data, without encrypt, or without playinfos yields an empty list
			// rather than an error.
			if(!jsonRoot.has("data"))
			{
				return result;
			}
			
			JSONObject dataObject = jsonRoot.optJSONObject("data");
			if(dataObject.has("encrypt"))
			{
				String token = null;
				if(dataObject.has("token"))
				{
					// The token is URL-encoded once and copied to every entry. If absent it stays
					// null, and the MP4 and TS callers then skip those entries.
					token = URLEncoder.encode(dataObject.getString("token"));
				}
				if(dataObject.has("playinfos"))
				{
					String enPlayInfos = dataObject.getString("playinfos");
					// 前8个字符是4个十六进制单字节密钥
					String codeTable = enPlayInfos.substring(0, 8);
					// 开始base64解码剩余字符
					byte[] buffer = Base64.decode(enPlayInfos.substring(8, enPlayInfos.length()).getBytes("utf-8"), Base64.DEFAULT);
					// 每两个字节一组，用4个密钥组成的2x2矩阵进行变换
					int a1 = Integer.parseInt(codeTable.substring(0, 2), 16);
					int a2 = Integer.parseInt(codeTable.substring(2, 4), 16);
					int a3 = Integer.parseInt(codeTable.substring(4, 6), 16);
					int a4 = Integer.parseInt(codeTable.substring(6, 8), 16);
					StringBuilder sb = new StringBuilder();
					// Each unsigned byte pair (s1, s2) becomes ((s1*a1 + s2*a3) mod 256, (s1*a2 +
					// s2*a4) mod 256). For example, key bytes 2, 1, 3, 1 turn the pair 10, 20 into
					// 80, 30. An odd last byte is appended unchanged, and each output char carries
					// one value from 0 to 255.
					for(int i = 0;i < buffer.length;i += 2)
					{
						int s1 = (buffer[i] & 0xFF);
						if((i + 1) < buffer.length)
						{
							int s2 = (buffer[i + 1]  & 0xFF);
							int s3 = (s1 * a1 + s2 * a3) % 256;
							int s4 = (s1 * a2 + s2 * a4) % 256;
							char ch1 = (char)s3;
							char ch2 = (char)s4;
							sb.append(new String(new char[]{ch1, ch2}));
						}
						else
						{
							sb.append((char)s1);
						}
					}
					Log.d(TAG, "parseFunshion decode json is: " + sb);
					JSONTokener subTk = new JSONTokener(sb.toString());
					Object rootObject = subTk.nextValue();
					// A decoded value that is not a JSON array yields an empty list.
					if(!(rootObject instanceof JSONArray))
					{
						return result;
					}

					JSONArray jsonArray = (JSONArray)rootObject;
					for(int i = 0;i < jsonArray.length();i ++)
					{
						FunsionPlayInfo pi = new FunsionPlayInfo(this);
						pi.token = token;

						JSONObject obj = jsonArray.getJSONObject(i);
						if(obj.has("galleryid"))
							pi.galleryId = obj.getString("galleryid");
						if(obj.has("hashid"))
						{
							// The hash id is also copied to the video info, so the statistics
							// report sees the last entry's hash id.
							v.hashId = pi.hashId = obj.getString("hashid");
						}
						if(obj.has("filesize"))
							pi.fileSize = obj.getString("filesize");
						if(obj.has("clarity"))
							pi.clarity = obj.getString("clarity");
						if(obj.has("fileformat"))
							pi.fileFormat = obj.getString("fileformat");

						result.add(pi);
					}
				}
			}
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			// Encoding, JSON and cast failures all become ParserException code 9 carrying the
			// request URL.
			throw new ParserException(9, url);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			throw new ParserException(9, url);
		}
		catch (ClassCastException e)
		{
			e.printStackTrace();
			throw new ParserException(9, url);
		}
		
		return result;
	}
	
	/*** 
	 *  备用接口：通过videoId获取文件列表，再查询各清晰度的mp4播放地址
	 */
	private void fetchVideoApiUrls(FunsionVideoInfo v, HashMap urls)
	{
		if(Utility.stringIsEmpty(v.videoId) || urls == null)
			throw new ParserException(8, "invalid input data");
		
		// This path needs only the video id, unlike the MP4 and TS paths.
		String apiUrl = String.format("http://api1.fun.tv/ajax/playinfo/video/%s/", v.videoId);
		String json = getHttpHelper().fetchUrl(apiUrl);
		try {
			
			if(Utility.stringIsEmpty(json))
				throw new ParserException(10, apiUrl + " api json is empty");
			
			JSONObject object = new JSONObject(json);
			JSONObject jsonData = object.optJSONObject("data");
			if(jsonData == null)
				throw new ParserException(10, apiUrl + "invalid json content");
			
			JSONArray fileArray = jsonData.optJSONArray("files");
			if(fileArray == null)
				throw new ParserException(10, apiUrl + "files array is empty");
						
			for(int i = 0;i < fileArray.length();i ++)
			{
				JSONObject fileObject = fileArray.optJSONObject(i);
				if(fileObject == null)
					continue;
				
				String clarity = fileObject.optString("clarity");
				String hashId = fileObject.optString("hashid");
				String file = fileObject.optString("filename");
				
				if(Utility.stringIsEmpty(clarity) || Utility.stringIsEmpty(hashId))
					continue;
				
				v.hashId = hashId;
				// The request time in seconds since the epoch is sent as tm.
				long time = (new Date().getTime()) / 1000;
								
				String  fileStr = URLEncoder.encode(file,"UTF-8"); 
				String url = String.format("http://jobsfe.funshion.com/query/v1/mp4/%s.json?file=%s&clifz=fun&mac=&tm=%s", hashId, fileStr, time);
				String urlJson = getHttpHelper().fetchUrl(url);
												
				if(Utility.stringIsEmpty(urlJson))
					continue;
				
				JSONObject urlJsonObject = new JSONObject(urlJson);
				JSONArray urlArray = urlJsonObject.optJSONArray("playlist");
				
				if(urlArray == null || urlArray.length() == 0)
					continue;
				
				for (int k = 0; k < urlArray.length(); k++)
				{
					JSONObject urlObject = urlArray.optJSONObject(k);
					
					if(urlObject == null)
						continue;
					JSONArray playUrls = urlObject.optJSONArray("urls");
					
					if(playUrls == null || playUrls.length() == 0)
						continue;
					
					// One mirror URL is picked at random, with the generator seeded from the
					// nanosecond clock.
					int index = new Random(System.nanoTime()).nextInt(playUrls.length());
					String videoUrl = playUrls.getString(index);
										
					if(Utility.stringIsEmpty(videoUrl))
						continue;
					
					// If the chosen URL has a run of two or more '?', everything from the first
					// such run is replaced by the encoded file name; "a/b??x" with file f.mp4
					// becomes "a/bf.mp4".
					String pattern = "([?]{2,})";
					Pattern p = Pattern.compile(pattern);
					Matcher m = p.matcher(videoUrl);
					
					if(m != null && m.find())
					{
						if(m.groupCount() > 0)
						{
							pattern = m.group(1);
							int firstIndex = videoUrl.indexOf(pattern);
							videoUrl = videoUrl.substring(0, firstIndex) + fileStr;
						}
					}
					
					if(videoUrl != null)
					{
						// Here tv maps to SD, hd to HD, dvd to HD2 and sdvd to 720P; other
						// clarities are dropped. A later file or playlist entry with the same
						// clarity overwrites the earlier URL.
						if(clarity.equals("tv"))
							urls.put(VideoDefinition.VideoDefinition_SD, videoUrl);
						else if(clarity.equals("hd"))
							urls.put(VideoDefinition.VideoDefinition_HD, videoUrl);
						else if(clarity.equals("dvd"))
							urls.put(VideoDefinition.VideoDefinition_HD2, videoUrl);
						else if (clarity.equals("sdvd"))
							urls.put(VideoDefinition.VideoDefinition_720P, videoUrl);
					}
				}
			}
		} catch (JSONException e) {
			// JSON failures report the API URL. Other exceptions, including the ParserExceptions
			// thrown above, are rewrapped with their message appended to it.
			throw new ParserException(10, apiUrl);
		} catch (ClassCastException ex) {
			ex.printStackTrace();
			throw new ParserException(10, apiUrl + " cast class object failed");
		} catch (Exception ex) {
			throw new ParserException(10, apiUrl + ex.getMessage());
		}
		// Also thrown when files exists but no entry produced a URL.
		if(urls.size() == 0)
			throw new ParserException(10, apiUrl + " result zero");		
	}

	// 从TS类型信息中获取m3u8播放地址，多个清晰度的TS会分别保存
	private void fetchTsUrls(FunsionVideoInfo v, HashMap urls)
	{
		if(Utility.stringIsEmpty(v.mediaId) || Utility.stringIsEmpty(v.videoId) || urls == null)
			throw new ParserException(8, "invalid input data");

		List tsInfos = fetchPlayInfos(v, "ts");
		for(Iterator it = tsInfos.iterator();it.hasNext();)
		{
			FunsionPlayInfo playInfo = (FunsionPlayInfo)it.next();
			
			// Entries without a hash id or token are skipped, because the playlist URL needs both.
			if(playInfo.hashId == null || playInfo.hashId.length() <= 0)
				continue;

			if(playInfo.token == null || playInfo.token.length() <= 0)
				continue;

			String url = String.format("http://jobsfe.funshion.com/play/v1/ts/%s.m3u8?token=%s", playInfo.hashId, playInfo.token);
			// Only URLs that isUrlReachable accepts are stored, so each entry costs an extra
			// request.
			if(!isUrlReachable(url))
				continue;
			
			// In this mapping and in fetchMp4Urls, dvd goes to HD and hd to HD2, the reverse of
			// fetchVideoApiUrls.
			if(playInfo.clarity.equals("tv"))
				urls.put(VideoDefinition.VideoDefinition_SD, url);
			else if(playInfo.clarity.equals("dvd"))
				urls.put(VideoDefinition.VideoDefinition_HD, url);
			else if(playInfo.clarity.equals("hd"))
				urls.put(VideoDefinition.VideoDefinition_HD2, url);
			else if(playInfo.clarity.equals("sdvd"))
				urls.put(VideoDefinition.VideoDefinition_720P, url);
		}
	}
	
	// 从mp4类型信息中获取mp4播放地址，多个清晰度的mp4会分别保存
	private void fetchMp4Urls(FunsionVideoInfo v, HashMap urls)
	{
		if(Utility.stringIsEmpty(v.mediaId) || Utility.stringIsEmpty(v.videoId) || urls == null)
			throw new ParserException(8, "invalid input data");
		
		List mp4Infos = fetchPlayInfos(v, "mp4");
		for(Iterator it = mp4Infos.iterator();it.hasNext();)
		{
			FunsionPlayInfo fpi = (FunsionPlayInfo)it.next();
			
			if(fpi.hashId == null || fpi.hashId.length() <= 0)
				continue;
			if(fpi.token == null || fpi.token.length() <= 0)
				continue;

			// 取playlist中的第一个地址
			List urlList = fetchPlaylistUrls("http://jobsfe.funshion.com/query/v1/mp4/" + fpi.hashId + ".json?token=" + fpi.token);
			if(urlList.size() > 0)
			{
				// Only the first URL of the first playlist entry is tried; the other URLs are not
				// used as alternates.
				String url = (String)urlList.get(0);
				if(!isUrlReachable(url))
					continue;
				
				if(fpi.clarity.equals("tv"))
					urls.put(VideoDefinition.VideoDefinition_SD, url);
				else if(fpi.clarity.equals("dvd"))
					urls.put(VideoDefinition.VideoDefinition_HD, url);
				else if(fpi.clarity.equals("hd"))
					urls.put(VideoDefinition.VideoDefinition_HD2, url);
				else if(fpi.clarity.equals("sdvd"))
					urls.put(VideoDefinition.VideoDefinition_720P, url);
			}
		}
	}

	// 从json中获取urls，仅提取playlist第一项对应的信息
	private List fetchPlaylistUrls(String jsonUrl)
	{
		List urls = new ArrayList();
		
		String sb;
		try
		{
			// A failed fetch yields an empty list instead of propagating the exception.
			sb = getHttpHelper().fetchUrl(jsonUrl);
		}
		catch (ParserException e)
		{
			e.printStackTrace();
			return urls;
		}
		JSONTokener tokener = new JSONTokener(sb);
		JSONObject rootObject;
		try
		{
			rootObject = (JSONObject)tokener.nextValue();
			if(rootObject.has("playlist"))
			{
				JSONArray list = rootObject.getJSONArray("playlist");
				// An empty playlist makes getJSONObject(0) throw; that is caught below and also
				// yields an empty list.
				JSONObject obj = list.getJSONObject(0);
				if(obj.has("urls"))
				{
					JSONArray array = obj.getJSONArray("urls");
					for(int i = 0;i < array.length();i++)
					{
						urls.add(array.getString(i));
					}
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch (ClassCastException e)
		{
			e.printStackTrace();
		}
		
		return urls;
	}
	
	@Override
	public final boolean accepts(Uri uri) {
		String host = uri.getHost().toLowerCase();
		// Hosts containing acfun are rejected first, even if they also match the substrings below.
		if(host.contains("acfun"))
			return false;
		return host.indexOf("funshion.com") >= 0 || host.indexOf("fun.tv") >= 0;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {

		HashMap urls = new HashMap();
		
		ParserException firstException = null;

		FunsionVideoInfo vinfo = extractVideoInfo(uri.toString());
		if (vinfo != null) {
			if (Utility.stringIsEmpty(vinfo.mediaId) || Utility.stringIsEmpty(vinfo.videoId)) {
			} else {
				try 
				{
					// MP4 is tried only when both ids are known. A failure is kept in
					// firstException and the next source is tried.
					fetchMp4Urls(vinfo, urls);
				}
				catch (ParserException e) 
				{
					firstException = e;
					e.printStackTrace();
				}
				// 如果MP4不成功就试试TS吧
				if((urls == null || urls.size() == 0) && urls.size() == 0) 
				{
					try 
					{
						RemoteCacheParser cache = new RemoteCacheParser();
						// A cached result is returned at once, skipping the TS lookup and the
						// statistics report.
						urls = cache.parseVideoInfo(uri);
						if(urls != null && urls.size() != 0)
							return urls;
						
						fetchTsUrls(vinfo, urls);
						// Only a non-empty TS result is written back to the cache, with 7200 as
						// the lifetime argument.
						if(urls.size() != 0)
							cache.putParseUrls(uri.toString(), urls, 7200);
					} 
					catch (ParserException e) 
					{
						firstException = e;
						e.printStackTrace();
					}
				}
			}
			
			// This also runs when the media id is missing, since the file API needs only the video
			// id.
			if(((urls == null || urls.size() == 0) && urls.size() == 0) && !Utility.stringIsEmpty(vinfo.videoId))
			{
				try
				{
					fetchVideoApiUrls(vinfo, urls);
				}	
				catch (ParserException e) 
				{
					firstException = e;
					e.printStackTrace();
				}
			}
		}
		
		if((urls == null || urls.size() == 0) && urls.size() == 0) 
		{
			// Last resort: a separate parser. If it throws, its episode lookup is tried with the
			// media id and episode from extractVideoInfo.
			FunshionParser fallbackParser = new FunshionParser();
			try
			{
				urls = fallbackParser.parseVideoInfo(uri);
			}
			catch(ParserException e)
			{
				firstException = e;
				if(vinfo != null && !Utility.stringIsEmpty(vinfo.mediaId) && !Utility.stringIsEmpty(vinfo.episode)) {
					fallbackParser.fetchEpisodeUrls(vinfo.mediaId, vinfo.episode, urls);
				}
			}
		}
		
		if(urls == null || urls.size() == 0)
		{
			// Each catch overwrites firstException, so the exception rethrown is the most recent
			// failure; code 6 is used only when no source threw.
			if(firstException != null)
				throw firstException;
			else
				throw new ParserException(6, "result is zero");
		}
				
		try
		{
			// The report goes out only when fetchPlayInfos or fetchVideoApiUrls recorded a hash
			// id. Any error from it is ignored, so it cannot fail a parse that already has URLs.
			if(!Utility.stringIsEmpty(vinfo.videoId) && !Utility.stringIsEmpty(vinfo.hashId))
			{
				Map sparams = new HashMap();
				sparams.put("url", vinfo.url);
				sparams.put("config", vinfo.config);
				sparams.put("mediaid", vinfo.mediaId);
				sparams.put("videoid", vinfo.videoId);
				sparams.put("hashid", vinfo.hashId);
				FunsionStatistic netstatistic = new FunsionStatistic(Utility.getContext(), sparams);
				netstatistic.vvReport();
			}
		}
		catch(Throwable t)
		{}
	
		return urls;
	}

}
