/*
 * When the history view's exit animation ends, this listener clears the view's animation, removes
 * the view from the PlayerController and calls releaseResources. If the controller was playing
 * with a player present, it then calls pause(true).
 */
package com.jalronor.android.view.player;

import android.view.animation.Animation;

final class PlayerControllerHistoryExitListener implements Animation.AnimationListener {
	final PlayerController owner;

	PlayerControllerHistoryExitListener(PlayerController controller) {
		owner = controller;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (owner.exerciseHistoryView != null) {
			owner.exerciseHistoryView.clearAnimation();
			owner.removeView(owner.exerciseHistoryView);
			owner.releaseResources();
			if (owner.playing && owner.playerCore!=null && owner.playerCore.hasPlayer())
				owner.playerCore.pause(true);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
