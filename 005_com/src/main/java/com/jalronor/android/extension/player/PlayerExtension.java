package com.jalronor.android.extension.player;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.jalronor.android.view.player.PlayerManager;

/**
 * Per-player extra that PlayerManager attaches while something plays: it keeps the screen of the
 * hosting activity on for as long as a player is attached.
 */
public final class PlayerExtension {
	private Context context;

	public PlayerExtension(Context context) {
		this.context = context;
	}

	public final void attach(PlayerManager player) {
		if (context instanceof Activity) {
			((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public final void detach() {
		if (context instanceof Activity) {
			((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public final void release() {
		detach();
		context = null;
	}
}
