/*
 * Parses an authorization reply into a result code and description, the caller's UserId, an
 * optional ProductInfo and an optional MovieAuthority. Besides the parsed nested models it keeps
 * the raw pInfo and movieAuthorityResult JSON objects they were built from, so callers can read
 * fields the models do not map. Both nested classes follow the same pattern of returning null for
 * a null object, and ProductInfo reuses Price for its price list.
 */
package com.evvidor.paidsdk.model;

import com.evvidor.paidsdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAuth {
	private UserId userId;  
	private int resultCode;  
	private String resultDesc; 
	private ProductInfo pInfo;  
	private MovieAuthority movieAuthorityResult;
	/**
	 * Raw nested objects held next to the parsed models; their setters do not touch pInfo or
	 * movieAuthorityResult, so the raw and parsed views can differ after a setter call.
	 */
	private JSONObject productInfoObj,movieAuthorityResultObj;
	public UserAuth(UserId userId, int resultCode, String resultDesc,
			ProductInfo pInfo, MovieAuthority movieAuthorityResult,JSONObject productInfoObj,JSONObject movieAuthorityResultObj) {
		this.userId = userId;
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
		this.pInfo = pInfo;
		this.productInfoObj=productInfoObj;
		this.movieAuthorityResult = movieAuthorityResult;
		this.movieAuthorityResultObj=movieAuthorityResultObj;
	}

	public static UserAuth parse(JSONObject obj)
	{
		if(obj==null)
			return null;
		UserId userId=UserId.parse(obj);
		// ResultCode is read as a raw opt value through Utils.parseInt; this key is capitalized,
		// unlike the lowercase nested keys pInfo and movieAuthorityResult.
		int resultCode=Utils.parseInt(obj.opt("ResultCode"));
		String resultDesc=obj.optString("ResultDesc");
		// optJSONObject yields null when pInfo is absent or not an object, and ProductInfo.parse
		// then returns null, so both getpInfo and getProductInfoObj can be null.
		JSONObject productInfoObj=obj.optJSONObject("pInfo");
		ProductInfo pInfo=ProductInfo.parse(productInfoObj);
		// Same rule for movieAuthorityResult: an absent or non-object value leaves both the parsed
		// MovieAuthority and the raw object null.
		JSONObject movieAuthorityResultObj=obj.optJSONObject("movieAuthorityResult");
		MovieAuthority mam=MovieAuthority.parse(movieAuthorityResultObj);
		UserAuth poj=new UserAuth(userId, resultCode, resultDesc, pInfo, mam,productInfoObj,movieAuthorityResultObj);
		return poj;
	}

	public MovieAuthority getMovieAuthorityResult() {
		return movieAuthorityResult;
	}

	public JSONObject getMovieAuthorityResultObj() {
		return movieAuthorityResultObj;
	}

	public JSONObject getProductInfoObj() {
		return productInfoObj;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public UserId getUserId() {
		return userId;
	}

	public ProductInfo getpInfo() {
		return pInfo;
	}

	public void setMovieAuthorityResult(MovieAuthority movieAuthorityResult) {
		this.movieAuthorityResult = movieAuthorityResult;
	}

	public void setMovieAuthorityResultObj(JSONObject movieAuthorityResultObj) {
		this.movieAuthorityResultObj = movieAuthorityResultObj;
	}

	public void setProductInfoObj(JSONObject productInfoObj) {
		this.productInfoObj = productInfoObj;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
	}

	public void setpInfo(ProductInfo pInfo) {
		this.pInfo = pInfo;
	}

	/**
	 * Authorization details for one movie: type, buy time and time length kept as strings, plus an
	 * integer count parsed through Utils.parseInt.
	 */
	public static class MovieAuthority{
		private String movieAuthType;  
		private String buyTime; 
		private String timeLength;
		private int count;

		public MovieAuthority(String movieAuthType, String buyTime,
				String timeLength, int count) {
			this.movieAuthType = movieAuthType;
			this.buyTime = buyTime;
			this.timeLength = timeLength;
			this.count = count;
		}
		public static MovieAuthority parse(JSONObject obj)
		{
			// Returning null here is how UserAuth.parse passes on a missing movieAuthorityResult.
			if(obj==null)
				return null;
			String movieAuthType=obj.optString("movieAuthType");
			String buyTime=obj.optString("buyTime");
			String timeLength=obj.optString("timeLength");
			int count=Utils.parseInt(obj.opt("count"));
			MovieAuthority poj=new MovieAuthority(movieAuthType, buyTime, timeLength, count);
			return poj;
		}

		public String getBuyTime() {
			return buyTime;
		}

		public int getCount() {
			return count;
		}

		public String getMovieAuthType() {
			return movieAuthType;
		}

		public String getTimeLength() {
			return timeLength;
		}

		public void setBuyTime(String buyTime) {
			this.buyTime = buyTime;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setMovieAuthType(String movieAuthType) {
			this.movieAuthType = movieAuthType;
		}

		public void setTimeLength(String timeLength) {
			this.timeLength = timeLength;
		}
	}
	/**
	 * Product description with name, code, type, description, poster and a list of Price entries,
	 * all read from lowercase keys.
	 */
	public static class ProductInfo{
		private String name;  
		private String code;  
		private String type; 
		private String desc; 
		private String poster;
		private List prices;
		public ProductInfo(String name, String code, String type, String desc,
				String poster, List prices) {
			this.name = name;
			this.code = code;
			this.type = type;
			this.desc = desc;
			this.poster = poster;
			this.prices = prices;
		}
		public static ProductInfo parse(JSONObject obj)
		{
			if(obj==null)
				return null;
			String name=obj.optString("name");
			String code=obj.optString("code");
			String type=obj.optString("type");
			String desc=obj.optString("desc");
			String poster=obj.optString("poster");
			JSONArray arr=obj.optJSONArray("prices");
			// prices is null when the prices key is missing or not an array and an empty list for
			// an empty array; elements that are not objects are skipped, so [{"timeLength":"30"},
			// "x"] gives a one-element list.
			List<Price> prices=null;
			if(arr!=null){
				prices=new ArrayList<Price>();
				for(int i=0;i<arr.length();i++){
					JSONObject jo=arr.optJSONObject(i);
					Price poj=Price.parse(jo);
					if(poj!=null)
						prices.add(poj);
				}
			}
			ProductInfo poj=new ProductInfo(name, code, type, desc, poster, prices);
			return poj;
		}
		public String getCode() {
			return code;
		}
		public String getDesc() {
			return desc;
		}
		public String getName() {
			return name;
		}
		public String getPoster() {
			return poster;
		}
		public List getPrices() {
			return prices;
		}
		public String getType() {
			return type;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setPoster(String poster) {
			this.poster = poster;
		}
		public void setPrices(List prices) {
			this.prices = prices;
		}
		public void setType(String type) {
			this.type = type;
		}
	}
}
