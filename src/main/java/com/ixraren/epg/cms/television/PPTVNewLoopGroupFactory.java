/*
 * Downloads the carousel station list from the CMS carousel/tvstation path and parses the data
 * array into loop entries, skipping every other key. Token and count defaults go through
 * UriUtils.addMissing. Type and version go through UriUtils.replace instead, with type given as
 * all and version as UriUtils.Version.
 */
package com.ixraren.epg.cms.television;

import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PPTVNewLoopGroupFactory extends HttpJsonFactoryBase<ArrayList<PPTVLoopInfo>> {

    @Override
    protected ArrayList<PPTVLoopInfo> analysisData(JsonReader reader) throws IOException {
        ArrayList<PPTVLoopInfo> liveInfos = new ArrayList<PPTVLoopInfo>(10);
        reader.beginObject();
        while (reader.hasNext()) {
            String nn = reader.nextName();
            // A reply with no data key returns an empty list.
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
        UriUtils.addMissing(args, "token", UriUtils.getCmsToken());
        UriUtils.addMissing(args, "count", "1000");
        UriUtils.replace(args, "type", "all");
        UriUtils.replace(args, "version", UriUtils.Version);
        return UriUtils.createUri(UriUtils.getCmsHost(), "carousel/tvstation", args);
    }

}
