/*
 * Holds one price entry as three strings read from a JSON object; ProductPrice and
 * UserAuth.ProductInfo build their prices lists from it.
 */
package com.evvidor.paidsdk.model;

import org.json.JSONObject;

public class Price {

	private String timeLength;
	private String currPrice;
	private String paymentPrice;
	
	
	public Price(String timeLength, String currPrice, String paymentPrice) {
		this.timeLength = timeLength;
		this.currPrice = currPrice;
		this.paymentPrice = paymentPrice;
	}
	/**
	 * Returns null only for a null object; missing keys become empty strings through optString,
	 * and numbers are kept in their string form, so no numeric parsing happens here.
	 */
	public static Price parse(JSONObject obj)
	{
		if(obj==null)
			return null;
		String timeLength=obj.optString("timeLength");
		String currPrice=obj.optString("currPrice");
		String paymentPrice=obj.optString("paymentPrice");
		Price poj=new Price(timeLength, currPrice, paymentPrice);
		return poj;
	}
	
	public String getCurrPrice() {
		return currPrice;
	}
	public String getPaymentPrice() {
		return paymentPrice;
	}
	public String getTimeLength() {
		return timeLength;
	}
	public void setCurrPrice(String currPrice) {
		this.currPrice = currPrice;
	}
	public void setPaymentPrice(String paymentPrice) {
		this.paymentPrice = paymentPrice;
	}
	public void setTimeLength(String timeLength) {
		this.timeLength = timeLength;
	}
}
