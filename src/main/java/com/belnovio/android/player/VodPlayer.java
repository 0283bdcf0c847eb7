/*
 * Controls playback as a static instance assigned in the constructor. Each command is sent to a
 * native transfer, identified by a positive trsId, and to a SystemPlayer. Position adds a base
 * offset to the system player's position. Close also deletes the local files listed in vodList.
 */
package com.belnovio.android.player;

import android.os.Handler;

import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class VodPlayer extends BasePlayer {
	private static VodPlayer instance = null;
	private boolean started;
	private int trsId;
	private boolean paused;
	/**
	 * SystemPlayer posts its completion (1001) and size (1003) messages here.
	 */
	Handler handler;
	private int duration;
	/**
	 * Offset added to the system player's position in GetPos.
	 */
	private int baseProgress;
	private ArrayList<VodList> vodList;
	private Timer timer;
	private TimerTask timerTask;
	public SystemPlayer systemPlayer;
	private Anchor3JNILib anchor;

	public static VodPlayer getInstance() {
		return instance;
	}

	protected VodPlayer() {
		super(null, null, null);
		instance = this;
		started = false;
		trsId = 0;
		paused = false;
		duration = 0;
		baseProgress = 0;
		vodList = null;
		timer = null;
		timerTask = null;
		systemPlayer = null;
		anchor = null;
	}

	/**
	 * When started, it starts the system player unless paused is set, in which case the system
	 * player is kept paused.
	 */
	public final void Play() {
		if (trsId > 0 && anchor != null) {
			anchor.TrsStart(trsId);
		}

		if (started) {
			if (systemPlayer != null) {
				if (!paused) {
					systemPlayer.start();
				} else {
					systemPlayer.pause();
				}
			}
		}
	}

	public final void Pause() {
		if (trsId > 0 && anchor != null) {
			anchor.TrsPause(trsId);
		}
		if (systemPlayer != null)
			systemPlayer.pause();
	}

	/**
	 * Stops, then closes the transfer, releases the system player, cancels the timer, and deletes
	 * every listed file whose url is non-empty and exists.
	 */
	public final void Close() {
		super.Close();
		if (trsId > 0 && anchor != null) {
			anchor.TrsStop(trsId);
		}
		if (trsId > 0 && anchor != null) {
			anchor.TrsClose(trsId);
		}
		if (systemPlayer != null) {
			systemPlayer.release();
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
			timerTask.cancel();
			timerTask = null;
		}

		for (int i = 0; i < vodList.size(); i++) {
			VodList vodlist1 = vodList.get(i);
			String s = vodlist1.url;
			if (!Utility.stringIsEmpty(s)) {
				File vodFile = new File(s);
				if (vodFile.exists()) {
					vodFile.delete();
				}
			}
		}

	}

	public final void Seek(int spos) {
		if (trsId > 0 && anchor != null) {
			anchor.TrsSeek(trsId, spos);
		}
		if (systemPlayer != null)
			systemPlayer.seekTo(spos);
	}

	public final int GetPos() {
		int position = systemPlayer != null ? systemPlayer.getPosition() : 0;
		return baseProgress + position;
	}

	/**
	 * Refreshes duration from the transfer by multiplying by 1000; a value of 12.5 becomes 12500.
	 * Without a transfer, the last stored value is returned.
	 */
	public final int GetDuration() {
		if (trsId > 0 && anchor != null) {
			duration = (int) (1000D * anchor.TrsGetDuration(trsId));
		}
		return duration;
	}

	public final int GetPlayerType() {
		return 0;
	}

	public final boolean isMusic() {
		return false;
	}

	public final String getMInfo() {
		return null;
	}

	public final String getMState() {
		return null;
	}

	public final int GetPlayerState() {
		return 0;
	}
}
