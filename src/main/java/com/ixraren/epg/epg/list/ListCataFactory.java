/*
 * Reads categories from a JSON object whose data object holds a content array, turning each array
 * element into a ListCataInfo with its title, query and id. Every other key at each of the three
 * levels is skipped whole, so the walk stays aligned with the stream. A response without data or
 * content yields an empty list, not null.
 */
package com.ixraren.epg.epg.list;

import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListCataFactory extends HttpJsonFactoryBase<ArrayList<ListCataInfo>> {

	@Override
	protected ArrayList<ListCataInfo> analysisData(JsonReader reader) throws IOException {
		// Capacity 10 is only a sizing hint; the list grows past it.
		ArrayList<ListCataInfo> catas = new ArrayList<ListCataInfo>(10);
		reader.beginObject();
		while(reader.hasNext()){

			String nameObj = reader.nextName();
			if(nameObj.equals("data")){
				reader.beginObject();
				while(reader.hasNext()){
					String raNameObj = reader.nextName();
					if(raNameObj.equals("content")){
						// content node
						reader.beginArray();
						while (reader.hasNext()) {
							reader.beginObject();
							ListCataInfo cataInfo = new ListCataInfo();
							while (reader.hasNext()) {
								String name = reader.nextName();
								if (name.equals("title")) {
									cataInfo.title = reader.nextString();
								} else if (name.equals("query")){
									cataInfo.query = reader.nextString();
								} else if (name.equals("id")){
									// nextInt also accepts a string holding an integer, but throws
									// on non-numeric text.
									cataInfo.id = reader.nextInt();
								} else {
									reader.skipValue();
								}
							}
							catas.add(cataInfo);
							reader.endObject();
						}
						reader.endArray();
					}
					else{
						reader.skipValue();
					}
				}
				
				reader.endObject();
			}
			else{
				reader.skipValue();
			}
		}
		reader.endObject();
		return catas;
	}

	@Override
	protected String createUri(List<String> args) {
		return null;
	}

}
