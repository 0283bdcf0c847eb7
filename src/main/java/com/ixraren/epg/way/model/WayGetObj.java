/*
 * Holds a set of values, several of them time-related, next to a table of string key names that
 * match the fields. It has two ways to be filled: the no-arg constructor followed by setters, or
 * the constructor that takes every field by position. It does no checking or conversion of its
 * own, and toString shows all eleven fields.
 */
package com.ixraren.epg.way.model;

import java.io.Serializable;

public class WayGetObj implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Key names for the fields. SERVERTIME and EXPIRETIME differ in case from the field names
	 * servertime and expiretime, so lookups by key must use these constants.
	 */
	public static final String ISCOOL = "iscool";
	public static final String TIME = "time";
	public static final String DAYTYPE = "daytype";
	public static final String NIGHTBEG = "nightbeg";
	public static final String NIGHTEND = "nightend";
	public static final String USERTYPE = "usertype";
	public static final String DCTIME = "dctime";
	public static final String PPI = "ppi";
	public static final String SERVERTIME = "serverTime";
	public static final String EXPIRETIME = "expireTime";
	public static final String LOCALCODE = "localcode";
	public static final String ERRORID = "errorId";

	/**
	 * iscool and usertype have no initializer and so start at 0, the same as the int fields that
	 * are set to 0 explicitly.
	 */
	private int iscool;
	/**
	 * A String here, while WayPpiObj keeps a field with the same name as an int.
	 */
	private String localcode = null;
	/**
	 * time and dctime are long, unlike the other numeric fields, which are int.
	 */
	private long time = 0;
	private int daytype = 0;
	private int nightbeg = 0;
	private int nightend = 0;
	private int usertype;
	private long dctime = 0;
	private String ppi = null;
	private String servertime = null;
	private String expiretime = null;

	/**
	 * Leaves the defaults in place: null strings and zero numbers until the setters run.
	 */
	public WayGetObj() {
	}

	@Override
	public String toString() {
		return "WayGetObj [iscool=" + iscool + ", localcode=" + localcode
				+ ", time=" + time + ", daytype=" + daytype + ", nightbeg="
				+ nightbeg + ", nightend=" + nightend + ", usertype="
				+ usertype + ", dctime=" + dctime + ", ppi=" + ppi
				+ ", servertime=" + servertime + ", expiretime=" + expiretime
				+ "]";
	}

	/**
	 * The parameters are positional and follow the field declaration order, which is not the order
	 * of the key constants. Several neighbouring parameters share a type, so swapping two of them
	 * still compiles.
	 */
	public WayGetObj(int iscool, String localcode, long time, int daytype,
			int nightbeg, int nightend, int usertype, long dctime,
			String ppi, String servertime, String expiretime) {
		super();
		this.iscool = iscool;
		this.localcode = localcode;
		this.time = time;
		this.daytype = daytype;
		this.nightbeg = nightbeg;
		this.nightend = nightend;
		this.usertype = usertype;
		this.dctime = dctime;
		this.ppi = ppi;
		this.servertime = servertime;
		this.expiretime = expiretime;
	}

	public long getDctime() {
		return dctime;
	}

	public void setDctime(long dctime) {
		this.dctime = dctime;
	}

	public int getIscool() {
		return iscool;
	}

	public void setIscool(int iscool) {
		this.iscool = iscool;
	}

	public String getLocalcode() {
		return localcode;
	}

	public void setLocalcode(String localcode) {
		this.localcode = localcode;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getDaytype() {
		return daytype;
	}

	public void setDaytype(int daytype) {
		this.daytype = daytype;
	}

	public int getNightbeg() {
		return nightbeg;
	}

	public void setNightbeg(int nightbeg) {
		this.nightbeg = nightbeg;
	}

	public int getNightend() {
		return nightend;
	}

	public void setNightend(int nightend) {
		this.nightend = nightend;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public String getPpi() {
		return ppi;
	}

	/**
	 * The parameter is named PPi, but it is stored into the ppi field.
	 */
	public void setPpi(String PPi) {
		this.ppi = PPi;
	}

	public String getServertime() {
		return servertime;
	}

	public void setServertime(String servertime) {
		this.servertime = servertime;
	}

	public String getExpiretime() {
		return expiretime;
	}

	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}

}
