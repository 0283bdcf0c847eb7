package com.db.android.api.url;

/**
 * Stand-in for the ad SDK's server addresses. The ad server is not part of this build, so they
 * point at the local machine.
 */
public final class ApiUrls {
	public static String base = "http://127.0.0.1:8080";
	public static String appStatusUrl = base + "/ad/status";
	public static String deviceInfoUrl = base + "/ad/device";
	public static String errorReportUrl = base + "/ad/error";

	private ApiUrls() {
	}
}
