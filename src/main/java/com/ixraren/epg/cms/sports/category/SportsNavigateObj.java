/*
 * Parses a navigation entry and its child entries from JSON into SportsCategoryObj fields. The top
 * object's keys fill the entry itself, and each object in its "navigate_item" array becomes a flat
 * child read with the same keys, so children carry no children of their own.
 */
package com.ixraren.epg.cms.sports.category;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class SportsNavigateObj extends SportsCategoryObj {

	public ArrayList<SportsCategoryObj> navigateObjs;
	
	public static SportsNavigateObj build(JsonReader reader) throws IOException{
		SportsNavigateObj info = new SportsNavigateObj();
		SportsCategoryObj sportsChild;
		// childObjs is created even for a null value but is attached only when navigate_item is
		// read.
		ArrayList<SportsCategoryObj> childObjs = new ArrayList<SportsCategoryObj>();
		// A JSON null is consumed and the method returns null.
		if (reader.peek().equals(JsonToken.NULL)) {
			reader.nextNull();
			info = null;
		} else {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if("title".equals(name)){
					info.title = reader.nextString();
				}else if("icon".equals(name)){
					info.icon = reader.nextString();
				}else if("apk_name".equals(name)){
					info.apkName = reader.nextString();
				}else if("url".equals(name)){
					info.url = reader.nextString();
				}else if("content_id".equals(name)){
					info.contentId = reader.nextInt();
				}else if("type".equals(name)){
					info.type = reader.nextInt();
				}else if("id".equals(name)){
					info.id = reader.nextInt();
				}else if("navigate_item".equals(name)){
					reader.beginArray();
					while (reader.hasNext()) {
						reader.beginObject();
						sportsChild = new SportsCategoryObj();
						while (reader.hasNext()) {
							String name2 = reader.nextName();
							if("title".equals(name2)){
								sportsChild.title = reader.nextString();
							}else if("icon".equals(name2)){
								sportsChild.icon = reader.nextString();
							}else if("apk_name".equals(name2)){
								sportsChild.apkName = reader.nextString();
							}else if("url".equals(name2)){
								sportsChild.url = reader.nextString();
							}else if("content_id".equals(name2)){
								sportsChild.contentId = reader.nextInt();
							}else if("type".equals(name2)){
								sportsChild.type = reader.nextInt();
							}else if("id".equals(name2)){
								sportsChild.id = reader.nextInt();
							}else{
								// Keys such as a nested navigate_item are skipped inside a child,
								// so nesting stops at one level.
								reader.skipValue();
							}
						}
						childObjs.add(sportsChild);
						reader.endObject();
					}
					info.navigateObjs = childObjs;
					reader.endArray();
				}else{
					reader.skipValue();
				}
			}
			reader.endObject();
		}
		return info;
	}
}
