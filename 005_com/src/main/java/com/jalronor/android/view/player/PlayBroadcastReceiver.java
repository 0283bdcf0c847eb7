package com.jalronor.android.view.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
			if (controlView != null) {
				if (action.equals("com.belnovio.android.action.Play")) {
					// A paused player gets 1001 and a playing one gets 1000. Next sends 1005.
					if (controlView.isPaused())
						controlView.sendCommand(1001, true);
					else
						controlView.sendCommand(1000, true);
				} else if (action.equals("com.belnovio.android.action.Next")) {
					controlView.sendCommand(1005, true);
				}
			}
		}
	}
}
