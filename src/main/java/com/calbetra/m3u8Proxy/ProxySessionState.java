/*
 * Holds the per-request state of one proxy HTTP session: source and backup URLs, segment URLs,
 * speeds, and raw header or body text. It also holds two static maps that cache responses across
 * every session, keyed by string. The maps are plain HashMaps shared process-wide through static
 * fields, and entries stay until removed.
 */
package com.calbetra.m3u8Proxy;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 一次HTTP会话的状态
 * 
 */
class ProxySessionState {
	
	public static Map<String, CachedResponse> m3u8Cache = new HashMap<String, CachedResponse>();
	public static Map<String, CachedResponse> tsCache = new HashMap<String, CachedResponse>();

	/**当前代理的url*/
	public String url = null;
	/**代理url的备用url*/
	public String backupUrl = null;
	/**代理 m3u8 url*/
	public String proxyUrl = null;
	public String headerStr = null;
	public String ip = null;
	public float averageSpeed = 0;
	public float currentSpeed = 0;
	public boolean isM3u8BackupUrl = false;
	
	/**当前分段的url*/
	public ArrayList<String> segmentUrls = null;
	public boolean isTsBackupUrl = false;
	/**M3U8请求状态和内容解析结果*/
	public String responseInfo = null;
	public boolean enableBackup = false;
	
	/**
	 * Pairs a response's headers with its body stream; both references are fixed at construction.
	 */
	public static class CachedResponse {

		public final InputStream stream;
		public final Map<String, String> headers;

		public CachedResponse(Map<String, String> headers, InputStream stream) {
			super();
			this.headers = headers;
			this.stream = stream;
		}
	}
	
	/**
	 * Plain text copies of the request headers and response body, kept for reporting.
	 */
	public String requestHeaders;
	public String responseBody;
}
