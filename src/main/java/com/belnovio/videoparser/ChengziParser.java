/*
 * Resolves a chengzivr.com page URL into a playable address by calling the site's app API.
 * parseVideoInfo pulls a numeric video id and a category id from the URL into a ChengziVideoInfo.
 * It builds a JSON request stamped with the current time, encrypts it with desEncrypt and POSTs it
 * as a form field. The reply goes through desDecrypt, and the first item's download_url becomes
 * the result. A playback User-Agent header is then cached under the page URL, and a missing id or
 * URL ends in ParserException code 8.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Base64;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for chengzivr
 */
public final class ChengziParser extends VideoParserBase
{
	/**
	 * One map per instance, reused on every call: parseVideoInfo adds the playback header to it
	 * and hands this same map to the cache.
	 */
	protected HashMap extras = new HashMap();

	/**
	 * DES in CBC mode with PKCS5 padding, then Base64 with the DEFAULT flag, which breaks long
	 * output into lines; any exception is logged and yields an empty string.
	 */
	private static String desEncrypt(String plainText)
	{
		String cipherText = "";
        try {
        	Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        	cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("".getBytes("UTF-8"))), new IvParameterSpec("".getBytes("UTF-8")));
        	cipherText = Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Throwable e) {
            e.printStackTrace();
            cipherText = "";
        }
        return cipherText;
	}

	/**
	 * Reverses desEncrypt by Base64-decoding, then DES/CBC decrypting; input that is not valid
	 * Base64 or ciphertext is logged and gives an empty string.
	 */
	private static String desDecrypt(String cipherText)
	{
		String plainText = "";
        try {
        	byte[] encrypted = Base64.decode(cipherText, Base64.DEFAULT);
        	Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("".getBytes())), new IvParameterSpec("".getBytes()));
    		plainText = new String(cipher.doFinal(encrypted));
        } catch (Throwable e) {
            e.printStackTrace();
            plainText = "";
        }
        return plainText;
	}

	@Override
	public final boolean accepts(Uri uri)
	{
		// Rejecting a null URI or an empty host here keeps the toLowerCase call below from hitting
		// a null host.
		if (uri == null || Utility.stringIsEmpty(uri.getHost()))
			return false;
		// A substring test, so subdomains such as app.chengzivr.com also match.
		return uri.getHost().toLowerCase().indexOf("chengzivr.com") >= 0;
	}

    @Override
    public final HashMap parseVideoInfo(Uri uri)
    {
    	HashMap<VideoDefinition, String> urlsMap = new HashMap<VideoDefinition, String>();
		String url = uri.toString();
		ChengziVideoInfo info = null;
		try {
			info = new ChengziVideoInfo(this);
			if (!Utility.stringIsEmpty(url)) {
				// Group 1 is the digits before html, e.g. /12345.html gives 12345.
				String[] videoIdArray = RegexUtils.matchGroups("/([\\d]+)[\\.]?html", url);
				String videoId = videoIdArray[1];
				String[] cidArray = RegexUtils.matchGroups("", url);
				String cid = cidArray[1];
				// Both ids are required; otherwise videoId stays empty and the check below throws.
				if (!Utility.stringIsEmpty(videoId) && !Utility.stringIsEmpty(cid)) {
					info.videoId = videoId;
					info.cateId = cid;
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
			info = null;
		}
		if (info == null || Utility.stringIsEmpty(info.videoId))
		{
			throw new ParserException(8, "info is null");
		}
		if (urlsMap.size() == 0)
		{
			try
			{
				// Seconds since the epoch, e.g. 1500000000123 ms becomes 1500000000.
				long nowTime = System.currentTimeMillis() / 1000L;
				String jsonParams = "{\"video_id\":\"" + info.videoId + "\",\"current_time\":\"" + nowTime + "\",\"system\":\"1\",\"cate_id\":\"" + info.cateId + "\"}";
				String dataString = desEncrypt(jsonParams);
				try {
					// Encoding is needed because Base64 output holds +, / and = and, with the
					// DEFAULT flag, line breaks, all of which would corrupt the form body.
					dataString = "content=" + URLEncoder.encode(dataString, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					dataString = "content=" + dataString;
				}
				String postUrl = "http://app.chengzivr.com/video/detail";
				Header[] headers = {
					new BasicHeader("User-Agent", ""),
					new BasicHeader("chengzivr", "1")
				};
				getHttpHelper();
				String strJson = WebSourceFetcher.postRequest(postUrl, dataString, headers);
				if (!Utility.stringIsEmpty(strJson))
				{
					// A failed decryption gives an empty string, which new JSONObject rejects with
					// a JSONException, so the map stays empty and the check below throws.
					strJson = desDecrypt(strJson);
					JSONArray items = null;
					JSONObject json = null;
					try {
						json = new JSONObject(strJson);
						items = json.optJSONArray("content");
						JSONObject item = null;
						if (items != null && items.length() > 0)
						{
							item = items.optJSONObject(0);
							if (item != null)
							{
								url = item.optString("download_url");
								if (!Utility.stringIsEmpty(url))
								{
									// The reply carries a single URL, so it serves as both
									// definitions.
									urlsMap.put(VideoDefinition.VideoDefinition_SD, url);
									urlsMap.put(VideoDefinition.VideoDefinition_HD, url);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			catch (ParserException e)
			{
				e.printStackTrace();
			}
		}
		if (urlsMap.size() <= 0)
		{
			throw new ParserException(8, "result is zero");
		}
        HashMap<String, String> httpHeaderMap = new HashMap<String, String>();
        httpHeaderMap.put("User-Agent", "stagefright/1.2 (Linux;Android 4.4.4)");
        String httpHeader = VideoParserBase.toJsonString(httpHeaderMap);
        if (!Utility.stringIsEmpty(httpHeader))
        {
        	extras.put("httpHeader", httpHeader);
        	VideoParserBase.putCache(uri.toString(), extras);
        }
		return urlsMap;
    }

}
