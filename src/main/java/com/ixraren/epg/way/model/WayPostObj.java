/*
 * An abstract base for objects that send usage data: 21 int counters, each matched with a key-name
 * constant. Subclasses add their own identifier field and implement toJSON. They call getDataMap
 * to get every counter keyed by its constant, and print the identifier followed by those entries.
 * The counters are protected so that subclass toString and accessor methods can use them directly.
 * Adding a counter means changing four places: the constant, the field, a put in getDataMap and
 * both constructors as needed, and every toString.
 */
package com.ixraren.epg.way.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class WayPostObj implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * These constants are used as the map keys in getDataMap, and through it as the JSON member
	 * names. Each is the same as its field name.
	 */
	public static final String STIME = "stime";
	public static final String FEEDBACKNUM = "feedbacknum";
	public static final String DTIME = "dtime";
	public static final String MVV = "mvv";
	public static final String MTIME = "mtime";
	public static final String NIGHTVV = "nightvv";
	public static final String CTIME = "ctime";
	public static final String MATIME = "matime";
	public static final String SVV = "svv";
	public static final String DVV = "dvv";
	public static final String CATIME = "catime";
	public static final String DATIME = "datime";
	public static final String CVV = "cvv";
	public static final String SATIME = "satime";
	public static final String HOLIDAYVV = "holidayvv";
	public static final String SHARENUM = "sharenum";
	public static final String MAXLIVETIME = "maxlivetime";
	public static final String LIVEBACKNUM = "livebacknum";
	public static final String SEEKNUM = "seeknum";
	public static final String DOWNLOADNUM = "downloadnum";
	public static final String VIEWDOWNLOADNUM = "viewdownloadnum";

	/**
	 * Every counter starts at 0, so a counter that was never set is still written to JSON as 0 and
	 * not left out.
	 */
	protected int stime = 0;
	protected int feedbacknum = 0;
	protected int dtime = 0;
	protected int mvv = 0;
	protected int mtime = 0;
	protected int nightvv = 0;
	protected int ctime = 0;
	protected int matime = 0;
	protected int svv = 0;
	protected int dvv = 0;
	protected int catime = 0;
	protected int datime = 0;
	protected int cvv = 0;
	protected int satime = 0;
	protected int holidayvv = 0;
	protected int sharenum = 0;
	protected int maxlivetime = 0;
	protected int livebacknum = 0;
	protected int seeknum = 0;
	protected int downloadnum = 0;
	protected int viewdownloadnum = 0;

	/**
	 * Keeps all 21 counters at their default of zero.
	 */
	public WayPostObj() {
		super();
	}

	@Override
	public String toString() {
		return "WayPostObj [stime=" + stime + ", feedbacknum=" + feedbacknum
				+ ", dtime=" + dtime + ", mvv=" + mvv + ", mtime=" + mtime
				+ ", nightvv=" + nightvv + ", ctime=" + ctime + ", matime="
				+ matime + ", svv=" + svv + ", dvv=" + dvv + ", catime="
				+ catime + ", datime=" + datime + ", cvv=" + cvv + ", satime="
				+ satime + ", holidayvv=" + holidayvv + ", sharenum="
				+ sharenum + ", maxlivetime=" + maxlivetime + ", livebacknum="
				+ livebacknum + ", seeknum=" + seeknum + ", downloadnum="
				+ downloadnum + ", viewdownloadnum=" + viewdownloadnum + "]";
	}

	/**
	 * Builds a new HashMap on each call, so changing the returned map does not change any field.
	 * The int values are boxed to Integer and are never null. The 21 keys are all different, so no
	 * put replaces an earlier one. Iteration order is the HashMap's own and not the order of the
	 * puts below, which is why subclass JSON does not list members in declaration order.
	 */
	protected Map<String, Integer> getDataMap() {
		Map<String, Integer> dataMap = new HashMap<String, Integer>();
		dataMap.put(STIME, stime);
		dataMap.put(FEEDBACKNUM, feedbacknum);
		dataMap.put(DTIME, dtime);
		dataMap.put(MVV, mvv);
		dataMap.put(MTIME, mtime);
		dataMap.put(NIGHTVV, nightvv);
		dataMap.put(CTIME, ctime);
		dataMap.put(MATIME, matime);
		dataMap.put(SVV, svv);
		dataMap.put(DVV, dvv);
		dataMap.put(CATIME, catime);
		dataMap.put(DATIME, datime);
		dataMap.put(CVV, cvv);
		dataMap.put(SATIME, satime);
		dataMap.put(HOLIDAYVV, holidayvv);
		dataMap.put(SHARENUM, sharenum);
		dataMap.put(MAXLIVETIME, maxlivetime);
		dataMap.put(LIVEBACKNUM, livebacknum);
		dataMap.put(SEEKNUM, seeknum);
		dataMap.put(DOWNLOADNUM, downloadnum);
		dataMap.put(VIEWDOWNLOADNUM, viewdownloadnum);
		return dataMap;
	}

	/**
	 * NamePostObj and UuidPostObj implement this by writing their identifier member and then the
	 * entries of getDataMap.
	 */
	public abstract String toJSON();

	/**
	 * Takes all 21 counters by position, in the field declaration order. Every parameter is an
	 * int, so a swapped argument compiles and goes unnoticed.
	 */
	public WayPostObj(int stime, int feedbacknum, int dtime, int mvv,
			int mtime, int nightvv, int ctime, int matime, int svv, int dvv,
			int catime, int datime, int cvv, int satime, int holidayvv,
			int sharenum, int maxlivetime, int livebacknum, int seeknum,
			int downloadnum, int viewdownloadnum) {
		super();
		this.stime = stime;
		this.feedbacknum = feedbacknum;
		this.dtime = dtime;
		this.mvv = mvv;
		this.mtime = mtime;
		this.nightvv = nightvv;
		this.ctime = ctime;
		this.matime = matime;
		this.svv = svv;
		this.dvv = dvv;
		this.catime = catime;
		this.datime = datime;
		this.cvv = cvv;
		this.satime = satime;
		this.holidayvv = holidayvv;
		this.sharenum = sharenum;
		this.maxlivetime = maxlivetime;
		this.livebacknum = livebacknum;
		this.seeknum = seeknum;
		this.downloadnum = downloadnum;
		this.viewdownloadnum = viewdownloadnum;
	}

	/**
	 * Plain accessors with no validation, so any int, negative values included, is stored and
	 * later serialized as it is.
	 */
	public int getStime() {
		return stime;
	}

	public void setStime(int stime) {
		this.stime = stime;
	}

	public int getFeedbacknum() {
		return feedbacknum;
	}

	public void setFeedbacknum(int feedbacknum) {
		this.feedbacknum = feedbacknum;
	}

	public int getDtime() {
		return dtime;
	}

	public void setDtime(int dtime) {
		this.dtime = dtime;
	}

	public int getMvv() {
		return mvv;
	}

	public void setMvv(int mvv) {
		this.mvv = mvv;
	}

	public int getMtime() {
		return mtime;
	}

	public void setMtime(int mtime) {
		this.mtime = mtime;
	}

	public int getNightvv() {
		return nightvv;
	}

	public void setNightvv(int nightvv) {
		this.nightvv = nightvv;
	}

	public int getCtime() {
		return ctime;
	}

	public void setCtime(int ctime) {
		this.ctime = ctime;
	}

	public int getMatime() {
		return matime;
	}

	public void setMatime(int matime) {
		this.matime = matime;
	}

	public int getSvv() {
		return svv;
	}

	public void setSvv(int svv) {
		this.svv = svv;
	}

	public int getDvv() {
		return dvv;
	}

	public void setDvv(int dvv) {
		this.dvv = dvv;
	}

	public int getCatime() {
		return catime;
	}

	public void setCatime(int catime) {
		this.catime = catime;
	}

	public int getDatime() {
		return datime;
	}

	public void setDatime(int datime) {
		this.datime = datime;
	}

	public int getCvv() {
		return cvv;
	}

	public void setCvv(int cvv) {
		this.cvv = cvv;
	}

	public int getSatime() {
		return satime;
	}

	public void setSatime(int satime) {
		this.satime = satime;
	}

	public int getHolidayvv() {
		return holidayvv;
	}

	public void setHolidayvv(int holidayvv) {
		this.holidayvv = holidayvv;
	}

	public int getSharenum() {
		return sharenum;
	}

	public void setSharenum(int sharenum) {
		this.sharenum = sharenum;
	}

	public int getMaxlivetime() {
		return maxlivetime;
	}

	public void setMaxlivetime(int maxlivetime) {
		this.maxlivetime = maxlivetime;
	}

	public int getLivebacknum() {
		return livebacknum;
	}

	public void setLivebacknum(int livebacknum) {
		this.livebacknum = livebacknum;
	}

	public int getSeeknum() {
		return seeknum;
	}

	public void setSeeknum(int seeknum) {
		this.seeknum = seeknum;
	}

	public int getDownloadnum() {
		return downloadnum;
	}

	public void setDownloadnum(int downloadnum) {
		this.downloadnum = downloadnum;
	}

	public int getViewdownloadnum() {
		return viewdownloadnum;
	}

	public void setViewdownloadnum(int viewdownloadnum) {
		this.viewdownloadnum = viewdownloadnum;
	}

}
