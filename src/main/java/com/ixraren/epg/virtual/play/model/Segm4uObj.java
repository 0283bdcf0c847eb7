/*
 * Holds one ft value and its list of segment entries, read from a JsonReader by build, which hands
 * each urls element to UrlsObj.build.
 */
package com.ixraren.epg.virtual.play.model;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Segm4uObj implements Serializable{

	private static final long serialVersionUID = 1L;
	//码率
	private int ft;
	//片源列表
	private List<UrlsObj>urls;

	public Segm4uObj() {
		super();
	}

	public Segm4uObj(int ft, List<UrlsObj> urls) {
		super();
		this.ft = ft;
		this.urls = urls;
	}

	public int getFt() {
		return ft;
	}

	public void setFt(int ft) {
		this.ft = ft;
	}

	public List<UrlsObj> getUrls() {
		return urls;
	}

	public void setUrls(List<UrlsObj> urls) {
		this.urls = urls;
	}

    @Override
    public String toString() {
        return "Segm4uObj [ft=" + ft + ", urls=" + urls + "]";
    }
    
    /**
     * A JSON null is consumed and yields null; otherwise unknown keys are skipped and a missing ft
     * stays 0.
     */
    public static Segm4uObj build(JsonReader jsonReader) throws IOException
	{
		Segm4uObj segm4uObj = null;
		if (jsonReader.peek().equals(JsonToken.NULL)){
			jsonReader.nextNull();
		} else {
			segm4uObj = new Segm4uObj();
			jsonReader.beginObject();  
			while (jsonReader.hasNext()) {  
				String name = jsonReader.nextName();  
				if ("ft".equals(name)) {  
					segm4uObj.setFt(jsonReader.nextInt());  
				} else if ("urls".equals(name)) { 
					List<UrlsObj> UrlsObjs = new ArrayList<UrlsObj>();
					// The list is attached before filling, so it is built in place. An absent urls
					// key leaves urls null, and a null element in the array becomes a null entry.
					segm4uObj.setUrls(UrlsObjs);
					jsonReader.beginArray();
					while (jsonReader.hasNext()) {   
						UrlsObjs.add(UrlsObj.build(jsonReader));
					} 
					jsonReader.endArray();
				} else {
					jsonReader.skipValue();
				}
			}  
			jsonReader.endObject();  
		}
		
		return segm4uObj;
	}

}
