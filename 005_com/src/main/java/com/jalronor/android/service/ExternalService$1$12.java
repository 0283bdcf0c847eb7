package com.jalronor.android.service;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.TileNavigator;

/**
 * Opens the episode page for a web video built from the caller's ids, episode position, count and
 * title.
 */
final class ExternalService$1$12 implements Runnable { 
	final ExternalService$1 stub;
	final int videoId;
	final int sourceId;
	final int episodeIndex;
	final int episodeCount;
	final String title;

	ExternalService$1$12(ExternalService$1 stub, int videoId, int sourceId, int episodeIndex, int episodeCount, String title) {
		this.stub = stub;
		this.videoId = videoId;
		this.sourceId = sourceId;
		this.episodeIndex = episodeIndex;
		this.episodeCount = episodeCount;
		this.title = title;
	}

	@Override
	public final void run() {
		// Every string field except the title is left empty, and the last argument is null.
		WebVideoItem webVideoItem = new WebVideoItem(videoId, sourceId, episodeIndex, episodeCount, "", "", title, "", null);
		TransferData data = new TransferData(
				TileData.TileDataType.Episode.ordinal(), webVideoItem);
		// The launch is a root transfer only when access$1500 returns false.
		data.isRoot = (!ExternalService$1.access$1500());
		TileNavigator.open(Utility.getContext(), data);
	}
}
