/*
 * Carries the three strings of a purchase reply, which parse reads from the Image, Item_addr and
 * token keys of one JSON object; missing keys give empty strings and a null object gives null.
 */
package com.evvidor.paidsdk.model;

import org.json.JSONObject;

public class ReqPurchase {

	private String Image;
	private String Item_addr;
	private String token;
	
	
	public ReqPurchase(String image, String itemAddr, String token) {
		this.Image = image;
		this.Item_addr = itemAddr;
		this.token = token;
	}
	public static ReqPurchase parse(JSONObject obj)
	{
		if(obj==null)
			return null;
		String image=obj.optString("Image");
		String item_addr=obj.optString("Item_addr");
		String token=obj.optString("token");
		ReqPurchase poj=new ReqPurchase(image, item_addr, token);
		return poj;
	}
	
	public String getImage() {
		return Image;
	}
	public String getItem_addr() {
		return Item_addr;
	}
	public String getToken() {
		return token;
	}
	public void setImage(String image) {
		Image = image;
	}
	public void setItem_addr(String itemAddr) {
		Item_addr = itemAddr;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
