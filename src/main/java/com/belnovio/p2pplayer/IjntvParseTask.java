package com.belnovio.p2pplayer;

import com.belnovio.android.net.util.HttpRequest;

/**
 * Background task that looks up a channel's live_url in the ijntv channel list and writes result
 * and stats on the parser.
 */
final class IjntvParseTask implements Runnable
{
	final String url;
	final IjntvParser parser;
	IjntvParseTask(IjntvParser parser, String url)
	{
		this.parser = parser;
		this.url = url;
	}
	
	public final void run()
	{
		ParseStats parseStats = parser.stats;
		// stats comes from startParse, so the task must only start after BaseParser.startParse, or this
		// throws on null.
		parseStats.beginParse = System.currentTimeMillis() / 1000L;
		if(url == null)
		{
			parser.publish("error://url=null");
    		return;
		}
		
		String listUrl = "http://pmobile.ijntv.cn/ijntv_ipad//channel.php";
		String key = null;
		String channelInfo = null;
		channelInfo = HttpRequest.httpRequestString(listUrl);
		if (channelInfo != null && channelInfo.length() > 0)
		{
			int start = -1, end = -1;
			String new_url = null;
			int key_start = url.indexOf("cid=");
			// "> 0" rather than ">= 0": a url that begins with "cid=" is treated as having no key.
			// The key is the text after "cid=", up to the next parameter.
			if (key_start > 0)
			{
				key = url.substring(key_start + 4);
				int key_end = key.indexOf('&');
				if (key_end >= 0)
					key = key.substring(0, key_end);
			}
			if (key == null) {
				parser.publish("error://cid=null");
				return;
			}
			
			String sub = null;
			start = channelInfo.indexOf("channel_stream");
			// Each pass takes text from one "channel_stream" up to the next "]". A match at index
			// 0 is skipped because of "> 0".
			while (start > 0)
			{
				end = channelInfo.indexOf("]", start);
				if (end > 0)
					sub = channelInfo.substring(start, end);
				else
					sub = null;
				if (sub == null) {
					parser.publish("error://sub=null");
					return;
				}
				// The key must occur as a whole token, not as part of a longer id.
				if (containsToken(sub, key))
				{
					new_url = LibraryUtils.substringBetween(sub, "\"live_url\":\"", "\"");
					if (new_url != null && new_url.length() > 0) {
						new_url = new_url.replace("\\/", "/");
						parser.publish(new_url.trim());
					}
					break;
				}
				start = channelInfo.indexOf("channel_stream", end);
			}
		}
		
		// Also covers an empty or failed channel list download, so result always ends non-null.
		if (parser.result == null)
			parser.publish("error://null");
		parseStats = parser.stats;
		parseStats.parseType = "ijntv_ipad";
		parseStats.endParse = System.currentTimeMillis() / 1000L;
		// parser.result is never null here, so the fallback text is not used.
		parseStats.parsedURL = (parser.result != null ? parser.result : "error://proxy=null");
		parseStats.parserName = IjntvParser.class.getSimpleName();
	}
	
	private static boolean containsToken(String s, String token)
	{
		int i = s.indexOf(token);
		while (i >= 0)
		{
			int j = i + token.length();
			if ((i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1)))
					&& (j >= s.length() || !Character.isLetterOrDigit(s.charAt(j))))
				return true;
			i = s.indexOf(token, i + 1);
		}
		return false;
	}
}
