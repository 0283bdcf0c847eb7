/*
 * Defines the string codes used when counting proxy success rates, grouped by where they arise.
 * Failures inside the running proxy are 100xxx. Playlist request results are 510xxx, with network
 * library errors at 511xxx. Segment request results are 520xxx, with 521xxx for network errors,
 * and playlist content checks are 2000xx. composeErrorCode builds the numeric form of the 51x/52x
 * codes from a proxy type and a raw code: positive codes go to 510xxx/520xxx and negative ones to
 * 511xxx/521xxx. The named netlib constants follow the same layout, so an error value of -404 and
 * PEMR_NETLIB_ERROR_IO_EXCEPTION_S_404 both read 511404.
 */
package com.calbetra.m3u8Proxy;

/**
 * 编码字符串定义，方便统计成功率时使用。
 */
public class ProxyConstants {
	///////////////请求代理播放M3U8错误码///////////////
	/**
	 * 代理服务不存在
	 */
	public static final String PROXY_EXTRA_RUNNING_INNER_ERROR_NOT_FOUND = "100000";
	/**
	 * 服务类型不是HTTP GET
	 */
	public static final String PROXY_EXTRA_RUNNING_INNER_ERROR_HTTPSESSION_METHOD = "100001";
	/**
	 * 服务的session为空
	 */
	public static final String PROXY_EXTRA_RUNNING_INNER_ERROR_HTTPSESSION_NULL = "100002";
	/**
	 * 服务的url为空
	 */
	public static final String PROXY_EXTRA_RUNNING_INNER_ERROR_NOT_URI = "100003";
	/**
	 * 服务头部解析出错
	 */
	public static final String PROXY_EXTRA_RUNNING_INNER_ERROR_DECODE_HEADER = "100004";
	/**
	 * m3u8代理时发生流异常
	 */
	public static final String PROXY_EXTRA_RUNNING_M3U8_SEND_STREAM_EXCEPTION = "100101";
	/**
	 * M3U8播放时请求返回失败
	 */
	public static final String PROXY_EXTRA_RUNNING_M3U8_SEND_STREAM_STATUS_ERROR = "100100";
	/**
	 * 不是目录
	 */
	public static final String PROXY_EXTRA_RUNNING_M3U8_ERROR_NOT_DIRECTORY = "100102";
	/**
	 * ts代理出错
	 */
	public static final String PROXY_EXTRA_RUNNING_TS_ERROR = "100200";
	/**
	 * 传入url为空
	 */
	public static final String PROXY_EXTRA_RUNNING_M3U8_ERROR_URL_EMPTY = "100103";
	/**
	 * 解析URL为空
	 */
	public static final String PROXY_EXTRA_RUNNING_M3U8_ERROR_URL_PARSE_EMPTY = "100104";
	/**
	 * M3U8解析错误
	 */
	public static final String PROXY_EXTRA_RUNNING_M3U8_PARSE_ERROR = "100105";
	/**
	 * 写入错误
	 */
	public static final String PROXY_EXTRA_RUNNING_M3U8_WRITE_ERROR = "100106";
	///////////////代理服务器错误码///////////////
	/**
	 * m3u8请求成功
	 */
	public static final String PROXY_EXTRA_M3U8_REQ_OK = "510000";
	/**
	 * m3u8读取超时
	 */
	public static final String PROXY_EXTRA_M3U8_REQ_TIMEOUT = "510001";
	/**
	 * m3u8播放列表正常
	 */
	public static final String PROXY_EXTRA_M3U8_PLAYLIST_OK = "200002";
	/**
	 * m3u8链接形式正确并读取成功，但读取到的内容是空的
	 */
	public static final String PROXY_EXTRA_M3U8_PLAYLIST_EMPTY = "200003";

	/**
	 * m3u8播放列表语法错误
	 */
	public static final String PROXY_EXTRA_M3U8_PLAYLIST_SYNTAX = "200004";

	///////////////代理服务器返回的HTTP错误码///////////////
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_400 = "510400";
	/**
	 * Each HTTP constant is 510000 plus the status, the same number
	 * composeErrorCode(PROXY_TYPE_M3U8, status) returns as an int, so 403 gives 510403; a status
	 * without a constant here, such as 405, still composes to 510405 but has no name to compare
	 * against.
	 */
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_401 = "510401";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_402 = "510402";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_403 = "510403";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_404 = "510404";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_500 = "510500";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_501 = "510501";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_502 = "510502";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_503 = "510503";
	public static final String PROXY_EXTRA_M3U8_REQ_ERROR_HTTP_504 = "510504";

