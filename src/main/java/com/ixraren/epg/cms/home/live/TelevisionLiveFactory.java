/*
 * Parses a JSON response whose "data" array holds live channel objects into a list, handing each
 * element to TelevisionLiveInfo.build; other top-level keys are skipped.
 */
package com.ixraren.epg.cms.home.live;

import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TelevisionLiveFactory extends HttpJsonFactoryBase<ArrayList<TelevisionLiveInfo>>{

	@Override
	protected ArrayList<TelevisionLiveInfo> analysisData(JsonReader reader)
			throws IOException {
		TelevisionLiveInfo info = null;
		// A response without a "data" key returns this empty list.
		ArrayList<TelevisionLiveInfo> infoList = new ArrayList<TelevisionLiveInfo>(10);
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("data")) {
				reader.beginArray();
				
				while (reader.hasNext()) {
					// build returns null for a JSON null element, so the list can hold null
					// entries.
					info = TelevisionLiveInfo.build(reader);
					infoList.add(info);
				}								
				reader.endArray();
				
			} else {
				reader.skipValue();
			}
		}
		
		reader.endObject();
		return infoList;
	}

	@Override
	protected String createUri(List<String> param) {
		return null;
	}

}
