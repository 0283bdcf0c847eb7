/*
 * Holds one series' metadata as mutable fields: a result code plus eight strings. The static parse
 * method builds an instance from a response JSON object, reading the code through Utils.parseInt
 * and the text fields with optString, so absent string keys become empty strings rather than null.
 * The constructor and setters store values as given, without checks.
 */
package com.evvidor.paidsdk.model;

import com.evvidor.paidsdk.util.Utils;

import org.json.JSONObject;

/**
 * Series metadata built from an auth or detail response.
 */
public class ProgramInfo {

	private int resultCode;
	
	private String seriescode ;
	
	private String name ;
	
	 private String desc ;
	 
	 private String poster ;
	 
	 private String actors ;
	 
	 private String directors ;
	 
	 /**
	  * Holds the raw "createTime" text; no date parsing is done here.
	  */
	 private String uploadTime ;
	 
	 /**
	  * Raw "totalLength" text, with no unit conversion applied.
	  */
	 private String videoDuration ;
	 
	 

	/**
	 * Arguments are assigned in parameter order, and parse passes them in that same order, so
	 * reordering parameters here must be matched there.
	 */
	public ProgramInfo(int resultCode, String seriescode, String name,
			String desc, String poster, String actors, String directors,
			String uploadTime, String videoDuration) {
		super();
		this.resultCode = resultCode;
		this.seriescode = seriescode;
		this.name = name;
		this.desc = desc;
		this.poster = poster;
		this.actors = actors;
		this.directors = directors;
		this.uploadTime = uploadTime;
		this.videoDuration = videoDuration;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getSeriescode() {
		return seriescode;
	}

	public void setSeriescode(String seriescode) {
		this.seriescode = seriescode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public String getDirectors() {
		return directors;
	}

	public void setDirectors(String directors) {
		this.directors = directors;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(String videoDuration) {
		this.videoDuration = videoDuration;
	}


	
	/**
	 * Returns null when the input is null or when parsing throws.
	 */
	public static ProgramInfo parse(JSONObject jsonData) {
		
		ProgramInfo bean = null ;
		
		try {
			
			if(jsonData == null){
				return null ;
			}
			
			// Read before "data" is touched; anything Utils.parseInt throws also falls to the
			// catch and yields null.
			int resultCode = Utils.parseInt(jsonData.opt("resultCode"));
			JSONObject dataJson = jsonData.optJSONObject("data") ;
			// seriesCode is read from the nested "data" object and everything else from the top
			// level. A missing "data" object causes an NPE that is caught, so the method returns
			// null.
			String seriesCode = dataJson.optString("seriesCode") ;
			String name = jsonData.optString("seriesName") ;
			String desc = jsonData.optString("seriesDesc") ;
			String poster = jsonData.optString("pictureUrl1") ;
			// "actorDisplay" fills actors and "writerDisplay" fills directors.
			String actors = jsonData.optString("actorDisplay") ;
			String directors = jsonData.optString("writerDisplay") ;
			String uploadTime = jsonData.optString("createTime") ;
			String videoDuration = jsonData.optString("totalLength") ;
			
			// The object is built only after every field has been read, so a partly filled
			// instance is never returned.
			bean = new ProgramInfo(resultCode, seriesCode, name, desc, poster,
					actors, directors, uploadTime, videoDuration);
			
			return bean ;
		} catch (Exception e) {
			// A null input and a malformed response both end in null, so callers cannot tell the
			// two apart.
			return null ;
		}

	}
}
