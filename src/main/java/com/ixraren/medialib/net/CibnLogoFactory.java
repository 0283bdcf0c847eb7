/*
 * Builds the request URI for the common/station/logo endpoint on the CMS host and parses the JSON
 * reply into a CibnLogoInfo. The reply's "data" object supplies an alignment string and four
 * doubles: ax, ay, width and height. Both methods override HttpJsonFactoryBase hooks: createUri
 * supplies the address, and analysisData reads the response from a JsonReader.
 */
package com.ixraren.medialib.net;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.medialib.data.CibnLogoInfo;

import java.io.IOException;
import java.util.List;

public class CibnLogoFactory extends HttpJsonFactoryBase<CibnLogoInfo> {
    @Override
    protected String createUri(List<String> pairParams) {
        // The version parameter is passed as "1" through UriUtils.addMissing before the URI is
        // assembled from the CMS host, the path and the pairs.
        UriUtils.addMissing(pairParams, "version", "1");
        return UriUtils.createUri(UriUtils.getCmsHost(), "common/station/logo", pairParams);
    }

    @Override
    protected CibnLogoInfo analysisData(JsonReader reader) throws IOException {
        // Stays null when the top-level object has no "data" key, so callers get null both for a
        // missing data field and for a null one.
        CibnLogoInfo info = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("data".equals(name)) {
                // A JSON null under "data" returns null at once, and the rest of the top-level
                // object is not read.
                if (JsonToken.NULL.equals(reader.peek())) {
                    reader.nextNull();
                    return null;
                }
                info = new CibnLogoInfo();
                reader.beginObject();
                while (reader.hasNext()) {
                    name = reader.nextName();
                    if ("align".equals(name)) {
                        info.align = reader.nextString();
                    } else if ("ax".equals(name)) {
                        info.ax = reader.nextDouble();
                    } else if ("ay".equals(name)) {
                        info.ay = reader.nextDouble();
                    } else if ("height".equals(name)) {
                        info.height = reader.nextDouble();
                    } else if ("width".equals(name)) {
                        info.width = reader.nextDouble();
                    } else {
                        // Unknown keys inside data are skipped, so extra server fields don't stop
                        // parsing; keys that are absent leave those fields unset by this method.
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return info;
    }
}
