package com.jalronor.android.service;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.scene.SceneManager;
import com.jalronor.android.TileNavigator;

/**
 * Opens the web video info page for the given id.
 */
final class ExternalService$1$1 implements Runnable {
	final ExternalService$1 stub;
	final int id;

	ExternalService$1$1(ExternalService$1 stub, int id) {
		this.stub = stub;
		this.id = id;
	}

	@Override
	public final void run() {
		TransferData data = new TransferData(
				TileData.TileDataType.WebVideoInfo.ordinal(), Integer.valueOf(this.id));
		// The launch is a root transfer only when no scene is dirty.
		data.isRoot = (!SceneManager.instance.hasDirtyScene());
		TileNavigator.open(Utility.getContext(), data);
	}
}
