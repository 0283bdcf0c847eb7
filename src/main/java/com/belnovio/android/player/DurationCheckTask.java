/*
 * Polls a DirectPlayer's media player on each timer tick until the video size and, for non-live
 * sources, a positive duration can be read, or until a tick limit is reached. Both outcomes post
 * the same UI-thread work: stop the timer, emit a pending first-frame event, notify the play
 * listener with the source url, and perform a deferred start seek. All state lives on the owner;
 * the task only reads and writes its fields and advances its tick counter.
 */
package com.belnovio.android.player;

import android.os.Message;

import com.belnovio.android.util.Utility;

import java.util.TimerTask;

final class DurationCheckTask extends TimerTask {

	final DirectPlayer owner;
	DurationCheckTask(DirectPlayer aowner) {
		owner = aowner;
	}

	@Override
	public final void run() {
		if (owner.mediaPlayer != null) {
			// Admits ticks 0 through loadTimeoutTicks inclusive; with loadTimeoutTicks 10, tick 11
			// and later only increment the counter.
			if (owner.loadElapsed < owner.loadTimeoutTicks + 1) {
				boolean videoReady;
				try {
					int width = 0, height = 0;
					if (owner.mediaPlayer != null) {
						width = owner.mediaPlayer
								.getVideoWidth();
						height = owner.mediaPlayer
								.getVideoHeight();
						if (!owner._isLiveStream) {
							owner.duration = owner.mediaPlayer.getDuration();
						}
					}
					// Either dimension above zero counts as ready; both zero means the player has
					// not reported a size yet.
					videoReady = width > 0 || height > 0;
				} catch (Exception ex) {
					owner.duration = 0;
					// leave the tick counter untouched when the player can't be queried
					return;
				}
				// When timeoutMode is zero or less these checks are skipped and the success branch
				// runs on the first readable tick, ready or not.
				if (owner.timeoutMode > 0
						&& (!videoReady || (!owner._isLiveStream && owner.duration <= 0))) {
					// While still waiting nothing happens; only the exact last admitted tick runs
					// the fallback, so it fires once per countdown.
					if (owner.loadElapsed == owner.loadTimeoutTicks) {
						owner.noTimeout = !videoReady;
						Utility.LogD("SystemPlayer",
								"get video duration error, try hw decoder.");
						Utility.runInUIThread(new Runnable() {
							public void run() {
								owner.stopTimer();
								if (owner.firstFramePending) {
									Message msg = new Message();
									msg.arg1 = PlayerConst.EVENT_MEDIA_FIRSTFRAME;
									msg.arg2 = 0;
									owner.sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null,
											msg);
									DirectPlayer.notifyFirstFrameReady(owner);
								}
								if (owner._playerEventListener != null
										&& owner._self != null) {
									owner._playerEventListener
											.onPlayerPlay(
													owner._self,
													owner._playSource != null ? owner._playSource.url
															: null);
								}
								// The seek needs a positive duration, so a live source, whose
								// duration is not read here, seeks only if duration was set
								// elsewhere.
								if (owner.seekOnStart
										&& owner.startPosition > 0
										&& owner.duration > 0) {
									DirectPlayer.prepareSeekOnStart(owner);
									owner.Seek(owner.startPosition);
								}
							}
						});
					}
				} else {
					owner.noTimeout = !videoReady;
					Utility.runInUIThread(new Runnable() {
						public void run() {
							owner.stopTimer();
							if (owner.firstFramePending) {
								Message msg = new Message();
								msg.arg1 = PlayerConst.EVENT_MEDIA_FIRSTFRAME;
								msg.arg2 = 0;
								owner.sendEvent(PlayerConst.NOTIFY_PLAYEVENT, null,
										msg);
								DirectPlayer.notifyFirstFrameReady(owner);
							}
							if (owner._playerEventListener != null
									&& owner._self != null) {
								owner._playerEventListener
										.onPlayerPlay(
												owner._self,
												owner._playSource != null ? owner._playSource.url
														: null);
							}
							if (owner.seekOnStart
									&& owner.startPosition > 0
									&& owner.duration > 0) {
								DirectPlayer.prepareSeekOnStart(owner);
								owner.Seek(owner.startPosition);
							}
						}
					});
					DirectPlayer.onDurationKnown(owner);
				}
			}
			// Counts every tick that got past the null check, including the last admitted one, so
			// after the fallback the counter passes the limit and later ticks do nothing.
			++owner.loadElapsed;
		}
	}
}
