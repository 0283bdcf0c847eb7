/*
 * Abstract base for history records, each of which serialises itself to a JSONObject through
 * toJSONObject.
 */
package com.jalronor.android.model;

import org.json.JSONObject;

public abstract class VideoBaseHistory
{
	public VideoBaseHistory()
	{
	}
	
	public abstract JSONObject toJSONObject();
}
