package com.jalronor.android.service;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.TileNavigator;

/**
 * Opens the live channel at the given position in the channel manager.
 */
final class ExternalService$1$9 implements Runnable{
	final ExternalService$1 stub;
	final int index;

	ExternalService$1$9(ExternalService$1 stub, int index) {
		this.stub = stub;
		this.index = index;
	}

	@Override
	public final void run() {
		LiveChannel liveChannel = LiveChannelManager.getInstance().getLiveChannel(index);
		// A null channel for this index means nothing is launched.
		if (liveChannel != null) {
			TransferData data = new TransferData(
					TileData.TileDataType.LiveChannel.ordinal(), liveChannel.channelId);
			data.isRoot = (!ExternalService$1.access$1500());
			TileNavigator.open(Utility.getContext(), data);
		}
	}
}
