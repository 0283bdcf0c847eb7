/*
 * Holds one topic entry and builds it from a streamed JSON object. build consumes exactly one
 * value from the reader. A JSON null yields null. Otherwise it reads only epg_id, title, img, id
 * and vip and skips every other key, so pay, mark, director, act and open_url keep their defaults
 * even when the JSON carries them.
 */
package com.ixraren.epg.cms.topic;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;

public class TopicItemObj implements Serializable {
	private static final long serialVersionUID = 1L;
	private String img;
	private String title;
	private int id;
	private int epg_id;
	private int pay = 0; // 0:免费 ,1:收费
	private int vip;// 0:非VIP专享, 1:vip专享
	private String mark;
	private String director;
	private String act;
	private String open_url;

	public void setDirector(String director) {
		this.director = director;
	}

	public String getDirector() {
		return this.director;
	}

	public void setActors(String actors) {
		this.act = actors;
	}

	public String getActors() {
		return this.act;
	}

	public void setOpenUrl(String url) {
		this.open_url = url;
	}

	public String getOpenUrl() {
		return this.open_url;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getMark() {
		return this.mark;
	}

	public int getEpg_id() {
		return epg_id;
	}

	public void setEpg_id(int epg_id) {
		this.epg_id = epg_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return img;
	}

	public void setImage(String image) {
		this.img = image;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPay() {
		return pay;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int isVip) {
		this.vip = isVip;
	}


	public static TopicItemObj build(JsonReader reader) throws IOException {
		TopicItemObj sItemObj = null;
 
		// The null token must be consumed with nextNull so the reader moves past it; returning
		// without it would leave the caller's reader still on the null.
		if (reader.peek().equals(JsonToken.NULL)) {
			reader.nextNull();
			return null;
		}

		sItemObj = new TopicItemObj();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("epg_id")) {
				// nextInt throws if the value cannot be read as an int, which aborts the whole
				// build.
				sItemObj.setEpg_id(reader.nextInt());
			} else if (name.equals("title")) {
				sItemObj.setTitle(reader.nextString());
			}  else if (name.equals("img")) {
				sItemObj.setImage(reader.nextString());
			} else if (name.equals("id")) {
				sItemObj.setId(reader.nextInt());
			} else if (name.equals("vip")) {
				sItemObj.setVip(reader.nextInt());
			} else {
				// skipValue skips the whole value, nested objects and arrays included, so the
				// reader stays aligned on the next name.
				reader.skipValue();
			}
		}
		// endObject leaves the caller's reader just after this object, ready for the next array
		// element or name.
		reader.endObject();
		return sItemObj;
	}
}
