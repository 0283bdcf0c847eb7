/*
 * Stores and queries rows of the Downloading table in the local "main.db" database, one row per
 * download queue entry, and maps each row to and from a Downloading object. Every static helper
 * opens the database, runs one hand-built SQL string and closes it again; if the open returns
 * null, writes are skipped and reads return null, zero or an empty result. Read helpers turn query
 * rows into objects through getDownloadingFromQueryResult and parseFromDatabase. Path helpers work
 * out the per-entry folder (the base folder plus the id) that holds the "1.m3u8" playlist and
 * "1.png" sample, and create it on demand. getNextDownloading picks the next entry to work on,
 * using the Status, Priority and FailedCount columns.
 */
package com.jalronor.android.model;

import android.annotation.SuppressLint;

import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.database.LocalDatabase;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("DefaultLocale") 
public class Downloading {
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_WEIBO = 1;
	public static final int TYPE_NETDISK = 2;
	/**
	 * Statuses are persisted as their ordinal() numbers, and parseFromDatabase maps 0 to 4 back in
	 * this order, so reordering or inserting constants would change the meaning of rows already
	 * stored.
	 */
	public static enum DOWNLOADSTATUS {
		PENDING,
		DOWNLOADING,
		STOPPED,
		DOWNLOADED,
		FAILED,
	}
	public int id;
	public String name;
	public String url;
	public String referrer;
	/**
	 * Compared with zero in canPlay, where any value above zero counts as playable once the
	 * playlist file exists.
	 */
	public int progress;
	public DOWNLOADSTATUS status;
	public long size;
	public int speed;
	public int duration;
	public String mediaInfo;
	public int playPosition;
	/**
	 * Queue order: lower values are served first by the "order by Priority,Id" queries, and insert
	 * places a new entry after the highest Priority among rows that are not yet downloaded.
	 */
	public int priority;
	/**
	 * Stored as epoch milliseconds, and zero means never played; getRecent and
	 * getDownloadingCount(0) only consider rows whose PlayTime is above zero.
	 */
	public Date playTime;
	/**
	 * May hold the placeholder "{[']}" in place of each apostrophe, as written by insert and
	 * updateFolder; getDownloadingFolder and getM3u8Folder turn it back into apostrophes before
	 * the value is used as a path.
	 */
	public String folder;
	
	public int webVideoId;
	
	/**
	 * Together with webVideoId and episode, this identifies an entry in the episode lookups.
	 */
	public int seasonId;
	
	/**
	 * getDownloadingByWebVideoIdAndYear treats this as year times 10000 plus a lower part, so it
	 * must be encoded that way for the year filter to find the row.
	 */
	public int episode;
	
	/**
	 * Saved to and read from the Type column; getDownloadingExts filters on it.
	 */
	public int dlType;
	
	public String dlMac;
	
	public String ext;
	
	/**
	 * Retry threshold used by getNextDownloading: failed rows below this FailedCount are retried
	 * ahead of pending rows, and those at or above it are retried only after them.
	 */
	public static final int MAXTRYCOUNT = 3;
	
	/**
	 * Resolves the folder from the database by id, so it works without a loaded object; the
	 * instance overload uses the object's own folder field instead.
	 */
	public static String getM3u8FilePath(int id) {
		return Utility.combinePath(getM3u8Folder(id), "1.m3u8");
	}
	
