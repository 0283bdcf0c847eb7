/*
 * Records and reads per-episode playback progress for VOD playlists in the VodPlayListHistory
 * table of the local webvideo.db database. Rows are keyed by playlist Id, ItemId and EpisodeId.
 * insertHistory is the single write path: it inserts or updates a row, broadcasts a record-changed
 * bundle the first time a playlist Id appears, and can also hand the entry to UserDataSync.
 * Deletes and clears also go through UserDataSync and the broadcast. Each reader opens the
 * database, runs one query, closes it, then maps each row through the Map constructor. JSON uses
 * the key TopicId for id, and toJSONObject and parseFromJSONObject use the same keys.
 */
package com.jalronor.android.model;

import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.UserDataSync;
import com.jalronor.android.database.LocalDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VodPlayListHistory extends VideoBaseHistory {

    /**
     * Playlist id; it is the Id column in the table and TopicId in JSON.
     */
    public int id;
    public int itemId;
    public int episodeId;
    public int position;
    public int duration;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis when a row is written
     * locally.
     */
    public long playTime;

    public VodPlayListHistory() {
    }
    
    /**
     * Map keys must match the table's column names, because rows returned by db.query are passed
     * in unchanged.
     */
    private VodPlayListHistory(Map<String, Object> attrs) {
        if(attrs != null){
            id = Utility.parseInt(attrs.get("Id"));
            itemId = Utility.parseInt(attrs.get("ItemId"));
            episodeId = Utility.parseInt(attrs.get("EpisodeId"));
            playTime = Utility.parseLong(attrs.get("PlayTime"));
            position = Utility.parseInt(attrs.get("Position"));
            duration = Utility.parseInt(attrs.get("Duration"));
        }
    }
    
    /**
     * Reads only the three ids, leaving position and duration at 0, and stamps playTime with the
     * current time instead of reading it from JSON. If an exception is thrown, the fields already
     * parsed are kept.
     */
    public VodPlayListHistory(JSONObject object) {
        if (object != null) {
            try {
                if(object.has("TopicId"))
                    id = Utility.parseInt(object.get("TopicId"));
                if(object.has("ItemId"))
                    itemId = Utility.parseInt(object.get("ItemId"));
                if(object.has("EpisodeId"))
                    episodeId = Utility.parseInt(object.get("EpisodeId"));
                playTime = System.currentTimeMillis();
            } catch (Exception e) {
            }
        }
    }
    
    private VodPlayListHistory(int _id, int _itemId, int _episodeId, int currentPosition, int duration, long playTime) {
        this.id = _id;
        this.itemId = _itemId;
        this.episodeId = _episodeId;
        this.position = currentPosition;
        this.duration = duration;
        this.playTime = playTime;
    }

	/**
	 * Same as the six-argument overload, with syncing turned on.
	 */
	public static void insertHistory(int id, int itemId, int episodeId, int currentPosition, int duration) {
		insertHistory(id, itemId, episodeId, currentPosition, duration, true);
	}
	
	public static void insertHistory(int id, int itemId, int episodeId, int currentPosition, int duration, boolean needSync) {
		// Ids of 0 or below are ignored: nothing is written, broadcast or synced.
		if (id > 0) {
			LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
			if (db != null) {

				// Checks whether any episode of this playlist is already stored, so the insert
				// broadcast fires only once per playlist. For example, saving episode 3 of
				// playlist 12 after episode 1 was stored sends no broadcast.
				ArrayList<HashMap<String, Object>> result = db.query(String.format("select * from VodPlayListHistory where Id=%d", id));
				if(result == null || result.size() == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "vodplaylist_history");
					bundle.putString("operation", "insert");

					// If the playlist's metadata cannot be found, no broadcast is sent, but the
					// history row is still written below.
					WebVideoPlayList playList = WebVideoPlayList.getVodPlayListById(id);
					if(playList != null) {
						bundle.putString("id", String.valueOf(id));
						bundle.putString("title", playList.getTitle());
						bundle.putString("label", playList.getDesc());
						bundle.putString("icon", playList.getThumbnail());
						bundle.putString("uri", String.format("moli://moli.tv?type=%d&value=%d", 0, id)); 
						AppHelper.sendRecordChangedBroadcast(bundle);
					}
				}
				
				// This query matches the exact Id, ItemId and EpisodeId triple, and its result
				// chooses between insert and update.
				result = db.query(String.format("select Duration from VodPlayListHistory where Id=%d and ItemId=%d and EpisodeId=%d", 
						id, itemId, episodeId));
				long playTime = System.currentTimeMillis();
				if(result == null || result.size() == 0) {
					db.executeNonQuery(String.format("insert into VodPlayListHistory(Id,ItemId,EpisodeId,PlayTime,Position,Duration) values(%1$d,%2$d,%3$d,%4$d,%5$d,%6$d)", 
							id, itemId, episodeId, playTime, currentPosition, duration));
				}
				else {
					HashMap<String, Object> entry = result.get(0);
					int dbDuration = 0;
					if(entry != null && entry.size() > 0) {
						dbDuration = Utility.parseInt(entry.get("Duration"));
					}
					// A duration of 0 is treated as unknown, so the stored value is kept. For
					// example, if 3600 is stored and 0 is passed, the update writes 3600.
					if(duration == 0 && dbDuration > 0)
						duration = dbDuration;
					db.executeNonQuery(String.format("update VodPlayListHistory set PlayTime=%1$d,Position=%2$d,Duration=%3$d where Id=%4$d and ItemId=%5$d and EpisodeId=%6$d", 
						playTime, currentPosition, duration, id, itemId, episodeId));
				}
				// The synced entry carries the same playTime and the same (possibly restored)
				// duration that were written to the database.
				db.close();
				// Passing false lets callers store progress without handing it to UserDataSync.
				if(needSync)
					UserDataSync.addPlayHistory(new VodPlayListHistory(id, itemId, episodeId, currentPosition, duration, playTime), VideoDataType.VodPlayList);
			}
		}
	}

	/**
	 * Returns null when id is 0 or below, when the database cannot be opened, or when no row
	 * matches all three keys.
	 */
	public static VodPlayListHistory getHistory(int id, int itemId, int episodeId) {
		VodPlayListHistory history = null;
		if (id > 0) {
			LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
			if (db != null) {

				ArrayList<HashMap<String, Object>> result = db.query(String.format("select * from VodPlayListHistory where Id=%d and ItemId=%d and EpisodeId=%d", id, itemId, episodeId));
				db.close();
				if(result != null && result.size() != 0) {
					HashMap<String, Object> entry = result.get(0);
					history = new VodPlayListHistory(entry);
				}
			}
		}
		return history;
	}

	public static VodPlayListHistory getHistory(int id) {
		VodPlayListHistory history = null;
		if (id > 0) {
			LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
			if (db != null) {

				// Sorting by PlayTime descending with LIMIT 1 returns the most recently played
				// episode of the playlist.
				ArrayList<HashMap<String, Object>> result = db.query(String.format("select * from VodPlayListHistory where Id=%d order by PlayTime desc LIMIT 1", id));
				db.close();
				if(result != null && result.size() != 0) {
					HashMap<String, Object> entry = result.get(0);
					history = new VodPlayListHistory(entry);
				}
			}
		}
		return history;
	}
	
	/**
	 * Returns null rather than an empty list when there are no rows. Entries are sorted newest
	 * first.
	 */
	public static ArrayList<VodPlayListHistory> getHistoryList(int id) {
		ArrayList<VodPlayListHistory> list = null;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db != null) {

			ArrayList<HashMap<String, Object>> result = db.query(String.format("select * from VodPlayListHistory where Id=%d order by PlayTime desc", id));
			db.close();
			if(result != null && result.size() != 0) {
				list = new ArrayList<VodPlayListHistory>();
				for(HashMap<String, Object> entry : result) {
					list.add(new VodPlayListHistory(entry));
				}
			}
		}
		return list;
	}

	public static ArrayList<VideoBaseHistory> getLatestHistoryList() {
		ArrayList<VideoBaseHistory> list = null;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db != null) {

			// For each playlist Id, keeps the row whose PlayTime equals that Id's maximum. Two
			// rows tied on the maximum PlayTime would both appear.
			ArrayList<HashMap<String, Object>> result = db.query("select a.* from VodPlayListHistory as a inner join (select Id,max(PlayTime) PlayTime from VodPlayListHistory group by Id) as b on a.Id = b.Id and a.PlayTime = b.PlayTime");
			db.close();
			if(result != null && result.size() != 0) {
				list = new ArrayList<VideoBaseHistory>();
				for(HashMap<String, Object> entry : result) {
					list.add(new VodPlayListHistory(entry));
				}
			}
		}
		return list;
	}
	
	public static ArrayList<WebVideoPlayList> getAllVodPlayListHistories() {
		ArrayList<WebVideoPlayList> list = null;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db != null) {

			// Returns playlist metadata rows from VodPlayList for the Ids that have at least one
			// history row. The query sets no ordering.
			ArrayList<HashMap<String, Object>> result = db.query("select a.* from VodPlayList as a inner join (select Id,max(PlayTime) PlayTime from VodPlayListHistory group by Id) as b on a.Id = b.Id");
			db.close();
			if(result != null && result.size() != 0) {
				list = new ArrayList<WebVideoPlayList>();
				for(HashMap<String, Object> entry : result) {
					list.add(WebVideoPlayList.parseFromDatabase(entry));
				}
			}
		}
		return list;
	}

	/**
	 * Same column mapping as the private Map constructor, but returns null for a null or empty
	 * row.
	 */
	public static VodPlayListHistory parseFromDatabase(HashMap<String, Object> entry) {
		VodPlayListHistory history = null;
		if(entry != null && entry.size() != 0){
			history = new VodPlayListHistory();
			history.id = Utility.parseInt(entry.get("Id"));
			history.itemId = Utility.parseInt(entry.get("ItemId"));
			history.episodeId = Utility.parseInt(entry.get("EpisodeId"));
			history.playTime = Utility.parseLong(entry.get("PlayTime"));
			history.position = Utility.parseInt(entry.get("Position"));
			history.duration = Utility.parseInt(entry.get("Duration"));
		}
		return history;
	}
	
	public static void deleteHistory(int id) {
		if (id > 0) {
			LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
			if (db != null) {

				// Removes every episode row of the playlist, then removes it from sync and
				// broadcasts the delete.
				db.executeNonQuery(String.format("delete from VodPlayListHistory where Id=%d", id));
				db.close();
				UserDataSync.removePlayHistory(id, VideoDataType.VodPlayList);
				Bundle bundle = new Bundle();
				bundle.putString("type", "vodplaylist_history");
				bundle.putString("operation", "delete");
				bundle.putString("id", String.valueOf(id));
				AppHelper.sendRecordChangedBroadcast(bundle);
			}
		}
	}
	
	public static void clearHistory() {
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db != null) {
			// Empties the table for all playlists at once.
			db.executeNonQuery("delete from VodPlayListHistory");
			db.close();
			UserDataSync.clearPlayHistory(VideoDataType.VodPlayList);
			Bundle bundle = new Bundle();
			bundle.putString("type", "vodplaylist_history");
			bundle.putString("operation", "clear");
			AppHelper.sendRecordChangedBroadcast(bundle);
		}
	}
	
    /**
     * Uses the keys parseFromJSONObject reads. Any failure returns null.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("TopicId", id);
            object.put("ItemId", itemId);
            object.put("EpisodeId", episodeId);
            object.put("Position", position);
            object.put("Duration", duration);
            object.put("PlayTime", playTime);
        } catch (Throwable e) {
            object = null;
        }
        return object;
    }
	
    /**
     * Unlike the JSON constructor, reads all six fields and keeps PlayTime from the JSON.
     * JSONObject.get throws when a key is missing, so one absent key makes the whole result null.
     */
    public static VodPlayListHistory parseFromJSONObject(JSONObject obj) {
        VodPlayListHistory item = null;
        if (obj != null) {
            item = new VodPlayListHistory();
            try {
                item.id = Utility.parseInt(obj.get("TopicId"));
                item.itemId = Utility.parseInt(obj.get("ItemId"));
                item.episodeId = Utility.parseInt(obj.get("EpisodeId"));
                item.playTime = Utility.parseLong(obj.get("PlayTime"));
                item.position = Utility.parseInt(obj.get("Position"));
                item.duration = Utility.parseInt(obj.get("Duration"));
            } catch (Exception e) {
                e.printStackTrace();
                item = null;
            }
        }
        return item;
    }
}
