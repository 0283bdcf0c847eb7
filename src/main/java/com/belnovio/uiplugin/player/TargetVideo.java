package com.belnovio.uiplugin.player;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A video of the app during which exercise is offered: id is its vid, position the second of the
 * video from which on the offer may come, sportsVideoIds the sports videos to pick from (empty:
 * any).
 */
public class TargetVideo {
	public int id;
	public int position;
	public ArrayList<Integer> sportsVideoIds = new ArrayList<Integer>();

	public TargetVideo(JSONObject item) {
		id = item.optInt("id", 0);
		position = item.optInt("position", 0);
		JSONArray ids = item.optJSONArray("sportsVideoIds");
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				sportsVideoIds.add(ids.optInt(i));
			}
		}
	}
}
