/*
 * Turns a device code plus the inherited usage counters into a flat JSON object string. The 21 int
 * counters and their key names come from WayPostObj, and this class adds only the devicecode
 * string. toJSON writes devicecode as the first member, then one numeric member for each entry
 * that getDataMap returns. The getters and setters repeat the inherited ones unchanged, and
 * toString prints the fields in fixed order, whereas toJSON's counter order follows HashMap
 * iteration. Apart from the identifier field and its key, the class has the same shape as
 * NamePostObj.
 */
package com.ixraren.epg.way.model;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * post数据对象，具有uuid数据
 *
 */
public class UuidPostObj extends WayPostObj implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Key text for the first JSON member, written in lower case like the counter keys.
	 */
	public static final String DEVICECODE = "devicecode";
	/**
	 * Not included in getDataMap, so toJSON must write it on its own. Any value, including null,
	 * is copied into quotes as its string form.
	 */
	private String devicecode;

	public UuidPostObj() {
		super();
	}

	@Override
	public String toString() {
		return "UuidPostObj [devicecode=" + devicecode + ", stime=" + stime
				+ ", feedbacknum=" + feedbacknum + ", dtime=" + dtime + ", mvv="
				+ mvv + ", mtime=" + mtime + ", nightvv=" + nightvv + ", ctime="
				+ ctime + ", matime=" + matime + ", svv=" + svv + ", dvv=" + dvv
				+ ", catime=" + catime + ", datime=" + datime + ", cvv=" + cvv
				+ ", satime=" + satime + ", holidayvv=" + holidayvv
				+ ", sharenum=" + sharenum + ", maxlivetime=" + maxlivetime
				+ ", livebacknum=" + livebacknum + ", seeknum=" + seeknum
				+ ", downloadnum=" + downloadnum + ", viewdownloadnum="
				+ viewdownloadnum + "]";
	}

	@Override
	public String toJSON() {
		String jsonStr = "";
		// A null devicecode gives the output {"devicecode":"null", with null as quoted text rather
		// than a JSON null.
		jsonStr += "{\"" + DEVICECODE+ "\":\""
				+ devicecode + "\"";
		// getDataMap builds a new map with all 21 keys on every call, so the null and empty checks
		// do not skip anything with the base implementation.
		Map<String, Integer> dataMap = getDataMap();
		if (dataMap != null) {
			Set<String> keys = dataMap.keySet();
			if (keys != null && keys.size() > 0) {
				for (String key : keys) {
					// Each value is written unquoted, for example cvv 3 gives ,"cvv":3. The comma
					// is always needed because the devicecode member comes first.
					jsonStr += ",\"" + key + "\":"
							+ String.valueOf(dataMap.get(key));
				}
			}
		}
		jsonStr += "}";
		return jsonStr;
	}

	public String getDevicecode() {
		return devicecode;
	}
	public void setDevicecode(String devicecode) {
		this.devicecode = devicecode;
	}
	/**
	 * These accessors work directly on the protected fields of WayPostObj, with no range checks,
	 * so negative values are stored and serialized as they are.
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
