/*
 * Holds one live channel and builds it from a JSON object, mapping service keys onto HomeInfo
 * fields and its own current-program fields. build reads exactly one value from the reader, so the
 * reader must be positioned on an element; equals and hashCode both rely on content_id.
 */
package com.ixraren.epg.cms.home.live;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixraren.epg.cms.home.HomeInfo;

import java.io.IOException;

public class TelevisionLiveInfo extends HomeInfo {
	public boolean isMoreItem = false;
	public String programName;
	public String programTime;
	public String current_begin;
	public String current_play;
	public String current_end;
	public String tv_name;
	
	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if(o instanceof TelevisionLiveInfo){
			TelevisionLiveInfo temp =  (TelevisionLiveInfo) o;
			// Two channels are equal when their content ids match or their titles match; a null
			// title matches nothing.
			equal = (this.content_id == temp.content_id) || (this.title != null && this.title.equals(temp.title));
		}
		return equal;
	}
	
	@Override 
	public int hashCode() { 
	     // Uses content_id, which build fills from the "tv_id" key.
	     return this.content_id; 
	}
	
	public static TelevisionLiveInfo build(JsonReader reader) throws IOException{
		
		TelevisionLiveInfo channelInfo = new TelevisionLiveInfo();

		// A JSON null is consumed and yields null instead of an object.
		if (reader.peek().equals(JsonToken.NULL)) {
			reader.nextNull();
			channelInfo = null;
		} else {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if ("id".equals(name)) {
					channelInfo.id = reader.nextInt();
				} else if ("tv_id".equals(name)) {
					// tv_id becomes content_id, kept apart from the "id" key stored in id.
					channelInfo.content_id = reader.nextInt();
				} else if ("tv_name".equals(name)) {
					channelInfo.tv_name = reader.nextString();
				} else if ("tv_icon".equals(name)) {
					channelInfo.icon = reader.nextString();
				} else if ("atv_img".equals(name)) {
					channelInfo.bg = reader.nextString();
				} else if ("current_play".equals(name)) {
					channelInfo.current_play = reader.nextString();
				}else if ("current_begin".equals(name)) {
					channelInfo.current_begin = reader.nextString();
				}else if ("current_end".equals(name)) {
					channelInfo.current_end = reader.nextString();
				} else {
					// Unknown keys are skipped so the following names still line up with their
					// values.
					reader.skipValue();
				}
			}
			reader.endObject();
			// Set only for non-null objects, marking every parsed channel as a player item.
			channelInfo.content_type=HomeInfo.ContentType.PLAYER.ordinal();
		}
		return channelInfo;
	}
}
