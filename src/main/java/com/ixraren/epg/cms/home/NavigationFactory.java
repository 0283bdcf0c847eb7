/*
 * Reads the "data" array of a JSON object into HomeVideoItem entries. Each entry gets ids, layout,
 * title, icon and a background, which comes either from an image address or from a color code.
 * Other keys are skipped, and every element becomes one entry even when it has none of the known
 * keys.
 */
package com.ixraren.epg.cms.home;

import android.text.TextUtils;
import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.utils.AtvUtils;
import com.ixraren.epg.video.HomeVideoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NavigationFactory extends HttpJsonFactoryBase<ArrayList<HomeVideoItem>> {

	public NavigationFactory(String filePath) {
		super(filePath);
	}

	@Override
	protected ArrayList<HomeVideoItem> analysisData(JsonReader jsonReader) throws IOException {
		ArrayList<HomeVideoItem> dataList = new ArrayList<HomeVideoItem>(10);
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			if (name.equals("data")) {
				jsonReader.beginArray();
				while (jsonReader.hasNext()) {
					jsonReader.beginObject();
					HomeVideoItem info = new HomeVideoItem();
					while (jsonReader.hasNext()) {
						String subName = jsonReader.nextName();
						if (subName.equals("id")) {
							info.id = jsonReader.nextInt();
						} else if (subName.equals("layout_type")) {
							info.layout_type = jsonReader.nextInt();
						} else if (subName.equals("bgimg")) {
							String value = jsonReader.nextString();
							if (!TextUtils.isEmpty(value)) {
								info.bg = value;
							}
						} else if (subName.equals("color")) {
							// The color fills bg only while bg is still empty, and AtvUtils
							// receives whatever layout_type has been read so far, so the color
							// must come after layout_type to use it; a non-empty bgimg that comes
							// later still overwrites the derived value.
							int value = jsonReader.nextInt();
							if (TextUtils.isEmpty(info.bg)) {
								info.bg = AtvUtils.getMetroItemBackground(value, info.layout_type);
							}
						} else if (subName.equals("content_id")) {
							info.content_id = jsonReader.nextInt();
						} else if (subName.equals("relation_id")) {
							info.relation_id = jsonReader.nextInt();
						} else if (subName.equals("title")) {
							// Unlike bgimg, title and icon are stored even when they are empty.
							info.title = jsonReader.nextString();
						} else if (subName.equals("icon")) {
							info.icon = jsonReader.nextString();
						} else {
							jsonReader.skipValue();
						}
					}
					dataList.add(info);
					jsonReader.endObject();
				}
				jsonReader.endArray();
			} else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
		return dataList;
	}

	@Override
	protected String createUri(List<String> params) {
		return null;
	}

    @Override
    public String getAssertFileName() {
        return "_navigation.json";
    }

	public static void main(String[] args) {
		System.out.println("test");
	}
}
