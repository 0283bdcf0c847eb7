/*
 * Models a trial request or reply read from a flat JSON object: the user identity, program and
 * product codes, a time limit held as a long, a trial count and a video address.
 */
package com.evvidor.paidsdk.model;

import com.evvidor.paidsdk.util.Utils;

import org.json.JSONObject;

public class ReqTrial {

	private UserId userId;
	private String Programcode;
	private String Productid;
	private long Timelimit;
	private int TrialCount;
	private String VideoAddr;
	
	
	public ReqTrial(UserId userId, String programcode, String productid,
			long timelimit, int trialCount, String videoAddr) {
		this.userId = userId;
		this.Programcode = programcode;
		this.Productid = productid;
		this.Timelimit = timelimit;
		this.TrialCount = trialCount;
		this.VideoAddr = videoAddr;
	}
	public static ReqTrial parse(JSONObject obj)
	{
		if(obj==null)
			return null;
		// The UserId comes from the top-level Oemid and OemUserid keys of the same object and is
		// null when UserId.parse rejects that pair.
		UserId userId=UserId.parse(obj);
		String programcode=obj.optString("Programcode");
		String productid=obj.optString("Productid");
		// Numeric fields go through Utils.parseLong and Utils.parseInt on the raw opt value, which
		// is null when the key is absent, so what a missing key turns into is decided there.
		long timelimit=Utils.parseLong(obj.opt("Timelimit"));
		int trialCount=Utils.parseInt(obj.opt("TrialCount"));
		String videoAddr=obj.optString("VideoAddr");
		ReqTrial poj=new ReqTrial(userId, programcode, productid, timelimit, trialCount, videoAddr);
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
	public int getTrialCount() {
		return TrialCount;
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
	public void setTrialCount(int trialCount) {
		this.TrialCount = trialCount;
	}
	public void setUserId(UserId userId) {
		this.userId = userId;
	}
	public void setVideoAddr(String videoAddr) {
		this.VideoAddr = videoAddr;
	}
}
