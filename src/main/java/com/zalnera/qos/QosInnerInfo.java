package com.zalnera.qos;

/**
 * What a QoS report takes from the play document: CDN server, bandwidth type, channel name and
 * id and the video type (a).
 */
public class QosInnerInfo {
	private String cdnIp;
	private String bwt;
	private String cname;
	private String cid;
	private String a;

	public String getCdnIp() {
		return cdnIp;
	}

	public void setCdnIp(String cdnIp) {
		this.cdnIp = cdnIp;
	}

	public String getBwt() {
		return bwt;
	}

	public void setBwt(String bwt) {
		this.bwt = bwt;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	@Override
	public String toString() {
		return "QosInnerInfo [cdnIp=" + cdnIp + ", bwt=" + bwt + ", cname=" + cname + ", cid=" + cid + ", a=" + a + "]";
	}
}
