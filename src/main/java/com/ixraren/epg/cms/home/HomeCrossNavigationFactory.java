/*
 * Parses cross-navigation JSON into a list of HomeCrossInfo groups. Each object in the "data"
 * array yields a horizontal header item built from its own keys, plus a vertical item list built
 * from its "navigate_item" array. createUri returns null, so this factory gives no server address.
 * The asset file name depends on the TV flag and the prison status, so setIfIsTv must be called
 * before getAssertFileName.
 */
package com.ixraren.epg.cms.home;

import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.utils.AtvUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeCrossNavigationFactory extends HttpJsonFactoryBase<ArrayList<HomeCrossInfo>> {
    /**
     * Selects the TV variants of the asset file names; it is false until setIfIsTv is called.
     */
    private boolean ifIsTV = false;

    public HomeCrossNavigationFactory(String cacheDir) {
        super(cacheDir);
    }

    public void setIfIsTv(boolean tv) {
        ifIsTV = tv;
    }

    @Override
    protected ArrayList<HomeCrossInfo> analysisData(JsonReader reader) throws IOException {
        ArrayList<HomeCrossInfo> items = new ArrayList<HomeCrossInfo>(15);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("data")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // A new group and header item are created for each element of "data", so no
                    // field carries over between elements.
                    HomeCrossInfo cross = new HomeCrossInfo();
                    HomeCrossItemInfo mInfoHor = new HomeCrossItemInfo();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        if (name.equals("apk_name")) {
                            // The header's package name is trimmed, but vertical items store
                            // apk_name untrimmed.
                            mInfoHor.packageName = reader.nextString().trim();
                        } else if (name.equals("navigate_item")) {
                            // The keys map the same way as for the header: icon to iconUri,
                            // icon_selc to selectedIconUri, type to content_type, and surl to
                            // safe_url. Unknown keys are skipped.
                            reader.beginArray();
                            ArrayList<HomeCrossItemInfo> verList = new ArrayList<HomeCrossItemInfo>(
                                    15);
                            while (reader.hasNext()) {
                                HomeCrossItemInfo item = new HomeCrossItemInfo();
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    name = reader.nextName();
                                    if (name.equals("title")) {
                                        item.title = reader.nextString();
                                    } else if (name.equals("icon")) {
                                        item.iconUri = reader.nextString();
                                    } else if (name.equals("icon_selc")) {
                                        item.selectedIconUri = reader.nextString();
                                    } else if (name.equals("type")) {
                                        item.content_type = reader.nextInt();
                                    } else if (name.equals("surl")) {
                                        item.safe_url = reader.nextString();
                                    } else if (name.equals("content_id")) {
                                        item.content_id = reader.nextString();
                                    } else if (name.equals("apk_name")) {
                                        item.packageName = reader.nextString();
                                    } else if (name.equals("id")) {
                                        item.id = reader.nextInt();
                                    } else if (name.equals("url")) {
                                        item.url = reader.nextString();
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                                verList.add(item);
                            }
                            reader.endArray();
                            // When "navigate_item" is absent, mListInfoVer stays null, and
                            // HomeCrossInfo.toString allows for that.
                            cross.mListInfoVer = verList;
                        } else if (name.equals("title")) {
                            mInfoHor.title = reader.nextString();
                            // The group title mirrors the header title and stays null if the
                            // object has no "title".
                            cross.title = mInfoHor.title;
                        } else if (name.equals("type")) {
                            mInfoHor.content_type = reader.nextInt();
                        } else if (name.equals("surl")) {
                            mInfoHor.safe_url = reader.nextString();
                        } else if (name.equals("content_id")) {
                            mInfoHor.content_id = reader.nextString();
                        } else if (name.equals("icon")) {
                            mInfoHor.iconUri = reader.nextString();
                        } else if (name.equals("icon_selc")) {
                            mInfoHor.selectedIconUri = reader.nextString();
                        } else if (name.equals("id")) {
                            mInfoHor.id = reader.nextInt();
                        } else if (name.equals("url")) {
                            // The header url is trimmed, but the url of a vertical item is not.
                            mInfoHor.url = reader.nextString().trim();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // The header is attached even when none of its keys matched, leaving its
                    // fields at their defaults.
                    cross.mItemInfoHor = mInfoHor;
                    items.add(cross);
                }
            } else {
                // Top-level keys other than "data" are skipped.
                reader.skipValue();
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
        // Four file names are possible; for example, with the TV flag set and a prison status of
        // true, the result is "_tv_safe_cross_navigation.json".
        if (ifIsTV) {
            boolean isPrison = AtvUtils.getPrisonStatus();
            return (isPrison == false) ? "_tv_cross_navigation.json" : "_tv_safe_cross_navigation.json";
        }

        boolean isPrison = AtvUtils.getPrisonStatus();
        return (isPrison == false) ? "_cross_navigation.json" : "_safe_cross_navigation.json";
    }
}
