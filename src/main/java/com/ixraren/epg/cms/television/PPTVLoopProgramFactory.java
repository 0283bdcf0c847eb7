/*
 * Downloads the carousel program schedule from the CMS carousel/tvprogram path and parses it into
 * a list of loop entries. Before the URI is built, the request arguments are passed to
 * UriUtils.addMissing with defaults that include today's date. downloaDatas cancels any running
 * request. When a cache folder is set, it then reads a cached copy using that URI, and after that
 * it downloads from the network.
 */
package com.ixraren.epg.cms.television;

import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.utils.DateUtils;
import com.ixraren.epg.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PPTVLoopProgramFactory extends HttpJsonFactoryBase<ArrayList<PPTVLoopInfo>> {

    public PPTVLoopProgramFactory() {
        super();
    }

    /**
     * 包含缓存功能的
     * 
     * @param cacheDir
     *            缓存的文件夹
     */
    public PPTVLoopProgramFactory(String cacheDir) {
        super(cacheDir);
    }

    @Override
    protected ArrayList<PPTVLoopInfo> analysisData(JsonReader reader) throws IOException {
        ArrayList<PPTVLoopInfo> liveInfos = new ArrayList<PPTVLoopInfo>(10);
        reader.beginObject();
        while (reader.hasNext()) {
            String nn = reader.nextName();
            // The server time becomes an entry whose begin and end are equal. It is inserted at
            // index 0, so it comes first even if sysTime follows data in the reply; without
            // sysTime the list starts with the first program.
            if (nn.equals("sysTime")) {
                PPTVLoopInfo info = new PPTVLoopInfo();
                info.begin_time = (reader.nextString());
                info.end_time = info.begin_time;
                liveInfos.add(0, info);
            } else if (nn.equals("data")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    PPTVLoopInfo loopInfo = PPTVLoopInfo.build(reader);
                    liveInfos.add(loopInfo);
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
    protected String createUri(List<String> args) {
        // Month and day only, so 5 March gives "03.05".
        String datestr = DateUtils.dateToString(new Date(), "MM.dd");
        UriUtils.addMissing(args, "token", UriUtils.getCmsToken());
        UriUtils.addMissing(args, "version", UriUtils.Version);
        UriUtils.addMissing(args, "start", "-1");
        UriUtils.addMissing(args, "end", "1");
        UriUtils.addMissing(args, "count", "1000");
        UriUtils.addMissing(args, "date", datestr);
        return UriUtils.createUri(UriUtils.getCmsHost(), "carousel/tvprogram", args);
    }

    @Override
    public void downloaDatas(List<String> args) {
        cancel();

        if (mCacheDir != null) {
            // 先从缓存中读取
            String idOfCacheDownloader = createUri(args);
            // The URI built from the same arguments serves as the cache identifier, so different
            // arguments look up different cached copies.
            readFromCache(idOfCacheDownloader);
        }

        // 后从网络下载
        downloadImmediately(args);
    }
}
