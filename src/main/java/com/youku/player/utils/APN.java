package com.youku.player.utils;

/**
 * The preferred mobile access point: its name and HTTP proxy (host and port).
 */
public class APN {
	private String apn;
	private String proxy;
	private String port;

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
