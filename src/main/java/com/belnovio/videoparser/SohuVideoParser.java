package com.belnovio.videoparser;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ads.sohu.SohuAdBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SohuVideoParser extends VideoParserBase
{
	protected HashMap extras = new HashMap();
	private RemoteCacheParser cache = new RemoteCacheParser();

	protected static final HashMap urlDefinitions;
	static
	{
		urlDefinitions = new HashMap();
		urlDefinitions.put("", VideoDefinition.VideoDefinition_SD);
		urlDefinitions.put("url_high", VideoDefinition.VideoDefinition_HD);
		urlDefinitions.put("url_super", VideoDefinition.VideoDefinition_HD2);
		urlDefinitions.put("url_original", VideoDefinition.VideoDefinition_1080P);
	}

	protected static final List uidPool;
	static
	{
		uidPool = new ArrayList();
		uidPool.add("");
		uidPool.add("");
	}

	public static final String sessionId = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();

	protected static String createRandomToken() {
		String token = "";
		while (token.length() < 6) {
			int s = new Random().nextInt(122);
			boolean isNumber = s <= 9 & s >= 0;
			boolean isUpper = s <= 90 & s >= 65;
			boolean isLower = s <= 122 & s >= 97;
			if (isNumber || isUpper || isLower) {
				token = token + ((char) s);
			}
		}
		return VideoParserBase.md5Hex(token + Build.DEVICE + Build.MODEL);
	}

	private static String randomUid()
	{
		Random rand = new Random(System.nanoTime());
		int idx = rand.nextInt(uidPool.size());
		return (String) uidPool.get(idx);
	}

	private String fetchToken(VideoParseInfo info)
	{
		try
		{
			String _c = String.valueOf(System.currentTimeMillis()) + String.valueOf((new Random(System.currentTimeMillis())).nextInt(999) % 900 + 100) + "";
			String tokenUrl = String.format("", _c, info.referer);
			String res = this.getHttpHelper().fetchUrl(tokenUrl);
			if(Utility.stringIsEmpty(res))
				return "";
			String[] arr = RegexUtil.matchGroups("", res);
			if(!Utility.stringIsEmpty(arr[1]))
				return arr[1];
			else
				return "";
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	
	/** Models for which decodeType 2 is stored with the result. */
	public static String[] emulatorModels = new String[]{
		"Full AOSP on Tcl Amber3",
		"Full AOSP on Konka Amber3",
	};
	
	public static String[] boxModels = new String[]{
		"MiBOX2",
		"MiBOX3",
		"",
		"rk3368-box",
		"Letv New C1S",
		"",
		"MagicBox2",
	};

	private static String cacheKey(String url)
	{
		return "msohuparser_" + MD5Util.getMD5String(url) + "_info";
	}

	/** TV */
	private void loadTvVideoInfo(VideoParseInfo info, HashMap urls)
	{
		String session = sessionId;
		if (!Utility.stringIsEmpty(session))
		{
			info.session = session;
			String uid = DeviceInfo.buildDeviceKey(info.session);
			if (!Utility.stringIsEmpty(uid))
				info.uid = uid;
		}
		if (Utility.stringIsEmpty(info.uid))
			info.uid = DeviceInfo.buildDeviceKey(UUID.randomUUID().toString());

		JSONObject obj = null;
		try {
			StringBuilder url2 = new StringBuilder();
			url2.append("");
			url2.append("&uid=").append(info.uid);
			url2.append("&url=7050");
			url2.append("&mtype=0");
			url2.append("&optype=0");
			url2.append("&catecode=").append(Utility.encode(info.categoryCode));
			url2.append("");
			url2.append("");
			url2.append("&timestamp=0");
			url2.append("&recid=").append(info.uid + "_0_null_0");
			url2.append("&pageon=0");
			url2.append("&fromcatecode=").append(Utility.encode(info.categoryCode));
			url2.append("&fromaid=").append(info.albumId);
			url2.append("&fromvid=").append(info.videoId);
			url2.append("&fromposition=4");
			url2.append("&pid=").append(info.uid);
			String url = url2.toString();
			WebSourceFetcher.getRequest(url, new Header[0]);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		String apiKey = randomUid();
		String urlp = "http://s1.api.tv.itc.cn/v4/video/info/%s.json?site=1&uid=%s&plat=0&sysver=4.4.4&api_key=%s&poid=1&partner=1142&sver=5.9.1&aid=%s";
		String url = String.format(urlp, info.videoId, info.uid, apiKey, info.albumId);
		
        String response = getHttpHelper().fetchString(url, "", null, null, "utf-8", false);
        
		try
		{
			obj = new JSONObject(response);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (obj == null)
			throw new ParserException(10, "obj is null");
		int stats = obj.optInt("status");
		if (stats != 200)
			throw new ParserException(10, "stats is not 200");
		JSONObject dataObj = obj.optJSONObject("data");
		if (dataObj == null)
			throw new ParserException(10, "data is null");
		Iterator its = urlDefinitions.entrySet().iterator();
		while (its != null && its.hasNext())
		{
			Map.Entry entry = (Map.Entry) its.next();
			String sohuUrl = dataObj.optString((String) entry.getKey());
			if (Utility.stringIsEmpty(sohuUrl))
				continue;
			String[] arr = sohuUrl.split("\\?");
			if (arr.length == 2)
				sohuUrl = arr[0];
			String realUrl = sohuUrl + "?plat=6&prod=h5&uid=" + this.getSohuUid();
			if(realUrl.contains("") && !realUrl.contains("ipad"))
			{
				realUrl = realUrl.replace("", "/ipad");
			}
			urls.put(entry.getValue(), realUrl);
		}
	}

	/** Clears the result and fails when the first URL does not hold valid m3u8 content. */
	private static void validateM3u8(HashMap urls)
	{
		if (urls != null && urls.size() != 0 && !new RegionChecker().isInMainland())
		{
			Iterator its = urls.entrySet().iterator();
			if (its.hasNext() && !isValidM3u8((String) ((Map.Entry) its.next()).getValue()))
			{
				urls.clear();
				throw new ParserException(6, "m3u8 content error");
			}
		}
	}

	/** App API with plat=1 and a random uid from a fixed list. */
	private void loadVideoInfo(VideoParseInfo info, HashMap urls)
	{
		JSONObject obj = null;
		String apiKey = randomUid();
		String urlp = "http://s1.api.tv.itc.cn/v4/video/info/%s.json?site=1&api_key=%s&plat=1&partner=1&sver=6.3&poid=1&aid=%s&";
		String url = String.format(urlp, info.videoId, apiKey, info.albumId);
		String response = getHttpHelper().fetchString(url, "", null, null, "utf-8", false);
		try
		{
			obj = new JSONObject(response);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (obj == null)
			throw new ParserException(10, "obj is null");
		int stats = obj.optInt("status");
		if (stats != 200)
			throw new ParserException(10, "stats is not 200");
		JSONObject dataObj = obj.optJSONObject("data");
		if (dataObj == null)
			throw new ParserException(10, "data is null");
		Iterator its = urlDefinitions.entrySet().iterator();
		while (its.hasNext())
		{
			Map.Entry entry = (Map.Entry) its.next();
			String sohuUrl = dataObj.optString((String) entry.getKey());
			if (Utility.stringIsEmpty(sohuUrl))
				continue;
			String[] arr = sohuUrl.split("\\?");
			if (arr.length == 2)
				sohuUrl = arr[0];
			List uids = new ArrayList();
			uids.add("");
			uids.add("");
			String realUrl = sohuUrl + "?plat=1&uid=" + (String) uids.get(new Random(System.nanoTime()).nextInt(uids.size()))
					+ "&pt=2&prod=app&pg=1&qd=1&cv=6.3&player=2.0";
			if(realUrl.toLowerCase().contains("") && !realUrl.toLowerCase().contains("ipad"))
			{
				realUrl = realUrl.replace("", "/ipad");
			}
			urls.put(entry.getValue(), realUrl);
		}
	}
	
	/** Builds the two ad request URLs for the video. */
	private static String[] loadAdUrls(String videoId, String albumId) 
	{
		String[] arrRet = new String[2];
		try
		{
			String adUrl = SohuAdBuilder.getInstance().buildRequestUrl(videoId, albumId);
			if(!Utility.stringIsEmpty(adUrl))
				arrRet[0] = adUrl;
		} catch (Throwable e) {e.printStackTrace();}
		try
		{
			String adUrl = SohuAdBuilder.getInstance().buildSohuUrl(videoId, albumId);
			if(!Utility.stringIsEmpty(adUrl))
				arrRet[1] = adUrl;
		} catch (Throwable e) {e.printStackTrace();}
		return arrRet;
	}

    // Fetches a uid from the remote list, falling back to the current time.
	private String getSohuUid()
	{
		try
		{
			String url = "http://api.player.example/app20/app-tv/LetvRedis.aspx?method=get&type=sohu_uid&streamid=1003&encoding=utf8";
			String ret = getHttpHelper().fetchUrl(url);
			if (!Utility.stringIsEmpty(ret))
			{
				JSONArray ids = new JSONArray(ret);
				if (ids.length() > 0)
					return ids.optString(ids.length() - 1);
			}
		}
		catch (ParserException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return System.currentTimeMillis() + "000";
	}

	private static String generateRequestId()
    {
        	WindowManager wm = (WindowManager) com.belnovio.android.util.Utility.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            double w = Math.floor(dm.widthPixels);
            double h = Math.floor(dm.heightPixels);
            double r = Math.sqrt(w * w + h * h);
            r = Math.floor(r);
            Random rand = new Random();
            int[] mod = new int[]{4, 5, 6};
            int ran = rand.nextInt(3);
            double sid = r + mod[ran] + System.currentTimeMillis() * 1000 + Math.round(Math.random() * 1000);
            return String.valueOf((long)sid);
    }
	
	private void loadPhonePlayInfo(VideoParseInfo info, HashMap urls)
	{
	    if (Utility.stringIsEmpty(info.videoId))
            throw new ParserException(8, "");
        
        String timer = String.valueOf(System.currentTimeMillis());
        String callback = "" + timer + "_" + String.valueOf((int)Math.ceil(Math.random() * 100)) + "_1";
        
        fetchToken(info);
        String muid = generateRequestId();
        String[] sites = new String[]{"1", "2"};
        int id = 0;

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", info.referer);
        headers.put("Cookie", "");
        String response = "";
        for(; id < sites.length; ++id)
        {
            String playInfoUrl = "http://m.tv.sohu.com/phone_playinfo?callback=%s&vid=%s&site=%s&appid=tv&api_key=%s&plat=17&sver=1.0&partner=1&uid=%s&muid=%s&_c=1&pt=2&qd=680&src=11060001&ssl=2&_=%s";
            playInfoUrl = String.format(playInfoUrl, callback, info.videoId, sites[id], "", generateRequestId(), muid, timer);
            response = getHttpHelper().fetchString(playInfoUrl, "Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5376e Safari/8536.25", headers, null, "utf-8", false);
            if (!Utility.stringIsEmpty(response))
            {
                JSONObject obj = parseEmbeddedJson(response);
                if(obj == null)
                	continue;
                int stats = obj.optInt("status");
                if(stats != 200)
                {
                 	if(id >= sites.length - 1)
                 		throw new ParserException(9, "playinfo json error " + stats);
                	continue;
                }
                JSONObject dataObj = obj.optJSONObject("data");
                if (dataObj == null)
                    continue;
                JSONObject urlsObj = dataObj.optJSONObject("urls");
                if (urlsObj == null)
                    continue;
                JSONObject hdUrls = urlsObj.optJSONObject("");
                if(hdUrls == null)
                    continue;
                JSONArray panUrls = hdUrls.optJSONArray("");
                if(panUrls != null && panUrls.length() > 0)
                {
                    String panUrl = panUrls.optString(0) + "";
                    if(!Utility.stringIsEmpty(panUrl))
                        urls.put(VideoDefinition.VideoDefinition_SD, panUrl);
                }
                
                panUrls = hdUrls.optJSONArray("");
                if(panUrls != null && panUrls.length() > 0)
                {
                    String panUrl = panUrls.optString(0) + "";
                    if(!Utility.stringIsEmpty(panUrl))
                        urls.put(VideoDefinition.VideoDefinition_HD, panUrl);
                }
                
                panUrls = hdUrls.optJSONArray("");
                if(panUrls != null && panUrls.length() > 0)
                {
                    String panUrl = panUrls.optString(0) + "";
                    if(!Utility.stringIsEmpty(panUrl))
                        urls.put(VideoDefinition.VideoDefinition_HD2, panUrl);
                }
                if (urls.size() > 0)
                    return;
            }
        }
	}
	
	/** OTT */
	private void loadOttPlayInfo(VideoParseInfo info, HashMap urls)
	{
		String session = sessionId;
		if(!Utility.stringIsEmpty(session))
		{
			info.session = session;
		}
		String userAgent = "";
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("plat", info.platform);
		headers.put("packageName", "");
		headers.put("api_key", "");
		
		headers.put("verify", HashUtil.hexDigest(""));
		headers.put("", info.session);
		headers.put("partnerNo", info.partnerId);
		headers.put("app_id", "22");
		headers.put("sver", "6.0.0");
		headers.put("service_version", "2.0");
		headers.put("", DeviceInfo.buildDeviceKey(""));
		headers.put("productId", "11");
				
        userAgent += Utility.encode(Build.VERSION.RELEASE);
		userAgent += "; " + Build.MODEL + " Build/" + Utility.encode(Build.ID) + ")";
		
		String partner = info.partnerId;
		String cpu = Utility.encode(Build.CPU_ABI);
		String model = Utility.encode(Build.MODEL);
		String frameworks = Utility.encode(Build.FINGERPRINT);
		String manufacturer = Utility.encode(Build.MANUFACTURER);
		String playPref = info.videoId;
		String urlFormat = "http://api.ott.tv.cp45.ott.cibntv.net/ott-api-v4/v4/video/videoInfo.json?tvVerId=%s&partner=%s&cpu=%s&model=%s&version=4.4.2&fingerprint=%s&manufacturer=%s&ptype=1";
        String url = String.format(urlFormat, playPref, partner, cpu, model, frameworks, manufacturer);
        
        String response = getHttpHelper().fetchString(url, userAgent, headers, null, "utf-8", false);
		JSONObject obj = null;
		try
		{
			obj = new JSONObject(response);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (obj == null)
			throw new ParserException(10, "obj is null");
		int stats = obj.optInt("status");
		if (stats != 0)
			throw new ParserException(10, "stats is not 0");
		JSONObject dataObj = obj.optJSONObject("data");
		if (dataObj == null)
			throw new ParserException(10, "data is null");
		JSONArray playInfo = dataObj.optJSONArray("playInfo");
		if(playInfo != null && playInfo.length() > 0)
		{
			for(int i = 0; i < playInfo.length(); ++i)
			{
				JSONObject stream = playInfo.optJSONObject(i);
				if(stream == null)
					continue;
				VideoDefinition definition = VideoDefinition.VideoDefinition_SD;
				if(playInfoDefinitions.containsKey(stream.optString("name")))
					definition = (VideoDefinition) playInfoDefinitions.get(stream.optString("name"));
				String playUrl = stream.optString("vrUrl");
				if(!Utility.stringIsEmpty(playUrl))
					urls.put(definition, playUrl);
			}
		}
	}
	
	protected static final HashMap playInfoDefinitions = new HashMap();
	static
	{
		playInfoDefinitions.put("",VideoDefinition.VideoDefinition_SD);
		playInfoDefinitions.put("",VideoDefinition.VideoDefinition_HD);
		playInfoDefinitions.put("",VideoDefinition.VideoDefinition_HD2);
		playInfoDefinitions.put("",VideoDefinition.VideoDefinition_720P);
		playInfoDefinitions.put("",VideoDefinition.VideoDefinition_1080P);
	}

	@Override
	public final boolean accepts(Uri uri)
	{
		String host = uri.getHost().toLowerCase();
		if (host.indexOf("") >= 0)
			return true;
		return false;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri)
	{
		HashMap urls;
		ParserException parserException = null;
		urls = new HashMap();
		extras = new HashMap();
		RemoteCacheParser urlCache = new RemoteCacheParser();
		VideoParseInfo info = new VideoParseInfo(this);
		String url = uri.toString();
		if (url.contains(""))
		{
			try
			{
				url = resolveRedirect(url, (Map) null);
				String[] arr = RegexUtil.matchGroups("", this.getHttpHelper().fetchUrl(url));
				if (!Utility.stringIsEmpty(arr[1]))
				{
					if(arr[1].startsWith("http://") || arr[1].startsWith("https://"))
						url = arr[1];
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		if (url.contains(""))
		{
			urls = new Video17173Parser().parseVideoInfo(uri);
		}
		else
		{
			if (url.contains(""))
			{
				urls = new SohuParser().parseVideoInfo(uri);
			}
			else if (url.contains(""))
			{
				throw new com.belnovio.android.plugin.ParserException(17, "need to pay for video");
			}
			else
			{
				if (Utility.stringIsEmpty(info.videoId))
					info = this.loadPageInfo(url);
				if (info != null && info.payFlag.equals("1"))
					throw new ParserException(17, "need to pay for video");
				if (!Utility.stringIsEmpty(info.videoId))
				{
					String originalUrl3 = uri.toString();
					JSONObject obj = new JSONObject();
					JSONObject value = null;
					if (!Utility.stringIsEmpty(info.videoId) && !Utility.stringIsEmpty(info.uid))
					{
						try
						{
							obj.putOpt("uid", info.uid);
							obj.putOpt("", info.videoId);
							obj.putOpt("playlistId", info.albumId);
							obj.putOpt("", info.payFlag);
							value = obj;
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					String cacheValue = (value == null) ? null : value.toString();
					if (!Utility.stringIsEmpty(cacheValue))
					{
						cache.putCache(cacheKey(originalUrl3), cacheValue, 24 * 3600, originalUrl3);
					}
				}
				else
				{
					info = this.loadCachedInfo(uri.toString());
				}
				if (!Utility.stringIsEmpty(info.videoId))
				{
					if (urls.size() == 0)
					{
						try
						{
							this.loadTvVideoInfo(info, urls);
							validateM3u8(urls);
						}
						catch (ParserException e)
						{
							e.printStackTrace();
							parserException = e;
						}
						catch (Exception e)
						{
							parserException = new ParserException(6, e.getMessage());
						}
					}
					if (urls.size() == 0)
					{
						try
						{
							this.loadOttPlayInfo(info, urls);
							validateM3u8(urls);
						}
						catch (ParserException e)
						{
							e.printStackTrace();
							parserException = e;
						}
						catch (Exception e)
						{
							parserException = new ParserException(6, e.getMessage());
						}
					}
					if(urls.size() == 0)
					{
						try
						{
							this.loadVideoInfo(info, urls);
							validateM3u8(urls);
						}
						catch (ParserException e) { parserException = e;e.printStackTrace();}
						catch (Exception e)
						{
							parserException = new ParserException(6, e.getMessage());
						}
					}
					if(urls.size() == 0)
					{
						try
						{
							this.loadPhonePlayInfo(info,urls);
							validateM3u8(urls);
						}
						catch (ParserException e) { parserException = e;e.printStackTrace();}
						catch (Exception e)
						{
							parserException = new ParserException(6, e.getMessage());
						}
					}
				}
				if(urls.size() == 0)
				{
					try
					{
						SohuVideoParser2 parser = new SohuVideoParser2();
						urls = parser.parseVideoInfo(Uri.parse(url));
						validateM3u8(urls);
					}
					catch (ParserException e)
					{
						parserException = e;e.printStackTrace();
					}
				}
				if (urls!= null && urls.size() != 0)
				{
					urlCache.putParseUrls(uri.toString(), urls, 1800);
				}
				else
				{
					urls = urlCache.parseVideoInfo(uri);
					validateM3u8(urls);
				}
				if (urls == null || urls.size() == 0)
				{
					if (parserException != null)
					{
						throw parserException;
					}
					else
					{
						throw new ParserException(6, "result is zero");
					}
				}
				try
				{
					if (DeviceModelChecker.isBlockedModel(SohuVideoParser.emulatorModels))
					{
						SohuVideoParser.this.extras.put("decodeType", "2");
						setUserAgent(uri.toString());
						putCache(getUserAgent(), SohuVideoParser.this.extras);
					}
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				if (isAutoPlayNext() || isVidZero() || !SohuAdBuilder.enabled)
				{
					
				}
				else
				{
					String adInfo = "";
					String[] arrUrls = loadAdUrls(info.videoId, info.albumId);
					if(arrUrls.length > 0)
					{
						try
						{
							if(!Utility.stringIsEmpty(arrUrls[0]))
							{
								adInfo = parseAdInfo(arrUrls[0]);
								if(!Utility.stringIsEmpty(adInfo))
								{
									extras.put("adinfo", adInfo);
									setUserAgent(url);
									putCache(getUserAgent(), extras);
								}
							}
						} catch (Throwable e) {e.printStackTrace();}
						try
						{
							if(Utility.stringIsEmpty(adInfo) && !Utility.stringIsEmpty(arrUrls[1]))
							{
								adInfo = parseAdInfo(arrUrls[1]);
								if(!Utility.stringIsEmpty(adInfo))
								{
									extras.put("adinfo", adInfo);
									setUserAgent(url);
									putCache(getUserAgent(), extras);
								}
							}
						} catch (Throwable e) {e.printStackTrace();}
					}
				}
			}
		}
		return urls;
	}
	
	private String parseAdInfo(String url)
	{
		String adInfo = "";
		if(Utility.stringIsEmpty(url))
			return adInfo;
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(url);
			if (doc != null)
			{
				adInfo = SohuAdBuilder.getInstance().parseVastDocumentToJson(doc);
			}
		} catch (Throwable e) {e.printStackTrace();}
		if(!Utility.stringIsEmpty(adInfo))
			return adInfo;
		try
		{
			String response = getHttpHelper().fetchUrl(url);
			if(!Utility.stringIsEmpty(response))
				adInfo = SohuAdBuilder.getInstance().parseVastToJson(response);
		} catch (Throwable e) {e.printStackTrace();}
		return adInfo;
	}

	private VideoParseInfo loadCachedInfo(String url) {
		String cacheValue = cache.getCache(cacheKey(url), url);
		VideoParseInfo info = new VideoParseInfo(this);
		if (!Utility.stringIsEmpty(cacheValue))
		{
			try
			{
				JSONObject obj = new JSONObject(cacheValue);
				info.uid = obj.optString("uid");
				info.videoId = obj.optString("");
				info.albumId = obj.optString("playlistId");
				info.payFlag = obj.optString("");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return info;
	}

	/** Reads the video ids, category code and pay flag from the play page. */
	private VideoParseInfo loadPageInfo(String pageUrl)
	{
		VideoParseInfo info = new VideoParseInfo(this);
		info.referer = pageUrl;
		try
		{
			String response;
			try
			{
				response = this.getHttpHelper().fetchString(pageUrl,"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36", null, null, "utf-8", false);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				response = "";
			}
			if(Utility.stringIsEmpty(response))
				response = this.getHttpHelper().fetchUrl(pageUrl);
			info.videoId = RegexUtil.matchGroups("", response)[1];
			info.albumId = RegexUtil.matchGroups("playlistId[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", response)[1];
			info.categoryCode = RegexUtil.matchGroups("cateCode[\\s]*[:=][\\s]*['\"]?([^'\"]+)['\"]?", response)[1];
			info.payFlag = RegexUtil.matchGroups("", response)[1];
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return info;
	}
}
