package com.jalronor.android.service;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.TileNavigator;

/**
 * Opens the live channel with the given channel id.
 */
final class ExternalService$1$16 implements Runnable { 
	final ExternalService$1 stub;
	final String channelId;

	ExternalService$1$16(ExternalService$1 stub, String channelId) {
		this.stub = stub;
		this.channelId = channelId;
	}

	@Override
	public final void run() {
		TransferData data = new TransferData(
				TileData.TileDataType.LiveChannel.ordinal(), channelId);
		// The launch is a root transfer only when access$1500 returns false.
		data.isRoot = (!ExternalService$1.access$1500());
		TileNavigator.open(Utility.getContext(), data);
	}
}
