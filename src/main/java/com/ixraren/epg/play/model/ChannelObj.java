/*
 * Serializable holder for one channel's details, filled through setters with no checks. File here
 * is the model File class in this package, not java.io.File. toString leaves out pno, liveObj and
 * fd.
 */
package com.ixraren.epg.play.model;

import java.io.Serializable;

public class ChannelObj implements Serializable{
	@Override
	public String toString() {
		return "ChannelObj [id=" + id + ", nm=" + nm + ", vt=" + vt + ", dur=" + dur + ", point=" + point + ", file=" + file
				+ ", stream=" + stream + ",fdn=" + fdn + "]";
	}

	public static final String VT_PPVOD = "3";
	public static final String VT_ZALNERA2 = "4";
	private static final long serialVersionUID = 1L;
	private String id, nm;
	private String vt;// 视频类型 3:点播 4:直播
	private int fdn;
	private int dur;
	private Point point;
	private File file;
	private Stream stream;
	private String pno;
	/**
	 * LiveObj does not implement Serializable, so writing this object while liveObj is set throws
	 * NotSerializableException; keep it null when serializing.
	 */
	private LiveObj liveObj;
	private int fd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getVt() {
		return vt;
	}

	public void setVt(String vt) {
		this.vt = vt;
	}

	public int getDur() {
		return dur;
	}

	public void setDur(int dur) {
		this.dur = dur;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public Stream getStream() {
		return stream;
	}

	public void setStream(Stream stream) {
		this.stream = stream;
	}

	public String getPno() {
		return pno;
	}

	public void setPno(String pno) {
		this.pno = pno;
	}

	public LiveObj getLiveObj() {
		return liveObj;
	}

	public void setLiveObj(LiveObj liveObj) {
		this.liveObj = liveObj;
	}

	public int getFdn() {
		return fdn;
	}

	public void setFdn(int fdn) {
		this.fdn = fdn;
	}

	public int getFd() {
		return fd;
	}

	public void setFd(int fd) {
		this.fd = fd;
	}

}
