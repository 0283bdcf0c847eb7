/*
 * Opens the target of the tile with id 30001 under the "start" label, and does nothing when that
 * tile is missing from the map or has no target.
 */
package com.jalronor.android.scene;

import com.jalronor.android.TileNavigator;

final class StartFirstTileTask implements Runnable {
	final IndexScene scene;

	StartFirstTileTask(IndexScene scene_) {
		scene = scene_;
	}

	@Override
	public final void run() {
		IndexScene.IndexTile indextile = (IndexScene.IndexTile)scene.tileMap.get(Integer.valueOf(30001));
		if (indextile != null && indextile.target != null)
			TileNavigator.openTransfer(scene.activity, indextile.target, "start", null);
	}
}