	/**
	 * Looks up the stored base folder for this id, falls back to the configured download folder
	 * when that is empty or missing, and returns base/id. For example, base "/sdcard/dl" and id 7
	 * give "/sdcard/dl/7". The directory is created if absent, so callers can write into it
	 * straight away.
	 */
	public static String getM3u8Folder(int id) {
		String folder = null;
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			String sql = String.format("select Folder from Downloading where Id=%d", id);
			folder = localDB.executeScalar(sql);
			localDB.close();
		}
		// Undoes the apostrophe encoding applied when the folder was saved, so the path matches
		// the real directory.
		if (folder != null && folder.indexOf("{[']}") >= 0) {
			folder = folder.replace("{[']}", "'");
		}
		if(Utility.stringIsEmpty(folder)) {
			folder = AppSettings.getDownloadFolder();
		}
		String pathString = Utility.combinePath(folder, String.valueOf(id));
		File file = new File(pathString);
		if(!file.exists()){
			try {
				file.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pathString;
	}
	
	/**
	 * Calls getM3u8Folder, which creates the directory as a side effect, so this is not a pure
	 * path query.
	 */
	public String getM3u8FilePath() {
		return Utility.combinePath(getM3u8Folder(), "1.m3u8");
	}
	
	/**
	 * Same layout as the static getM3u8Folder(int) but reads this object's folder field, so it
	 * reflects the object as loaded or changed, not the current database row.
	 */
	public String getM3u8Folder() {
		String pathString = Utility.combinePath(getDownloadingFolder(), String.valueOf(id));
		File file = new File(pathString);
		if(!file.exists()){
			try {
				file.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pathString; 
	}
	
	/**
	 * Returns the decoded base folder without the id part; an empty or null folder falls back to
	 * the configured download folder.
	 */
	public String getDownloadingFolder() {
		String folder = this.folder;
		if (folder != null && folder.indexOf("{[']}") >= 0) {
			folder = folder.replace("{[']}", "'");
		}
		if(Utility.stringIsEmpty(folder)) {
			folder = AppSettings.getDownloadFolder();
		}
		return folder;
	}
	
	public static String getSamplePath(int id) {
		return Utility.combinePath(getM3u8Folder(id), "1.png");
	}
	
	public String getSamplePath() {
		return Utility.combinePath(getM3u8Folder(), "1.png");
	}
	
	/**
	 * Adds a new row from the given object. Name, url, referrer, mediaInfo and dlMac are quoted by
	 * doubling apostrophes, and empty ones become "". The object's folder is encoded in place and
	 * its priority may be overwritten, so the caller sees those changes. Id is not written; the
	 * database assigns it.
	 */
	public static void insert(Downloading downloading) {
		String name = Utility.stringIsEmpty(downloading.name) ? "" : downloading.name.replace("'", "''");
		String url = Utility.stringIsEmpty(downloading.url) ? "" : downloading.url.replace("'", "''");
		String referrer = Utility.stringIsEmpty(downloading.referrer) ? "" : downloading.referrer.replace("'", "''");
		String mediaInfo = Utility.stringIsEmpty(downloading.mediaInfo) ? "" : downloading.mediaInfo.replace("'", "''");
		String dlMac = Utility.stringIsEmpty(downloading.dlMac) ? "" : downloading.dlMac.replace("'", "''");
		String ext = downloading.ext == null ? null : downloading.ext.replace("'", "''");
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			// Places the new entry at the end of the active queue. For example, if the highest
			// Priority among rows not yet downloaded is 5, the new row gets 6. If there are no
			// such rows, the scalar is empty and the caller's priority is kept.
			String sql = String.format("select MAX(Priority) from Downloading where Status<>%d", DOWNLOADSTATUS.DOWNLOADED.ordinal());
			String scalar = localDB.executeScalar(sql);
			if (!Utility.stringIsEmpty(scalar)) {
				downloading.priority = Integer.parseInt(scalar) + 1;
			}
			// The folder is not quoted by doubling apostrophes but encoded with "{[']}", which the
			// path helpers expect to reverse.
			if (downloading.folder != null && downloading.folder.contains("\'")) {
				downloading.folder = downloading.folder.replaceAll("\'", "{[']}");
			}
			// A null playTime is stored as 0, meaning never played; status must not be null
			// because its ordinal is read.
			sql = String.format("insert into Downloading (Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode,Type,Mac,Ext) values ('%1$s','%2$s','%3$s',%4$d,%5$d,%6$d,%7$d,'%8$s',%9$d,%10$d,%11$d,'%12$s',%13$d,%14$d,%15$d,%16$d,'%17$s','%18$s')", name, url, referrer, downloading.progress, downloading.status.ordinal(), downloading.size, downloading.duration, mediaInfo, downloading.playPosition, downloading.priority, (downloading.playTime == null) ? 0 : downloading.playTime.getTime(), downloading.folder,
					downloading.webVideoId,
					downloading.seasonId,
					downloading.episode,
					downloading.dlType,
					dlMac,
					ext);
			Utility.LogD("downloading insert sql:%s",sql);
			localDB.executeNonQuery(sql);
			localDB.close();
		}
	}
	
	/**
	 * Removes the entry's folder (playlist, segments and sample) before deleting the row. The
	 * order matters because getM3u8Folder(int) reads the Folder column, which is gone once the row
	 * is deleted.
	 */
	public static void deleteById(int id) {
		
		String filedir = getM3u8Folder(id);
		File dir = new File(filedir);
		Utility.deleteFile(dir);
		
		String sql = String.format("delete from Downloading where Id=%d", id);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			localDB.executeNonQuery(sql);
			localDB.close();
		}
	}
	
	/**
	 * Marking an entry FAILED also increments FailedCount, which getNextDownloading uses to decide
	 * when and whether the entry is retried; other statuses leave the count unchanged.
	 */
	public static void updateStatus(int id, DOWNLOADSTATUS status) {
		String sql = String.format("update Downloading set Status=%d where Id=%d", status.ordinal(), id);
		
		if(status == DOWNLOADSTATUS.FAILED) {
			sql = String.format("update Downloading set Status=%d ,FailedCount=FailedCount+1 where Id=%d", status.ordinal(), id);
		}
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			localDB.executeNonQuery(sql);
			localDB.close();
		}
	}
	
