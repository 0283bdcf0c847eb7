/*
 * Holds start and end as plain strings, set and read without parsing or checks.
 */
package com.ixraren.epg.play.model;

public class LiveObj {
	private String start;
	private String end;

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
