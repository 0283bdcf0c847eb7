/*
 * Holds one collection of web video items with its id, title, num, episode count and two type
 * codes, read from JSON. The JSONArray form of parseJson parses each element with the JSONObject
 * form, drops elements that fail, and then sorts the list by num in descending order through
 * sortSeason. getWebVideoNav then finds a collection by collectionId. The items themselves live in
 * a WebVideoItemCollection attached separately with setCollection.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebVideoCollection {	
	public void setCollection(WebVideoItemCollection collection) {
		this.collection = collection;
	}
	
	public WebVideoItemCollection getCollection() {
		return collection;
	}
	
	public ArrayList<WebVideoItem> getItems() {
		// Returns null when no item collection has been set.
		return this.collection == null ? null : this.collection.getItems();
	}
	
	public int getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(int collectionType) {
		this.collectionType = collectionType;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(int collectionId) {
		this.collectionId = collectionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
	
	public int getEpisodeCount() {
		return this.episodeCount;
	}
	
	/**
	 * Sets episodeCount, the value getEpisodeCount returns.
	 */
	public void setCount(int count) {
		this.episodeCount = count;
	}

	private int collectionType;
	private int contentType;
	private int collectionId;
	private String title;
	private int num;
	private int episodeCount;
	private WebVideoItemCollection collection;
	
	public WebVideoCollection(int collectionId, String title)
	{
		this.collectionId = collectionId;
		this.title = title;
	}
	
	
	public  WebVideoCollection()
	{
		
	}
	/**
	 * Absent keys keep their defaults. A JSONException stops reading the remaining keys, but the
	 * partly filled collection is still returned. Returns null only for a null or empty object.
	 */
	public static WebVideoCollection parseJson(JSONObject object)
	{
		if(object == null || object.length() == 0)
		{
			return null;
		}
		
		WebVideoCollection collection = new WebVideoCollection();
		try {
		
			if (object.has("collectionId")) {
				collection.collectionId = Utility.parseInt(object.get("collectionId"));
			}
			
			if (object.has("title")) {
				collection.title = object.getString("title");
			}
			
			if (object.has("num")) {
				collection.num = Utility.parseInt(object.get("num"));
			}
			
			if (object.has("episodeCount")) {
				collection.episodeCount = Utility.parseInt(object.get("episodeCount"));
			}
			
			if (object.has("collectionType")) {
				collection.collectionType = Utility.parseInt(object.get("collectionType"));
			}
			
			if (object.has("contentType")) {
				collection.contentType = Utility.parseInt(object.get("contentType"));
			}
			
		} catch (JSONException e) {
			//nothing to do
		}
		
		return collection;
	}
	
	/**
	 * Returns the first non-null collection whose collectionId equals num, or null for a missing
	 * or empty list, a negative num or no match.
	 */
	public static WebVideoCollection getWebVideoNav(ArrayList<WebVideoCollection> collections, int num)
	{
		if(collections == null || collections.size()==0 || num < 0)
		{
			return null;
		}
		
        for(WebVideoCollection collection : collections)
        {
        	if(collection != null)
        	{
        		if(collection.collectionId == num)
        		{
        			return collection;
        		}
        	}
        }

        return null;
	}
	
	/**
	 * Returns null for a null or empty array. Otherwise it returns the parsed collections,
	 * skipping elements that are not objects or that parse to null, sorted by num from highest to
	 * lowest.
	 */
	public static ArrayList<WebVideoCollection> parseJson(JSONArray array)
	{
		if (array == null || array.length() == 0) {
			return null;
		}
		ArrayList<WebVideoCollection> collections = new ArrayList<WebVideoCollection>();
		WebVideoCollection collection;
		int length = array.length();
		for ( int i = 0 ; i < length ; i++) {
			collection = null;
			try {
				collection = WebVideoCollection.parseJson(array.getJSONObject(i));
			} catch (JSONException e) {
				//nothing to do
			}
			if (collection == null) {
				continue;
			}
			collections.add(collection);
		}
		
		WebVideoCollection.sortSeason(collections, false); //按季数降序排
		
		return collections;
	}
	
	/**
	 * Sorts the list in place by num. Collections.sort is stable, so collections with equal num
	 * keep their input order. For example, nums 1, 3, 2 give 3, 2, 1 when descending and 1, 2, 3
	 * when ascending.
	 */
	public static void sortSeason(ArrayList<WebVideoCollection> list, final boolean ascending) {
		Collections.sort(list, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				WebVideoCollection c1 = (WebVideoCollection)lhs;
				WebVideoCollection c2 = (WebVideoCollection)rhs;
				if (ascending) {
					return c1.num <= c2.num ? (c1.num < c2.num ? -1 : 0) : 1;
				} else {
					return c1.num < c2.num ? 1 : (c1.num == c2.num ? 0 : -1);
				}
			}
		});
	}
}
