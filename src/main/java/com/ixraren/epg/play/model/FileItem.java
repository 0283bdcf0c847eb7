/*
 * Serializable holder for one entry: two strings, bitrate and rid, and four ints, ft, width,
 * height and vip. It is filled by the constructor or the setters.
 */
package com.ixraren.epg.play.model;

import java.io.Serializable;

public class FileItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bitrate, rid;
	private int ft;
	private int width, height, vip;

	@Override
	public String toString() {
		return "FileItem [bitrate=" + bitrate + ", ft=" + ft + ", rid=" + rid + ", width=" + width + ", height=" + height + ", vip="
				+ vip + "]";
	}

	public FileItem() {
		super();
	}

	/**
	 * The parameter order is bitrate, ft, rid, width, height, vip, which differs from the field
	 * declarations. bitrate is a string, while width and height are ints.
	 */
	public FileItem(String bitrate, int ft, String rid, int width, int height, int vip) {
		super();
		this.bitrate = bitrate;
		this.ft = ft;
		this.rid = rid;
		this.width = width;
		this.height = height;
		this.vip = vip;
	}

	public String getBitrate() {
		return bitrate;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	public int getFt() {
		return ft;
	}

	public void setFt(int ft) {
		this.ft = ft;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}
}
