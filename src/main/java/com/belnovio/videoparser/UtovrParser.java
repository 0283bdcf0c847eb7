/*
 * Resolves stream URLs for utovr.com hosts. parseVideoInfo downloads the page and takes the
 * numeric _global_vid as the video id. fillFromApi then posts that id to the GetVideoPageInfo
 * endpoint with the page as Referer and maps each address's Quality to a definition. A non-empty
 * result also caches decode type 2 under the page URL.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class UtovrParser extends VideoParserBase
{
	
	/**
	 * Holds only decodeType here, cached per page URL after a successful parse.
	 */
	protected HashMap decodeParams;
	public UtovrParser()
	{
		this.decodeParams = new HashMap();
	}
	
	@Override
	public final boolean accepts(Uri uri) 
	{
		if(uri == null || Utility.stringIsEmpty(uri.getHost()))
		{
			return false;
		}
		String host = uri.getHost().toLowerCase();
		if(host.indexOf("utovr.com") >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Adds one entry per address, keyed by Quality: 1 is SD, 2 HD, 3 HD2 and any other value SD. A
	 * later address with the same key overwrites an earlier one. A JSON error is logged and keeps
	 * whatever was added before it.
	 */
	private void fillFromApi(UtovrVideoInfo info,HashMap tresult)
	{
		String apiUrl = "http://www.utovr.com/Ajax/GetVideoPageInfo";
		// The id goes into the JSON body unquoted, which works because the page pattern captures
		// digits only; for example, id 123 gives param={"id":123}.
		String param = "param={\"id\":"+ info.videoId +"}";

		// apiUrl is reused to hold the response body.
		apiUrl = getHttpHelper().postRequest(apiUrl, param, new BasicHeader("Referer",info.referer));
		if (!Utility.stringIsEmpty(apiUrl))
		{
			try {
				JSONObject resultInfo = new JSONObject(apiUrl);
				JSONObject dataObj = resultInfo.optJSONObject("Data");
				if (null != dataObj)
				{
					JSONObject videoObj = dataObj.optJSONObject("video");
					if (null != videoObj)
					{
						JSONArray addressList = videoObj.optJSONArray("Addresses");
						if (null != addressList)
						{
							for(int index = 0; index < addressList.length(); index++)
							{
								JSONObject item = addressList.optJSONObject(index);
								if (null != item) 
								{
									String quality = item.optString("Quality");
									// When the first field is empty, the second one read below is
									// used instead.
									String filepath = item.optString("");
									if (Utility.stringIsEmpty(filepath))
									{
										filepath = item.optString("");
									}
									
									if(quality.equals("1"))
									{
										tresult.put(VideoDefinition.VideoDefinition_SD, filepath);
									}
									else if(quality.equals("2"))
									{
										tresult.put(VideoDefinition.VideoDefinition_HD, filepath);
									}
									else if(quality.equals("3"))
									{
										tresult.put(VideoDefinition.VideoDefinition_HD2, filepath);
									}
									else
									{
										tresult.put(VideoDefinition.VideoDefinition_SD, filepath);
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final HashMap parseVideoInfo(Uri uri) 
	{
		HashMap tresult = new HashMap();
		
		String videoUrl = uri.toString();
		UtovrVideoInfo info = null;
		try 
		{
			info = new UtovrVideoInfo(UtovrParser.this);
			String html = getHttpHelper().fetchString(videoUrl, 
					"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", 
					null, null, "utf-8", false);
			if (!Utility.stringIsEmpty(html))
			{
				// The pattern takes the digits inside parseInt(...), with or without quotes, and
				// element 1 of the returned array is taken as the id.
				String[] patternlist = RegexUtils.matchGroups("_global_vid[\\s]*=[\\s]*parseInt\\(['\"]?([\\d]+)['\"]?", html);
				String videoId = patternlist[1];
				if (!Utility.stringIsEmpty(videoId))
				{
					info.videoId = videoId;
					info.referer = videoUrl;
				}
			}
		} 
		catch (ParserException ex) 
		{
			ex.printStackTrace();
			info = null;
		}
		
		// A failed download, a page without the id or a ParserException all end here with code 8.
		if (info == null || Utility.stringIsEmpty(info.videoId))
		{
			throw new ParserException(8,"info is null");
		}
		
		if (tresult.size() == 0) 
		{
			try {
				fillFromApi(info,tresult);
			} catch (ParserException ex) {
				ex.printStackTrace();
			}
		}
		if (tresult.size() == 0) {
			throw new ParserException(8,
					"result is zero");
		}

		// Decode type 2 is cached only after URLs were found, keyed by the full page URL.
		decodeParams.put("decodeType", "2");
		VideoParserBase.putCache(uri.toString(), decodeParams);
		return tresult;
	}
}
