package com.ixraren.wallpaperplayer.view.standard.play;

import com.ixraren.player.core.BigArray;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.wallpaperplayer.R;

/**
 * The live schedule line of a live program: the show on now (PROP_LIVE_INDEX in the program's
 * PROP_LIVE_PROGRAMS) and the next one.
 */
public class LiveEpgBinder extends PlayPartBinder {

	public LiveEpgBinder() {
		super(R.id.llayout_player_live_epg);
	}

	@Override
	protected CharSequence getText(PlayInfoForUI info) {
		PlayProgram program = info.mProgram;
		BigArray<PlayProgram> epgs = program == null ? null : program.getProp(PlayProgram.PROP_LIVE_PROGRAMS);
		PlayProgram[] shows = epgs == null ? null : epgs.get();
		Integer index = program == null ? null : program.getProp(PlayProgram.PROP_LIVE_INDEX);
		if (shows == null || index == null || index < 0 || index >= shows.length) {
			return null;
		}
		String text = "正在播放: " + shows[index].getTitle();
		if (index + 1 < shows.length) {
			text += "    下一个: " + shows[index + 1].getTitle();
		}
		return text;
	}
}
