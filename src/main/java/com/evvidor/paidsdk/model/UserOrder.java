/*
 * Records one order reply with eleven fields read by parse from a flat JSON object with camelCase
 * keys. Amounts, prices, discount and time length stay as the strings the JSON carried, while
 * strategyMethod and payTime are converted through Utils.parseInt and Utils.parseLong. Nothing
 * checks how the amounts relate to each other.
 */
package com.evvidor.paidsdk.model;

import com.evvidor.paidsdk.util.Utils;

import org.json.JSONObject;

public class UserOrder {

	/**
	 * Only the user id string is kept, not a UserId pair, so parse does not call UserId.parse and
	 * no Oemid is recorded.
	 */
	private  String oemUserid;
	private  String productId;
	private  String timeLength;
	private  String price;
	private  int strategyMethod;
	private  String discount;
	private  String dropPrice;
	private  String needPaymentAmount;
	private  String deductibleAmount;
	private  String paymentAmount;
	private  long payTime;
	
	
	/**
	 * Parameters are positional and mostly strings, so swapping two amount arguments still
	 * compiles; parse passes them in field order.
	 */
	public UserOrder(String oemUserid, String productId, String timeLength,
			String price, int strategyMethod, String discount,
			String dropPrice, String needPaymentAmount,
			String deductibleAmount, String paymentAmount, long payTime) {
		this.oemUserid = oemUserid;
		this.productId = productId;
		this.timeLength = timeLength;
		this.price = price;
		this.strategyMethod = strategyMethod;
		this.discount = discount;
		this.dropPrice = dropPrice;
		this.needPaymentAmount = needPaymentAmount;
		this.deductibleAmount = deductibleAmount;
		this.paymentAmount = paymentAmount;
		this.payTime = payTime;
	}
	public static UserOrder parse(JSONObject obj)
	{
		if(obj==null)
			return null;
		// optString turns absent keys into empty strings and numbers into their text form, so a
		// price sent as 9.9 is stored as "9.9" and one left out as "".
		String oemUserid=obj.optString("oemUserid");
		String productId=obj.optString("productId");
		String timeLength=obj.optString("timeLength");
		String price=obj.optString("price");
		// strategyMethod and payTime receive the raw opt value, which is null when the key is
		// absent, and Utils decides the resulting number.
		int strategyMethod=Utils.parseInt(obj.opt("strategyMethod"));
		String discount=obj.optString("discount");
		String dropPrice=obj.optString("dropPrice");
		String needPaymentAmount=obj.optString("needPaymentAmount");
		String deductibleAmount=obj.optString("deductibleAmount");
		String paymentAmount=obj.optString("paymentAmount");
		long payTime=Utils.parseLong(obj.opt("payTime"));
		// No field is required: an empty object still produces an order with empty strings and
		// whatever Utils returns for null.
		UserOrder poj=new UserOrder(oemUserid, productId, timeLength, price, strategyMethod, discount, dropPrice, needPaymentAmount, deductibleAmount, paymentAmount, payTime);
		return poj;
	}
	
	public String getDeductibleAmount() {
		return deductibleAmount;
	}
	public String getDiscount() {
		return discount;
	}
	public String getDropPrice() {
		return dropPrice;
	}
	public String getNeedPaymentAmount() {
		return needPaymentAmount;
	}
	public String getOemUserid() {
		return oemUserid;
	}
	public long getPayTime() {
		return payTime;
	}
	public String getPaymentAmount() {
		return paymentAmount;
	}
	public String getPrice() {
		return price;
	}
	public String getProductId() {
		return productId;
	}
	public int getStrategyMethod() {
		return strategyMethod;
	}
	public String getTimeLength() {
		return timeLength;
	}
	public void setDeductibleAmount(String deductibleAmount) {
		this.deductibleAmount = deductibleAmount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public void setDropPrice(String dropPrice) {
		this.dropPrice = dropPrice;
	}
	public void setNeedPaymentAmount(String needPaymentAmount) {
		this.needPaymentAmount = needPaymentAmount;
	}
	public void setOemUserid(String oemUserid) {
		this.oemUserid = oemUserid;
	}
	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}
	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setStrategyMethod(int strategyMethod) {
		this.strategyMethod = strategyMethod;
	}
	public void setTimeLength(String timeLength) {
		this.timeLength = timeLength;
	}
}
