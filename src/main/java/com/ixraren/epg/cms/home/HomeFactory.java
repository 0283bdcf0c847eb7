/*
 * Parses the home-screen JSON "data" array into HomeInfo tiles and loads it through
 * HttpJsonFactoryBase. downloaDatas first returns the bundled "_home.json" or the cached copy,
 * then starts a network download. HomeEveryoneFactory extends this class and overrides item types
 * after parsing.
 */
package com.ixraren.epg.cms.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.utils.AtvUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeFactory extends HttpJsonFactoryBase<ArrayList<HomeInfo>> {
	
	public Context mContext;
	
	public HomeFactory(String cacheDir) {
		super(cacheDir);
	}
	
	@Override
    protected ArrayList<HomeInfo> analysisData(JsonReader reader) throws IOException {
		ArrayList<HomeInfo> items = new ArrayList<HomeInfo>(10);
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("data")) {
				reader.beginArray();
				while (reader.hasNext()) {
					reader.beginObject();
					HomeInfo item = new HomeInfo();
					int color = 0;
					while (reader.hasNext()) {
						name = reader.nextName();
						if (name.equals("id")) {
							item.id = reader.nextInt();
						} else if (name.equals("bgimg")) {
							item.bg = reader.nextString();
						} else if (name.equals("content_id")) {
							item.content_id = reader.nextInt();
						} else if (name.equals("title")) {
							item.title = reader.nextString();
						} else if (name.equals("content_type")) {
							// The content type is stored exactly as sent, with no offset or range
							// check, unlike the category parser.
							item.content_type = reader.nextInt();
						} else if (name.equals("layout_type")) {
                            item.layout_type = reader.nextInt();
                        } else if (name.equals("img")) {
                            // The "img" key fills top_img, and further down the "flag" key fills
                            // subtitle.
                            item.top_img = reader.nextString();
						} else if (name.equals("color")) {
							color = reader.nextInt();
						} else if (name.equals("icon")) {
							item.icon = reader.nextString();
						} else if (name.equals("flag")) {
							item.subtitle = reader.nextString();
						} else {
							reader.skipValue();
						}
					}
					// A missing or empty bgimg is replaced by a background computed from color and
					// layout_type.
					if (TextUtils.isEmpty(item.bg)) {
						item.bg = AtvUtils.getMetroItemBackground(color, item.layout_type);
					}
                    item.item_type = item.calcItemType();
					items.add(item);
					reader.endObject();
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return items;
	}

	@Override
	protected String createUri(List<String> arrayList) {
		// downloaDatas passes this null uri on to getCacheFile and readFromCache.
		return null;
	}

	@Override
	public String getAssertFileName() {
		return "_home.json";
	}

	@Override
	public void downloaDatas(List<String> params) {
		cancel();
		
		String uri = createUri(params);
		File cacheFile = getCacheFile(uri);

		// With no cache file, the asset is read using mContext, which setContext must have
		// supplied. Otherwise the cache is read at most once per instance, guarded by
		// cacheReturned.
		if (!cacheFile.exists()) {
			readFromAssert(mContext);
		} else if (mCacheDir != null && cacheReturned == false) {
			cacheReturned = true;
			readFromCache(uri);
		}

        // The download task starts on every call, after any local data has been delivered.
        task = new HttpDownloadTask();
        task.execute(params);
	}

	public void setContext(Context context) {
		mContext = context;
	}
}
