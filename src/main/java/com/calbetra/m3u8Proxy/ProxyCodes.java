/*
 * Error and status codes for the local M3U8/TS proxy, plus URL markers and the keys under which
 * request details are stored. toExtraCode turns a request type and a raw code into a five-digit
 * report code. Positive codes (HTTP statuses) land in the 34xxx (M3U8) or 31xxx (TS) range.
 * Negative network-library codes land in the 348xx or 318xx range, which the PEMR/PETR constants
 * list as strings. convertCodeByVia swaps certain HTTP statuses for a code carried in the via
 * header. The PROXY_EXTRA_* strings cover both ranges, along with 99xxx values for proxy-internal
 * states that toExtraCode never yields.
 */
package com.calbetra.m3u8Proxy;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProxyCodes {
	/**
	 * 网络库错误码: PEMR_xxx 用于 M3U8 请求, PETR_xxx 用于 TS 请求
	 * ************************* client error code *******************************
	 * 100 Unknown error
	 * 101 Exception
	 * 102 Illegal parameter
	 * 103 Remote call failed
	 * 104 accs auth param invalid
	 * 105 custom frame callback is null
	 * 106 rename failed
	 * 107 Duplicate accs session
	 * 108 get process is null
	 * ************************* strategy processor error code *******************************
	 * 200 No network
	 * 201 Request error
	 * 202 Request timeout
	 * 203 No strategy
	 * 204 Canceled
	 * ************************* tnet network error code *******************************
	 * 300 tnet exception
	 * 301 Session invalid
	 * 302 Authorization exception
	 * 303 Data too large
	 * ************************* network http error code *******************************
	 * 400 Connect timeout
	 * 401 Socket timeout
	 * 402 SSL error
	 * 403 Host name not verified
	 * 404 IOException
	 * 405 UnknownHostException
	 * 406 ConnectException
	 * 407 Open connection is null
	 */
	public static final String PEMR_NETLIB_ERROR_UNKNOWN_S_100 = "34810";
	/**
	 * Each PEMR value is what toExtraCode returns for PROXY_TYPE_M3U8 with the negated library
	 * code. For example, -101 gives 34800 + 1*10 + 1 = 34811.
	 */
	public static final String PEMR_NETLIB_ERROR_EXCEPTION_S_101 = "34811";
	public static final String PEMR_NETLIB_ERROR_PARAM_ILLEGAL_S_102 = "34812";
	public static final String PEMR_NETLIB_ERROR_REMOTE_CALL_FAIL_S_103 = "34813";
	public static final String PEMR_NETLIB_ERROR_ACCS_AUTH_PARAM_INVALID_S_104 = "34814";
	public static final String PEMR_NETLIB_ERROR_ACCS_CUSTOM_FRAME_CB_NULL_S_105 = "34815";
	public static final String PEMR_NETLIB_ERROR_FILE_RENAME_TO_FAIL_S_106 = "34816";
	public static final String PEMR_NETLIB_ERROR_DEPULICATE_ACCS_SESSION_S_107 = "34817";
	public static final String PEMR_NETLIB_ERROR_GET_PROCESS_NULL_S_108 = "34818";
	public static final String PEMR_NETLIB_ERROR_NO_NETWORK_S_200 = "34820";
	public static final String PEMR_NETLIB_ERROR_REQUEST_FAIL_S_201 = "34821";
	public static final String PEMR_NETLIB_ERROR_TIME_OUT_S_202 = "34822";
	public static final String PEMR_NETLIB_ERROR_NO_STRATEGY_S_203 = "34823";
	public static final String PEMR_NETLIB_ERROR_CANCEL_S_204 = "34824";
	public static final String PEMR_NETLIB_ERROR_TNET_EXCEPTION_S_300 = "34830";
	public static final String PEMR_NETLIB_ERROR_TNET_SESSION_INVALID_S_301 = "34831";
	public static final String PEMR_NETLIB_ERROR_TNET_AUTH_EXCEPTION_S_302 = "34832";
	public static final String PEMR_NETLIB_ERROR_TNET_DATA_TOO_LARGE_S_303 = "34833";
	public static final String PEMR_NETLIB_ERROR_CONN_TIME_OUT_S_400 = "34840";
	public static final String PEMR_NETLIB_ERROR_SOCKET_TIME_OUT_S_401 = "34841";
	public static final String PEMR_NETLIB_ERROR_SSL_ERROR_S_402 = "34842";
	public static final String PEMR_NETLIB_ERROR_HOST_NOT_VERIFY_ERROR_S_403 = "34843";
	public static final String PEMR_NETLIB_ERROR_IO_EXCEPTION_S_404 = "34844";
	public static final String PEMR_NETLIB_ERROR_UNKNOWN_HOST_EXCEPTION_S_405 = "34845";
	public static final String PEMR_NETLIB_ERROR_CONNECT_EXCEPTION_S_406 = "34846";
	public static final String PEMR_NETLIB_ERROR_OPEN_CONNECTION_NULL_S_407 = "34847";
	
	/**
	 * The same library codes for TS requests, on the 31800 base that toExtraCode uses for
	 * PROXY_TYPE_TS.
	 */
	public static final String PETR_NETLIB_ERROR_UNKNOWN_S_100 = "31810";
	public static final String PETR_NETLIB_ERROR_EXCEPTION_S_101 = "31811";
	public static final String PETR_NETLIB_ERROR_PARAM_ILLEGAL_S_102 = "31812";
	public static final String PETR_NETLIB_ERROR_REMOTE_CALL_FAIL_S_103 = "31813";
	public static final String PETR_NETLIB_ERROR_ACCS_AUTH_PARAM_INVALID_S_104 = "31814";
	public static final String PETR_NETLIB_ERROR_ACCS_CUSTOM_FRAME_CB_NULL_S_105 = "31815";
	public static final String PETR_NETLIB_ERROR_FILE_RENAME_TO_FAIL_S_106 = "31816";
	public static final String PETR_NETLIB_ERROR_DEPULICATE_ACCS_SESSION_S_107 = "31817";
	public static final String PETR_NETLIB_ERROR_GET_PROCESS_NULL_S_108 = "31818";
	public static final String PETR_NETLIB_ERROR_NO_NETWORK_S_200 = "31820";
	public static final String PETR_NETLIB_ERROR_REQUEST_FAIL_S_201 = "31821";
	public static final String PETR_NETLIB_ERROR_TIME_OUT_S_202 = "31821";
	public static final String PETR_NETLIB_ERROR_NO_STRATEGY_S_203 = "31823";
	public static final String PETR_NETLIB_ERROR_CANCEL_S_204 = "31824";
	public static final String PETR_NETLIB_ERROR_TNET_EXCEPTION_S_300 = "31830";
	public static final String PETR_NETLIB_ERROR_TNET_SESSION_INVALID_S_301 = "31831";
	public static final String PETR_NETLIB_ERROR_TNET_AUTH_EXCEPTION_S_302 = "31832";
	public static final String PETR_NETLIB_ERROR_TNET_DATA_TOO_LARGE_S_303 = "31833";
	public static final String PETR_NETLIB_ERROR_CONN_TIME_OUT_S_400 = "31840";
	public static final String PETR_NETLIB_ERROR_SOCKET_TIME_OUT_S_401 = "31841";
	public static final String PETR_NETLIB_ERROR_SSL_ERROR_S_402 = "31842";
	public static final String PETR_NETLIB_ERROR_HOST_NOT_VERIFY_ERROR_S_403 = "31843";
	public static final String PETR_NETLIB_ERROR_IO_EXCEPTION_S_404 = "31844";
	public static final String PETR_NETLIB_ERROR_UNKNOWN_HOST_EXCEPTION_S_405 = "31845";
	public static final String PETR_NETLIB_ERROR_CONNECT_EXCEPTION_S_406 = "31846";
	public static final String PETR_NETLIB_ERROR_OPEN_CONNECTION_NULL_S_407 = "31847";
	
	/**
	 * 函数作用 : 状态码合并
	 * @param proxyType 请求类型
	 * @param code 错误码
	 */
	public static int toExtraCode(int proxyType, int code) {
		// The type itself is the fallback result, so PROXY_TYPE_RUNNING and any unrecognised type
		// return the proxyType value unchanged.
		int extraCode = proxyType;
		switch(proxyType) {
		case PROXY_TYPE_RUNNING:
			break;
		case PROXY_TYPE_M3U8:
			// An HTTP status is just added to the base. For example, 404 gives 34404, matching
			// PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_404.
			if(code > 0 && code < 1000) {
				extraCode = 34000 + code;
			} else if(code < 0 && code > -1000) {
				// The library code is split into its hundreds digit, which goes into the tens
				// place, and its remainder. For example, -202 gives 202, then 34800 + 2*10 + 2 =
				// 34822, which is PEMR_NETLIB_ERROR_TIME_OUT_S_202.
				code = -code;
				extraCode = 34800 + (code / 100) * 10 + (code % 100);
			} else {
				// Zero, and any magnitude of 1000 or more in either sign, collapse to the
				// catch-all 34999.
				extraCode = 34999;
			}
			break;
		case PROXY_TYPE_TS:
			// The TS branch mirrors the M3U8 one on base 31000. For example, 503 gives 31503 and
			// -405 gives 31800 + 40 + 5 = 31845.
			if(code > 0 && code < 1000) {
				extraCode = 31000 + code;
			} else if(code < 0 && code > -1000) {
				code = -code;
				extraCode = 31800 + (code / 100) * 10 + (code % 100);
			} else {
				// Zero and out-of-range codes for TS requests become 31999.
				extraCode = 31999;
			}
			break;
		}
		return extraCode;
	}
	
	/**
	 * 函数作用 : 根据via和错误码转换为相应的错误码
	 * @param code 错误码
	 * @param via via信息
	 */
	public static int convertCodeByVia(int code, String via) {
		// Only these four HTTP statuses are looked up in via; every other code is returned
		// unchanged with no logging.
		if(code == 403 || code == 502 || code == 503 || code == 504) {
			if(TextUtils.isEmpty(via)) {
				ParserContext.warn("TS_PROXY", "convertCodeByVia via is null, return code : " + code);
				return code;
			} else {
				// This is a cheap pre-check that the status text appears anywhere in via before
				// running the regex.
				if(!via.contains(String.valueOf(code))) {
					ParserContext.warn("TS_PROXY", "convertCodeByVia code is not contains via, return code : " + code + " ,via : " + via);
					return code;
				}
				ParserContext.info("TS_PROXY", "convertCodeByVia code : " + code + " via : " + via);
				try {
					// The pattern matches a comma, exactly six digits, and a closing bracket. Only
					// the first such match is examined; if it does not start with the status, the
					// method falls through and returns the original code.
					Pattern pattern = Pattern.compile(",\\d{6}]");
				    Matcher matcher = pattern.matcher(via);
				    if(matcher.find()) {
				        String errorCodeStr = matcher.group();
				        if(!TextUtils.isEmpty(errorCodeStr) && errorCodeStr.startsWith(",") && errorCodeStr.endsWith("]")) {
				        	// Strips the surrounding comma and bracket. For code 503 and a match
				        	// of ",503017]", this leaves "503017". Removing the "503" prefix
				        	// leaves "017", which is passed to ParserConst.toInt with 503 as its
				        	// second argument.
				        	errorCodeStr = errorCodeStr.substring(1, errorCodeStr.length() - 1);
				        	if(errorCodeStr.startsWith(String.valueOf(code))) {
				        		String realCode = errorCodeStr.substring(String.valueOf(code).length());
				        		code = ParserConst.toInt(realCode, code);
				        		ParserContext.info("TS_PROXY", "convertCodeByVia resultCode : " + code);
				        		return code;
				        	}
				        }
				    }
				} catch (Exception e) {
					// If anything in the parse throws, code has not yet been reassigned, so the
					// original status is returned.
					e.printStackTrace();
				}
			}
		}
		return code;
	}
	
	/** Proxy类型 */
	public static final int PROXY_TYPE_RUNNING = 0;
	/**
	 * These are the proxyType values that select a branch in toExtraCode; 0 is PROXY_TYPE_RUNNING,
	 * which the switch leaves unchanged.
	 */
	public static final int PROXY_TYPE_M3U8 = 1;
	public static final int PROXY_TYPE_TS = 2;
	
	
	
	/**
	 * These are toExtraCode results for positive HTTP statuses on M3U8 requests, stored as
	 * strings.
	 */
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_400 = "34400";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_401 = "34401";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_402 = "34402";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_403 = "34403";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_404 = "34404";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_500 = "34500";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_501 = "34501";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_502 = "34502";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_503 = "34503";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_504 = "34504";
	/**
	 * These M3U8 codes sit in the 349xx band, next to but apart from the 348xx library-error band.
	 */
	public static final String PROXY_EXTRA_M3U8_PLAYLIST_EMPTY = "34902";
	public static final String PROXY_EXTRA_M3U8_PLAYLIST_SYNTAX = "34903";
	public static final String PROXY_EXTRA_M3U8_SEND_TO_SYS_MEM = "34904";
	public static final String PROXY_EXTRA_M3U8_SEND_TO_SYS_FILE = "34905";
	
	/**
	 * The 99xxx values are outside every range toExtraCode can return, so they never clash with a
	 * converted code.
	 */
	public static final String PROXY_EXTRA_M3U8_REQ_OK = "99110";
	public static final String PROXY_EXTRA_M3U8_REQ_TIMEOUT = "99111";
	public static final String PROXY_EXTRA_M3U8_REQ_SERVER_RESPONSE_OK = "99112";
	public static final String PROXY_EXTRA_M3U8_REQ_SERVER_EXP = "99113";
	
	/**
	 * These are the TS counterparts of the M3U8 HTTP codes: base 31000 plus the status.
	 */
	public static final String PROXY_EXTRA_TS_REQ_ERROR_HTTP_400 = "31400";
	public static final String PROXY_EXTRA_TS_REQ_ERROR_HTTP_401 = "31401";
	public static final String PROXY_EXTRA_TS_REQ_ERROR_HTTP_402 = "31402";
	public static final String PROXY_EXTRA_TS_REQ_ERROR_HTTP_403 = "31403";
	public static final String PROXY_EXTRA_TS_REQ_ERROR_HTTP_404 = "31404";
	public static final String PROXY_EXTRA_TS_REQ_ERROR_HTTP_500 = "31500";
	public static final String PROXY_EXTRA_TS_REQ_ERROR_HTTP_501 = "31501";
	public static final String PROXY_EXTRA_TS_REQ_ERROR_HTTP_502 = "31502";
	public static final String PROXY_EXTRA_TS_REQ_ERROR_HTTP_503 = "31503";
	public static final String PROXY_EXTRA_TS_REQ_ERROR_HTTP_504 = "31504";
	
	public static final String PROXY_EXTRA_TS_REQ_OK = "99200";
	public static final String PROXY_EXTRA_TS_REQ_NET_FAILED = "99201";
	public static final String PROXY_EXTRA_TS_REQ_TIMEOUT = "99202";
	public static final String PROXY_EXTRA_TS_WRITE_ERROR = "99203";
	public static final String PROXY_EXTRA_TS_WRITE_EXCEPTION = "99204";
	public static final String PROXY_EXTRA_RUNNING_TS_ERROR = "99205";
	public static final String PROXY_EXTRA_RUNNING_TS_END_BODY_EXCEPTION = "99206";
	public static final String PROXY_EXTRA_RUNNING_TS_SEND_BACKUP_STREAM = "99207";
	public static final String PROXY_EXTRA_RUNNING_TS_SEND_BACKUP_STREAM_EXP = "99208";
	
	/**
	 * The RUNNING_* codes cover failures inside the proxy itself rather than upstream responses.
	 */
	public static final String PROXY_EXTRA_RUNNING_INNER_ERROR_HTTPSESSION_METHOD = "99001";
	public static final String PROXY_EXTRA_RUNNING_INNER_ERROR_HTTPSESSION_NULL = "99002";
	public static final String PROXY_EXTRA_RUNNING_INNER_ERROR_NOT_FOUND = "99000";
	public static final String PROXY_EXTRA_RUNNING_INNER_ERROR_NOT_URI = "99003";
	public static final String PROXY_EXTRA_RUNNING_INNER_ERROR_DECODE_HEADER = "99004";
	
	public static final String PROXY_EXTRA_RUNNING_M3U8_ERROR_NOT_DIRECTORY = "99102";
	public static final String PROXY_EXTRA_RUNNING_M3U8_ERROR_URL_EMPTY = "99103";
	public static final String PROXY_EXTRA_RUNNING_M3U8_ERROR_URL_PARSE_EMPTY = "99104";
	public static final String PROXY_EXTRA_RUNNING_M3U8_PARSE_ERROR = "99105";
	public static final String PROXY_EXTRA_RUNNING_M3U8_WRITE_ERROR = "99106";
	public static final String PROXY_EXTRA_RUNNING_M3U8_SEND_STREAM_STATUS_ERROR = "99100";
	public static final String PROXY_EXTRA_RUNNING_M3U8_SEND_STREAM_EXCEPTION = "99101";
	public static final String PROXY_EXTRA_RUNNING_M3U8_WRITE_HEADER_ERROR = "99099";
	public static final String PROXY_EXTRA_RUNNING_M3U8_SEND_BODY_EXCEPTION = "99098";
	public static final String PROXY_EXTRA_RUNNING_M3U8_SEND_BACKUP_STREAM = "99097";
	public static final String PROXY_EXTRA_RUNNING_M3U8_SEND_BACKUP_STREAM_EXP = "99096";
	
	/**
	 * These are string keys under which per-request M3U8 details are stored.
	 */
	public static final String PROXY_KEY_M3U8_REQ_TOTAL = "proxy_key_m3u8_req_total";
	public static final String PROXY_KEY_M3U8_CONNECT_EXTRA = "proxy_key_m3u8_connect_extra";
	public static final String PROXY_KEY_M3U8_URL = "proxy_key_m3u8_url";
	public static final String PROXY_KEY_M3U8_IS_BACKUP_URL = "proxy_key_m3u8_is_backup_url";
	public static final String PROXY_KEY_M3U8_RESPONSE_CONN_TIME = "proxy_key_m3u8_response_conn_time";
	public static final String PROXY_KEY_M3U8_RESPONSE_CODE = "proxy_key_m3u8_response_code";
	public static final String PROXY_KEY_M3U8_READ_HEADER_TIME = "proxy_key_m3u8_read_header_time";
	public static final String PROXY_KEY_M3U8_READ_STREAM_TIME = "proxy_key_m3u8_read_stream_time";
	public static final String PROXY_KEY_M3U8_RESPONSE_INFO = "proxy_key_m3u8_response_info";
	
	/**
	 * These are the same kind of keys for per-segment TS request details, timings and speeds.
	 */
	public static final String PROXY_KEY_TS_NO = "proxy_key_ts_no";
	public static final String PROXY_KEY_TS_URL = "proxy_key_ts_url";
	public static final String PROXY_KEY_TS_IP = "proxy_key_ts_ip";
	public static final String PROXY_KEY_TS_IS_BACKUP_URL = "proxy_key_ts_is_backup_url";
	public static final String PROXY_KEY_TS_RESPONSE_CODE = "proxy_key_ts_response_code";
	public static final String PROXY_KEY_TS_REQ_START_TIME = "proxy_key_ts_req_start_time";
	public static final String PROXY_KEY_TS_REQ_END_TIME = "proxy_key_ts_req_end_time";
	public static final String PROXY_KEY_TS_DOWNLOADED_LENGTH = "proxy_key_ts_downloaded_length";
	public static final String PROXY_KEY_TS_DURATION = "proxy_key_ts_duration";
	public static final String PROXY_KEY_TS_CONTENT_LENGTH = "proxy_key_ts_content_length";
	public static final String PROXY_KEY_TS_DOWNLOADED_SEG_COUNT = "proxy_key_ts_downloaded_seg_count";
	public static final String PROXY_KEY_TS_AVERAGESPEED = "proxy_key_ts_averAgeSpeed";
	public static final String PROXY_KEY_TS_CURRENTSPEED = "proxy_key_ts_currentSpeed";
	public static final String PROXY_KEY_TS_HEADER_STR = "proxy_key_ts_header_str";
	public static final String PROXY_KEY_TS_SEG_COUNT = "proxy_key_ts_seg_count";
	
	/**
	 * 请求URL中的标志字符串
	 */
	public static final String M3U8_MATCH = "ykProxy";
	/**
	 * These markers are matched against incoming request URLs to route them to the proxy.
	 */
	public static final String HTTP_MATCH = "http://";
	
	/**
	 * 请求URL追加的参数
	 */
	public static final String PROXY_ACTION_M3U8_MATCH = "&m3u8_proxy_key=1";
	/**
	 * These query fragments begin with "&", so they must be appended to a URL that already has a
	 * query string.
	 */
	public static final String PROXY_ACTION_TS_MATCH = "&ts_proxy_key=1";
	
	/**
	 * 本地代理服务器请求文件后缀
	 */
	public static final String M3U8_EXT_MATCH = "/ykpxy.m3u8";
	/**
	 * These are path suffixes that local-proxy requests end with; the no-suffix form also matches
	 * the M3U8 path without its extension.
	 */
	public static final String M3U8_EXT_MATCH_NO_SUFFIX = "/ykpxy";
	public static final String M3U8_TS_EXT_MATCH = "/ykTsProxy";
	
	/** M3U8解析时targetDuration异常 */
	public static final int M3U8_TARGETDURATION_ERROR = -9997;
	
	
	/**
	 * These are parameter names for a backup URL, a verification URL and a segment number in proxy
	 * requests.
	 */
	public static final String M3U8_REQUEST_URL_BACKUP = "m3u8_request_url_backup";
	public static final String M3U8_REQUEST_URL_VERIFICATION = "m3u8_request_url_verification";
	public static final String M3U8_TS_SEG_NO = "segno=";

	/**
	 * This is a version string published under the TS_PROXY_VER key.
	 */
	public static final String TS_PROXY_VER_VALUE = "1.1.0";
	public static final String TS_PROXY_VER = "ts_proxy_version";
}
