package com.youku.player.entity;

/**
 * The stream session data of the old play info answer (session id, token, encrypted value, client
 * IP and type).
 */
public class SidData {
	public String sid;
	public String token;
	public String ev;
	public String oip;
	public String ctype;
}
