/*
 * Holds one ft and playlist URL pair from the play section's m4u or m3u arrays, built straight
 * from a JsonReader.
 */
package com.ixraren.epg.virtual.play.model;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;

public class MuObj implements Serializable{

	private static final long serialVersionUID = 1L;
	// 码率
	private int ft;
	// m4u或m3u链接
	private String url;

	public MuObj() {
		super();
	}

	public MuObj(int ft, String url) {
		super();
		this.ft = ft;
		this.url = url;
	}

	public int getFt() {
		return ft;
	}

	public void setFt(int ft) {
		this.ft = ft;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "MuObj [ft=" + ft + ", url=" + url + "]";
	}
	
	/**
	 * Consumes a JSON null and returns null, so the caller's reader still advances. Otherwise it
	 * reads one object, keeps ft and url, skips other keys, and leaves a missing field at 0 or
	 * null.
	 */
	public static MuObj build(JsonReader jsonReader) throws IOException
	{
		MuObj muObj = null;
		if (jsonReader.peek().equals(JsonToken.NULL)){
			jsonReader.nextNull();
		} else {
			muObj = new MuObj();
			jsonReader.beginObject();  
			while (jsonReader.hasNext()) {  
				String name = jsonReader.nextName();  
				if ("ft".equals(name)) {  
					muObj.setFt(jsonReader.nextInt());  
				} else if ("url".equals(name)) { 
					muObj.setUrl(jsonReader.nextString());  
				} else {
					jsonReader.skipValue();
				}
			}  
			jsonReader.endObject();
		}
		
		return muObj;
	}
}
