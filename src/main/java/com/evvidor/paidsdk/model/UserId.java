/*
 * Identifies a user by an Oemid and OemUserid pair that the other reply models read from their own
 * top-level JSON object.
 */
package com.evvidor.paidsdk.model;

import com.evvidor.paidsdk.util.StringUtils;

import org.json.JSONObject;

public class UserId {
	
	private String Oemid;
	private String OemUserid;
	
	public UserId(String Oemid, String OemUserid) {
		this.Oemid = Oemid;
		this.OemUserid = OemUserid;
	}
	public static UserId parse(JSONObject obj){
		UserId poj=null;
		if(obj!=null){
			String oemid=obj.optString("Oemid");
			String oemuerid=obj.optString("OemUserid");
			// Missing keys arrive as empty strings from optString; null is returned unless
			// StringUtils.isNoneBlank accepts both values.
			if(StringUtils.isNoneBlank(oemid, oemuerid))
				poj=new UserId(oemid, oemuerid);
		}
		return poj;
	}
	
	public String getOemUserid() {
		return OemUserid;
	}
	public String getOemid() {
		return Oemid;
	}
	public void setOemUserid(String oemUserid) {
		this.OemUserid = oemUserid;
	}
	public void setOemid(String oemid) {
		this.Oemid = oemid;
	}
	
}
