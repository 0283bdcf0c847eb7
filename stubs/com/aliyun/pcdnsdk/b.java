package com.aliyun.pcdnsdk;

/*
 * Stand-in for Aliyun's PCDN (P2P CDN) acceleration SDK (com.aliyun.pcdnsdk, names as the SDK ships
 * them), which no registry serves: the acceleration domain, kept for the session.
 */
public class b {

	private static volatile String sDomain = "";

	public static void a(String domain) {
		sDomain = domain != null ? domain : "";
	}
}
