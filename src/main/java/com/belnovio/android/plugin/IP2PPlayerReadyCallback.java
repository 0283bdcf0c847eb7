package com.belnovio.android.plugin;

import com.belnovio.android.player.BasePlaySource;

/**
 * Callback with one method, which receives the BasePlaySource it concerns.
 */
public interface IP2PPlayerReadyCallback {
	void P2PPlayerReadyCallbackWithBasePlaySource(BasePlaySource playSource);
}
