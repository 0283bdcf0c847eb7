package com.jalronor.android.scene;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Hides each tile whose id is in the list, and does nothing while the scene is paused or has no
 * activity.
 */
final class HideTilesTask implements Runnable {
	final IndexScene scene;
	final ArrayList tileIds;

	HideTilesTask(IndexScene scene, ArrayList arraylist) {
		this.scene = scene;
		this.tileIds = arraylist;
	}

	@Override
	public final void run() {
		if (scene.activity != null && !scene.paused) {
			try {
				for (Iterator iterator = this.tileIds.iterator(); iterator.hasNext(); ) {
					// Example: id 30001 gives base 30000. Any Throwable ends the loop quietly, and
					// later ids stay shown.
					int intValue = (Integer) iterator.next();
					// tile ids are grouped by 10000; the first argument is the group's base id
					scene.activity.HideTile(intValue - intValue % 10000, intValue);
				}
			} catch (Throwable ignored) {
			}
		}
	}
}