	/**
	 * These segment outcome codes sit at the low end of the 520xxx block that composeErrorCode
	 * fills for positive PROXY_TYPE_TS codes, so a composed TS code of 1 gives 520001, the same
	 * value as PROXY_EXTRA_TS_REQ_NET_FAILED.
	 */
	public static final String PROXY_EXTRA_TS_REQ_OK = "520000";
	public static final String PROXY_EXTRA_TS_REQ_NET_FAILED = "520001";
	public static final String PROXY_EXTRA_TS_REQ_TIMEOUT = "520002";
	public static final String PROXY_EXTRA_TS_WRITE_ERROR = "520003";
	public static final String PROXY_EXTRA_TS_WRITE_EXCEPTION = "520004";

	/**------------------M3U8网络库错误码定义-------------------**/
	// 未知错误，比如空错误
	public static final String PEMR_NETLIB_ERROR_UNKNOWN_S_100 = "511100";
	// 内部异常，包括配置错误、参数错误、找不到so等
	public static final String PEMR_NETLIB_ERROR_EXCEPTION_S_101 = "511101";
	// 业务传入参数非法（包括业务对应的配置不对等）
	public static final String PEMR_NETLIB_ERROR_PARAM_ILLEGAL_S_102 = "511102";
	// 调用服务器接口失败：返回数据解析错误
	public static final String PEMR_NETLIB_ERROR_REMOTE_CALL_FAIL_S_103 = "511103";
	// 使用ACCS的帧回传方式前，需要先调用ACCS鉴权接口
	public static final String PEMR_NETLIB_ERROR_ACCS_AUTH_PARAM_INVALID_S_104 = "511104";
	// 使用ACCS的帧回传方式时，没有设置帧回调监听器
	public static final String PEMR_NETLIB_ERROR_ACCS_CUSTOM_FRAME_CB_NULL_S_105 = "511105";
	// ACCS回传的文件重命名失败
	public static final String PEMR_NETLIB_ERROR_FILE_RENAME_TO_FAIL_S_106 = "511106";
	// 调用鉴权接口时，传入的appkey和当前传输协议的key不一致
	public static final String PEMR_NETLIB_ERROR_DEPULICATE_ACCS_SESSION_S_107 = "511107";
	// 无法获取当前进程名
	public static final String PEMR_NETLIB_ERROR_GET_PROCESS_NULL_S_108 = "511108";

	// 业务所设置的网络策略都已经被降到最低
	public static final String PEMR_NETLIB_ERROR_NO_STRATEGY_S_203 = "511203";

	// NET断连了
	public static final String PEMR_NETLIB_ERROR_NO_NETWORK_S_200 = "511200";
	// socket超时
	public static final String PEMR_NETLIB_ERROR_TIME_OUT_S_202 = "511202";
	// 主动取消任务
	public static final String PEMR_NETLIB_ERROR_CANCEL_S_204 = "511204";

	// 调用服务器接口失败（TNET请求失败封装）
	public static final String PEMR_NETLIB_ERROR_TNET_SESSION_INVALID_S_301 = "511301";
	// 调用服务器接口失败（TNET请求失败封装）
	public static final String PEMR_NETLIB_ERROR_TNET_AUTH_EXCEPTION_S_302 = "511302";

	// TNET数据太大
	public static final String PEMR_NETLIB_ERROR_TNET_DATA_TOO_LARGE_S_303 = "511303";

	// 调用服务器接口失败（TNET请求失败封装）
	public static final String PEMR_NETLIB_ERROR_TNET_EXCEPTION_S_300 = "511300";
	// 连接超时
	public static final String PEMR_NETLIB_ERROR_CONN_TIME_OUT_S_400 = "511400";
	// socket超时
	public static final String PEMR_NETLIB_ERROR_SOCKET_TIME_OUT_S_401 = "511401";
	// ssl错误
	public static final String PEMR_NETLIB_ERROR_SSL_ERROR_S_402 = "511402";
	// 域名没有验证通过
	public static final String PEMR_NETLIB_ERROR_HOST_NOT_VERIFY_ERROR_S_403 = "511403";
	// IO操作异常
	public static final String PEMR_NETLIB_ERROR_IO_EXCEPTION_S_404 = "511404";
	// 未知的域名/host
	public static final String PEMR_NETLIB_ERROR_UNKNOWN_HOST_EXCEPTION_S_405 = "511405";
	// 连接失败
	public static final String PEMR_NETLIB_ERROR_CONNECT_EXCEPTION_S_406 = "511406";
	// 连接为空
	public static final String PEMR_NETLIB_ERROR_OPEN_CONNECTION_NULL_S_407 = "511407";

