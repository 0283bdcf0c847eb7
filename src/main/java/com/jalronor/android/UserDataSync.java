/*
 * Keeps a user's favorites, play histories and exercise history in step between the local
 * webvideo.db tables and a remote service. The add, remove, clear and bulk upload methods each
 * build a JSON array (or, for clear, a literal "[]"), choose a UserDataType from the
 * VideoDataType, and post to a URL that AppSettings builds from the session and user id. Each of
 * these posts runs inside a Runnable that holds the UserDataSync.class lock, so no two of those
 * bodies run at once. syncFromServer goes the other way: it fetches everything, replaces local
 * tables with the server's rows, refills cached video and playlist details, then notifies
 * observers. backupTables and restoreTables copy the same seven tables to tmp_ tables and back,
 * and must be called in that order.
 */
package com.jalronor.android;

import android.database.sqlite.SQLiteDatabase;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.model.InvokeMethod;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.UserDataType;
import com.jalronor.android.model.VideoBaseHistory;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.config.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDataSync {
	/**
	 * JSON field that names an item's id: playlist items use "TopicId", and every other
	 * VideoDataType, WebVideo included, uses "VideoId". The same key is used to write requests and
	 * to read fav and fav_pl entries in syncFromServer, so both directions must agree.
	 */
	public static String getIdKey(VideoDataType videoDataType) {
		return videoDataType == VideoDataType.VodPlayList ? "TopicId" : "VideoId";
	}
	
	/**
	 * Field name for the favorite timestamp, shared by every favorite upload and by the parsing in
	 * syncFromServer.
	 */
	public static String getFavoriteTimeKey() {
		return "FavoriteTime";
	}
	
	
	/**
	 * Receives the outcome of syncFromServer and uploadAllData. The argument's type depends on the
	 * path taken: an Integer error code, null, or the raw response String.
	 */
	public interface ResultCallback {
		public void onResult(Object result);
	}
	
	/** 
	 * Add video to my favorites. 
	 */
	public static void addFavorite(final int videoId, final long favoriteTime, final VideoDataType videoDataType) {
		// The request is built and posted inside the queued Runnable, so the caller returns
		// without the server's answer, and any exception ends in the empty catch.
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				// The class lock serializes this post with every other locked body in this class,
				// such as a concurrent upload or clear.
				synchronized (UserDataSync.class) {
					try {
						// Playlist favorites go to Fav_pl and any other type to Fav. The body is a
						// one-element array such as [{"VideoId":42,"FavoriteTime":123}].
						String url = AppSettings.buildFavUrl(videoDataType == VideoDataType.VodPlayList ? UserDataType.Fav_pl : UserDataType.Fav, WeixinUserInfo.getSessionId(), WeixinUserInfo.getUserId());
						JSONArray jsonArray = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put(getIdKey(videoDataType), videoId);
						jsonObject.put(getFavoriteTimeKey(), favoriteTime);
						jsonArray.put(jsonObject);
						
						Map<String, String> requestHeader = new HashMap<String, String>();
						requestHeader.put("Content-Type", "multipart/form-data");
						// The JSON text is sent as raw bytes, and the value returned by syncPost
						// is not examined.
						HttpRequest.syncPost(url, jsonArray.toString().getBytes(), requestHeader);
					}
					catch (Exception e) {
					}
				}
			}
		});
	}
	
	/** 
	 * Remove video from my favorites. 
	 */
	public static void removeFavorite(final int videoId, final VideoDataType videoDataType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					try {
						// Removal uses Delfav_pl or Delfav and sends only the id, for example
						// [{"TopicId":9}] for a playlist, with no timestamp.
						String url = AppSettings.buildFavUrl(videoDataType == VideoDataType.VodPlayList ? UserDataType.Delfav_pl : UserDataType.Delfav, WeixinUserInfo.getSessionId(), WeixinUserInfo.getUserId());
						JSONArray jsonArray = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put(getIdKey(videoDataType), videoId);
						jsonArray.put(jsonObject);
						Map<String, String> requestHeader = new HashMap<String, String>();
						requestHeader.put("Content-Type", "multipart/form-data");
						HttpRequest.syncPost(url, jsonArray.toString().getBytes(), requestHeader);
					}
					catch (Exception e) {
					}
				}
			}
		});
	}
	
	/**
	 * Clear videos from my favorites.
	 */
	public static void clearFavorites(VideoDataType videoDataType) {
		// Resolved before queuing: WebVideo maps to Clearfav, VodPlayList to Clearfav_pl, and any
		// other value falls through to Clearfav_all.
		final UserDataType userDataType = videoDataType == VideoDataType.WebVideo ? UserDataType.Clearfav : (videoDataType == VideoDataType.VodPlayList ? UserDataType.Clearfav_pl : UserDataType.Clearfav_all);
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					Map<String, String> requestHeader = new HashMap<String, String>();
					requestHeader.put("Content-Type", "multipart/form-data");
					// The body is a literal empty array, so the UserDataType in the URL carries
					// the whole request. Unlike the other bodies, this one has no try block, so
					// anything thrown by syncPost leaves the Runnable.
					HttpRequest.syncPost(AppSettings.buildFavUrl(userDataType, WeixinUserInfo.getSessionId(), WeixinUserInfo.getUserId()), "[]".getBytes(), requestHeader);
				}
			}
		});
	}
	
	/**
	 * Add all favorites to server.
	 */
	public static void uploadFavorites(final VideoDataType videoDataType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					// Reads every local favorite of the given type. When there are none, the
					// method returns before any request reaches the server; clearFavorites is the
					// path that sends a clear.
					ArrayList<MyFavorite> favorites = MyFavorite.getAllFavorites(videoDataType);
					if (favorites == null || favorites.size() <= 0) {
						return;
					}
					try {
						JSONArray jsonArray = new JSONArray();
						for (MyFavorite item : favorites) {
							JSONObject jsonObject = new JSONObject();
							// One object per local favorite, so three favorites become a
							// three-element array in a single request.
							jsonObject.put(getIdKey(videoDataType), item.getId());
							jsonObject.put(getFavoriteTimeKey(), item.getFavoriteTime());
							jsonArray.put(jsonObject);
						}
						
						Map<String, String> requestHeader = new HashMap<String, String>();
						requestHeader.put("Content-Type", "multipart/form-data");
						// Posts to the same Fav or Fav_pl endpoint that addFavorite uses.
						HttpRequest.syncPost(AppSettings.buildFavUrl(videoDataType == VideoDataType.VodPlayList ? UserDataType.Fav_pl : UserDataType.Fav, WeixinUserInfo.getSessionId(), WeixinUserInfo.getUserId()), jsonArray.toString().getBytes(), requestHeader);
					}
					catch (Exception e) {
					}
				}
			}
		});
	}
	
	
	/** 
	 * Add video to history of played. 
	 */
	public static void addPlayHistory(final VideoBaseHistory videoBaseHistory, final VideoDataType videoDataType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					try {
						// The item's own toJSONObject decides which fields are sent; if it returns
						// null, the array stays empty and no request is made.
						String url = AppSettings.buildPlayUrl(videoDataType == VideoDataType.VodPlayList ? UserDataType.Play_pl : UserDataType.Play, WeixinUserInfo.getSessionId(), WeixinUserInfo.getUserId());
						JSONArray jsonArray = new JSONArray();
						JSONObject jo = videoBaseHistory.toJSONObject();
						if (jo != null) {
							jsonArray.put(jo);
							
							Map<String, String> requestHeader = new HashMap<String, String>();
							requestHeader.put("Content-Type", "multipart/form-data");
							HttpRequest.syncPost(url, jsonArray.toString().getBytes(), requestHeader);
						}
					}
					catch (Exception e) {
					}
				}
			}
		});
	}
	
	/** 
	 * Remove video from history of played. 
	 */
	public static void removePlayHistory(final int videoId, final VideoDataType videoDataType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					try {
						// Mirrors removeFavorite, but against the play URL with Delplay_pl or
						// Delplay.
						String url = AppSettings.buildPlayUrl(videoDataType == VideoDataType.VodPlayList ? UserDataType.Delplay_pl : UserDataType.Delplay, WeixinUserInfo.getSessionId(), WeixinUserInfo.getUserId());
						JSONArray jsonArray = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put(getIdKey(videoDataType), videoId);
						jsonArray.put(jsonObject);
						Map<String, String> requestHeader = new HashMap<String, String>();
						requestHeader.put("Content-Type", "multipart/form-data");
						HttpRequest.syncPost(url, jsonArray.toString().getBytes(), requestHeader);
					}
					catch (Exception e) {
					}
				}
			}
		});
	}
	
	/**
	 * Clear video from history of played.
	 */
	public static void clearPlayHistory(VideoDataType videoDataType) {
		// Same three-way choice as clearFavorites: Clearplay, Clearplay_pl, or Clearplay_all for
		// any other type.
		final UserDataType userDataType = videoDataType == VideoDataType.WebVideo ? UserDataType.Clearplay : (videoDataType == VideoDataType.VodPlayList ? UserDataType.Clearplay_pl : UserDataType.Clearplay_all);
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					Map<String, String> requestHeader = new HashMap<String, String>();
					requestHeader.put("Content-Type", "multipart/form-data");
					HttpRequest.syncPost(AppSettings.buildPlayUrl(userDataType, WeixinUserInfo.getSessionId(), WeixinUserInfo.getUserId()), "[]".getBytes(), requestHeader);
				}
			}
		});
	}
	
	/**
	 * Add all play histories to server.
	 */
	public static void uploadPlayHistory(final VideoDataType videoDataType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					// Playlist history comes from VodPlayListHistory and every other type from
					// WebPlayHistory. A null or empty list returns before any request.
					ArrayList<VideoBaseHistory> list = videoDataType == VideoDataType.VodPlayList ? VodPlayListHistory.getLatestHistoryList() : WebPlayHistory.getLatestHistoryList();
					if (list == null || list.size() <= 0) {
						return;
					}
					try {
						JSONArray jsonArray = new JSONArray();
						for (VideoBaseHistory item : list) {
							// Items whose toJSONObject returns null are skipped, so the array can
							// be shorter than the list.
							JSONObject jo = item.toJSONObject();
							if (jo != null) {
								jsonArray.put(jo);
							}
						}
						
						Map<String, String> requestHeader = new HashMap<String, String>();
						requestHeader.put("Content-Type", "multipart/form-data");
						// Sends the whole local list in one request to the same Play or Play_pl
						// endpoint that addPlayHistory uses.
						HttpRequest.syncPost(AppSettings.buildPlayUrl(videoDataType == VideoDataType.VodPlayList ? UserDataType.Play_pl : UserDataType.Play, WeixinUserInfo.getSessionId(), WeixinUserInfo.getUserId()), jsonArray.toString().getBytes(), requestHeader);
					}
					catch (Exception e) {
					}
				}
			}
		});
	}
	
	/**
	 * Get all favorites and history from server.
	 */
	public static void syncFromServer(final ResultCallback callback) {
		// Uses Utility.runInBackground rather than the Async variant and takes no
		// UserDataSync.class lock, so it can run alongside the upload bodies.
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				// Fetches every dataset in one Getall request; the outcome arrives in RequestError
				// or RequestComplete below.
				WebDataApi.requestString(AppSettings.buildDataUrl(UserDataType.Getall, WeixinUserInfo.getSessionId(), WeixinUserInfo.getUserId()), new AsyncRequest() {
					@Override
					public void RequestError(Object requestObj, int errorCode, String errorInfo) {
						// On error, the code goes to AppHelper.handleErrorCode and the callback
						// receives it boxed as an Integer.
						AppHelper.handleErrorCode(errorCode);
						if (callback != null) {
							callback.onResult(errorCode);
						}
					}
					
					@Override
					public void RequestComplete(Object requestObj, Object result) {
						// Only a String result is parsed; anything else reports null to the
						// callback.
						if (result == null || !(result instanceof String)) {
							if(callback != null) {
								callback.onResult(null);
							}
							return;
						}
						// reload becomes true once a data object is found. The two id lists gather
						// every web video id and playlist id seen in favorites and histories, so
						// their detail rows can be fetched after all the loops.
						boolean reload = false;
						List<Integer> webVideoIdList = new ArrayList<Integer>();
						ArrayList<Integer> vodPlayListIdList = new ArrayList<Integer>();
						try {
							Object jo = JsonParser.parseJSONObject((String)result);
							if (jo == null || !(jo instanceof JSONObject)) {
								return;
							}
							
							// A null database reports null to the callback before any local table
							// is touched.
							LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
							if(db == null) {
								if(callback != null) {
									callback.onResult(null);
								}						
								return;
							}
							JSONObject jsonObject = (JSONObject)jo;
							// Each section below is independent. A key present under data wipes
							// the matching local table and refills it from the array, while a
							// missing key leaves that table as it was. An empty array therefore
							// empties the table.
							if (jsonObject.has("data")) {
								reload = true;
								// From here on, jsonObject refers to the inner data object, not
								// the whole response.
								jsonObject = jsonObject.getJSONObject("data");
								if (jsonObject.has("fav")) {
									db.executeNonQuery(String.format("delete from %s", MyFavorite.getTableName(VideoDataType.WebVideo)));
									JSONArray jsonArray = jsonObject.getJSONArray("fav");
									if (jsonArray != null && jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); ++i) {
											JSONObject itemObject = jsonArray.getJSONObject(i);
											// Ids are read with the same key the uploads use. Rows
											// whose parsed id is not positive are not inserted and
											// are not added to the id list.
											int videoId = Utility.parseInt(itemObject.get(getIdKey(VideoDataType.WebVideo)));
											long favoriteTime = Utility.parseLong(itemObject.get(getFavoriteTimeKey()));
											if (videoId > 0) {
												// contains keeps each list free of duplicates. For
												// example, fav ids 5 and 7 plus history id 7 give
												// [5, 7], so details are requested once per id.
												if (!webVideoIdList.contains(videoId)) {
													webVideoIdList.add(videoId);
												}
												// Both values are formatted into the SQL with %d, so
												// only numbers reach this statement.
												db.executeNonQuery(String.format("insert into %s(Id,FavoriteTime) values(%d,%d)", MyFavorite.getTableName(VideoDataType.WebVideo), videoId, favoriteTime));
											}
										}
									}
								}
								if (jsonObject.has("fav_pl")) {
									db.executeNonQuery(String.format("delete from %s", MyFavorite.getTableName(VideoDataType.VodPlayList)));
									JSONArray jsonArray = jsonObject.getJSONArray("fav_pl");
									if (jsonArray != null && jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); ++i) {
											JSONObject itemObject = jsonArray.getJSONObject(i);
											int videoId = Utility.parseInt(itemObject.get(getIdKey(VideoDataType.VodPlayList)));
											long favoriteTime = Utility.parseLong(itemObject.get(getFavoriteTimeKey()));
											if (videoId > 0) {
												if (!vodPlayListIdList.contains(videoId)) {
													vodPlayListIdList.add(videoId);
												}
												db.executeNonQuery(String.format("insert into %s(Id,FavoriteTime) values(%d,%d)", MyFavorite.getTableName(VideoDataType.VodPlayList), videoId, favoriteTime));
											}
										}
									}
								}
								if (jsonObject.has("history")) {
									// Web history lands in WebPlayHistory. Each row with a
									// positive videoId is inserted, and its id also feeds the
									// WebVideo detail refresh below.
									db.executeNonQuery("delete from WebPlayHistory");
									JSONArray jsonArray = jsonObject.getJSONArray("history");
									if (jsonArray != null && jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); ++i) {
											JSONObject itemObject = jsonArray.getJSONObject(i);
											// An entry that fails to parse stops the whole sync:
											// the callback gets null, and the method returns
											// before the detail refresh and the notifications.
											WebPlayHistory history = WebPlayHistory.parseFromJSONObject(itemObject);
											if (history == null) {
												if (callback != null) {
													callback.onResult(null);
												}
												return;
											}
											if (history.videoId > 0) {
												if (!webVideoIdList.contains(history.videoId)) {
													webVideoIdList.add(history.videoId);
												}
												// quotes in the title are doubled so the SQL literal stays intact
												String episodeTitle = history.episodeTitle == null ? null : history.episodeTitle.replace("'", "''");
												db.executeNonQuery(String.format("insert into WebPlayHistory(Id,Position,Duration,PlayTime,Season,Episode,Eid,EpisodeTitle) values(%d,%d,%d,%d,%d,%d,%d,'%s')", history.videoId, history.position, history.duration, history.playTime, history.season, history.episode, history.episodeId, episodeTitle));
											}
										}
									}
								}
								// Playlist history ids join the favorite playlist ids, so the
								// VodPlayList refresh covers both.
								if (jsonObject.has("history_pl")) {
									db.executeNonQuery("delete from VodPlayListHistory");
									JSONArray jsonArray = jsonObject.getJSONArray("history_pl");
									if (jsonArray != null && jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); ++i) {
											JSONObject itemObject = jsonArray.getJSONObject(i);
											VodPlayListHistory history = VodPlayListHistory.parseFromJSONObject(itemObject);
											if (history == null) {
												if (callback != null) {
													callback.onResult(null);
												}
												return;
											}
											if (history.id > 0) {
												if (!vodPlayListIdList.contains(history.id)) {
													vodPlayListIdList.add(history.id);
												}
												// The positional %n$d specifiers fill Id, ItemId,
												// EpisodeId, PlayTime, Position and Duration in that
												// order.
												db.executeNonQuery(String.format("insert into VodPlayListHistory(Id,ItemId,EpisodeId,PlayTime,Position,Duration) values(%1$d,%2$d,%3$d,%4$d,%5$d,%6$d)", history.id, history.itemId, history.episodeId, history.playTime, history.position, history.duration));
											}
										}
									}
								}
								if (jsonObject.has("sports")) {
									// After the table is emptied here,
									// SettingActionHandler.saveLightExerciseHistory writes the
									// rows, one call per array element.
									db.executeNonQuery("delete from LightExerciseHistory");
									JSONArray jsonArray = jsonObject.getJSONArray("sports");
									if (jsonArray != null && jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); ++i) {
											JSONObject itemObject = jsonArray.getJSONObject(i);
											SettingActionHandler.saveLightExerciseHistory(itemObject);
										}
									}
								}
								// The WebVideo detail table is rebuilt only when at least one id
								// was collected; otherwise it keeps its old rows. Details come
								// from WebVideoContext.getVideos, and null entries are skipped.
								if (webVideoIdList.size() > 0) {
									db.executeNonQuery("delete from WebVideo");
									ArrayList<WebVideo> list = WebVideoContext.getVideos(webVideoIdList);
									if (list != null && list.size() > 0) {
										for (WebVideo item : list) {
											if (item != null) {
												WebVideo.insert(item);
											}
										}
									}
								}
								if (vodPlayListIdList.size() > 0) {
									db.executeNonQuery("delete from VodPlayList");
									// Playlist details come from a second HTTP request made
									// synchronously here, with all collected ids passed to
									// buildPlaylistIdsUrl as an Integer array.
									String response = HttpRequest.httpRequestString(AppSettings.buildPlaylistIdsUrl(vodPlayListIdList.toArray(new Integer[0])));
									ArrayList<WebVideoPlayList> list = WebVideoPlayList.parseWebVideoPlayList(response);
									if (list != null && list.size() > 0) {
										for (WebVideoPlayList item : list) {
											WebVideoPlayList.insert(item);
										}
									}
								}
							}
							db.close();
						}
						catch (Exception e) {
							if(callback != null) {
								callback.onResult(null);
							}
							// Any exception reports null, prints the stack trace and skips the
							// notifications below.
							e.printStackTrace();
							return;
						}
						// Without a data object nothing was written locally, so no notification is
						// sent and the method ends here.
						if (!reload) {
							return;
						}
						// Both change notifications go out first, and the callback then receives
						// the raw response string.
						ObserverManager.getInstance().notify("notify_webvideoplayhistory_changed", null, null);
						ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
						if(callback != null) {
							callback.onResult(result);
						}
					}
				}, 0);
			}
		});
	}
	
	/**
	 * Upload all data to server.
	 */
	public static void uploadAllData(final ResultCallback callback) {
		// Collects all five local datasets and sends them together in one Uploadall request, under
		// the class lock.
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					try {
						JSONObject jsonObject = new JSONObject();
						ArrayList<MyFavorite> videoFavorites = MyFavorite.getAllFavorites(VideoDataType.WebVideo);
						ArrayList<MyFavorite> listFavorites = MyFavorite.getAllFavorites(VideoDataType.VodPlayList);
						ArrayList<VideoBaseHistory> videoPlayHistory = WebPlayHistory.getLatestHistoryList();
						ArrayList<VideoBaseHistory> listPlayHistory = VodPlayListHistory.getLatestHistoryList();
						// Exercise rows come back as maps and are turned into JSON by
						// InvokeMethod.toJSONObject in the loop below.
						ArrayList<HashMap<String, Object>> exerciseHistory = InvokeMethod.getLightExerciseHistory();
						JSONArray jsonVideoFavorites = new JSONArray();
						JSONArray jsonListFavorites = new JSONArray();
						JSONArray jsonVideoPlayHistory = new JSONArray();
						JSONArray jsonListPlayHistory = new JSONArray();
						JSONArray jsonExerciseHistory = new JSONArray();
						if (videoFavorites != null && videoFavorites.size() > 0) {
							for (MyFavorite item : videoFavorites) {
								JSONObject jo = new JSONObject();
								jo.put(getIdKey(VideoDataType.WebVideo), item.getId());
								jo.put(getFavoriteTimeKey(), item.getFavoriteTime());
								jsonVideoFavorites.put(jo);
							}
						}
						if (listFavorites != null && listFavorites.size() > 0) {
							for (MyFavorite item : listFavorites) {
								JSONObject jo = new JSONObject();
								jo.put(getIdKey(VideoDataType.VodPlayList), item.getId());
								jo.put(getFavoriteTimeKey(), item.getFavoriteTime());
								jsonListFavorites.put(jo);
							}
						}
						if (videoPlayHistory != null && videoPlayHistory.size() > 0) {
							for (VideoBaseHistory item : videoPlayHistory) {
								JSONObject jo = item.toJSONObject();
								if (jo != null) {
									jsonVideoPlayHistory.put(jo);
								}
							}
						}
						if (listPlayHistory != null && listPlayHistory.size() > 0) {
							for (VideoBaseHistory item : listPlayHistory) {
								JSONObject jo = item.toJSONObject();
								if (jo != null) {
									jsonListPlayHistory.put(jo);
								}
							}
						}
						if (exerciseHistory != null && exerciseHistory.size() > 0) {
							for (HashMap<String, Object> item : exerciseHistory) {
								JSONObject jo = InvokeMethod.toJSONObject(item);
								jsonExerciseHistory.put(jo);
							}
						}
						// All five keys are always written, with empty arrays when a dataset is
						// null or empty. They are the same keys that syncFromServer reads back.
						jsonObject.put("fav", jsonVideoFavorites);
						jsonObject.put("fav_pl", jsonListFavorites);
						jsonObject.put("history", jsonVideoPlayHistory);
						jsonObject.put("sports", jsonExerciseHistory);
						jsonObject.put("history_pl", jsonListPlayHistory);
						Map<String, String> requestHeader = new HashMap<String, String>();
						requestHeader.put("Content-Type", "multipart/form-data");
						HttpRequest.syncPost(AppSettings.buildDataUrl(UserDataType.Uploadall, WeixinUserInfo.getSessionId(), WeixinUserInfo.getUserId()), jsonObject.toString().getBytes(), requestHeader);
						// The callback gets null once syncPost returns. If anything above throws,
						// the catch ends the body and the callback is not called.
						if(callback != null)
							callback.onResult(null);
					}
					catch (Exception e) {
					}
				}
			}
		});
	}
	
	/**
	 * Backup tables.
	 */
	public static void backupTables() {
		// Runs on the calling thread with no lock or transaction. Each pair of statements creates
		// a tmp_ table with the live table's schema and copies every row into it.
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db == null) {
			return;
		}
		try {
			// CREATE TABLE has no IF NOT EXISTS. If tmp_ tables from an earlier backup are still
			// present, the first CREATE throws and the catch skips every later copy. restoreTables
			// drops them, so the two calls must alternate.
			db.executeNonQuery("CREATE TABLE [tmp_WebVideo] ([Id] INTEGER PRIMARY KEY, [ParentId] INTEGER,[Name] TEXT, [Description] TEXT, [Icon] TEXT, [Version] INTEGER, [Label] TEXT, [ChannelId] INTEGER NOT NULL DEFAULT ('0'), [EpisodeType] INTEGER NOT NULL DEFAULT ('0'), [SeasonNum] INTEGER NOT NULL DEFAULT ('0'), [MaxSeason] INTEGER NOT NULL DEFAULT ('0'), [EpisodeCount] INTEGER NOT NULL DEFAULT ('0'), [MaxEpisode] INTEGER NOT NULL DEFAULT ('0'), [UpdateTime] INTEGER NOT NULL DEFAULT ('0'), [VideoDefinition] INTEGER NOT NULL DEFAULT ('0'))");
			db.executeNonQuery("insert into tmp_WebVideo(Id,ParentId,Name,Description,Icon,Version,Label,ChannelId,EpisodeType,SeasonNum,MaxSeason,EpisodeCount,MaxEpisode,UpdateTime,VideoDefinition) select Id,ParentId,Name,Description,Icon,Version,Label,ChannelId,EpisodeType,SeasonNum,MaxSeason,EpisodeCount,MaxEpisode,UpdateTime,VideoDefinition from WebVideo");
			db.executeNonQuery("CREATE TABLE [tmp_VodPlayList] ([Id] INTEGER  PRIMARY KEY NOT NULL,[PlayListId] INTEGER DEFAULT '0' NOT NULL,[Title] TEXT  NULL,[Desc] TEXT  NULL,[Author] TEXT  NULL,[Tags] TEXT  NULL,[Thumbnail] TEXT  NULL,[UpdateTime] INTEGER DEFAULT '0' NOT NULL)");
			db.executeNonQuery("insert into tmp_VodPlayList(Id,PlayListId,Title,Desc,Author,Tags,Thumbnail,UpdateTime) select Id,PlayListId,Title,Desc,Author,Tags,Thumbnail,UpdateTime from VodPlayList");
			db.executeNonQuery("create table tmp_MyFavorite ([Id] INTEGER PRIMARY KEY, [FavoriteTime] INTEGER)");
			db.executeNonQuery("insert into tmp_MyFavorite(Id,FavoriteTime) select Id,FavoriteTime from MyFavorite");
			db.executeNonQuery("create table tmp_VodPlayListFavorite ([Id] INTEGER PRIMARY KEY, [FavoriteTime] INTEGER)");
			db.executeNonQuery("insert into tmp_VodPlayListFavorite(Id,FavoriteTime) select Id,FavoriteTime from VodPlayListFavorite");
			db.executeNonQuery("create table tmp_VodPlayListHistory ([Id] INTEGER DEFAULT '0' NOT NULL,[ItemId] INTEGER DEFAULT '0' NOT NULL,[EpisodeId] INTEGER DEFAULT '0' NOT NULL,[PlayTime] INTEGER DEFAULT '0' NOT NULL,[Position] INTEGER DEFAULT '0' NOT NULL,[Duration] INTEGER DEFAULT '0' NOT NULL,PRIMARY KEY ([Id],[ItemId],[EpisodeId]))");
			db.executeNonQuery("insert into tmp_VodPlayListHistory(Id,ItemId,EpisodeId,PlayTime,Position,Duration) select Id,ItemId,EpisodeId,PlayTime,Position,Duration from VodPlayListHistory");
			// EpisodeId is AUTOINCREMENT here, but the copy supplies its values explicitly, so
			// existing ids are kept.
			db.executeNonQuery("create table tmp_WebPlayHistory ([Id] INTEGER, [Url] TEXT, [Position] INTEGER, [Duration] INTEGER, [PlayTime] INTEGER,[Season] INTEGER NOT NULL DEFAULT '0', [Episode] INTEGER NOT NULL DEFAULT '0', [EpisodeId] INTEGER PRIMARY KEY AUTOINCREMENT,Eid INTEGER,EpisodeTitle TEXT,EpisodeDesc TEXT)");
			db.executeNonQuery("insert into tmp_WebPlayHistory(Id,Url,Position,Duration,PlayTime,Season,Episode,EpisodeId,Eid,EpisodeTitle,EpisodeDesc) select Id,Url,Position,Duration,PlayTime,Season,Episode,EpisodeId,Eid,EpisodeTitle,EpisodeDesc from WebPlayHistory");
			// Id is likewise copied explicitly, so exercise rows keep their original ids.
			db.executeNonQuery("create table tmp_LightExerciseHistory([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT, [LightExerciseId] INTEGER, [LightExerciseTitle] TEXT, [Trace] TEXT, [Duration] INTEGER, [Times] INTEGER, [Calorie] FLOAT, [PlayTime] INTEGER)");
			db.executeNonQuery("insert into tmp_LightExerciseHistory(Id,LightExerciseId,LightExerciseTitle,Trace,Duration,Times,Calorie,PlayTime) select Id,LightExerciseId,LightExerciseTitle,Trace,Duration,Times,Calorie,PlayTime from LightExerciseHistory");
		}
		catch (Exception e) {
		}
		// close sits outside the try, so the connection is released whether or not a step threw.
		db.close();
	}
	
	/**
	 * Restore tables.
	 */
	public static void restoreTables() {
		// Each table is handled as delete, copy back, then drop its tmp_ table. Every tmp_ table
		// read here must have been created by backupTables, or the statement throws.
		LocalDatabase db = LocalDatabase.openNamed("webvideo.db");
		if (db == null) {
			return;
		}
		// One transaction on one connection: a missing backup table or a failed copy throws and
		// rolls back every delete, so the live tables keep their rows.
		synchronized (LocalDatabase._lockObj) {
			SQLiteDatabase database = null;
			try {
				// Works on the raw SQLiteDatabase rather than executeNonQuery, so every statement
				// shares one transaction.
				database = db.getWritableDatabase();
				database.beginTransaction();
				database.execSQL("delete from MyFavorite");
				database.execSQL("insert into MyFavorite(Id,FavoriteTime) select Id,FavoriteTime from tmp_MyFavorite");
				database.execSQL("drop table tmp_MyFavorite");
				database.execSQL("delete from VodPlayListFavorite");
				database.execSQL("insert into VodPlayListFavorite(Id,FavoriteTime) select Id,FavoriteTime from tmp_VodPlayListFavorite");
				database.execSQL("drop table tmp_VodPlayListFavorite");
				database.execSQL("delete from VodPlayListHistory");
				database.execSQL("insert into VodPlayListHistory(Id,ItemId,EpisodeId,PlayTime,Position,Duration) select Id,ItemId,EpisodeId,PlayTime,Position,Duration from tmp_VodPlayListHistory");
				database.execSQL("drop table tmp_VodPlayListHistory");
				database.execSQL("delete from WebPlayHistory");
				database.execSQL("insert into WebPlayHistory(Id,Url,Position,Duration,PlayTime,Season,Episode,EpisodeId,Eid,EpisodeTitle,EpisodeDesc) select Id,Url,Position,Duration,PlayTime,Season,Episode,EpisodeId,Eid,EpisodeTitle,EpisodeDesc from tmp_WebPlayHistory");
				database.execSQL("drop table tmp_WebPlayHistory");
				database.execSQL("delete from LightExerciseHistory");
				database.execSQL("insert into LightExerciseHistory(Id,LightExerciseId,LightExerciseTitle,Trace,Duration,Times,Calorie,PlayTime) select Id,LightExerciseId,LightExerciseTitle,Trace,Duration,Times,Calorie,PlayTime from tmp_LightExerciseHistory");
				database.execSQL("drop table tmp_LightExerciseHistory");
				database.execSQL("delete from WebVideo");
				database.execSQL("insert into WebVideo(Id,ParentId,Name,Description,Icon,Version,Label,ChannelId,EpisodeType,SeasonNum,MaxSeason,EpisodeCount,MaxEpisode,UpdateTime,VideoDefinition) select Id,ParentId,Name,Description,Icon,Version,Label,ChannelId,EpisodeType,SeasonNum,MaxSeason,EpisodeCount,MaxEpisode,UpdateTime,VideoDefinition from tmp_WebVideo");
				database.execSQL("drop table tmp_WebVideo");
				database.execSQL("delete from VodPlayList");
				database.execSQL("insert into VodPlayList(Id,PlayListId,Title,Desc,Author,Tags,Thumbnail,UpdateTime) select Id,PlayListId,Title,Desc,Author,Tags,Thumbnail,UpdateTime from tmp_VodPlayList");
				database.execSQL("drop table tmp_VodPlayList");
				database.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.printStackTrace();
				// The finally block still runs on this return, ending the transaction and closing
				// the connection before the method leaves.
				return;
			}
			finally {
				// database stays null if getWritableDatabase threw, and in that case no
				// transaction was begun that would need ending.
				if (database != null) {
					database.endTransaction();
				}
				db.close();
			}
		}
		// Observers are told the data changed only after every restore step succeeded.
		ObserverManager.getInstance().notify("notify_webvideoplayhistory_changed", null, null);
		ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
	}
}
