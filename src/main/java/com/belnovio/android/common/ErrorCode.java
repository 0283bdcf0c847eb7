/*
 * Defines integer result codes as plain constants: kSuccess is 0, the other named conditions take
 * 1 to 18 with 3 unassigned, kPlayerOpenError sits apart at 256, and kUnknownError is at 65535.
 */
package com.belnovio.android.common;

public class ErrorCode {
	/**
	 * These are ints rather than an enum, so callers compare them with == and can receive values
	 * not listed here.
	 */
	public static final int kSuccess = 0;
	public static final int kAsyncRequestFailed = 1;
	public static final int kAsyncRequestObjectCastError = 2;
	public static final int kNetworkIOFailed = 4;
	public static final int kInvalidURLFormat = 5;
	public static final int kJavaException = 6;
	public static final int kUnsupportedParser = 7;
	public static final int kHtmlContentError = 8;
	public static final int kJsonParseFailed = 9;
	public static final int kInvalidJsonContent = 10;
	public static final int kM3u8ContentZero = 11;
	public static final int kMaxParserThread = 12;
	public static final int kZeroContent = 13;
	public static final int kLuaException = 14;
	public static final int kContentExpire = 15;
	public static final int kNetworkFileNotFound = 16;
	public static final int kCopyrightIssue = 17;
	public static final int kNeedSubscript = 18;
	
	public static final int kPlayerOpenError = 256;

	public static final int kUnknownError = 65535;
}
