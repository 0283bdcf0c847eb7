/*
 * Parses the launcher category JSON into HomeInfo tiles, each of which may carry a list of
 * ListCataInfo subcategories, and loads it through HttpJsonFactoryBase. downloaDatas first shows
 * local data: the bundled asset when no cache file exists for the versioned uri, otherwise the
 * cache, at most once per instance. It then always starts a network download. setContext must be
 * called before downloaDatas whenever the asset path can be taken.
 */
package com.ixraren.epg.cms.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.epg.list.ListCataInfo;
import com.ixraren.epg.utils.AtvUtils;
import com.ixraren.epg.utils.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CategoryFactory extends HttpJsonFactoryBase<ArrayList<HomeInfo>> {
	
	public Context mContext;
	
	public CategoryFactory(String cacheDir) {
		super(cacheDir);
	}
	
	@Override
    protected ArrayList<HomeInfo> analysisData(JsonReader reader) throws IOException {
		// Only objects inside the top-level "data" array become items; any other top-level key is
		// skipped.
		ArrayList<HomeInfo> items = new ArrayList<HomeInfo>(10);
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("data")) {
				reader.beginArray();
				while (reader.hasNext()) {
					reader.beginObject();
					HomeInfo item = new HomeInfo();
					// The color is kept only for the duration of this object and is used to derive
					// a background when no bgimg is given.
					int color = 0;
					while (reader.hasNext()) {
						name = reader.nextName();
						if (name.equals("id")) {
							item.id = reader.nextInt();
						} else if (name.equals("layout_type")) {
                            item.layout_type = reader.nextInt();
                        } else if (name.equals("content_type")) {
							// category content types are offset by 1000
							item.content_type = reader.nextInt() + 1000;
							// For example, a server value of 2 becomes 1002 and is kept, while 5
							// becomes 1005 and is reset to 1001.
							checkContentType(item);
						} else if (name.equals("bgimg")) {
							item.bg = reader.nextString();
						} else if (name.equals("color")) {
							color = reader.nextInt();
						} else if (name.equals("content_id")) {
							item.content_id = reader.nextInt();
						} else if (name.equals("title")) {
							item.title = reader.nextString();
							Log.d("CategoryFactory", " --------"+item.title);
						} else if (name.equals("icon")) {
							item.icon = reader.nextString();
						} else if("content".equals(name)){
            				// Each object in "content" becomes a ListCataInfo filled from its
            				// title, query and id keys, and other keys are skipped. An item
            				// without this key keeps a null cateList.
            				reader.beginArray();
            				item.cateList = new ArrayList<ListCataInfo>();
            				while(reader.hasNext()){
            					reader.beginObject();	
            					ListCataInfo info=new ListCataInfo();
            					while (reader.hasNext()) {
            						name = reader.nextName();
            						if(name.equals("title")){
                                        info.title= reader.nextString();
            						}else if(name.equals("query")){
                                        info.query=reader.nextString();
            						} else if (name.equals("id")) {
            						    info.id = reader.nextInt();
                                    }else{
        								reader.skipValue();  	
            						}
            					}
            					item.cateList.add(info);
            					reader.endObject();
            				}
            				reader.endArray();
            			}else {
							reader.skipValue();
						}
					}
					// A missing or empty bgimg is replaced by a background computed from the color
					// and layout_type read above.
					if (TextUtils.isEmpty(item.bg)) {
						item.bg = AtvUtils.getMetroItemBackground(color, item.layout_type);
					}
                    // The item type is computed only after the whole object has been read, so it
                    // sees every parsed field.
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
    
    // unknown category content types fall back to 1001
    private void checkContentType(HomeInfo item) {
        // For example, a server content_type of 0 arrives here as 1000 and is changed to 1001.
        if (item.content_type != 1001
                && item.content_type != 1002
                && item.content_type != 1003) {
            item.content_type = 1001;
        }
    }

	@Override
	protected String createUri(List<String> arrayList) {
		// The CMS host and version are both part of the uri, and the cache file is looked up by
		// this uri, so a new version maps to a different cache file.
		return String.format("%slauncher/category?version=%s", UriUtils.getCmsHost(), UriUtils.Version);
	}
	
	@Override
	public String getAssertFileName() {
		return "_category.json";
	}
	
	public static void main(String[] args) {
		System.out.println("test");
	}
	

	@Override
	public void downloaDatas(List<String> params) {
		// Stops any download still running from an earlier call before a new one starts.
		cancel();
		
		String uri = createUri(params); // 此处uri有版本号
		File cacheFile = getCacheFile(uri);

		// With no cache file, the bundled "_category.json" is read using mContext. With one, it is
		// read only if a cache directory is set and nothing was returned from cache yet.
		if (!cacheFile.exists()) {
			readFromAssert(mContext);
		} else if (mCacheDir != null && cacheReturned == false) {
			cacheReturned = true;
			readFromCache(uri);
		}

        // The download starts whichever local source was used, and even when neither was.
        task = new HttpDownloadTask();
        task.execute(params);
	}

	public void setContext(Context context) {
		mContext = context;
	}
}
