/*
 * Models one web video and keeps its local record in the webvideo.db database. Instances come from
 * server JSON through parseArray and parseObject, or from query rows through parseFromDatabase.
 * The static insert, update and delete methods write them back with SQL built by String.format.
 * The read queries join the WebVideo table with WebPlayHistory or MyFavorite to list recently
 * played or favorited videos, and getLocalRecordWebVideoData turns such rows into a JSON string
 * through recordToJson. Each method that opens the database closes it after its query or
 * statement, so no connection is shared between calls.
 */
package com.jalronor.android.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.database.LocalDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebVideo {
	public static final int WEBVIDEO_UNKNOWNPARENT = -999;
	public static final String JSON_PARSERVERSION = "pv";
	/**
	 * Key of the version field in server JSON, read by parseObject.
	 */
	public static final String JSON_VERSION = "version";
	public int id;
	public String name;
	public String description;
	public String icon;
	public String label;
	public int version;
	public int parentId;
	public boolean isNew;
	public boolean isFinish;
	public boolean isFavorited = false;
	public Date updateTime;
	public int channelId; //频道ID
	public int seasonNum;
	public int maxSeason;
	public int episodeCount; //已更新集数
	public int maxEpisode; //总集数
	public int videoDefinition; //清晰度
	public int episodeType;
	/**
	 * Character positions in name that getNameSpannableString draws in blue; null when the JSON
	 * gave no indices or an empty list.
	 */
	public int[] keyIndex = null;
	
	/**
	 * Cached styled copy of name, built on the first successful request; transient, so Java
	 * serialization skips it.
	 */
	private transient SpannableString nameSpannable = null;
	private WebVideoInfo videoInfo = null;
	public WebVideoInfo getVideoInfo() {
		return videoInfo;
	}
	public void setVideoInfo(WebVideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}
	
	public SpannableString getNameSpannableString(Context context) {
		// Builds only while nothing is cached, so later changes to name or keyIndex are not
		// reflected once a value exists. When name is empty or context is null, it returns
		// whatever is cached, which is null at first.
		if (TextUtils.isEmpty(this.nameSpannable) && !TextUtils.isEmpty(this.name) && context != null) {
			SpannableString sp = SpannableString.valueOf(this.name);
			if (this.keyIndex == null || this.keyIndex.length == 0) {
				this.nameSpannable = sp;
				return this.nameSpannable;
			}
			final Resources resources = context.getResources();
			// Each index colours exactly one character, the range [index, index + 1). For name
			// "abcd" and keyIndex [0, 2], the a and the c turn blue.
			for (int index : keyIndex) {
				// An index outside the name makes setSpan throw; catching per index lets the
				// remaining indices still be applied.
				try {
				sp.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_blue)), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.nameSpannable = sp;
		}
		return this.nameSpannable;
	}
	/**
	 * Returns "" for an empty URL without asking the cache; otherwise returns the file path
	 * CacheManager gives for the URL as image data.
	 */
	public static String getIconPath(String imgUrl) {
		String imgPath = "";
		if (Utility.stringIsEmpty(imgUrl)) {
			return imgPath;
		}
		imgPath = CacheManager.getCacheFile(imgUrl, CacheManager.CacheDataType.Image);
		return imgPath;
	}
	
	/**
	 * Returns null only for a null array; otherwise returns a list, which may be empty.
	 */
	public static ArrayList<WebVideo> parseArray(JSONArray array, int parentId) {
		if (array == null) {
			return null;
		}
		ArrayList<WebVideo> videos = new ArrayList<WebVideo>();
		try {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				// A non-object element throws ClassCastException, which ends the loop; the videos
				// already added are still returned.
				JSONObject object = (JSONObject)array.get(i);
				WebVideo video = parseObject(object, parentId);
				// Objects that parseObject rejects are left out of the list.
				if (video != null) {
					videos.add(video);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}
	
	/**
	 * Copies the known keys into a new WebVideo, and absent keys leave the Java defaults (0, null,
	 * false). Returns null for a null or empty object, or when any read fails, for example when
	 * title is not a string.
	 */
	public static WebVideo parseObject(JSONObject object, int parentId) {
		if (object == null || object.length() == 0) {
			return null;
		}
		WebVideo video = null;
		try {
			video = new WebVideo();
			// Server keys differ from the field names: title fills name, intro fills description,
			// imageUrl fills icon and vd fills videoDefinition.
			if (object.has("id")) {
				video.id = Utility.parseInt(object.get("id"));
			}
			if (object.has("title")) {
				video.name = (String)object.get("title");
			}
			if (object.has("intro")) {
				video.description = (String)object.get("intro");
			}
			if (object.has("new")) {
				video.isNew = Utility.parseBoolean(object.get("new"));
			}
			if (object.has("isFinish")) {
				video.isFinish = Utility.parseBoolean(object.get("isFinish"));
			}
			if (object.has("maxEpisode")) {
				video.maxEpisode = Utility.parseInt(object.get("maxEpisode"));
			}
			if (object.has("label")) {
				video.label = (String)object.get("label");
			}
			if (object.has("imageUrl")) {				
				video.icon = (String)object.get("imageUrl");
			}		
			if (object.has(JSON_VERSION)) {				
				video.version = Utility.parseInt(object.get(JSON_VERSION));
			}
			if (object.has("vd")) {				
				video.videoDefinition = Utility.parseInt(object.get("vd"));
			}
			if (object.has("keyIndex")) {
				// getJSONArray throws if keyIndex is not an array, and the catch below then
				// discards the whole video.
				JSONArray indexJsonArray = object.getJSONArray("keyIndex");
				// An empty array leaves keyIndex null, so getNameSpannableString applies no
				// highlighting.
				if (indexJsonArray != null && indexJsonArray.length() > 0) {
					int length = indexJsonArray.length();
					int[] indexArray = new int[length];
					for (int i = 0; i < length; i ++) {
						indexArray[i] = Utility.parseInt(indexJsonArray.get(i));
					}
					video.keyIndex = indexArray;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
		return video;
	}
	
	/**
	 * Returns the stored video with this id, or null when the database cannot be opened or holds
	 * no such row.
	 */
	public static WebVideo getWebVideoById(int id) {
		WebVideo video = null;
		// The selected column names must match the keys parseFromDatabase reads.
		StringBuilder sb = new StringBuilder("select ");
		sb.append("Id");
		sb.append(",");
		sb.append("ParentId");
		sb.append(",");
		sb.append("Name");
		sb.append(",");
		sb.append("Description");
		sb.append(",");
		sb.append("Label");
		sb.append(",");
		sb.append("Icon");
		sb.append(",");
		sb.append("Version");
		sb.append(",");
		sb.append("ChannelId");
		sb.append(",");
		sb.append("EpisodeType");
		sb.append(",");
		sb.append("SeasonNum");
		sb.append(",");
		sb.append("MaxSeason");
		sb.append(",");
		sb.append("EpisodeCount");
		sb.append(",");
		sb.append("MaxEpisode");
		sb.append(",");
		sb.append("UpdateTime");
		sb.append(",");
		sb.append("VideoDefinition");
		sb.append(" from ");
		sb.append("WebVideo");
		sb.append(" where ");
		sb.append("Id");
		sb.append("=");
		sb.append("%d");
		String sql = String.format(sb.toString(), id);
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db != null) {
			ArrayList<HashMap<String, Object>> data = db.query(sql);
			// Closed before parsing, because the rows are already held in data.
			db.close();
			if (data != null && data.size() != 0) {
				HashMap<String, Object> info = data.get(0);
				video = WebVideo.parseFromDatabase(info);
			}
		}		
		return video;
	}
	
	/**
	 * Adds the video only when no row with its id exists. An existing row is left unchanged, so
	 * changed fields must go through update.
	 */
	public static void insert(WebVideo video) {
		String sql = "select Id from WebVideo where Id=%d";
		sql = String.format(sql, video.id);
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db != null) {
			ArrayList<HashMap<String, Object>> data = db.query(sql);
			if (data == null || data.size() == 0) {
				String name = "";
				String desc = "";
				String icon = "";
				String label = "";
				// Single quotes are doubled so the text stays inside its SQL string literal: it's
				// becomes 'it''s'. Null or empty strings are stored as empty strings.
				if (!Utility.stringIsEmpty(video.name)) {
					name = video.name.replace("'", "''");
				}
				if (!Utility.stringIsEmpty(video.description)) {
					desc = video.description.replace("'", "''");
				}
				if (!Utility.stringIsEmpty(video.icon)) {
					icon = video.icon.replace("'", "''");
				}
				if (!Utility.stringIsEmpty(video.label)) {
					label = video.label.replace("'", "''");
				}
				sql = "insert into WebVideo (Id,ParentId,Name,Description,Icon,Version,Label,ChannelId,EpisodeType,SeasonNum,MaxSeason,EpisodeCount,MaxEpisode,UpdateTime,VideoDefinition) values (%d,%d,'%s','%s','%s',%d,'%s',%d,%d,%d,%d,%d,%d,%d,%d)";
				// UpdateTime is written as 0 on insert; only update stamps it with the current
				// time.
				sql = String.format(sql, video.id,video.parentId,name,desc,icon,video.version,label,video.channelId,video.episodeType,video.seasonNum,video.maxSeason,video.episodeCount,video.maxEpisode,0,video.videoDefinition);
				db.executeNonQuery(sql);
			}
			db.close();
		}
	}
	
	/**
	 * Overwrites every stored column of the row with this id and sets UpdateTime to
	 * System.currentTimeMillis(). When no such row exists, the statement changes nothing.
	 */
	public static void update(WebVideo video) {
		String name = "";
		String desc = "";
		String icon = "";
		String label = "";				
		if (!Utility.stringIsEmpty(video.name)) {
			name = video.name.replace("'", "''");
		}
		if (!Utility.stringIsEmpty(video.description)) {
			desc = video.description.replace("'", "''");
		}
		if (!Utility.stringIsEmpty(video.icon)) {
			icon = video.icon.replace("'", "''");
		}
		if (!Utility.stringIsEmpty(video.label)) {
			label = video.label.replace("'", "''");
		}
		String sql = "update WebVideo set ParentId=%d,Name='%s',Description='%s',Icon='%s',Version=%d,Label='%s',ChannelId=%d,EpisodeType=%d,SeasonNum=%d,MaxSeason=%d,EpisodeCount=%d,MaxEpisode=%d,UpdateTime=%d,VideoDefinition=%d where Id=%d";
		sql = String.format(sql, video.parentId,name,desc,icon,video.version,label,video.channelId,video.episodeType,video.seasonNum,video.maxSeason,video.episodeCount,video.maxEpisode,System.currentTimeMillis(),video.videoDefinition,video.id);
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db != null) {
			db.executeNonQuery(sql);
			db.close();
		}
	}
	
	/**
	 * Changes only Name and Icon, doubling quotes as insert does; null or empty values are written
	 * as empty strings.
	 */
	public static void updateNameandIcon(int id, String name, String icon){
		if (!Utility.stringIsEmpty(name)) {
			name = name.replace("'", "''");
		} else {
			name = "";
		}
		if (!Utility.stringIsEmpty(icon)) {
			icon = icon.replace("'", "''");
		} else {
			icon = "";
		}
		String sql = "update WebVideo set Name='%s',Icon='%s' where Id=%d";
		sql = String.format(sql, name,icon,id);
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db != null) {
			db.executeNonQuery(sql);
			db.close();
		}
	}
	
	public static void deleteById(int id) {
		String sql = String.format("delete from WebVideo where Id=%d", id);
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db != null) {
			db.executeNonQuery(sql);
			db.close();
		}
	}
	
	/**
	 * Builds a video from one query row keyed by column name. keyIndex, isNew, isFinish and
	 * videoInfo are not stored, so they keep their defaults.
	 */
	public static WebVideo parseFromDatabase(HashMap<String, Object> info) {
		WebVideo video = new WebVideo();
		video.id = Utility.parseInt(info.get("Id"));
		video.parentId = Utility.parseInt(info.get("ParentId"));
		video.name = (String) info.get("Name");
		video.description = (String) info.get("Description");
		video.icon = (String) info.get("Icon");
		video.label = (String) info.get("Label");
		video.version = Utility.parseInt(info.get("Version"));
		video.channelId = Utility.parseInt(info.get("ChannelId"));
		video.episodeType = Utility.parseInt(info.get("EpisodeType"));
		video.seasonNum = Utility.parseInt(info.get("SeasonNum"));
		video.maxSeason = Utility.parseInt(info.get("MaxSeason"));
		video.episodeCount = Utility.parseInt(info.get("EpisodeCount"));
		video.maxEpisode = Utility.parseInt(info.get("MaxEpisode"));
		// UpdateTime holds epoch milliseconds, so the 0 written by insert yields the epoch origin.
		video.updateTime = new Date(Utility.parseLong(info.get("UpdateTime")));
		video.videoDefinition = Utility.parseInt(info.get("VideoDefinition"));
				
		return video;
	}
	
	/**
	 * Deletes the stored video only when id is positive and nothing still refers to it: no
	 * favorite, no play history entry and no download in progress. The checks run in that order,
	 * and the first reference found ends the method.
	 */
	public static void checkWebVideo(int id) {
		if (id > 0) {
			if (MyFavorite.getFavoriteByWebVideoId(id, VideoDataType.WebVideo) == null) {
				if (WebPlayHistory.getHistory(id, false) == null) {
					ArrayList<Downloading> downloads = Downloading.getDownloadingByWebVideoId(id);
					if (downloads != null && downloads.size() > 0) {
						return;
					} else {
						WebVideo.deleteById(id);
					}
				} else {
					return;
				}
			} else {
				return;
			}
		}
	}
	
	/**
	 * Lists stored videos that have play history, most recently played first; the inner join
	 * leaves out videos with no WebPlayHistory row.
	 */
	public static ArrayList<WebVideo> getRecentWebVideo() {
		ArrayList<WebVideo> videos = new ArrayList<WebVideo>();
		StringBuilder sb = new StringBuilder("select ");
		sb.append("a.Id");
		sb.append(",");
		sb.append("a.ParentId");
		sb.append(",");
		sb.append("a.Name");
		sb.append(",");
		sb.append("a.Description");
		sb.append(",");
		sb.append("a.Label");
		sb.append(",");
		sb.append("a.Icon");
		sb.append(",");
		sb.append("a.Version");
		sb.append(",");
		sb.append("a.ChannelId");
		sb.append(",");
		sb.append("a.EpisodeType");
		sb.append(",");
		sb.append("a.SeasonNum");
		sb.append(",");
		sb.append("a.MaxSeason");
		sb.append(",");
		sb.append("a.EpisodeCount");
		sb.append(",");
		sb.append("a.MaxEpisode");
		sb.append(",");
		sb.append("a.UpdateTime");
		sb.append(",");
		sb.append("a.VideoDefinition");
		sb.append(" from ");
		sb.append("WebVideo");
		sb.append(" as a");
		// The subquery collapses WebPlayHistory to one row per Id with its latest PlayTime, so
		// each video appears once however often it was played.
		sb.append(" inner join (");
		sb.append("select ");
		sb.append("Id");
		sb.append(",");
		sb.append("max(PlayTime)");
		sb.append(" PlayTime");
		sb.append(" from ");
		sb.append("WebPlayHistory");
		sb.append(" group by ");
		sb.append("Id");
		sb.append(") b on a.Id = b.Id order by b.PlayTime desc");
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db != null) {
			ArrayList<HashMap<String, Object>> data = db.query(sb.toString());
			db.close();
			if (data != null && data.size() > 0) {
				for (HashMap<String, Object> info : data) {
					WebVideo video =  WebVideo.parseFromDatabase(info);
					videos.add(video);
				}
			}
		}
		return videos;
	}
	
	/**
	 * Lists the videos joined with MyFavorite, newest FavoriteTime first.
	 */
	public static ArrayList<WebVideo> getMyFavoriteWebVideo() {
		ArrayList<WebVideo> videos = new ArrayList<WebVideo>();
		StringBuilder sb = new StringBuilder("select ");
		sb.append("a.Id");
		sb.append(",");
		sb.append("a.ParentId");
		sb.append(",");
		sb.append("a.Name");
		sb.append(",");
		sb.append("a.Description");
		sb.append(",");
		sb.append("a.Label");
		sb.append(",");
		sb.append("a.Icon");
		sb.append(",");
		sb.append("a.Version");
		sb.append(",");
		sb.append("a.ChannelId");
		sb.append(",");
		sb.append("a.EpisodeType");
		sb.append(",");
		sb.append("a.SeasonNum");
		sb.append(",");
		sb.append("a.MaxSeason");
		sb.append(",");
		sb.append("a.EpisodeCount");
		sb.append(",");
		sb.append("a.MaxEpisode");
		sb.append(",");
		sb.append("a.UpdateTime");
		sb.append(",");
		sb.append("a.VideoDefinition");
		sb.append(" from ");
		sb.append("WebVideo");
		sb.append(" as a");
		sb.append(" inner join ");
		sb.append("MyFavorite");
		sb.append(" as ");
		sb.append("b on a.Id=b.Id order by b.FavoriteTime desc");

		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db != null) {
			ArrayList<HashMap<String, Object>> data = db.query(sb.toString());
			db.close();
			if (data != null && data.size() > 0) {
				for (HashMap<String, Object> info : data) {
					WebVideo video =  WebVideo.parseFromDatabase(info);
					videos.add(video);
				}
			}
		}
		return videos;
	}
	
	/**
	 * Returns one category's videos as a JSON string of the form {"videos":[...]}, with each row
	 * converted by recordToJson. Returns "" when the database cannot be opened or the query gives
	 * no rows.
	 */
	public static String getLocalRecordWebVideoData(int category) {
		String retStr = "";
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db == null) {
			return retStr;
		}
		String sql = "";
		// -99: play history, -98: favorites
		if (category == Category.WEBVIDEORECENT) {
			StringBuilder sb = new StringBuilder("select ");
			sb.append("a.Id");
			sb.append(",");
			sb.append("a.ParentId");
			sb.append(",");
			sb.append("a.Name");
			sb.append(",");
			sb.append("a.Description");
			sb.append(",");
			sb.append("a.Label");
			sb.append(",");
			sb.append("a.Icon");
			sb.append(",");
			sb.append("a.Version");
			sb.append(",");
			sb.append("a.ChannelId");
			sb.append(",");
			sb.append("a.EpisodeType");
			sb.append(",");
			sb.append("a.SeasonNum");
			sb.append(",");
			sb.append("a.MaxSeason");
			sb.append(",");
			sb.append("a.EpisodeCount");
			sb.append(",");
			sb.append("a.MaxEpisode");
			sb.append(",");
			sb.append("a.UpdateTime");
			sb.append(",");
			sb.append("a.VideoDefinition");
			sb.append(" from ");
			sb.append("WebVideo");
			sb.append(" as a");
			sb.append(" inner join (");
			sb.append("select ");
			sb.append("Id");
			sb.append(",");
			sb.append("max(PlayTime)");
			sb.append(" PlayTime");
			sb.append(" from ");
			sb.append("WebPlayHistory");
			sb.append(" group by ");
			sb.append("Id");
			sb.append(") b on a.Id = b.Id order by b.PlayTime desc");
			sql = sb.toString();
		} else if (category == Category.MYFAV) {
			StringBuilder sb = new StringBuilder("select ");
			sb.append("a.Id");
			sb.append(",");
			sb.append("a.ParentId");
			sb.append(",");
			sb.append("a.Name");
			sb.append(",");
			sb.append("a.Description");
			sb.append(",");
			sb.append("a.Label");
			sb.append(",");
			sb.append("a.Icon");
			sb.append(",");
			sb.append("a.Version");
			sb.append(",");
			sb.append("a.ChannelId");
			sb.append(",");
			sb.append("a.EpisodeType");
			sb.append(",");
			sb.append("a.SeasonNum");
			sb.append(",");
			sb.append("a.MaxSeason");
			sb.append(",");
			sb.append("a.EpisodeCount");
			sb.append(",");
			sb.append("a.MaxEpisode");
			sb.append(",");
			sb.append("a.UpdateTime");
			sb.append(",");
			sb.append("a.VideoDefinition");
			sb.append(",");
			// OrderTime is the later of the favorite time and the last update, so a favorite
			// updated after it was added moves towards the top. For example, a video favorited at
			// 100 and updated at 250 sorts by 250.
			sb.append(" case when b.FavoriteTime > a.UpdateTime then b.FavoriteTime else a.UpdateTime end as OrderTime");
			sb.append(" from ");
			sb.append("WebVideo");
			sb.append(" as a");
			sb.append(" inner join ");
			sb.append("MyFavorite");
			sb.append(" as ");
			sb.append("b on a.Id=b.Id order by OrderTime desc");
			sql = sb.toString();
		}
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		db.close();
		if (data == null || data.size() <= 0) {
			return retStr;
		}
		int length = data.size();
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"" + "videos" + "\"");
		sb.append(":");
		sb.append("[");
		// todayZero and tomorrow bound the current local day, which recordToJson uses for its
		// updated flag.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar is lenient by default, so day + 1 rolls over the month end: day 31 of a 31-day
		// month becomes day 1 of the next month.
		c.set(year, month, day + 1,0,0,0);
		long tomorrow = c.getTimeInMillis();
		c.set(year, month, day,0,0,0);
		long todayZero = c.getTimeInMillis();
		for (int i = 0; i < length; i ++) {
			HashMap<String, Object> info = data.get(i);
			if (info == null || info.size() == 0) {
				continue;
			}
			sb.append(recordToJson(info,todayZero,tomorrow));
			// A comma follows each appended entry except the one at the last index.
			if (i != length - 1) {
				sb.append(",");
			}
		}
		sb.append("]");
		sb.append("}");
		retStr = sb.toString();
		return retStr;
	}
	
	/**
	 * Returns the category's first row as a summary record, or null when the database cannot be
	 * opened or there are no rows.
	 */
	public static WebVideo getLocalRecordWebVideoInfo(int category) {
		WebVideo video = null;
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db == null) {
			return null;
		}
		String sql = "";
		// -99: play history, -98: favorites
		if (category == Category.WEBVIDEORECENT) {
			// Only Id, Name, Label and Icon are selected, so parseFromDatabase finds no other
			// stored columns for this summary video.
			StringBuilder sb = new StringBuilder("select ");
			sb.append("a.Id");
			sb.append(",");
			sb.append("a.Name");
			sb.append(",");
			sb.append("a.Label");
			sb.append(",");
			sb.append("a.Icon");
			sb.append(" from ");
			sb.append("WebVideo");
			sb.append(" as a");
			sb.append(" inner join (");
			sb.append("select ");
			sb.append("Id");
			sb.append(",");
			sb.append("max(PlayTime)");
			sb.append(" PlayTime");
			sb.append(" from ");
			sb.append("WebPlayHistory");
			sb.append(" group by ");
			sb.append("Id");
			sb.append(") b on a.Id = b.Id order by b.PlayTime desc");
			sql = sb.toString();
		} else if (category == Category.MYFAV) {
			StringBuilder sb = new StringBuilder("select ");
			sb.append("a.Id");
			sb.append(",");
			sb.append("a.Name");
			sb.append(",");
			sb.append("a.Label");
			sb.append(",");
			sb.append("a.Icon");
			sb.append(",");
			sb.append(" case when b.FavoriteTime > a.UpdateTime then b.FavoriteTime else a.UpdateTime end as OrderTime");
			sb.append(" from ");
			sb.append("WebVideo");
			sb.append(" as a");
			sb.append(" inner join ");
			sb.append("MyFavorite");
			sb.append(" as ");
			sb.append("b on a.Id=b.Id order by OrderTime desc");
			sql = sb.toString();
		}
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		db.close();
		if (data == null || data.size() <= 0) {
			return null;
		}
		video  = WebVideo.parseFromDatabase(data.get(0));
		if (video != null) {
			// episodeCount is reused to carry the number of rows in the category. With five
			// favorites, the returned video is the top one and episodeCount is 5.
			video.episodeCount = data.size();
		}
		return video;
	}
	
	/**
	 * Returns favorite ids newest first, an empty list when there are none, and null only when the
	 * database cannot be opened.
	 */
	public static ArrayList<Integer> getMyFavoriteWebVideoIds() {
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db == null) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder("select ");
		sb.append("a.Id");
		sb.append(" from ");
		sb.append("WebVideo");
		sb.append(" as a");
		sb.append(" inner join ");
		sb.append("MyFavorite");
		sb.append(" as ");
		sb.append("b on a.Id=b.Id order by b.FavoriteTime desc");
		String sql = sb.toString();
		
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		db.close();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (data != null && data.size() > 0) {
			for (HashMap<String, Object> info : data) {
				if (info == null || info.size() == 0) {
					continue;
				}
				ids.add(Utility.parseInt(info.get("Id")));
			}
		}
		return ids;
	}
	
	/**
	 * Follows the same result rules as getMyFavoriteWebVideoIds, ordered by latest play time.
	 */
	public static ArrayList<Integer> getRecentlyWebVideoIds() {
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db == null) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder("select ");
		sb.append("a.Id");
		sb.append(" from ");
		sb.append("WebVideo");
		sb.append(" as a");
		sb.append(" inner join (");
		sb.append("select ");
		sb.append("Id");
		sb.append(",");
		sb.append("max(PlayTime)");
		sb.append(" PlayTime");
		sb.append(" from ");
		sb.append("WebPlayHistory");
		sb.append(" group by ");
		sb.append("Id");
		sb.append(") b on a.Id = b.Id order by b.PlayTime desc");
		String sql = sb.toString();
		
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		db.close();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (data != null && data.size() > 0) {
			for (HashMap<String, Object> info : data) {
				if (info == null || info.size() == 0) {
					continue;
				}
				ids.add(Utility.parseInt(info.get("Id")));
			}
		}
		return ids;
	}
	
	/**
	 * Returns the ids of every stored video in query order; null only when the database cannot be
	 * opened.
	 */
	public static ArrayList<Integer> getAllWebVideoIds() {
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db == null) {
			return null;
		}
		String sql = "select Id from WebVideo";
		ArrayList<HashMap<String, Object>> data = db.query(sql);
		db.close();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (data != null && data.size() > 0) {
			for (HashMap<String, Object> info : data) {
				if (info == null || info.size() == 0) {
					continue;
				}
				ids.add(Utility.parseInt(info.get("Id")));
			}
		}
		return ids;
	}
	
	/**
	 * Turns one row into a JSON object whose values are all strings, skipping null keys and
	 * values. Keys are lowercased first, so unrenamed columns appear as id, parentid, description,
	 * label, version and so on, while others are renamed, for example Name to title and Icon to
	 * imageUrl.
	 */
	private static String recordToJson(HashMap<String, Object> info,long todayZero,long tomorrow) {
		if (info == null || info.isEmpty()) {
			return "{}";
		}
		
		JSONObject jsonObject = new JSONObject();
		Set<Map.Entry<String, Object>> set = info.entrySet();
		for (Map.Entry<String, Object> entry : set) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (key == null || value == null) {
				continue;
			}
			// UpdateTime is converted to a Long here, before the key is lowercased, so the range
			// check below can compare it.
			if ("UpdateTime".equals(key)) {
				value = Utility.parseLong(value);
			}
			key = key.toLowerCase();
			// equalsIgnoreCase is needed because key is already lowercase at this point.
			if ("Name".equalsIgnoreCase(key)) {
				key = "title";
			} else if ("ChannelId".equalsIgnoreCase(key)) {
				key = "channel";
			} else if ("EpisodeType".equalsIgnoreCase(key)) {
				key = "episodeType";
			} else if ("VideoDefinition".equalsIgnoreCase(key)) {
				key = "vd";
			} else if ("EpisodeCount".equalsIgnoreCase(key)) {
				key = "episodeCount";
			} else if ("MaxEpisode".equalsIgnoreCase(key)) {
				key = "maxEpisode";
			} else if ("Icon".equalsIgnoreCase(key)) {
				key = "imageUrl";
			} else if ("updatetime".equalsIgnoreCase(key)) {
				boolean updated = false;
				if (value != null && value instanceof Long) {
					if ((Long)value > 0 && (Long)value < tomorrow && (Long)value > todayZero) {
						updated = true;
					}
				}
				value = updated ? 1 : 0;
				key = "updated";
			}
			try {
				// Appending "" stores every value as a string, so 12 becomes "12".
				jsonObject.put(key, value + "");
			} catch (Exception e) {
				//nothing to do
			}
		}
		return jsonObject.toString();
	}
}
