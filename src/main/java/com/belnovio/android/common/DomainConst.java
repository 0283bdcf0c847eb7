/*
 * Holds the host names of the app's back-end services as string constants in two parallel sets: a
 * default set, and a set with the _CIBN suffix that matches the default names one for one.
 */
package com.belnovio.android.common;

public class DomainConst {
	/**
	 * These are static final String literals, so Java inlines them into callers at compile time,
	 * and changing a value needs the callers recompiled.
	 */
	public static final String DOMAIN_SERVER = "api.streambox.example";
	public static final String DOMAIN_SERVER2 = "api2.tv.streambox-alt.example";
	public static final String DOMAIN_IMAGE = "img.streambox.example";
	public static final String DOMAIN_USER = "my.streambox.example";
	public static final String DOMAIN_BIND = "u1.streambox.example";
	public static final String DOMAIN_CDN = "dla.cdn.streambox.example";
	public static final String DOMAIN_PROXY = "proxy.streambox.example";
	public static final String DOMAIN_LOG = "log.streambox.example";
	/**
	 * The log and track-log entries already carry a port after the colon, so they are host:port
	 * values rather than bare hosts, and adding another port would give a malformed authority.
	 */
	public static final String DOMAIN_LOG1 = "log1.streambox.example:9312";
	public static final String DOMAIN_LOG2 = "log2.streambox.example:9315";
	public static final String DOMAIN_LOG3 = "log3.streambox.example:9312";
	public static final String DOMAIN_TRACKLOG = "track.streambox.example:9312";
	public static final String DOMAIN_DOWNLOAD = "download.streambox.example";
	public static final String DOMAIN_MOBILE = "m.streambox.example";
	public static final String DOMAIN_AD = "ad.streambox.example";

	public static final String DOMAIN_SERVER_CIBN = "api.partner.broadcaster.example";
	public static final String DOMAIN_IMAGE_CIBN = "img.partner.broadcaster.example";
	public static final String DOMAIN_USER_CIBN = "my.partner.broadcaster.example";
	public static final String DOMAIN_BIND_CIBN = "user.partner.broadcaster.example";
	/**
	 * DOMAIN_CDN_CIBN holds the same host as DOMAIN_CDN, so both sets resolve to one CDN host.
	 */
	public static final String DOMAIN_CDN_CIBN  = "dla.cdn.streambox.example";
	public static final String DOMAIN_PROXY_CIBN = "proxy.partner.broadcaster.example";
	public static final String DOMAIN_LOG_CIBN = "log.partner.broadcaster.example";
	/**
	 * In this set the four log entries share one host and differ only by port, while the default
	 * set spreads them over separate hosts.
	 */
	public static final String DOMAIN_LOG1_CIBN = "qos.partner.broadcaster.example:9312";
	public static final String DOMAIN_LOG2_CIBN = "qos.partner.broadcaster.example:9315";
	public static final String DOMAIN_LOG3_CIBN = "qos.partner.broadcaster.example:9316";
	public static final String DOMAIN_TRACKLOG_CIBN = "qos.partner.broadcaster.example:9317";
	public static final String DOMAIN_DOWNLOAD_CIBN = "download.partner.broadcaster.example";
	public static final String DOMAIN_MOBILE_CIBN = "m.partner.broadcaster.example";
	public static final String DOMAIN_AD_CIBN = "ad.partner.broadcaster.example";
}
