package com.belnovio.uiplugin.player;

import org.json.JSONObject;

/**
 * One part of a sports video, from start to end (seconds of the video): its title, the strength
 * shown on the strength bar (0 to 1), and the kcal and movement count of the whole part.
 */
public class SportsVideoSection {
	public int start;
	public int end;
	public String title;
	public float strength;
	public float kcal;
	public int times;

	public SportsVideoSection(JSONObject item) {
		start = item.optInt("start", 0);
		end = item.optInt("end", 0);
		title = item.optString("title", "");
		strength = (float) item.optDouble("strength", 0);
		kcal = (float) item.optDouble("kcal", 0);
		times = item.optInt("times", 0);
	}

	/**
	 * Share of the part played at pos, from 0 before start to 1 from end on.
	 */
	public float getDone(int pos) {
		if (pos <= start || end <= start) {
			return 0;
		}
		if (pos >= end) {
			return 1;
		}
		return ((float) pos - start) / (end - start);
	}
}
