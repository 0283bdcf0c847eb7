/*
 * Builds a fresh HomeLayoutParame on each parse and fills it from the virtual, sportlive and live
 * integers under the top-level "content" key; all other top-level keys are skipped.
 */
package com.ixraren.epg.cms.home;

import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;

import java.io.IOException;
import java.util.List;

public class ShowLiveFactory extends HttpJsonFactoryBase<HomeLayoutParame>{

    // Reads the layout flags from the "content" object.
    @Override
    protected HomeLayoutParame analysisData(JsonReader jsonReader) throws IOException {
        // Any of the three values missing from the input stays 0.
        HomeLayoutParame mHomeLayoutParame = new HomeLayoutParame();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            if (name.equals("content")) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String subName = jsonReader.nextName();
                    if (subName.equals("virtual")) {
                    	mHomeLayoutParame.virtual = jsonReader.nextInt();
                    } else if (subName.equals("sportlive")) {
                    	mHomeLayoutParame.sportlive = jsonReader.nextInt();
					} else if (subName.equals("live")) {
                    	mHomeLayoutParame.live = jsonReader.nextInt();
					} else {
                        // Unknown keys inside "content" are skipped so the reader stays aligned
                        // with the next name.
                        jsonReader.skipValue();
                    }
                }
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return mHomeLayoutParame;
    }

    @Override
    protected String createUri(List<String> params) {
        return null;
    }
}
