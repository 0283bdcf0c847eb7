/*
 * Reads a JSON envelope and returns the navigation tree under its "data" key, built by
 * SportsNavigateObj.build. Without a "data" key an empty SportsNavigateObj is returned; a null
 * "data" value yields null.
 */
package com.ixraren.epg.cms.sports.category;

import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;

import java.io.IOException;
import java.util.List;

public class SportsCategoryFactory extends HttpJsonFactoryBase<SportsNavigateObj>{

	@Override
	protected SportsNavigateObj analysisData(JsonReader reader)
			throws IOException {
		SportsNavigateObj info = new SportsNavigateObj();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if ("data".equals(name)) {
				info = SportsNavigateObj.build(reader);
			}else{
				reader.skipValue();
			}
		}
		reader.endObject();
		return info;
	}

	@Override
	protected String createUri(List<String> param) {
		return null;
	}

}
