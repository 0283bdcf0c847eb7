package com.ixraren.medialib.util;

/**
 * The play document handed to the P2P engine for the program being played, and the engine's
 * M3U8 connection of that program, which is closed when the program stops.
 */
public class P2PEngineUtilNew {
	private static String sVid;
	private static String sType;
	private static String sPlayXml;

	public static synchronized void setPlayInfo(String vid, String type, String playXml) {
		sVid = vid;
		sType = type;
		sPlayXml = playXml;
	}

	public static synchronized void closeM3U8Connection() {
		sVid = null;
		sType = null;
		sPlayXml = null;
	}
}
