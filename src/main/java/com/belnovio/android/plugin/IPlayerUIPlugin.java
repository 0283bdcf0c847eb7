package com.belnovio.android.plugin;

import com.belnovio.android.player.PlayerStatus;

/**
 * Listener for player events: status changes, position and duration updates, and end of playback,
 * which returns a boolean to the caller.
 */
public interface IPlayerUIPlugin {
	void onPlayerStatusChanged(PlayerStatus playerStatus, Object extra);
	void onPlayerPositionChanged(int position, int duration, Object extra);
	boolean onPlayerEnd();
}
