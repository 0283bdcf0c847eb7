package com.ixraren.medialib.service.gstreamer.util;

import android.content.Context;

import com.zalnera.sdk.MediaSDK;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The GStreamer playback path of PPTV programs, used only on devices that ship the GStreamer
 * library: the play document is kept for the engine and the program is played through the P2P
 * engine's local HTTP port.
 */
public class GstUtil {
	private static final String GST_LIB = "/system/lib/libgstreamer_android.so";
	private static Context sContext;
	private static String sPlayXml;
	private static String sVid;

	public static boolean isSupportGst() {
		return new File(GST_LIB).exists();
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/** Starts the P2P engine without a player of its own. */
	public static void startJustSDK() {
		MediaSDK.startP2PEngine("YOUR_GID", "YOUR_PID", "YOUR_AUTH_KEY");
	}

	public static synchronized void setPlayInfo(String playXml, String vid) {
		sPlayXml = playXml;
		sVid = vid;
	}

	/** rid of the first stream or file item of the current play document, or null. */
	public static synchronized String getRid() {
		if (sPlayXml == null) {
			return null;
		}
		Matcher m = Pattern.compile("<item[^>]*\\brid=\"([^\"]+)\"").matcher(sPlayXml);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * The engine URL of a program: http://127.0.0.1:port/record.m3u8 with the vid, ft and the
	 * request parameters; the plain URL when the engine has no port.
	 */
	public static String makeGstP2pUrl(boolean isLive, String vid, int ft, List<String> params, String url) {
		if (MediaSDK.playProt <= 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder("http://127.0.0.1:").append(MediaSDK.playProt)
				.append("/record.m3u8?type=").append(isLive ? "live" : "vod")
				.append("&playlink=").append(vid).append("&ft=").append(ft);
		for (String p : params) {
			sb.append('&').append(p);
		}
		return sb.toString();
	}
}
