/*
 * Compile-time build constants for the library; being static final primitives and strings, they
 * are inlined into any class that reads them.
 */
package com.ixraren.ottplayer.app;

/**
 * 版本参数
 */
public class Version {
	public static final boolean API_ENV = false;
	public static final boolean isRelease = true;
	public static final String name = "ottplayerlib";
	public static final String buildType = "release";
	public static final String buildTime = "2017-08-31 08:05:45";
	public static final boolean FAKE = true;
	public static final String vername = "1.0.0";
	public static final int versionCode = 1;
}
