/*
 * Holds the play section of the reply: the default type and ft, the player type, the parse flag
 * and URL, and three lists of stream choices. build reads the section from a JsonReader positioned
 * at its value. It hands each list element to MuObj.build or Segm4uObj.build, which read nested
 * objects the same way, down to UrlsObj.
 */
package com.ixraren.epg.virtual.play.model;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlaySectionObj implements Serializable {

	private static final long serialVersionUID = 1L;
	//默认播放格式类型
	private String defaulttype;
	//默认播放格式
	private int defaultft;
	//播放器类型
	private int playertype;
	//是否可以解析
	private boolean mayParse;
	//网页链接
	private String parseurl;
	//m4u链接
	private List<MuObj>m4u;
	//m3u链接
	private List<MuObj>m3u;
	//多清晰度mp4列表
	private List<Segm4uObj>segm4u;

	public PlaySectionObj() {
		super();
	}

	/**
	 * Keeps references to the passed lists; the constructor makes no copies.
	 */
	public PlaySectionObj(String defaulttype, int defaultft, int playertype, boolean mayParse,
            String parseurl, List<MuObj> m4u, List<MuObj> m3u, List<Segm4uObj> segm4u) {
        super();
        this.defaulttype = defaulttype;
        this.defaultft = defaultft;
        this.playertype = playertype;
        this.mayParse = mayParse;
        this.parseurl = parseurl;
        this.m4u = m4u;
        this.m3u = m3u;
        this.segm4u = segm4u;
    }



    public String getDefaulttype() {
		return defaulttype;
	}

	public void setDefaulttype(String defaulttype) {
		this.defaulttype = defaulttype;
	}

	public int getDefaultft() {
		return defaultft;
	}

	public void setDefaultft(int defaultft) {
		this.defaultft = defaultft;
	}

	public int getPlayertype() {
		return playertype;
	}

	public void setPlayertype(int playertype) {
		this.playertype = playertype;
	}

	public boolean getMayParse() {
		return mayParse;
	}

	public void setMayParse(boolean mayParse) {
		this.mayParse = mayParse;
	}

	public String getParseurl() {
		return parseurl;
	}

	public void setParseurl(String parseurl) {
		this.parseurl = parseurl;
	}

	public List<MuObj> getM4u() {
		return m4u;
	}

	public void setM4u(List<MuObj> m4u) {
		this.m4u = m4u;
	}

	public List<MuObj> getM3u() {
		return m3u;
	}

	public void setM3u(List<MuObj> m3u) {
		this.m3u = m3u;
	}

	public List<Segm4uObj> getSegm4u() {
		return segm4u;
	}

	public void setSegm4u(List<Segm4uObj> segm4u) {
		this.segm4u = segm4u;
	}

    @Override
    public String toString() {
        return "PlaySectionObj [defaulttype=" + defaulttype + ", defaultft=" + defaultft
                + ", playertype=" + playertype + ", mayParse=" + mayParse + ", parseurl="
                + parseurl + ", m4u=" + m4u + ", m3u=" + m3u + ", segm4u=" + segm4u + "]";
    }
    
    /**
     * Returns null after consuming a JSON null, so the enclosing reader stays in step. Otherwise
     * it reads one object, matching keys exactly (mayParse is camel case, the others are lower
     * case) and skipping unknown ones.
     */
    public static PlaySectionObj build(JsonReader jsonReader) throws IOException
    {
    	PlaySectionObj playSectionObj = null;
    	if (jsonReader.peek().equals(JsonToken.NULL)){
			jsonReader.nextNull();
		} else {
			playSectionObj = new PlaySectionObj();
			jsonReader.beginObject();  
			while (jsonReader.hasNext()) {  
				String name = jsonReader.nextName();  
				// Keys missing from the object leave their fields at Java defaults, so an absent
				// list stays null while an empty array gives an empty list.
				if ("defaulttype".equals(name)) {  
					playSectionObj.setDefaulttype(jsonReader.nextString());  
				} else if ("defaultft".equals(name)) { 
					playSectionObj.setDefaultft(jsonReader.nextInt());   
				} else if ("playertype".equals(name)) { 
					playSectionObj.setPlayertype(jsonReader.nextInt());   
				} else if ("mayParse".equals(name)) { 
					playSectionObj.setMayParse(jsonReader.nextBoolean());   
				} else if ("parseurl".equals(name)) { 
					playSectionObj.setParseurl(jsonReader.nextString());   
				} else if ("m4u".equals(name)) { 
					List<MuObj> muObjs = new ArrayList<MuObj>();
					// The list is attached before it is filled, so it is populated in place; a
					// null array element becomes a null entry because MuObj.build returns null for
					// it.
					playSectionObj.setM4u(muObjs);
					jsonReader.beginArray();
					while (jsonReader.hasNext()) {   
						muObjs.add(MuObj.build(jsonReader));
					} 
					jsonReader.endArray();
				} else if ("m3u".equals(name)) { 
					List<MuObj> muObjs = new ArrayList<MuObj>();
					// Parsed exactly like m4u, into a separate list.
					playSectionObj.setM3u(muObjs);
					jsonReader.beginArray();
					while (jsonReader.hasNext()) {   
						muObjs.add(MuObj.build(jsonReader));
					} 
					jsonReader.endArray();  
				} else if ("segm4u".equals(name)) { 
					List<Segm4uObj> Segm4uObjs = new ArrayList<Segm4uObj>();
					// Each element is a Segm4uObj, which in turn reads its own urls array.
					playSectionObj.setSegm4u(Segm4uObjs);
					jsonReader.beginArray();
					while (jsonReader.hasNext()) {   
						Segm4uObjs.add(Segm4uObj.build(jsonReader));
					} 
					jsonReader.endArray();  
				} else {
					jsonReader.skipValue();
				}
			}  
			// Closes the section object; the caller then continues with the next key of the
			// enclosing reply.
			jsonReader.endObject(); 
		}
    	
    	return playSectionObj;
    }

}
