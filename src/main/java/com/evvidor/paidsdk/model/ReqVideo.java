/*
 * Mirrors ReqTrial without the trial count: parse reads the identity, program and product codes, a
 * long time limit and a video address from one flat JSON object.
 */
package com.evvidor.paidsdk.model;

import com.evvidor.paidsdk.util.Utils;

import org.json.JSONObject;

public class ReqVideo {

	private UserId userId;
	private String Programcode;
	private String Productid;
	private long Timelimit;
	private String VideoAddr;
	
	public ReqVideo(UserId userId, String programcode, String productid,
			long timelimit, String videoAddr) {
		this.userId = userId;
		this.Programcode = programcode;
		this.Productid = productid;
		this.Timelimit = timelimit;
		this.VideoAddr = videoAddr;
	}
	public static ReqVideo parse(JSONObject obj)
	{
		if(obj==null)
			return null;
		// userId comes from the Oemid and OemUserid keys beside the other fields, and is null
		// unless UserId.parse accepts both.
		UserId userId=UserId.parse(obj);
		String programcode=obj.optString("Programcode");
		String productid=obj.optString("Productid");
		// Timelimit reaches Utils.parseLong as the raw opt value, so both strings and numbers are
		// passed on, and an absent key arrives as null.
		long timelimit=Utils.parseLong(obj.opt("Timelimit"));
		String videoAddr=obj.optString("VideoAddr");
		ReqVideo poj=new ReqVideo(userId, programcode, productid, timelimit, videoAddr);
		return poj;
	}
	
	
	public String getProductid() {
		return Productid;
	}
	public String getProgramcode() {
		return Programcode;
	}
	public long getTimelimit() {
		return Timelimit;
	}
	public UserId getUserId() {
		return userId;
	}
	public String getVideoAddr() {
		return VideoAddr;
	}
	public void setProductid(String productid) {
		this.Productid = productid;
	}
	public void setProgramcode(String programcode) {
		this.Programcode = programcode;
	}
	public void setTimelimit(long timelimit) {
		this.Timelimit = timelimit;
	}
	public void setUserId(UserId userId) {
		this.userId = userId;
	}
	public void setVideoAddr(String videoAddr) {
		this.VideoAddr = videoAddr;
	}
}
