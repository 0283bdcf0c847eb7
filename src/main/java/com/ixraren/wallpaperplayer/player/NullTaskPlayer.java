package com.ixraren.wallpaperplayer.player;

import com.ixraren.player.IPlayTask;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PropKey;

public class NullTaskPlayer extends TaskPlayer {
	

	public NullTaskPlayer(IPlayTask task) {
		super(task);
	}
	
	/**
	 * Builds its own NullPlayTask from the given URL.
	 */
	public NullTaskPlayer(String url){
		super(new NullPlayTask(url));
	}

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	@Override
	public void onStateChangeTo(PlayInfo info, PlayStatus.ProgramState state) {
	}

	@Override
	public boolean onInfoUpdated(PlayInfo info, PropKey<?> prop) {
		return false;
	}

	@Override
	public void onEvent(PlayInfo info, int type, int what) {
	}

	@Override
	public void onError(PlayInfo info, String srcType, int i) {
	}

}
