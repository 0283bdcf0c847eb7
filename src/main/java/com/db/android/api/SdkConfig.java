/*
 * Private static SDK settings with fixed values, such as the base package name and a level of 1.
 */
package com.db.android.api;

/**
 * sdk配置实体类
 */
public final class SdkConfig {

	private static boolean DEBUG;
	private static String basePackage = "com.db.android.api";
	private static String R = "debug";
	private static String suffix = "";
	private static int level = 1;
	private static String sdkVersion = "1.0";

	static {
		Boolean.parseBoolean("true");
	}

}
