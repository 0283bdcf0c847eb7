/*
 * A JSON object holding a message payload, whose integer "type" field selects a RemoteContentType.
 * The constructors mirror JSONObject's, plus a key-by-key copy and a typed one that sets "type".
 * The key-event factory adds "code" and "action". getContentType maps "type" back to the enum and
 * falls back to Unknown.
 */
package com.belnovio.android.net.remote;

import com.belnovio.android.util.Utility;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RemoteContent extends JSONObject {
	public static enum RemoteContentType {
		/** 未知 */
		Unknown(0), 
		
		/** 搜索 */
		Search(100), 
		
		/** 加入 */
		SayHello(101), 
		ResponseHello(102),
		
		/** 按键 */
		KeyEvent(200);
		
		private int mValue = 0;
		private RemoteContentType(int nValue){
			mValue = nValue;
		}
		
	    public final int getValue() {
	        return mValue;
	    }

		/**
		 * Maps wire codes back to constants; any code not listed, including 0, yields Unknown, so
		 * 300 gives Unknown.
		 */
		public static RemoteContentType parse(int mType) {
			RemoteContentType resType = null;
			switch (mType) {
			case 100:
				resType = Search;
				break;
				
			case 101:
				resType = SayHello;
				break;
				
			case 102:
				resType = ResponseHello;
				break;

			case 200:
				resType = KeyEvent;
				break;
				
			default:
				resType = Unknown;
			}
			return resType;
		}
	}

	public RemoteContent(){
    	super();
	}

	public RemoteContent(JSONObject jo, String[] names)	throws JSONException {
		super(jo, names);
	}

	public RemoteContent(JSONTokener x) throws JSONException {
		super(x);
	}

	public RemoteContent(Map copyFrom) {
		super(copyFrom);
	}

	public RemoteContent(String json) throws JSONException {
        super(json);
	}
	
	/**
	 * 复制 json 中的所有键值
	 */
	public RemoteContent(JSONObject json) throws JSONException {  
        // Re-puts every key of json, so a plain JSONObject, such as a message's "content" field,
        // can be read through the typed accessors.
        Iterator<String> iterator = json.keys();  
        while(iterator.hasNext()){  
            String key = iterator.next();  
            put(key, json.opt(key));  
        }  
	}
	
	public RemoteContent(RemoteContentType type){
		this();
		try {
			put("type", type.getValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static RemoteContent createKeyEventRemoteContent(int keyCode, int keyAction){
		RemoteContent content = new RemoteContent(RemoteContentType.KeyEvent);
		try {
			content.put("code", keyCode);
			content.put("action", keyAction);
		} catch (JSONException e) {
		}
		return content;
	}
	
	public RemoteContentType getContentType(){
		RemoteContentType resType = RemoteContentType.Unknown;
		try {
			Object object = null;
			// get throws when "type" is absent, and the catch then leaves the result as Unknown,
			// so a missing or unparsable type never escapes as an exception.
			object = get("type");
			resType = RemoteContentType.parse(Utility.parseInt(object));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resType;
	}
}
