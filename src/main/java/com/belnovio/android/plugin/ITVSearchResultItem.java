package com.belnovio.android.plugin;

import org.json.JSONObject;

/**
 * One search hit: title, link, picture, domain, duration as a string, and extra JSON data.
 */
public interface ITVSearchResultItem {
	public String getTitle();
	public String getUrl();
	public String getPic();
	public String getDomain();
	public String getDuration();
	public JSONObject getExtraInfo();
}
