package com.ixraren.player;

import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.provider.PlayProvider;

/**
 * Told of each status change of a play task (PlayTaskBox.addPlayStatusChangeListener), with the
 * provider whose task changed.
 */
public interface PlayStatusChangeListener {
	void onStatusChange(PlayProvider provider, PlayStatus newStatus);
}
