/*
 * Describes one segment of a segm4u entry, with its number, duration, file size and URL, read from
 * a JsonReader by build.
 */
package com.ixraren.epg.virtual.play.model;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;

public class UrlsObj implements Serializable{

	private static final long serialVersionUID = 1L;
	//片段序号
	private int segno;
	//时长
	private long duration;
	//文件大小
	private long filesize;
	//mp4链接地址
	private String url;

	public UrlsObj() {
		super();
	}

	/**
	 * Assigns the four values as given, with no range checks.
	 */
	public UrlsObj(int segno, long duration, long filesize, String url) {
		super();
		this.segno = segno;
		this.duration = duration;
		this.filesize = filesize;
		this.url = url;
	}

	public int getSegno() {
		return segno;
	}

	public void setSegno(int segno) {
		this.segno = segno;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}


	@Override
	public String toString() {
		return "UrlsObj [segno=" + segno + ", duration=" + duration + ", filesize=" + filesize
				+ ", url=" + url + "]";
	}
	
	/**
	 * Works like the other build methods: a JSON null is consumed and returns null so the reader
	 * stays aligned. Otherwise the object is read key by key, and unknown keys are skipped.
	 */
	public static UrlsObj build(JsonReader jsonReader) throws IOException
	{
		UrlsObj urlsObj = null;
		if (jsonReader.peek().equals(JsonToken.NULL)){
			jsonReader.nextNull();
		} else {
			urlsObj = new UrlsObj();
			jsonReader.beginObject();  
			while (jsonReader.hasNext()) {  
				String name = jsonReader.nextName();  
				if ("segno".equals(name)) {  
					urlsObj.setSegno(jsonReader.nextInt());  
				} else if ("duration".equals(name)) { 
					// Duration and filesize are read with nextLong, so a value with a fraction or
					// outside the long range makes JsonReader throw rather than being truncated.
					urlsObj.setDuration(jsonReader.nextLong());  
				} else if ("filesize".equals(name)) { 
					urlsObj.setFilesize(jsonReader.nextLong());   
				} else if ("url".equals(name)) { 
					urlsObj.setUrl(jsonReader.nextString());   
				} else {
					jsonReader.skipValue();
				}
			}  
			jsonReader.endObject();
		}
		
		return urlsObj;
	}
}