	public static void updatePriority(int id, int priority) {
		String sql = String.format("update Downloading set Priority=%d where Id=%d", priority, id);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			localDB.executeNonQuery(sql);
			localDB.close();
		}
	}
	
	public static void updateProgress(int id, int progress, long size, int duration) {
		String sql = String.format("update Downloading set Progress=%d,Size=%d,Duration=%d where Id=%d", progress, size, duration, id);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			localDB.executeNonQuery(sql);
			localDB.close();
		}
	}
	
	/**
	 * Moves the entry to the currently configured download folder, both on the object and in the
	 * row. A null setting is stored as "", which the path helpers read as "use the configured
	 * folder". Files already under the old folder are not touched here.
	 */
	public static void updateFolder(Downloading downloading) {
		downloading.folder = AppSettings.getDownloadFolder();
		if (downloading.folder == null) {
			downloading.folder = "";
		} else if(downloading.folder.contains("\'"))
			downloading.folder = downloading.folder.replaceAll("\'", "{[']}");
		String sql = String.format("update Downloading set Folder='%s' where Id=%d", downloading.folder, downloading.id);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			localDB.executeNonQuery(sql);
			localDB.close();
		}
	}
	
	/**
	 * Rewrites the editable columns from the object by id. Folder, WebVideoId, SeasonId, Episode,
	 * Type, Mac and Ext are not written. playTime must be non-null here because getTime() is
	 * called on it, unlike insert, which maps null to 0.
	 */
	public static void update(Downloading downloading) {
		String name = Utility.stringIsEmpty(downloading.name) ? "" : downloading.name.replace("'", "''");
		String url = Utility.stringIsEmpty(downloading.url) ? "" : downloading.url.replace("'", "''");
		String referrer = Utility.stringIsEmpty(downloading.referrer) ? "" : downloading.referrer.replace("'", "''");
		String mediaInfo = Utility.stringIsEmpty(downloading.mediaInfo) ? "" : downloading.mediaInfo.replace("'", "''");
		String sql = String.format("update Downloading set Name='%s',Url='%s',Referrer='%s',Progress=%d,Status=%d,Size=%d,Duration=%d,MediaInfo='%s',PlayPosition=%d,Priority=%d,PlayTime=%d where Id=%d", name, url, referrer, downloading.progress, downloading.status.ordinal(), downloading.size, downloading.duration, mediaInfo, downloading.playPosition, downloading.priority, downloading.playTime.getTime(), downloading.id);
		Utility.LogD("update downloading:%s", sql);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			localDB.executeNonQuery(sql);
			localDB.close();
		}
	}
	
	/**
	 * Saves the media description and duration together; an empty mediaInfo is stored as "", which
	 * getDownloadedWithoutMediainfo treats as still missing.
	 */
	public static void updateMediaInfo(int id, String mediaInfo, int duration) {
		mediaInfo = Utility.stringIsEmpty(mediaInfo) ? "" : mediaInfo.replace("'", "''");
		String sql = String.format("update Downloading set Duration=%d,MediaInfo='%s' where Id=%d", duration, mediaInfo, id);
		
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			localDB.executeNonQuery(sql);
			localDB.close();
		}
	}
	
	/**
	 * index 0 clears the play history of every row (PlayTime and PlayPosition set to 0, rows
	 * kept), 1 deletes all downloaded rows, and 2 deletes all rows not yet downloaded. Any other
	 * value leaves the SQL empty.
	 */
	public static void clearRecent(int index) {
		String sql = "";
		if (index == 0) {
			sql = "update Downloading set PlayTime=0,PlayPosition=0";
		} else if (index == 1) {
			sql = String.format("delete from Downloading where Status=%d", DOWNLOADSTATUS.DOWNLOADED.ordinal());
		} else if (index == 2) {
			sql = String.format("delete from Downloading where Status<>%d", DOWNLOADSTATUS.DOWNLOADED.ordinal());
		}
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			localDB.executeNonQuery(sql);
			localDB.close();
		}
	}
	
	/**
	 * Requeues every row that is neither downloaded nor already pending, so stopped, downloading
	 * and failed rows all become PENDING. FailedCount is left as it is.
	 */
	public static void startAll() {
		String sql = String.format("update Downloading set Status=%d where Status!=%d and Status!=%d", 
				DOWNLOADSTATUS.PENDING.ordinal(),
				DOWNLOADSTATUS.DOWNLOADED.ordinal(), 
				 DOWNLOADSTATUS.PENDING.ordinal());
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			localDB.executeNonQuery(sql);
			localDB.close();
		}
	}
	
	/**
	 * Only PENDING and DOWNLOADING rows become STOPPED; FAILED and DOWNLOADED rows keep their
	 * status.
	 */
	public static void stopAll() {
		String sql = String.format("update Downloading set Status=%d where Status=%d or Status=%d", 
				DOWNLOADSTATUS.STOPPED.ordinal(), 
				DOWNLOADSTATUS.PENDING.ordinal(), 
				DOWNLOADSTATUS.DOWNLOADING.ordinal());
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			localDB.executeNonQuery(sql);
			localDB.close();
		}
	}
	
	/**
	 * dlStatus selects the set to count: 0 = rows played at least once, 1 = downloaded, 2 = not
	 * downloaded, 3 = all rows. Any other value leaves the SQL empty, skips the query and returns
	 * 0.
	 */
	public static int getDownloadingCount(int dlStatus) {
		int count = 0;
		String sql = "";
		if (dlStatus == 0) {
			sql = "select count(Id) as Count from Downloading where PlayTime>0";
		} else if (dlStatus == 1) {
			sql = String.format("select count(Id) as Count from Downloading where Status=%d", DOWNLOADSTATUS.DOWNLOADED.ordinal());
		} else if (dlStatus == 2) {
			sql = String.format("select count(Id) as Count from Downloading where Status<>%d", DOWNLOADSTATUS.DOWNLOADED.ordinal());
		} else if (dlStatus == 3) {
			sql = "select count(Id) as Count from Downloading";
		}
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			if (sql.length() > 0) {
				ArrayList<HashMap<String, Object>> countArr = localDB.query(sql);
				if (countArr.size() > 0) {
					HashMap<String, Object> map = countArr.get(0);
					String result = "";
					if (map != null) {
						// The query layer is read here as returning the count as a String, so it
						// is cast and parsed rather than used as a number.
						result = (String)(map.get("Count"));
					}
					if (result.length() > 0) {
						count = Integer.parseInt(result);
					}
				}
			}
			localDB.close();
		}
		return count;
	}
	/**
	 * Returns every row in queue order (Priority, then Id), or null when there are none. Unlike
	 * the other readers, this query does not select WebVideoId, SeasonId or Episode, so those
	 * fields are not loaded from it.
	 */
	public static ArrayList<Downloading> getDownloading() {
		ArrayList<Downloading> downloadingList = null;
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder,Type, Mac, Ext from Downloading order by Priority,Id");
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sql);
			localDB.close();
			if (list != null && list.size() != 0) {
				downloadingList = getDownloadingFromQueryResult(list);
			}
		}
		return downloadingList;
	}
	
	/**
	 * Returns only rows that have been played, most recent first, or null when there are none.
	 */
	public static ArrayList<Downloading> getRecent() {
		ArrayList<Downloading> downloadingList = null;
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode,Type,Mac, Ext from Downloading where PlayTime>0 order by PlayTime desc");
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sql);
			localDB.close();
			if (list != null && list.size() != 0) {
				downloadingList = getDownloadingFromQueryResult(list);
			} 
		}
		return downloadingList;
	}
	
	public static ArrayList<Downloading> getDownloading(DOWNLOADSTATUS status) {
		ArrayList<Downloading> downloadingList = null;
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode,Type,Mac, Ext from Downloading where Status=%d", status.ordinal());
		StringBuilder sb = new StringBuilder(sql);
		// Finished downloads are listed alphabetically by name using the database's localized
		// collation, while every other status keeps queue order.
		if (status == DOWNLOADSTATUS.DOWNLOADED) {
			sb.append(" order by Name COLLATE LOCALIZED");
		} else {
			sb.append(" order by Priority,Id");
		}
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sb.toString());
			localDB.close();
			if (list != null && list.size() != 0) {
				downloadingList = getDownloadingFromQueryResult(list);
			}
		}
		return downloadingList;
	}
	
	/**
	 * Always returns a list, empty when nothing matches, and never null, unlike getDownloading,
	 * which it filters. An entry counts as lacking media info when mediaInfo is null or empty.
	 */
	public static ArrayList<Downloading> getDownloadedWithoutMediainfo() {
		ArrayList<Downloading> results = new ArrayList<Downloading>();
		ArrayList<Downloading> downloadings = getDownloading(DOWNLOADSTATUS.DOWNLOADED);
		if(downloadings != null) {
			for(Downloading downloading: downloadings) {
				if(Utility.stringIsEmpty(downloading.mediaInfo)) {
					results.add(downloading);
				}
			}
		}
		return results;
	}
	
	/**
	 * Returns the matching row, or null when there is none.
	 */
	public static Downloading getDownloadingById(int id) {
		Downloading item = null;
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode,Type,Mac,Ext from Downloading where Id=%d", id);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sql);
			localDB.close();
			if (list != null && list.size() != 0) {
				item = parseFromDatabase(list.get(0));
			}
		}
		return item;
	}
	
	/**
	 * The url is compared exactly after doubling its apostrophes; when several rows share it, the
	 * first returned row is used. A null or empty url searches for ''.
	 */
	public static Downloading getDownloadingByUrl(String url) {
		Downloading item = null;
		url = Utility.stringIsEmpty(url) ? "" : url.replace("'", "''");
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode,Type,Mac,Ext from Downloading where Url='%s'", url);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sql);
			localDB.close();
			if (list != null && list.size() != 0) {
				item = parseFromDatabase(list.get(0));
			}
		}
		return item;
	}
	
	/**
	 * Same lookup as getDownloadingByUrl, but on the Referrer column.
	 */
	public static Downloading getDownloadingByReferrer(String referrer) {
		Downloading item = null;
		referrer = Utility.stringIsEmpty(referrer) ? "" : referrer.replace("'", "''");
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode,Type,Mac,Ext from Downloading where Referrer='%s'", referrer);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sql);
			localDB.close();
			if (list != null && list.size() != 0) {
				item = parseFromDatabase(list.get(0));
			}
		}
		return item;
	}
	
	/**
	 * Unlike the url and referrer lookups, only null maps to ''; an empty string is searched as
	 * given. Returns null when nothing matches.
	 */
	public static ArrayList<Downloading> getDownloadingByExt(String ext) {
		ArrayList<Downloading> downloadingList = null;
		ext = ext == null ? "" : ext.replace("'", "''");
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode,Type,Mac,Ext from Downloading where Ext='%s'", ext);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sql);
			localDB.close();
			if (list != null && list.size() != 0) {
				downloadingList = getDownloadingFromQueryResult(list);
			}
		}
		return downloadingList;
	}
	
	/**
	 * Returns the distinct non-null Ext values for the given type, or null when there are none.
	 */
	public static ArrayList<String> getDownloadingExts(int type) {
		ArrayList<String> exts = null;
		String sql = String.format("select distinct Ext from Downloading where Type=%d and Ext is not null order by Id desc", type);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sql);
			localDB.close();
			if (list != null && list.size() != 0) {
				exts = new ArrayList<String>();
				for(HashMap<String, Object> item:list) {
					exts.add((String)item.get("Ext"));
				}
			}
		}
		return exts;
	}
	
	public static ArrayList<Downloading> getDownloadingByWebVideoId(int webVideoId) {
		ArrayList<Downloading> downloadingList = null;
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode,Type,Mac,Ext from Downloading where WebVideoId=%d", webVideoId);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sql);
			localDB.close();
			if (list != null && list.size() != 0) {
				downloadingList = getDownloadingFromQueryResult(list);
			}
		}
		return downloadingList;
	}
	
	/**
	 * Several rows can share the same video, season and episode but come from different sites. The
	 * one whose resolved Site has siteId equal to sid is returned, and null if no row matches.
	 */
	public static Downloading getDownloadingByWebVideoId(int webVideoId,int seasonId, int episode, final int sid) {
		Downloading downloading = null;
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode ,Type,Mac,Ext from Downloading where WebVideoId=%d and SeasonId=%d and Episode=%d", webVideoId, seasonId, episode );
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sql);
			localDB.close();
			if (list != null && list.size() != 0) {
				ArrayList<Downloading> dlsList = getDownloadingFromQueryResult(list);
				// pick the entry whose download site matches the requested site id
				for (Downloading item : dlsList) {
					Site site = getDownloadSite(item);
					if (site != null && site.siteId == sid){
						return item;
					}
				}
			}
		}
		return downloading;
	}
	
	/**
	 * Episode numbers here carry the year in their upper digits. For example, year 2015 selects
	 * episodes from 20150000 up to but not including 20160000, ordered by episode.
	 */
	public static ArrayList<Downloading> getDownloadingByWebVideoIdAndYear(int webVideoId, int year) {
		ArrayList<Downloading> downloadingList = null;
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode,Type,Mac,Ext from Downloading where WebVideoId=%d and Episode>=%d and Episode<%d order by Episode", webVideoId, year * 10000, (year + 1) * 10000);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sql);
			localDB.close();
			if (list != null && list.size() != 0) {
				downloadingList = getDownloadingFromQueryResult(list);
			}
		}
		return downloadingList;
	}
	
	public static ArrayList<Downloading> getDownloadingByWebVideoIdAndSeasonId(int webVideoId, int seasonId) {
		ArrayList<Downloading> downloadingList = null;
		String sql = String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode,Type,Mac,Ext from Downloading where WebVideoId=%d and SeasonId=%d order by Episode", webVideoId, seasonId);
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sql);
			localDB.close();
			if (list != null && list.size() != 0) {
				downloadingList = getDownloadingFromQueryResult(list);
			}
		}
		return downloadingList;
	}
	
	/**
	 * The referrer is preferred over the url because it identifies the page the download came
	 * from; if both are empty, the lookup gets null and returns null.
	 */
	public static Site getDownloadSite(Downloading item) {
		Site site = null;
		String url = null;
		if (item != null) {
			if (!Utility.stringIsEmpty(item.referrer))
				url = item.referrer;
			else if (!Utility.stringIsEmpty(item.url))
				url = item.url;
		}
		site = getDownloadSiteByUrl(url);
		return site;
	}

	/**
	 * Matches the URL's host against each known Site by substring: a site matches when its url
	 * value occurs anywhere in the host, and the first match in getSites() order wins. A malformed
	 * URL, an empty url or no match gives null.
	 */
	public static Site getDownloadSiteByUrl(final String url) {
		Site site = null;
		if (!Utility.stringIsEmpty(url)) {
			URL urlObj = null;
			try {
				urlObj = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			if (urlObj != null) {
				String host = urlObj.getHost();
				// Two hosts are rewritten to another domain before matching, so links from those
				// hosts resolve to the same Site entry as the main domain.
				if (host.indexOf("letv.cn") >= 0)
					host = "letv.com";
				else if (host.indexOf("dp.sina.cn") >= 0)
					host = "sina.com.cn";
				ArrayList<Site> sites = Site.getSites();
				if (sites != null && sites.size() != 0) {
					for (Site s : sites) {
						if (host.indexOf(s.url) >= 0) {
							return s;
						}
					}
				}
			}
		}
		return site;
	}
	
	/**
	 * Chooses the next entry in three tiers, each taking only rows with a non-empty Url and taking
	 * the lowest Priority, then Id. First, FAILED rows with FailedCount below MAXTRYCOUNT; then
	 * PENDING rows; then FAILED rows with FailedCount from MAXTRYCOUNT up to 9. For example, a
	 * FAILED row with count 1 is picked before any PENDING row, and a row with count 4 only when
	 * nothing is pending. Rows that reach 10 failures are never chosen.
	 */
	public static Downloading getNextDownloading() {
		Downloading item = null;
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode,Type,Mac,Ext from Downloading where Status=%d and FailedCount<%d and Url is not null and length(Url) > 0 order by Priority,Id limit 1", DOWNLOADSTATUS.FAILED.ordinal(), MAXTRYCOUNT));
			if(list == null || list.size() == 0) {
				list = localDB.query(String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode , Type,Mac,Ext from Downloading where Status=%d and Url is not null and length(Url) > 0 order by Priority,Id limit 1", DOWNLOADSTATUS.PENDING.ordinal()));
			}
			if(list == null || list.size() == 0) {
				list = localDB.query(String.format("select Id,Name,Url,Referrer,Progress,Status,Size,Duration,MediaInfo,PlayPosition,Priority,PlayTime,Folder, WebVideoId, SeasonId, Episode,Type,Mac,Ext from Downloading where Status=%d and FailedCount>=%d and FailedCount<10 and Url is not null and length(Url) > 0 order by Priority,Id limit 1", DOWNLOADSTATUS.FAILED.ordinal(), MAXTRYCOUNT));
			}
			// Closing happens once, after the last query, so the fallback queries reuse the same
			// open database.
			localDB.close();				
			if (list != null && list.size() != 0) {
				item = parseFromDatabase(list.get(0));
			}
		}
		return item;
	}
	
	/**
	 * Searches downloaded entries whose name contains the key anywhere, alphabetically, at most
	 * 20. Apostrophes are doubled, but % and _ in the key still act as LIKE wildcards. Uses select
	 * *, so every column is available to parseFromDatabase.
	 */
	public static ArrayList<Downloading> search(String key) {
		ArrayList<Downloading> downloadingList = null;
		String sql = String.format("select * from Downloading where Name like '%%%s%%' and Status=%d order by Name limit(20)", key == null ? "" : key.replace("'", "''"), DOWNLOADSTATUS.DOWNLOADED.ordinal());
		LocalDatabase localDB = LocalDatabase.openNamed("main.db");
		if (localDB != null) {
			ArrayList<HashMap<String, Object>> list = localDB.query(sql);
			localDB.close();
			if (list != null && list.size() != 0) {
				downloadingList = getDownloadingFromQueryResult(list);
			} 
		}
		return downloadingList;
	}
	
	/**
	 * Returns null for a null or empty input rather than an empty list, which is why the list
	 * readers above also return null when nothing is found.
	 */
	public static ArrayList<Downloading> getDownloadingFromQueryResult(ArrayList<HashMap<String, Object>> queryResult) {
		ArrayList<Downloading> arr = null;
		if (queryResult != null && queryResult.size() > 0) {
			arr = new ArrayList<Downloading>();
			for (int i = 0; i < queryResult.size(); i++) {
				Downloading item = parseFromDatabase(queryResult.get(i));
				if (item != null) {
					arr.add(item);
				}
			}
		}
		return arr;
	}
	
	

	/**
	 * Builds an object from one row map, keyed by column name. Columns the query did not select
	 * are looked up anyway. Size is parsed with Long.parseLong, so it needs a numeric string,
	 * whereas the other numbers go through Utility.parseInt or parseLong.
	 */
	public static Downloading parseFromDatabase(HashMap<String, Object> item) {
		Downloading downloading = new Downloading();
		downloading.id = Utility.parseInt(item.get("Id"));
		downloading.name = (String)item.get("Name");
		downloading.url = (String)item.get("Url");
		downloading.referrer = (String)item.get("Referrer");
		downloading.progress = Utility.parseInt(item.get("Progress"));
		int status = Utility.parseInt(item.get("Status"));
		// Any status number outside 0 to 4 falls back to DOWNLOADED.
		DOWNLOADSTATUS dataStatus = DOWNLOADSTATUS.DOWNLOADED;
		if (status == 0) {
			dataStatus = DOWNLOADSTATUS.PENDING;
		} else if (status == 1) {
			dataStatus = DOWNLOADSTATUS.DOWNLOADING;
		} else if (status == 2) {
			dataStatus = DOWNLOADSTATUS.STOPPED;
		} else if (status == 3) {
			dataStatus = DOWNLOADSTATUS.DOWNLOADED;
		} else if (status == 4) {
			dataStatus = DOWNLOADSTATUS.FAILED;
		}
		downloading.status = dataStatus;
		downloading.size = Long.parseLong((String)item.get("Size"));
		downloading.duration = Utility.parseInt(item.get("Duration"));
		downloading.mediaInfo = (String)item.get("MediaInfo");
		downloading.playPosition = Utility.parseInt(item.get("PlayPosition"));
		downloading.priority = Utility.parseInt(item.get("Priority"));
		downloading.playTime = new Date(Utility.parseLong(item.get("PlayTime")));
		downloading.folder = (String)item.get("Folder");
		downloading.webVideoId = Utility.parseInt(item.get("WebVideoId"));
		downloading.seasonId = Utility.parseInt(item.get("SeasonId"));
		downloading.episode = Utility.parseInt(item.get("Episode"));
		downloading.dlType = Utility.parseInt(item.get("Type"));
		downloading.dlMac = (String)item.get("Mac");
		downloading.ext = (String)item.get("Ext");
		return downloading;
	}
	
	public static ArrayList<HashMap<String, Object>> getAggregateList() {
		return null;
	}
	
	/**
	 * Case-insensitive, locale-aware ordering by name. If either item or either name is null, it
	 * returns -1.
	 */
	public static Comparator<Downloading> compareByName = new Comparator<Downloading>() {
		
		public int compare(Downloading d1, Downloading d2) {
			if (d1 == null || d2 == null) {
				return -1;
			}
			if (d1.name != null && d2.name != null) {
				return Collator.getInstance(Locale.getDefault()).compare(d1.name.toLowerCase(), d2.name.toLowerCase());
			} else {
				return -1;
			}
		}
		
	};
	
	/**
	 * Sorts the most recently played first; a null playTime counts as 0, so entries never played
	 * go last.
	 */
	public static Comparator<Downloading> compareByPlayTime = new Comparator<Downloading>() {
		
		public int compare(Downloading d1, Downloading d2) {
			long a1 = d1.playTime == null ? 0 : d1.playTime.getTime();
			long a2 = d2.playTime == null ? 0 : d2.playTime.getTime();
			return a2 > a1 ? 1 : a2 < a1 ? -1 : 0;
		}
		
	};
	
	/**
	 * Orders by the resolved site's name, case-insensitively in the default locale. A missing site
	 * or site name sorts before one that is present; for example, null against a named site gives
	 * 0 - 1 = -1.
	 */
	public static Comparator<Downloading> compareBySiteName = new Comparator<Downloading>() {
		
		public int compare(Downloading d1, Downloading d2) {
			if (d1 == null || d2 == null) {
				return -1;
			}
			Site s1 = getDownloadSite(d1);
			Site s2 = getDownloadSite(d2);
			if (s1 != null && s2 != null) {
				if (s1.name != null && s2.name != null) {
					return Collator.getInstance(Locale.getDefault()).compare(s1.name.toLowerCase(), s2.name.toLowerCase());
				}
				else {
					return (s1.name == null ? 0 : 1) - (s2.name == null ? 0 : 1);
				}
			} else {
				return (s1 == null ? 0 : 1) - (s2 == null ? 0 : 1);
			}
		}
		
	};
	
	/**
	 * Ascending by duration, shortest first.
	 */
	public static Comparator<Downloading> compareByDuration = new Comparator<Downloading>() {
		
		public int compare(Downloading d1, Downloading d2) {
			return d1.duration> d2.duration ? 1 : d1.duration < d2.duration ? -1 : 0;
		}
		
	};
	/**
	 * Playable once any progress is recorded or the status is DOWNLOADED, provided the "1.m3u8"
	 * playlist exists in the entry's folder. Calling it creates that folder if it was missing.
	 */
	public boolean canPlay(){
		if(progress > 0 || status == DOWNLOADSTATUS.DOWNLOADED){
			return Utility.isFileExists(this.getM3u8FilePath());
		}
		return false;
	}
	/**
	 * Returns a new list with the input's elements in reverse order; it compares no keys, so the
	 * result is descending only if the input was ascending. The input must not be null.
	 */
	public static ArrayList<Downloading> sortDescending(ArrayList<Downloading> downloadings) {
		int size = downloadings.size() - 1;
		ArrayList<Downloading> list = new ArrayList<Downloading>();
		for (int i = size; i>=0; i--) {
			list.add(downloadings.get(i));
		}
		return list;
	}	
}
