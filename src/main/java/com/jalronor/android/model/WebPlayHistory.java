/*
 * Stores and reads per-episode web video playback progress in the WebPlayHistory table of the
 * local "webvideo.db" database, and converts records to and from database rows and JSON. Each
 * static query or delete opens the database by name, runs SQL built with String.format, closes it,
 * and turns result rows into objects through parseFromDatabase. insertHistory updates a matching
 * row or inserts a new one. It can then hand the record to UserDataSync and send a record-changed
 * broadcast. clearHistory and deletePlayHistory also notify UserDataSync and broadcast after
 * deleting; the Eid and max-number deletes do neither.
 */
package com.jalronor.android.model;

import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.UserDataSync;
import com.jalronor.android.database.LocalDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WebPlayHistory extends VideoBaseHistory {
	public int videoId;
	public int position; //播放位置
	public int duration; //总播放时长
	public long playTime; //播放时间(单位:毫秒)
	public String url;
	public int season;	//分季
	public int episode; //集数
	public int episodeId; //分集Id
	public String episodeTitle;	//分集名称
	public String episodeDesc; //分集描述
	public String paidContent; //付费内容
	
	public WebPlayHistory() {}
	
	/**
	 * Margin used by isComplete; it is compared directly with duration minus position, so it is in
	 * the same unit as those fields.
	 */
	public static final int kPlayEndTolerate = 5000;
	/**
	 * True when the duration is known (nonzero) and the position is within the margin on either
	 * side of it. For example, duration 600000 and position 596000 differ by 4000, so this is
	 * complete; position 594000 differs by 6000, so it is not.
	 */
	public boolean isComplete()
	{
		if (duration != 0 && Math.abs(duration - position) < kPlayEndTolerate)
			return true;
		return false;
	}
	
	/**
	 * Reads only VideoId, Season, Episode, EpisodeId and EpisodeTitle, so position and duration
	 * stay 0. playTime is set to now only if every read before it succeeds; an exception keeps the
	 * fields read so far and leaves playTime at 0. A null result leaves all defaults.
	 */
	public WebPlayHistory(JSONObject result) {
		super();
		if(result != null) {
			try {
				if(result.has("VideoId")) this.videoId = Utility.parseInt(result.get("VideoId"));
				if(result.has("Season")) this.season = Utility.parseInt(result.get("Season"));
				if(result.has("Episode")) this.episode = Utility.parseInt(result.get("Episode"));
				if(result.has("EpisodeId")) this.episodeId = Utility.parseInt(result.get("EpisodeId"));
				if(result.has("EpisodeTitle")) this.episodeTitle = result.getString("EpisodeTitle");
				this.playTime = System.currentTimeMillis();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Used by insertHistory to build the in-memory record; paidContent is not set here and stays
	 * null.
	 */
	private WebPlayHistory(int videoId, String url, int position, int duration, int season, int episode, int episodeId, String episodeTitle, String episodeDesc, long playTime) {
		super();
		this.videoId = videoId;
		this.url = url;
		this.position = position;
		this.duration = duration;
		this.season = season;
		this.episode = episode;
		this.episodeId = episodeId;
		this.episodeTitle = episodeTitle;
		this.episodeDesc = episodeDesc;
		this.playTime = playTime;
	}
	
	/**
	 * Same as the full overload with addToVideoHistoryList set to true.
	 */
	public static void insertHistory(int videoId, String url, int position, int duration, int season, int episode, int episodeId, String episodeTitle, String episodeDesc, String paidContent) {
		insertHistory(videoId, url, position, duration, season, episode, episodeId, episodeTitle, episodeDesc, paidContent, true);
	}
	
	public static void insertHistory(int videoId, String url, int position, int duration, int season, int episode, int episodeId, String episodeTitle, String episodeDesc, String paidContent, boolean addToVideoHistoryList) {
		// Returns early only when all three are empty; a videoId of 0 or less still proceeds if
		// season or episode is nonzero.
		if(videoId <= 0 && season == 0 && episode == 0) return;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if(db == null) return;
		
		// escaped copies for SQL; the originals go into the in-memory history
		String escapedUrl = !Utility.stringIsEmpty(url) ? url.replace("'", "''") : "";
		String escapedTitle = !Utility.stringIsEmpty(episodeTitle) ? episodeTitle.replace("'", "''") : "";
		String escapedDesc = !Utility.stringIsEmpty(episodeDesc) ? episodeDesc.replace("'", "''") : "";
		String escapedPaidContent = !Utility.stringIsEmpty(paidContent) ? paidContent.replace("'", "''") : ""; 

		// A row matches on Id and Season plus either the episode number or the episode id. A
		// record saved under one key can therefore be found later by the other.
		String sql = String.format("select Episode,Duration from WebPlayHistory where Id=%d and Season=%d and (Episode=%d or Eid=%d)",
				videoId, season, episode, episodeId);
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		long now = System.currentTimeMillis();
		if (null != data && data.size() != 0) {
			// Only the first matching row's duration is used; parseDurationFromDB gives 0 for an
			// empty row.
			int oldDuration = parseDurationFromDB(data.get(0));
			// A caller duration of 0 keeps the stored one. For example, stored 1200000 and new 0
			// write 1200000, and that value also goes into the in-memory record.
			if (duration == 0 && oldDuration > 0)
				duration = oldDuration;
			// EpisodeTitle and EpisodeDesc are left unchanged on update. Positional indexes reuse
			// argument 5 (episodeId) and argument 8 (episode) in both the SET and WHERE parts, so
			// the argument order must follow the numbers, not the text order.
			sql = String.format("update WebPlayHistory set Url='%1$s',Position=%2$d,Duration=%3$d,PlayTime=%4$d,Eid=%5$d,Episode=%8$d,PaidContent='%9$s' where Id=%6$d and Season=%7$d and (Episode=%8$d or Eid=%5$d)",
					escapedUrl, position, duration, now, episodeId, videoId, season, episode, escapedPaidContent);
		} else {
			// Arguments follow the column list one for one, using the escaped strings.
			sql = String.format("insert into WebPlayHistory(Id,Url,Position,Duration,PlayTime,Season,Episode,Eid,EpisodeTitle,EpisodeDesc,PaidContent) values(%1$d,'%2$s',%3$d,%4$d,%5$d,%6$d,%7$d,%8$d,'%9$s','%10$s','%11$s')",
					videoId, escapedUrl, position, duration, now, season, episode, episodeId, escapedTitle, escapedDesc, escapedPaidContent);
		}
		db.executeNonQuery(sql);
		db.close();
		// The in-memory record gets the unescaped strings and the same now value written to
		// PlayTime, so the synced record and the database row agree on time.
		if (addToVideoHistoryList){
			UserDataSync.addPlayHistory(new WebPlayHistory(videoId, url, position, duration, season, episode, episodeId, episodeTitle, episodeDesc, now), VideoDataType.WebVideo);
				//playhistory notify
			if (null == data || data.size() == 0) {
				Bundle bundle = new Bundle();
				WebVideo v = WebVideo.getWebVideoById(videoId);
				if (null != v) {
					bundle.putString("type", "video_history");
					bundle.putString("operation", "insert");
					bundle.putString("id", String.valueOf(videoId));
					bundle.putString("title", v.name);
					bundle.putString("label", v.label);
					bundle.putString("icon", v.icon);
					bundle.putString("uri", String.format("moli://moli.tv?type=%d&value=%d", 1, videoId));
					AppHelper.sendRecordChangedBroadcast(bundle);
				}
			}
		}
	}

	public static WebPlayHistory getHistory(int videoId) {
		return getHistory(videoId, true);
	}
	
	/**
	 * Rows arrive newest first and only the first occurrence of each season is kept, so seasons
	 * are ordered by most recent play. For example, rows with seasons 2, 1, 2 give [2, 1]. Returns
	 * null rather than an empty list when no row matches.
	 */
	public static ArrayList<Integer> getCollectionIds(int videoId) {
		if(videoId <= 0) return null;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if(db == null) return null;
		
		String sql = String.format("select Season from WebPlayHistory where Id=%d and Season > 0 and Eid > 0 and Episode > 0 order by PlayTime desc",
				videoId);
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		db.close();
		
		if(data == null || data.size() == 0) return null;
		
		ArrayList<Integer> seasons = new ArrayList<Integer>();
		for(HashMap<String, Object> item : data) {
			if(item == null || item.size() == 0) continue;
			
			int season = Utility.parseInt(item.get("Season"));
			if(!seasons.contains(season)) {
				seasons.add(season);
			}
		}
		
		return seasons;
	}
	
	/**
	 * With ignoreNoEpisode set, only rows with positive Season, Eid and Episode count; otherwise
	 * any row for the video does. In both cases the latest-played row is returned.
	 */
	public static WebPlayHistory getHistory(int videoId, boolean ignoreNoEpisode) {
		if(videoId <= 0) return null;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if(db == null) return null;
		String sql;
		if (ignoreNoEpisode)
			sql = String.format("select * from WebPlayHistory where Id=%d and Season > 0 and Eid > 0 and Episode > 0 order by PlayTime desc LIMIT 1",
					videoId);
		else
			sql = String.format("select * from WebPlayHistory where Id=%d order by PlayTime desc LIMIT 1",
					videoId);
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		db.close();
		if(data == null || data.size() == 0) return null;
		return WebPlayHistory.parseFromDatabase(data.get(0));
	}
	
	/**
	 * Matches an exact season and episode number and needs a positive Eid; if several rows match,
	 * the latest-played one is returned.
	 */
	public static WebPlayHistory getHistory(int videoId, int season, int episode) {
		if(videoId <= 0) return null;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if(db == null) return null;
		String sql = String.format("select * from WebPlayHistory where Id=%d and Season=%d and episode=%d and Eid > 0 order by PlayTime desc",
				videoId, season, episode);
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		db.close();
		if(data == null || data.size() == 0) return null;
		return WebPlayHistory.parseFromDatabase(data.get(0));
	}
	
	/**
	 * Newest first; null instead of an empty list when nothing matches.
	 */
	public static ArrayList<WebPlayHistory> getHistoryList(int videoId, int season) {
		if(videoId <= 0) return null;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if(db == null) return null;
		String sql = String.format("select * from WebPlayHistory where Id=%d and Season=%d and Eid > 0 and Episode > 0 order by PlayTime desc",
				videoId, season);
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		db.close();
		if(data == null || data.size() == 0) return null;
		ArrayList<WebPlayHistory> history = new ArrayList<WebPlayHistory>();
		for(HashMap<String, Object> item : data) {
			WebPlayHistory webPlayHistory = WebPlayHistory.parseFromDatabase(item);
			if(webPlayHistory != null) history.add(webPlayHistory);
		}
		return history;
	}
	
	/**
	 * Keeps each video's row with its highest PlayTime. Two rows of one video sharing that
	 * PlayTime both appear. There is no ORDER BY, so the order is whatever the database returns.
	 */
	public static ArrayList<VideoBaseHistory> getLatestHistoryList() {
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if(db == null) return null;
		String sql = String.format("select a.* from WebPlayHistory as a inner join (select Id,max(PlayTime) PlayTime from WebPlayHistory group by Id) as b on a.Id = b.Id and a.PlayTime = b.PlayTime");
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		db.close();
		if(data == null || data.size() == 0) return null;
		ArrayList<VideoBaseHistory> history = new ArrayList<VideoBaseHistory>();
		for(HashMap<String, Object> item : data) {
			WebPlayHistory webPlayHistory = WebPlayHistory.parseFromDatabase(item);
			if(webPlayHistory != null) history.add(webPlayHistory);
		}
		return history;
	}
	
	/**
	 * Returns the WebVideo rows of videos that have any history; the join checks only Id, so the
	 * PlayTime computed in the subquery does not filter anything.
	 */
	public static ArrayList<WebVideo> getAllPlayHistories() {
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if(db == null) return null;
		String sql = String.format("select a.* from WebVideo as a inner join (select Id,max(PlayTime) PlayTime from WebPlayHistory group by Id) as b on a.Id = b.Id");
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		db.close();
		if(data == null || data.size() == 0) return null;
		ArrayList<WebVideo> histories = new ArrayList<WebVideo>();
		for(HashMap<String, Object> item : data) {
			WebVideo webVideo = WebVideo.parseFromDatabase(item);
			histories.add(webVideo);
		}
		return histories;
	}
	
	/**
	 * Same filter as getHistoryList but returns only its first, latest-played row.
	 */
	public static WebPlayHistory getHistory(int videoId, int season) {
		if(videoId <= 0) return null;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if(db == null) return null;
		String sql = String.format("select * from WebPlayHistory where Id=%d and Season=%d and Eid > 0 and Episode > 0 order by PlayTime desc",
				videoId, season);
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		db.close();
		if(data == null || data.size() == 0) return null;
		return WebPlayHistory.parseFromDatabase(data.get(0));
	}
	
	/**
	 * Deletes every row, clears the synced WebVideo history, then broadcasts a clear with no id.
	 */
	public static void clearHistory() {
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if(db == null) return;
		db.executeNonQuery("delete from WebPlayHistory");
		db.close();
		UserDataSync.clearPlayHistory(VideoDataType.WebVideo);
		//history notify
		Bundle bundle = new Bundle();
		bundle.putString("type", "video_history");
		bundle.putString("operation", "clear");
		AppHelper.sendRecordChangedBroadcast(bundle);
	}
	
	/**
	 * Deletes every episode row of the video, then removes it from the synced list and broadcasts
	 * a delete with its id.
	 */
	public static void deletePlayHistory(int videoId) {
		if(videoId <= 0) return;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if(db == null) return;
		db.executeNonQuery(String.format("delete from WebPlayHistory where Id=%d", videoId));
		db.close();
		UserDataSync.removePlayHistory(videoId, VideoDataType.WebVideo);
		//history notify
		Bundle bundle = new Bundle();
		bundle.putString("type", "video_history");
		bundle.putString("operation", "delete");
		bundle.putString("id", String.valueOf(videoId));
		AppHelper.sendRecordChangedBroadcast(bundle);
	}
	
	/**
	 * Removes only local rows for one episode id; no sync or broadcast follows.
	 */
	public static void deletePlayHistoryByEid(int episodeId) {
		if(episodeId <= 0) return;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if(db == null) return;
		db.executeNonQuery(String.format("delete from WebPlayHistory where Eid=%d", episodeId));
		db.close();
	}
	
	/**
	 * The id argument is compared with the Season column. This removes rows of that season whose
	 * episode number is above number, across all videos.
	 */
	public static void deletePlayHistoryByMaxNumber(int id, int number) {
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if(db == null) return;
		db.executeNonQuery(String.format("delete from WebPlayHistory where Season=%d and Episode>%d", id, number));
		db.close();
	}
	
	/**
	 * Returns 0 for a null or empty row.
	 */
	public static int parseDurationFromDB(HashMap<String, Object> item) {
		if(item == null || item.size() == 0) return 0;
		return Utility.parseInt(item.get("Duration"));
	}
	
	/**
	 * Maps column names to fields; the string columns are cast directly, so a missing column gives
	 * null.
	 */
	public static WebPlayHistory parseFromDatabase(HashMap<String, Object> item) {
		if(item == null || item.size() == 0) return null;
		WebPlayHistory history = new WebPlayHistory();
		history.videoId = Utility.parseInt(item.get("Id"));
		history.url = (String)item.get("Url");
		history.position = Utility.parseInt(item.get("Position"));
		history.duration = Utility.parseInt(item.get("Duration"));
		history.playTime = Utility.parseLong(item.get("PlayTime"));
		history.season = Utility.parseInt(item.get("Season"));
		history.episode = Utility.parseInt(item.get("Episode"));
		history.episodeId = Utility.parseInt(item.get("Eid"));
		history.episodeTitle = (String)item.get("EpisodeTitle");
		history.episodeDesc = (String)item.get("EpisodeDesc");
		history.paidContent = (String)item.get("PaidContent");
		return history;
	}

	/**
	 * The do/while(false) works as a block that break can leave. Unknown duration gives 0; a
	 * negative position gives 1.0 because ret is set before the check. For example, position
	 * 300000 over duration 1200000 gives 0.25. Values above 1 are not capped.
	 */
	public float getPlayPercent()
	{
		float ret = 0.0f;
		do {
			if (duration <= 0)
				break;
			ret = 1.0f;
			if (position >= 0)
				ret = (float)position * 1.0f / (float)duration;
			if (ret < 0)
				ret = 0.0f;
		} while (false);
		return ret;
	}
	/**
	 * Writes the keys read by the JSON constructor and parseFromJSONObject; url, episodeDesc and
	 * paidContent are not included. Any failure returns null.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("VideoId", videoId);
			object.put("Position", position);
			object.put("Duration", duration);
			object.put("PlayTime", playTime);
			object.put("Season", season);
			object.put("Episode", episode);
			object.put("EpisodeId", episodeId);
			object.put("EpisodeTitle", episodeTitle);
		} catch (Throwable t) {
			object = null;
		}
		return object;
	}
	
	/**
	 * The numeric keys are read with get, so a missing one throws and the method returns null.
	 * Only EpisodeTitle is optional, and it is stored with single quotes doubled, unlike the other
	 * constructors.
	 */
	public static WebPlayHistory parseFromJSONObject(JSONObject content) {
		if(content == null) return null;
		WebPlayHistory history = new WebPlayHistory();
		try {
			history.videoId = Utility.parseInt(content.get("VideoId"));
			history.position = Utility.parseInt(content.get("Position"));
			history.duration = Utility.parseInt(content.get("Duration"));
			history.playTime = Utility.parseLong(content.get("PlayTime"));
			history.season = Utility.parseInt(content.get("Season"));
			history.episode = Utility.parseInt(content.get("Episode"));
			history.episodeId = Utility.parseInt(content.get("EpisodeId"));
			// A missing EpisodeTitle reads as an empty string.
			String episodeTitle = content.optString("EpisodeTitle");
			history.episodeTitle = !Utility.stringIsEmpty(episodeTitle) ? episodeTitle.replace("'", "''") : "";
		} catch (Exception ex)
		{
			return null;
		}
		return history;
	}
}
