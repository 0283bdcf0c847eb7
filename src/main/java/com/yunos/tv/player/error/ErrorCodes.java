/*
 * Declares error constants, each pairing an integer code with an optional string resource id.
 * Callers turn a raw code into a constant with get, which scans the constants in declaration
 * order. They read the text through getMessage, which resolves the id through ResUtils only when
 * it is positive. Codes are not unique: several constants share a value, get returns the one
 * declared first, and the later ones are reachable only by name. An unknown code yields a Java
 * null rather than the NULL constant.
 */
package com.yunos.tv.player.error;

import com.yunos.tv.player.R;
import com.yunos.tv.player.tools.ResUtils;

public enum ErrorCodes {
	/**
	 * NULL holds code -1 and a negative message value, so getMessage returns null for it, and
	 * get(-1) is the only call that returns it.
	 */
	NULL(-1, -9999),//为了方便区别是否定义了错误码，保留负值
	/**
	 * NETWORK_UNAVAILABLE uses the generic media I/O message rather than a string of its own.
	 */
	NO_VIDEO(2001, R.string.media_custom_error_no_video), BAD_AUTHENTICATION(2002, R.string.media_custom_error_bad_authentication), NETWORK_UNAVAILABLE(
			2003, R.string.media_error_io), MTOP_SEVER_ERROR(2004,R.string.media_custom_error_SEVER_ERROR), MTOP_SEVER_CALLBACK_ERROR(2005, R.string.media_custom_error_SEVER_CALLBACK_ERROR), MTOP_NETWORK_OTHER(
			2006, R.string.media_custom_error_NETWORK_OTHER), MTOP_NO_AUTHORITY(
			2007,R.string.media_custom_error_NO_AUTHORITY), DRM_INIT(-55100,
			R.string.media_error_drm_init), DRM_SEVER(-20802,R.string.media_error_drm_server),  DRM_AUTHORITY(-100605,
			R.string.media_error_drm_auth),  DRM_OTHER(2008,R.string.media_error_drm_other), 
	
	/**
	 * Codes 8001 to 8006 have no entry for 8005, so get(8005) returns null.
	 */
	NETWORK_INVALID(8001, R.string.error_network_invaild), SERVERERROR_DATA_NULL(
			8002,R.string.fail_get_server_data), SERVERERROR_UNKNOWN(8003,
			R.string.error_server_unknown), SERVERERROR_NO_ERRORCODE(8004,
			R.string.error_server_no_errorcode),SERVER_URL_FORMAT_ERROR(8006,R.string.error_server_url_format),

	// 服务器状态码（服务器返回码提取）
	SERVERERROR_EERROR(10,R.string.error_server_error), SERVERERROR_FAIL(201,
			R.string.error_server_fail), SERVERERROR_ACCESS_FROBIDDEN(401,
			R.string.error_server_frobidden), SERVERERROR_NO_API(404,
			R.string.error_server_no_api), SERVERERROR_UNSUPPORTREQUESTMETHOD(
			405,R.string.error_server_unsupportrequestmethod), SERVERERROR_SYS(500,
			R.string.error_server_sys), SERVERERROR_REQUEST_FREQUENTLY(501,
			R.string.error_server_request_frequenly), SERVERERROR_CACHE_OVER_EXPIRE(
			502,R.string.error_server_cache_over_expire), RES_NOT_EXIST(600,
			R.string.error_res_not_exist), SERVERERROR_VERSION_FAIL(20001,
			R.string.error_server_version_fail), SERVERERROR_INVALID_PARAMS(50001,
			R.string.error_server_invalid_params), SERVERERROR_TIMESTAMP_FORMAT_ERROR(
			50002,R.string.error_server_timestamp), SERVERERROR_TIMESTAMP_OVER_TIME(
			50003,R.string.error_server_timestamp_over_time),

