/*
 * Downloads the carousel list from the CMS launcher/carousel path, passing the caller's arguments
 * to UriUtils.createUri, and parses the reply into loop entries.
 */
package com.ixraren.epg.cms.television;

import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PPTVLoopGroupFactory extends HttpJsonFactoryBase<ArrayList<PPTVLoopInfo>> {

    @Override
    protected ArrayList<PPTVLoopInfo> analysisData(JsonReader reader) throws IOException {
        ArrayList<PPTVLoopInfo> liveInfos = new ArrayList<PPTVLoopInfo>(10);
        reader.beginObject();
        while (reader.hasNext()) {
            String nn = reader.nextName();
            // Only the data array is kept, with each element built by PPTVLoopInfo.build; other
            // keys are skipped, so a reply without data yields an empty list.
            if (nn.equals("data")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    PPTVLoopInfo info = PPTVLoopInfo.build(reader);
                    liveInfos.add(info);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return liveInfos;
    }

    @Override
    protected String createUri(final List<String> args) {
        return UriUtils.createUri(UriUtils.getCmsHost(), "launcher/carousel", args);
    }
}
