package com.belnovio.uiplugin.player;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One sports video of the list: played from start to duration (seconds of the video) straight from
 * videoUrl, or parsed from pageUrl and then from the backup pages; its sections give strength,
 * kcal and movement count by position, msgs the tips shown in the title at their second.
 */
public class SportsVideo {
	public int id;
	public String title;
	public String desc;
	public String goal;
	public int duration;
	public String videoUrl;
	public String pageUrl;
	public ArrayList<String> tags = new ArrayList<String>();
	public int playTimes = 0;
	public String currentTag = null;

	private int mStart;
	private ArrayList<String> mBakPageUrls = new ArrayList<String>();
	private ArrayList<SportsVideoSection> mSections = new ArrayList<SportsVideoSection>();
	private ArrayList<Integer> mMsgPositions = new ArrayList<Integer>();
	private ArrayList<String> mMsgs = new ArrayList<String>();

	public SportsVideo(JSONObject item) {
		id = item.optInt("id", 0);
		title = item.optString("title", "");
		desc = item.optString("desc", "");
		goal = item.optString("goal", "");
		duration = item.optInt("duration", 0);
		mStart = item.optInt("start", 0);
		videoUrl = item.optString("videoUrl", "");
		pageUrl = item.optString("pageUrl", "");
		JSONArray array = item.optJSONArray("tags");
		for (int i = 0; array != null && i < array.length(); i++) {
			tags.add(array.optString(i));
		}
		array = item.optJSONArray("bakPageUrls");
		for (int i = 0; array != null && i < array.length(); i++) {
			mBakPageUrls.add(array.optString(i));
		}
		array = item.optJSONArray("sections");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject section = array.optJSONObject(i);
			if (section != null) {
				mSections.add(new SportsVideoSection(section));
			}
		}
		array = item.optJSONArray("msgs");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject msg = array.optJSONObject(i);
			if (msg != null) {
				mMsgPositions.add(msg.optInt("pos", -1));
				mMsgs.add(msg.optString("msg", null));
			}
		}
	}

	public int getStartPos() {
		return mStart;
	}

	/**
	 * Empty when there is no backup page at index.
	 */
	public String getBakPageUrl(int index) {
		return index >= 0 && index < mBakPageUrls.size() ? mBakPageUrls.get(index) : "";
	}

	/**
	 * The section playing at pos (start inclusive, end exclusive), or null.
	 */
	public SportsVideoSection getCurrentSection(int pos) {
		for (SportsVideoSection section : mSections) {
			if (pos >= section.start && pos < section.end) {
				return section;
			}
		}
		return null;
	}

	public float getStrength(int pos) {
		SportsVideoSection section = getCurrentSection(pos);
		return section != null ? section.strength : 0;
	}

	/**
	 * Kcal burned up to pos: each section counts its kcal in the share of it that is played.
	 */
	public float getKcal(int pos) {
		float kcal = 0;
		for (SportsVideoSection section : mSections) {
			kcal += section.kcal * section.getDone(pos);
		}
		return kcal;
	}

	public float getTotalKcal() {
		float kcal = 0;
		for (SportsVideoSection section : mSections) {
			kcal += section.kcal;
		}
		return kcal;
	}

	/**
	 * Movements done up to pos, counted like getKcal.
	 */
	public int getTimes(int pos) {
		int times = 0;
		for (SportsVideoSection section : mSections) {
			times += (int) (section.times * section.getDone(pos));
		}
		return times;
	}

	/**
	 * The tip for the second pos, or null.
	 */
	public String getMsg(int pos) {
		int index = mMsgPositions.indexOf(pos);
		return index >= 0 ? mMsgs.get(index) : null;
	}
}
