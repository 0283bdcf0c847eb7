package com.jalronor.android.extension.player;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.jalronor.android.ad.PlayerAdManager;
import com.jalronor.android.view.player.PlayerManager;

/**
 * Per-player extra that PlayerManager attaches while something plays: it keeps the screen of the
 * hosting activity on for as long as a player is attached, shows the player ads of the attached
 * item, and takes the keys of a shown ad before the activity's own key handling.
 */
public final class PlayerExtension {
	private Context context;
	private PlayerManager player;
	private PlayerAdManager adManager;

	public PlayerExtension(Context context) {
		this.context = context;
		adManager = new PlayerAdManager(context);
	}

	public final void attach(PlayerManager player) {
		this.player = player;
		adManager.loadAd(player);
		if (context instanceof Activity) {
			((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public final void detach() {
		player = null;
		adManager.reset();
		if (context instanceof Activity) {
			((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * The keys of a shown player ad; the remote's media keys are left to the screen, whose
	 * controller plays and pauses with them.
	 */
	public final boolean handleKeyEvent(KeyEvent event) {
		return adManager.onKeyEvent(event);
	}

	public final void release() {
		detach();
		adManager.release();
		context = null;
	}
}
