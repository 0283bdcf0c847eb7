/*
 * A JSON envelope with "id", "context", "sessionId" and a nested "content" object. The
 * four-argument constructor builds an outgoing message with a fresh random id. Each getter returns
 * null when its key is missing or the value can't be read as the expected type, and getContentType
 * follows "content" to its type, defaulting to Unknown.
 */
package com.belnovio.android.net.remote;

import com.belnovio.android.net.remote.RemoteContent.RemoteContentType;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RemoteMessage extends JSONObject {
	public RemoteMessage(){
		super();
	}

	public RemoteMessage(JSONObject jo, String[] names)
			throws JSONException {
		super(jo, names);
	}

	public RemoteMessage(JSONTokener x) throws JSONException {
		super(x);
	}

	public RemoteMessage(Map copyFrom) {
		super(copyFrom);
	}

	public RemoteMessage(String json) throws JSONException {
		super(json);
	}

	public RemoteMessage(String strContext, String strSessionId,
			RemoteContent remotecontent) throws JSONException {
		super();

		// Every new message gets a random UUID as its id; ServerManager builds its Search replies
		// by passing the request's id in as the reply's context.
		put("id", UUID.randomUUID().toString());

		put("context", strContext);

		put("sessionId", strSessionId);

		put("content", remotecontent);
	}

	public String getContext() {
		try {
			if (this.has("context"))
				return getString("context");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getId() {
		try {
			if (this.has("id"))
				return this.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getSessionId() {
		try {
			if (this.has("sessionId"))
				return this.getString("sessionId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public RemoteContent getContent(){
		try {
			if (this.has("content")) {
				// getJSONObject throws if "content" is not an object, and the catch then returns
				// null; otherwise the object is wrapped in a new RemoteContent.
				JSONObject subJsObj = this.getJSONObject("content");
				return new RemoteContent(subJsObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public RemoteContentType getContentType(){
		RemoteContentType resType = RemoteContentType.Unknown;
		RemoteContent content = getContent();
		if (content != null){
			resType = content.getContentType();
		}
		return resType;
	}
}
