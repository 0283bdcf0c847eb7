/*
 * Maps two broadcast actions onto commands for whichever PlayerActivity instance is current; an
 * empty or unknown action is ignored.
 */
package com.jalronor.android.view.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.PlayerActivity;

/**
 * Handles the Play and Next action broadcasts for the running PlayerActivity, through the
 * activity's controller.
 */
public class PlayBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!Utility.stringIsEmpty(action)) {
			PlayerActivity player = PlayerActivity.getInstance();
			PlayerController controlView = null;
			if (player != null)
				controlView = player.getPlayerController();
			// With no current activity or no controller, the broadcast is dropped without effect.
			if (controlView != null) {
				if (action.equals("com.belnovio.android.action.Play")) {
					// The Play action picks between the pause and play commands by the
					// controller's current paused state.
					if (controlView.isPaused())
						controlView.sendCommand(PlayerConst.TAG_PAUSE, true);
					else
						controlView.sendCommand(PlayerConst.TAG_PLAY, true);
				} else if (action.equals("com.belnovio.android.action.Next")) {
					controlView.sendCommand(PlayerConst.TAG_NEXT, true);
				}
			}
		}
	}
}