	// 服务器状态码（服务器返回码提取）
	MTOP_GETURL_FAIL(18, R.string.mtop_err_get_url_fail), MTOP_NETWORK_ERROR(
			19,R.string.mtop_err_network_error), MTOP_FILEID_INVALID(20,
			R.string.mtop_err_fileid_invalid), MTOP_FROM_INVALID(21,
			R.string.mtop_err_from_invalid), MTOP_COUPON_FAIL(22,
			R.string.mtop_err_coupon_fail), MTOP_CREATEORDER_FAIL(23,
			R.string.mtop_err_creat_order_fail), MTOP_SERVER_FAIL(24,
			R.string.mtop_err_server_fail),MTOP_MESSAGE_FAIL(25), MTOP_MESSAGE_NO_AUTHORITY(26,
			R.string.mtop_err_msg_no_authority), MTOP_DEVICEID_FAIL(27,
			R.string.mtop_err_get_deviceid_fail),MTOP_VideoNotExist(28,R.string.mtop_err_video_not_exist),
			MTOP_VideoOffline(29,R.string.mtop_err_video_offline),MTOP_NoOnlineResource(30,R.string.mtop_err_no_online_resource),
			MTOP_NoSupportedResource(31,R.string.mtop_err_no_supported_resource),
			MTOP_NoSupportedTrialResource(32, R.string.mtop_err_no_supported_trial_resource),
			MTOP_NoSupportedNormalResource(33, R.string.mtop_err_no_supported_normal_resource),
			MTOP_NODATA(34, R.string.mtop_err_no_data),
			MTOP_DATA_ERROR(35, R.string.mtop_err_data_error),
			MTOP_OTHER_ERROR(36, R.string.mtop_err_other),
			MTOP_HTTP_ERROR(37, R.string.mtop_err_http_error),
			/**
			 * MTOP_OTHER_ERROR_E, MTOP_PLAY_ERROR_E and the two constants on the next line use the
			 * code-only constructor, so their message stays 0 and getMessage returns null.
			 */
			MTOP_OTHER_ERROR_E(38),MTOP_PLAY_ERROR_E(39),
			/**
			 * SERVERERROR_NO_API and SERVERERROR_SYS, declared above, already use 404 and 500. So
			 * get(404) and get(500) return those two and never these.
			 */
			MTOP_INTERFACE_TIMEOUT(404),MTOP_INTRNEL_ERROR(500),


	/*proxy 错误码*/
	VIDEO_PROXY_ACERR_INVALIDARG_ERR_F10000(-10000),
	/**
	 * The proxy codes from -10000 down are negative and have no message resource, so getMessage
	 * returns null for them. No other constant uses these values, so get maps each one to its own
	 * constant.
	 */
	VIDEO_PROXY_ACERR_USERABORT_ERR_F10001(-10001),
	VIDEO_PROXY_ACERR_INVALIDSTATE_ERR_F10002(-10002),
	VIDEO_PROXY_ACERR_SOURCE_NOT_M3U8_ERR_F10003(-10003),
	VIDEO_PROXY_ACERR_M3U8_SYNTAX_ERR_F20000(-20000),
	VIDEO_PROXY_ACERR_CACHE_PATH_FAIL_ERR_F30000(-30000),
	VIDEO_PROXY_ACERR_SQL_FAIL_ERR_F40000(-40000),
	VIDEO_PROXY_ACERR_MFILE_CREATE_ERR_F50000(-50000),
	MULTIPLE_YOUKU_AD_TO_PLAY_ERR_F33000(-330000),
	VIDEO_PROXY_ACERR_HTTP_FAIL_ERR_F60000(-60000),
	VIDEO_PROXY_ACERR_HTTP_BAD_REQUEST_ERR_F60001(-60001),
	VIDEO_PROXY_ACERR_HTTP_UNAUTHORIZED_ERR_F60002(-60002),
	VIDEO_PROXY_ACERR_HTTP_FORBIDDEN_ERR_F60003(-60003),
	VIDEO_PROXY_ACERR_HTTP_NOT_FOUND_ERR_F60004(-60004),
	VIDEO_PROXY_ACERR_HTTP_OTHER_4XX_ERR_F60005(-60005),
	VIDEO_PROXY_ACERR_HTTP_SERVER_ERROR_ERR_F60006(-60006),
	VIDEO_PROXY_LIB_LOAD_FAIL_F90000(-90000),


	/**
	 * 910100 is the first use of a value that every constant from ADVERT_NOT_EXISTS to
	 * YOUKU_OTHER_EXCEPTION repeats. So get(910100) returns SYSTEM_INFO_ILLEGAL, and getMessage
	 * then gives its text.
	 */
	SYSTEM_INFO_ILLEGAL(910100,R.string.error_server_system_info_illegal),
	UUID_EMPTY(910101,R.string.error_server_uuid_empty),
	UUID_WHITE_LIMIT(910102,R.string.error_server_uuid_white_limit),
	UUID_BLACK_LIMIT(910103,R.string.error_server_uuid_black_limit),
	SITE_UUID_BLACK_LIMIT(910104,R.string.error_server_site_uuid_black_limit),
	UUID_VERIFY_FAILED(910105,R.string.error_server_uuid_verify_failed),
	ADVERT_ID_ILLEGAL(910106,R.string.error_server_advert_id_illegal),
	/**
	 * From here to YOUKU_OTHER_EXCEPTION, each constant's own message is reachable only by naming
	 * the constant, because get stops at SYSTEM_INFO_ILLEGAL.
	 */
	ADVERT_NOT_EXISTS(910100,R.string.error_server_advert_not_exists),
	SITE_NOT_EXISTS(910100,R.string.error_server_site_not_exists),
	SITE_ID_ILLEGAL(910100,R.string.error_server_site_id_illegal),
	SITE_NOT_MATCH(910100,R.string.error_server_site_not_match),
	SITE_DEVICE_BLACK_LIMIT(910100,R.string.error_server_site_device_black_limit),

