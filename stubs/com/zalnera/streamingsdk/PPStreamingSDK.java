/*
 * Stand-in for the vendor streaming SDK (com.zalnera.streamingsdk.PPStreamingSDK, a native library
 * that is not part of this program). openPlayInfo fetches the play document at the URL it is given
 * (plain HTTP GET on a worker thread) and answers with it; getPlayUrl builds the stream URL of one
 * ft from that document's <dt> host and <item> rid, the way the play document describes it.
 */
package com.zalnera.streamingsdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PPStreamingSDK {
	public static class ResponseInfo {
		public String bipInfo;
		public String playInfo;
		public String playUrl;
	}

	public interface Streaming_Callback {
		void invoke(long handle, long param2, ResponseInfo info, Object extra);
	}

	private static final Map<Long, String> sPlayInfos = new HashMap<Long, String>();
	private static long sNextHandle = 1;
	private static String sConfig = "";

	public static synchronized void setConfig(String config) {
		sConfig = config == null ? "" : config;
	}

	public static long openPlayInfo(final String url, final Streaming_Callback callback, final Object extra) {
		final long handle;
		synchronized (PPStreamingSDK.class) {
			handle = sNextHandle++;
			sPlayInfos.put(handle, null);
		}
		new Thread("PPStreamingSDK-" + handle) {
			@Override
			public void run() {
				ResponseInfo info = new ResponseInfo();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					int code = conn.getResponseCode();
					if (code == 200) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
						in.close();
						info.playInfo = out.toString("UTF-8");
						info.bipInfo = "?errorcode=0&url=" + url.length();
						synchronized (PPStreamingSDK.class) {
							if (sPlayInfos.containsKey(handle)) {
								sPlayInfos.put(handle, info.playInfo);
							}
						}
					} else {
						info.bipInfo = "?errorcode=" + code + "&errordetail=http%3A" + code;
					}
					conn.disconnect();
				} catch (Exception e) {
					info.bipInfo = "?errorcode=1&errordetail=network%3A1";
				}
				callback.invoke(handle, 0, info, extra);
			}
		}.start();
		return handle;
	}

	public static void getPlayUrl(long handle, int ft, Streaming_Callback callback, Object extra) {
		String xml;
		synchronized (PPStreamingSDK.class) {
			xml = sPlayInfos.get(handle);
		}
		ResponseInfo info = new ResponseInfo();
		if (xml != null) {
			String host = find(xml, "<dt[^>]*\\bft=\"" + ft + "\"[^>]*>.*?<sh>\\s*([^<\\s]+)\\s*</sh>");
			if (host == null) {
				host = find(xml, "<dt[^>]*>.*?<sh>\\s*([^<\\s]+)\\s*</sh>");
			}
			String rid = find(xml, "<item[^>]*\\bft=\"" + ft + "\"[^>]*\\brid=\"([^\"]+)\"");
			if (rid == null) {
				rid = find(xml, "<item[^>]*\\brid=\"([^\"]+)\"[^>]*\\bft=\"" + ft + "\"");
			}
			if (host != null && rid != null) {
				info.playUrl = "http://" + host + "/" + rid + "?ft=" + ft + "&chunked=true" + (sConfig.length() > 0 ? "&" + sConfig : "");
			}
		}
		callback.invoke(handle, ft, info, extra);
	}

	public static synchronized void closePlayInfo(long handle) {
		sPlayInfos.remove(handle);
	}

	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
		return m.find() ? m.group(1) : null;
	}
}
