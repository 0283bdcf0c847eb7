/*
 * Holds one programme entry read from a JSON stream; build fills the public fields from a single
 * object and also accepts a JSON null. Equality is loose, matching on epg_id or title, and
 * hashCode stays constant so hashed collections agree with that loose equality. The caller must
 * position the reader on the value before calling build.
 */
package com.ixraren.epg.cms.television;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class PPTVLoopInfo {
    public int epg_id;
    public String title;
    public String tv_name;
    public int station_id;
    /**
     * Filled from the JSON key beginTime, as end_time is from endTime.
     */
    public String begin_time;
    public String end_time;
    /**
     * Filled from the JSON key img.
     */
    public String tv_img;
    public String playDate; // 节目播放日期
    public String duration; // 直播时长
    
    public int id;
    public int type;
    public int traceId;
    
    @Override
    public boolean equals(Object o) {
        boolean isSame = false;
        if (o instanceof PPTVLoopInfo) {
            PPTVLoopInfo other = (PPTVLoopInfo) o;
            // Two items are equal if either the epg_id or a non-null title matches.
            isSame = (this.epg_id == other.epg_id)
                    || (this.title != null && this.title.equals(other.title));
        }
        return isSame;
    }

    @Override
    public int hashCode () {
        // Items can be equal by title alone, so no field can be hashed consistently.
        return 0;
    }
    
    /**
     * Returns null when the current token is JSON null; otherwise reads one object and skips
     * unknown keys, leaving absent fields at 0 or null.
     */
    public static PPTVLoopInfo build(JsonReader reader) throws IOException {
        PPTVLoopInfo liveInfo = new PPTVLoopInfo();
        // peek does not consume the token, so nextNull is needed to advance the reader past the
        // null.
        if (reader.peek().equals(JsonToken.NULL)) {
            reader.nextNull();
            liveInfo = null;
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("id".equals(name)) {
                    liveInfo.id = reader.nextInt();
                } else if ("epg_id".equals(name)) {
                    liveInfo.epg_id = reader.nextInt();
                } else if ("title".equals(name)) {
                    liveInfo.title = reader.nextString();
                } else if ("img".equals(name)) {
                    liveInfo.tv_img = reader.nextString();
                } else if ("station_id".equals(name)) {
                    liveInfo.station_id = reader.nextInt();
                } else if ("beginTime".equals(name)) {
                    liveInfo.begin_time = reader.nextString();
                } else if ("endTime".equals(name)) {
                    liveInfo.end_time = reader.nextString();
                } else if ("playDate".equals(name)) {
                    liveInfo.playDate = reader.nextString();
                } else if ("type".equals(name)) {
                    liveInfo.type = reader.nextInt();
                } else if ("duration".equals(name)) {
                    liveInfo.duration = reader.nextString();
                } else if ("traceId".equals(name)) {
                    liveInfo.traceId = reader.nextInt();
                } else {
                    // skipValue consumes a whole nested object or array, which keeps the next
                    // nextName aligned on a key.
                    reader.skipValue();
                }
            }
            // Consumes the closing brace so the caller's next read starts after this object.
            reader.endObject();
        }
        return liveInfo;
    }
}
