package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class YinyuetaiParser extends VideoParserBase {
	@Override
	public final boolean accepts(Uri uri) {
		return uri.getHost().toLowerCase().indexOf("yinyuetai.com") >= 0;
	}
	
	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		HashMap out = new HashMap();
		String uriStr = uri.toString();
		String[] items;
		String pattern = "/([0-9]+)";
		
		VideoIdHolder holder = new VideoIdHolder(this);
		String[] urls = new String[2];
		
		items = RegexUtils.matchGroups(pattern, uriStr.toString());
		String vid = items[1];
		if (Utility.stringIsEmpty(vid)) throw new ParserException(6, "vid is null");
		holder.videoId = vid;
		
		String timeStamp = String.valueOf(new Date().getTime());
		String sig = desEncrypt(holder.videoId + "-" + timeStamp + "-html5", "YOUR_DES_KEY");
		
		String url = "http://www.yinyuetai.com/api/info/get-video-urls?json=true&videoId=%s&t=%s&v=%s&sc=%s";
		url = String.format(url, new Object[] {
			holder.videoId,
			timeStamp,
			"html5",
			sig
		});
		urls[0] = url;
		urls[1] = String.format("http://www.yinyuetai.com/api/info/get-video-urls?videoId=%s", new Object[] { holder.videoId });
		
		try {
			fetchVideoUrls(urls[0], out);
		} catch (ParserException ee) {
			ee.printStackTrace();
		}
		if (out.size() == 0) fetchVideoUrls(urls[1], out);
		if (out.size() == 0) {
			throw new ParserException(6, "result is zero");
		}
		return out;
	}
	
	private void fetchVideoUrls(String url, HashMap out) {
	    String _html = getHttpHelper().fetchUrl(url);
	    
		try {
			JSONObject oJson = new JSONObject(_html);
			String result = oJson.optString("hcVideoUrl");
			if (!Utility.stringIsEmpty(result))
				out.put(VideoDefinition.VideoDefinition_SD, result);
			result = oJson.optString("hdVideoUrl");
			if (!Utility.stringIsEmpty(result))
				out.put(VideoDefinition.VideoDefinition_HD, result);
			result = oJson.optString("heVideoUrl");
			if (!Utility.stringIsEmpty(result))
				out.put(VideoDefinition.VideoDefinition_HD2, result);
		} catch (JSONException ee) {
			ee.printStackTrace();
			throw new ParserException(9, url);
		}
	}
	
	private static String desEncrypt(String content, String key) {
		try {
			DESKeySpec desKey = new DESKeySpec(key.getBytes());
			SecretKey securekey = SecretKeyFactory.getInstance("DES").generateSecret(desKey);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, securekey);
			byte[] buffer = cipher.doFinal(content.getBytes());
			return bytesToHex(buffer);
		}
		catch(InvalidKeyException ee) {
			ee.printStackTrace();
			return "";
		}
		catch(NoSuchAlgorithmException ee) {
			ee.printStackTrace();
			return "";
		}
		catch(InvalidKeySpecException ee) {
			ee.printStackTrace();
			return "";
		}
		catch(NoSuchPaddingException ee) {
			ee.printStackTrace();
			return "";
		}
		catch(IllegalBlockSizeException ee) {
			ee.printStackTrace();
			return "";
		}
		catch(BadPaddingException ee) {
			ee.printStackTrace();
			return "";
		}
	}
}
