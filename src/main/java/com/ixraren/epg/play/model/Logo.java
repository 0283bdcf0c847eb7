package com.ixraren.epg.play.model;

import java.io.Serializable;
import java.util.List;

/**
 * The channel logo of a play document (logo element): where it sits (align, ax, ay as fractions of
 * the picture) and its image URLs.
 */
public class Logo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String align;
	private double ax;
	private double ay;
	private List<LogoItem> logos;

	public static class LogoItem implements Serializable {
		private static final long serialVersionUID = 1L;

		private String ext;
		private String url;

		public String getExt() {
			return ext;
		}

		public void setExt(String ext) {
			this.ext = ext;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public double getAx() {
		return ax;
	}

	public void setAx(double ax) {
		this.ax = ax;
	}

	public double getAy() {
		return ay;
	}

	public void setAy(double ay) {
		this.ay = ay;
	}

	public List<LogoItem> getLogos() {
		return logos;
	}

	public void setLogos(List<LogoItem> logos) {
		this.logos = logos;
	}
}
