package com.ixraren.medialib.service.streamsdk;

import com.ixraren.epg.play.PlayFactory;
import com.ixraren.epg.play.model.PlayObj;
import com.ixraren.epg.utils.UriUtils;
import com.zalnera.streamingsdk.PPStreamingSDK;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Play requests through the streaming SDK: the SDK fetches the play document (boxplay.api on the
 * play host) and later gives the stream URL of each ft; the document is parsed as PlayFactory
 * parses it.
 */
public class PlayForStreamSDKFactory extends PlayFactory {

	public PlayForStreamSDKFactory() {
		super(false);
	}

	/**
	 * Starts the request; the callback gets the SDK's response. Returns the SDK handle, to be
	 * closed with StreamSDKUtil.closeInfo.
	 */
	public long syncDownloadPlayInfo(List<String> params, PPStreamingSDK.Streaming_Callback callback) {
		host = UriUtils.PlayHost;
		String uri = createUri(new ArrayList<String>(params));
		return PPStreamingSDK.openPlayInfo(uri, callback, null);
	}

	public PlayObj analysisContent(String playXml) throws IOException {
		return analysisContent(new ByteArrayInputStream(playXml.getBytes("UTF-8")));
	}
}