	ADVERT_GET_FAILED(910100,R.string.error_server_advert_get_failed),
	ADVERT_GET_ERROR(910100,R.string.error_server_advert_get_error),
	ADVERT_NOT_START(910100,R.string.error_server_advert_not_start),
	ADVERT_END_YET(910100,R.string.error_server_advert_end_yet),
	DEVICE_NOT_FOUND(910100,R.string.error_server_device_not_found),
	DATA_FROM_ILLEGAL(910100,R.string.error_server_data_from_illegal),
	SITE_GET_FAILED(910100,R.string.error_server_site_get_failed),
	SITE_GET_ERROR(910100,R.string.error_server_site_get_error),
	SITE_TYPE_ILLEGAL(910100,R.string.error_server_site_type_illegal),
	SITE_QUERY_ILLEGAL(910100,R.string.error_server_site_query_illegal),
	YOUKU_URL_INVALID(910100,R.string.error_server_youku_url_invalid),
	YOUKU_RSP_EMPTY(910100,R.string.error_server_youku_rsp_empty),
	YOUKU_HTTP_EXCEPTION(910100,R.string.error_server_youku_http_exception),
	YOUKU_NET_EXCEPTION(910100,R.string.error_server_youku_net_exception),
	YOUKU_OTHER_EXCEPTION(910100,R.string.error_server_youku_other_exception),

