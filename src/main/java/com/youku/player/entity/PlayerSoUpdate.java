package com.youku.player.entity;

/**
 * A decoder library update the server offers: its version, the device model (user agent) it is
 * for, download URL and MD5 of the zip.
 */
public class PlayerSoUpdate {
	public String version;
	public String user_agent;
	public String url;
	public String md5;
}