	/**------------------TS网络库错误码定义-------------------**/
	// 未知错误，比如空错误
	public static final String PETR_NETLIB_ERROR_UNKNOWN_S_100 = "521100";
	// 内部异常，包括配置错误、参数错误、找不到so等
	public static final String PETR_NETLIB_ERROR_EXCEPTION_S_101 = "521101";
	// 业务传入参数非法（包括业务对应的配置不对等）
	public static final String PETR_NETLIB_ERROR_PARAM_ILLEGAL_S_102 = "521102";
	// 调用服务器接口失败：返回数据解析错误
	public static final String PETR_NETLIB_ERROR_REMOTE_CALL_FAIL_S_103 = "521103";
	// 使用ACCS的帧回传方式前，需要先调用ACCS鉴权接口
	public static final String PETR_NETLIB_ERROR_ACCS_AUTH_PARAM_INVALID_S_104 = "521104";
	// 使用ACCS的帧回传方式时，没有设置帧回调监听器
	public static final String PETR_NETLIB_ERROR_ACCS_CUSTOM_FRAME_CB_NULL_S_105 = "521105";
	// ACCS回传的文件重命名失败
	public static final String PETR_NETLIB_ERROR_FILE_RENAME_TO_FAIL_S_106 = "521106";
	// 调用鉴权接口时，传入的appkey和当前传输协议的key不一致
	public static final String PETR_NETLIB_ERROR_DEPULICATE_ACCS_SESSION_S_107 = "521107";
	// 无法获取当前进程名
	public static final String PETR_NETLIB_ERROR_GET_PROCESS_NULL_S_108 = "521108";

	// 业务所设置的网络策略都已经被降到最低
	public static final String PETR_NETLIB_ERROR_NO_STRATEGY_S_203 = "521203";

	// NET断连了
	public static final String PETR_NETLIB_ERROR_NO_NETWORK_S_200 = "521200";
	// socket超时
	public static final String PETR_NETLIB_ERROR_TIME_OUT_S_202 = "521202";
	// 主动取消任务
	public static final String PETR_NETLIB_ERROR_CANCEL_S_204 = "521204";

	// 调用服务器接口失败（TNET请求失败封装）
	public static final String PETR_NETLIB_ERROR_TNET_SESSION_INVALID_S_301 = "521301";
	// 调用服务器接口失败（TNET请求失败封装）
	public static final String PETR_NETLIB_ERROR_TNET_AUTH_EXCEPTION_S_302 = "521302";

	// TNET数据太大
	public static final String PETR_NETLIB_ERROR_TNET_DATA_TOO_LARGE_S_303 = "521303";

	// 调用服务器接口失败（TNET请求失败封装）
	public static final String PETR_NETLIB_ERROR_TNET_EXCEPTION_S_300 = "521300";
	// 连接超时
	public static final String PETR_NETLIB_ERROR_CONN_TIME_OUT_S_400 = "521400";
	// socket超时
	public static final String PETR_NETLIB_ERROR_SOCKET_TIME_OUT_S_401 = "521401";
	// ssl错误
	public static final String PETR_NETLIB_ERROR_SSL_ERROR_S_402 = "521402";
	// 域名没有验证通过
	public static final String PETR_NETLIB_ERROR_HOST_NOT_VERIFY_ERROR_S_403 = "521403";
	// IO操作异常
	public static final String PETR_NETLIB_ERROR_IO_EXCEPTION_S_404 = "521404";
	// 未知的域名/host
	public static final String PETR_NETLIB_ERROR_UNKNOWN_HOST_EXCEPTION_S_405 = "521405";
	// 连接失败
	public static final String PETR_NETLIB_ERROR_CONNECT_EXCEPTION_S_406 = "521406";
	// 连接为空
	public static final String PETR_NETLIB_ERROR_OPEN_CONNECTION_NULL_S_407 = "521407";


	/**
	 * 代理服务器类型
	 */
	public static final int PROXY_TYPE_RUNNING = 0;
	/**
	 * Only PROXY_TYPE_M3U8 and PROXY_TYPE_TS are combined with a code by composeErrorCode;
	 * PROXY_TYPE_RUNNING and any other value are passed through.
	 */
	public static final int PROXY_TYPE_M3U8 = 1;
	public static final int PROXY_TYPE_TS = 2;
	/**
	 * m3u8目标时间格式错误时返回码
	 */
	public static final int M3U8_TARGETDURATION_ERROR = -9997;

