package com.ixraren.epg.play.model;

import java.io.Serializable;

/**
 * One point of a program (point/item element): its type, time in seconds and title.
 * Type "1" marks the end of the opening titles, type "2" the start of the closing titles.
 */
public class PointItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TYPE_HEAD = "1";
	public static final String TYPE_TAIL = "2";

	private String type;
	private int time;
	private String title;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
