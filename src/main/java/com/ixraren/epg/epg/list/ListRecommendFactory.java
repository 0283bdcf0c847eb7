/*
 * Parses recommended videos from a JSON object whose data array holds one object per video,
 * producing VodChannelInfo entries. Keys outside data and unknown keys inside each object are
 * skipped. Each image URL fills both imgurl and bigImg, and the VIP flag is set only for the
 * integer 1.
 */
package com.ixraren.epg.epg.list;

import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListRecommendFactory extends HttpJsonFactoryBase<ArrayList<VodChannelInfo>> {

	public ListRecommendFactory() {
		super();
	}

	public ListRecommendFactory(String urlStr) {
		super(urlStr);
	}

	@Override
	protected ArrayList<VodChannelInfo> analysisData(JsonReader reader)
			throws IOException {
		ArrayList<VodChannelInfo> vodInfos = new ArrayList<VodChannelInfo>(15);
		reader.beginObject();
		while(reader.hasNext()){
			String nameObj = reader.nextName();
			if(nameObj.equals("data")){
				reader.beginArray();
				while (reader.hasNext()) {
					reader.beginObject();
					
					VodChannelInfo vodInfo = new VodChannelInfo();
					while (reader.hasNext()) {
						String name = reader.nextName();
						if("img".equals(name)){
							vodInfo.imgurl = reader.nextString();
							// bigImg gets the same URL unchanged, unlike the XML list parsers,
							// which rewrite sp160 to sp423.
							vodInfo.bigImg = vodInfo.imgurl;
						} else if ("title".equals(name)) {
							vodInfo.title = reader.nextString();
						} else if("epg_id".equals(name)){
							vodInfo.vid = reader.nextInt();
						}  else if ("mark".equals(name)) {
							vodInfo.mark = reader.nextString();
						}else if("vip".equals(name)) {
						    int v = reader.nextInt();
	                        // Example: 1 gives true; 0, 2 or -1 give false.
	                        vodInfo.isVip = v == 1;
						} else {
							reader.skipValue();
						}
					}
					
					reader.endObject();
					vodInfos.add(vodInfo);
				}
				reader.endArray();
			}
			else{
				reader.skipValue();
			}
		}
		reader.endObject();
		
		return vodInfos;
	}

	@Override
	protected int getConnectTimeout() {
		// The base class receives 4000 as the connect timeout for this factory.
		return 4000;
	}
	
	@Override
	protected String createUri(List<String> extras) {
		return null;
	}

}
