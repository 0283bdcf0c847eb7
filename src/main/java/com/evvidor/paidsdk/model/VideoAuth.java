/*
 * Parses a video authorization reply: a result code and description, the caller's UserId from the
 * same top-level object, and the nested rInfo object both as a VideoAuthInfo and as its raw JSON.
 * The raw form lets callers reach fields VideoAuthInfo does not map.
 */
package com.evvidor.paidsdk.model;

import com.evvidor.paidsdk.util.Utils;

import org.json.JSONObject;

public class VideoAuth {

	private UserId userId;  
	private int ResultCode;  
	private String ResultDesc; 
	private VideoAuthInfo rInfo;  
	/**
	 * Raw rInfo object kept next to the parsed rInfo; setrInfo and setVideoAuthInfoObj each change
	 * only their own field, so keep them in step when replacing one.
	 */
	private JSONObject videoAuthInfoObj;
	
	
	public VideoAuth(UserId userId, int resultCode, String resultDesc,
			VideoAuthInfo rInfo, JSONObject videoAuthInfoObj) {
		this.userId = userId;
		ResultCode = resultCode;
		ResultDesc = resultDesc;
		this.rInfo = rInfo;
		this.videoAuthInfoObj = videoAuthInfoObj;
	}
	public static VideoAuth parse(JSONObject obj)
	{
		if(obj==null)
			return null;
		UserId userId=UserId.parse(obj);
		int resultCode=Utils.parseInt(obj.opt("ResultCode"));
		String resultDesc=obj.optString("ResultDesc");
		// An absent or non-object rInfo gives null here and so null from VideoAuthInfo.parse,
		// leaving both views null while the result code and description are still read.
		JSONObject videoAuthInfoObj=obj.optJSONObject("rInfo");
		VideoAuthInfo poj=VideoAuthInfo.parse(videoAuthInfoObj);
		VideoAuth userInfo=new VideoAuth(userId, resultCode, resultDesc, poj, videoAuthInfoObj);
		return userInfo;
	}

	public int getResultCode() {
		return ResultCode;
	}

	public String getResultDesc() {
		return ResultDesc;
	}

	public UserId getUserId() {
		return userId;
	}

	public JSONObject getVideoAuthInfoObj() {
		return videoAuthInfoObj;
	}

	public VideoAuthInfo getrInfo() {
		return rInfo;
	}

	public void setResultCode(int resultCode) {
		ResultCode = resultCode;
	}

	public void setResultDesc(String resultDesc) {
		ResultDesc = resultDesc;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
	}

	public void setVideoAuthInfoObj(JSONObject videoAuthInfoObj) {
		this.videoAuthInfoObj = videoAuthInfoObj;
	}

	public void setrInfo(VideoAuthInfo rInfo) {
		this.rInfo = rInfo;
	}
	
	/**
	 * Details of one video grant; unlike UserAuth.MovieAuthority, the time length is a long and
	 * the count is a remaining count, both parsed through Utils.
	 */
	public static class VideoAuthInfo{
		private String orderType;  
		private String buyTime; 
		/**
		 * Numeric here, unlike the string timeLength of Price and MovieAuthority, so values cannot
		 * be moved between them without conversion.
		 */
		private long timeLength;
		private int remainCount;
		
		
		public VideoAuthInfo(String orderType, String buyTime, long timeLength,
				int remainCount) {
			this.orderType = orderType;
			this.buyTime = buyTime;
			this.timeLength = timeLength;
			this.remainCount = remainCount;
		}
		public static VideoAuthInfo parse(JSONObject obj)
		{
			if(obj==null)
				return null;
			String orderType=obj.optString("orderType");
			String buyTime=obj.optString("buyTime");
			long timeLength=Utils.parseLong(obj.opt("timeLength"));
			int remainCount=Utils.parseInt(obj.opt("remainCount"));
			VideoAuthInfo poj=new VideoAuthInfo(orderType, buyTime, timeLength, remainCount);
			return poj;
		}
		
		public String getBuyTime() {
			return buyTime;
		}
		public String getOrderType() {
			return orderType;
		}
		public int getRemainCount() {
			return remainCount;
		}
		public long getTimeLength() {
			return timeLength;
		}
		public void setBuyTime(String buyTime) {
			this.buyTime = buyTime;
		}
		public void setOrderTpe(String orderType) {
			this.orderType = orderType;
		}
		public void setRemainCount(int remainCount) {
			this.remainCount = remainCount;
		}
		public void setTimeLength(long timeLength) {
			this.timeLength = timeLength;
		} 
			
	}
}
