/*
 * A list of episodes plus an order flag. setOrder keeps the list's physical order tied to the flag
 * by reversing it whenever the flag changes. parseJson sets the flag directly without reversing,
 * so parsed lists are kept in the order the JSON gives.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class WebVideoItemCollection {
	public static final int kOrderReverse = 0;
	public static final int kOrderSequence = 1;
	
	private int order;
	private ArrayList<WebVideoItem> itemList;
	
	public WebVideoItemCollection()
	{
		itemList = null;
		// New collections default to sequence order with a null list.
		order = kOrderSequence;
	}
	
	public int getOrder()
	{
		return this.order;
	}
	
	public ArrayList<WebVideoItem> getItems()
	{
		return itemList;
	}

	public void setOrder(int order)
	{
		// Any different value reverses the list, even one other than 0 or 1. Example: [1,2,3] in
		// sequence order with setOrder(kOrderReverse) gives [3,2,1]; setting the same order again
		// is a no-op.
		if (this.order != order) {
			this.order = order;
	    	if (itemList != null && itemList.size() > 0) {
	    		Collections.reverse(itemList);
	    	}  		
		}
	}
	
    public static WebVideoItemCollection parseJson(JSONObject json)
    {
        // Null for a null or empty object. After a parse error, the collection is returned with
        // whatever fields were already set.
        if (json == null || json.length() == 0) {
            return null;
        }
        WebVideoItemCollection collection = null;
        try {
        	collection = new WebVideoItemCollection();
            if (json.has("order")) {
            	collection.order = Utility.parseInt(json.get("order"));
            }
            if (json.has("list")) {
            	collection.itemList = WebVideoItem.parseJson(json.getJSONArray("list"));
            }
        }catch(Exception e){
        	e.printStackTrace();
        }
       
        return collection;
    }

}
