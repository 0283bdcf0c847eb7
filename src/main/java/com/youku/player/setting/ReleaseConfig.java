/*
 * Holds release switches as static fields that the rest of the player reads. The final fields are
 * fixed at compile time. The mutable ones start at the values shown and can be changed at startup
 * through initDebugAndOfficial. Code that read a field before that call keeps the older value.
 */
package com.youku.player.setting;

/**
 * 发布开关配置
 * 
 * 每次发布前检查配置开关
 * 
 */

public class ReleaseConfig {

	/**
	 *播放器 domain环境
	 * true 正式环境(默认此值)
	 * false 测试环境
	 */
	public static boolean PLAYER_SDK_CORE_OFFICIAL_DOMAIN = true;

	/**
	 * 播放器 log开关
	 * true 打开log
	 * false 关闭log(默认此值)
	 */
	public static boolean PLAYER_SDK_CORE_LOG_OPEN = false;

	/**
	 * 域名合作方标识, 默认1
	 */
	public static int PLAYER_SDK_HOST_CIBN = 1;

	/**
	 * 会员广告开关
	 */
	public static boolean PLAYER_SDK_ADVERT_DETAIL_VIP_SWITCH = false;

	/**
	 * true 开启中插广告
	 * false 关闭中插广告
	 */
	public static final boolean PLAYER_SDK_MID_ADVERT_SWITCH = true;

	/**
	 * 2.2.0为对外版本号, .150为内部build版本号
	 */
	public static final String PLAYER_SDK_CORE_CHILD_VERSION = ".150";
	public static final String PLAYER_SDK_CORE_VERSION = "2.2" + ".0" + PLAYER_SDK_CORE_CHILD_VERSION;

	/**
	 * 白名单版本，注意具体版本匹对
	 */
	public static final String PLAYER_SDK_WHITE_LIST_VERSION = "2.2.0";

	/**
	 * 是否是内置调试
	 * 
	 */
	public static final boolean PLAYER_SDK_INNER_TEST_SWITCH = false;

	/**
	 * 解码类型, 默认-1
	 */
	public static int PLAYER_DECODE_TYPE_VALUE = -1;
	/**
	 * VR是否使用系统解码, 默认false
	 */
	public static boolean PLAYER_VR_DECODE_TYPE_SYSTEM = false;

	/**
	 * 是否使用系统解码, 默认false
	 */
	public static boolean PLAYER_DECODE_TYPE_SYSTEM = false;

	/**
	 * 初始化时是否启用阿里UT打点
	 */
	public static boolean PLAYER_SET_SDK_INIT_ALI_UT = true;

	/**
	 * 请求API时是否携带阿里UA身份信息
	 */
	public static boolean PLAYER_SDK_ALI_UA_SWITCH = true;
	/**
	 * P2P开关
	 */
	public static boolean PLAYER_SDK_P2P_SWITCH = true;

	/**
	 * 播放数据服务环境, 默认0
	 */
	public static int PLAYER_SDK_ANTITHEFTCHAIN_SERVER_ENV = 0;

	/**
	 * 接口调用方式:内部调用还是外部调用
	 */
	public static boolean PLAYER_SDK_USED_TYPE_INTERNAL = false;

	/**
	 * 防盗链鉴权码
	 */
	public static String PLAYER_SDK_ANTITHEFTCHAIN_AUTH_CODE = null;

	/**
	 * The debug flag maps inversely: IS_DEBUG_DYNAMIC true sets PLAYER_SDK_CORE_OFFICIAL_DOMAIN to
	 * false, which selects the test domain.
	 */
	public static void initDebugAndOfficial(boolean IS_LOG_OPEN,boolean IS_DEBUG_DYNAMIC,int HostPartner) {
		//LOG开关
		if (IS_LOG_OPEN) {
			PLAYER_SDK_CORE_LOG_OPEN = true;
		}else {
			PLAYER_SDK_CORE_LOG_OPEN = false;
		}
		if (IS_DEBUG_DYNAMIC) {
			PLAYER_SDK_CORE_OFFICIAL_DOMAIN = false;
		}else {
			PLAYER_SDK_CORE_OFFICIAL_DOMAIN = true;
		}
		// HostPartner is copied as given with no range check, replacing the default of 1.
		PLAYER_SDK_HOST_CIBN = HostPartner;
	}

	/**
	 * Sets the same two switches as the three-argument overload but leaves PLAYER_SDK_HOST_CIBN at
	 * its current value, which is 1 unless it was set earlier.
	 */
	public static void initDebugAndOfficial(boolean IS_LOG_OPEN,boolean IS_DEBUG_DYNAMIC) {
		//LOG开关
		if (IS_LOG_OPEN) {
			PLAYER_SDK_CORE_LOG_OPEN = true;
		}else {
			PLAYER_SDK_CORE_LOG_OPEN = false;
		}
		if (IS_DEBUG_DYNAMIC) {
			PLAYER_SDK_CORE_OFFICIAL_DOMAIN = false;
		}else {
			PLAYER_SDK_CORE_OFFICIAL_DOMAIN = true;
		}
	}
}
