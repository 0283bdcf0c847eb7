/*
 * Stores web-video and VOD-playlist favorites in two tables of a local database, choosing the
 * table by VideoDataType. It reads them back as MyFavorite rows or as joined video and playlist
 * records. Insert, delete and clear each open the database, run one statement and close it, then
 * report the change through UserDataSync and a record-changed broadcast whose Bundle holds type,
 * operation and id keys; insert skips that report when syncToServer is false. insertFavoriteByVid
 * fetches a video's intro asynchronously and stores the WebVideo row before the favorite inside
 * the callback.
 */
package com.jalronor.android.model;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.AppHelper;
import com.jalronor.android.UserDataSync;
import com.jalronor.android.WebDataApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyFavorite {
	private int id;			//id,可以是WebVideoId或者是VodPlayListId
	/**
	 * Set to System.currentTimeMillis() on the insertFavoriteByVid path, and getAllFavorites sorts
	 * ascending on it.
	 */
	private long favoriteTime;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getFavoriteTime() {
		return favoriteTime;
	}
	public void setFavoriteTime(long favoriteTime) {
		this.favoriteTime = favoriteTime;
	}
	
	/**
	 * Any type other than VodPlayList, including WebVideo or null, maps to the MyFavorite table.
	 */
	public static String getTableName(VideoDataType type)
	{
		if (type == VideoDataType.VodPlayList)
			return "VodPlayListFavorite";
		return "MyFavorite";
	}
	
	/**
	 * Matches the id in whichever table type selects, so passing VodPlayList looks up a playlist
	 * id. Returns null when the database can't be opened or no row matches.
	 */
	public static MyFavorite getFavoriteByWebVideoId(int videoId, VideoDataType type)
	{
		LocalDatabase database = LocalDatabase.openNamed("webvideo.db");
		if (database != null) {
			ArrayList<HashMap<String, Object> > result = database.query(String.format("select Id,FavoriteTime from %s where Id=%d", getTableName(type), videoId));
			// Closed before parsing because the rows come back as maps, and parsing reads only
			// those maps.
			database.close();
			if (result != null && result.size() != 0) {
				return parseFromDatabase(result.get(0));
			}
		}
		return null;
	}
	
	/**
	 * Returns null rather than an empty list when the database can't be opened or the table has no
	 * rows, so callers must check for null. Rows run oldest favorite first.
	 */
	public static ArrayList<MyFavorite> getAllFavorites(VideoDataType type)
	{
		ArrayList<MyFavorite> favorites = null;
		LocalDatabase database = LocalDatabase.openNamed("webvideo.db");
		if (database != null) {
			ArrayList<HashMap<String, Object> > result = database.query(String.format("select Id,FavoriteTime from %s order by FavoriteTime asc", getTableName(type)));
			database.close();
			if (result != null && result.size() != 0) {
				favorites = new ArrayList<MyFavorite>();
				for (HashMap<String, Object> row : result) {
					MyFavorite favorite = parseFromDatabase(row);
					if (favorite != null) {
						favorites.add(favorite);
					}
				}
			}
		}
		return favorites;
	}
	
	/**
	 * Joins the favorite table with its content table and returns an ArrayList<WebVideo> or an
	 * ArrayList<WebVideoPlayList> as an Object, so callers cast according to the type they passed;
	 * null when nothing is found.
	 */
	public static Object getAllFavoriteRecords(VideoDataType type)
	{
		Object records = null;
		LocalDatabase database = LocalDatabase.openNamed("webvideo.db");
		if (database != null)
		{
			// For a type that is neither WebVideo nor VodPlayList the statement stays empty, and
			// neither branch below runs, so the method returns null whatever the query yields.
			String sql = "";
			if (type == VideoDataType.WebVideo)
				sql = "select * from MyFavorite inner join WebVideo on MyFavorite.Id = WebVideo.Id";
			else if (type == VideoDataType.VodPlayList)
				sql = "select * from VodPlayListFavorite inner join VodPlayList on VodPlayListFavorite.Id = VodPlayList.Id";
			
			ArrayList<HashMap<String, Object>> ret = database.query(sql);		
			database.close();
			
			if (ret == null || ret.size() == 0)
				return records;

			if (type == VideoDataType.WebVideo) {
				ArrayList<WebVideo> temp = new ArrayList<WebVideo>();
				for (HashMap<String, Object> row : ret) {
					temp.add(WebVideo.parseFromDatabase(row));
				}
				records = temp;
			} else if (type == VideoDataType.VodPlayList) {
				ArrayList<WebVideoPlayList> temp = new ArrayList<WebVideoPlayList>();
				for (HashMap<String, Object> row : ret) {
					temp.add(WebVideoPlayList.parseFromDatabase(row));
				}
				records = temp;
			}
		}
		return records;
	}
	
	/**
	 * Returns null for a null or empty map. Only the Id and FavoriteTime keys are read, so extra
	 * columns in a row are ignored.
	 */
	public static MyFavorite parseFromDatabase(HashMap<String, Object> row)
	{
		MyFavorite favorite = null;
		if (row != null && row.size() != 0) {
			favorite = new MyFavorite();
			favorite.setId(Utility.parseInt(row.get("Id")));
			favorite.setFavoriteTime(Utility.parseLong(row.get("FavoriteTime")));
		}
		return favorite;
	}
	
	/**
	 * Same as the four-argument form with syncToServer true, so the change is always synced and
	 * broadcast.
	 */
	public static void insertFavorite(int itemId, long favoriteTime, VideoDataType type) {
		insertFavorite(itemId, favoriteTime, type, true);
	}
	
	@SuppressLint("DefaultLocale")
	public static void insertFavorite(int itemId, long favoriteTime, VideoDataType type, boolean syncToServer)
	{
		LocalDatabase database = LocalDatabase.openNamed("webvideo.db");
		if (database != null) {
			database.executeNonQuery(String.format("insert into %s(Id,FavoriteTime) values(%d,%d)", getTableName(type), itemId, favoriteTime));
			database.close();
			
			// With syncToServer false the row is only stored locally: there is no UserDataSync
			// call and no broadcast.
			if (syncToServer)
			{
				UserDataSync.addFavorite(itemId, favoriteTime, type);

				// Every field starts as an empty string, so a missing video or playlist row still
				// gives a Bundle with all keys present.
				String recordType = "";
				Bundle result = new Bundle();
				String titile = "";
				String label = "";
				String icon = "";
				String uri = "";
				if(type == VideoDataType.WebVideo){
					recordType = "video_favorite";
					WebVideo video = WebVideo.getWebVideoById(itemId);
					if (video != null) {
						titile = video.name;
						label = video.label;
						icon = video.icon;
						uri = String.format("moli://moli.tv?type=%d&value=%d", 1, itemId);
					}
				}else if (type == VideoDataType.VodPlayList) {
					recordType = "vodplaylist_favorite";
					WebVideoPlayList playlist = WebVideoPlayList.getVodPlayListById(itemId);
					if (playlist != null) {
						titile = playlist.getTitle();
						label = playlist.getDesc();
						icon = playlist.getThumbnail();
						uri = String.format("moli://moli.tv?type=%d&value=%d", 0, itemId);
					}
				}
				
				result.putString("type", recordType);
				result.putString("operation", "insert");
				result.putString("id", String.valueOf(itemId));
				result.putString("title", titile);
				result.putString("label", label);
				result.putString("icon", icon);
				result.putString("uri", uri);
				
				AppHelper.sendRecordChangedBroadcast(result);
			}
		}
	}
	
	@SuppressLint("DefaultLocale")
	public static void deleteFavorite(int id, VideoDataType type)
	{
		LocalDatabase database = LocalDatabase.openNamed("webvideo.db");
		if (database != null) {
			database.executeNonQuery(String.format("delete from %s where Id=%d", getTableName(type), id));
			database.close();
			
			UserDataSync.removeFavorite(id, type);
			
			String recordType = "";
			
			Bundle result = new Bundle();	
			
			// For any other type recordType stays empty and the broadcast is still sent.
			if(type == VideoDataType.WebVideo){
				recordType = "video_favorite";
			}else if (type == VideoDataType.VodPlayList) {
				recordType = "vodplaylist_favorite";
			}
			
			result.putString("type", recordType);
			result.putString("operation", "delete");
			result.putString("id", String.valueOf(id));
			
			AppHelper.sendRecordChangedBroadcast(result);
		}
	}
	
	/**
	 * Deletes every row of the selected table. The clear broadcast has no id key.
	 */
	public static void clearFavorite(VideoDataType type)
	{
		LocalDatabase database = LocalDatabase.openNamed("webvideo.db");
		if (database != null) {
			database.executeNonQuery(String.format("delete from %s", getTableName(type)));
			database.close();
			
			UserDataSync.clearFavorites(type);
			
			String recordType = "";
			
			Bundle result = new Bundle();
			
			if(type == VideoDataType.WebVideo){
				recordType = "video_favorite";
			}else if (type == VideoDataType.VodPlayList) {
				recordType = "vodplaylist_favorite";
			}
			
			result.putString("type", recordType);
			result.putString("operation", "clear");
			
			AppHelper.sendRecordChangedBroadcast(result);
		}
	}
	
	/**
	 * syncToServer only affects the add path; removal goes through deleteFavorite, which always
	 * syncs. Each path returns early when the favorite already exists or is already absent.
	 */
	public static void insertFavoriteByVid(final int vid, boolean isFavorite, final boolean syncToServer)
	{
		final String url = AppSettings.buildVideoIntroUrl(vid);
		if (isFavorite)
		{
			//判断是否已经收藏过
			MyFavorite favorite = MyFavorite.getFavoriteByWebVideoId(vid, VideoDataType.WebVideo);
			if (favorite != null)
			{
				return;
			}
			
			// The insert runs in the callback. The change notice at the end of this method fires
			// at once, and the callback sends another once the new row exists.
			WebDataApi.requestWebVideoIntro(url, new AsyncRequest() {
				@Override
				public void RequestError(Object userData, int statusCode,
						String errorMessage) {
					// Compared with vid, which is passed to the request below, so a callback for
					// any other video does nothing.
					int accessId = ((Integer)userData).intValue();
			    	if (accessId == vid)
			    	{
				    	// On a failed request the cached response for the same URL is parsed
				    	// instead, so the favorite can still be added when the intro was fetched
				    	// earlier.
				    	String cachedData = CacheManager.getCacheDataForUrl(url, CacheManager.CacheDataType.WebVideoData, false);
				    	cachedData = AppHelper.escapeControlChars(cachedData);
						Object jsonObj = JsonParser.parseJSONObject(cachedData);						
						if (jsonObj != null && jsonObj instanceof JSONObject)
						{
							WebVideoInfo vi = WebVideoInfo.parseJson((JSONObject)jsonObj);
							if (vi.id == vid)
							{
								if (vi != null) {
									WebVideo webVideo = new WebVideo();
									webVideo.id = vi.id;
									// An empty image URL from the intro falls back to one built
									// from the video id.
									webVideo.icon = Utility.stringIsEmpty(vi.imgUrl) ? AppSettings.buildImageUrl(vi.id) : vi.imgUrl;
									webVideo.label = vi.label;
									webVideo.name = vi.title;
									webVideo.videoDefinition = vi.vd;
									webVideo.setVideoInfo(vi);
									// The WebVideo row is stored before the favorite, so listeners
									// of the broadcast can look up the video.
									WebVideo.insert(webVideo);
									MyFavorite.insertFavorite(webVideo.id, System.currentTimeMillis(), VideoDataType.WebVideo, syncToServer);
									ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
								}			
							}
						}				
			    	}
				}				
				@Override
				public void RequestComplete(Object userData, Object data){
					int accessId = ((Integer)userData).intValue();
			    	if (accessId == vid)
			    	{
						// Same steps as the cached path above, but the data arrives already parsed
						// as a WebVideoInfo.
						if (data != null && data instanceof WebVideoInfo)
						{							
							WebVideoInfo vi = (WebVideoInfo)data;
							if (vi.id == vid)
							{
								if (vi != null) {
									WebVideo webVideo = new WebVideo();
									webVideo.id = vi.id;
									webVideo.icon = Utility.stringIsEmpty(vi.imgUrl) ? AppSettings.buildImageUrl(vi.id) : vi.imgUrl;
									webVideo.label = vi.label;
									webVideo.name = vi.title;
									webVideo.videoDefinition = vi.vd;
									webVideo.setVideoInfo(vi);
									WebVideo.insert(webVideo);
									MyFavorite.insertFavorite(webVideo.id, System.currentTimeMillis(), VideoDataType.WebVideo, syncToServer);
									ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
								}
							}
						}
			    	}
				}
			}, vid, true);
		}
		else
		{
			MyFavorite favorite = MyFavorite.getFavoriteByWebVideoId(vid, VideoDataType.WebVideo);
			if (favorite == null)
			{
				return;
			}
			MyFavorite.deleteFavorite(vid, VideoDataType.WebVideo);
			// Runs after the delete, so the check sees the favorite row already gone.
			WebVideo.checkWebVideo(vid);
		}
		// On the add path this fires right after the request starts, before the row exists; on the
		// remove path it fires after the delete. Neither early return reaches it.
		ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
	}
}
