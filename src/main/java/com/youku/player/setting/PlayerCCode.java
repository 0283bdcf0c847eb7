package com.youku.player.setting;

/**
 * 客户端获取的CCODE
 */
public class PlayerCCode {

	/**
	 * 优酷SDK获取的CCODE
	 */
	public static String YK_SDK_CCODE="010301500007";
}
