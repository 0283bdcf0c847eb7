package com.youku.player.base.entity;

/**
 * Wrapper of an API answer requested encrypted: "encrypttype" says whether "data" holds the
 * encrypted (Base64) body.
 */
public class RequestCryptResult {
	public String encrypttype;
	public String data;

	public boolean isEncry() {
		return "1".equals(encrypttype);
	}
}
