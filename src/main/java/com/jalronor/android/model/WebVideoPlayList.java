/*
 * Models a video topic as an ordered set of PlayList groups whose items are played as one
 * sequence, and moves topic records between server JSON, a local SQLite store and JSON strings.
 * The parser methods chain together: parserWebVideoPlayList fills the topic fields, hands its
 * "list" array to parserPlayList, and that method calls parserWebVideoPlayItems on each group
 * object. Playback state is a position kept twice, as a group and item pair and as one flat count
 * across all groups, and the navigation methods keep the two in step. The static database methods
 * each open "webvideo.db", run one statement and close it again, with the VodPlayList row for a
 * topic keyed by its topic id. checkVodPlayList deletes that row only when no favorite or history
 * entry still refers to it.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.database.LocalDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebVideoPlayList implements PlayListProvider {
    private ArrayList<PlayList> playLists;
    /**
     * index picks the PlayList and subIndex the item inside it, while currentPos counts the same
     * item across all groups in order. With groups of sizes 3 and 2, index 1 and subIndex 1 match
     * currentPos 4. setIndex and setCurrentPos each update both views together.
     */
    private int index;
    private int subIndex;
    private int currentPos;
    private String thumbnail;
    private String title;
    private String desc;
    private String tags;
    private String author;
    private int id; //topicId
    private int playListId;
    /**
     * Filled from the "tabs" JSON array, with empty strings skipped.
     */
    private ArrayList<String> tabTags;
    /**
     * Set only from a database row; toJsonObject and the insert statement do not carry it.
     */
    private long updateTime;
    /**
     * Every new instance starts at the first item, with no groups and no tab tags.
     */
    public WebVideoPlayList(){
        playLists = new ArrayList<PlayList>();
        index = 0;
        subIndex = 0;
        currentPos = 0;
        tabTags = new ArrayList<String>();
    }

	/**
	 * Returns null for a null or empty object. Any exception in the field block is swallowed, so
	 * fields read before the failure stay set and the rest keep their defaults.
	 */
	public static WebVideoPlayList parserWebVideoPlayList(JSONObject jsonObject) {
		if (jsonObject == null || jsonObject.length() == 0) {
			return null;
		}
		WebVideoPlayList playList = new WebVideoPlayList();
		try {
			if (jsonObject.has("title")) {
				playList.title = jsonObject.getString("title");
			}
            if (jsonObject.has("thumbnail")) {
                playList.thumbnail = jsonObject.getString("thumbnail");
            }
            if (jsonObject.has("tags")) {
                playList.tags = jsonObject.getString("tags");
            }
            if (jsonObject.has("author")) {
                playList.author = jsonObject.getString("author");
            }
           // Only non-empty strings are kept, so ["a", "", "b"] gives the tab tags [a, b].
           if (jsonObject.has("tabs")) {
                JSONArray tabsArray = JsonUtil.getJsonArray(jsonObject, "tabs");
                for (int i = 0; i < tabsArray.length(); i++) {
                    String tag = tabsArray.getString(i);
                    if (!Utility.stringIsEmpty(tag)) {
                        playList.tabTags.add(tag);
                    }
                }
            }
            if (jsonObject.has("desc")) {
                playList.desc = jsonObject.getString("desc");
            }
            // The JSON key "topicId" feeds id, which parseWebVideoPlayList uses as the filter for
            // a valid topic.
            if (jsonObject.has("topicId")) {
                playList.id = Utility.parseInt(jsonObject.get("topicId"));
            }
            if (jsonObject.has("playlistId")) {
                playList.playListId = Utility.parseInt(jsonObject.get("playlistId"));
            }
		} catch (Exception e) {}

        // Groups are parsed outside the try block, so a bad field above does not stop them from
        // loading. A null result from parserPlayList, meaning a null or empty array, adds nothing.
        if (jsonObject.has("list")){
            JSONArray playListArray = JsonUtil.getJsonArray(jsonObject, "list");
            ArrayList<PlayList> playLists = parserPlayList(playListArray);
            if (playLists != null){
                playList.playLists.addAll(playLists);
            }
        }
		return playList;
	}

    /**
     * Returns null for a null or empty array; otherwise it returns a list, which may be empty.
     * Entries that are not JSON objects are skipped. An exception partway through stops the loop
     * and keeps the groups built so far.
     */
    public static ArrayList<PlayList> parserPlayList(JSONArray jsonArray){
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        ArrayList<PlayList> playLists = new ArrayList<PlayList>();
        try {
            for (int i = 0, l = jsonArray.length(); i < l; ++i) {
                Object playListObject = jsonArray.get(i);
                if (playListObject != null && playListObject instanceof JSONObject) {
                    JSONObject playListJsonObject = (JSONObject)playListObject;
                    PlayList playList = new PlayList();
                    if (playListJsonObject.has("title")){
                        playList.setTitle(playListJsonObject.getString("title"));
                    }
                    if (playListJsonObject.has("desc")){
                        playList.setDesc(playListJsonObject.getString("desc"));
                    }
                    if (playListJsonObject.has("id")) {
                        playList.setId(Utility.parseInt(playListJsonObject.get("id")));
                    }
                    if (playListJsonObject.has("icon")) {
                        playList.setIcon(playListJsonObject.getString("icon"));
                    }
                    if (playListJsonObject.has("tags")) {
                        JSONArray tagsArray = JsonUtil.getJsonArray(playListJsonObject, "tags");
                        if (tagsArray != null) {
                            int tagsLen = tagsArray.length();
                            for (int j = 0; j < tagsLen; j++) {
                                String tag = tagsArray.getString(j);
                                if (!Utility.stringIsEmpty(tag)) {
                                    playList.tags.add(tag);
                                }
                            }
                        }
                    }
                    // The items are read from the group object itself, so each group's own "type"
                    // field decides what kind of items it holds.
                    playList.addAll(parserWebVideoPlayItems(playListJsonObject));
                    playLists.add(playList);
                }
            }
        }catch (Exception e){}
        return playLists;
    }

    /**
     * The numeric "type" is matched against the ordinal of TopicItem.TopicItemType, so reordering
     * that enum changes which branch a given number takes. An unknown type, or a missing "type"
     * key, gives an empty list. Only a null object gives null.
     */
    public static ArrayList<PlayItem> parserWebVideoPlayItems(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ArrayList<PlayItem> playItems = new ArrayList<PlayItem>();
        try {
            if (jsonObject.has("type")) {
                int itemType = Utility.parseInt(jsonObject.get("type"));
                // A plain media item: title, media, siteName and siteUrl are strings. The site
                // fields pass through checkNullString, and playerType and stereoType default to 0.
                if (itemType == TopicItem.TopicItemType.TOPICPLAYITEM.ordinal()) {
                    String media = null;
                    if (jsonObject.has("media")) {
                        media = jsonObject.getString("media");
                    }
                    String title = null;
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }
                    String siteName = null;
                    if (jsonObject.has("siteName")) {
                        siteName = jsonObject.getString("siteName");
                    }
                    String siteUrl = null;
                    if (jsonObject.has("siteUrl")) {
                        siteUrl = jsonObject.getString("siteUrl");
                    }
                    int playerType = JsonUtil.getJsonInt(jsonObject, "playerType", 0);
                    int stereoType = JsonUtil.getJsonInt(jsonObject, "stereoType", 0);
                    playItems.add(new ParsePlayItem(title, media, Utility.checkNullString(siteName), Utility.checkNullString(siteUrl),playerType, stereoType));
                } else if (itemType == TopicItem.TopicItemType.TOPICWEBVIDEOITEM.ordinal()) {
                    // The title is read before "media" because the WebVideoItem copies it into
                    // videoTitle.
                    WebVideoPlayItem playItem = new WebVideoPlayItem(null);
                    if (jsonObject.has("title")) {
                        playItem.title = jsonObject.getString("title");
                    }

                    playItem.playerType = JsonUtil.getJsonInt(jsonObject, "playerType", 0);
                    playItem.stereoType = JsonUtil.getJsonInt(jsonObject, "stereoType", 0);

                    if (jsonObject.has("media")) {
                        // JSONObject.get throws when "cid", "eid" or "vid" is missing. The catch
                        // then ends parsing, so this item is never added.
                        JSONObject mediaJsonObject = JsonUtil.getJsonObject(jsonObject, "media");
                        WebVideoItem webVideoItem = new WebVideoItem();
                        webVideoItem.collectionId = Utility.parseInt(mediaJsonObject.get("cid"));
                        webVideoItem.episodeId = Utility.parseInt(mediaJsonObject.get("eid"));
                        webVideoItem.videoId = Utility.parseInt(mediaJsonObject.get("vid"));
                        webVideoItem.videoTitle = playItem.title;
                        playItem.setWebVideoItem(webVideoItem);
                    }
                    playItems.add(playItem);
                }else if (itemType == TopicItem.TopicItemType.TOPICWEBVIDEOCOLLECTION.ordinal()){
                    // Defaults to "" so an episode title still works when the collection has no
                    // title. For example, "Ep1" gives "Ep1", and with the title "Show " it gives
                    // "Show Ep1".
                    String cTitle = "";
                    if (jsonObject.has("title")){
                        cTitle = jsonObject.getString("title");
                    }
                    if (jsonObject.has("data")){
                        JSONObject dataJsonObject = JsonUtil.getJsonObject(jsonObject, "data");
                        JSONArray episodesArray = JsonUtil.getJsonArray(dataJsonObject, "list");
                        for (int j = 0, l = episodesArray.length(); j < l; ++j) {
                            Object object = episodesArray.get(j);
                            if (object != null && object instanceof JSONObject) {
                                JSONObject itemJsonObject = (JSONObject)object;
                                WebVideoItem webVideoItem = new WebVideoItem();
                                WebVideoPlayItem webVideoPlayItem = new WebVideoPlayItem(webVideoItem);

                                // playerType and stereoType come from the outer collection object,
                                // so every episode shares the same values.
                                webVideoPlayItem.playerType = JsonUtil.getJsonInt(jsonObject, "playerType", 0);
                                webVideoPlayItem.stereoType = JsonUtil.getJsonInt(jsonObject, "stereoType", 0);

                                if (itemJsonObject.has("collectionId")){
                                    webVideoItem.collectionId = Utility.parseInt(itemJsonObject.get("collectionId"));
                                }
                                if (itemJsonObject.has("eid")){
                                    webVideoItem.episodeId = Utility.parseInt(itemJsonObject.get("eid"));
                                }
                                // Without an episode title, the play item's title is left unset,
                                // even when the collection has a title.
                                if (itemJsonObject.has("title")){
                                    webVideoItem.title = itemJsonObject.getString("title");
                                    // The play item's title is the collection title followed by
                                    // the episode title.
                                    webVideoPlayItem.title = cTitle + webVideoItem.title;
                                }
                                if (itemJsonObject.has("desc")){
                                    webVideoItem.desc = itemJsonObject.getString("desc");
                                }
                                playItems.add(webVideoPlayItem);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {}
        return playItems;
    }


    /**
     * The string getters here turn null into "", so callers such as splitNames can call trim
     * safely.
     */
    public String getDesc() {
        return desc == null ? "" : desc;
    }

	public void setDesc(String desc) {
		this.desc = desc;
	}

    public String getAuthor() {
        return author == null ? "" : author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTags() {
        return tags == null ? "" : tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * The tags string split at its slashes, e.g. "a/b" gives [a, b]; blank gives an empty list.
     */
    public ArrayList<String> getTagList() {
        return splitNames(getTags());
    }

    /**
     * The author string split at its slashes, like getTagList.
     */
    public ArrayList<String> getAuthorList() {
        return splitNames(getAuthor());
    }

    /**
     * Only the ends of the whole string are trimmed, not each name. Interior empty names survive
     * the split and trailing ones are dropped: "a//b" gives [a, "", b] and "a/b/" gives [a, b].
     */
    private static ArrayList<String> splitNames(String names) {
        ArrayList<String> list = new ArrayList<String>();
        String trimmed = names.trim();
        if (!Utility.stringIsEmpty(trimmed)) {
            for (String name : trimmed.split("/")) {
                list.add(name);
            }
        }
        return list;
    }

    /**
     * A topic of a single video starts playing as soon as it is opened.
     */
    public boolean fastCat() {
        return getPlayCount() == 1;
    }

    public String getThumbnail() {
        return thumbnail == null ? "" : thumbnail;
    }

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

    public int getPlayListId() {
        return playListId;
    }

	/**
	 * Null groups are ignored, so every stored group is non-null.
	 */
	public void addPlayList(PlayList playList) {
		if (playList != null){
            this.playLists.add(playList);
        }
	}

	public int getPlayListCount() {
		return playLists.size();
	}

	/**
	 * Returns null for an index outside 0 to size-1.
	 */
	public PlayList getPlayList(int index) {
		if (index >= 0 && index < playLists.size()){
            return playLists.get(index);
        }
		return null;
	}

	/**
	 * If either index is out of range, the position resets to the first item instead of keeping
	 * the old one. With groups of sizes 3 and 2, setIndex(1, 1) sets currentPos to 4, while
	 * setIndex(2, 0) resets everything to 0.
	 */
	public void setIndex(int index, int subIndex) {
        if (index >= 0 && subIndex >= 0 && index < playLists.size() && subIndex < playLists.get(index).size()){
            this.index = index;
            this.subIndex = subIndex;
            this.currentPos = getPos(this.index, this.subIndex);
        }
        else{
            this.currentPos = 0;
            this.index = 0;
            this.subIndex = 0;
        }
	}

	public int getIndex() {
		return index;
	}

	public int getSubIndex() {
		return subIndex;
	}

    /**
     * Adds the sizes of all groups before index, then adds subIndex. subIndex itself is not
     * range-checked. An out-of-range index gives 0.
     */
    public int getPos(int index, int subIndex){
        if (index < 0 || index >= playLists.size()){
            return 0;
        }

        int pos = 0;
        for (int i = 0; i < index; i++) {
            PlayList l = playLists.get(i);
            pos += l.size();
        }
        pos += subIndex;
        return pos;
    }

	@Override
	public int getPlayCount() {
		// Sums each group's getPlayCount, which the bounds in getNext, getStartItem and getRange
		// rely on.
		int count = 0;
		for (PlayList l : playLists) {
			count += l.getPlayCount();
		}
		return count;
	}

	@Override
	public int getCurrentPos() {
		return currentPos;
	}

	/**
	 * currentPos is stored first, then the groups are walked in order to find the matching group
	 * and item. With sizes 3 and 2, pos 3 gives index 1 and subIndex 0. A pos that no item
	 * reaches, such as a negative one or one past the end, keeps the previous index and subIndex.
	 */
	@Override
	public void setCurrentPos(int pos) {
		this.currentPos = pos;
		int i = 0;
		for (int j = 0; j < playLists.size(); j++) {
			PlayList l = playLists.get(j);
			for (int k = 0; k < l.size(); k++) {
				if (i == currentPos) {
					this.index = j;
					this.subIndex = k;
					return ;
				}
				i++;
			}
		}
	}

	@Override
	public PlayItem getCurrentItem() {
		return getPlayItem(index, subIndex);
	}

	@Override
	public PlayItem getNext() {
		// Moves only while a later item exists. At the last position it returns null and the
		// position stays unchanged.
		if (currentPos < getPlayCount() - 1) {// has next value
			setCurrentPos(currentPos + 1);			
			return getItem(currentPos);
		}
		return null;
	}

	@Override
	public PlayItem getPreview() {
		// Stops at position 0 and returns null there without moving.
		if (currentPos > 0) {
			setCurrentPos(currentPos - 1);
			return getItem(currentPos);
		}
		return null;
	}

	/**
	 * Walks the groups in the same order as setCurrentPos, so a flat position means the same item
	 * in both. It takes time linear in the item count, and an unreached pos returns null.
	 */
	@Override
	public PlayItem getItem(int pos) {
		int i = 0;
		for (int j = 0; j < playLists.size(); j++) {
			PlayList l = playLists.get(j);
			for (int k = 0; k < l.size(); k++) {
				if (i == pos) {
					return l.getItem(k);
				}
				i++;
			}
		}
		return null;
	}

	/**
	 * Only index is checked here; the subIndex bound is left to PlayList.getItem.
	 */
	public PlayItem getPlayItem(int index, int subIndex) {
        if (index >= 0 && index < playLists.size()){
            PlayList l = playLists.get(index);
            return l != null? l.getItem(subIndex) : null;
        }
		return null;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int indexOf(Object object) {
		int i = 0;
		for (int j = 0; j < playLists.size(); j++) {
			PlayList l = playLists.get(j);
			for (int k = 0; k < l.size(); k++) {
				PlayItem item = l.get(k);
				if (item.equals(object)) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	@Override
	public PlayItem getNext(PlayList.PlayListStyle style, boolean all) {
		if (all) {
			return getNext();
		} else {			
			return getItem(currentPos + 1);
		}
	}

	@Override
	public String[] getSubTitles(String url) {
		return null;
	}

    /**
     * Returns null when there are no groups. An out-of-range currentPos, left by setCurrentPos or
     * setCurrentPos-style callers, is reset to the first item before the item is returned.
     */
    @Override
    public PlayItem getStartItem() {
        if (playLists.size() == 0){
            return null;
        }
        int count = getPlayCount();
        if (currentPos < 0 || currentPos >= count){
            currentPos = 0;
            index = 0;
            subIndex = 0;
        }
        return getItem(currentPos);
    }

    /**
     * Gives the flat start, inclusive, and end, exclusive, of one group. With sizes 3, 2 and 4,
     * index 1 gives {3, 5}. An out-of-range index gives null.
     */
    public int[] getRange(int index){
        if (index < 0 || index >= playLists.size()){
            return null;
        }
        int[] ranges = new int[2];
        ranges[0] = 0;
        ranges[1] = 0;
        for (int j = 0; j < playLists.size(); j++) {
            PlayList l = playLists.get(j);
            if (j < index){
                ranges[0] += l.getPlayCount();
            }
            else if (j == index){
                // ranges[1] is still 0 here, so it becomes the start plus this group's count.
                ranges[1] += ranges[0] + l.getPlayCount();
                break;
            }
        }
        return ranges;
    }

    /**
     * Returns the list itself, so changes made by callers alter this object.
     */
    public ArrayList<String> getTabTags() {
        return tabTags;
    }



    /**
     * The ids are written as strings, and null text fields become strings through checkNullString.
     * The keys match those parserWebVideoPlayList reads, but groups, tab tags and updateTime are
     * left out. Any failure returns null.
     */
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("playlistId", String.valueOf(this.playListId));
            object.put("topicId", String.valueOf(this.id));
            object.put("title", Utility.checkNullString(this.title));
            object.put("desc", Utility.checkNullString(desc));
            object.put("author", Utility.checkNullString(author));
            object.put("tags", Utility.checkNullString(tags));
            object.put("thumbnail", Utility.checkNullString(thumbnail));
        }catch (Throwable e){
            object = null;
        }
        return object;
    }
    /**
     * The keys are the column names of VodPlayList. Null or empty data gives null. A text column
     * holding a non-String value makes its cast throw, and the whole row then gives null.
     */
    public static WebVideoPlayList parseFromDatabase(Map<String, Object> data){
        WebVideoPlayList webVideoPlayList = null;
        if (data == null || data.size() == 0){return null;}
        try {
            webVideoPlayList = new WebVideoPlayList();
            webVideoPlayList.id = Utility.parseInt(data.get("Id"));
            webVideoPlayList.playListId = Utility.parseInt(data.get("PlayListId"));
            webVideoPlayList.title = (String)data.get("Title");
            webVideoPlayList.thumbnail = (String)data.get("Thumbnail");
            webVideoPlayList.desc = (String)data.get("Desc");
            webVideoPlayList.author = (String)data.get("Author");
            webVideoPlayList.tags = (String)data.get("Tags");
            webVideoPlayList.updateTime = Utility.parseLong(data.get("UpdateTime"));
        }catch (Exception e){
            webVideoPlayList = null;
        }
        return webVideoPlayList;
    }

    /**
     * Returns "" when the database cannot be opened, when no rows come back, or when building the
     * JSON fails. Otherwise it returns an object with "total", the row count as a string, and
     * "list", the rows as toJsonObject output.
     */
    public static String getLocalRecordWebVideoData(int orderType){
        String resultData = "";
        LocalDatabase localDatabase = LocalDatabase.openNamed("webvideo.db");
        if (localDatabase == null){return resultData;}
        ArrayList<HashMap<String, Object>> dataList = null;
        String sql = "";
        if (orderType == Category.WEBVIDEORECENT) {
            // Joins each topic with its latest PlayTime in the history table, so a topic played
            // many times appears once, most recent first.
            sql = "select a.Id,a.PlayListId,a.Title,a.Desc,a.Author,a.Tags,a.Thumbnail,a.UpdateTime from VodPlayList as a inner join (select Id,max(PlayTime) PlayTime from VodPlayListHistory group by Id) b on a.Id = b.Id order by b.PlayTime desc";
        } else if (orderType == Category.MYFAV) {
            // Favorites are listed with the newest FavoriteTime first.
            sql = "select a.Id,a.PlayListId,a.Title,a.Desc,a.Author,a.Tags,a.Thumbnail,a.UpdateTime from VodPlayList as a inner join VodPlayListFavorite as b on a.Id = b.Id order by b.FavoriteTime desc";
        }
        dataList = localDatabase.query(sql);
        // The database is closed before the rows are turned into objects, so the loop below works
        // only on the returned maps.
        localDatabase.close();
        if(dataList!= null && dataList.size() > 0){
            try {
                JSONArray jsonArray = new JSONArray();
                for(HashMap<String, Object> data : dataList){
                    WebVideoPlayList playList = parseFromDatabase(data);
                    if (playList != null){
                        jsonArray.put(playList.toJsonObject());
                    }
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("total", String.valueOf(jsonArray.length()));
                jsonObject.put("list", jsonArray);
                return jsonObject.toString();
            }catch (Throwable e){}
        }
        return resultData;
    }

    /**
     * Runs the same two queries as getLocalRecordWebVideoData but returns objects. It gives null
     * only when the database cannot be opened, and an empty list when there are no rows.
     */
    public static ArrayList<WebVideoPlayList> getLocalWebVideoPlayList(int type){
        LocalDatabase localDatabase = LocalDatabase.openNamed("webvideo.db");
        if (localDatabase == null) { return null; }
        ArrayList<HashMap<String, Object>> dataList = null;
        String sql = "";
        if (type == Category.WEBVIDEORECENT) {
            sql = "select a.Id,a.PlayListId,a.Title,a.Desc,a.Author,a.Tags,a.Thumbnail,a.UpdateTime from VodPlayList as a inner join (select Id,max(PlayTime) PlayTime from VodPlayListHistory group by Id) b on a.Id = b.Id order by b.PlayTime desc";
        } else if (type == Category.MYFAV) {
            sql = "select a.Id,a.PlayListId,a.Title,a.Desc,a.Author,a.Tags,a.Thumbnail,a.UpdateTime from VodPlayList as a inner join VodPlayListFavorite as b on a.Id = b.Id order by b.FavoriteTime desc";
        }
        dataList = localDatabase.query(sql);
        localDatabase.close();
        ArrayList<WebVideoPlayList> playLists = new ArrayList<WebVideoPlayList>();
        if(dataList!= null && dataList.size() > 0) {
            for (HashMap<String, Object> data : dataList) {
                WebVideoPlayList playList = parseFromDatabase(data);
                if (playList != null) {
                    playLists.add(playList);
                }
            }
        }
        return playLists;
    }

    /**
     * Keeps only entries with a topic id above 0. It returns an empty list, never null, on bad
     * JSON. A failure partway through keeps the entries already added.
     */
    public static ArrayList<WebVideoPlayList> parseWebVideoPlayList(String json) {
        ArrayList<WebVideoPlayList> playLists = new ArrayList<WebVideoPlayList>();
        try {
            JSONObject jsonObject = (JSONObject)Utility.parseJSONObject(json);
            if (jsonObject != null && jsonObject.has("list")){
                JSONArray array = jsonObject.getJSONArray("list");
                for (int i = 0; i < array.length(); i++){
                    WebVideoPlayList playList = parserWebVideoPlayList(array.getJSONObject(i));
                    if (playList != null && playList.getId() > 0){
                        playLists.add(playList);
                    }
                }
            }
        } catch (Exception e) {}

        return playLists;
    }

	/**
	 * Inserts only when no row with this Id exists, so calling it twice adds one row. An existing
	 * row is left unchanged; update refreshes one.
	 */
	public static void insert(WebVideoPlayList webVideoPlayList){
		LocalDatabase localDatabase = LocalDatabase.openNamed("webvideo.db");
		if (localDatabase == null) {return;}
		String commandText = String.format("select Id from VodPlayList where Id=%d", webVideoPlayList.id);
		ArrayList<HashMap<String, Object>> data = localDatabase.query(commandText);
		if (data == null || data.size() == 0) {			
			// Single quotes are doubled because each value is placed inside a quoted SQL string
			// literal: "it's" becomes "it''s".
			String title = !Utility.stringIsEmpty(webVideoPlayList.title)? webVideoPlayList.title.replace("'", "''"):"";
			String desc = !Utility.stringIsEmpty(webVideoPlayList.desc)? webVideoPlayList.desc.replace("'", "''"):"";
            String author = !Utility.stringIsEmpty(webVideoPlayList.author)? webVideoPlayList.author.replace("'", "''"):"";
            String tags = !Utility.stringIsEmpty(webVideoPlayList.tags)? webVideoPlayList.tags.replace("'", "''"):"";
            String thumbnail = !Utility.stringIsEmpty(webVideoPlayList.thumbnail)? webVideoPlayList.thumbnail.replace("'", "''"):"";
			commandText = String.format("insert into VodPlayList (Id,PlayListId,Title,Desc,Author,Tags,Thumbnail,UpdateTime) " +
                            "values (%1$d,%2$d,'%3$s','%4$s','%5$s','%6$s','%7$s',%8$d)",
                    webVideoPlayList.id, webVideoPlayList.playListId, title, desc, author, tags, thumbnail, 0);
			localDatabase.executeNonQuery(commandText);
		}
		localDatabase.close();
	}

    /**
     * Rewrites every column of the row with this Id and stamps UpdateTime with
     * System.currentTimeMillis. Under SQL rules, an Id with no row changes nothing.
     */
    public static void update(WebVideoPlayList webVideoPlayList){
        String title = !Utility.stringIsEmpty(webVideoPlayList.title)? webVideoPlayList.title.replace("'", "''"):"";
        String desc = !Utility.stringIsEmpty(webVideoPlayList.desc)? webVideoPlayList.desc.replace("'", "''"):"";
        String author = !Utility.stringIsEmpty(webVideoPlayList.author)? webVideoPlayList.author.replace("'", "''"):"";
        String tags = !Utility.stringIsEmpty(webVideoPlayList.tags)? webVideoPlayList.tags.replace("'", "''"):"";
        String thumbnail = !Utility.stringIsEmpty(webVideoPlayList.thumbnail)? webVideoPlayList.thumbnail.replace("'", "''"):"";
        LocalDatabase localDatabase = LocalDatabase.openNamed("webvideo.db");
        if (localDatabase == null) {return;}
        String commandText = String.format("update VodPlayList set PlayListId=%1$d,Title='%2$s',Desc='%3$s',Author='%4$s',Tags='%5$s',Thumbnail='%6$s',UpdateTime=%7$d where Id=%8$d",
                webVideoPlayList.playListId, title, desc, author, tags, thumbnail, System.currentTimeMillis(), webVideoPlayList.id);
        localDatabase.executeNonQuery(commandText);
        localDatabase.close();
    }

    public static void deleteVodPlayList(int vodPlayListId){
        String commandText = String.format("delete from VodPlayList where Id=%d", vodPlayListId);
        LocalDatabase localDatabase = LocalDatabase.openNamed("webvideo.db");
        if (localDatabase == null) {return;}
        localDatabase.executeNonQuery(commandText);
        localDatabase.close();
    }

    /**
     * Ids of 0 or less are ignored. The topic row is deleted only when it is neither a favorite
     * nor in the local history, so removing one of those records does not drop a row the other
     * still needs.
     */
    public static void checkVodPlayList(int vodPlayListId){
        if (vodPlayListId <= 0) {return;}
        MyFavorite myFavorite = MyFavorite.getFavoriteByWebVideoId(vodPlayListId, com.jalronor.android.model.VideoDataType.VodPlayList);
        if (myFavorite != null){//is in favorite
            return;
        }
        VodPlayListHistory history = VodPlayListHistory.getHistory(vodPlayListId);
        if (history != null){//is in local history
            return;
        }
        //want to delete
        WebVideoPlayList.deleteVodPlayList(vodPlayListId);
    }
    /**
     * Takes the first matching row only. It returns null when the database cannot be opened, when
     * no row exists, or when parseFromDatabase rejects the row.
     */
    public static WebVideoPlayList getVodPlayListById(int Id){
        WebVideoPlayList webVideoPlayList = null;
        LocalDatabase localDatabase = LocalDatabase.openNamed("webvideo.db");
        if (localDatabase == null) {return null;}
        String commandText = String.format("select * from VodPlayList where Id=%d", Id);
        ArrayList<HashMap<String, Object>> dataList = localDatabase.query(commandText);
        localDatabase.close();
        if (dataList != null && dataList.size() != 0){
            webVideoPlayList = WebVideoPlayList.parseFromDatabase(dataList.get(0));
        }
        return webVideoPlayList;
    }

    /**
     * Reads only topicId, title, desc, author and thumbnail. getString throws on a missing key,
     * and the catch then returns null for the whole result instead of a partial list. Unparseable
     * JSON also gives null.
     */
    public static ArrayList<WebVideoPlayList> parseWebvideoPlayListFromSearchJson(String jsonString){
        JSONObject jsonObject = JsonUtil.getJsonObject(jsonString);
        if (jsonObject != null){
            try {
                ArrayList<WebVideoPlayList> playLists = new ArrayList<WebVideoPlayList>();
                JSONArray playListsArray = jsonObject.getJSONArray("list");
                if (playListsArray != null){
                    for (int i = 0, l = playListsArray.length(); i < l; ++i) {
                        JSONObject playListObject = playListsArray.getJSONObject(i);
                        if (playListObject != null) {
                            int topicId = Utility.parseInt(playListObject.get("topicId"));
                            String title = playListObject.getString("title");
                            String desc = playListObject.getString("desc");
                            String author = playListObject.getString("author");
                            String thumbnail = playListObject.getString("thumbnail");
                            WebVideoPlayList playList = new WebVideoPlayList();
                            playList.setTitle(title);
                            playList.setThumbnail(thumbnail);
                            playList.setAuthor(author);
                            playList.setDesc(desc);
                            playList.setId(topicId);
                            playLists.add(playList);
                        }
                    }

                }
                return playLists;
            }catch (Exception e){}
        }
        return null;
    }

    /**
     * Applies the decode type to every non-null item in every group, so the whole topic plays with
     * one decoder setting.
     */
    public void setDecodeType(int decodeType) {
        if (playLists != null && playLists.size() > 0) {
            for (int i = 0; i < playLists.size(); i ++) {
                PlayList playList = playLists.get(i);
                if (playList != null && playList.size() > 0) {
                    for (int j = 0; j < playList.size(); j ++) {
                        PlayItem playItem = playList.getItem(j);
                        if (playItem != null) {
                            playItem.setDecodeType(decodeType);
                        }
                    }
                }
            }
        }
    }
}
