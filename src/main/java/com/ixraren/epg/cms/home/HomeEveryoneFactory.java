/*
 * Reuses HomeFactory's parsing for the "everyone" data from "_everyone.json". It then forces every
 * parsed item to item_type 6 and content_type 1, replacing the values that parsing set.
 */
package com.ixraren.epg.cms.home;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeEveryoneFactory extends HomeFactory {
	
	public HomeEveryoneFactory(String cacheDir) {
		super(cacheDir);
	}

	@Override
	protected ArrayList<HomeInfo> analysisData(JsonReader reader) throws IOException {
		ArrayList<HomeInfo> items = super.analysisData(reader);
		
		// The overwrite happens after super's calcItemType, so these fixed values are the ones
		// that remain.
		if(items != null) {
			for(HomeInfo item : items) {
				item.item_type = 6;
				item.content_type = 1;
			}
		}
		
		return items;
	}

	@Override
	protected String createUri(List<String> arrayList) {
		return null;
	}
	
	@Override
	public String getAssertFileName() {
		return "_everyone.json";
	}
}
