/*
 * Parses channel management JSON into a ChannelManageInfo, reading only the nested content object
 * and skipping every other top-level key. The constructor passes a two-hour span of 7,200,000 ms
 * to the base class, and createUri supplies no URI.
 */
package com.ixraren.epg.config;

import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;

import java.io.IOException;
import java.util.List;

public class ChannelManageFactory extends HttpJsonFactoryBase<ChannelManageInfo>{
	private static final long TWO_HOUR = 2*60*60*1000;
	public ChannelManageFactory() {
		setSpan(TWO_HOUR);
	}
	@Override
	protected String createUri(List<String> args) {
		return null;
	}

	@Override
	protected ChannelManageInfo analysisData(JsonReader reader)
			throws IOException {
		ChannelManageInfo channelInfo = new ChannelManageInfo();
		reader.beginObject();
		while(reader.hasNext()){
			String name = reader.nextName();
			if(name.equals("content")){
				reader.beginObject();
				while(reader.hasNext()){
					name = reader.nextName();
					if ("live".equals(name)) {
					    // A flag is true only when its value is exactly 1; missing keys leave
					    // false and a safelevel of 0. For content {live:1, virtual:2, safelevel:3}
					    // the result is live on, virtual off, safelevel 3.
					    channelInfo.isLive = (reader.nextInt() == 1);
					} else if ("sportlive".equals(name)) {
					    channelInfo.isSportsLive = (reader.nextInt() == 1);
					} else if ("virtual".equals(name)) {
					    channelInfo.isVirtual = (reader.nextInt() == 1);
					} else if ("safelevel".equals(name)) {
					    channelInfo.safelevel = reader.nextInt();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return channelInfo;
	}

}
