/*
 * Models one play-history entry for a video reached over a network share (UPnP or Samba) and the
 * static helpers that keep those entries in the NetShareDevicePlayHistory table. Instances travel
 * between components as a Parcelable and can also be Java-serialized, with the transient JSON
 * extras written out as a string. Each static helper gets a DBApi from
 * BaseContentProvider.Default, runs its SQL and closes the handle, and quietly does nothing or
 * returns an empty result when the provider or handle is missing. The insert paths first prune the
 * table once it holds 100 rows, and the single-entry writers then push the saved entry to
 * NetSharePlayHistoryManager. A row whose Id has been negated is treated as failed and is dropped
 * in the next prune.
 */
package com.belnovio.android.net.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.model.DisplayItem;
import com.belnovio.android.util.DBApi;
import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class NetSharePlayHistory extends DisplayItem implements Parcelable , Serializable{
	private static final long serialVersionUID = 3337459080023846420L;
	public static final int PlAYHISTORY_TYPE_UNKNOWN = -1;
	public static final int PlAYHISTORY_TYPE_UPNPFILE = 0;
	public static final int PlAYHISTORY_TYPE_SAMBAFILE = 1;
	public static final String kPlayHistoryCreatorName = "PLAYHISTORY_CREATOR";
	
	/**
	 * Implementations turn a stored history entry back into some other item type T.
	 */
	public static interface PlayHistoryCreator<T>{
		public T createFromPlayHistory(NetSharePlayHistory playHistoryItem);
	}
	
	/**
	 * Both check flags are only stored and read through their accessors; nothing in this class
	 * sets them.
	 */
	private boolean isCheckValid = false;;
	private boolean isChecking = false;
	/**
	 * Lazily filled cache for getCheckConnectedUrl; it stays null until a URL can be built.
	 */
	private String checkConnectedUrl;
	
	/**
	 * A UPnP entry uses its resource directly. A Samba entry wraps the URI-encoded resource with
	 * the local media server's web root. The result is cached only when it is non-null, so an
	 * unknown type or a missing web root is tried again on every call.
	 */
	public String getCheckConnectedUrl() {
		if(checkConnectedUrl == null){
			if(playHistoryType == PlAYHISTORY_TYPE_UPNPFILE){
				checkConnectedUrl = resource;
			}else if(playHistoryType == PlAYHISTORY_TYPE_SAMBAFILE){
				String host = UpnpManager.getInstance().getLocalMediaServer().getMediaWebRoot();
				if(host != null){
					checkConnectedUrl = SambaNativeHelper.sambaWrapfile(Utility.encodeURI(resource), host);
				}
			}
		}
		
		return checkConnectedUrl;
	}
	
	public long getPlayTime() {
		return PlayTime;
	}
	public void setPlayTime(long playTime) {
		this.PlayTime = playTime;
	}

	public int getId() {
		return Id;
	}
	public JSONObject getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(JSONObject extraInfo) {
		this.extraInfo = extraInfo;
	}
	public void setId(int id) {
		Id = id;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getResource() {
		return resource;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setDuration(int duration) {
		this.Duration = duration;
	}
	public int getPlayPosition() {
		return PlayPosition;
	}
	public void setPlayPosition(int playPosition) {
		PlayPosition = playPosition;
	}

	public int getPlayHistoryType() {
		return playHistoryType;
	}
	public void setPlayHistoryType(int playHistoryType) {
		this.playHistoryType = playHistoryType;
	}
	public void setVideoFrameSize(String videoFrameSize){
		this.videoFrameSize=videoFrameSize;
	}
	public String getContentKey() {
		return contentKey;
	}
	public void setContentKey(String contentKey) {
		this.contentKey = contentKey;
	}
	public boolean isCheckValid() {
		return isCheckValid;
	}
	public void setCheckValid(boolean isCheckValid) {
		this.isCheckValid = isCheckValid;
	}
	public boolean isChecking() {
		return isChecking;
	}
	public void setChecking(boolean isChecking) {
		this.isChecking = isChecking;
	}

	/**
	 * Identity is checked in a fixed order. Equal content keys decide alone when both sides have
	 * one. Otherwise title, resource and type must match when both resources are set, else just
	 * title and type. For example, two entries with key "k1" but different titles are equal.
	 */
	@Override
	public boolean equals(Object o) {		
		if(o == null || !(o instanceof NetSharePlayHistory)){
			return false;
		}
		NetSharePlayHistory target = (NetSharePlayHistory)o;
		if(target.contentKey != null && this.contentKey != null)
			return this.contentKey.equals(target.contentKey);
		if(target.resource != null && this.resource != null)
			return this.title.equals(target.title)
				&& this.resource.equals(target.resource)
				&& this.playHistoryType == target.playHistoryType;
		else
			return this.title.equals(target.title)
				&& this.playHistoryType == target.playHistoryType;
	}
	private String title;
	private String resource;
	private String contentKey;
	private int playHistoryType = PlAYHISTORY_TYPE_UNKNOWN;
	/**
	 * Marked transient because writeObject and readObject carry it as a JSON string instead.
	 */
	private transient JSONObject extraInfo = new JSONObject();

	private String videoFrameSize;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in createFromParcel field for field. Adding
	 * or moving a field on only one side shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(resource);
		dest.writeInt(playHistoryType);
		dest.writeString(extraInfo.toString());
		dest.writeString(contentKey);
		dest.writeString(Sample);

		dest.writeString(videoFrameSize);
		dest.writeInt(Duration);
		dest.writeInt(PlayPosition);
		dest.writeLong(PlayTime);
	}
	
	public static final Parcelable.Creator<NetSharePlayHistory> CREATOR = new Parcelable.Creator<NetSharePlayHistory>(){
		@Override
		public NetSharePlayHistory createFromParcel(Parcel source) {
			NetSharePlayHistory netsharePlayhistory = new NetSharePlayHistory();
			netsharePlayhistory.title = source.readString();
			netsharePlayhistory.resource = source.readString();
			netsharePlayhistory.playHistoryType = source.readInt();
			// A missing or malformed extras string is ignored, which leaves the empty JSONObject
			// from the field initializer.
			try {
				netsharePlayhistory.extraInfo = new JSONObject(source.readString());
			} catch (Exception e) {
			}
			netsharePlayhistory.contentKey=source.readString();
			netsharePlayhistory.Sample = source.readString();
			netsharePlayhistory.videoFrameSize = source.readString();
			netsharePlayhistory.Duration=source.readInt();
			netsharePlayhistory.PlayPosition=source.readInt();
			netsharePlayhistory.PlayTime = source.readLong();
			return netsharePlayhistory;
		}

		@Override
		public NetSharePlayHistory[] newArray(int size) {
			return new NetSharePlayHistory[size];
		}
	};

	/**
	 * Default serialization writes the non-transient fields. The extras then follow as a plain
	 * string, or null when they are absent.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(extraInfo == null ? null : extraInfo.toString());
	}

	/**
	 * Instance initializers of a Serializable class do not run on deserialization, so extraInfo
	 * starts null here. A null string leaves it null; a string that fails to parse leaves the
	 * empty object set just before the parse.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String extra = (String) in.readObject();
		if (extra == null) return;
		extraInfo = new JSONObject();
		try {
			extraInfo = new JSONObject(extra);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Resets both the fields declared here and the inherited Duration, PlayPosition, PlayTime and
	 * IsDirectory to empty defaults, with type unknown (-1).
	 */
	public NetSharePlayHistory(){
		title = null;
		resource = null;
		contentKey = null;
		playHistoryType = -1;
		Duration = 0;
		PlayPosition = 0;
		videoFrameSize = null;
		PlayTime = 0;
		IsDirectory = false;
	}
	
	/**
	 * Removes every row from the table.
	 */
	public static void deleteAll() {
		if(BaseContentProvider.Default != null)
		{
			com.belnovio.android.util.DBApi db = BaseContentProvider.Default.getDB();
			if(db != null ){
				String sql = "delete from NetShareDevicePlayHistory";
				db.executeNonQuery(sql);
				db.close();
			}
		}
	}
	
	/**
	 * Keeps each row, including its sample and duration, but zeroes position and time.
	 * getAllPlayHistories filters on both, so afterwards it returns nothing.
	 */
	public static void clearAllPlayHistory() {
		if(BaseContentProvider.Default != null)
		{
			com.belnovio.android.util.DBApi db = BaseContentProvider.Default.getDB();
			if(db != null ){
				String sql = "update NetShareDevicePlayHistory set PlayPosition=?, PlayTime=?";
				db.executeNonQuery(sql, new Object[]{0, 0});
				db.close();
			}
		}
	}
	
	/**
	 * When the title query returns no rows, the table is pruned and each non-null list entry is
	 * inserted. Otherwise the first returned row is parsed and written back with an update keyed
	 * on its own title. Any exception is swallowed, and the handle is closed in every case.
	 */
	public static void addToDB(List<NetSharePlayHistory> history) {
		if(BaseContentProvider.Default != null)
		{
			com.belnovio.android.util.DBApi db = BaseContentProvider.Default.getDB();
			if(db != null ){
				try {
					String sqlQuery = "select * from NetShareDevicePlayHistory where Title=?";
					
					ArrayList<HashMap<String, Object>> lists = db.query(sqlQuery);
					if (lists.size() == 0) {
						String sql = "insert into NetShareDevicePlayHistory (Title, Resource, Type, Extra, ContentKey, Sample, Duration, PlayPosition, VideoFrameSize, PlayTime) values (?,?,?,?,?,?,?,?,?,?)";
						removeUnusedShareNetPlayHistory(db);
						for (NetSharePlayHistory playHistory : history) {
							if(playHistory == null)
								continue;
							db.executeNonQuery(sql,
									new Object[] { playHistory.title,
										playHistory.resource,
										playHistory.playHistoryType,
										playHistory.extraInfo.toString(),
										playHistory.contentKey, 
										playHistory.Sample,
										playHistory.Duration, playHistory.PlayPosition,
										playHistory.videoFrameSize,
										playHistory.PlayTime});
						}
					} else {
						NetSharePlayHistory playHistory = parserFromDatabase(lists.get(0));
						if(playHistory == null)
							return;
						String sql = "update NetShareDevicePlayHistory set Resource=?, Type=?, Extra=?, ContentKey=?, Sample=?,  Duration=? , PlayPosition=?, VideoFrameSize=?, PlayTime=? where Title=?";
						db.executeNonQuery(sql, new Object[] {
								playHistory.resource,
								playHistory.playHistoryType,
								playHistory.extraInfo.toString(),
								playHistory.contentKey,
								playHistory.Sample,
								playHistory.Duration, playHistory.PlayPosition,
								playHistory.videoFrameSize,
								playHistory.PlayTime,
								playHistory.title});
					}

				} catch (Exception e) {
				} finally {
					db.close();
				}
			}
		}
	}
	
	/**
	 * 只返回有播放记录的视频
	 */
	public static ArrayList<NetSharePlayHistory> getAllPlayHistories(){
		// Returns an empty list, never null, when the provider or the handle is missing.
		ArrayList<NetSharePlayHistory> lists = new ArrayList<NetSharePlayHistory>();
		if (BaseContentProvider.Default == null)
			return lists;

		com.belnovio.android.util.DBApi db = BaseContentProvider.Default.getDB();
		if (db == null)
			return lists;

		// Both conditions must hold, so an entry that was started but has no saved position (0) is
		// left out.
		String sql = "select * from NetShareDevicePlayHistory where PlayPosition > 0 and PlayTime > 0";
		ArrayList<HashMap<String, Object>> list = db.query(sql);
		// The rows are already held in the returned list, so the handle can be closed before
		// parsing.
		db.close();
		for (HashMap<String, Object> map : list) {
			NetSharePlayHistory item = parserFromDatabase(map);
			if (item != null)
				lists.add(item);
		}
		return lists;
	}

	/**
	 * Returns every row keyed by content key. When two rows share a key, the later row replaces
	 * the earlier one.
	 */
	public static ConcurrentHashMap<String, NetSharePlayHistory> getAllPlayHistory(){
		ConcurrentHashMap<String, NetSharePlayHistory> concurrentHashMap = new ConcurrentHashMap<String, NetSharePlayHistory>();
		
		if (BaseContentProvider.Default == null)
			return concurrentHashMap;
		com.belnovio.android.util.DBApi db = BaseContentProvider.Default.getDB();
		if (db == null)
			return concurrentHashMap;
		String sql = "select * from NetShareDevicePlayHistory";
		ArrayList<HashMap<String, Object>> list = db.query(sql);
		db.close();
		for (HashMap<String, Object> map : list) {
			NetSharePlayHistory item = parserFromDatabase(map);
			if(item != null){
				concurrentHashMap.put(item.getContentKey(), item);
			}
		}
		
		return concurrentHashMap;
	}

	/**
	 * Deletes only rows matching all four identity columns. A failure is printed and the handle is
	 * still closed.
	 */
	public static void deleteFromDB(NetSharePlayHistory history) {
		if(history == null || BaseContentProvider.Default == null)
			return;
		com.belnovio.android.util.DBApi db = BaseContentProvider.Default.getDB();
		if(db != null ){
			try {
				String sqlQuery = "delete from NetShareDevicePlayHistory where Title=? and Resource=? and Type=? and ContentKey=?";
				db.executeNonQuery(sqlQuery, new Object[]{history.title,  history.resource,history.playHistoryType, history.contentKey});
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Copies one query row into a new entry, column by column. A column absent from the map keeps
	 * the constructor default, so a "select Sample" row gives an entry with only Sample set.
	 * Extras that fail to parse keep the empty JSONObject.
	 */
	public static NetSharePlayHistory parserFromDatabase(HashMap<String, Object> map) {
		if(map == null || map.size() == 0)
			return null;
		NetSharePlayHistory playHistoryItem = new NetSharePlayHistory();
		if(map.containsKey("Id")){
			playHistoryItem.Id = Utility.parseInt(map.get("Id"));
		}
		if(map.containsKey("Title")){
			playHistoryItem.title = (String)map.get("Title");
		}
		if(map.containsKey("Resource")){
			playHistoryItem.resource = (String)map.get("Resource");
		}
		if(map.containsKey("ContentKey")){
			playHistoryItem.contentKey = (String)map.get("ContentKey");
		}
		if(map.containsKey("Sample")){
			playHistoryItem.Sample = (String)map.get("Sample");
		}
		if(map.containsKey("Type")){
			playHistoryItem.playHistoryType = Utility.parseInt(map.get("Type"));
		}
		if(map.containsKey("Duration")){
			playHistoryItem.Duration = Utility.parseInt(map.get("Duration"));
		}
		if(map.containsKey("PlayPosition")){
			playHistoryItem.PlayPosition = Utility.parseInt(map.get("PlayPosition"));
		}
		if(map.containsKey("VideoFrameSize")){
			playHistoryItem.videoFrameSize = (String)map.get("VideoFrameSize");
		}
		if(map.containsKey("PlayTime")){
			playHistoryItem.PlayTime = Utility.parseLong(map.get("PlayTime"));
		}
		if(map.containsKey("Extra")){
			String extra = (String)map.get("Extra");
			try {
				playHistoryItem.extraInfo = new JSONObject(extra);
			} catch (Exception e) {
			}
		}

		return playHistoryItem;
	}

	/**
	 * Returns a platform label in place of a size: "dlna" for UPnP, "samba" for Samba, and an
	 * empty string for any other type.
	 */
	@Override
	public String getSize() {
		String platform = "";
		if(playHistoryType == PlAYHISTORY_TYPE_UPNPFILE){
			platform = "dlna";
		}else if(playHistoryType == PlAYHISTORY_TYPE_SAMBAFILE){
			platform = "samba";
		}
		return platform;
	}

	/**
	 * Uses the decoded resource path. Requiring a dot index above 0 makes "/a/movie.mp4" give
	 * "mp4", while ".mkv" or a path with no dot gives "".
	 */
	@Override
	public String getExt() {
		String path = getFilePath();
		if(path == null)
			return "";
		int lastIndex = path.lastIndexOf(".");
		if(lastIndex > 0){
			return path.substring(lastIndex + 1);
		}
		return "";
	}

	@Override
	public String getFileName() {
		return com.belnovio.android.util.Utility.decode(title);
	}

	@Override
	public String getFilePath() {
		return com.belnovio.android.util.Utility.decode(resource);
	}
	
	@Override
	public String getVideoFrameSize() {
		return videoFrameSize;
	}

	/**
	 * Negates the Id of the row with startId, so 42 becomes -42. The next prune then deletes that
	 * row. Returns true whenever the provider exists, even when the handle is missing or the
	 * update fails.
	 */
	public static boolean updateNetShareInfoFailed(int startId) {
		 if(BaseContentProvider.Default != null){
				com.belnovio.android.util.DBApi db = BaseContentProvider.Default.getDB();
				try {
					if(db != null ){
					String sql = String.format("update NetShareDevicePlayHistory set Id=-Id where Id = %d", startId);	
					db.executeNonQuery(sql);
					}
				} catch (Exception e) {
					
				}
				finally{
					if(db != null)
						db.close();
				}
				return true;
			}
		 return false;
	}

	/**
	 * Looks the entry up by title, resource, content key and type, passing the type as a string. A
	 * new entry is inserted after pruning and without a Sample column. An existing one has its
	 * extras, duration, position, frame size and play time updated. The handle is closed before
	 * the manager is told of the change.
	 */
	public static void addPlayHistoryToDB(NetSharePlayHistory playHistory) {
		if (playHistory == null || BaseContentProvider.Default == null)
			return;
		com.belnovio.android.util.DBApi db = BaseContentProvider.Default.getDB();
		if (db != null) {
			// This query, and its match in updateNetShareInfo, binds the arguments in the order
			// title, resource, content key, type. That order is different from the update
			// statements, which bind type before content key.
			ArrayList<HashMap<String, Object>> list = db.query("select * from NetShareDevicePlayHistory where Title=? and Resource=? and ContentKey=? and Type=?", new String[] {
					playHistory.getTitle(), playHistory.getResource(),
					playHistory.getContentKey(),
					"" + playHistory.getPlayHistoryType() });
			if (list == null || list.size() == 0){
				String sql = "insert into NetShareDevicePlayHistory (Title, Resource, Type, Extra, ContentKey, Duration, PlayPosition, VideoFrameSize, PlayTime) values (?,?,?,?,?,?,?,?,?)";
				removeUnusedShareNetPlayHistory(db);
				db.executeNonQuery(sql,
						new Object[] { playHistory.getTitle(),
							playHistory.getResource(),
							playHistory.getPlayHistoryType(),
							playHistory.getExtraInfo().toString(),
							playHistory.getContentKey(),
							playHistory.Duration,
							playHistory.PlayPosition,
							playHistory.getVideoFrameSize(),
							playHistory.PlayTime });
			}
			else{
				String sql = "update NetShareDevicePlayHistory set Extra=?, Duration=?, PlayPosition=?, VideoFrameSize=?, PlayTime=? where Title=? and Resource=? and Type=? and ContentKey=?";
				db.executeNonQuery(sql, new Object[] {
						playHistory.getExtraInfo().toString(),
						playHistory.Duration,
						playHistory.PlayPosition,
						playHistory.getVideoFrameSize(),
						playHistory.PlayTime,
						playHistory.getTitle(),
						playHistory.getResource(),
						playHistory.getPlayHistoryType(),
						playHistory.getContentKey()});
			}
			db.close();
			NetSharePlayHistoryManager.getInstance().updateNetShareHistory(playHistory);
		}
	}

	/**
	 * Does nothing unless the sample file exists. Sample and duration are also written onto the
	 * passed object, so the manager receives them along with the saved row.
	 */
	public static void updateNetShareInfo(NetSharePlayHistory playHistory, String sampleFile, int duration) {
		if (playHistory == null || !Utility.isFileExists(sampleFile) || BaseContentProvider.Default == null)
			return;
		com.belnovio.android.util.DBApi db = BaseContentProvider.Default.getDB();
		if (db == null)
			return;
		
		playHistory.Sample = sampleFile;
		playHistory.Duration = duration;
		ArrayList<HashMap<String, Object>> list = db.query("select * from NetShareDevicePlayHistory where Title=? and Resource=? and ContentKey=? and Type=?", new String[] {
				playHistory.getTitle(), playHistory.getResource(),
				playHistory.getContentKey(),
				"" + playHistory.getPlayHistoryType() });

		if (list == null || list.size() == 0){
			String sql = "insert into NetShareDevicePlayHistory (Title, Resource, Type, Extra, ContentKey, Sample, Duration, PlayPosition, VideoFrameSize, PlayTime) values (?,?,?,?,?,?,?,?,?,?)";
			removeUnusedShareNetPlayHistory(db);
			db.executeNonQuery(sql,
					new Object[] { playHistory.getTitle(),
						playHistory.getResource(),
						playHistory.getPlayHistoryType(),
						playHistory.getExtraInfo().toString(),
						playHistory.getContentKey(),
						sampleFile,
						duration,
						playHistory.PlayPosition,
						playHistory.getVideoFrameSize(),
						playHistory.PlayTime });
		}else{
			String sql = "update NetShareDevicePlayHistory set Extra=?, Sample=?, Duration=?, PlayPosition=?, VideoFrameSize=?, PlayTime=? where Title=? and Resource=? and Type=? and ContentKey=?";
			db.executeNonQuery(sql, new Object[] {
					playHistory.getExtraInfo().toString(),
					sampleFile,
					duration,
					playHistory.PlayPosition,
					playHistory.getVideoFrameSize(),
					playHistory.PlayTime,
					playHistory.getTitle(),
					playHistory.getResource(),
					playHistory.getPlayHistoryType(),
					playHistory.getContentKey()});
		}
		db.close();
		NetSharePlayHistoryManager.getInstance().updateNetShareHistory(playHistory);
	}
	
	/**
	 * Acts as a cursor: it returns the row with the smallest Id greater than startId, or null at
	 * the end. Starting from 0 skips every negated (failed) row.
	 */
	public static NetSharePlayHistory getNetSharePlayHistoryByStartId(int startId) {
		ArrayList<NetSharePlayHistory> list = getNetSharePlayHistoryFromDatabase("select * from NetShareDevicePlayHistory where Id>? order by Id asc LIMIT 1", new String[]{String.valueOf(startId)});
		return list != null && list.size() > 0 ? list.get(0) : null;
	}
	/**
	 * Collects the sample paths that are not empty. Rows without a sample are skipped.
	 */
	public static ArrayList<String> getAllSamples() {
		ArrayList<String> lists = new ArrayList<String>();
		if (BaseContentProvider.Default == null)
			return lists;

		com.belnovio.android.util.DBApi db = BaseContentProvider.Default.getDB();
		if (db == null)
			return lists;

		String sql = "select Sample from NetShareDevicePlayHistory";
		ArrayList<HashMap<String, Object>> list = db.query(sql);
		db.close();
		if(list != null){
			for (HashMap<String, Object> map : list) {
				String sampleFile = (String)map.get("Sample");
				if(!Utility.stringIsEmpty(sampleFile))
					lists.add(sampleFile);
			}
		}
		return lists;
	}
	
	/**
	 * Returns null when there is no provider but an empty list when the handle is missing, so
	 * callers must handle both results.
	 */
	private static ArrayList<NetSharePlayHistory> getNetSharePlayHistoryFromDatabase(String sql, String[] args){
		if (BaseContentProvider.Default == null)
			return null;
		com.belnovio.android.util.DBApi db = BaseContentProvider.Default.getDB();
		ArrayList<NetSharePlayHistory> lists = new ArrayList<NetSharePlayHistory>();
		if (db == null)
			return lists;
		
		ArrayList<HashMap<String, Object>> list = db.query(sql, args);
		db.close();
		if(list != null){
			for (HashMap<String, Object> map : list) {
				NetSharePlayHistory item = parserFromDatabase(map);
				if(item != null){
					lists.add(item);
				}
			}
		}
		
		return lists;
	}

	/**
	 * Runs only once the table holds at least 100 rows, counted before anything is removed. It
	 * first drops every negated-Id row. It then drops the 20 rows with the oldest PlayTime, and
	 * removes each dropped content key from the manager.
	 */
	private static void removeUnusedShareNetPlayHistory(com.belnovio.android.util.DBApi dbApi) {
		if(dbApi == null)
			return;
		try {
			ArrayList<HashMap<String, Object>> list = dbApi.query("select Id from NetShareDevicePlayHistory");
			if (list == null || list.size() < 100)
				return;
			list = dbApi.query("select ContentKey from NetShareDevicePlayHistory where Id < 0");
			if (list != null && list.size() > 0) {
				try {
					dbApi.executeNonQuery("delete from NetShareDevicePlayHistory where Id < 0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (HashMap<String, Object> map : list) {
					if (map != null && map.containsKey("ContentKey")) {
						String contentKey = (String) map.get("ContentKey");
						NetSharePlayHistoryManager.getInstance().removeNetShareHistory(contentKey);
					}
				}
			}
			// The select and the delete subquery use the same ordering and limit, so the content
			// keys sent to the manager match the rows being removed.
			list = dbApi.query("select Id,ContentKey from NetShareDevicePlayHistory order by PlayTime asc LIMIT 20");
			if (list != null && list.size() > 0) {
				try {
					dbApi.executeNonQuery("delete from NetShareDevicePlayHistory where Id in (select Id from NetShareDevicePlayHistory order by PlayTime asc LIMIT 20)");
				} catch (Exception e) {
					e.printStackTrace();
				}

				for (HashMap<String, Object> map : list) {
					if (map != null && map.containsKey("ContentKey")) {
						String contentKey = (String) map.get("ContentKey");
						NetSharePlayHistoryManager.getInstance().removeNetShareHistory(contentKey);
					}
				}
				// The last selected row is the most recently played of the 20 removed. If the
				// stored start id is positive and below that row's Id, for example 5 against 37,
				// it is moved up to 37.
				HashMap<String, Object> minMap = list.get(list.size() - 1);
				int lastId = Utility.parseInt(minMap.get("Id"));
				int minId = BaseSetting.getConfigInt("config_netsharemediainfo_startid", 0);
				if (minId > 0 && minId < lastId)
					BaseSetting.setConfig("config_netsharemediainfo_startid", String.valueOf(lastId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
