/*
 * Holds one video's details parsed from a JSON object by parseJson: its collections (seasons or
 * other groupings), three highlighted episodes, paid content and an optional offline notice.
 * Navigation state lives in currentCollection and currentItem. getWebVideoCollection picks a
 * collection lazily, and setCurrentNavById and the two play-item methods reassign it.
 * getItemByNumber reads currentCollection directly and never triggers that lazy pick, so a
 * collection must be selected before episodes are looked up by number. The play-item methods
 * combine WebPlayHistory records with the recommended episode to choose what to play next.
 */
package com.jalronor.android.model;

import android.content.Context;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.partner.CibnPaidItem;
import com.jalronor.android.partner.PaidItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebVideoInfo {
    public int id;
    public String title;
    public String intro;
    public String label;
    public String imgUrl;
    public ArrayList<String> directors;
    public ArrayList<String> actors;
    public String area;
    public String type;
    public int vd;
    public String pubTime;
    /**
     * Holds the top-level type-1 paid object when it has an id. Otherwise parseJson borrows the
     * paid content of the first, recommended or last episode, in that order.
     */
    public PaidItem paidContent;
    public String partner;
    
    /**
     * Null unless the JSON has a non-empty "info" object; a non-zero code marks the video offline.
     */
    public Info mInfo;
    
    /**
     * Null when the JSON has no "children" key; filled by WebVideoCollection.parseJson.
     */
    private ArrayList<WebVideoCollection> collections = null;
    public WebVideoItem firstEpisode = null;
    /**
     * Parsed from the "firstPlay" key; null when that entry is missing, has eid <= 0 or has an
     * empty title.
     */
    public WebVideoItem recommond = null;
    public WebVideoItem lastUpdateEpisode = null;
    
    /**
     * Set on first use by getWebVideoCollection, then changed by setCurrentNavById,
     * getNextPlayItem and getNextPlayItemCocos2d.
     */
    private WebVideoCollection currentCollection = null;
    private WebVideoItem currentItem = null;
    
    public WebVideoItem getCurrentItem() {
        return currentItem;
    }
    
    public void setCurrentItem(WebVideoItem item) {
    	currentItem = item;
    }
    
    /**
     * Searches only the current collection's items, so the item is null if no collection has been
     * selected yet or no episode has that number.
     */
    public void setCurrentItem(int num) {
    	currentItem = getItemByNumber(num);
    }
    
    
    public ArrayList<WebVideoCollection> getWebVideoCollections() {
    	return collections;
    }
    
    /**
     * Chosen once and then kept: the recommended episode's collection if it exists, else the first
     * collection. Example: recommond.collectionId is 5 but no collection has id 5, so
     * collections.get(0) is used.
     */
    public WebVideoCollection getWebVideoCollection() {
    	if (currentCollection == null) {
    		if (recommond != null && recommond.collectionId > 0) {
    			currentCollection = getNavById(recommond.collectionId);
    		}
    		if (currentCollection == null && collections != null && collections.size() > 0) {
    			currentCollection = collections.get(0);
    		}
    	}
        return currentCollection;
    }
    
    public WebVideoCollection getWebVideoCollection(int position)
    {
    	// Out-of-range or negative positions, and a missing list, give null instead of throwing.
    	if (collections == null || position < 0 || position >= collections.size()) {
    		return null;
    	}
    	return collections.get(position);
    }
    
    /**
     * When no id matches, currentCollection stays as it was and is returned, so the result alone
     * does not show whether the switch happened.
     */
    public WebVideoCollection setCurrentNavById(int id) {
        if (collections != null && collections.size() > 0) {
            for (WebVideoCollection c : collections) {
                if (c.getCollectionId() == id) {
                    currentCollection = c;
                    break;
                }
            }
        }
        return currentCollection;
    }
    
    public WebVideoCollection getNavById(int id) {
        if (collections != null && collections.size() > 0) {
            for (WebVideoCollection c : collections) {
                if (c != null && c.getCollectionId() == id) {
                    return c;
                }
            }
        }
        return null;
    }
    
    public int getNavCount() {
    	return collections == null ? 0 : collections.size();
    }

    public int getNavIndexById(int id) {
    	if (collections != null && collections.size() > 0) {
    		for (int i = 0; i < collections.size(); i++) {
    			WebVideoCollection c = collections.get(i);
    			if (c != null && c.getCollectionId() == id) {
    				return i;
    			}
    		}
    	}
    	// -1 signals that no collection has this id.
    	return -1;
    }
    
    /**
     * Finds the collection whose id equals lastUpdateEpisode.collectionId. If it has no item
     * collection, an empty WebVideoItemCollection is attached, so a found collection always comes
     * back with a non-null item collection.
     */
    public WebVideoCollection getLastEpisodeWebVideoCollection() {
        WebVideoCollection collection = null;
        if (lastUpdateEpisode != null) {
            if (collections != null && collections.size() > 0) {
                for (WebVideoCollection c : collections) {
                    if (c != null && c.getCollectionId() == lastUpdateEpisode.collectionId) {
                        collection = c;
                        break;
                    }
                }
            }
        }
        if (collection != null && collection.getCollection() == null) {
            collection.setCollection(new WebVideoItemCollection());
        }
        return collection;
    }
    
    public WebVideoItem getItemByNumber(int number) {
    	ArrayList<WebVideoItem> list = null; 
    	if (currentCollection != null) {
    		list = currentCollection.getItems();
    	}
    	if (list != null) {
    		for (WebVideoItem item : list) {
    			// Returns the first item with a matching number; a linear scan of the current
    			// collection only.
    			if (item.number == number) {
    				return item;
    			}
    		}
    	}
    	return null;
    }
    
    public WebVideoItemCollection getCurrentWebVideoItemCollection() {
        WebVideoItemCollection collection = null;
        // Goes through getWebVideoCollection, so this call may fix currentCollection for the rest
        // of the object's life.
        WebVideoCollection nav = getWebVideoCollection();
        if (nav != null) {
            collection = nav.getCollection(); 
        }
        return collection;
    }
    
    public WebVideoItemCollection getWebVideoItemCollection(int id) {
    	WebVideoItemCollection collection = null;
        WebVideoCollection nav = getNavById(id);
        if (nav != null) {
            collection = nav.getCollection(); 
        }
        return collection;
    }
    
    /**
     * Computed on the first call and never refreshed, so later changes to collections do not alter
     * the answer.
     */
    Boolean isSingleCache = null;
    public boolean isSingle() {
    	if (isSingleCache == null) {
    		isSingleCache = false;
    	    // Single only when there is exactly one collection and it has both the Single
    	    // collection type and the OfficialMovie content type.
    	    if (collections != null && collections.size() == 1) {
                WebVideoCollection nav = getWebVideoCollection();
                if (nav != null && nav.getCollectionType() == WebVideoCollectionType.Single.ordinal() && 
                		nav.getContentType() == WebVideoContentType.OfficialMovie.ordinal()) {
                	isSingleCache = true;
                }
            }
    	}
    	return isSingleCache;
	}
    
    /**
     * True for two or more collections; with one collection, true only when it is of Year or
     * Season type.
     */
    public boolean hasNav()
    {
    	if (collections == null || collections.size() <= 0) {
    		return false;
    	}
    	
    	if (collections.size() <= 1) {
    		WebVideoCollection nav = getWebVideoCollection();
    		if (nav == null) {
    			return false;
    		}
    		if (nav.getCollectionType() != WebVideoCollectionType.Year.ordinal() && nav.getCollectionType() != WebVideoCollectionType.Season.ordinal()) {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    public boolean isEmpty() {
    	return collections == null || collections.size() == 0;
    }

    public boolean isVideoOffline() {
        // Any non-zero code counts as offline, including negative values.
        return mInfo != null && mInfo.code != 0;
    }
    
    /**
     * An empty string rather than null when no info object was parsed.
     */
    public String getVideoOfflineLable() {
        return mInfo == null ? "" : mInfo.label;
    }
    
    public String getVideoOfflineMessage() {
        return mInfo == null ? "" : mInfo.message;
    }
    
    public WebVideoItem getPreparePlayItem() {
        WebPlayHistory currentHistory = WebPlayHistory.getHistory(id);
        WebVideoItem item = null;
        // History is used only when season, episodeId and episode are all positive. A new item is
        // built from it rather than looked up, so this works before any collection's items are
        // loaded. Example: history season 3, episode 7 gives number 7 and collectionId 3.
        if (currentHistory != null && currentHistory.season > 0 && currentHistory.episodeId > 0 && currentHistory.episode > 0) {
            // 当前有播放记录，推荐这个
            item = new WebVideoItem();
            item.title = currentHistory.episodeTitle;
            item.number = currentHistory.episode;
            item.episodeId = currentHistory.episodeId;
            item.collectionId = currentHistory.season;
            item.desc = currentHistory.episodeDesc;
            item.setPaidContentString(currentHistory.paidContent);
        } else if (recommond != null) {
            // 没有播放记录，使用推荐的剧集
            item = recommond;
        }
        return item;
    }

    // 根据当前的播放记录，返回checkOrder所需要的合集
    // 只对电影有效
    private WebVideoCollection findMovieCollection() {
        // Walks the history's collection ids in the order returned, and the first id that matches
        // a collection with OfficialMovie content wins. Gives null when there are no collections,
        // no history ids or no match.
        WebVideoCollection movie = null;
        if (collections == null || collections.size() == 0) {
            return movie;
        }
        ArrayList<Integer> collectionIds = WebPlayHistory.getCollectionIds(id);
        if (collectionIds == null || collectionIds.size() == 0) {
            return movie;
        }
        
        Iterator<Integer> iter = collectionIds.iterator();
        while(iter.hasNext()) {
            int cid = iter.next();
            for (WebVideoCollection nav : collections) {
                if (nav != null && cid == nav.getCollectionId() && nav.getContentType() == WebVideoContentType.OfficialMovie.ordinal()) {
                    movie = nav;
                    break;
                }
            }
            if (movie != null) {
                break;
            }
        }
        
        return movie;
    }
    
    /**
     * Returns null for a single movie. With checkOrder, history is read for the movie collection,
     * which may replace currentCollection via findMovieCollection; otherwise the video's latest
     * history is used.
     */
    public WebVideoItem getNextPlayItem(boolean checkOrder) {
        WebVideoItem item = null;
        
        // 单片时不推荐
        // 其他时判断上次看到哪里而推荐从哪里开始观看
        if (!isSingle()) {
        	WebPlayHistory check = null;

        	if (checkOrder) {
        	    if (currentCollection == null || currentCollection.getContentType() != WebVideoContentType.OfficialMovie.ordinal()) {
        	        currentCollection = findMovieCollection();
        	    }
        	    if (currentCollection != null) {
        	        check = WebPlayHistory.getHistory(id, currentCollection.getCollectionId());
        	    }
        	} else {
        		check = WebPlayHistory.getHistory(id);
        	}
            // The list is captured before the history's season is selected below, so the
            // first-item fallback at the end comes from the collection that was current at this
            // point.
            WebVideoItemCollection collection = getCurrentWebVideoItemCollection();
            ArrayList<WebVideoItem> list = null;
            if (collection != null) {
            	list = collection.getItems();
            }
            
        	if (check != null && check.season > 0 && check.episodeId > 0 && check.episode > 0) {
        		
        		if (collections != null && collections.size() > 0) {
                    // Switches to the history's season so the next-episode search and
                    // getItemByNumber look in that season.
                    setCurrentNavById(check.season);
        		}
        		
        		// A finished episode moves to its neighbour in display order. Example: in sequence
        		// order the list is [1,2,3] and episode 2 gives 3; in reverse order the list is
        		// [3,2,1], episode 2 is at k=1 and k-1=0 also gives 3. The last episode stays
        		// selected.
        		if (check.isComplete()) {
        			// 自动选集， 播放下一集
        		    int number = check.episode;
                    WebVideoItemCollection vc = getCurrentWebVideoItemCollection();
                    if (vc != null) {
                        ArrayList<WebVideoItem> l = vc.getItems();
                        if (l != null && l.size() > 0) {
                            int s = l.size();
                            for (int k = 0; k < s; k++) {
                                WebVideoItem i = l.get(k);
                                if (i.number == number) {
                                    // 没有下一集时保留当前这一集
                                    item = i;
                                    if (vc.getOrder() == WebVideoItemCollection.kOrderSequence) {
                                        if (k + 1 < l.size()) {
                                            item = l.get(k + 1);
                                        }
                                    } else {
                                        if (k - 1 >= 0) {
                                            item = l.get(k - 1);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

        		} else {
        			// 续播, 播放最后一次观看的集
        			item = getItemByNumber(check.episode);
        		}
        		
        	}
        	else {
        	    // Keeps currentItem unless its paid content is a CibnPaidItem that is neither paid
        	    // nor a preview. Otherwise the recommended episode is looked up by number in the
        	    // current collection.
        	    if (currentItem != null && (currentItem.paidContent == null || currentItem.paidContent.isPaid() || !(currentItem.paidContent instanceof CibnPaidItem) || ((CibnPaidItem)currentItem.paidContent).isPreview())) {
        	        item = currentItem;
        	    } else if (recommond != null) {
        			item = getItemByNumber(recommond.number);
        	    }
        		
        	}
        	
        	if (item == null) {
        		// Final fallback: the first item of the list captured before any season switch.
        		if (list != null && list.size() > 0)
        			item = list.get(0);
        	}
        }
        
        return item;
    }

    /**
     * Unlike getNextPlayItem, this tries currentItem first, also works for single movies, and
     * builds a fresh item from history instead of looking it up. The chosen item is stored as
     * currentItem.
     */
    public WebVideoItem getNextPlayItemCocos2d(boolean checkOrder) {
        
        WebVideoItem item = null;
        
        if (currentItem != null && (currentItem.paidContent == null || currentItem.paidContent.isPaid() || !(currentItem.paidContent instanceof CibnPaidItem) || ((CibnPaidItem)currentItem.paidContent).isPreview())) {
            item = currentItem;
        }
        if (item == null) {
            WebPlayHistory check = null;
            if (checkOrder) {
                if (currentCollection == null || currentCollection.getContentType() != WebVideoContentType.OfficialMovie.ordinal()) {
                    currentCollection = findMovieCollection();
                }
                if (currentCollection != null) {
                    check = WebPlayHistory.getHistory(id, currentCollection.getCollectionId());
                }
            } else {
                check = WebPlayHistory.getHistory(id);
            }
            boolean isSingle = isSingle();
            if (check != null && check.season > 0 && check.episodeId > 0 && check.episode > 0) {
                if(!isSingle){
                    setCurrentNavById(check.season);
                }
                item = new WebVideoItem();
                item.title = check.episodeTitle;
                // An empty history title is filled from a string resource formatted with the
                // episode number, chosen by collection type. With no current collection or
                // context, the bare number is used. Other collection types leave the title empty.
                if (Utility.stringIsEmpty(item.title)) {
                    Context context = Utility.getContext();
                    if (currentCollection != null && context != null) {
                        int collectionType = currentCollection.getCollectionType();
                        if (collectionType == WebVideoCollectionType.Year.ordinal()) {
                            item.title = String.format(context.getString(R.string.videoinfo_episodetitle_year), check.episode);
                        } else if (collectionType == WebVideoCollectionType.Season.ordinal() || collectionType == WebVideoCollectionType.List.ordinal()) {
                            item.title = String.format(context.getString(R.string.videoinfo_episodetitle_list), check.episode);
                        }
                    } else {
                        item.title = "" + check.episode;
                    }
                }
                if(!isSingle){
                    item.desc = check.episodeDesc;
                }
                item.number = check.episode;
                item.collectionId = check.season;
                item.episodeId = check.episodeId;
                item.setPaidContentString(check.paidContent);
            } else if (recommond != null && (!isSingle || !checkOrder)) {
                if(!isSingle){
                    setCurrentNavById(recommond.collectionId);
                }
                item = recommond;
                if(isSingle){
                    // This clears desc on the shared recommond object itself, so later readers of
                    // recommond also see it empty.
                    item.desc = "";
                }
            }
            // Attaches an empty item collection so callers reading the current collection's items
            // get a non-null container.
            if(!isSingle && currentCollection != null && currentCollection.getCollection() == null){
                currentCollection.setCollection(new WebVideoItemCollection());
            }
            if(item != null && item != currentItem){
                currentItem = item;
            }
        }
        return item;
    }
    
    /**
     * Returns null only for a null input. A JSONException stops parsing at that field, and the
     * partly filled info is still returned; for example, a non-integer "vd" leaves every later
     * field unset.
     */
    public static WebVideoInfo parseJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        WebVideoInfo info = new WebVideoInfo();
        try {
            if (json.has("id")) {
                info.id = Utility.parseInt(json.get("id"));
            }
            if (json.has("title")) {
                info.title = json.getString("title");
            }
            if (json.has("intro")) {
                info.intro = json.getString("intro");
            }
            if (json.has("label")) {
                info.label = json.getString("label");
            }
            if (json.has("imgUrl")) {
                info.imgUrl = json.getString("imgUrl");
            }
            if (json.has("vd")) {
                info.vd = json.getInt("vd");
            }
            if (json.has("pubTime")) {
                info.pubTime = json.getString("pubTime");
            }
            info.partner = JsonUtil.getJsonString(json, "partner");
            JSONObject paidContent = JsonUtil.getJsonObject(json, "paidContent");
            // Only type 1 is read as CibnPaidItem, and only when it carries some id.
            if (paidContent != null && JsonUtil.getJsonInt(paidContent, "type", 0) == 1) {
                CibnPaidItem temp = new CibnPaidItem(paidContent);
                if (temp.hasAnyId()) {
                    info.paidContent = temp;
                }
            }
            
            // Array entries are joined with "/", so ["A","B"] becomes "A/B". A missing array gives
            // "" rather than null.
            JSONArray area = JsonUtil.getJsonArray(json, "area");
            StringBuilder sbArea = new StringBuilder();
            if (area != null && area.length() > 0) {
                int length = area.length();
                for (int i = 0; i < length; i++) {
                    try {
                        sbArea.append(area.getString(i));
                        if (i != length - 1) {
                            sbArea.append("/");
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            info.area = sbArea.toString();
            
            JSONArray type = JsonUtil.getJsonArray(json, "type");
            StringBuilder sbType = new StringBuilder();
            if (type != null && type.length() > 0) {
                int length = type.length();
                for (int i = 0; i < length; i++) {
                    try {
                        sbType.append(type.getString(i));
                        if (i != length - 1) {
                            sbType.append("/");
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            info.type = sbType.toString();
            
            // Starts as an empty list, so a missing "actor" key gives an empty list; entries that
            // fail to read are skipped silently.
            ArrayList<String> actors = new ArrayList<String>();
            JSONArray actor = JsonUtil.getJsonArray(json, "actor");
            if (actor != null && actor.length() > 0) {
                int length = actor.length();
                for (int i = 0; i < length; i++) {
                    try {
                        actors.add(actor.getString(i));
                    } catch (JSONException e) {
                        
                    }
                }
            }
            info.actors = actors;
            
            ArrayList<String> directors = new ArrayList<String>();
            JSONArray director = JsonUtil.getJsonArray(json, "director");
            if (director != null && director.length() > 0) {
                int length = director.length();
                for (int i = 0; i < length; i++) {
                    try {
                        directors.add(director.getString(i));
                    } catch (JSONException e) {
                        
                    }
                }
            }
            info.directors = directors;
            
            if (json.has("children")) {
                JSONArray children = JsonUtil.getJsonArray(json, "children");
                info.collections = WebVideoCollection.parseJson(children);
            }
            
            // Any episode's paid content fills info.paidContent only when the top level had none.
            // The order checked is firstEpisode, firstPlay, then lastEpisode.
            info.firstEpisode = parseEpisode("firstEpisode", json);
            if (info.firstEpisode != null && info.firstEpisode.paidContent != null && info.paidContent == null) {
                info.paidContent = info.firstEpisode.paidContent;
            }
            info.recommond = parseEpisode("firstPlay", json);
            if (info.recommond != null && info.recommond.paidContent != null && info.paidContent == null) {
                info.paidContent = info.recommond.paidContent;
            }
            info.lastUpdateEpisode = parseEpisode("lastEpisode", json);
            if (info.lastUpdateEpisode != null && info.lastUpdateEpisode.paidContent != null && info.paidContent == null) {
                info.paidContent = info.lastUpdateEpisode.paidContent;
            }
            // The resolved paid object is then given to each highlighted episode lacking its own;
            // the same instance is shared, not copied.
            if (info.paidContent != null) {
                if (info.firstEpisode != null && info.firstEpisode.paidContent == null) {
                    info.firstEpisode.paidContent = info.paidContent;
                }
                if (info.recommond != null && info.recommond.paidContent == null) {
                    info.recommond.paidContent = info.paidContent;
                }
                if (info.lastUpdateEpisode != null && info.lastUpdateEpisode.paidContent == null) {
                    info.lastUpdateEpisode.paidContent = info.paidContent;
                }
            }
            JSONObject jsonInfo = JsonUtil.getJsonObject(json, "info");
            // An empty "info" object leaves mInfo null, so the video is not treated as offline.
            if (jsonInfo != null && jsonInfo.length() > 0) {
                Info i = new Info();
                
                if (jsonInfo.has("code")) {
                    i.code = jsonInfo.getInt("code");
                }
                if (jsonInfo.has("msg")) {
                    i.message = jsonInfo.getString("msg");
                }
                if (jsonInfo.has("label")) {
                    i.label = jsonInfo.getString("label");
                }
                
                info.mInfo = i;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
    
    /**
     * Returns null when the key is missing, the entry has eid <= 0 or an empty title, or reading
     * it throws.
     */
    private static WebVideoItem parseEpisode(String key, JSONObject json) {
        if (json == null || json.length() == 0 || Utility.stringIsEmpty(key)) {
            return null;
        }
        WebVideoItem item = null;
        if (json.has(key)) {
            try {
                item = new WebVideoItem(json.getJSONObject(key));
                if (item.episodeId <= 0 || Utility.stringIsEmpty(item.title)) {
                    // 无效的返回
                    item = null;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                item = null;
            }
        }
        return item;
    }
    
    /**
     * Offline notice from the "info" object: code, plus "label" and "msg" text.
     */
    public static class Info {
        public int code;
        public String label;
        public String message;
    }
}
