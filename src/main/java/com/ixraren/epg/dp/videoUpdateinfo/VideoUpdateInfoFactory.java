/*
 * Parses a JSON array of video update objects into a list of VideoUpdateInfo, one per array
 * element. Known keys in each object go to the matching setter, and unknown keys are skipped so
 * extra server fields do not break the parse. createUri returns an empty string.
 */
package com.ixraren.epg.dp.videoUpdateinfo;

import android.text.TextUtils;
import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoUpdateInfoFactory extends
		HttpJsonFactoryBase<List<VideoUpdateInfo>> {
	private static final String URL = UriUtils.VideoUpdateUrl
			+ "getchannelinfo/";
	private static final String IGNORE_FIELD = "nodisplay=coverPic,epg_title,description,infoId";

	@Override
	protected List<VideoUpdateInfo> analysisData(JsonReader reader)
			throws IOException {
		// Stays null when no reader is given, so the caller gets null rather than an empty list.
		List<VideoUpdateInfo> updateInfos = null;
		if (reader != null) {
			updateInfos = new ArrayList<VideoUpdateInfo>();
			// The top level must be an array; beginArray throws if it is an object.
			reader.beginArray();
			while (reader.hasNext()) {
				VideoUpdateInfo updateInfo = new VideoUpdateInfo();
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if ("pid".equals(name)) {
						updateInfo.setPid(reader.nextString());
					} else if ("epg_title".equals(name)) {
						updateInfo.setEpg_title(reader.nextString());
					} else if ("epg_videoStatusContents".equals(name)) {
						String contents = reader.nextString();
						updateInfo.setEpg_videoStatusContents(contents);
						// Example: an empty string gives singleEpg true, while any non-empty text
						// such as "x" gives false.
						if (TextUtils.isEmpty(contents)) {
							updateInfo.setSingleEpg(true);
						} else {
							updateInfo.setSingleEpg(false);
						}
					} else if("infoId".equals(name)){
						updateInfo.setInfoId(reader.nextString());
					} else if ("coverPic".equals(name)) {
						updateInfo.setCoverPic(reader.nextString());
					}  else if ("videoStatus".equals(name)) {
						updateInfo.setVideoStatus(reader.nextString());
					} else if ("description".equals(name)) {
						updateInfo.setDescription(reader.nextString());
					} else {
						// skipValue consumes the whole value, nested objects included, so the
						// reader stays aligned for the next name.
						reader.skipValue();
					}
				}
				updateInfos.add(updateInfo);
				reader.endObject();
			}
			reader.endArray();
		}
		return updateInfos;
	}

	@Override
	protected String createUri(List<String> args) {
		return "";
	}
}
