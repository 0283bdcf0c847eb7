/*
 * Detail record for one star, filled from a JSON object. The keys "startId", "name", "country",
 * "imageUrl", "bgImgUrl" and "desc" map onto the private fields, and each field has a getter and a
 * setter.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public class StarInfo {
	private String name;

	private int id;

	private String imageUrl;

	private String bgImgUrl;

	private String country;

	private String desc;

	public StarInfo(JSONObject jsonObject) {
		// Null or empty input leaves every string null and id 0. A missing key leaves only its own
		// field unset.
		if (jsonObject == null || jsonObject.length() == 0)
			return;
		// Keys are read in order. If one read throws, the fields after it stay unset and the
		// fields before it keep their values.
		try {
			if (jsonObject.has("startId"))
				id = Utility.parseInt(jsonObject.get("startId"));
			if (jsonObject.has("name"))
				name = jsonObject.getString("name");
			if (jsonObject.has("country"))
				country = jsonObject.getString("country");
			if (jsonObject.has("imageUrl"))
				imageUrl = jsonObject.getString("imageUrl");
			if (jsonObject.has("bgImgUrl"))
				bgImgUrl = jsonObject.getString("bgImgUrl");
			if (jsonObject.has("desc"))
				desc = jsonObject.getString("desc");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBgImgUrl() {
		return bgImgUrl;
	}

	public void setBgImgUrl(String bgImgUrl) {
		this.bgImgUrl = bgImgUrl;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
