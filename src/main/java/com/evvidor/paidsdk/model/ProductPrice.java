/*
 * Models a product pricing reply parsed from one flat JSON object: the owner's UserId, series and
 * product codes, a list of Price entries, a strategy number and a drop price.
 */
package com.evvidor.paidsdk.model;

import com.evvidor.paidsdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPrice {

	private UserId userId;
	private String seriescode;
	private String productid;
	private List prices;
	private int strategyMethod;
	private String dropPrice;
	
	
	public ProductPrice(UserId userId, String seriescode, String productid,
			List prices, int strategyMethod, String dropPrice) {
		this.userId = userId;
		this.seriescode = seriescode;
		this.productid = productid;
		this.prices = prices;
		this.strategyMethod = strategyMethod;
		this.dropPrice = dropPrice;
	}
	public static ProductPrice parse(JSONObject obj)
	{
		if(obj==null)
			return null;
		// userId is read from the Oemid and OemUserid keys of this same object and stays null
		// unless UserId.parse accepts both.
		UserId userId=UserId.parse(obj);
		String seriescode=obj.optString("seriescode");
		String productid=obj.optString("Productid");
		JSONArray arr=obj.optJSONArray("prices");
		// prices stays null when the prices key is missing or not an array, but becomes an empty
		// list for an empty array, so callers of getPrices must handle both.
		List<Price> prices=null;
		if(arr!=null){
			prices=new ArrayList<Price>();
			for(int i=0;i<arr.length();i++){
				JSONObject jo=arr.optJSONObject(i);
				// Elements that are not objects give null from optJSONObject and then from
				// Price.parse and are dropped, so an array like [{...}, 5] yields one Price.
				Price poj=Price.parse(jo);
				if(poj!=null)
					prices.add(poj);
			}
		}
		int strategyMethod=Utils.parseInt(obj.opt("StrategyMethod"));
		String dropPrice=obj.optString("DropPrice");
		ProductPrice poj=new ProductPrice(userId, seriescode, productid, prices, strategyMethod, dropPrice);
		return poj;
	}
	
	public String getDropPrice() {
		return dropPrice;
	}
	public List getPrices() {
		return prices;
	}
	public String getProductid() {
		return productid;
	}
	public String getSeriescode() {
		return seriescode;
	}
	public int getStrategyMethod() {
		return strategyMethod;
	}
	public UserId getUserId() {
		return userId;
	}
	public void setDropPrice(String dropPrice) {
		this.dropPrice = dropPrice;
	}
	public void setPrices(List prices) {
		this.prices = prices;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public void setSeriescode(String seriescode) {
		this.seriescode = seriescode;
	}
	public void setStrategyMethod(int strategyMethod) {
		this.strategyMethod = strategyMethod;
	}
	public void setUserId(UserId userId) {
		this.userId = userId;
	}
}