	/**
	 * 根据错误类型和错误码返回真实错误码
	 * 
	 * @param proxy_type 代理服务器类型
	 * @param code 错误码
	 * @return M3U8/TS类型返回组合后的错误码，其他类型返回proxy_type本身
	 */
	public static int composeErrorCode(int proxy_type, int code) {
		switch (proxy_type) {
		case PROXY_TYPE_M3U8:
			// A positive playlist code is added to 510000 (200 gives 510200), while zero or a
			// negative code is subtracted from 511000 (0 gives 511000, -405 gives 511405); only
			// codes from -999 to 999 stay in their block, since 1000 already yields 511000 and
			// -1000 yields 512000.
			return code > 0 ? 510000 + code : 511000 - code;
		case PROXY_TYPE_TS:
			// Same split for segments on 520000/521000: 206 gives 520206, and -402 gives 521402,
			// the value of PETR_NETLIB_ERROR_SSL_ERROR_S_402.
			return code > 0 ? 520000 + code : 521000 - code;
		case PROXY_TYPE_RUNNING:
			break;
		default:
			break;
		}
		// For PROXY_TYPE_RUNNING or an unknown type the code argument is ignored and the type
		// itself is returned, so composeErrorCode(PROXY_TYPE_RUNNING, 404) yields 0.
		return proxy_type;

	}

	///////////////统计存储键值///////////////
	public static final String PROXY_KEY_M3U8_URL = "proxy_key_m3u8_url";
	/**
	 * Keys for playlist request statistics; their names correspond to the ProxyInfo fields url,
	 * responseCode and isBackupUrl.
	 */
	public static final String PROXY_KEY_M3U8_RESPONSE_CODE = "proxy_key_m3u8_response_code";
	public static final String PROXY_KEY_M3U8_IS_BACKUP_URL = "proxy_key_m3u8_is_backup_url";
	public static final String M3U8_REQUEST_URL_BACKUP = "m3u8_request_url_backup";

	/**
	 * Segment statistic keys; the speed keys mirror ProxyInfo's currentSpeed and averageSpeed, and
	 * the key strings are compared exactly, mixed case included, as in proxy_key_ts_averAgeSpeed.
	 */
	public static final String PROXY_KEY_TS_URL = "proxy_key_ts_url";
	public static final String PROXY_KEY_TS_NO = "proxy_key_ts_no";
	public static final String PROXY_KEY_TS_RESPONSE_CODE = "proxy_key_ts_response_code";
	public static final String PROXY_KEY_TS_SEG_COUNT = "proxy_key_ts_seg_count";
	public static final String PROXY_KEY_TS_CONTENT_LENGTH = "proxy_key_ts_content_length";
	public static final String PROXY_KEY_TS_CURRENTSPEED = "proxy_key_ts_currentSpeed";
	public static final String PROXY_KEY_TS_AVERAGESPEED = "proxy_key_ts_averAgeSpeed";
	public static final String PROXY_KEY_TS_IP = "proxy_key_ts_ip";
	public static final String PROXY_KEY_TS_IS_BACKUP_URL = "proxy_key_ts_is_backup_url";
	public static final String PROXY_KEY_TS_DOWNLOADED_LENGTH = "proxy_key_ts_downloaded_length";
	public static final String PROXY_KEY_TS_DOWNLOADED_SEG_COUNT = "proxy_key_ts_downloaded_seg_count";

	/**
	 * Version tag reported under ts_proxy_version; the value is a fixed literal, not read from the
	 * installed package.
	 */
	public static final String TS_PROXY_VER = "ts_proxy_version";
	public static final String TS_PROXY_VER_VALUE = "1.0.5";

	///////////////常量///////////////
	public static final String M3U8_MATCH = "ykProxy";
	/**
	 * URL markers: the two values beginning with a slash match path segments, M3U8_TS_SEG_NO ends
	 * in '=' as a query parameter prefix, and HTTP_MATCH covers only the plain http scheme, not
	 * https.
	 */
	public static final String M3U8_EXT_MATCH = "/ykpxy.m3u8";
	public static final String M3U8_TS_EXT_MATCH = "/ykTsProxy";
	public static final String M3U8_TS_SEG_NO = "segno=";
	public static final String HTTP_MATCH = "http://";
}
