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
 * item, and takes the ad's keys and the remote's media keys for the attached player before the
 * activity's own key handling.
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
	 * Media keys act on key up; the key down of the same key is taken too, so nothing else sees
	 * half of the press. Other keys, or no attached player, are left to the caller.
	 */
	public final boolean handleKeyEvent(KeyEvent event) {
		if (adManager.onKeyEvent(event))
			return true;
		if (player == null || !player.hasPlayer())
			return false;
		int keyCode = event.getKeyCode();
		if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY
				&& keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_NEXT
				&& keyCode != KeyEvent.KEYCODE_MEDIA_PREVIOUS)
			return false;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
				player.playAdjacent(1);
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
				player.playAdjacent(2);
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
					|| (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && player.paused)) {
				player.play();
			} else {
				player.pause(true);
			}
		}
		return true;
	}

	public final void release() {
		detach();
		adManager.release();
		context = null;
	}
}
