/*
 * Collects distinct package id strings through add and turns them, in insertion order, into a JSON
 * array of one-field objects via getJsonObj.
 */
package com.evvidor.paidsdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProducts {
	private List _listProductIds=new ArrayList();

	public GetProducts() {
		_listProductIds.clear();
	}
	
	/**
	 * Duplicates are skipped by equals comparison, so adding the same id twice yields a single
	 * array entry.
	 */
	public void add(String cibnPackageId){
		if(!_listProductIds.contains(cibnPackageId))
			_listProductIds.add(cibnPackageId);
	}

	public JSONArray getJsonObj() {
		JSONArray obj=new JSONArray();
		if(_listProductIds!=null && _listProductIds.size()>0){
			for(String str:(List<String>)_listProductIds){
				JSONObject tempObj=new JSONObject();
				try {
					tempObj.put("CibnPackageId", str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				obj.put(tempObj);
			}
		}
		return obj;
	}
}
