package com.ixraren.wallpaperplayer.view.standard.play;

import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.wallpaperplayer.R;
import com.ixraren.wallpaperplayer.view.standard.FormatHelper;

/**
 * The title of a TV input (input:/// packages): the input's name and the channel on it.
 */
public class InputTitleBarBinder extends PlayPartBinder {

	public InputTitleBarBinder() {
		super(R.id.llayout_player_input_title);
	}

	@Override
	protected CharSequence getText(PlayInfoForUI info) {
		if (!FormatHelper.isTvInput(info.mPackage)) {
			return null;
		}
		String input = info.mPackage.getProp(PlayPackage.PROP_TITLE);
		String channel = info.mProgram == null ? null : info.mProgram.getTitle();
		return channel == null ? input : input + "  " + channel;
	}
}
