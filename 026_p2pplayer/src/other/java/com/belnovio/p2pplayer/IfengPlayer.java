package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IfengPlayer extends BasePlayer {
	String resultUrl = null;

	private void reportState() {
		if (logInfo != null) {
			logInfo.endTime = System.currentTimeMillis() / 1000L;
			logInfo.parsedUrl = resultUrl;
			logInfo.parseMode = "_ifeng_m3u8";
			logInfo.playerName = IfengPlayer.class.getSimpleName();
		}
	}

	private void loadChannel(String url) {
		if (TextUtils.isEmpty(url)) {
			resultUrl = "error://url=null";
		} else {
			logInfo.startTime = System.currentTimeMillis() / 1000L;
			// nodeId is the text between "nodeId=" and the next "?", and useType is the text
			// between "useType=" and the next ","; an empty result for either leads to the error
			// branch below.
			String nodeId = RegexHelper.match(url, "nodeId=(.*?)\\?");
			String useType = RegexHelper.match(url, "useType=(.*?),");
			if (!TextUtils.isEmpty(nodeId) && !TextUtils.isEmpty(useType)) {
				String channelContentUrl = String.format("http://vcsp.ifeng.com/vcsp/appData/liveInfo.do?nodeId=%s&day=0", new Object[] { nodeId });
				String contId = fetchContId(channelContentUrl);
				if (contId.startsWith("error://"))
					resultUrl = contId;
				else {
					String channelM3uUrl = String.format("http://vcsp.ifeng.com/vcsp/appData/liveKbpUrl.do?useType=%s&uc=100&mt=1&kbp=0&nodeId=%s&contId=%s&isPlayBack=0", new Object[] { useType, nodeId, contId });
					HashMap map = new HashMap(1);
					map.put("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.4; M353 Build/KTU84P)");
					String contentStr = NetHelper.getContent2(channelM3uUrl, map, true);
					String liveUrl = null;
					if (!TextUtils.isEmpty(contentStr))
						try {
							liveUrl = new JSONObject(contentStr).getString("liveUrl");
						} catch (Exception e) {
						}
					// The same request is retried once when the first reply is empty, cannot be
					// parsed, or lacks liveUrl.
					if (TextUtils.isEmpty(liveUrl)) {
						contentStr = NetHelper.getContent2(channelM3uUrl, map, true);
						if (!TextUtils.isEmpty(contentStr))
							try {
								liveUrl = new JSONObject(contentStr).getString("liveUrl");
							} catch (Exception exception) {
							}
					}
					if (TextUtils.isEmpty(liveUrl))
						resultUrl = "error://proxy=null";
					else
						resultUrl = liveUrl;
				}
			} else {
				resultUrl = "error://nodeId&useType=null";
			}
		}
	}

	static String fetchContId(String channelContentUrl) {
		if (TextUtils.isEmpty(channelContentUrl))
			return "error://channelContentUrl=null";
		HashMap map = new HashMap(1);
		map.put("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.4; M353 Build/KTU84P)");
		String htmlStr = NetHelper.getContent2(channelContentUrl, map, true);
		if (TextUtils.isEmpty(htmlStr)) {
			htmlStr = NetHelper.getContent2(channelContentUrl, map, true);
			if (TextUtils.isEmpty(htmlStr))
				return "error://htmlStr=null";
		}
		JSONArray schedule = null;
		try {
			schedule = new JSONObject(htmlStr).getJSONArray("schedule");
		} catch (Exception e) {
		}
		if (schedule == null || schedule.length() == 0)
			return "error://schedule=null";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		long currentTime = NetHelper.getServerTime() * 1000L;
		for (int i = 0; i < schedule.length(); i++)
			try {
				JSONObject jsonObject = schedule.getJSONObject(i);
				long startTime = sdf.parse(jsonObject.getString("startTime")).getTime();
				long endTime = sdf.parse(jsonObject.getString("endTime")).getTime();
				if (currentTime >= startTime && currentTime < endTime)
					return jsonObject.getString("contId");
			} catch (Exception e) {
			}

		return "error://contId=null";
	}

	@Override
	public final boolean isReady() {
		return resultUrl != null;
	}

	@Override
	public final boolean matchesUrl(String url) {
		return TextUtils.isEmpty(url) ? false : url.contains("ifeng://");
	}

	@Override
	public final String getPlayUrl(String url) {
		return resultUrl;
	}

	@Override
	public final void start(String url) {
		super.start(url);
		// Clearing before the thread starts keeps isReady() false until the new task has a result.
		if (resultUrl != null)
			resultUrl = null;
		new Thread(new IfengLoadTask(this, url)).start();
	}

	@Override
	public final void stop(String url) {
		super.stop(url);
		resultUrl = null;
	}

	@Override
	public final Map getHeaders(String url) {
		HashMap map = new HashMap(1);
		// P2PPlayerDelegate.startChannel copies this map into the channel's "httpHeader" extra as
		// JSON.
		map.put("User-Agent", "Lavf/55.19.104");
		return map;
	}
}