	/**
	 * Most DNA constant names end in their own code, but get matches only the stored code, so the
	 * exceptions below matter.
	 */
	DNA_UPS_ERR_201001000(201001000, R.string.dna_ups_err_201001000),
	DNA_UPS_ERR_201001001(201001001, R.string.dna_ups_err_201001001),
	/**
	 * DNA_UPS_ERR_201001002 points at the message resource of DNA_UPS_ERR_200000100, so both show
	 * the same text.
	 */
	DNA_UPS_ERR_201001002(201001002, R.string.dna_ups_err_200000100),
	DNA_UPS_ERR_201001003(201001003, R.string.dna_ups_err_201001003),
	DNA_UPS_ERR_201001004(201001004, R.string.dna_ups_err_201001004),
	DNA_UPS_ERR_201002001(201002001, R.string.dna_ups_err_201002001),
	DNA_UPS_ERR_201002002(201002002, R.string.dna_ups_err_201002002),
	DNA_UPS_ERR_201002003(201002003, R.string.dna_ups_err_201002003),
	DNA_UPS_ERR_201002004(201002004, R.string.dna_ups_err_201002004),
	DNA_UPS_ERR_201002005(201002005, R.string.dna_ups_err_201002005),
	DNA_UPS_ERR_201003001(201003001, R.string.dna_ups_err_201003001),
	DNA_UPS_ERR_201003002(201003002, R.string.dna_ups_err_201003002),
	DNA_UPS_ERR_201003003(201003003, R.string.dna_ups_err_201003003),
	DNA_UPS_ERR_201003004(201003004, R.string.dna_ups_err_201003004),
	DNA_UPS_ERR_201003005(201003005, R.string.dna_ups_err_201003005),
	DNA_UPS_ERR_201003006(201003006, R.string.dna_ups_err_201003006),
	DNA_UPS_ERR_201003007(201003007, R.string.dna_ups_err_201003007),
	DNA_UPS_ERR_201003008(201003008, R.string.dna_ups_err_201003008),
	DNA_UPS_ERR_201003009(201003009, R.string.dna_ups_err_201003009),
	DNA_UPS_ERR_201004001(201004001, R.string.dna_ups_err_201004001),
	DNA_UPS_ERR_201004002(201004002, R.string.dna_ups_err_201004002),
	DNA_UPS_ERR_201004003(201004003, R.string.dna_ups_err_201004003),
	DNA_UPS_ERR_201004004(201004004, R.string.dna_ups_err_201004004),
	DNA_UPS_ERR_201004005(201004005, R.string.dna_ups_err_201004005),
	DNA_UPS_ERR_201004006(201004006, R.string.dna_ups_err_201004006),
	DNA_UPS_ERR_201004007(201004007, R.string.dna_ups_err_201004007),
	DNA_UPS_ERR_201005001(201005001, R.string.dna_ups_err_201005001),
	DNA_UPS_ERR_201006001(201006001, R.string.dna_ups_err_201006001),
	DNA_UPS_ERR_201006003(201006003, R.string.dna_ups_err_201006003),
	DNA_UPS_ERR_201010000(201010000, R.string.dna_ups_err_201010000),
	DNA_UPS_ERR_201010001(201010001, R.string.dna_ups_err_201010001),
	DNA_UPS_ERR_201010002(201010002, R.string.dna_ups_err_201010002),
	DNA_UPS_ERR_200000100(200000100, R.string.dna_ups_err_200000100),
	DNA_UPS_ERR_200000200(200000200, R.string.dna_ups_err_200000200),
	DNA_UPS_ERR_200000300(200000300, R.string.dna_ups_err_200000300),
	DNA_UPS_ERR_200000400(200000400, R.string.dna_ups_err_200000400),
	DNA_UPS_ERR_200000401(200000401, R.string.dna_ups_err_200000401),
	DNA_UPS_ERR_200000403(200000403, R.string.dna_ups_err_200000403),
	DNA_UPS_ERR_200000404(200000404, R.string.dna_ups_err_200000404),
	DNA_UPS_ERR_200000408(200000408, R.string.dna_ups_err_200000408),
	DNA_UPS_ERR_200000500(200000500, R.string.dna_ups_err_200000500),
	DNA_UPS_ERR_200100000(200100000, R.string.dna_ups_err_200100000),
	DNA_UPS_ERR_200100001(200100001, R.string.dna_ups_err_200100001),
	DNA_UPS_ERR_90000100(90000100, R.string.dna_ups_err_90000100),
	DNA_UPS_ERR_90000101(90000101, R.string.dna_ups_err_90000101),
	DNA_UPS_ERR_90000103(90000103, R.string.dna_ups_err_90000103),
	DNA_P2P_ERR_92000100(92000100, R.string.dna_p2p_err_92000100),
	/**
	 * This constant is found with get(91000100), and DNA_LOADING_ERR_92000100 below is found with
	 * 92000101. So get(92000100) returns DNA_P2P_ERR_92000100 above.
	 */
	DNA_MERGE_URL_ERR_90000103(91000100, R.string.dna_ups_err_91000100),
	DNA_LOADING_ERR_92000100(92000101, R.string.dna_loading_err_92000101),
	DNA_CONFIG_ERR_120000001(120000001, R.string.dna_config_err_120000001),
	DNA_CONFIG_ERR_120000002(120000002, R.string.dna_config_err_120000002),
	DNA_CONFIG_ERR_120000004(120000004, R.string.dna_config_err_120000004),
	DNA_CONFIG_ERR_120000008(120000008, R.string.dna_config_err_120000008),
	DNA_CONFIG_ERR_120000256(120000256, R.string.dna_config_err_120000256),
	DNA_CONFIG_ERR_120000512(120000512, R.string.dna_config_err_120000512),
	DNA_CONFIG_ERR_120001024(120001024, R.string.dna_config_err_120001024),
	DNA_API_ERR_220001000(220001000, R.string.dna_api_err_220001000),
	DNA_API_ERR_220001001(220001001, R.string.dna_api_err_220001001),
	DNA_API_ERR_220001100(220001100, R.string.dna_api_err_220001100),
	DNA_API_ERR_220001200(220001200, R.string.dna_api_err_220001200),
	DNA_API_ERR_220001300(220001300, R.string.dna_api_err_220001300),
	DNA_API_ERR_220001400(220001400, R.string.dna_api_err_220001400),

	/**
	 * PLAYER_INIT_ERROR's code -9999 equals the message value stored in NULL. Because get compares
	 * codes only, get(-9999) returns this constant and get(-1) returns NULL.
	 */
	PLAYER_INIT_ERROR(-9999, R.string.player_init_error);

	/**
	 * Stores the code and resource id. R.string ids are positive, and getMessage relies on that to
	 * tell them apart from NULL's -9999 and the default 0.
	 */
	private ErrorCodes(int c,int m){
		code=c;
		message=m;
	}
	
	public int getCode() {
		return code;
	}
	/**
	 * The text is looked up through ResUtils on every call, so it follows the resources loaded at
	 * that moment. A message value of 0 or below yields null instead.
	 */
	public String getMessage() {
		return message>0?ResUtils.getString(message):null;
	}
	/**
	 * Leaves message at the int default 0, which getMessage treats as no text.
	 */
	private ErrorCodes(int c){
		code=c;
	}
	/**
	 * Only the constructors assign these fields, so each constant's code and message are fixed
	 * once the enum is loaded.
	 */
	private int code;
	private int message;
	/**
	 * Scans values(), which builds a new array on each call, and returns the first constant in
	 * declaration order whose code equals i. It returns null when nothing matches, so callers must
	 * check the result before using it.
	 */
	public static ErrorCodes get(int i){
		
		for (ErrorCodes s : ErrorCodes.values()) {
			if(s.getCode()==i){
				return s;
			}
		}
		return null;
	}
}
