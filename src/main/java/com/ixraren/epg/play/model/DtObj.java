/*
 * Serializable holder of one int and six strings, set through the seven-argument constructor or
 * the setters. toString lists all seven.
 */
package com.ixraren.epg.play.model;

import java.io.Serializable;

public class DtObj implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * With the no-argument constructor this starts at -1, the same value as BoxPlay.FT_UNKNOWN.
	 */
	private int ft = -1;
	private String sh;
	private String st;
	private String bwt;
	private String port;
	private String k;
	private String bh;

	public DtObj() {
		super();
	}

	/**
	 * Arguments are positional and six of them are strings, so the order must be ft, sh, st, bwt,
	 * port, k, bh exactly. A swapped pair still compiles.
	 */
	public DtObj(int ft, String sh, String st, String bwt, String port, String k, String bh) {
		super();
		this.ft = ft;
		this.sh = sh;
		this.st = st;
		this.bwt = bwt;
		this.port = port;
		this.k = k;
		this.bh = bh;
	}

	@Override
	public String toString() {
		return "DtObj [ft=" + ft + ", sh=" + sh + ", st=" + st + ", bwt=" + bwt + ", port=" + port + ", k=" + k + ", bh=" + bh + "]";
	}

	public int getFt() {
		return ft;
	}

	public void setFt(int ft) {
		this.ft = ft;
	}

	public String getSh() {
		return sh;
	}

	public void setSh(String sh) {
		this.sh = sh;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getBwt() {
		return bwt;
	}

	public void setBwt(String bwt) {
		this.bwt = bwt;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getBh() {
		return bh;
	}

	public void setBh(String bh) {
		this.bh = bh;
	}

}
